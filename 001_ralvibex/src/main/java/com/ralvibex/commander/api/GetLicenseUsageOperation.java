/*
 * Reports the current license usage to any caller, and picks a richer view for callers who hold
 * execute privilege on the licensing system object. perform takes the LicenseUsage bean from the
 * Spring context and looks up the licensing system object. It then asks the permission aspect to
 * evaluate execute on that object, and the answer selects only the outcome's view class, never
 * whether data is returned.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PermissionAspect;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.license.UserLicenseManager;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.domain.LicenseUsage;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.license.NoLicenseRequired;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.SystemTypes;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.context.ApplicationContext;
import org.springframework.transaction.annotation.Transactional;

@NoLicenseRequired
@Api(description = "Get the current license usage.")
@RestMapping(value = "/licenses", resource = "license", parameters = "request=getLicenseUsage")
public class GetLicenseUsageOperation extends ApiOperationSupport<Arguments, LicenseUsage> {

    @Lazywired
    private ApplicationContext m_applicationContext;
    @Lazywired
    private PermissionAspect m_permissionAspect;
    @Lazywired
    private SystemObjectFactory m_systemObjectFactory;

    public GetLicenseUsageOperation() {
        super(Arguments.class);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<Arguments, LicenseUsage> context) throws InterruptedException {
        super.perform(context);

        // The usage bean is fetched from the application context on every call rather than held in
        // a field.
        LicenseUsage licenseUsage = m_applicationContext.getBean(LicenseUsage.class);
        SystemObject licensingObject = m_systemObjectFactory.findByType(SystemTypes.licensing);

        Outcome<LicenseUsage> outcome;
        // A denied execute privilege does not throw; the caller still receives the usage, just
        // without the AdminLicense view.
        if (m_permissionAspect.evaluate(context, Privilege.execute, licensingObject).isAllowed()) {
            outcome = new SuccessWithResult<>(licenseUsage, UserLicenseManager.AdminLicense.class);
        } else {
            outcome = new SuccessWithResult<>(licenseUsage);
        }

        context.setOutcome(outcome);
    }
}
