/*
 * Sends JSON requests, multipart uploads and downloads to a back-office server, retrying each up
 * to three times and reading the answers for server error codes. Two static gates are shared by
 * all callers: networkUp, guarded by networkLock and networkUpCondition, and tokenRefreshing,
 * guarded by tokenLock and tokenRefreshedCondition. Most request methods check the gates before
 * each attempt and wait while they are closed; enableConnection and tokenRefreshed open them again
 * and wake the waiters. handleServerError maps error codes to actions: a forced-logout event, a
 * device-suspended event, a token refresh through handleTokenExpired (which closes the token
 * gate), or a trust store reset. Methods that send a JSON body register it with TokenRegistry
 * before retrying and unregister it afterwards.
 */
package app.net.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.api.parser.DeviceResponseParser;
import app.api.parser.SimpleResponseParser;
import app.common.util.ClientUtils;
import app.contacts.model2.LogSection;
import app.error.codes.ServerErrorCode;
import app.log.Logger;
import app.member.ApiResponse;
import app.member.model.BaseResponse;
import app.messaging.tasks.TaskDispatcher;
import app.net.http2.BufferedHttpConnection;
import app.net.http2.HttpConnection;
import app.net.http2.MultipartFileUploader;
import app.net.http2.TrustStore;
import app.network.http.HttpMethod;
import app.observer.CoreEventNotifier;
import app.vcard.MultipartUtility;
import app.vcard.Pair2;
import app.common.util.AppPreferences;

import com.dravenex.secureline.ui.view.dravenex.util.BitmapUtils;
import com.dravenex.sl2_bb.CTAppExtension;
import org.apache.http.Header;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * ServerConnector acts as the helper class which exposes APIs to send different types of requests to the server.
 */
public class ServerConnector
{
    /**
     * Created lazily by getInstance; the constructor is public, so other instances can also be
     * made, and all of them share the static gates below.
     */
    private static ServerConnector mInstance = null;
    private final static String logTag = "a";
    /**
     * Connect timeout of 15 s and read timeout of 30 s, applied by createRequest, downloadImage,
     * downloadBitmap and downloadFileStreamWithBody; downloadFileStream sets neither.
     */
    private static final int connectTimeoutMs = 15000;
    private static final int readTimeoutMs = 30000;
    private static final String CONTENT_TYPE_HEADER = "Content-Type";
    /**
     * Network gate; set false by disableConnection and true by enableConnection. Request methods
     * read it without the lock to decide whether to call waitNetworkUp, which re-checks it under
     * networkLock.
     */
    private static boolean networkUp = true;
    private static final ReentrantLock networkLock = new ReentrantLock();
    private static final Condition networkUpCondition = networkLock.newCondition();
    /**
     * Token gate; set true by handleTokenExpired and false by tokenRefreshed. While it is true,
     * request methods that check it park in waitTokenRefresh before their next attempt.
     */
    private static boolean tokenRefreshing = false;
    private static final ReentrantLock tokenLock = new ReentrantLock();
    private static final Condition tokenRefreshedCondition = tokenLock.newCondition();

    /**
     * Builds the connection used by getPublicKeyPins, getResponseFromServer and
     * getResponseWithoutBlocking: "Connection: close", a JSON UTF-8 content type and both
     * timeouts. sdkRequest and pinsRequest are passed straight to HttpConnection.
     */
    private HttpConnection createRequest(String url, String method, boolean sdkRequest, boolean pinsRequest)
    {
        HttpConnection httpconnection = new HttpConnection(method, url, true, sdkRequest, pinsRequest);
        httpconnection.setHeader("Connection", "close");
        httpconnection.setHeader("Content-Type", "application/json;charset=UTF-8");
        httpconnection.setConnectTimeout(connectTimeoutMs);
        httpconnection.setSoTimeout(readTimeoutMs);

        return httpconnection;
    }

    /**
     * A block of code to read the stream and put the content into a string
     *
     * @param stream The connection stream.
     * @return a string to hold the content
     */
    private static String streamToString(
            InputStream stream)
    {
        // Reads the stream line by line and appends "\n" after every line, including the last, so
        // the input "a\nb" comes back as "a\nb\n". A read error is logged and the text read so far
        // is returned. Both the stream and the reader are closed in finally.
        String line = null;
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        try
        {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e)
        {
            Logger.logErrorWithException(logTag, LogSection.Network,"convertStreamToString",e);
        } finally
        {
            try
            {
                stream.close();
                reader.close();
            } catch (IOException e) {
                Logger.logErrorWithException(logTag, LogSection.Network,"convertStreamToString",e);
            }
        }
        return sb.toString();
    }

    /**
     * Only flips the flag; no waiter is signalled, and requests that check the flag after this
     * call wait in waitNetworkUp until enableConnection runs.
     */
    public static void disableConnection()
    {
    		networkUp = false;
    }
    
    public static void enableConnection()
    {
        // Setting the flag under networkLock before signalAll means a thread inside waitNetworkUp
        // either sees true in its loop test or is woken by the signal.
        networkLock.lock();
        try
        {
            networkUp = true;
            networkUpCondition.signalAll();
        }
        catch ( Exception e )
        {
            Logger.logErrorWithException(logTag, LogSection.Network,"enableConnection: ",e);
        }
        finally
        {
            networkLock.unlock();
        }
    }

    /**
     * Lazy singleton accessor; the first call creates the instance and every later call returns
     * that same object.
     */
    public static ServerConnector getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new ServerConnector();
        }

        return mInstance;
    }

    public ServerConnector()
    {

    }

    /**
     * Unlike streamToString, this joins lines with no separator, so "a\nb" becomes "ab".
     * checkResponseFailure uses it before parsing a JSON body. On an IOException the partial text
     * is logged and returned, and the reader is closed in finally.
     */
    private String readString(final InputStream in) 
    {
        BufferedReader reader = null;
    
        final StringBuilder sb = new StringBuilder();
    
        try
        {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            
            while ((line = reader.readLine()) != null)
            {
                sb.append(line);
            }
        } catch (final IOException e)
        {
        	Logger.logErrorWithException(logTag, LogSection.Network,"getStringFromInputStream",e);
        } finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (final IOException e)
                {
                	Logger.logErrorWithException(logTag, LogSection.Network,"getStringFromInputStream",e);
                }
            }
        }
    
        return sb.toString();
    }

    /**
     * This method helps to check whether server-error is present or not inside the passed json-string. If the passed json string
     * does not contain server-error, then it simply returns server-error as false.
     *
     * @param mResponseString - String representation of the web-response.
     * @return - Pair<Boolean,Boolean> object. If first parameter == true then server-error is present. And else if second
     * parameter == true then token expired error occurs for this case.
     */
    private Pair2<Boolean,Boolean> handleServerError(@Nullable String mResponseString) {

        // Starts as (false, false), which is the result when the string is null, empty or does not
        // parse.
        Pair2<Boolean,Boolean> result = new Pair2<Boolean,Boolean>(false, false);

        ApiResponse parsedObj = parseResponse(mResponseString);
        String mErrorMessage = null,mErrorCode = null;

        if(parsedObj != null)
        {
            mErrorMessage = parsedObj.getErrorMessage();
            mErrorCode = parsedObj.getErrorCode();
        }

        // An error counts only when the parsed message is non-empty; an error code with an empty
        // or null message leaves the result at (false, false).
        if(mErrorMessage != null && !mErrorMessage.equals("")) {

            // An unknown or null code gives null here, so none of the actions below run, but
            // result.first is still set true.
            ServerErrorCode mServerErrorCode = ServerErrorCode.fromNameOrNull(mErrorCode);
            // Any retryable code raises the forced-logout event. The checks below are independent
            // ifs, so such a code may trigger another action as well.
            if ( null != mServerErrorCode && mServerErrorCode.isRetryable()) {
                CoreEventNotifier.getInstance().onEvent("EVENT_FORCE_TO_LOGOUT", null, null, new ApiResponse(0L, false, null, mServerErrorCode.name(), ""));
                Logger.logInfo(logTag, LogSection.Network, "got Error from server: " + mServerErrorCode.getMessageKey() + "." + mServerErrorCode.getMessageKey() + " Data should be wiped." );

            }

            if ( null != mServerErrorCode && mServerErrorCode.equals(ServerErrorCode.SYS_1103)) {
                CoreEventNotifier.getInstance().onEvent("EVENT_DEVICE_SUSPENDED", null, null, new ApiResponse(0L, false, null, mServerErrorCode.name(), ""));
            }

            // SYS_1009 is the only case that sets second; callers use it to retry after
            // handleTokenExpired has closed the token gate and started a refresh.
            if(null != mServerErrorCode && mServerErrorCode.equals(ServerErrorCode.SYS_1009))
            {
                result.second = true;
                handleTokenExpired();
            }

            // HTTP_6 resets the TrustStore held for the application context.
            if(null != mServerErrorCode && mServerErrorCode.equals(ServerErrorCode.HTTP_6)){

                TrustStore.getInstance().reset(CTAppExtension.getAppContext());
            }
            result.first = true;
        }

        return result;
    }

    public static boolean isConnectionEnabled()
    {
        return networkUp;
    }

    /**
     * Closes the token gate before dispatching the refresh, so requests starting now wait in
     * waitTokenRefresh. The gate stays closed until tokenRefreshed is called. The refresh task
     * receives the cached timestamp and the stored token from AppPreferences.
     */
    private void handleTokenExpired() {
        Logger.warn(logTag, "Token is expired error");
        setTokenExpired();
        TaskDispatcher.getInstance().refreshAuthToken(CTAppExtension.getAppContext(),
                AppPreferences.getCachedTimestamp(CTAppExtension.getAppContext()),
                AppPreferences.getToken(CTAppExtension.getAppContext()));
    }

    /**
     * Null or empty input returns null without creating a parser; otherwise DeviceResponseParser
     * decides and may itself return null.
     */
    @Nullable
    private ApiResponse parseResponse(@Nullable String mResponseString) {

        ApiResponse mResponseObj = null;
        if( mResponseString != null && !mResponseString.isEmpty() ) {

            DeviceResponseParser mParser = new DeviceResponseParser();
            mResponseObj = mParser.parse(mResponseString);
        }

        return mResponseObj;
    }

    /**
     * Only bodies whose Content-Type contains application/json are inspected; any other content,
     * such as image bytes, passes through untouched. A parsed body whose isSuccess() is false
     * becomes an IOException carrying getErrorMessage() as its message. A body that does not
     * parse is ignored.
     */
    private void checkResponseFailure(HttpURLConnection urlConnection) throws IOException {
        // The header is compared with contains, so "application/json;charset=UTF-8" also matches.
        // This reads the connection's input stream to parse it.
        String mContentTypeHeader = urlConnection.getHeaderField(CONTENT_TYPE_HEADER);
        if(mContentTypeHeader != null && mContentTypeHeader.contains("application/json"))
        {
            String mResponse = readString(urlConnection.getInputStream());
            SimpleResponseParser mParser = new SimpleResponseParser();
            BaseResponse mResponseObj = mParser.parse(mResponse);
            // A body that does not parse into a BaseResponse is not treated as a failure.
            if(null != mResponseObj)
            {
                if(!mResponseObj.isSuccess())
                {
                    IOException mError = new IOException(mResponseObj.getErrorMessage());
                    Logger.logErrorWithThrowable("Getting image", LogSection.Network, "Server returns failure result with error code: " + mResponseObj.getErrorCode(), mError);
                    throw mError;
                }
            }

        }
    }

    /**
     * Sets the flag without tokenLock; its only caller is handleTokenExpired.
     */
    private static void setTokenExpired() {
        tokenRefreshing = true;
    }

    public static void tokenRefreshed() {
        // Clearing the flag and calling signalAll under tokenLock wakes every thread in
        // waitTokenRefresh, and each one re-checks the flag in its loop.
        tokenLock.lock();
        try
        {
            tokenRefreshing = false;
            tokenRefreshedCondition.signalAll();
        }
        catch ( Exception e )
        {
            Logger.logErrorWithException(logTag, LogSection.Network, "tokenRefreshedEnableConnection: ", e);
        }
        finally
        {
            tokenLock.unlock();
        }
    }

    /**
     * The while loop re-tests networkUp after each wake-up, so a spurious wake-up keeps the thread
     * waiting. An interrupt is caught and logged, and the method returns even if networkUp is
     * still false, so the caller sends anyway.
     */
    private static final void waitNetworkUp()
    {
        networkLock.lock();
        try
        {
            while (!networkUp)
            {
                networkUpCondition.await();
            }
        }
        catch ( Exception e )
        {
            Logger.logErrorWithException(logTag, LogSection.Network,"waitNetworkUp: ",e);
        }
        finally
        {
            networkLock.unlock();
        }
    }

    /**
     * Same pattern as waitNetworkUp on the token gate. An interrupt ends the wait with
     * tokenRefreshing possibly still true.
     */
    private static final void waitTokenRefresh()
    {
        tokenLock.lock();
        try
        {
            while (tokenRefreshing)
            {
                tokenRefreshedCondition.await();
            }
        }
        catch ( Exception e )
        {
            Logger.logErrorWithException(logTag, LogSection.Network,"waitRefreshToken: ",e);
        }
        finally
        {
            tokenLock.unlock();
        }
    }


    /**
     * This Method is responsible for sending SDK request for PublicKey Pins
     *
     * @param URL :URL which can be called to get the pins
     * @return : The pins of type String
     */
    @NonNull
    public String getPublicKeyPins(String URL)
    {
        // Holds only the JSON built from an HttpStatusException, used for the log line; the pins
        // come from the response headers instead.
        String inputStream = null;
        // Receives the Public-Key-Pins header value. It stays "" if no attempt returns that
        // header, so callers get an empty string rather than null.
        String Retries = "";
        boolean publicPinsTag = false;
        int numberOfRetries = 0;
        // POST with both the SDK and pins flags set. The same connection object is resent on each
        // attempt.
        HttpConnection httpclient = createRequest(URL, HttpMethod.POST.name(), true, true);
        do {
            // This method only logs a down network and does not call waitNetworkUp, so it sends
            // even while the gate is closed.
            if (!networkUp)
            {
                Logger.logInfo(logTag, LogSection.Network,"Connection Lost Pending Request");
            }
            try
            {
                httpclient.sendBody("");
            } catch (HttpStatusException e)
            {
                inputStream = e.toJson();
            }
            Logger.logNoOp(logTag, LogSection.Network, URL, inputStream);
            // Headers are read after sendBody; null is treated as no response at all.
            Header[] headers = httpclient.responseHeaders;
            if (headers != null)
            {
                int len = headers.length;
                // Header names are compared case-sensitively with equals, and the first match
                // wins.
                for (int i = 0; i < len; i++)
                {
                    Header h = headers[i];
                    if ("Public-Key-Pins".equals(h.getName()))
                    {
                        Retries = h.getValue();
                        publicPinsTag = true;
                        break;
                    }
                }
                // A response whose headers lack the pins header still counts as an attempt. Three
                // such responses end the loop with an empty result.
                numberOfRetries++;
            }
            else
            {
                try
                {
                    //If no response from BackOffice, wait for two seconds to resend the request
                    Thread.sleep(2000);
                    // An interrupted sleep skips this increment, so that pass does not count
                    // toward the three attempts.
                    numberOfRetries++;
                } catch (InterruptedException e)
                {
                    Logger.errorWithException(logTag, "InterruptedException thrown while getting response from back Office", e);
                }
            }
            //Will do maximum of three retries to get PublicKeyPins in case of network error
        } while (numberOfRetries < 3 && !publicPinsTag);

        if(!publicPinsTag)
        {
            Logger.logWarning(logTag, LogSection.Network,"ERROR: calling IDP. Empty result");
        }

        return Retries;
    }

    /**
     * Sends the JSON body up to three times and returns the last response string. It retries only
     * on a null response or on a token-expired error. Any other server error is returned at once.
     * A successful body ends the loop.
     */
    public String getResponseFromServer(String URL, JSONObject inputJsonObject, String methodName)
    {
        String mResponseString = null;
        boolean mStatus = false;

        HttpConnection httpclient = createRequest(URL, methodName, false, false);
        // Registered so that a token refresh rewrites this body's AuthenticationToken before a retry
        TokenRegistry.getInstance().register(inputJsonObject);

        for (int i = 0; i < 3; i++)
        {
            // Checked before every attempt, so after a SYS_1009 answer the next pass blocks here
            // until tokenRefreshed. TokenRegistry then lets the resend carry the refreshed token.
            if ( tokenRefreshing  )
            {
                Logger.logInfo(logTag, LogSection.Network,"Token Expired Pending Request");
                waitTokenRefresh();
            }

            if (!networkUp)
            {
                Logger.logInfo(logTag, LogSection.Network,"Connection Lost Pending Request");
                waitNetworkUp();
            }

            if (i > 0)
            {
                Logger.logDebug(logTag, LogSection.Network, "getResponseFromServer: Retrying (" + i + "). URL=" + URL);
            }

            try
            {
                // A null body is sent as null, not as the text "null".
                if (inputJsonObject == null)
                {
                    httpclient.sendBody(null);
                }
                else
                {
                    httpclient.sendBody(inputJsonObject.toString());
                }

                mResponseString = httpclient.responseBody;
            } catch (HttpStatusException e)
            {
                // A non-success HTTP status is turned into a JSON string, so it goes through the
                // same server-error checks as a normal body.
                mResponseString = e.toJson();
            }

            // The timestamp is saved after every attempt that returns or throws
            // HttpStatusException, whether or not the answer is successful.
            ClientUtils.saveBackOfficeTimestamp();

            if (mResponseString != null)
            {
                Logger.logNoOp(logTag, LogSection.Network, URL, mResponseString);
                // first means any error message was present; second means the code was SYS_1009
                // and a token refresh has started.
                Pair2<Boolean, Boolean> mServerErrorResult = handleServerError(mResponseString);
                boolean hasServerError = mServerErrorResult.first;
                if(!hasServerError)
                {
                    mStatus = true;
                    // Setting i to 3 ends the for loop after this pass, keeping mResponseString as
                    // the result.
                    i = 3;
                }
                else {
                    // Only token expiry is retried. For example, three SYS_1009 answers make three
                    // requests, each after the token gate reopens, and the last error body is
                    // returned with the final warning logged.
                    if(mServerErrorResult.second)
                    {
                        Logger.logWarning(logTag, LogSection.Network, "ERROR: getResponseFromServer: Retry Attempt: " + i + ". Reason: Non Authorized\n");
                    }
                    else
                    {
                        // This early return must unregister the body itself, because it skips the
                        // unregister after the loop.
                        TokenRegistry.getInstance().unregister(inputJsonObject);
                        return mResponseString;
                    }
                }
            }
            else
            {
                // Only a null response waits 2 s before the next attempt; error responses that are
                // retried go straight to the gate checks.
                Logger.logWarning(logTag, LogSection.Network,"ERROR: getResponseFromServer: Retry Attempt: " + i + " Response: NULL\n");
                try
                {
                    //If no response from BackOffice, wait for two seconds to resend the request
                    Thread.sleep(2000);
                } catch (InterruptedException e)
                {
                    Logger.errorWithException(logTag, "InterruptedException thrown while getting response from back Office", e);
                    // an interrupted wait does not count as an attempt
                    i--;
                }
            }
        }

        // No retry follows, so the body no longer needs the token updates
        TokenRegistry.getInstance().unregister(inputJsonObject);

        // mStatus is false after three null or token-expired answers; the returned value is then
        // null or the last error body.
        if (!mStatus)
        {
            Logger.logWarning(logTag, LogSection.Network, "ERROR: getResponseFromServer: Final Response: " + URL + "=NULL");
        }

        return mResponseString;
    }

    /**
     * Like getResponseFromServer but never waits on either gate, never calls handleServerError (so
     * no logout, suspend, refresh or trust-store actions), and does not register the body. It
     * retries any answer that is null, does not parse, or is parsed with isSuccess false.
     */
    @Nullable
    public String getResponseWithoutBlocking(String URL, JSONObject inputJsonObject, String methodName)
    {
        String mResponseString = null;
        boolean mStatus = false;

        HttpConnection httpclient = createRequest(URL, methodName, false, false);

        for (int i = 0; i < 3; i++)
        {
            try
            {
                if (inputJsonObject == null)
                {
                    httpclient.sendBody(null);
                }
                else
                {
                    httpclient.sendBody(inputJsonObject.toString());
                }

                mResponseString = httpclient.responseBody;
            } catch (HttpStatusException e)
            {
                mResponseString = e.toJson();
            }

            ClientUtils.saveBackOfficeTimestamp();

            // A failed or unparsable body is retried immediately; only a null response gets the 2
            // s pause below.
            if (mResponseString != null)
            {
                Logger.logNoOp(logTag, LogSection.Network, URL, mResponseString);
                ApiResponse response = parseResponse(mResponseString);
                // Success needs both a parsed object and isSuccess; otherwise the loop continues
                // and the failing body is kept.
                if (response != null && response.isSuccess()) {
                    mStatus = true;
                    i = 3;
                } else {
                    Logger.logWarning(logTag, LogSection.Network, "ERROR: getResponseFromServerWithoutThreadBlocking finished with error: Retry Attempt: " + i + "\n");
                }
            }
            else
            {
                Logger.logWarning(logTag, LogSection.Network, "ERROR: getResponseFromServerWithoutThreadBlocking: Retry Attempt: " + i + " Response: NULL\n");
                try
                {
                    //If no response from BackOffice, wait for two seconds to resend the request
                    Thread.sleep(2000);
                } catch (InterruptedException e)
                {
                    Logger.errorWithException(logTag, "getResponseFromServerWithoutThreadBlocking: InterruptedException thrown while getting response from back Office", e);
                    // an interrupted wait does not count as an attempt
                    i--;
                }
            }
        }

        if (!mStatus)
        {
            Logger.logWarning(logTag, LogSection.Network, "ERROR: getResponseFromServerWithoutThreadBlocking: Final Response: " + URL + "=NULL");
        }

        // Returns the last response even when it failed, so null means all three attempts gave no
        // response.
        return mResponseString;
    }

    /**
     * Uploads the file with its JSON data through a new MultipartFileUploader on each attempt, and
     * retries any server error, not just token expiry. Exceptions are caught per attempt and count
     * as one of the three tries.
     */
    public String sendFile(String URL, File file, JSONObject inputJsonObject, boolean shouldEncryptPayload)
    {
        String mResponseString = null;
        boolean hasServerError = false;

        // Registered so that a token refresh rewrites this body's AuthenticationToken before a retry
        TokenRegistry.getInstance().register(inputJsonObject);

        for (int i = 0; i < 3; i++)
        {
            try
            {
                // The gates are inside the try, so each wait happens before every upload attempt,
                // including retries after a token error.
                if ( tokenRefreshing  )
                {
                    Logger.logInfo(logTag, LogSection.Network,"Token Expired Pending Request");
                    waitTokenRefresh();
                }

                if (!networkUp)
                {
                    Logger.logInfo(logTag, LogSection.Network,"Connection Lost Pending Request");
                    waitNetworkUp();
                }

                MultipartFileUploader httpclient = new MultipartFileUploader();

                // A null JSON object is sent as the literal text "EMPTY".
                String inputData = "EMPTY";
                if (inputJsonObject != null)
                    inputData = inputJsonObject.toString();

                if (i > 0)
                {
                    Logger.logDebug(logTag, LogSection.Network, "sendFile: Retrying (" + i + "). URL=" + URL);
                }

                mResponseString = httpclient.uploadFile(URL, file, inputData, shouldEncryptPayload);
                Logger.logNoOp(logTag, LogSection.Network, URL, mResponseString);
                // Token expiry here also starts the refresh and closes the gate, so the next
                // attempt waits for it at the check above.
                Pair2<Boolean, Boolean> mServerErrorResult = handleServerError(mResponseString);
                // Boolean.TRUE.equals guards against a null first value by reading it as false.
                hasServerError = Boolean.TRUE.equals(mServerErrorResult.first);
                if(!hasServerError)
                {
                    i = 3;
                }

            } catch (Exception e)
            {
                // a failed attempt is simply retried
                Logger.logErrorWithException(logTag, LogSection.Network, "sendFile: ", e);
                Logger.logWarning(logTag, LogSection.Network, "ERROR: sendFile: Retry Attempt: " + i);
            }
        }

        // No retry follows, so the body no longer needs the token updates
        TokenRegistry.getInstance().unregister(inputJsonObject);

        // Logged only when the last answer carried a server error
        if (hasServerError)
        {
            Logger.logWarning(logTag, LogSection.Network,"ERROR: sendFile: URL = " + URL + "\n");
        }

        return mResponseString;
    }

    //This method is used to Upload an file to Backoffice
    //@param: 	url:				An URL on which the application can call to upload the file
    //			file:			The file to be sent as a file part
    //			RequestKey:		The data sent along with the file as the "request" form field
    //	@return : 				Return a response from the Server
    public String uploadFile(String URL, File file, String RequestKey)
    {
        // Posts the file as the "file" part and RequestKey as the "request" form field, up to
        // three times. Any attempt that finishes without an exception ends the loop, even if the
        // body carries a server error. Only the network gate is checked, not the token gate.
        boolean mStatus = false;
        String mResponseString = "";
        // One boundary, based on the current time in milliseconds, is shared by all attempts of
        // this call.
        String boundary = "boundary.v." + String.valueOf(System.currentTimeMillis());

        for (int i = 0; i < 3; i++)
        {
            try
            {

                if (!networkUp)
                {
                    Logger.logInfo(logTag, LogSection.Network,"Connection Lost Pending Request");
                    waitNetworkUp();
                }

                MultipartUtility multipart = new MultipartUtility(URL, boundary);
                multipart.addHeaderField("Connection", "keep-alive");
                multipart.addHeaderField("Pragma", "no-cache");
                multipart.addHeaderField("Cache-Control", "no-cache");
                multipart.addHeaderField("Accept", "application/json, text/plain, /");
                multipart.addFilePart("file", file);
                multipart.addFormField("request", RequestKey);

                // Reset each attempt so the lines of an earlier try are not appended to.
                mResponseString = "";

                // The response lines from finish are joined with no separator.
                for (String line : multipart.finish())
                {
                    mResponseString += line;
                }
                // Server errors are handled, but the upload is not retried for them
                handleServerError(mResponseString);
                mStatus = true;
                i = 3;

            } catch (HttpStatusException e)
            {
                // A status error keeps the JSON form of the error as the result and the loop goes
                // on; if the next attempts fail with IOException, the result becomes "" again.
                Logger.logErrorWithException(logTag, LogSection.Network,e.toString(), e);
                Logger.logWarning(logTag, LogSection.Network,"ERROR: sendFileToServer: Retry Attempt: " + i);
                mResponseString = e.toJson();
            } catch (IOException e)
            {
                Logger.logErrorWithException(logTag, LogSection.Network,"sendFileToServer: ", e);
                Logger.logWarning(logTag, LogSection.Network,"ERROR: sendFileToServer: Retry Attempt: " + i);
                // After three IOExceptions the method returns an empty string, not null.
                mResponseString = "";
            }
        }

        if (!mStatus)
        {
            Logger.logWarning(logTag, LogSection.Network,"ERROR: sendFileToServer: URL = " + URL + "\n");
        }

        return mResponseString;
    }

    /**
     * GETs the image bytes with a new HttpURLConnection per attempt, stores the EXIF orientation
     * in imageRotation and returns the decoded Bitmap. It returns null after three non-200
     * statuses, on any IOException, or on OutOfMemoryError. A non-200 status is retried at once
     * with no pause.
     */
    @Nullable
    @WorkerThread
    public Bitmap downloadImage(String URL,@NonNull
                               AtomicInteger imageRotation)
    {

        boolean mStatus = false;
        InputStream inputStreamFromHttp = null;
        InputStream inputStreamForRotation = null;
        ByteArrayInputStream httpClientInputStream = null;
        ByteArrayOutputStream baos = null;
        Bitmap decodedStream = null;
        HttpURLConnection httpclient = null;

        try
        {
            int responseCode = 0;
            for (int i = 0; i < 3; i++)
            {
                if (!networkUp)
                {
                    Logger.logInfo(logTag, LogSection.Network,"Connection Lost Pending Request");
                    waitNetworkUp();
                }
                httpclient = (HttpURLConnection) new URL(URL).openConnection();

                httpclient.setUseCaches(false);
                httpclient.setDoInput(true);
                httpclient.setConnectTimeout(connectTimeoutMs);
                httpclient.setReadTimeout(readTimeoutMs);

                responseCode = httpclient.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK)
                {
                    // A 200 answer whose JSON body reports failure throws here. The outer catch
                    // then ends the whole method with no further attempts.
                    checkResponseFailure(httpclient);

                    inputStreamFromHttp = httpclient.getInputStream();

                    baos = new ByteArrayOutputStream();
                    // The whole body is buffered once so that two independent streams can be made
                    // from it: reading EXIF consumes one stream, and the decoder needs another
                    // that starts from byte zero.
                    baos.write(BitmapUtils.readAllBytes(inputStreamFromHttp));

                    inputStreamForRotation = new ByteArrayInputStream(baos.toByteArray());

                    // imageRotation is set before decoding, so it may hold a value even when
                    // decodeStream fails and null is returned.
                    imageRotation.set(BitmapUtils.getExifOrientation(inputStreamForRotation));
                    ClientUtils.saveBackOfficeTimestamp();

                    httpClientInputStream = new ByteArrayInputStream(baos.toByteArray());

                    // BitmapFactory returns null when the bytes cannot be decoded, yet mStatus is
                    // still set and the loop ends.
                    decodedStream = BitmapFactory.decodeStream(httpClientInputStream);
                    mStatus = true;
                    i = 3;
                } else
                {
                    Logger.logWarning(logTag, LogSection.Network,"ERROR: sendGetFileRequest: Retry Attempt: " + i);
                    httpclient.disconnect();
                }
            }

            if (!mStatus)
            {
                // responseCode here is the status of the third attempt; for example, three 503
                // answers log "Server returned non-OK status: 503".
                throw new IOException("Server returned non-OK status: " + responseCode);
            }
        }
        catch (IOException e)
        {
            Logger.logError(logTag, LogSection.Network, e.getMessage());
        }
        catch (OutOfMemoryError e)
        {
            Logger.error(logTag, e.getMessage() != null ? e.getMessage() : "Out Of memory");
        }
        finally
        {
            // Only the connection of the last attempt is still referenced; earlier non-200
            // connections were disconnected inside the loop.
            if (httpclient != null)
            {
              httpclient.disconnect();
            }
            if(inputStreamForRotation != null)
            {
              try{
                inputStreamForRotation.close();
              }
              catch(IOException e)
              {
                Logger.logError("sendGetFileRequest", LogSection.Network,"Error close stream inputStreamForRotation: "+e.getMessage());
              }
            }
            if(inputStreamFromHttp!= null)
            {
              try{
                inputStreamFromHttp.close();
              }
              catch(IOException e)
              {
                Logger.logError("sendGetFileRequest", LogSection.Network,"Error close stream httpConnInputStream: "+e.getMessage());
              }
            }
            if(baos!= null)
            {
              try{
                baos.close();
              }
              catch(IOException e)
              {
                Logger.logError("sendGetFileRequest", LogSection.Network,"Error close stream baos: "+e.getMessage());
              }
            }
              if(httpClientInputStream != null)
              {
                try{
                  httpClientInputStream.close();
                }
                catch(IOException e)
                {
                  Logger.logError("sendGetFileRequest", LogSection.Network,"Error close stream decodeImageInputStream: "+e.getMessage());
                }
              }
        }

        return decodedStream;
    }

    /**
     * Downloads an image through one reused BufferedHttpConnection: POST with the JSON body if one
     * is given, otherwise GET. It fills imageRotation from EXIF and returns the Bitmap, or null on
     * failure. A 401 starts a token refresh, so the next attempt waits for it.
     */
    @Nullable
    public Bitmap downloadBitmap(String URL, @Nullable
                                 JSONObject inputJsonObject,
                                 @NonNull AtomicInteger imageRotation)
    {
        // Registered so that a token refresh rewrites this body's AuthenticationToken before a retry
        TokenRegistry.getInstance().register(inputJsonObject);

        boolean mStatus = false;
        Bitmap bitmap = null;
        InputStream httpClientInputStream = null;
        InputStream inputStreamForRotation = null;
        ByteArrayInputStream decodeFileInputStream = null;
        String methodName = inputJsonObject != null ? "POST" : "GET";
        BufferedHttpConnection httpclient = null;

        try
        {
            // Built once and resent on each attempt, so headers and timeouts are set only here.
            httpclient = new BufferedHttpConnection(methodName, URL,true);
            httpclient.setHeader("Connection", "close");
            httpclient.setHeader(CONTENT_TYPE_HEADER, "application/json;charset=UTF-8");
            httpclient.setConnectTimeout(connectTimeoutMs);
            httpclient.setSoTimeout(readTimeoutMs);

            for (int i = 0; i < 3; i++)
            {
                // After a 401 has called handleTokenExpired, this check makes the next pass wait
                // until tokenRefreshed.
                if ( tokenRefreshing )
                {
                    Logger.logInfo(logTag, LogSection.Network,"Token Expired Pending Request");
                    waitTokenRefresh();
                }

                if (!networkUp)
                {
                    Logger.logInfo(logTag, LogSection.Network,"Connection Lost Pending Request");
                    waitNetworkUp();
                }

                // The body is turned into text again on each pass so that a token rewritten during
                // a refresh is sent.
                String inputData = null;
                if (inputJsonObject != null)
                    inputData = inputJsonObject.toString();

                if (i > 0)
                {
                    Logger.logDebug(logTag, LogSection.Network,"sendGetFileRequestForBB: Retrying (" + i + ")");
                }

                httpclient.sendBody(inputData);

                if (httpclient.statusCode == BufferedHttpConnection.HTTP_OK)
                {
                    httpClientInputStream = httpclient.responseStream;
                    // Two separate copies of the buffered bytes are used, because reading EXIF
                    // consumes its stream and the decoder needs one that starts at the first byte.
                    inputStreamForRotation = new ByteArrayInputStream(httpclient.buffer.toByteArray());
                    imageRotation.set(BitmapUtils.getExifOrientation(inputStreamForRotation));
                    ClientUtils.saveBackOfficeTimestamp();
                    decodeFileInputStream = new ByteArrayInputStream(httpclient.buffer.toByteArray());
                    bitmap = BitmapFactory.decodeStream(decodeFileInputStream);
                    i = 3;
                    mStatus = true;
                } else
                {
                    // Only 401 triggers a refresh; other non-200 statuses are retried at once with
                    // no pause.
                    if (httpclient.statusCode == BufferedHttpConnection.HTTP_UNAUTHORIZED)
                    {
                        handleTokenExpired();
                    }
                    Logger.logWarning(logTag,LogSection.Network,"ERROR: sendGetFileRequestForBB: Retry Attempt: " + i);
                }
            }

            // No retry follows, so the body no longer needs the token updates
            TokenRegistry.getInstance().unregister(inputJsonObject);
            if (!mStatus)
            {
                // The message always reports status 0; the real status is only in the retry
                // warnings.
                throw new IOException("Server returned non-OK status: " + 0);
            }
        }
        catch (IOException e)
        {
            Logger.logError(logTag, LogSection.Network, e.getMessage());
        }
        catch (OutOfMemoryError e)
        {
            Logger.error(logTag, e.getMessage() != null ? e.getMessage() : "Out Of memory");
        }
        finally
        {
          if(httpClientInputStream != null)
          {
            try{
              httpClientInputStream.close();
            }
            catch(IOException e)
            {
              Logger.logError("sendGetFileRequestForBB", LogSection.Network,"Error close stream httpClientInputStream: "+e.getMessage());
            }
          }

          if(inputStreamForRotation != null)
          {
            try{
              inputStreamForRotation.close();
            }
            catch(IOException e)
            {
              Logger.logError("sendGetFileRequestForBB", LogSection.Network,"Error close stream inputStreamForRotation: "+e.getMessage());
            }
          }

          if(decodeFileInputStream != null)
          {
            try{
              decodeFileInputStream.close();
            }
            catch(IOException e)
            {
              Logger.logError("sendGetFileRequestForBB", LogSection.Network,"Error close stream decodeFileInputStream: "+e.getMessage());
            }
          }
          // The connection's buffer is closed here too, since the bitmap has already been decoded
          // from copies of it.
          if(httpclient != null)
          {
            try{
              if(httpclient.buffer != null){
                httpclient.buffer.close();
              }
            }
            catch(IOException e)
            {
              Logger.logError("sendGetFileRequestForBB", LogSection.Network,"Error close stream httpclient.baos: "+e.getMessage());
            }
          }
        }

        return bitmap;
    }

    /**
     * GETs the URL into memory and returns the bytes in a ByteArrayOutputStream, retrying non-200
     * statuses at once. It throws IOException after three failures or when checkResponseFailure
     * finds a failed JSON body. It returns null if cancelled, and catches only OutOfMemoryError.
     */
    @WorkerThread
    public ByteArrayOutputStream downloadFileStream(String URL,
                                                    @Nullable
                                                    AtomicBoolean cancelFlag) throws IOException
    {
        boolean mStatus = false;
        ByteArrayOutputStream baos = null;

        try
        {
            int responseCode = 0;
            for (int i = 0; i < 3; i++)
            {
                if (!networkUp)
                {
                    Logger.logInfo(logTag,LogSection.Network,"Connection Lost Pending Request");
                    waitNetworkUp();
                }
                HttpURLConnection httpclient = (HttpURLConnection) new URL(URL).openConnection();
                InputStream httpConnInputStream = null;
                // The inner try ends in a finally that closes the stream and disconnects every
                // attempt's connection, including on cancel or exception.
                try
                {
                httpclient.setUseCaches(false);
                httpclient.setDoInput(true);

                responseCode = httpclient.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK)
                {
                    checkResponseFailure(httpclient);

                    httpConnInputStream = httpclient.getInputStream();
                    baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    // With a cancel flag, the flag is checked after each 1024-byte chunk; without
                    // one, the body is read to the end.
                    if (cancelFlag != null)
                    {
                        while ((len = httpConnInputStream.read(buffer)) > -1)
                        {
                            baos.write(buffer, 0, len);
                            if(cancelFlag.get())
                            {
                                baos.flush();
                                httpConnInputStream.close();
                                Logger.debug(logTag, "File loading is cancelled.");
                                // Cancelling returns null instead of the partial bytes; the
                                // finally still closes the stream and disconnects.
                                return null;
                            }
                        }
                    }
                    else
                    {
                        while ((len = httpConnInputStream.read(buffer)) > -1)
                        {
                            baos.write(buffer, 0, len);
                        }
                    }
                    baos.flush();
                    httpConnInputStream.close();
                    httpclient.disconnect();
                    // Ends the loop after this pass; the disconnect in finally runs again, which
                    // HttpURLConnection allows.
                    i = 3;
                    mStatus = true;
                } else
                {
                    Logger.logWarning(logTag,LogSection.Network,"ERROR: sendGetFileRequestIS: Retry Attempt: " + i);
                }
                } finally
                {
                    if (httpConnInputStream != null)
                    {
                        try
                        {
                            httpConnInputStream.close();
                        } catch (IOException e)
                        {
                            Logger.logErrorWithException(logTag, LogSection.Network, "sendGetFileRequestIS: ", e);
                        }
                    }
                    httpclient.disconnect();
                }
            }

            if (!mStatus)
            {
                // Three non-200 answers throw with the last status, for example "Server returned
                // non-OK status: 404".
                throw new IOException("Server returned non-OK status: " + responseCode);
            }
        } catch (OutOfMemoryError e)
        {
            Logger.error(logTag, e.getMessage() != null ? e.getMessage() : "Out Of memory");
        }

        // After an OutOfMemoryError this may be null or hold only the bytes read so far.
        return baos;
    }

    /**
     * Like downloadBitmap but returns the raw bytes in the connection's buffer. The cancel flag is
     * handed to the connection rather than checked here. Three failed attempts return null; a 401
     * starts a token refresh that the next attempt waits for.
     */
    @Nullable
    @WorkerThread
    public ByteArrayOutputStream downloadFileStreamWithBody(String URL,
                                                @Nullable
                                                    JSONObject inputJsonObject,
                                                    @Nullable AtomicBoolean cancelFlag) throws IOException
    {
        boolean mStatus = false;
        String methodName = inputJsonObject != null ? "POST" : "GET";
        BufferedHttpConnection httpclient = new BufferedHttpConnection(methodName, URL, true);
        httpclient.setHeader("Connection", "close");
        httpclient.setHeader(CONTENT_TYPE_HEADER, "application/json;charset=UTF-8");
        httpclient.setConnectTimeout(connectTimeoutMs);
        httpclient.setSoTimeout(readTimeoutMs);
        // A null flag is passed through unchanged.
        httpclient.setCancelFlag(cancelFlag);

        // Registered so that a token refresh rewrites this body's AuthenticationToken before a retry
        TokenRegistry.getInstance().register(inputJsonObject);

        try
        {
            for (int i = 0; i < 3; i++) {
                if ( tokenRefreshing )
                {
                    Logger.logInfo(logTag, LogSection.Network,"Token Expired Pending Request");
                    waitTokenRefresh();
                }

                if (!networkUp)
                {
                    Logger.logInfo(logTag,LogSection.Network,"Connection Lost Pending Request");
                    waitNetworkUp();
                }

                String inputData = null;
                if (inputJsonObject != null)
                    inputData = inputJsonObject.toString();

                if (i > 0)
                {
                    Logger.logDebug(logTag, LogSection.Network, "sendGetFileRequestISForBB: Retrying (" + i + ")");
                }

                httpclient.sendBody(inputData);

                // On success the body is left in httpclient.buffer, which is returned after the
                // loop.
                if (httpclient.statusCode == BufferedHttpConnection.HTTP_OK)
                {
                    i = 3;
                    mStatus = true;
                } else
                {
                    if (httpclient.statusCode == BufferedHttpConnection.HTTP_UNAUTHORIZED)
                    {
                        handleTokenExpired();
                        // The buffer is reset only after a 401, so the retry after the token
                        // refresh starts from a reset buffer.
                        httpclient.resetBuffer();
                    }
                    Logger.logWarning(logTag, LogSection.Network, "ERROR: sendGetFileRequestISForBB: Retry Attempt: " + i);
                }
            }

            // No retry follows, so the body no longer needs the token updates
            TokenRegistry.getInstance().unregister(inputJsonObject);
            if (!mStatus)
            {
                Logger.logWarning(logTag,LogSection.Network,"ERROR: sendGetFileRequestISForBB: URL = " + URL + "\n");
                // Returns null after three non-200 answers instead of throwing, unlike
                // downloadFileStream.
                return null;
            }
        }
        catch (OutOfMemoryError e)
        {
            Logger.error(logTag, e.getMessage() != null ? e.getMessage() : "Out Of memory");
        }

        // Reached on success and also after an OutOfMemoryError, when the buffer may hold only
        // part of the body.
        return httpclient.buffer;
    }


}
