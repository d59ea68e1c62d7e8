/*
 * Formats a Locale's toString text with underscores replaced by hyphens, "de_DE" giving "de-DE".
 */
package com.pritalia.helper;

import java.util.Locale;

public class LocaleHelper {

    public static String getString(Locale locale) {
        return locale.toString().replace("_", "-");
    }
}
