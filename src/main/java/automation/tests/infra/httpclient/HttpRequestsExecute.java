/*
 * Sends one prepared request through a new default HttpClient and returns its status code and body
 * text. Both the client and the response are closed when the call ends.
 */
package automation.tests.infra.httpclient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public class HttpRequestsExecute {

    private static final Logger log =
            Logger.getLogger(HttpRequestsExecute.class);

    public static Map<Integer, String> executeHttpRequest(HttpRequestBase request) {
        log.debug("Executing HTTP request");
        // The map holds at most one entry, status code to UTF-8 body. If the request fails with an
        // IOException, the trace is printed and the map comes back empty.
        Map<Integer, String> statusAndEntity = new HashMap<>();
        try (CloseableHttpClient closeableHttpClient =
                     HttpClients.createDefault();
             CloseableHttpResponse closeableHttpResponse =
                     closeableHttpClient.execute(request)) {
            statusAndEntity.put(
                    closeableHttpResponse.getStatusLine().getStatusCode(),
                    EntityUtils.toString(closeableHttpResponse.getEntity(), "UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return statusAndEntity;
    }
}
