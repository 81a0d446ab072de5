/*
 * Turns the default locale into a server language code: normally just the language part, but
 * Brazilian Portuguese becomes "pt-BR" and Chinese for CN or TW becomes "zh-CN" or "zh-TW".
 */
package com.welvavex.buildings.sketchup.util;

import java.util.Locale;

public final class LanguageHelper {

    public static String getLanguageCode() {

        String languageKeyFull = Locale.getDefault().toString();
        // Locale.toString gives forms such as "pt_BR", so index 0 is the language and index 1, if
        // present, the country. "zh_HK" falls through and returns plain "zh".
        String[] languageArray = languageKeyFull.split("_");

        if (languageArray[0].equals("pt") && languageArray.length > 1
                && languageArray[1].equals("BR")) {
            languageArray[0] = "pt-BR";
        } else if (languageArray[0].equals("zh") && languageArray.length > 1) {
            switch (languageArray[1]) {
                case "CN":
                    languageArray[0] = "zh-CN";
                    break;
                case "TW":
                    languageArray[0] = "zh-TW";
                    break;
                default:
            }
        }

        return languageArray[0];
    }

}
