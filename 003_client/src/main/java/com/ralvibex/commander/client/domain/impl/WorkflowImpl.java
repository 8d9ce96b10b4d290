/*
 * Presents a workflow record held in a CommanderObject as typed getters, reading each field on
 * demand through getIntrinsic with a fixed key and keeping no state beyond the wrapped object.
 * Text fields are passed back as returned. Numeric and flag fields are parsed, and an empty or
 * unparsable value becomes null rather than an exception. Equality and hashing follow the wrapped
 * object, so two wrappers of equal objects are equal.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.Workflow;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class WorkflowImpl implements Workflow {

    /**
     * The only state; every getter reads from it at call time, so results track whatever the
     * wrapped object currently holds.
     */
    private final CommanderObject m_commanderObject;

    public WorkflowImpl(CommanderObject co) {
        m_commanderObject = co;
    }

    @Override
    public boolean equals(final Object other) {
        // Only another WorkflowImpl can match, so a WorkspaceImpl wrapping the same object is
        // never equal to this one.
        return other instanceof WorkflowImpl && ((WorkflowImpl)other).m_commanderObject.equals(m_commanderObject);
    }

    @Override
    public int hashCode() {
        // Mixing in the class keeps these hashes apart from other wrapper types around the same
        // object while staying consistent with equals.
        return Objects.hashCode(getClass(), m_commanderObject.hashCode());
    }


    @Override
    @NonNls @Nullable
    public String getActiveState() {
        return m_commanderObject.getIntrinsic("activeState");
    }

    @Override
    @NonNls @Nullable
    public String getCallingState() {
        return m_commanderObject.getIntrinsic("callingState");
    }

    @Override
    @NonNls @Nullable
    public String getCreateTime() {
        return m_commanderObject.getIntrinsic("createTime");
    }

    @Override
    @Nullable
    public Byte getDeleted() {
        String value = m_commanderObject.getIntrinsic("deleted");
        // An empty value, which AbstractCommanderXmlObject.getIntrinsic returns for a missing key,
        // yields null without a parse attempt.
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        try {
            // Byte range is -128 to 127, so a value like "300" or "yes" throws and falls through
            // to null.
            return Byte.parseByte(value);
        }
        catch (NumberFormatException ignored) {
        }
        return null;
    }

    @Override
    @Nullable
    public Long getElapsedTime() {
        String value = m_commanderObject.getIntrinsic("elapsedTime");
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        try {
            // Text such as "12s" or a number beyond Long.MAX_VALUE throws and becomes null below.
            return Long.parseLong(value);
        }
        catch (NumberFormatException ignore) {
        }
        return null;
    }

    @Override
    @NonNls @Nullable
    public String getFinish() {
        return m_commanderObject.getIntrinsic("finish");
    }

    @Override
    @Nullable
    public Long getId() {
        String value = m_commanderObject.getIntrinsic("workflowId");
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        try {
            return Long.parseLong(value);
        }
        catch (NumberFormatException ignore) {
        }
        return null;
    }

    @Override
    @NonNls @Nullable
    public String getLastModifiedBy() {
        return m_commanderObject.getIntrinsic("lastModifiedBy");
    }

    @Override
    @NonNls @Nullable
    public String getLaunchedByUser() {
        return m_commanderObject.getIntrinsic("launchedByUser");
    }

    @Override
    @NonNls @Nullable
    public String getLiveWorkflowDefinition() {
        return m_commanderObject.getIntrinsic("liveWorkflowDefinition");
    }

    @Override
    @NonNls @Nullable
    public String getModifyTime() {
        return m_commanderObject.getIntrinsic("modifyTime");
    }

    @Override
    @NonNls @Nullable
    public String getName() {
        return m_commanderObject.getIntrinsic("workflowName");
    }

    @Override
    @NonNls
    public String getObjectId() {
        // Prefixes the raw id text, so workflowId "42" gives "workflow-42"; the value is neither
        // parsed nor checked here.
        return "workflow-" + m_commanderObject.getIntrinsic("workflowId");
    }

    @Override
    @NonNls @Nullable
    public String getOwner() {
        return m_commanderObject.getIntrinsic("owner");
    }

    @Override
    @NonNls @Nullable
    public String getProjectName() {
        return m_commanderObject.getIntrinsic("projectName");
    }

    @Override
    @Nullable
    public Long getPropertySheetId() {
        String value = m_commanderObject.getIntrinsic("propertySheetId");
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        try {
            return Long.parseLong(value);
        }
        catch (NumberFormatException ignore) {
        }
        return null;
    }

    @Override
    @NonNls @Nullable
    public String getStart() {
        return m_commanderObject.getIntrinsic("start");
    }

    @Override
    @NonNls @Nullable
    public String getStartingState() {
        return m_commanderObject.getIntrinsic("startingState");
    }

    @Override
    @NonNls @Nullable
    public String getWorkflowDefinitionName() {
        return m_commanderObject.getIntrinsic("workflowDefinitionName");
    }

    @Override
    @Nullable
    public Boolean isCompleted() {
        String value = m_commanderObject.getIntrinsic("completed");
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        // Only the exact text "1" means true. Any other non-empty value, such as "0" or "true",
        // gives false, and empty gives null, so callers see three states.
        return "1".equals(value);
    }
}
