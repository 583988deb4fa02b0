package ru.priridex.cesar.home.util;

public class StringUtils {

    private StringUtils() { }

    /**
     * Upper-cases the first letter, e.g. "январь" gives "Январь". Null or empty text gives "".
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
