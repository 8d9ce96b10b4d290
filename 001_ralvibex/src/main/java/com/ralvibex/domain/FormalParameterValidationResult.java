package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

/**
 * What a validation script found: "success", or "error" with a message per parameter it refused.
 */
@InfosetType(unwrap = true, description = "The outcome of the validation and the message of each parameter in error.")
public class FormalParameterValidationResult {
    @NotNull private final Map<String, String> m_messages = new TreeMap<>();

    /**
     * Reports a parameter in error. Returns this so calls can be chained.
     */
    @NotNull
    public FormalParameterValidationResult addError(@NotNull String parameterName, @NotNull String message) {
        m_messages.put(parameterName, message);
        return this;
    }

    @Infoset
    @NotNull
    public String getOutcome() {
        return m_messages.isEmpty() ? "success" : "error";
    }

    @Infoset
    @NotNull
    public Map<String, String> getMessages() {
        return m_messages;
    }
}
