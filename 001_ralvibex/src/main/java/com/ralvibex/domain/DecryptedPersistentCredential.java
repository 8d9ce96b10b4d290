/*
 * Extends a persistent credential with its decrypted password, published under the infoset name
 * password; reading it may fail with GeneralSecurityException.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

import java.security.GeneralSecurityException;

import org.jetbrains.annotations.NotNull;

@InfosetType(name = "credential")
public interface DecryptedPersistentCredential extends PersistentCredential {
    @Infoset(name = "password")
    @NotNull
    String getDecryptedPassword() throws GeneralSecurityException;
}
