/*
 * Keeps procedures as members of their project's procedure list: create adds to that list and
 * delete removes from it. Lookup resolves the project through ProjectFactory by name, then the
 * procedure by name. rename checks the project for a clash before setting the name. Two helpers
 * work over a procedure's steps: one detaches a parameter from each step, and one finds an
 * attached credential by name.
 */
package com.ralvibex.commander.dao;

import com.ralvibex.context.Context;
import com.ralvibex.domain.FormalParameter;
import com.ralvibex.domain.FormalParameterImpl;
import com.ralvibex.domain.PersistentCredential;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.ProcedureImpl;
import com.ralvibex.domain.ProcedureStep;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.ProjectImpl;
import com.ralvibex.errors.EcException;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, finds, renames and deletes procedures.
 */
public class ProcedureFactory {
    @Lazywired
    private ProjectFactory m_projectFactory;

    /**
     * A new procedure in the project, not stored yet.
     */
    @NotNull
    public Procedure create(@NotNull Project project, @NotNull String name) {
        // The new procedure belongs to the project only once it is in the project's list. delete
        // undoes exactly this step.
        Procedure procedure = new ProcedureImpl(project, name);
        ((ProjectImpl) project).getProcedures().add(procedure);
        return procedure;
    }

    @Nullable
    public Procedure findByName(@NotNull String projectName, @NotNull String procedureName) {
        // An unknown project gives null, not an error.
        Project project = m_projectFactory.findByName(projectName);
        return project == null ? null : project.getProcedure(procedureName);
    }

    /**
     * @throws EcException DuplicateProcedureName when the project has a procedure of the new name
     */
    public void rename(@NotNull Context<?> context, @NotNull Procedure procedure, @NotNull String newName) {
        // Keeping the current name skips the lookup, which could otherwise find this very
        // procedure and report a clash.
        if (!newName.equals(procedure.getName()) && procedure.getProject().getProcedure(newName) != null) {
            // The error points at the newName argument, so the caller sees which input clashed.
            throw EcException.code(ProcedureImpl.TYPE.getDuplicateCode())
                    .location(context.getArgumentSource(ArgumentName.newName))
                    .message("Procedure '%s' already exists in project '%s'", newName, procedure.getProject().getName())
                    .build();
        }
        ((ProcedureImpl) procedure).setName(newName);
    }

    /**
     * Only the project's list changes here; the steps are not touched.
     */
    public void delete(@NotNull Procedure procedure) {
        ((ProjectImpl) procedure.getProject()).getProcedures().remove(procedure);
    }

    /**
     * Detaches the parameter from every step of its procedure it is attached to.
     */
    public void detachParameterFromAllSteps(@NotNull FormalParameter formal) {
        Procedure procedure = ((FormalParameterImpl) formal).getProcedure();
        // A parameter with no procedure has no steps, so nothing is detached.
        if (procedure != null) {
            for (ProcedureStep step : procedure.getSteps()) {
                step.detachParameter(formal.getName());
            }
        }
    }

    /**
     * The credential of that name attached to a step of the procedure, or null.
     */
    @Nullable
    public PersistentCredential findAttachedCredentialFromSteps(@NotNull Procedure procedure, @NotNull String name) {
        // Steps are searched in order, and within each step its credentials in order. If steps A
        // and B both hold credential "c", A's is returned.
        return procedure.getSteps().stream().flatMap(step -> step.getAttachedCredentials().stream())
                .filter(credential -> credential.getName().equals(name)).findFirst().orElse(null);
    }
}
