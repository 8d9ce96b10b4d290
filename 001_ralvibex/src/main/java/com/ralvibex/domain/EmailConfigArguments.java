/*
 * Declares the mail server settings a request may carry. Each getter is documented as an API
 * argument and is nullable, so an argument left out can come back as null. The names and types
 * match EmailConfig's mail getters one for one.
 */
package com.ralvibex.domain;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.OptionalNumber;
import com.ralvibex.validation.OptionalString;

import org.jetbrains.annotations.Nullable;

/**
 * The settings of a mail server: those of an e-mail configuration, or the ones a message is sent
 * with in its place.
 */
public interface EmailConfigArguments extends Arguments {
    @ApiArgument(description = "The email address the messages are sent from.")
    @Nullable
    @OptionalString
    String getMailFrom();

    @ApiArgument(description = "The name of the mail server.")
    @Nullable
    @OptionalString
    String getMailHost();

    /**
     * An Integer, not an int, so a missing port can be null; it is checked with the number check
     * rather than the string one.
     */
    @ApiArgument(description = "The port of the mail server.")
    @Nullable
    @OptionalNumber
    Integer getMailPort();

    @ApiArgument(description = "The protocol the mail server is spoken to in: 'SMTP' or 'SMTPS'.")
    @Nullable
    @OptionalString
    String getMailProtocol();

    @ApiArgument(description = "The user the mail server is logged in to as.")
    @Nullable
    @OptionalString
    String getMailUser();

    @ApiArgument(description = "The password of the mail user.")
    @Nullable
    @OptionalString
    String getMailUserPassword();
}
