/*
 * Tests the URI builders, the request builders and HttpRequestsExecute against an in-process JDK
 * HTTP server on a free loopback port. The server's one handler stores the method, path, raw
 * query, headers and body of the last request in static fields. It answers answer to METHOD PATH,
 * with 200 for GET and 201 otherwise. Each test makes one request, then checks the returned
 * status-to-body map and the stored request parts.
 */
package automation.tests.infra.httpclient;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HttpRequestsTest {

    private static HttpServer server;
    private static String method;
    private static String path;
    private static String query;
    private static Headers headers;
    private static String body;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which port() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getRawQuery();
            headers = exchange.getRequestHeaders();
            body = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
            byte[] answer = ("answer to " + method + " " + path).getBytes(StandardCharsets.UTF_8);
            // Different status codes let tests tell from the response map which method the server
            // saw.
            exchange.sendResponseHeaders("GET".equals(method) ? 200 : 201, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    private static int port() {
        return server.getAddress().getPort();
    }

    @Test
    void getReachesServerWithPathQueryAndJsonAccept() throws Exception {
        // The builder adds the fixed path /repList/getRepList and encodes the space in a b as +,
        // as the raw query check shows.
        URI uri = UriBuild.createRepList_getRepListGetUri("127.0.0.1", port(), Collections.singletonMap("name", "a b"));
        Map<Integer, String> response = HttpRequestsExecute.executeHttpRequest(HttpRequestsBuild.createHttpGet(uri, null));

        // The map has a single entry, from status code to response body.
        assertEquals(Collections.singletonMap(200, "answer to GET /repList/getRepList"), response);
        assertEquals("/repList/getRepList", path);
        assertEquals("name=a+b", query);
        // With null headers, the request carries the default Accept of application/json.
        assertEquals(Collections.singletonList("application/json"), headers.get("Accept"));
    }

    @Test
    void mapPostSendsJsonStringsAndCallerHeaderReplacesDefault() throws Exception {
        Map<String, String> fields = new HashMap<>();
        fields.put("a", "1");
        fields.put("b", "Αθήνα");
        URI uri = UriBuild.createAddress_getMFDataPostURI("127.0.0.1", port());
        Map<Integer, String> response = HttpRequestsExecute.executeHttpRequest(
                HttpRequestsBuild.createHttpPost(uri, fields, Collections.singletonMap("Accept", "text/plain")));

        assertEquals(Collections.singletonMap(201, "answer to POST /address/getMFData"), response);
        assertEquals("POST", method);
        // Non-ASCII text must arrive intact, and the caller's Accept replaces the default rather
        // than adding a second value.
        assertEquals("{\"a\":\"1\",\"b\":\"Αθήνα\"}", body);
        assertEquals(Collections.singletonList("text/plain"), headers.get("Accept"));
        assertEquals(Collections.singletonList("application/json"), headers.get("Content-type"));
    }

    /**
     * Request body for the object form of createHttpPost; the expected JSON lists its fields in
     * declaration order, with the number and boolean unquoted.
     */
    static class Address implements IBody {
        String street = "Οδός";
        int number = 5;
        boolean verified = true;
    }

    @Test
    void bodyPostSendsFieldsAsGsonWritesThem() throws Exception {
        URI uri = UriBuild.createAddress_getMFDataPostURI("127.0.0.1", port());
        Map<Integer, String> response = HttpRequestsExecute.executeHttpRequest(
                HttpRequestsBuild.createHttpPost(uri, new Address(), null));

        assertEquals(Collections.singletonMap(201, "answer to POST /address/getMFData"), response);
        assertEquals("{\"street\":\"Οδός\",\"number\":5,\"verified\":true}", body);
        assertEquals(Collections.singletonList("application/json"), headers.get("Accept"));
    }

    @Test
    void requestToClosedPortGivesEmptyMap() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once yields a port with nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        URI uri = UriBuild.createAddress_getMFDataPostURI("127.0.0.1", closedPort);
        // A refused connection gives an empty map instead of an exception.
        assertTrue(HttpRequestsExecute.executeHttpRequest(HttpRequestsBuild.createHttpGet(uri, null)).isEmpty());
    }
}
