/*
 * A stored credential owned by one project. Within a project its name is required and unique. It
 * holds a user name, an encrypted password of up to 4000 characters, a description, and a
 * password-recovery flag with three states. The getters and setters pass values through unchanged:
 * setPassword does no encryption, so callers must hand it text that is already encrypted. The
 * password appears only in the secure infoset view.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.persistence.EntityType;

import javax.persistence.AttributeOverride;
import javax.persistence.Column;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The unique constraint on (project_id, name) lets two projects each hold a credential with the
 * same name, but not one project twice. The override makes the inherited name column non-null.
 */
@javax.persistence.Entity(name = "Credential")
@Table(name = "ec_credential", uniqueConstraints = @UniqueConstraint(columnNames = {"project_id", "name"}))
@AttributeOverride(name = "name", column = @Column(nullable = false))
public class CredentialImpl extends AbstractNamedEntity implements PersistentCredential {
    // Returned by getEntityType as the persistence type of every credential.
    public static final EntityType TYPE = Type.credential;

    // optional = false: a credential row cannot exist without its project.
    @ManyToOne(targetEntity = ProjectImpl.class, optional = false)
    private Project project;
    @Column(name = "user_name")
    private String userName;
    // Sized to 4000 characters to hold the encrypted text.
    @Column(length = 4000)
    private String password;
    @Lob
    private String description;
    private Boolean passwordRecoveryAllowed;

    // No-argument constructor for the persistence provider.
    protected CredentialImpl() {
    }

    public CredentialImpl(@NotNull Project project, @NotNull String name) {
        // The name is stored by the inherited named-entity base, which the column override above
        // makes non-null.
        super(name);
        this.project = project;
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @NotNull
    @Override
    public Project getProject() {
        return project;
    }

    @Nullable
    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public void setUserName(@Nullable String userName) {
        this.userName = userName;
    }

    /**
     * The password, encrypted; an export (the secure view) carries it as it is stored.
     */
    @Infoset(views = InfosetViews.Secure.class)
    @Nullable
    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void setPassword(@Nullable String password) {
        // Stores the argument as given, including null.
        this.password = password;
    }

    @Nullable
    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    @Nullable
    @Override
    public Boolean isPasswordRecoveryAllowed() {
        // May return null as well as true or false, so callers must treat null as "use the
        // server's setting" rather than unboxing it.
        return passwordRecoveryAllowed;
    }

    @Override
    public void setPasswordRecoveryAllowed(@Nullable Boolean passwordRecoveryAllowed) {
        this.passwordRecoveryAllowed = passwordRecoveryAllowed;
    }
}
