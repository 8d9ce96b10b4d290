/*
 * Gives credential operations a credential factory and an ACL manager, and lets each subclass pick
 * its entity types: the credential alone, or a caller-given collection for operations that act on
 * the object a credential is attached to.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.AclManager;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.CredentialFactory;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Lazywired;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on a credential, or, for attaching one, on the object it goes to.
 */
abstract class AbstractCredentialOperation<A extends Arguments, R> extends EntityCrudSupport<A, R> {
    @Lazywired
    protected CredentialFactory m_credentialFactory;
    @Lazywired
    protected AclManager m_aclManager;

    protected AbstractCredentialOperation(@NotNull Class<A> argumentsClass) {
        super(argumentsClass, Type.credential);
    }

    /**
     * Type.credential is not added here; only the given collection is passed on to the superclass.
     */
    protected AbstractCredentialOperation(@NotNull Class<A> argumentsClass, @NotNull Collection<EntityType> types) {
        super(argumentsClass, types);
    }
}
