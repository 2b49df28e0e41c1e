/*
 * Builds Apache HttpClient GET and POST requests that ask for JSON. The POST builders send a UTF-8
 * JSON body, made either from a string map or from an IBody object. Each builder first adds
 * default headers and then applies the caller's headers over them. It returns the request without
 * sending it; HttpRequestsExecute does that.
 */
package automation.tests.infra.httpclient;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.log4j.Logger;

public class HttpRequestsBuild {

    private static final Logger log =
            Logger.getLogger(HttpRequestsBuild.class);

    private static final String APPLICATION_JSON = "application/json";
    private static final String ACCEPT = "Accept";
    private static final String CONTENT_TYPE = "content-type";

    private HttpRequestsBuild() {
    }

    /**
     * Turns the map into one flat JSON object whose values are all JSON strings. For example,
     * {id=5} becomes {"id":"5"}. A null body leaves the request with no entity.
     */
    public static HttpPost createHttpPost(
            URI uri,
            Map<String, String> body,
            Map<String, String> headers) throws UnsupportedEncodingException {
        log.debug("Creating HTTP Post request with Map<String, String> body");
        HttpPost httpPost = new HttpPost(uri);
        httpPost.addHeader(CONTENT_TYPE, APPLICATION_JSON);
        httpPost.addHeader(ACCEPT, APPLICATION_JSON);

        if (headers != null) {
            // setHeader lets a caller header replace the default content-type or Accept.
            headers.forEach(httpPost::setHeader);
        }

        if (body != null) {
            JsonObject jsonObject = new JsonObject();
            body.forEach(jsonObject::addProperty);
            // Sets the charset explicitly, so non-ASCII values are sent as UTF-8 and match the
            // JSON content-type.
            StringEntity stringEntity = new StringEntity(jsonObject.toString(), StandardCharsets.UTF_8);
            httpPost.setEntity(stringEntity);
        }

        return httpPost;
    }

    /**
     * Gson serializes the fields of the object's runtime class, so the JSON matches whatever class
     * implements IBody.
     */
    public static HttpPost createHttpPost(
            URI uri,
            IBody body,
            Map<String, String> headers) throws UnsupportedEncodingException {
        log.debug("Creating HTTP Post request with JSON body");
        HttpPost httpPost = new HttpPost(uri);
        httpPost.addHeader(CONTENT_TYPE, APPLICATION_JSON);
        httpPost.addHeader(ACCEPT, APPLICATION_JSON);

        if (headers != null) {
            // setHeader replaces the default content-type or Accept when the same name is given.
            headers.forEach(httpPost::setHeader);
        }

        if (body != null) {
            Gson gson = new Gson();
            StringEntity stringEntity = new StringEntity(gson.toJson(body), StandardCharsets.UTF_8);
            httpPost.setEntity(stringEntity);
        }

        return httpPost;
    }

    /**
     * A GET carries no body, so only Accept is set by default. Caller headers with the same name
     * replace it.
     */
    public static HttpGet createHttpGet(
            URI uri,
            Map<String, String> headers) {
        log.debug("Createing HTTP Get request");
        HttpGet httpGet = new HttpGet(uri);
        httpGet.addHeader(ACCEPT, APPLICATION_JSON);

        if (headers != null) {
            headers.forEach(httpGet::setHeader);
        }

        return httpGet;
    }
}
