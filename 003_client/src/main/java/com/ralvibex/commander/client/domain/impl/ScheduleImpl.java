/*
 * Presents a schedule from a CommanderObject response node through the Schedule interface. Its
 * keys cover project and procedure names, begin and end dates, start and stop times, interval,
 * week and month days, time zone, parameters and credentials. Each getter reads the node on every
 * call. Dates, times, day lists and the interval stay text, ids are parsed to Long, and interval
 * units, misfire policy and priority are mapped onto enums. Child elements are wrapped in a
 * PropertySheetImpl or gathered into a set.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.IntervalUnits;
import com.ralvibex.commander.client.domain.JobPriority;
import com.ralvibex.commander.client.domain.MisfirePolicy;
import com.ralvibex.commander.client.domain.PropertySheet;
import com.ralvibex.commander.client.domain.Schedule;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScheduleImpl implements Schedule {

    // private variables
    private final CommanderObject m_commanderObject;


    // constructor
    public ScheduleImpl(final CommanderObject commanderObjectParam) {
        // Stored as given; every method dereferences it, so the node must be non-null.
        m_commanderObject = commanderObjectParam;
    }


    // utility methods
    @Override
    public boolean equals(final Object object) {
        // True only for another ScheduleImpl wrapping an equal node; the same node also feeds
        // hashCode together with the class.
        return object instanceof ScheduleImpl &&
                ((ScheduleImpl) object).m_commanderObject.equals(m_commanderObject);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getClass(), m_commanderObject.hashCode());
    }


    // interface methods
    @Override
    @NotNull
    public PropertySheet getActualParameters() {
        // Returns a fresh PropertySheetImpl over the actualParameters child on every call, rather
        // than one kept on this object.
        return new PropertySheetImpl(m_commanderObject.getChild("actualParameters"));
    }

    @Override
    public Set<String> getAttachedCredentials() {
        // Gathers the credentialName entries under attachedCredentials into a new HashSet, so
        // order is not kept and duplicates collapse: ["c1", "c1", "c2"] becomes a two-element set.
        List<String> result = m_commanderObject.getIntrinsicList("attachedCredentials/credentialName");
        return new HashSet<>(result);
    }

    @Override
    @NonNls
    @Nullable
    public String getBeginDate() {
        return m_commanderObject.getIntrinsic("beginDate");
    }

    @Override
    @NonNls
    @Nullable
    public String getCreateTime() {
        return m_commanderObject.getIntrinsic("createTime");
    }

    @Override
    @NonNls
    @Nullable
    public String getDescription() {
        return m_commanderObject.getIntrinsic("description");
    }

    @Override
    @NonNls
    @Nullable
    public String getEndDate() {
        return m_commanderObject.getIntrinsic("endDate");
    }

    /**
     * Empty text gives null. Non-numeric text such as "5x" is caught and also gives null, while
     * "5" gives 5L.
     */
    @Override
    @Nullable
    public Long getId() {
        String idString = m_commanderObject.getIntrinsic("scheduleId");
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
     * Reads the single top-level credentialName key, which is separate from the
     * attachedCredentials/credentialName entries that getAttachedCredentials collects.
     */
    @Override
    @NonNls
    @Nullable
    public String getImpersonationCredentialPath() {
        return m_commanderObject.getIntrinsic("credentialName");
    }

    /**
     * Returned as raw text; only its companion getIntervalUnits is converted, to an enum.
     */
    @Override
    @NonNls
    @Nullable
    public String getInterval() {
        return m_commanderObject.getIntrinsic("interval");
    }

    /**
     * Empty text gives null. Any other text must equal an IntervalUnits constant name exactly,
     * because Enum.valueOf throws IllegalArgumentException for unknown or differently cased text.
     */
    @Override
    @Nullable
    public IntervalUnits getIntervalUnits() {
        String stringValue = m_commanderObject.getIntrinsic("intervalUnits");
        IntervalUnits result = null;
        if (!StringUtil.isEmpty(stringValue)) {
            result = IntervalUnits.valueOf(stringValue);
        }
        return result;
    }

    @Override
    @NonNls
    @Nullable
    public String getLastModifiedBy() {
        return m_commanderObject.getIntrinsic("lastModifiedBy");
    }

    @Override
    @NonNls
    @Nullable
    public String getLastRunTime() {
        return m_commanderObject.getIntrinsic("lastRunTime");
    }

    /**
     * Same enum rule as getIntervalUnits, applied to MisfirePolicy.
     */
    @Override
    @Nullable
    public MisfirePolicy getMisfirePolicy() {
        String stringValue = m_commanderObject.getIntrinsic("misfirePolicy");
        MisfirePolicy result = null;
        if (!StringUtil.isEmpty(stringValue)) {
            result = MisfirePolicy.valueOf(stringValue);
        }
        return result;
    }

    @Override
    @NonNls
    @Nullable
    public String getModifyTime() {
        return m_commanderObject.getIntrinsic("modifyTime");
    }

    @Override
    @NonNls
    @Nullable
    public String getMonthDays() {
        return m_commanderObject.getIntrinsic("monthDays");
    }

    @Override
    @NonNls
    @Nullable
    public String getName() {
        return m_commanderObject.getIntrinsic("scheduleName");
    }

    /**
     * Uses the raw scheduleId text, not getId, so the suffix is exactly the string the node holds.
     */
    @Override
    @NonNls
    public String getObjectId() {
        return "schedule-" + m_commanderObject.getIntrinsic("scheduleId");
    }

    @Override
    @NonNls
    @Nullable
    public String getOwner() {
        return m_commanderObject.getIntrinsic("owner");
    }

    /**
     * Same enum rule as getIntervalUnits, applied to JobPriority.
     */
    @Override
    @Nullable
    public JobPriority getPriority() {
        String stringValue = m_commanderObject.getIntrinsic("priority");
        JobPriority result = null;
        if (!StringUtil.isEmpty(stringValue)) {
            result = JobPriority.valueOf(stringValue);
        }
        return result;
    }

    @Override
    @NonNls
    @Nullable
    public String getProcedureName() {
        return m_commanderObject.getIntrinsic("procedureName");
    }

    @Override
    @NonNls
    @Nullable
    public String getProjectName() {
        return m_commanderObject.getIntrinsic("projectName");
    }

    /**
     * Same empty-then-parse rule as getId, read from the propertySheetId key.
     */
    @Override
    @Nullable
    public Long getPropertySheetId() {
        String idString = m_commanderObject.getIntrinsic("propertySheetId");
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
     * Like the other date and time getters, returns the node's text with no parsing or zone
     * adjustment; getTimeZone returns the zone text separately.
     */
    @Override
    @NonNls
    @Nullable
    public String getStartTime() {
        return m_commanderObject.getIntrinsic("startTime");
    }

    @Override
    @NonNls
    @Nullable
    public String getStopTime() {
        return m_commanderObject.getIntrinsic("stopTime");
    }

    @Override
    @NonNls
    @Nullable
    public String getTimeZone() {
        return m_commanderObject.getIntrinsic("timeZone");
    }

    @Override
    @NonNls
    @Nullable
    public String getWeekDays() {
        return m_commanderObject.getIntrinsic("weekDays");
    }

    /**
     * Only the exact text "1" gives true, and any other non-empty text, such as "0", gives false.
     * Empty text gives null, keeping an unset flag distinct from false.
     */
    @Override
    @Nullable
    public Boolean isScheduleDisabled() {
        String boolValue = m_commanderObject.getIntrinsic("scheduleDisabled");
        if (StringUtil.isEmpty(boolValue)) {
            return null;
        }
        return "1".equals(boolValue);
    }
}
