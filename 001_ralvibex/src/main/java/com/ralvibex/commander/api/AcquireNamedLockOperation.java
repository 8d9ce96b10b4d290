/*
 * Internal API operation mapped to PUT /locks/{lockName} that acquires a named lock through
 * NamedLockFactory and needs modify privilege on the "test" system object. perform runs the base
 * step, turns a missing create flag into false, calls the factory, and only then records a success
 * outcome with no result. The operation label is the lock name, or an empty string when none is
 * given.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.lock.NamedLockFactory;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Acquire the named lock.",
        hidden = Hidden.internal)
@Permission(
        privilege = Privilege.modify,

        type = SystemObject.class,
        systemType = "test")
@RestMapping(
        value = "/locks/{lockName}",
        method = HttpMethod.PUT,

        resource = "server")
public class AcquireNamedLockOperation
        extends ApiOperationSupport<AcquireNamedLockArguments, Void> {

    @Lazywired
    private NamedLockFactory m_namedLockFactory;

    public AcquireNamedLockOperation() {
        super(AcquireNamedLockArguments.class);
    }

    /**
     * SUPPORTS propagation joins a caller's transaction if there is one and otherwise runs without
     * one; readOnly marks it as making no writes.
     */
    @Override
    @Transactional(propagation = Propagation.SUPPORTS, readOnly = true)
    public void perform(
            @NotNull OperationContext<AcquireNamedLockArguments, Void> context)
 throws InterruptedException {
        super.perform(context);
        AcquireNamedLockArguments args = context.getArguments();
        String name = args.getLockName();
        // A null create argument unboxes to false, so by default the factory is asked not to
        // create a missing lock.
        boolean create = ConvertUtil.unbox(args.getCreate(), false);

        m_namedLockFactory.lock(name, create);
        // Reached only if lock returns normally; an exception from the factory leaves no success
        // outcome.
        context.setOutcome(new SuccessWithoutResult());
    }

    @NotNull
    @Override
    public String getLabel(
            @NotNull OperationContext<AcquireNamedLockArguments, Void> context) {
        // nullToEmpty keeps the label non-null as the @NotNull contract requires.
        return StringUtil.nullToEmpty(context.getArguments().getLockName());
    }
}
