/*
 * Builds the getLicense request, lets callers set the feature and product names through chained
 * setters, and turns the server's reply into a License for the LicenseCallback held by
 * AbstractCommanderRequest.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.License;
import com.ralvibex.commander.client.domain.impl.LicenseImpl;
import com.ralvibex.commander.client.requests.GetLicenseRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.LicenseCallback;

import org.jetbrains.annotations.NotNull;

class GetLicenseRequestImpl extends AbstractCommanderRequest<License, LicenseCallback>
        implements GetLicenseRequest
{

    // -------
    // CONSTRUCTORS
    // -------
    GetLicenseRequestImpl()
    {
        // The constructor is package-private, so only code in this package can create the request.
        super ("getLicense");
    }


    // -------
    // IMPLEMENTS COMMANDER REQUEST
    // -------
    @Override
    public void handleResponse(@NotNull CommanderObject response)
    {
        // The whole response object, not a child of it, is wrapped as the license.
        m_callback.handleResponse(new LicenseImpl(response));
    }

    @Override
    public GetLicenseRequest setFeatureName(String featureName) {
        setParameter("featureName", featureName);
        return (GetLicenseRequest) this;
    }

    @Override
    public GetLicenseRequest setProductName(String productName) {
        setParameter("productName", productName);
        return (GetLicenseRequest) this;
    }
}
