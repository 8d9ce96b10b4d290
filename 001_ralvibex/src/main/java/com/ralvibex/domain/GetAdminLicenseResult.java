/*
 * Wraps the single result string returned by GetAdminLicense.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

@InfosetType(description = "Output from GetAdminLicense", unwrap = true)
public class GetAdminLicenseResult {
    private final String m_result;

    /**
     * The no-arg form yields an empty string, not null.
     */
    public GetAdminLicenseResult() {
        m_result = "";
    }

    public GetAdminLicenseResult(String result) {
        m_result = result;
    }

    @Infoset
    public String getResult() {
        return m_result;
    }
}
