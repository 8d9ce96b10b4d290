package com.ralvibex.security;

import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.util.KeystoreManager;
import com.ralvibex.util.Lazywired;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.CertIOException;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCSException;
import org.jetbrains.annotations.NotNull;

/**
 * Signs the agents' certificates with the server's certificate authority, and gives its list of
 * revoked certificates.
 */
public class CertificateManager {
    @Lazywired
    private KeystoreManager m_keystoreManager;

    /**
     * The certificate, valid for ten years, of the subject and key of the signing request.
     *
     * @param request a PEM encoded PKCS #10 certificate signing request
     * @return the certificate, PEM encoded
     * @throws EcException InvalidParameterValue when the request cannot be read or its signature
     *         does not match its key
     */
    @NotNull
    public String sign(@NotNull String request) {
        PKCS10CertificationRequest csr;
        try (PEMParser parser = new PEMParser(new StringReader(request))) {
            Object parsed = parser.readObject();
            csr = parsed instanceof PKCS10CertificationRequest && ((PKCS10CertificationRequest) parsed).isSignatureValid(
                    new JcaContentVerifierProviderBuilder().build(((PKCS10CertificationRequest) parsed).getSubjectPublicKeyInfo()))
                    ? (PKCS10CertificationRequest) parsed : null;
        } catch (IOException | OperatorCreationException | PKCSException e) {
            csr = null;
        }
        if (csr == null) {
            throw EcException.code(ErrorCodes.InvalidParameterValue)
                    .message("The certificate data is not a validly signed certificate signing request").build();
        }
        Instant now = Instant.now();
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(issuer(), new BigInteger(64, new SecureRandom()),
                Date.from(now), Date.from(now.plus(Duration.ofDays(3650))), csr.getSubject(), csr.getSubjectPublicKeyInfo());
        try {
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
        } catch (CertIOException e) {
            throw new UncheckedIOException(e);
        }
        return KeystoreManager.toPem(KeystoreManager.toCertificate(
                builder.build(KeystoreManager.signer(m_keystoreManager.getCAKey()))));
    }

    /**
     * The authority's current revocation list, PEM encoded: it has revoked no certificate.
     */
    @NotNull
    public String getRevocationList() {
        Instant now = Instant.now();
        X509v2CRLBuilder builder = new X509v2CRLBuilder(issuer(), Date.from(now));
        builder.setNextUpdate(Date.from(now.plus(Duration.ofDays(7))));
        return KeystoreManager.toPem(builder.build(KeystoreManager.signer(m_keystoreManager.getCAKey())));
    }

    @NotNull
    private X500Name issuer() {
        return X500Name.getInstance(m_keystoreManager.getCACertificate().getSubjectX500Principal().getEncoded());
    }
}
