/*
 * Names three statistic kinds as lowercase constants, and nests Required, a runtime method
 * annotation with no members.
 */
package com.ralvibex.domain;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The kinds of statistic sent to statsd.
 */
public enum StatisticType {
    counter, gauge, timer;

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Required {
    }
}
