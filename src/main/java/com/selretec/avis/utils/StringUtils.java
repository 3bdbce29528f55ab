package com.selretec.avis.utils;

import java.util.Locale;

public class StringUtils {

    /**
     * Title case per word: "ANNA-MARIA VON BERG" gives "Anna-maria Von Berg". Spaces are kept.
     */
    public static String capitalize(String text) {
        StringBuilder result = new StringBuilder(text.toLowerCase(Locale.getDefault()));
        for (int i = 0; i < result.length(); i++) {
            // Only a space starts a word, so letters after a hyphen stay lower case; the text is
            // lowered in the device locale first.
            if (i == 0 || result.charAt(i - 1) == ' ')
                result.setCharAt(i, Character.toUpperCase(result.charAt(i)));
        }
        return result.toString();
    }
}
