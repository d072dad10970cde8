/*
 * Stand-in for the maker's Functions2 (its utils bundle can't be had).
 */
package com.alrarix.tools.utils.collect;

import java.util.regex.Pattern;

import com.google.common.base.Function;

public class Functions2 {

    /** A function that quotes its text so that a regular expression matches it literally. */
    public static Function<String, String> regexQuote() {
        return new Function<String, String>() {
            @Override
            public String apply(String text) {
                return Pattern.quote(text);
            }
        };
    }
}
