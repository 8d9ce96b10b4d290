package com.ralvibex.crypto;

import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.jetbrains.annotations.NotNull;

/**
 * Encrypts the secrets the server stores, such as credential passwords, with AES-GCM under the
 * server's key. The key is made at the server's first start and kept in the file "passkey" of the
 * data folder; the same key must be there to read the secrets again.
 */
public class PasswordCrypter {
    private static final Log log = LogFactory.getLog(PasswordCrypter.class);
    private static final int IV_LENGTH = 12;

    @NotNull private final SecureRandom m_random = new SecureRandom();
    @NotNull private final SecretKey m_key;

    public PasswordCrypter(@NotNull Path dataDir) throws IOException {
        Path file = dataDir.resolve("passkey");
        if (!Files.exists(file)) {
            byte[] key = new byte[32];
            m_random.nextBytes(key);
            Files.createDirectories(dataDir);
            Files.writeString(file, Base64.getEncoder().encodeToString(key));
            log.info("Made the key for stored passwords: %s", file);
        }
        m_key = new SecretKeySpec(Base64.getDecoder().decode(Files.readString(file).trim()), "AES");
    }

    /**
     * The fingerprint of the key: the first 16 hexadecimal digits of its SHA-256 hash, the same
     * for servers that share the key.
     */
    @NotNull
    public String getFingerprint() {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(m_key.getEncoded());
            StringBuilder fingerprint = new StringBuilder();
            for (int index = 0; index < 8; index++) {
                fingerprint.append(String.format("%02x", hash[index]));
            }
            return fingerprint.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("No SHA-256", e);
        }
    }

    /**
     * @param userName the account the password is for; the cipher does not depend on it, so an
     *                 account renamed later keeps a readable password
     */
    @NotNull
    public String encrypt(@NotNull String userName, @NotNull String password) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            m_random.nextBytes(iv);
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(password.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(IV_LENGTH + encrypted.length).put(iv).put(encrypted).array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot encrypt the password of " + userName, e);
        }
    }

    /**
     * @throws GeneralSecurityException when the text was not encrypted with this server's key
     */
    @NotNull
    public String decrypt(@NotNull String userName, @NotNull String encrypted) throws GeneralSecurityException {
        byte[] data = Base64.getDecoder().decode(encrypted);
        byte[] iv = new byte[IV_LENGTH];
        System.arraycopy(data, 0, iv, 0, IV_LENGTH);
        return new String(cipher(Cipher.DECRYPT_MODE, iv).doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    @NotNull
    private Cipher cipher(int mode, @NotNull byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, m_key, new GCMParameterSpec(128, iv));
        return cipher;
    }
}
