package app.chat.request;

import app.json.helpers.JsonWriter;

/**
 * <p><i>Hierarchical root interface for API Request objects.</i></p>
 */
public interface ApiRequest extends JsonWriter {

}
