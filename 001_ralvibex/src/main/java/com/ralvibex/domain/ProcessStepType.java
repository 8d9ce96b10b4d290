package com.ralvibex.domain;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * What a process step runs: a command, a procedure, a plugin's procedure, the process of a
 * component it deploys, or the process of another component.
 */
public enum ProcessStepType {
    command, procedure, plugin, component, process;

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Optional {
    }
}
