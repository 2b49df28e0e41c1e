/*
 * Unit tests for the string, list and resource helpers, each case pinning the exact output for a
 * small input.
 */
package automation.tests.infra.helpers;

import automation.tests.infra.helpers.listhelpers.ListModifications;
import automation.tests.infra.helpers.resourceshelpers.ReadResources;
import automation.tests.infra.helpers.stringhelpers.StringModifications;
import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class HelpersTest {

    @Test
    void concatenatedFieldSkipsBlanksAndFallsBackToNoInfo() {
        // Null, empty and whitespace-only parts are skipped; when none remains, the fallback text
        // is returned.
        assertEquals("a, b", StringModifications.getConcatenatedField(", ", "none", "a", "", null, " ", "b"));
        assertEquals("N/A", StringModifications.getConcatenatedField("-", "N/A", null, " "));
    }

    @Test
    void stringModifications() {
        assertEquals("%abc%", StringModifications.surroundStringWithCharacters("abc", '%'));
        assertEquals("(abc)", StringModifications.surroundStringWithCharacters("abc", '(', ')'));
        assertEquals("123", StringModifications.extractNumbers("a1-b23"));
        // Spaces are trimmed at the ends and runs collapse to one, but the tab between b and c is
        // kept.
        assertEquals("a b\tc", StringModifications.removeExtraSpaces("  a   b\tc \n "));
    }

    @Test
    void listModifications() {
        assertEquals(Arrays.asList(1, 2, 3),
                ListModifications.concatenateLists(Arrays.asList(1, 2), Collections.emptyList(), Arrays.asList(3)));

        // Sorting orders the inner lists by their first element, so b, c, a becomes a, b, c.
        List<List<String>> lists = new ArrayList<>(Arrays.asList(
                Arrays.asList("b", "Beta"), Arrays.asList("c", "gamma"), Arrays.asList("a", "ALPHA")));
        ListModifications.sortListOfLists(lists);
        assertEquals(Arrays.asList("a", "b", "c"), Arrays.asList(lists.get(0).get(0), lists.get(1).get(0),
                lists.get(2).get(0)));

        // filteringList keeps Alpha but not alpine, so its match depends on case, while
        // filteringListOfLists finds Beta from bEt, ignoring case.
        assertEquals(Arrays.asList("Alpha"), ListModifications.filteringList(Arrays.asList("Alpha", "alpine", "beta"), "Al"));
        assertEquals(Arrays.asList(Arrays.asList("b", "Beta")), ListModifications.filteringListOfLists(lists, "bEt"));
    }

    @Test
    void readResources() throws Exception {
        try (Reader reader = ReadResources.getBufferedReader("readresources.txt")) {
            assertEquals("first line", ((BufferedReader) reader).readLine());
        }
        // A missing resource ends in NullPointerException, not an IOException or a null reader.
        assertThrows(NullPointerException.class, () -> ReadResources.getBufferedReader("missing.txt"));
    }
}
