package automation.tests.infra;

import automation.tests.infra.helpers.stringhelpers.StringModifications;
import automation.tests.infra.httpclient.UriBuild;

import java.util.Collections;

/**
 * Runs a few of the library's jobs on its arguments: a host, a port and a free text.
 */
public class Example {
    /**
     * Needs three arguments; fewer throws ArrayIndexOutOfBoundsException, and a non-numeric port
     * throws NumberFormatException.
     */
    public static void main(String[] args) throws Exception {
        String host = args[0];
        int port = Integer.parseInt(args[1]);
        String text = args[2];
        System.out.println("Digits: " + StringModifications.extractNumbers(text));
        System.out.println("Spaces removed: " + StringModifications.removeExtraSpaces(text));
        // The empty field is skipped; "none" appears only when every field is blank.
        System.out.println("Joined: " + StringModifications.getConcatenatedField(", ", "none", host, "", text));
        System.out.println("URI: " + UriBuild.createRepList_getRepListGetUri(host, port,
                Collections.singletonMap("query", text)));
    }
}
