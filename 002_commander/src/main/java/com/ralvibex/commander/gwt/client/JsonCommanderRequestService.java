package com.ralvibex.commander.gwt.client;

public interface JsonCommanderRequestService
{
    /**
     * The request carries its own completion function, so nothing is returned here.
     */
    void issueRequest(IssuedJsonRequest request);

    /**
     * Return warnings associated with this object.
     *
     * @return advisory messages to be shown to the user at some point.
     */
    String[] getAdvisories();
}
