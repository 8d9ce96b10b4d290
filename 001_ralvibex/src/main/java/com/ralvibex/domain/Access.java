package com.ralvibex.domain;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An access control entry's word on one privilege; an entry that says neither leaves the decision
 * to the access lists it inherits from.
 */
public enum Access {
    allow, deny;

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Optional {
    }
}
