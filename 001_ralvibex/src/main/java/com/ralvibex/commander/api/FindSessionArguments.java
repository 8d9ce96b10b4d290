package com.ralvibex.commander.api;

import com.ralvibex.security.AuthenticationToken;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.OptionalObject;
import com.ralvibex.validation.OptionalString;

import org.jetbrains.annotations.Nullable;

/**
 * Arguments for finding a session directly by id, by logging in with credentials, or by the SOAP
 * envelope id. Both ids are exactly 16 characters; a bad envelope id fails with InvalidSessionId.
 */
public interface FindSessionArguments extends Arguments {
    /**
     * @return username and password to check
     */
    @Nullable
    @OptionalObject(type = AuthenticationToken.class)
    AuthenticationToken getCredentials();

    /**
     * @return the session id to search for in the SOAP request envelope
     */
    @OptionalString(code = "InvalidSessionId", min = 16, max = 16)
    @Nullable
    String getEnvelopeSessionId();

    /**
     * @return the session id to search directly
     */
    @Nullable
    @OptionalString(min = 16, max = 16)
    String getSessionId();
}
