/*
 * Persists an e-mail configuration row, extending AbstractPropertySheetContainer, with a unique
 * name, a description and the mail server settings, each with a plain getter and setter. Getters
 * marked @Infoset form its exported view, with the name exported as configName; the password
 * getter is left unmarked. The public constructor sets only the name, sender and host, and leaves
 * the rest null.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import javax.persistence.Column;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "EmailConfig")
@Table(name = "ec_email_config")
public class EmailConfigImpl extends AbstractPropertySheetContainer implements EmailConfig {
    public static final EntityType TYPE = Type.emailConfig;

    /**
     * Column configName, unique and not null: two configurations cannot share a name, and one
     * built with a null name cannot be saved until setName gives it one.
     */
    @Column(name = "configName", unique = true, nullable = false)
    private String name;
    /**
     * Stored as a large object, so descriptions have no fixed column length.
     */
    @Lob
    private String description;
    private String mailFrom;
    private String mailHost;
    /**
     * An Integer rather than an int, so an unset port stays null.
     */
    private Integer mailPort;
    private String mailProtocol;
    private String mailUser;
    @Column(length = 1000)
    private String mailUserPassword;

    /**
     * No-argument constructor for JPA loading.
     */
    protected EmailConfigImpl() {
    }

    /**
     * @param name null for a configuration that is not stored
     */
    public EmailConfigImpl(@Nullable String name, @Nullable String mailFrom, @Nullable String mailHost) {
        this.name = name;
        this.mailFrom = mailFrom;
        this.mailHost = mailHost;
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @Infoset(name = "configName")
    @NotNull
    @Override
    public String getName() {
        return name;
    }

    /**
     * There is no uniqueness check here; a duplicate name fails only when the row is written, on
     * the unique constraint.
     */
    public void setName(@NotNull String name) {
        this.name = name;
    }

    @Infoset
    @Nullable
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    @Infoset
    @Nullable
    @Override
    public String getMailFrom() {
        return mailFrom;
    }

    @Override
    public void setMailFrom(@Nullable String mailFrom) {
        this.mailFrom = mailFrom;
    }

    @Infoset
    @Nullable
    @Override
    public String getMailHost() {
        return mailHost;
    }

    @Override
    public void setMailHost(@Nullable String mailHost) {
        this.mailHost = mailHost;
    }

    @Infoset
    @Nullable
    @Override
    public Integer getMailPort() {
        return mailPort;
    }

    @Override
    public void setMailPort(@Nullable Integer mailPort) {
        this.mailPort = mailPort;
    }

    @Infoset
    @Nullable
    @Override
    public String getMailProtocol() {
        return mailProtocol;
    }

    @Override
    public void setMailProtocol(@Nullable String mailProtocol) {
        this.mailProtocol = mailProtocol;
    }

    @Infoset
    @Nullable
    @Override
    public String getMailUser() {
        return mailUser;
    }

    @Override
    public void setMailUser(@Nullable String mailUser) {
        this.mailUser = mailUser;
    }

    /**
     * Never rendered.
     */
    @Nullable
    @Override
    public String getMailUserPassword() {
        return mailUserPassword;
    }

    @Override
    public void setMailUserPassword(@Nullable String mailUserPassword) {
        this.mailUserPassword = mailUserPassword;
    }
}
