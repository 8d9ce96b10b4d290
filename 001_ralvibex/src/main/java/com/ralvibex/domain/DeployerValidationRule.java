package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import org.jetbrains.annotations.NotNull;

/**
 * The rules a deployer's applications and configurations are validated by.
 */
public final class DeployerValidationRule {
    private DeployerValidationRule() {
    }

    /**
     * One rule that a deployer application or configuration breaks.
     */
    public static final class ValidationError {
        @NotNull private final String m_code;
        @NotNull private final String m_message;

        public ValidationError(@NotNull String code, @NotNull String message) {
            m_code = code;
            m_message = message;
        }

        @Infoset
        @NotNull
        public String getCode() {
            return m_code;
        }

        @Infoset
        @NotNull
        public String getMessage() {
            return m_message;
        }
    }
}
