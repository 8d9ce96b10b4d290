/*
 * Holds one check's outcome and an optional details message. The outcome starts as SUCCESS until
 * set, and the infoset exposes it as testResult.
 */
package com.ralvibex.commander.api;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

@InfosetType(unwrap = true)
public class TestResult
{

    private String m_details;
    private TestOutcome m_outcome;

    public TestResult()
    {
        m_outcome = TestOutcome.SUCCESS;
    }

    /**
     * Sets the outcome and the details message.
     */
    public void set(TestOutcome outcome, String details)
    {
        this.m_outcome = outcome;
        this.m_details = details;
    }

    /**
     * Sets the outcome and the details message after formatting the format string.
     */
    public void set(TestOutcome outcome, String format, Object... args)
    {
        this.m_outcome = outcome;
        this.m_details = String.format(format, args);
    }

    @Infoset
    public String getDetails()
    {
        return m_details;
    }

    @Infoset(name="testResult")
    public TestOutcome getOutcome()
    {
        return m_outcome;
    }

    public void setDetails(String details)
    {
        this.m_details = details;
    }
}
