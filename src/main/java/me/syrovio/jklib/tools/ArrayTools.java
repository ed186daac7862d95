package me.syrovio.jklib.tools;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.List;

public class ArrayTools {

    @SuppressWarnings("unchecked")
    public static <T> T[] convertToArray(Class<T> type, List<T> list) {
        return list.toArray((T[]) Array.newInstance(type, list.size()));
    }

    /**
     * The second array's items follow the first's, both in their own order.
     */
    public static <T> T[] concat(T[] first, T[] second) {
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
