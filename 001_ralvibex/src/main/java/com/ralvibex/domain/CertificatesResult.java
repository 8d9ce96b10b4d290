/*
 * Carries two strings for GetCertificates output, the certificate text and a revocation list,
 * published as the infoset values certificates and revocations.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

@InfosetType(description = "Output from GetCertificates", unwrap = true)
public class CertificatesResult {
    private final String m_certificates;
    private final String m_revocationList;

    /**
     * The no-arg form leaves both values empty rather than null.
     */
    public CertificatesResult() {
        m_certificates = "";
        m_revocationList = "";
    }

    /**
     * Stores both arguments exactly as given, so a null argument stays null.
     */
    public CertificatesResult(String certificates, String revocationList) {
        m_certificates = certificates;
        m_revocationList = revocationList;
    }

    @Infoset
    public String certificates() {
        return m_certificates;
    }

    @Infoset
    public String revocations() {
        return m_revocationList;
    }
}
