package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.persistence.EntityType;

import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A local user (no provider, with a hashed password), or a directory provider's user: stored once
 * known, else a transient record of what the provider said.
 */
@javax.persistence.Entity(name = "User")
@Table(name = "ec_user")
public class UserImpl extends AbstractNamedEntity implements UserEntity {
    public static final EntityType TYPE = Type.user;

    private String email;
    private String fullUserName;
    private String password;
    private String providerName;

    protected UserImpl() {
    }

    public UserImpl(@NotNull String name, @Nullable String providerName) {
        super(name);
        this.providerName = providerName;
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @Nullable
    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public void setEmail(@Nullable String email) {
        this.email = email;
    }

    @Nullable
    @Override
    public String getFullUserName() {
        return fullUserName;
    }

    @Override
    public void setFullUserName(@Nullable String fullUserName) {
        this.fullUserName = fullUserName;
    }

    /**
     * The password's salted hash; an export (the secure view) carries it, so that a full import
     * keeps the logins.
     */
    @Infoset(views = InfosetViews.Secure.class)
    @Nullable
    public String getPassword() {
        return password;
    }

    @Override
    public void setPassword(@Nullable String password) {
        this.password = password;
    }

    @Nullable
    @Override
    public String getProviderName() {
        return providerName;
    }

    @Override
    public void setProviderName(@Nullable String providerName) {
        this.providerName = providerName;
    }

    @Override
    public boolean isMutable() {
        return providerName == null;
    }

    @NotNull
    @Override
    public UserEntity getMutableEntity() {
        return this;
    }
}
