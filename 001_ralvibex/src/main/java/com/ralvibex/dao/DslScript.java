package com.ralvibex.dao;

import groovy.lang.Script;

import org.jetbrains.annotations.NotNull;

/**
 * The base class of DSL scripts: a call of a method the script does not have is a call of the
 * DSL method of that name.
 */
public abstract class DslScript extends Script {
    private DslEvaluator.Node m_root;

    void setRoot(@NotNull DslEvaluator.Node root) {
        m_root = root;
    }

    public Object methodMissing(@NotNull String name, @NotNull Object args) throws InterruptedException {
        return m_root.methodMissing(name, args);
    }
}
