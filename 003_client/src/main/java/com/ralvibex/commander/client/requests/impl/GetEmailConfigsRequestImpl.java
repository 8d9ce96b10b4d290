/*
 * Lists email configurations: handleResponse collects every "emailConfig" child of the reply and
 * wraps each one in EmailConfigurationImpl, in the order getChildList returns them. It then passes
 * the list to the inherited m_callback, an EmailConfigurationListCallback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.EmailConfiguration;
import com.ralvibex.commander.client.domain.impl.EmailConfigurationImpl;
import com.ralvibex.commander.client.requests.GetEmailConfigsRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.EmailConfigurationListCallback;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class GetEmailConfigsRequestImpl
    extends AbstractCommanderRequest<List<EmailConfiguration>, EmailConfigurationListCallback>
    implements GetEmailConfigsRequest
{

    GetEmailConfigsRequestImpl()
    {
        super("getEmailConfigs");
    }

    public void handleResponse(@NotNull CommanderObject response)
    {
        final List<CommanderObject> responseObjs = response.getChildList("emailConfig");
        // The list is sized to the child count because exactly one wrapper is added per child.
        // getChildList must not return null, since size() is called on its result, and a reply
        // with no children yields an empty list.
        List<EmailConfiguration> wsList = new ArrayList<EmailConfiguration>(responseObjs.size());
        for (CommanderObject responseObj : responseObjs) {
            wsList.add(new EmailConfigurationImpl(responseObj));
        }

        m_callback.handleResponse(wsList);
    }
}
