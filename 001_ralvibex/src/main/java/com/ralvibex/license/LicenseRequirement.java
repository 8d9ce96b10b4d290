package com.ralvibex.license;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The license feature an operation needs. With {@link #enforce()} false a missing feature is not an
 * error; {@link #enforceDatabase()} also requires a configured database.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LicenseRequirement {
    String productName();

    String featureName();

    boolean enforceDatabase() default false;

    boolean enforce() default true;
}
