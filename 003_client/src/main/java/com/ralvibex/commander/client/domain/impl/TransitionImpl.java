/*
 * Presents one transition record, held as a CommanderObject, through the Transition interface.
 * Every getter reads one intrinsic value by a key from Properties whenever it is called. Ids
 * become Long, the index becomes Integer and the trigger becomes a Trigger. Names, the condition
 * and timestamps are returned as stored text. Equality and hashing depend only on the class and
 * the wrapped object.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.Transition;
import com.ralvibex.commander.client.domain.Trigger;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class TransitionImpl implements Transition {
    /**
     * Holds every value this wrapper reports; no other field exists.
     */
    private final CommanderObject m_commanderObject;

    public TransitionImpl(CommanderObject co) {
        // The reference is stored as given; a null argument fails only later, when a method first
        // uses it.
        m_commanderObject = co;
    }

    @Override
    public boolean equals(Object other) {
        // The cast is reached only after instanceof succeeds, so it cannot throw.
        return other instanceof TransitionImpl &&
                ((TransitionImpl) other).m_commanderObject.equals(m_commanderObject);
    }

    @Override
    public int hashCode() {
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
        final String value = m_commanderObject.getIntrinsic(Properties.TRANSITION_ID);
        // Empty text means no id, and null is returned before parsing.
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        try {
            // Malformed text such as "abc" and values beyond the long range are both mapped to
            // null.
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
        final String value = m_commanderObject.getIntrinsic(Properties.INDEX);
        // An empty value gives null, and the int parse below is attempted only when text is
        // present.
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        try {
            // For example "3" gives 3, while "3.0" or "99999999999" fails to parse and gives null.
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
        return m_commanderObject.getIntrinsic(Properties.TRANSITION_NAME);
    }

    @Override
    @NonNls
    public String getObjectId()
    {
        // Prefixes the unparsed id text, so "17" gives "transition-17" and the result never
        // depends on getId succeeding.
        return "transition-" + m_commanderObject.getIntrinsic(Properties.TRANSITION_ID);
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
        // Follows the same empty-then-parse sequence as getId, with null on any parse failure.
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
    public String getStateName()
    {
        return m_commanderObject.getIntrinsic(Properties.STATE_NAME);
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
        final String value = m_commanderObject.getIntrinsic(Properties.TRIGGER);
        Trigger result = null;
        if (!StringUtil.isEmpty(value)) {
            // Reached only for non-empty text. Any exception from Trigger.valueOf is not caught
            // here and propagates.
            result = Trigger.valueOf(value);
        }
        return result;
    }

    @Override
    @NonNls
    @Nullable
    public String getWorkflowName()
    {
        return m_commanderObject.getIntrinsic(Properties.WORKFLOW_NAME);
    }

    /**
     * Lookup keys for transition records. TRANSITION_ID feeds both getId and getObjectId, so
     * changing it affects both.
     */
    private static interface Properties {
        @NonNls String CONDITION = "condition";
        @NonNls String CREATE_TIME = "createTime";
        @NonNls String DESCRIPTION = "description";
        @NonNls String TRANSITION_ID = "transitionId";
        @NonNls String INDEX = "index";
        @NonNls String LAST_MODIFIED_BY = "lastModifiedBy";
        @NonNls String MODIFY_TIME = "modifyTime";
        @NonNls String TRANSITION_NAME = "transitionName";
        @NonNls String OWNER = "owner";
        @NonNls String PROJECT_NAME = "projectName";
        @NonNls String PROPERTY_SHEET_ID = "propertySheetId";
        @NonNls String STATE_NAME = "stateName";
        @NonNls String TARGET_STATE = "targetState";
        @NonNls String TRIGGER = "trigger";
        @NonNls String WORKFLOW_NAME = "workflowName";
    }
}
