/*
 * Presents one state record, held as a generic CommanderObject, through the typed State interface.
 * Each getter looks up a single intrinsic value by a key from the nested Properties constants.
 * Most getters return that text unchanged, ids are converted to Long, and the active flag is
 * converted to Boolean. Nothing is cached, so every call reads the wrapped object again. Equality
 * and hashing are delegated to the wrapped object, and conversion failures come back as null
 * rather than as exceptions.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.State;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class StateImpl implements State {
    /**
     * The only state of the wrapper; it is final and assigned once, so a StateImpl always views
     * the same underlying object.
     */
    private final CommanderObject m_commanderObject;

    /**
     * No null check is made here, so a null argument surfaces as a NullPointerException at the
     * first getter, equals or hashCode call.
     */
    public StateImpl(CommanderObject co) {
        m_commanderObject = co;
    }

    @Override
    public boolean equals(Object other) {
        // instanceof makes null and objects of other classes compare unequal; two wrappers are
        // equal exactly when their wrapped objects are equal.
        return other instanceof StateImpl &&
                ((StateImpl) other).m_commanderObject.equals(m_commanderObject);
    }

    @Override
    public int hashCode() {
        // Combines the runtime class with the wrapped object's hash, so wrappers of different
        // types around the same object usually hash differently.
        return Objects.hashCode(getClass(), m_commanderObject.hashCode());
    }

    @Override
    @NonNls
    @Nullable
    public String getCreateTime()
    {
        return m_commanderObject.getIntrinsic(Properties.CREATE_TIME);
    }

    @Override
    @NonNls
    @Nullable
    public String getDescription()
    {
        return m_commanderObject.getIntrinsic(Properties.DESCRIPTION);
    }

    @Override
    @NonNls
    @Nullable
    public String getErrorMessage() {
        return m_commanderObject.getIntrinsic(Properties.ERROR_MESSAGE);
    }

    @Override
    @Nullable
    public Long getId()
    {
        final String value = m_commanderObject.getIntrinsic(Properties.STATE_ID);
        // Ids arrive as text; an empty value returns null before any parse is attempted.
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        // Text that is not a signed decimal long, such as "12a" or the overflowing
        // "9223372036854775808", becomes null. Text such as "+5" or "007" parses as 5 or 7.
        try {
            return Long.parseLong(value);
        }
        catch (NumberFormatException ignore) {
            return null;
        }
    }

    @Override
    @NonNls
    @Nullable
    public String getLastModifiedBy()
    {
        return m_commanderObject.getIntrinsic(Properties.LAST_MODIFIED_BY);
    }

    @Override
    @NonNls
    @Nullable
    public String getModifyTime()
    {
        return m_commanderObject.getIntrinsic(Properties.MODIFY_TIME);
    }

    @Override
    @NonNls
    @Nullable
    public String getName()
    {
        return m_commanderObject.getIntrinsic(Properties.STATE_NAME);
    }

    @Override
    @NonNls
    public String getObjectId()
    {
        // Uses the raw id text rather than getId, so "0042" yields "state-0042" while getId gives
        // 42. String concatenation never produces null, which is why there is no @Nullable.
        return "state-" + m_commanderObject.getIntrinsic(Properties.STATE_ID);
    }

    @Override
    @NonNls
    @Nullable
    public String getOwner()
    {
        return m_commanderObject.getIntrinsic(Properties.OWNER);
    }

    @Override
    @NonNls
    @Nullable
    public String getProjectName()
    {
        return m_commanderObject.getIntrinsic(Properties.PROJECT_NAME);
    }

    @Override
    @Nullable
    public Long getPropertySheetId()
    {
        // Converted exactly as in getId: an empty value gives null, and unparsable or out-of-range
        // text also gives null instead of throwing.
        final String value = m_commanderObject.getIntrinsic(Properties.PROPERTY_SHEET_ID);
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        try {
            return Long.parseLong(value);
        }
        catch (NumberFormatException ignore) {
            return null;
        }
    }

    @Override
    @NonNls
    @Nullable
    public String getSubjob()
    {
        return m_commanderObject.getIntrinsic(Properties.SUBJOB);
    }

    @Override
    @NonNls
    @Nullable
    public String getSubprocedure()
    {
        return m_commanderObject.getIntrinsic(Properties.SUBPROCEDURE);
    }

    @Override
    @NonNls
    @Nullable
    public String getSubproject()
    {
        return m_commanderObject.getIntrinsic(Properties.SUBPROJECT);
    }

    @Override
    @NonNls
    @Nullable
    public String getSubstartingState()
    {
        return m_commanderObject.getIntrinsic(Properties.SUBSTARTING_STATE);
    }

    @Override
    @NonNls
    @Nullable
    public String getSubworkflow()
    {
        return m_commanderObject.getIntrinsic(Properties.SUBWORKFLOW);
    }

    @Override
    @NonNls
    @Nullable
    public String getSubworkflowDefinition()
    {
        return m_commanderObject.getIntrinsic(Properties.SUBWORKFLOW_DEFINITION);
    }

    @Override
    @NonNls
    @Nullable
    public String getWorkflowName()
    {
        return m_commanderObject.getIntrinsic(Properties.WORKFLOW_NAME);
    }

    @Override
    @Nullable
    public Boolean isActive()
    {
        final String value = m_commanderObject.getIntrinsic(Properties.ACTIVE);
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        // Only the exact text "1" counts as true. Any other non-empty value, such as "0", "true"
        // or " 1", gives false, and an empty value gives null to mean unknown.
        return "1".equals(value);
    }

    /**
     * Keys looked up in the wrapped object. Fields of an interface are implicitly public static
     * final, and changing a value here changes which field a getter reads.
     */
    private static interface Properties {
        @NonNls String CREATE_TIME = "createTime";
        @NonNls String DESCRIPTION = "description";
        @NonNls String ERROR_MESSAGE = "errorMessage";
        @NonNls String STATE_ID = "stateId";
        @NonNls String LAST_MODIFIED_BY = "lastModifiedBy";
        @NonNls String MODIFY_TIME = "modifyTime";
        @NonNls String STATE_NAME = "stateName";
        @NonNls String OWNER = "owner";
        @NonNls String PROJECT_NAME = "projectName";
        @NonNls String PROPERTY_SHEET_ID = "propertySheetId";
        @NonNls String SUBJOB = "subjob";
        @NonNls String SUBPROCEDURE = "subprocedure";
        @NonNls String SUBPROJECT = "subproject";
        @NonNls String SUBSTARTING_STATE = "substartingState";
        @NonNls String SUBWORKFLOW = "subworkflow";
        @NonNls String SUBWORKFLOW_DEFINITION = "subworkflowDefinition";
        @NonNls String WORKFLOW_NAME = "workflowName";
        @NonNls String ACTIVE = "active";
    }

}
