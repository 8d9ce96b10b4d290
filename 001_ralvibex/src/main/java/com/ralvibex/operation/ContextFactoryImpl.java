/*
 * Builds every operation context with this factory passed into it. The public create methods share
 * one path that picks the session and advisory list, and differ only in the privileged flag.
 * Request contexts instead bind the caller's raw values and get the export helper. createArguments
 * binds an arguments interface to a value map using the configured digester rule sets. expand
 * turns a string expander's PropertyException into an EcException located at the argument, and the
 * package-private getters hand the wired aspects and API queue to the rest of the package.
 */
package com.ralvibex.operation;

import com.ralvibex.commander.license.LicenseAspect;
import com.ralvibex.context.Context;
import com.ralvibex.dao.StringExpander;
import com.ralvibex.dao.TransactionRetryAspect;
import com.ralvibex.domain.Session;
import com.ralvibex.errors.EcException;
import com.ralvibex.infoset.ExportHelper;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.queue.ExecuteQueue;
import com.ralvibex.transaction.TransactionAspect;
import com.ralvibex.util.AbstractRuleSet;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.ArgumentsProxy;
import com.ralvibex.util.HashValueMap;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.PropertyException;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes operation contexts and holds what their lifecycle runs through.
 */
public class ContextFactoryImpl implements ContextFactory {
    /**
     * Of these wired fields, all but the string expander and the export helper are read only
     * through the package-private getters at the end of the class.
     */
    @Lazywired
    private TransactionAspect m_transactionAspect;
    @Lazywired
    private TransactionRetryAspect m_transactionRetryAspect;
    @Lazywired
    private OperationPermissionAspect m_permissionAspect;
    @Lazywired
    private OperationLockAspect m_operationLockAspect;
    @Lazywired
    private ExecuteQueue m_apiQueue;
    @Lazywired
    private StringExpander m_stringExpander;
    @Lazywired
    private LicenseAspect m_licenseAspect;
    @Lazywired
    private ExportHelper m_exportHelper;

    /**
     * Digester rules for the arguments that are built from repeated elements, by element name.
     */
    @NotNull private Map<String, AbstractRuleSet> m_ruleSets = Collections.emptyMap();

    /**
     * Replaces the map as given, without copying it; until this is called, arguments are bound
     * with no repeated-element rules.
     */
    public void setRuleSets(@NotNull Map<String, AbstractRuleSet> ruleSets) {
        m_ruleSets = ruleSets;
    }

    @NotNull
    @Override
    public <A extends Arguments, R> OperationContext<A, R> createContext(@NotNull Operation<A, R> operation,
                                                                         @Nullable Context<?> parent,
                                                                         @Nullable Session session) {
        // Ordinary contexts differ from privileged ones only in the false flag passed to create.
        return create(operation, parent, session, false);
    }

    @NotNull
    @Override
    public <A extends Arguments, R> OperationContext<A, R> createPrivilegedContext(@NotNull Operation<A, R> operation,
                                                                                   @Nullable Context<?> parent,
                                                                                   @Nullable Session session) {
        return create(operation, parent, session, true);
    }

    /**
     * A context for a request: bound to the request's values, running for the request's session.
     */
    @NotNull
    public <A extends Arguments, R> OperationContextImpl<A, R> createRequestContext(@NotNull Operation<A, R> operation,
                                                                                   @NotNull HashValueMap values,
                                                                                   @Nullable Session session,
                                                                                   @NotNull List<String> advisories) {
        // Unlike create, this binds the caller's own value map and advisory list, and it is never
        // privileged.
        OperationContextImpl<A, R> context = new OperationContextImpl<>(this, operation, values, session, advisories, false);
        // A client's request renders its result.
        context.setExportHelper(m_exportHelper);
        return context;
    }

    @NotNull
    private <A extends Arguments, R> OperationContext<A, R> create(@NotNull Operation<A, R> operation,
                                                                   @Nullable Context<?> parent,
                                                                   @Nullable Session session, boolean privileged) {
        // Advisory messages are shared with the parent only when the parent is an
        // OperationContextImpl; a null parent or any other Context yields a null list.
        List<String> advisories = parent instanceof OperationContextImpl
                ? ((OperationContextImpl<?, ?>) parent).getAdvisoryMessages() : null;
        // An explicit session wins; with no session, a parent's session is used; with neither, the
        // session stays null. For example, (null, parent with session S) gives S, and (T, parent
        // with S) gives T. The value map always starts empty.
        return new OperationContextImpl<>(this, operation, new HashValueMap(),
                session != null || parent == null ? session : parent.getSession(), advisories, privileged);
    }

    @NotNull
    @Override
    public <A extends Arguments> A createArguments(@NotNull Class<A> type, @NotNull HashValueMap values, boolean copy) {
        // With copy true the proxy gets values.copy(), so the caller's map is not used for
        // binding; with copy false the caller's map itself is handed over.
        return ArgumentsProxy.create(type, copy ? values.copy() : values, m_ruleSets);
    }

    /**
     * An {@code @Expand} argument's value with its property references expanded, in the context's
     * entity when it has been loaded.
     *
     * @throws EcException the expansion's error, located at the argument
     */
    @NotNull
    String expand(@NotNull Context<?> context, @NotNull String argumentName, @NotNull String value) {
        // The specifier is null until something, such as EntityCrudSupport's validation, sets it,
        // and expansion then runs with a null entity.
        EntitySpecifier specifier = context.getEntitySpecifier();
        try {
            return m_stringExpander.expand(context, specifier == null ? null : specifier.getEntity(), value);
        } catch (PropertyException e) {
            // The error code and message of the PropertyException are kept, the argument name
            // becomes the location, and the original exception is attached as the cause.
            throw EcException.code(e.getErrorCode()).location(argumentName).message(e.getMessage()).cause(e).build();
        }
    }

    @NotNull
    TransactionAspect getTransactionAspect() {
        return m_transactionAspect;
    }

    @NotNull
    TransactionRetryAspect getTransactionRetryAspect() {
        return m_transactionRetryAspect;
    }

    @NotNull
    OperationPermissionAspect getPermissionAspect() {
        return m_permissionAspect;
    }

    @NotNull
    OperationLockAspect getOperationLockAspect() {
        return m_operationLockAspect;
    }

    @NotNull
    LicenseAspect getLicenseAspect() {
        return m_licenseAspect;
    }

    @NotNull
    ExecuteQueue getApiQueue() {
        return m_apiQueue;
    }
}
