/*
 * Returns the server's database configuration as a read-only API result. perform runs the
 * base-class steps and then wraps the injected DatabaseProperties object in a success outcome,
 * with nothing read or computed per request. The class annotations declare a read lock named
 * databaseProperties, admin read permission on the system object and no license requirement, and
 * the class is marked as a bootstrap operation.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.DatabaseProperties;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.license.NoLicenseRequired;
import com.ralvibex.lock.LockRequirement;
import com.ralvibex.lock.LockType;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.BootstrapOperation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Returns the current database configuration.", wrap = true)
@LockRequirement(type = LockType.read, name = "databaseProperties")
@NoLicenseRequired
@Permission(type = SystemObject.class, systemType = "admin", privilege = Privilege.read)
@RestMapping(value = "/databaseConfiguration", resource = "server")
public class GetDatabaseConfigurationOperation
        extends ApiOperationSupport<Arguments, DatabaseProperties>
        implements BootstrapOperation {
    @Lazywired
    private DatabaseProperties m_databaseProperties;

    public GetDatabaseConfigurationOperation() {
        super(Arguments.class);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<Arguments, DatabaseProperties> context)
            throws InterruptedException {
        super.perform(context);
        context.setOutcome(new SuccessWithResult(m_databaseProperties));
    }

    /**
     * This package-private setter replaces the lazily injected properties, so code in the same
     * package can supply the object that perform returns.
     */
    void setDatabaseProperties(@NotNull DatabaseProperties databaseProperties) {
        m_databaseProperties = databaseProperties;
    }
}
