/*
 * Publishes the single-license lookup as the getLicense API under
 * /licenses/{productName}/features/{featureName}. It requires read privilege on the licensing
 * system object and is exempt from license checks. All loading logic lives in GetLicenseOperation.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.License;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.license.NoLicenseRequired;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;

import org.jetbrains.annotations.NotNull;

@Api(description = "Return information for one license.", name = "getLicense", mode = CrudMode.READ)
@RestMapping(value = "/licenses/{productName}/features/{featureName}", resource = "license", api = "getLicense")
@Permission(privilege = Privilege.read, type = SystemObject.class, systemType = "licensing")
@NoLicenseRequired
public class GetLicenseApiOperation extends GetLicenseOperation {
    /**
     * Behaviour is exactly the parent's; only the class annotations, which add the REST mapping
     * and permission, differ.
     */
    @Override
    public void perform(@NotNull OperationContext<LicenseArguments, License> context) throws InterruptedException {
        super.perform(context);
    }
}
