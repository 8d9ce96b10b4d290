package com.ralvibex.dao;

import com.ralvibex.domain.Entity;
import com.ralvibex.domain.ProcedureImpl;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.ProcedureStep;
import com.ralvibex.domain.ProjectImpl;

import org.jetbrains.annotations.NotNull;

/**
 * Turns a project's change tracking on or off, for the project and everything in it.
 */
public class TrackableHelper {
    public void updateTracked(@NotNull Entity entity, boolean tracked) {
        ProjectImpl project = (ProjectImpl) entity;
        project.setTracked(tracked);
        for (Procedure procedure : project.getProcedures()) {
            ((ProcedureImpl) procedure).setTracked(tracked);
            for (ProcedureStep step : procedure.getSteps()) {
                procedure.propagateTracked(step);
            }
        }
    }
}
