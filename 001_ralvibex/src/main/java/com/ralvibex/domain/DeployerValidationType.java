package com.ralvibex.domain;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * What a validation of a deployer configuration checks: the environment it deploys to, the
 * parameters of the application's process, or both.
 */
public enum DeployerValidationType {
    ALL, ENVIRONMENT, PARAMETERS;

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Optional {
        String code() default "InvalidDeployerValidationType";
    }
}
