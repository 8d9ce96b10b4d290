/*
 * Publishes the license listing as the getLicenses API at /licenses. It requires read privilege on
 * the licensing system object and is exempt from license checks. The listing itself comes from
 * GetLicensesOperation.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.License;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.license.NoLicenseRequired;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Privilege;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

@Api(description = "Returns all license data.", name = "getLicenses")
@RestMapping(value = "/licenses", resource = "license", api = "getLicenses")
@Permission(privilege = Privilege.read, type = SystemObject.class, systemType = "licensing")
@NoLicenseRequired
public class GetLicensesApiOperation extends GetLicensesOperation {

    /**
     * Delegates unchanged; the annotations on this class supply the REST mapping and the
     * permission requirement.
     */
    @Override
    public void perform(@NotNull OperationContext<Arguments, Collection<License>> context) throws
            InterruptedException {
        super.perform(context);
    }
}
