package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.LicenseCallback;

/**
 * GetLicense request.
 */
public interface GetLicenseRequest extends CommanderRequest<LicenseCallback>{
    /**
     * @param productName Name of the product of the license.
     * @return this
     */
    GetLicenseRequest setProductName(String productName);
    /**
     * @param featureName Name of the feature of the license.
     * @return this
     */
    GetLicenseRequest setFeatureName(String featureName);
}
