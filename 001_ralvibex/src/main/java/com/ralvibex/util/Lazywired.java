package com.ralvibex.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field set to a bean of the context, looked up when first used: by the field's name without its
 * "m_" prefix, else by the field's type. Enabled by {@link EnableLazywired}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Lazywired {
}
