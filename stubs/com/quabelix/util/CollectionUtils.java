/*
 * Replacement for the maker's framework (served by no registry), written for Watch from its
 * callers.
 */
package com.quabelix.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class CollectionUtils {

	private CollectionUtils() {
	}

	/** A new array of the first array's type holding both arrays' elements. */
	public static <T> T[] addToArray(T[] array, T[] added) {
		T[] result = Arrays.copyOf(array, array.length + added.length);
		System.arraycopy(added, 0, result, array.length, added.length);
		return result;
	}

	/** A thread-safe map that drops its least recently used entry past maxSize entries. */
	public static <K, V> Map<K, V> createCache(int maxSize) {
		return Collections.synchronizedMap(new LinkedHashMap<K, V>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > maxSize;
			}
		});
	}

	/** Each element converted by the function, in order. */
	public static <T, R> List<R> convert(List<T> list, Function<T, R> converter) {
		List<R> result = new ArrayList<>(list.size());
		for (T element : list) {
			result.add(converter.apply(element));
		}
		return result;
	}
}
