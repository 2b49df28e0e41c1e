/*
 * Stream helpers that join lists and filter or sort lists of strings. Every method returns a new
 * list except sortListOfLists, which sorts the given list in place.
 */
package automation.tests.infra.helpers.listhelpers;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class ListModifications {

    @SafeVarargs
    public static <T> List<T> concatenateLists(List<T>... lists) {
        return Stream.of(lists)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    public static void sortListOfLists(List<List<String>> list){
        // Ordering uses only each inner list's first element, in case-sensitive String order. An
        // empty inner list makes the comparison throw.
        list.sort((e1, e2) -> e1.get(0).compareTo(e2.get(0)));
    }

    /**
     * The match is a case-sensitive substring test, so an empty pattern keeps every element.
     */
    public static List<String> filteringList(List<String> stringList, String pattern){
        return stringList.stream()
                .filter(s -> s.contains(pattern))
                .collect(Collectors.toList());
    }

    public static List<List<String>> filteringListOfLists(List<List<String>> originalList, String pattern){
        // An inner list is kept if any element contains the pattern ignoring case. For example,
        // ["Alpha","beta"] is kept for "ALP".
        return originalList.stream()
                .filter(l -> l.stream().anyMatch(s -> s.toLowerCase().contains(pattern.toLowerCase())))
                .collect(Collectors.toList());
    }
}
