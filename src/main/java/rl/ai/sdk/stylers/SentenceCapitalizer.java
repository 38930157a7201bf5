/*
 * Capitalizes the first lowercase letter after each '?', '!' or '.' (whitespace between allowed),
 * then the string's first character; an empty input throws at charAt(0).
 */
package rl.ai.sdk.stylers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SentenceCapitalizer extends Styler {
    String manipulate(String strToManipulate) {
        Pattern capitalize = Pattern.compile("([\\?!\\.]\\s*)([a-z])");
        Matcher m = capitalize.matcher(strToManipulate);
        // Each pass uppercases one letter and rebuilds the matcher on the new string, so it ends;
        // "hi. yes" becomes "hi. Yes".
        while (m.find()) {
            strToManipulate = m.replaceFirst(m.group(1) +
                    m.group(2).toUpperCase());
            m = capitalize.matcher(strToManipulate);
        }
        strToManipulate = String.format("%s%s", Character.toUpperCase
                (strToManipulate.charAt(0)), strToManipulate.substring(1));
        return strToManipulate;
    }
}
