package com.ralvibex.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Hides secret values in text that is about to be logged.
 */
public final class SecretDataMasker {
    private static final String MASK = "********";
    private static final String SECRET_KEY = "[\\w.-]*(?:password|passwd|passphrase|secret|token)[\\w.-]*";
    /**
     * A secret's key with what leads up to its value ("--password ", "password=", "password => ",
     * "\"token\": "), then the value: quoted, or up to whitespace, ',' or ';'.
     */
    private static final Pattern SECRET = Pattern.compile(
            "(?i)(--" + SECRET_KEY + "\\s+|" + SECRET_KEY + "[\"']?\\s*(?:=>|=|:)\\s*)(\"[^\"]*\"|'[^']*'|[^\\s,;]+)");

    private SecretDataMasker() {
    }

    /**
     * The text with the value of every password, passphrase, secret or token replaced by a mask.
     */
    @NotNull
    public static String maskSecrets(@NotNull String text) {
        return SECRET.matcher(text).replaceAll(match -> Matcher.quoteReplacement(match.group(1) + MASK));
    }
}
