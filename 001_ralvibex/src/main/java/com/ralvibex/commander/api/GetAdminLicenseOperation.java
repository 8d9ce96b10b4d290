/*
 * Read-only API operation that fetches the admin license from UserLicenseManager and wraps it in a
 * GetAdminLicenseResult. It takes only the generic Arguments and is marked @NoLicenseRequired. It
 * requires execute on the licensing system object and is served under /licenses/admin.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.license.UserLicenseManager;
import com.ralvibex.domain.GetAdminLicenseResult;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.license.NoLicenseRequired;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.operation.TransactionalOperationSupport;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Get the admin license which can be used when user licenses are maxed out."
)
@NoLicenseRequired
@Permission(
        privilege = Privilege.execute,
        type = SystemObject.class,
        systemType = "licensing"
)
@RestMapping(value = "/licenses/admin", resource = "license")
public class GetAdminLicenseOperation
        extends TransactionalOperationSupport<Arguments, GetAdminLicenseResult> {

    @Lazywired
    private UserLicenseManager m_userLicenseManager;

    public GetAdminLicenseOperation() {
        super(Arguments.class);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(
            @NotNull OperationContext<Arguments, GetAdminLicenseResult> context) throws InterruptedException {

        // The base perform step runs first, and the license lookup then takes place within the
        // read-only transaction declared on this method.
        super.perform(context);
        // The manager receives the whole operation context, and its answer becomes the result
        // without further checks here.
        context.setOutcome(
                new SuccessWithResult(new GetAdminLicenseResult(m_userLicenseManager.getAdminLicense(context))));
    }
}
