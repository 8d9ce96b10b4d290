/*
 * Presents one state definition, with the name of its workflow definition, from a CommanderObject
 * response node through the StateDefinition interface. Getters read the node by key on every call.
 * Names and the sub-references (subproject, subprocedure, subworkflowDefinition, substartingState)
 * stay text, and the two ids are parsed to Long. The startable flag is compared with "1", and
 * formalParameter children are wrapped as FormalParameterImpl objects in a set.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.FormalParameter;
import com.ralvibex.commander.client.domain.StateDefinition;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class StateDefinitionImpl implements StateDefinition {

    // private variables
    private final CommanderObject m_commanderObject;


    // constructor
    public StateDefinitionImpl(final CommanderObject commanderObjectParam) {
        // Stored as given; every method dereferences it, so a null node fails on first use.
        m_commanderObject = commanderObjectParam;
    }


    // utility methods
    @Override
    public boolean equals(final Object object) {
        // True only for another StateDefinitionImpl wrapping an equal node; hashCode below mixes
        // the class with that node's hash.
        return object instanceof StateDefinitionImpl &&
                ((StateDefinitionImpl) object).m_commanderObject.equals(m_commanderObject);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getClass(), m_commanderObject.hashCode());
    }


    // interface methods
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

    /**
     * Reads formalParameter children directly under this node, with no wrapping element, unlike
     * the messages/logMessage path in ServerStatusImpl. Each child becomes a new
     * FormalParameterImpl in a HashSet, so order is lost and entries equal under
     * FormalParameterImpl's equals appear once.
     */
    @Override
    public Set<FormalParameter> getFormalParameters() {
        List<CommanderObject> resultList = m_commanderObject.getChildList("formalParameter");
        Set<FormalParameter> result = new HashSet<>();
        for (CommanderObject currentCommanderObject : resultList) {
            result.add(new FormalParameterImpl(currentCommanderObject));
        }
        return result;
    }

    @Override
    @Nullable
    public Long getId() {
        // Empty text gives null. Text that Long.parseLong rejects, such as "3a", is caught and
        // also gives null, while "3" gives 3L.
        String idString = m_commanderObject.getIntrinsic("stateDefinitionId");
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
    public String getLastModifiedBy() {
        return m_commanderObject.getIntrinsic("lastModifiedBy");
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
    public String getName() {
        return m_commanderObject.getIntrinsic("stateDefinitionName");
    }

    /**
     * Built from the raw stateDefinitionId text rather than from getId, so the suffix is the
     * node's string unchanged.
     */
    @Override
    @NonNls
    public String getObjectId() {
        return "stateDefinition-" + m_commanderObject.getIntrinsic("stateDefinitionId");
    }

    @Override
    @NonNls
    @Nullable
    public String getOwner() {
        return m_commanderObject.getIntrinsic("owner");
    }

    @Override
    @NonNls
    @Nullable
    public String getProjectName() {
        return m_commanderObject.getIntrinsic("projectName");
    }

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
     * Returned as stored text. This and the three sub- getters below are independent reads, with
     * no check here that they name an existing project, procedure or workflow.
     */
    @Override
    @NonNls
    @Nullable
    public String getSubprocedure() {
        return m_commanderObject.getIntrinsic("subprocedure");
    }

    @Override
    @NonNls
    @Nullable
    public String getSubproject() {
        return m_commanderObject.getIntrinsic("subproject");
    }

    @Override
    @NonNls
    @Nullable
    public String getSubstartingState() {
        return m_commanderObject.getIntrinsic("substartingState");
    }

    @Override
    @NonNls
    @Nullable
    public String getSubworkflowDefinition() {
        return m_commanderObject.getIntrinsic("subworkflowDefinition");
    }

    @Override
    @NonNls
    @Nullable
    public String getWorkflowDefinitionName() {
        return m_commanderObject.getIntrinsic("workflowDefinitionName");
    }

    /**
     * Only the exact text "1" gives true; other non-empty text such as "0" or "yes" gives false,
     * and empty text gives null.
     */
    @Override
    @Nullable
    public Boolean isStartable() {
        String boolValue = m_commanderObject.getIntrinsic("startable");
        if (StringUtil.isEmpty(boolValue)) {
            return null;
        }
        return "1".equals(boolValue);
    }
}
