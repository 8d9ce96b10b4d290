package com.ralvibex.domain;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * What a pipeline task runs: a procedure (of a project or of a promoted plugin), an application
 * or master-component process, a workflow, the release's deployer, or nothing: a manual task or
 * a gate's approval waits for one of its approvers.
 */
public enum TaskType {
    APPROVAL, DEPLOYER, MANUAL, PLUGIN, PROCEDURE, PROCESS, WORKFLOW;

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Optional {
        String code() default "InvalidTaskType";
    }
}
