package com.solmetro.launcher.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CollectionUtils {

    /**
     * Filter elements of collection by specified predicate and return filtered collection.
     *
     * @param collection Collection for filtered elements
     * @param predicate  Predicate which used for element filtration
     * @return Filtered collection contains not suitable for predicate elements
     */
    public static <T> Collection<T> rejectMatching(Collection<T> collection, Predicate2<T> predicate) {
        Collection<T> result = new ArrayList<T>();
        for (T item : collection) {
            if (!predicate.apply(item)) {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * Flatten collection of lists and insert all elements into one list
     *
     * @param list The collection of lists for flatten
     * @param flat The list contains all elements of contains lists optionally can be not empty
     * @return Not null list contains all elements of given collection of lists
     */
    public static <T> List<T> flattenInto(Collection<? extends List> list, List<T> flat) {
        for (List layer : list) {
            for (Object app : layer) {
                flat.add((T) app);
            }
        }
        return flat;
    }

    /**
     * Apply function for every elements of list and return results in new list
     *
     * @param list The list of elements for transformation
     * @param f    Function used for transformation from type T into type K
     * @return List contains all elements of original list transformed by given function
     */
    public static <T, K> List<K> mapList(List<T> list, Function<T, K> f) {
        List<K> result = new ArrayList<K>();
        for (T t : list) {
            K k = f.apply(t);
            result.add(k);
        }
        return result;
    }

    /**
     * Filter out of list all elements for which predicate is true.
     * Or include in resulting list all elements for which predicate is false
     *
     * @param objects   List of elements for filtration
     * @param predicate Predicate which used for filtration
     * @return New list with the elements for which predicate is false
     */
    public static <T> List<T> filterOut(List<T> objects, Predicate2<T> predicate) {
        // Same rule as rejectMatching, but for lists.
        List<T> result = new ArrayList<T>();
        for (T t : objects) {
            if (!predicate.apply(t)) {
                result.add(t);
            }
        }
        return result;
    }

    /**
     * Transform list of elements into map of elements where key extracted for every elements
     * by given key extractor.
     *
     * @param objects Collection of elements
     * @param fun     Key extractor for object keys extraction
     * @return Map with elements as values and extracted from elements keys
     */
    public static <K, V> Map<K, V> indexBy(Collection<V> objects, KeyExtractor<K, V> fun) {
        Map<K, V> result = new HashMap<K, V>();
        for (V value : objects) {
            // When items share a key, only the last one in iteration order is kept.
            result.put(fun.keyOf(value), value);
        }
        return result;
    }

    /**
     * Apply consumer function for every alive element of collection
     * and remove not alive elements.
     *
     * @param objects The collection of references to elements
     * @param fun     Function which will be applied for every alive element
     */
    public static <T, K extends WeakReference<T>> void forEachAlive(Collection<K> objects, Consumer<T> fun) {
        // Removal goes through the iterator, so the collection must support Iterator.remove.
        // Cleared references are dropped during the walk, not before it.
        for (Iterator<K> it = objects.iterator(); it.hasNext(); ) {
            K ref = it.next();
            T value= ref.get();
            if (value == null) {
                it.remove();
                continue;
            }
            fun.accept(value);
        }
    }

    /**
     * Rotate elements in range (by rotation step of 1) according to swap direction
     *
     * @param list The list of element which will be rotated
     * @param from The from position
     * @param to The to Position
     */
    public static <T> void rotateRange(List<T> list, int from, int to) {
        // Moves the element at from to position to and shifts the rest by one. [a,b,c,d] with 1 to
        // 3 gives [a,c,d,b]; 3 to 1 gives [a,d,b,c]. The +1 is there because subList's end is
        // exclusive.
        if (from <= to) {
            Collections.rotate(list.subList(from, to + 1), -1);
        } else {
            Collections.rotate(list.subList(to, from + 1), 1);
        }
    }

    /**
     * Intersect left collection with collection specified in argument
     * @param left Left collection for intersection
     * @param right Right collection for indexing
     * @return If left collection was changed
     */
    public static <T> boolean intersectWith(Collection<T> left, Collection<T> right) {
        return left.retainAll(right);
    }

    /**
     * Add to target collection all elements from source collection which target doesn't contain yet
     * @param target Target collection in which new elements added
     * @param source Source collection
     * @return If target collection was changed
     */
    public static <T> boolean addIntersection(final Collection<T> target, Collection<T> source) {
        // Containment is checked against target before anything is added, so repeats within source
        // are all added: source [x,x] into an empty target gives [x,x].
        return target.addAll(rejectMatching(source, new Predicate2<T>() {

            @Override
            public Boolean apply(T value) {
                return target.contains(value);
            }
        }));
    }

    public interface Consumer<T> {
        void accept(T value);
    }

    public interface Function<T, K> {
        K apply(T t);
    }

    public interface Predicate2<T> extends Function<T, Boolean> {
    }

    public interface KeyExtractor<K, V> {
        K keyOf(V value);
    }
}
