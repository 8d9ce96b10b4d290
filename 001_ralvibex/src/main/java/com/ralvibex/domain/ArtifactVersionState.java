package com.ralvibex.domain;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The state of an artifact version: publishing while its publisher makes it (a new version's
 * state), then available to retrievers or unavailable.
 */
public enum ArtifactVersionState {
    publishing, available, unavailable;

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Optional {
        String code() default "InvalidArtifactVersionState";
    }
}
