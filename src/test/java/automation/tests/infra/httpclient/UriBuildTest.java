/*
 * Checks that the URI builders join host, port and a fixed path, and that the GET builders add a
 * form-encoded query built from the parameter map. The POST builder takes no map and yields a bare
 * path.
 */
package automation.tests.infra.httpclient;

import org.junit.jupiter.api.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

class UriBuildTest {

    @Test
    void buildersSetHostPortPathAndEncodedQuery() throws Exception {
        // A LinkedHashMap keeps insertion order, so the expected query can list fileNo before
        // name.
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("fileNo", "12");
        parameters.put("name", "a b&c");
        // The space in "a b&c" is encoded as "+" and the ampersand as "%26", so the value is not
        // split into a second parameter.
        String query = "?fileNo=12&name=a+b%26c";

        assertEquals("http://localhost:8080/correspondenceArea/" + query,
                UriBuild.createCorrespondenceAreaGetURI("localhost", 8080, parameters).toString());
        assertEquals("http://localhost:8080/repList/getRepList" + query,
                UriBuild.createRepList_getRepListGetUri("localhost", 8080, parameters).toString());
        assertEquals("http://localhost:8080/correspondenceArea/getShumaCasesPerRepresented" + query,
                UriBuild.createCorrespondenceArea_getShumaCasesPerRepresentedGetUri("localhost", 8080, parameters)
                        .toString());
        // No parameters are passed here, so the expected URI has no query string.
        assertEquals("http://localhost:8080/address/getMFData",
                UriBuild.createAddress_getMFDataPostURI("localhost", 8080).toString());
    }
}
