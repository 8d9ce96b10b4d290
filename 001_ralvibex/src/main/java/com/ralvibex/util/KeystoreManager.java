/*
 * Loads a self-signed RSA certificate authority from two PEM files in a data folder, creating them
 * on the first run, and offers static helpers that sign, convert and PEM-encode with Bouncy
 * Castle. The constructor generates only when the key file is absent, then always reads both files
 * back, so a fresh authority and an existing one are parsed the same way. The helpers turn Bouncy
 * Castle's checked exceptions into unchecked ones.
 */
package com.ralvibex.util;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.jetbrains.annotations.NotNull;

/**
 * The server's certificate authority, which signs the agents' certificates: its key pair and
 * self-signed certificate, made at the first start as "ca-key.pem" and "ca-cert.pem" in the
 * server's data folder.
 */
public class KeystoreManager {
    @NotNull private final PrivateKey m_caKey;
    @NotNull private final X509Certificate m_caCertificate;

    public KeystoreManager(@NotNull Path dataDirectory) throws IOException, GeneralSecurityException {
        Path keyFile = dataDirectory.resolve("ca-key.pem");
        Path certificateFile = dataDirectory.resolve("ca-cert.pem");
        // Only the key file decides whether to generate; when it exists, the certificate file is
        // read as found.
        if (!Files.exists(keyFile)) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            X500Name name = new X500Name("CN=Commander server CA");
            Instant now = Instant.now();
            // Issuer and subject are the same name, so the certificate is self-signed. The serial
            // is 64 random bits, from 0 to 2^64 - 1, and the certificate is valid for 3650 days,
            // about ten years.
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, new BigInteger(64, new SecureRandom()),
                    Date.from(now), Date.from(now.plus(Duration.ofDays(3650))), name, pair.getPublic());
            // Both extensions are critical: the basic constraints mark an authority, and the key
            // usage limits the key to signing certificates and revocation lists.
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
            builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
            Files.createDirectories(dataDirectory);
            // The certificate is written before the key. If writing stops between the two, the key
            // file is still missing, and the next start generates a new pair over the partial
            // output.
            Files.writeString(certificateFile, toPem(toCertificate(builder.build(signer(pair.getPrivate())))));
            Files.writeString(keyFile, toPem(pair.getPrivate()));
        }
        // The casts need a key pair in the key file and a certificate in the certificate file;
        // other content ends in a ClassCastException.
        try (PEMParser key = new PEMParser(new StringReader(Files.readString(keyFile)));
             PEMParser certificate = new PEMParser(new StringReader(Files.readString(certificateFile)))) {
            // Only the private key is kept; the public key is the one inside the certificate.
            m_caKey = new JcaPEMKeyConverter().getKeyPair((PEMKeyPair) key.readObject()).getPrivate();
            m_caCertificate = toCertificate((X509CertificateHolder) certificate.readObject());
        }
    }

    @NotNull
    public PrivateKey getCAKey() {
        return m_caKey;
    }

    @NotNull
    public X509Certificate getCACertificate() {
        return m_caCertificate;
    }

    /**
     * The certificates of the trust chain, PEM encoded: the authority's own.
     */
    @NotNull
    public String getCACertificates() {
        // The chain is just the self-signed certificate, since this authority has no issuer above
        // it.
        return toPem(m_caCertificate);
    }

    /**
     * A signer with the key, for certificates and revocation lists.
     */
    @NotNull
    public static ContentSigner signer(@NotNull PrivateKey key) {
        try {
            // This algorithm needs an RSA key, such as the one the constructor generates.
            return new JcaContentSignerBuilder("SHA256withRSA").build(key);
        } catch (OperatorCreationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The certificate of the holder, as the JDK's class.
     */
    @NotNull
    public static X509Certificate toCertificate(@NotNull X509CertificateHolder holder) {
        try {
            return new JcaX509CertificateConverter().getCertificate(holder);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The object (a key, certificate or revocation list) PEM encoded.
     */
    @NotNull
    public static String toPem(@NotNull Object object) {
        StringWriter text = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(text)) {
            writer.writeObject(object);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The writer is closed before the text is read, which flushes any buffered output into it.
        return text.toString();
    }
}
