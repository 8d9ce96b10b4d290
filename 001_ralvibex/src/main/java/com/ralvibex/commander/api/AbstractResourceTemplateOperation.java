package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ResourceTemplateFactory;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on a resource template, the default entity type.
 */
abstract class AbstractResourceTemplateOperation<A extends ResourceTemplateArguments, R> extends AbstractProjectOperation<A, R> {
    @Lazywired
    protected ResourceTemplateFactory m_resourceTemplateFactory;

    protected AbstractResourceTemplateOperation(@NotNull Class<A> argClass) {
        super(argClass, Type.resourceTemplate);
    }
}
