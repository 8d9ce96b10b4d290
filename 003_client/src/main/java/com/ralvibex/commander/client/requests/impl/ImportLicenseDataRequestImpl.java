/*
 * Sends the "importLicenseData" command with one text parameter, and passes the raw reply object
 * to the callback unchanged, since no domain type is built from it.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.ImportLicenseDataRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class ImportLicenseDataRequestImpl extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback> implements ImportLicenseDataRequest {
    ImportLicenseDataRequestImpl() {
        super("importLicenseData");
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        m_callback.handleResponse(response);
    }

    @Override
    public ImportLicenseDataRequest setLicenseData(String licenseData) {
        // Returns this so the setter can be chained on the same request before it is sent.
        setParameter("licenseData", licenseData) ;
        return this;
    }
}
