/*
 * Persists a credential handed to one run as a row of ec_runtime_credential. The row holds a name,
 * which the column override makes non-null, a user name, the encrypted password and an embedded
 * reference to the owning run. setJob and setOwner both write that one reference, so whichever is
 * called last decides the owner.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.persistence.EntityType;

import javax.persistence.AttributeOverride;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "RuntimeCredential")
@Table(name = "ec_runtime_credential")
@AttributeOverride(name = "name", column = @Column(nullable = false))
public class RuntimeCredentialImpl extends AbstractNamedEntity implements RuntimeCredential {
    public static final EntityType TYPE = Type.credential;

    @Column(name = "user_name")
    private String userName;
    /**
     * The column holds at most 4000 characters of the encrypted password, and a longer value does
     * not fit.
     */
    @Column(length = 4000)
    private String password;
    /**
     * This is embedded, so the owner's reference is stored in this row's own columns rather than
     * in a separate table.
     */
    @Embedded
    private EntityReference job;

    protected RuntimeCredentialImpl() {
    }

    /**
     * @param password the password, encrypted
     */
    public RuntimeCredentialImpl(@NotNull String name, @Nullable String userName, @Nullable String password) {
        super(name);
        this.userName = userName;
        this.password = password;
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @Nullable
    @Override
    public String getUserName() {
        return userName;
    }

    @Nullable
    @Override
    public String getPassword() {
        return password;
    }

    /**
     * Makes it the credential of the job's run.
     */
    public void setJob(@NotNull EntityReference job) {
        this.job = job;
    }

    @Override
    public void setOwner(@NotNull EntityReference owner) {
        job = owner;
    }

    /**
     * The server's setting decides whether steps may read its password.
     */
    @Nullable
    @Override
    public Boolean isPasswordRecoveryAllowed() {
        return null;
    }
}
