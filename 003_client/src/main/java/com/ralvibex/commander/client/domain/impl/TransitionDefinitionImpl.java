/*
 * Presents one transition-definition record, held as a CommanderObject, through the
 * TransitionDefinition interface. Every getter reads one intrinsic value by a key from Properties,
 * on each call and without caching. Ids are converted to Long, the index to Integer, and the
 * trigger to a Trigger. Other fields, including the condition, state and workflow definition names
 * and the timestamps, are returned as unparsed text. Numeric conversion failures give null, while
 * trigger conversion is left to Trigger.valueOf.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.TransitionDefinition;
import com.ralvibex.commander.client.domain.Trigger;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class TransitionDefinitionImpl implements TransitionDefinition {
    /**
     * The single wrapped source of every value; it is final, so the wrapper never switches to
     * another object.
     */
    private final CommanderObject m_commanderObject;

    public TransitionDefinitionImpl(CommanderObject co) {
        m_commanderObject = co;
    }

    @Override
    public boolean equals(Object other) {
        // Equal only to another TransitionDefinitionImpl whose wrapped object is equal; null or
        // any other type gives false.
        return other instanceof TransitionDefinitionImpl &&
                ((TransitionDefinitionImpl) other).m_commanderObject.equals(m_commanderObject);
    }

    @Override
    public int hashCode() {
        // Mixes the class into the hash so that it lines up with the class check in equals.
        return Objects.hashCode(getClass(), m_commanderObject.hashCode());
    }

    @Override
    @NonNls
    @Nullable
    public String getCondition()
    {
        return m_commanderObject.getIntrinsic(Properties.CONDITION);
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
    @Nullable
    public Long getId()
    {
        final String value = m_commanderObject.getIntrinsic(Properties.TRANSITION_DEFINITION_ID);
        // Returns null for an empty id instead of letting the parse run.
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        try {
            // Non-numeric or out-of-range text is swallowed and reported as null, so callers
            // cannot tell a missing id from a malformed one.
            return Long.parseLong(value);
        }
        catch (NumberFormatException ignore) {
            return null;
        }
    }

    @Override
    @Nullable
    public Integer getIndex()
    {
        // The index is parsed as an int, so the range is narrower than for ids. "2147483648"
        // overflows and gives null, while "-1" parses as -1.
        final String value = m_commanderObject.getIntrinsic(Properties.INDEX);
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        try {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException ignored) {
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
        return m_commanderObject.getIntrinsic(Properties.TRANSITION_DEFINITION_NAME);
    }

    @Override
    @NonNls
    public String getObjectId()
    {
        // Built from the raw id text, not from getId, so leading zeros or a malformed id carry
        // straight into the result.
        return "transitionDefinition-" + m_commanderObject.getIntrinsic(Properties.TRANSITION_DEFINITION_ID);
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
        // Converted in the same way as getId: empty or unparsable text gives null.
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
    public String getStateDefinitionName()
    {
        return m_commanderObject.getIntrinsic(Properties.STATE_DEFINITION_NAME);
    }

    @Override
    @NonNls
    @Nullable
    public String getTargetState()
    {
        return m_commanderObject.getIntrinsic(Properties.TARGET_STATE);
    }

    @Override
    @Nullable
    public Trigger getTrigger()
    {
        // Starts as null so that an empty value needs no separate return.
        final String value = m_commanderObject.getIntrinsic(Properties.TRIGGER);
        Trigger result = null;
        if (!StringUtil.isEmpty(value)) {
            // No catch surrounds this call, unlike the numeric getters, so whatever
            // Trigger.valueOf does with text it does not recognise reaches the caller.
            result = Trigger.valueOf(value);
        }
        return result;
    }

    @Override
    @NonNls
    @Nullable
    public String getWorkflowDefinitionName()
    {
        return m_commanderObject.getIntrinsic(Properties.WORKFLOW_DEFINITION_NAME);
    }

    /**
     * Intrinsic keys for this record type. The id and name keys are specific to transition
     * definitions, while the others share their text with the other wrappers in this package.
     */
    private static interface Properties {
        @NonNls String CONDITION = "condition";
        @NonNls String CREATE_TIME = "createTime";
        @NonNls String DESCRIPTION = "description";
        @NonNls String TRANSITION_DEFINITION_ID = "transitionDefinitionId";
        @NonNls String INDEX = "index";
        @NonNls String LAST_MODIFIED_BY = "lastModifiedBy";
        @NonNls String MODIFY_TIME = "modifyTime";
        @NonNls String TRANSITION_DEFINITION_NAME = "transitionDefinitionName";
        @NonNls String OWNER = "owner";
        @NonNls String PROJECT_NAME = "projectName";
        @NonNls String PROPERTY_SHEET_ID = "propertySheetId";
        @NonNls String STATE_DEFINITION_NAME = "stateDefinitionName";
        @NonNls String TARGET_STATE = "targetState";
        @NonNls String TRIGGER = "trigger";
        @NonNls String WORKFLOW_DEFINITION_NAME = "workflowDefinitionName";
    }
}
