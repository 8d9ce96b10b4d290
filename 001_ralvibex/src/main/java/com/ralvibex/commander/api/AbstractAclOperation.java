package com.ralvibex.commander.api;

import com.ralvibex.acl.AclManager;
import com.ralvibex.domain.Acl;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.ProtectedEntity;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityTypeRegistry;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on the access control list of an object of any protected type.
 */
abstract class AbstractAclOperation<A extends AclArguments, R> extends EntityCrudSupport<A, R> {
    @Lazywired
    protected AclManager m_aclManager;

    protected AbstractAclOperation(@NotNull Class<A> argumentsClass) {
        super(argumentsClass, EntityTypeRegistry.assignableFrom(ProtectedEntity.class));
    }

    /**
     * The access control list of the object the arguments name, which must exist.
     */
    @NotNull
    protected Acl loadAcl(@NotNull OperationContext<A, R> context) {
        return m_aclManager.getAcl(m_entityLocator.<Entity>loadRequired(context));
    }
}
