/*
 * Reports the log level string for SetLogLevel output.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

@InfosetType(description = "The output from SetLogLevel", unwrap = true)
public class SetLogLevelResult {
    private final String m_level;

    /**
     * The no-arg form gives an empty level string.
     */
    public SetLogLevelResult() {
        m_level = "";
    }

    public SetLogLevelResult(String level) {
        m_level = level;
    }

    @Infoset
    public String getLevel() {
        return m_level;
    }
}
