/*
 * Exposes license deletion as the deleteLicense API and REST DELETE endpoint, with a modify
 * privilege check on the licensing system object. All the work is inherited: perform only
 * delegates to DeleteLicenseOperation, which removes the license and clears the license cache in
 * post.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;

import org.jetbrains.annotations.NotNull;

/**
 * Operation for deleting a license through the API.
 */

@Api(
    name = "deleteLicense",
    description = "Delete a license."
)
@Permission(
    privilege = Privilege.modify,
    type = SystemObject.class,
    systemType = "licensing"
)
@RestMapping(
    value = "/licenses/products/{productName}/features/{featureName}",
    api = "deleteLicense",
    method = HttpMethod.DELETE,
    resource = "license"
)
@SuppressWarnings({"unused"})
public class DeleteLicenseApiOperation extends DeleteLicenseOperation {

    /**
     * {@inheritDoc}
     */
    @Override
    public void perform(@NotNull OperationContext<LicenseArguments, Void> context) throws InterruptedException {
        // Delegates unchanged; this subclass only adds the API, permission and REST metadata.
        super.perform(context);
    }
}
