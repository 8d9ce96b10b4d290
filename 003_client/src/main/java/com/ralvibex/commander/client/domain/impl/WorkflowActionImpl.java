/*
 * Presents one workflow-action record, held as a CommanderObject, through the WorkflowAction
 * interface. Every getter reads one intrinsic value per call by a key from Properties. The
 * action's own id, the ids of the related state, transition and workflow, and the index are parsed
 * to numbers, and any parse failure gives null. The action, principal and time are returned as
 * stored text.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.WorkflowAction;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class WorkflowActionImpl implements WorkflowAction {
    /**
     * The wrapped record from which every getter reads.
     */
    private final CommanderObject m_commanderObject;

    public WorkflowActionImpl(CommanderObject co) {
        m_commanderObject = co;
    }

    @Override
    public boolean equals(Object other) {
        // Two wrappers are equal only when both are WorkflowActionImpl and their wrapped objects
        // are equal.
        return other instanceof WorkflowActionImpl &&
                ((WorkflowActionImpl) other).m_commanderObject.equals(m_commanderObject);
    }

    @Override
    public int hashCode() {
        // The class is included in the hash together with the wrapped object's hash.
        return Objects.hashCode(getClass(), m_commanderObject.hashCode());
    }

    @Override
    @NonNls
    @Nullable
    public String getAction()
    {
        return m_commanderObject.getIntrinsic(Properties.ACTION);
    }

    @Override
    @Nullable
    public Long getId()
    {
        final String value = m_commanderObject.getIntrinsic(Properties.WORKFLOW_ACTION_ID);
        // An empty id gives null, and parsing is attempted only for non-empty text.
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
    @Nullable
    public Integer getIndex()
    {
        // Parsed as an int, so "2147483648" overflows and returns null rather than throwing.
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
    public String getObjectId()
    {
        // Uses the unparsed id text, so the result is never null even when getId returns null.
        return "workflowAction-" + m_commanderObject.getIntrinsic(Properties.WORKFLOW_ACTION_ID);
    }

    @Override
    @NonNls
    @Nullable
    public String getPrincipal()
    {
        return m_commanderObject.getIntrinsic(Properties.PRINCIPAL);
    }

    @Override
    @Nullable
    public Long getStateId()
    {
        final String value = m_commanderObject.getIntrinsic(Properties.STATE_ID);
        // The related state's id uses the same empty-then-parse rule and returns null on any
        // failure.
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
    public String getTime()
    {
        // The time is returned as stored text; no date parsing is done here.
        return m_commanderObject.getIntrinsic(Properties.TIME);
    }

    @Override
    @Nullable
    public Long getTransitionId()
    {
        // The related transition's id is converted with the same null-on-failure rule.
        final String value = m_commanderObject.getIntrinsic(Properties.TRANSITION_ID);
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
    @Nullable
    public Long getWorkflowId()
    {
        // The workflow id is converted in the same way; "12x" gives null and "12" gives 12.
        final String value = m_commanderObject.getIntrinsic(Properties.WORKFLOW_ID);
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

    /**
     * Keys for workflow-action records, each read by exactly one getter except WORKFLOW_ACTION_ID,
     * which is read by both getId and getObjectId.
     */
    private static interface Properties {
        @NonNls String ACTION = "action";
        @NonNls String WORKFLOW_ACTION_ID = "workflowActionId";
        @NonNls String INDEX = "index";
        @NonNls String PRINCIPAL = "principal";
        @NonNls String STATE_ID = "stateId";
        @NonNls String TIME = "time";
        @NonNls String TRANSITION_ID = "transitionId";
        @NonNls String WORKFLOW_ID = "workflowId";
    }
}
