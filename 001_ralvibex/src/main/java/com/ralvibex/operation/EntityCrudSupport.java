package com.ralvibex.operation;

import com.ralvibex.commander.dao.CredentialFactory;
import com.ralvibex.context.Context;
import com.ralvibex.context.ContextStack;
import com.ralvibex.dao.EntityLocator;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.Impersonatable;
import com.ralvibex.domain.PersistentCredential;
import com.ralvibex.domain.Project;
import com.ralvibex.persistence.EntityParseResult;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.persistence.EntityTypeRegistry;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Lazywired;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An operation on one entity of the given types. Validation finds, from the arguments, the entity
 * the request names and sets it as the context's entity specifier.
 */
public class EntityCrudSupport<A extends Arguments, R> extends ApiOperationSupport<A, R> {
    @Lazywired
    protected EntityLocator m_entityLocator;
    @Lazywired
    private CredentialFactory m_credentialFactory;

    @NotNull private final Set<EntityType> m_types;

    public EntityCrudSupport() {
        this(null);
    }

    public EntityCrudSupport(@Nullable Class<A> argumentsClass) {
        this(argumentsClass, Collections.emptySet());
    }

    public EntityCrudSupport(@Nullable Class<A> argumentsClass, @NotNull EntityType... types) {
        this(argumentsClass, Arrays.asList(types));
    }

    public EntityCrudSupport(@Nullable Class<A> argumentsClass, @NotNull Iterable<? extends EntityType> types) {
        super(argumentsClass);
        m_types = new LinkedHashSet<>();
        types.forEach(m_types::add);
    }

    @Override
    public void validateArguments(@NotNull OperationContext<A, R> context) throws InterruptedException {
        super.validateArguments(context);
        // Without types of its own the operation works on whichever entity the arguments name, if
        // any.
        EntityParseResult result = m_entityLocator.parse(context,
                m_types.isEmpty() ? EntityTypeRegistry.allTypes() : m_types);
        EntitySpecifier specifier = m_entityLocator.select(result);
        if (specifier != null) {
            context.setEntitySpecifier(specifier);
        } else if (context.getEntitySpecifier() == null && !m_types.isEmpty()) {
            onValidationFailure(m_types, result);
        }
    }

    /**
     * Called when the arguments name no entity of the operation's types.
     */
    public void onValidationFailure(@NotNull Set<EntityType> expectedTypes, @NotNull EntityParseResult result)
            throws InterruptedException {
        throw m_entityLocator.fail(ContextStack.getCurrentContext(), expectedTypes);
    }

    /**
     * Sets the credential the entity's work runs as: the one the name gives, as a path relative to
     * the entity's project; an empty name clears it.
     *
     * @throws com.ralvibex.errors.EcException NoSuchCredential when there is no such credential
     */
    protected void handleImpersonationCredential(@NotNull Context<?> context, @NotNull String credentialName,
                                                 @NotNull Entity entity) {
        PersistentCredential credential = null;
        if (!credentialName.isEmpty()) {
            Entity project = entity;
            while (project != null && !(project instanceof Project)) {
                project = m_entityLocator.getContainer(context, project);
            }
            String projectName = project == null ? null : ((Project) project).getName();
            credential = m_credentialFactory.findCredentialByPath(credentialName, projectName);
            if (credential == null) {
                throw m_credentialFactory.makeNoSuchCredentialException(context, projectName, credentialName);
            }
        }
        ((Impersonatable) entity).setImpersonationCredential(credential);
    }
}
