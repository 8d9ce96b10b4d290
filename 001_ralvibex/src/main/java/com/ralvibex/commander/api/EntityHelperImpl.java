/*
 * Loads an entity by type and id and wraps it, or a definition or resource it points at, in a path
 * result. The string overload maps the type name through the registry and delegates to the typed
 * overload. The typed overload reads the entity through the Dao and fails with NoSuchEntity if it
 * is absent. For jobs, job steps and workflows it then swaps in the linked procedure, process,
 * step, resource or workflow definition; for any other type it wraps the entity itself.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ResourceFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.EntityPathResult;
import com.ralvibex.domain.EntityPathResultImpl;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.Workflow;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.persistence.EntityTypeRegistry;
import com.ralvibex.util.Lazywired;

import java.util.UUID;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EntityHelperImpl implements EntityHelper {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private ResourceFactory m_resourceFactory;

    @Nullable
    @Override
    public EntityPathResult getEntityPath(@NotNull @NonNls String entityType,
                                          @NotNull UUID id) throws InterruptedException {
        EntityType type = EntityTypeRegistry.fromName(entityType);
        assert type != null;
        return getEntityPath(type, id);
    }

    @Nullable
    @Override
    public EntityPathResult getEntityPath(@NotNull EntityType entityType,
                                          @NotNull UUID id) throws InterruptedException {
        EntityReference ref = new EntityReference(entityType, id);
        Object entity = m_dao.findEntityByReference(ref);
        if (entity == null) {
            throw EcException.code(ErrorCodes.NoSuchEntity).message("No Such Entity").build();
        }

        // For a job, process wins over procedure: both checks run in turn, so when both are set
        // the later process assignment is the one kept.
        if (entityType == Type.job) {
            Job job = (Job) entity;
            if (job.getProcedure() != null) {
                entity = job.getProcedure();
            }
            if (job.getProcess() != null) {
                entity = job.getProcess();
            }
        } else if (entityType == Type.jobStep) {
            // For a job step, the first non-null link in this order decides: procedure step, then
            // process step (or the named resource when a resource name is set), then procedure,
            // then process, then resource name alone. With none of these set, the step itself is
            // returned.
            JobStep jobStep = (JobStep) entity;
            if (jobStep.getProcedureStep() != null) {
                entity = jobStep.getProcedureStep();
            } else if (jobStep.getProcessStep() != null) {
                if (jobStep.getResourceName() == null) {
                    entity = jobStep.getProcessStep();
                } else {
                    // Resolve the resource the step ran on
                    entity = m_resourceFactory.findByName(jobStep.getResourceName());
                }
            } else if (jobStep.getProcedure() != null) {
                entity = jobStep.getProcedure();
            } else if (jobStep.getProcess() != null) {
                entity = jobStep.getProcess();
            } else if (jobStep.getResourceName() != null) {
                // Resolve the resource the step ran on
                entity = m_resourceFactory.findByName(jobStep.getResourceName());
            }
        } else if (entityType == Type.workflow) {
            Workflow workflow = (Workflow) entity;
            if (workflow.getWorkflowDefinition() != null) {
                entity = workflow.getWorkflowDefinition();
            }
        }
        return (new EntityPathResultImpl(entity));
    }
}
