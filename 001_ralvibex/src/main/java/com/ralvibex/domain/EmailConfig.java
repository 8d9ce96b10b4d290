/*
 * Declares the settings of a stored e-mail configuration, each as a nullable getter and setter
 * pair: sender address, mail host, port, protocol, user and the user's password, plus a writable
 * description.
 */
package com.ralvibex.domain;

import org.jetbrains.annotations.Nullable;

/**
 * A mail server e-mail is sent through, and who it is sent from.
 */
public interface EmailConfig extends ProtectedEntity, Named, PropertySheetContainer {
    void setDescription(@Nullable String description);

    @Nullable
    String getMailFrom();

    void setMailFrom(@Nullable String mailFrom);

    @Nullable
    String getMailHost();

    void setMailHost(@Nullable String mailHost);

    @Nullable
    Integer getMailPort();

    void setMailPort(@Nullable Integer mailPort);

    @Nullable
    String getMailProtocol();

    void setMailProtocol(@Nullable String mailProtocol);

    @Nullable
    String getMailUser();

    void setMailUser(@Nullable String mailUser);

    @Nullable
    String getMailUserPassword();

    void setMailUserPassword(@Nullable String mailUserPassword);
}
