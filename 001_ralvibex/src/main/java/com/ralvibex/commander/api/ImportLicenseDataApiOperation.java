/*
 * Publishes license import as the importLicenseData API, as a license DSL create call taking
 * licenseData as its positional argument, and as a POST to /licenses. All of these require modify
 * privilege on the licensing system object. perform only delegates to ImportLicenseDataOperation,
 * so the import behavior is inherited unchanged and this class contributes the mappings and
 * permission.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.LicenseEntity;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * An operation to import license data.
 */
@Api(name = "importLicenseData", description = "Import one or more licenses.")
@DslMapping(method = "license", create = "importLicenseData", positionalArguments = {"licenseData"},
    description = "License data in XML format that describes the usage to which you are entitled.")
@Permission(type = SystemObject.class, systemType = "licensing", privilege = Privilege.modify)
@RestMapping(resource = "license", api = "importLicenseData", value = "/licenses", method = HttpMethod.POST)
public class ImportLicenseDataApiOperation extends ImportLicenseDataOperation {

    @Override
    public void perform(
        @NotNull @NonNls final OperationContext<ImportLicenseDataArguments, LicenseEntity> context) throws InterruptedException {
        super.perform(context);
    }

}
