package app.network.http;

/**
 * HTTP method.
 */
public enum HttpMethod {
    /** HTTP POST method */
    POST,
    /** HTTP GET method */
    GET,
    /** HTTP DELETE method */
    DELETE;

}
