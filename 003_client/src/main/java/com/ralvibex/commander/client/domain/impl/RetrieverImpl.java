/*
 * Presents a retriever record from a CommanderObject response node through the Retriever
 * interface. The job id and job name come back as stored text, and only the job step id is parsed
 * to a Long.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.Retriever;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class RetrieverImpl implements Retriever {

    // private variables
    private final CommanderObject m_commanderObject;


    // constructor
    public RetrieverImpl(final CommanderObject commanderObjectParam) {
        m_commanderObject = commanderObjectParam;
    }


    // utility methods
    @Override
    public boolean equals(final Object object) {
        // Equal only to another RetrieverImpl wrapping an equal node; hashCode below combines the
        // class with that node's hash.
        return object instanceof RetrieverImpl &&
                ((RetrieverImpl) object).m_commanderObject.equals(m_commanderObject);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getClass(), m_commanderObject.hashCode());
    }


    // interface methods
    @Override
    @NonNls
    @Nullable
    public String getJobId() {
        return m_commanderObject.getIntrinsic("jobId");
    }

    @Override
    @NonNls
    @Nullable
    public String getJobName() {
        return m_commanderObject.getIntrinsic("jobName");
    }

    /**
     * Empty text gives null, and text that Long.parseLong rejects, such as "7.5", also gives null
     * rather than an exception.
     */
    @Override
    @Nullable
    public Long getJobStepId() {
        String idString = m_commanderObject.getIntrinsic("jobStepId");
        if (StringUtil.isEmpty(idString)) {
            return null;
        }
        try {
            return Long.parseLong(idString);
        } catch (NumberFormatException ignore) {
            return null;
        }
    }
}
