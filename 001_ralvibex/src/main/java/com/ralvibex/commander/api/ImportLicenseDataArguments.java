/*
 * Single argument for license import: the license XML embedded as CDATA, required, with failures
 * reported under InvalidLicenseData.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.RequiredString;

/**
 * Arguments for importing the license data.
 */
public interface ImportLicenseDataArguments extends Arguments {

    @ApiArgument(description = "Container elements for license data. Expects embedded XML as CDATA.")
    @RequiredString(code = "InvalidLicenseData")
    String getLicenseData();
}
