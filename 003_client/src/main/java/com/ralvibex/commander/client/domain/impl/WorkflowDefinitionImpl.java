/*
 * Presents one workflow-definition record, held as a CommanderObject, through the
 * WorkflowDefinition interface. Every getter reads one intrinsic value by a key from Properties
 * each time it is called. The id and property sheet id are parsed to Long, with null for empty or
 * malformed text. All other fields, including the workflow name template, are returned as stored
 * text.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.WorkflowDefinition;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class WorkflowDefinitionImpl implements WorkflowDefinition {
    /**
     * The final reference to the wrapped definition; all results are derived from it.
     */
    private final CommanderObject m_commanderObject;

    public WorkflowDefinitionImpl(CommanderObject co) {
        // Stores the argument without checking it; a null argument fails only when a method first
        // reads it.
        m_commanderObject = co;
    }

    @Override
    public boolean equals(Object other) {
        // instanceof rejects null and other types, and the comparison is then delegated to the
        // wrapped objects.
        return other instanceof WorkflowDefinitionImpl &&
                ((WorkflowDefinitionImpl) other).m_commanderObject.equals(m_commanderObject);
    }

    @Override
    public int hashCode() {
        // Hashes the class together with the wrapped object's hash.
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
    @Nullable
    public Long getId()
    {
        final String value = m_commanderObject.getIntrinsic(Properties.WORKFLOW_DEFINITION_ID);
        // An empty id short-circuits to null.
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        try {
            // Malformed or overflowing text such as "9223372036854775808" is reported as null.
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
        return m_commanderObject.getIntrinsic(Properties.WORKFLOW_DEFINITION_NAME);
    }

    @Override
    @NonNls
    public String getObjectId()
    {
        // Prefixes the raw id text, so "5" gives "workflowDefinition-5" without going through
        // getId.
        return "workflowDefinition-" + m_commanderObject.getIntrinsic(Properties.WORKFLOW_DEFINITION_ID);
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
        final String value = m_commanderObject.getIntrinsic(Properties.PROPERTY_SHEET_ID);
        // Converted in the same way as getId, with null for empty or unparsable text.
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
    public String getWorkflowNameTemplate()
    {
        // The template is returned as stored text and is not expanded here.
        return m_commanderObject.getIntrinsic(Properties.WORKFLOW_NAME_TEMPLATE);
    }

    /**
     * Keys for workflow-definition records; WORKFLOW_DEFINITION_ID is read by both getId and
     * getObjectId.
     */
    private static interface Properties {
        @NonNls String CREATE_TIME = "createTime";
        @NonNls String DESCRIPTION = "description";
        @NonNls String WORKFLOW_DEFINITION_ID = "workflowDefinitionId";
        @NonNls String LAST_MODIFIED_BY = "lastModifiedBy";
        @NonNls String MODIFY_TIME = "modifyTime";
        @NonNls String WORKFLOW_DEFINITION_NAME = "workflowDefinitionName";
        @NonNls String OWNER = "owner";
        @NonNls String PROJECT_NAME = "projectName";
        @NonNls String PROPERTY_SHEET_ID = "propertySheetId";
        @NonNls String WORKFLOW_NAME_TEMPLATE = "workflowNameTemplate";
    }
}
