/*
 * Builds the getLicenses request and converts each "license" child of the reply into a License,
 * handing the callback one list.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.License;
import com.ralvibex.commander.client.domain.impl.LicenseImpl;
import com.ralvibex.commander.client.requests.GetLicensesRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.LicenseListCallback;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class GetLicensesRequestImpl extends AbstractCommanderRequest<List<License>, LicenseListCallback>
        implements GetLicensesRequest
{

    // -------
    // CONSTRUCTORS
    // -------
    GetLicensesRequestImpl()
    {
        super ("getLicenses");
    }


    // -------
    // IMPLEMENTS COMMANDER REQUEST
    // -------
    @Override
    public void handleResponse(@NotNull CommanderObject response)
    {
        List<CommanderObject> responseObjs = response.getChildList ("license");
        // The list is sized to the child count up front and keeps the children's order; when the
        // child list is empty, the callback gets an empty list rather than null.
        List<License> wsList = new ArrayList<>(responseObjs.size ());
        for (CommanderObject responseObj : responseObjs) {
            wsList.add(new LicenseImpl (responseObj));
        }

        m_callback.handleResponse (wsList);
    }
}
