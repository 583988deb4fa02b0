/*
 * Builds a fragment tag by prefixing the given fragment id with FRAGMENT_.
 */
package ru.priridex.cesarcar_home.utils;

public class FragmentTagUtil {

    public static String fragmentTag(int fragmentId) {
        return "FRAGMENT_" + fragmentId;
    }
}
