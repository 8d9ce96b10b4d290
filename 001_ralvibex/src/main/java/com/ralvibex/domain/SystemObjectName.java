package com.ralvibex.domain;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The system objects a request may name; only "server" has properties.
 */
public enum SystemObjectName {
    admin, artifacts, directory, emailConfigs, forceAbort, hooks, licensing, log, plugins, priority, projects,
    repositories, resources, server, test, workspaces, zonesAndGateways;

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Optional {
    }
}
