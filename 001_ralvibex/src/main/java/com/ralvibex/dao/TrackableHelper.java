package com.ralvibex.dao;

import com.ralvibex.domain.ActualParameterContainer;
import com.ralvibex.domain.ChangeTrackingHelper;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.ProjectImpl;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.PropertySheetContainer;
import com.ralvibex.domain.StateDefinition;
import com.ralvibex.domain.Trackable;
import com.ralvibex.domain.WorkflowDefinition;
import com.ralvibex.util.Lazywired;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns change tracking on or off for an object and everything in it.
 */
public class TrackableHelper {
    @Lazywired
    private ChangeTrackingHelper m_changeTrackingHelper;

    /**
     * Sets the tracked flag of the object and of each trackable object in it; the recording of a
     * project's changes starts or stops with it.
     */
    public void updateTracked(@NotNull Entity entity, boolean tracked) {
        if (entity instanceof Project && tracked) {
            m_changeTrackingHelper.handleAuditingEnabled((Project) entity, true);
        } else if (entity instanceof Project) {
            m_changeTrackingHelper.handleAuditingDisabled((Project) entity, true);
        } else {
            setTracked(entity, tracked, true);
        }
    }

    /**
     * Sets the tracked flag of the object, and with propagate that of each trackable object in it.
     */
    public void setTracked(@NotNull Entity entity, boolean tracked, boolean propagate) {
        if (!propagate) {
            ((Trackable) entity).setTracked(tracked);
            return;
        }
        forEachObject(entity, object -> {
            if (object instanceof Trackable) {
                ((Trackable) object).setTracked(tracked);
            }
        });
    }

    /**
     * Calls the action for the object and each object in it: procedures, steps, workflow, state
     * and transition definitions, formal parameters and properties, actual parameters included.
     */
    public void forEachObject(@NotNull Entity entity, @NotNull Consumer<Entity> action) {
        action.accept(entity);
        List<Entity> children = new ArrayList<>();
        if (entity instanceof ProjectImpl) {
            children.addAll(((ProjectImpl) entity).getProcedures());
            children.addAll(((ProjectImpl) entity).getWorkflowDefinitions());
        }
        if (entity instanceof WorkflowDefinition) {
            children.addAll(((WorkflowDefinition) entity).getStateDefinitions());
        }
        if (entity instanceof StateDefinition) {
            children.addAll(((StateDefinition) entity).getTransitionDefinitions());
            children.addAll(((StateDefinition) entity).getFormalParameters());
        }
        if (entity instanceof Procedure) {
            children.addAll(((Procedure) entity).getSteps());
            children.addAll(((Procedure) entity).getFormalParameters());
        }
        if (entity instanceof ActualParameterContainer) {
            addProperties(children, ((ActualParameterContainer) entity).getActualParameters());
        }
        if (entity instanceof PropertySheetContainer) {
            addProperties(children, ((PropertySheetContainer) entity).getPropertySheet());
        }
        for (Entity child : children) {
            forEachObject(child, action);
        }
    }

    private static void addProperties(@NotNull List<Entity> children, @Nullable PropertySheet sheet) {
        if (sheet != null) {
            children.addAll(sheet.getProperties().values());
        }
    }
}
