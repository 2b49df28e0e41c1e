/*
 * Static string helpers that drop blank values before joining, wrap a string in bracketing
 * characters, keep only its digits, or tidy its whitespace. No method keeps state, and each reads
 * only its arguments.
 */
package automation.tests.infra.helpers.stringhelpers;

import com.google.common.base.CharMatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class StringModifications {

    private StringModifications() {
    }

    private static final Logger logger =
            Logger.getLogger(StringModifications.class);

    /**
     * Keeps each field that is not null, empty or whitespace, in order, and joins them with
     * delimiter. If none is kept, noinfo alone is returned. For example, ("/", "none", "a", " ",
     * null, "b") gives "a/b", and ("/", "none", "") gives "none".
     */
    public static String getConcatenatedField(String delimiter,
                                              String noinfo,
                                              String... fields) {
        logger.debug(String.format("Concatenated fields %s , %s if no information",
                Arrays.toString(fields), noinfo));
        List<String> stringList = new ArrayList<>();
        for (String field : fields) {
            if (StringUtils.isNoneBlank(field)) {
                stringList.add(field);
            }
        }

        if (stringList.isEmpty()) {
            stringList.add(noinfo);
        }

        return String.join(delimiter, stringList);
    }

    public static String surroundStringWithCharacters(final String originalString,
                                                      final char pairChar) {
        return surroundStringWithCharacters(originalString, pairChar, pairChar);
    }

    public static String surroundStringWithCharacters(final String originalString,
                                                      char openingChar,
                                                      char closingChar) {
        logger.debug(String.format("Surrounding String %s with %c and %c",
                originalString, openingChar, closingChar));
        return String.format("%c%s%c",
                openingChar, originalString, closingChar);
    }

    /**
     * Keeps only the characters '0' to '9', in their order, so "a1-b23" gives "123" and a string
     * without digits gives "".
     */
    public static String extractNumbers(String originalStr) {
        logger.debug(String.format(
                "Extracting digitals from string %s", originalStr));
        return CharMatcher.inRange('0', '9').retainFrom(originalStr);
    }

    /**
     * Trims the ends, then turns each run of two or more whitespace characters into one space, so
     * "  a \t b " gives "a b". A single tab between words is left as a tab.
     */
    public static String removeExtraSpaces(final String originalString) {
        return originalString.trim().replaceAll("\\s{2,}", " ");
    }
}
