/*
 * Keeps each project's list of workflow definitions in step with the definitions themselves. A new
 * definition gets its key and then joins the project's list, and lookups by name go through the
 * project that is found first. A rename is checked only against the other definitions of the same
 * project. Deleting first makes every stored workflow of the definition drop its reference, and
 * only then takes the definition out of the project's list.
 */
package com.ralvibex.commander.dao;

import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.ProjectImpl;
import com.ralvibex.domain.WorkflowDefinition;
import com.ralvibex.domain.WorkflowDefinitionImpl;
import com.ralvibex.domain.WorkflowImpl;
import com.ralvibex.errors.EcException;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;

import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, finds, renames and deletes workflow definitions.
 */
public class WorkflowDefinitionFactory {
    /**
     * Gives new definitions their keys and finds, on delete, the stored workflows of a definition.
     */
    @Lazywired
    private Dao m_dao;
    /**
     * Resolves the project name in findByName.
     */
    @Lazywired
    private ProjectFactory m_projectFactory;

    /**
     * A new workflow definition in the project, stored with it.
     */
    @NotNull
    public WorkflowDefinition create(@NotNull Project project, @NotNull String name) {
        WorkflowDefinition workflowDefinition = new WorkflowDefinitionImpl(project, name);
        // Only the key is assigned here; the definition itself is kept through the project's list,
        // as the method comment says.
        m_dao.assignKey(workflowDefinition);
        ((ProjectImpl) project).getWorkflowDefinitions().add(workflowDefinition);
        return workflowDefinition;
    }

    @Nullable
    public WorkflowDefinition findByName(@NotNull String projectName, @NotNull String workflowDefinitionName) {
        // An unknown project gives null without looking for the definition at all.
        Project project = m_projectFactory.findByName(projectName);
        // The project's lookup may also return null when it has no definition of that name.
        return project == null ? null : project.getWorkflowDefinition(workflowDefinitionName);
    }

    /**
     * @throws EcException DuplicateWorkflowDefinitionName when the project has a definition of the
     *                     new name
     */
    public void rename(@NotNull Context<?> context, @NotNull WorkflowDefinition workflowDefinition,
                       @NotNull String newName) {
        Project project = workflowDefinition.getProject();
        // Renaming to the current name skips the duplicate check, so "deploy" to "deploy" never
        // throws, even though the project does hold a definition named "deploy".
        if (!newName.equals(workflowDefinition.getName()) && project.getWorkflowDefinition(newName) != null) {
            // The error code comes from the definition type, and its location points at the
            // newName argument of the calling context.
            throw EcException.code(WorkflowDefinitionImpl.TYPE.getDuplicateCode())
                    .location(context.getArgumentSource(ArgumentName.newName))
                    .message("Workflow definition '%s' already exists in project '%s'", newName, project.getName())
                    .build();
        }
        ((WorkflowDefinitionImpl) workflowDefinition).setName(newName);
    }

    /**
     * Deletes the definition with its state and transition definitions; the workflows that run it
     * go on without it.
     */
    public void delete(@NotNull WorkflowDefinition workflowDefinition) {
        // Each workflow found is detached before the definition leaves the project's list, so no
        // workflow still refers to a definition that has gone.
        for (Object workflow : m_dao.criteria(WorkflowImpl.class)
                .add(Restrictions.eq("workflowDefinition", workflowDefinition)).list()) {
            ((WorkflowImpl) workflow).clearWorkflowDefinition();
        }
        ((ProjectImpl) workflowDefinition.getProject()).getWorkflowDefinitions().remove(workflowDefinition);
    }
}
