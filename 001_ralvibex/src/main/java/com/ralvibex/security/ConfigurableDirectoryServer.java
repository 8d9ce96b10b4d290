package com.ralvibex.security;

import com.ralvibex.crypto.PasswordCrypter;
import com.ralvibex.domain.Group;
import com.ralvibex.domain.User;

import java.security.GeneralSecurityException;

import org.jetbrains.annotations.Nullable;

/**
 * A directory server built from a directory provider's configuration. It is usable once
 * {@link #initialize()} succeeds.
 */
public interface ConfigurableDirectoryServer<U extends User, G extends Group> extends DirectoryServer<U, G> {
    /**
     * Takes the configuration, decrypting its manager password with the crypter.
     */
    void setProperties(DirectoryProvider config, PasswordCrypter passwordCrypter) throws GeneralSecurityException;

    /**
     * Prepares the connection to the directory; a failure is kept as the reason.
     */
    void initialize();

    boolean isInitialized();

    @Nullable
    String getInitializeFailureReason();

    boolean getEnableGroups();

    @Nullable
    String getGroupMemberFilter();

    @Nullable
    String getGroupNameAttribute();

    @Nullable
    String getUserSearchFilter();

    @Nullable
    String getUserNameAttribute();
}
