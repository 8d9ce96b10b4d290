/*
 * Handles a DELETE on /emailConfigurations/{configName}. After the inherited perform step, it
 * loads the named email configuration through the entity locator, deletes it through the injected
 * Dao, and records a success outcome that carries no result. The Permission annotation requires
 * modify privilege on the emailConfigs system object.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * Delete an email configuration
 */
@Api(
    description     = "Deletes an email configuration.",
    mode            = CrudMode.DELETE
)
@Permission(privilege = Privilege.modify, type = SystemObject.class, systemType = "emailConfigs")
@RestMapping(
    value           = "/emailConfigurations/{configName}",
    method          = HttpMethod.DELETE
)
public class DeleteEmailConfigOperation
    extends AbstractEmailConfigOperation<RequiredEmailConfigArguments, Void>
{

    // Lazywired fields

    @Lazywired
    private Dao m_dao;

    // Public methods
    public DeleteEmailConfigOperation() {
        // Registers the argument interface and Type.emailConfig with the base class; the mode is
        // then set separately.
        super(RequiredEmailConfigArguments.class, Type.emailConfig);

        setMode(CrudMode.DELETE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void perform(@NotNull OperationContext<RequiredEmailConfigArguments, Void> context)
        throws InterruptedException
    {
        super.perform(context);

        // The loaded entity goes straight to delete. If either call throws, the next line is never
        // reached and no success outcome is set.
        m_dao.delete(m_entityLocator.load(context));
        context.setOutcome(new SuccessWithoutResult());
    }
}
