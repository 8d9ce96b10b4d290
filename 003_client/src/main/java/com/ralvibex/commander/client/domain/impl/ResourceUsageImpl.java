/*
 * Presents one resource-usage record from a CommanderObject response node through the
 * ResourceUsage interface, linking a job, its step, a resource and a pool. Getters read the node
 * by key on each call. Names and the job id stay text, the other ids and the three wait times are
 * parsed to Long, and the wait reason is mapped onto the WaitReason enum.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.ResourceUsage;
import com.ralvibex.commander.client.domain.WaitReason;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class ResourceUsageImpl implements ResourceUsage {

    // private variables
    private final CommanderObject m_commanderObject;


    // constructor
    public ResourceUsageImpl(final CommanderObject commanderObjectParam) {
        // Stored as given; every getter and equals dereference it, so the node must not be null.
        m_commanderObject = commanderObjectParam;
    }


    // utility methods
    @Override
    public boolean equals(final Object object) {
        // True only for another ResourceUsageImpl wrapping an equal node; hashCode below mixes the
        // class with that node's hash.
        return object instanceof ResourceUsageImpl &&
                ((ResourceUsageImpl) object).m_commanderObject.equals(m_commanderObject);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getClass(), m_commanderObject.hashCode());
    }


    // interface methods
    @Override
    @Nullable
    public Long getId() {
        // Empty text returns null before parsing. Text that Long.parseLong rejects, such as "12a",
        // is caught and also returns null, while "42" returns 42L.
        String idString = m_commanderObject.getIntrinsic("resourceUsageId");
        if (StringUtil.isEmpty(idString)) {
            return null;
        }
        try {
            return Long.parseLong(idString);
        } catch (NumberFormatException ignore) {
            return null;
        }
    }

    /**
     * Kept as raw text, unlike getJobStepId, which parses its key to Long, so comparing the two
     * needs a conversion on one side.
     */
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

    @Override
    @NonNls
    @Nullable
    public String getJobStepName() {
        return m_commanderObject.getIntrinsic("jobStepName");
    }

    /**
     * Follows the same empty-then-parse rule as getId. The number is passed through with no unit
     * conversion here. A value beyond the long range, such as "9223372036854775808", is caught and
     * yields null.
     */
    @Override
    @Nullable
    public Long getLicenseWaitTime() {
        String idString = m_commanderObject.getIntrinsic("licenseWaitTime");
        if (StringUtil.isEmpty(idString)) {
            return null;
        }
        try {
            return Long.parseLong(idString);
        } catch (NumberFormatException ignore) {
            return null;
        }
    }

    /**
     * Built from the raw resourceUsageId text rather than from getId, so the suffix is the string
     * exactly as the node holds it.
     */
    @Override
    @NonNls
    public String getObjectId() {
        return "resourceUsage-" + m_commanderObject.getIntrinsic("resourceUsageId");
    }

    @Override
    @Nullable
    public Long getResourceId() {
        String idString = m_commanderObject.getIntrinsic("resourceId");
        if (StringUtil.isEmpty(idString)) {
            return null;
        }
        try {
            return Long.parseLong(idString);
        } catch (NumberFormatException ignore) {
            return null;
        }
    }

    @Override
    @NonNls
    @Nullable
    public String getResourceName() {
        return m_commanderObject.getIntrinsic("resourceName");
    }

    @Override
    @Nullable
    public Long getResourcePoolId() {
        String idString = m_commanderObject.getIntrinsic("resourcePoolId");
        if (StringUtil.isEmpty(idString)) {
            return null;
        }
        try {
            return Long.parseLong(idString);
        } catch (NumberFormatException ignore) {
            return null;
        }
    }

    @Override
    @NonNls
    @Nullable
    public String getResourcePoolName() {
        return m_commanderObject.getIntrinsic("resourcePoolName");
    }

    /**
     * Same parsing rule as getLicenseWaitTime, read from the resourceWaitTime key.
     */
    @Override
    @Nullable
    public Long getResourceWaitTime() {
        String idString = m_commanderObject.getIntrinsic("resourceWaitTime");
        if (StringUtil.isEmpty(idString)) {
            return null;
        }
        try {
            return Long.parseLong(idString);
        } catch (NumberFormatException ignore) {
            return null;
        }
    }

    /**
     * Empty text gives null. Otherwise the text must match a WaitReason constant name exactly,
     * including case. Enum.valueOf throws IllegalArgumentException for any other text instead of
     * returning null, as the numeric getters here do.
     */
    @Override
    @Nullable
    public WaitReason getWaitReason() {
        String stringValue = m_commanderObject.getIntrinsic("waitReason");
        WaitReason result = null;
        if (!StringUtil.isEmpty(stringValue)) {
            result = WaitReason.valueOf(stringValue);
        }
        return result;
    }

    /**
     * Same parsing rule as the other wait-time getters, read from the workspaceWaitTime key.
     */
    @Override
    @Nullable
    public Long getWorkspaceWaitTime() {
        String idString = m_commanderObject.getIntrinsic("workspaceWaitTime");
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
