package com.dradenix.moweather.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {

    public static boolean matchesAllowedCharacters(String str) {
        Pattern p = Pattern.
                compile("^[_a-zA-Z0-9\u0007\b\t\\t\\n\\x0B\\f\\r `~!@#$%^&*()+-=|{}:;',\"\\[\\].<>/?]*$");
        Matcher m = p.matcher(str);
        return m.matches();
    }

}
