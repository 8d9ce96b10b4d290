/*
 * Persists a workflow definition in a project with its ordered state definitions, description,
 * name template and tracked flag. It owns its state definitions outright, and propagateTracked
 * passes its flag on to any one of them. getStateDefinition looks one up by name in that list.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.persistence.EntityType;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderColumn;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * No two definitions of one project share a name, so a clashing setName fails when the row is
 * flushed.
 */
@javax.persistence.Entity(name = "WorkflowDefinition")
@Table(name = "ec_workflow_definition", uniqueConstraints = @UniqueConstraint(columnNames = {"project_id", "name"}))
public class WorkflowDefinitionImpl extends AbstractPropertySheetContainer implements WorkflowDefinition, Trackable {
    public static final EntityType TYPE = Type.workflowDefinition;

    @Column(nullable = false)
    private String name;
    @ManyToOne(optional = false)
    private ProjectImpl project;
    @Lob
    private String description;
    @Lob
    private String workflowNameTemplate;
    private boolean tracked;
    // This side writes workflow_definition_id and state_index, so the list order is the stored
    // order; removing a state definition from the list deletes it.
    @OneToMany(targetEntity = StateDefinitionImpl.class, cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "workflow_definition_id", nullable = false)
    @OrderColumn(name = "state_index")
    private List<StateDefinition> stateDefinitions = new ArrayList<>();

    protected WorkflowDefinitionImpl() {
    }

    // The tracked flag is copied from the project once, here; later changes to the project's flag
    // don't reach it through this code.
    public WorkflowDefinitionImpl(@NotNull Project project, @NotNull String name) {
        this.project = (ProjectImpl) project;
        this.name = name;
        tracked = project.isTracked();
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @NotNull
    @Override
    public String getName() {
        return name;
    }

    public void setName(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    @Override
    public Project getProject() {
        return project;
    }

    // Returns the same project as getProject, since the definition belongs to the project
    // directly.
    @NotNull
    @Override
    public Project getOwningProject() {
        return project;
    }

    @Infoset
    @NotNull
    public String getProjectName() {
        return project.getName();
    }

    @Infoset
    @Nullable
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    @Infoset
    @Nullable
    @Override
    public String getWorkflowNameTemplate() {
        return workflowNameTemplate;
    }

    @Override
    public void setWorkflowNameTemplate(@Nullable String workflowNameTemplate) {
        this.workflowNameTemplate = workflowNameTemplate;
    }

    @Override
    public boolean isTracked() {
        return tracked;
    }

    @Override
    public void setTracked(boolean tracked) {
        this.tracked = tracked;
    }

    // Casts, so a StateDefinition that isn't Trackable throws ClassCastException.
    @Override
    public void propagateTracked(@NotNull StateDefinition stateDefinition) {
        ((Trackable) stateDefinition).setTracked(tracked);
    }

    // Rendered only in the export view. It returns the live list, so edits made through it are
    // persisted.
    @Infoset(views = InfosetViews.Export.class)
    @NotNull
    @Override
    public List<StateDefinition> getStateDefinitions() {
        return stateDefinitions;
    }

    // A linear, case-sensitive scan that returns the first state definition with exactly that
    // name, or null when none has it.
    @Nullable
    @Override
    public StateDefinition getStateDefinition(@NotNull String name) {
        return stateDefinitions.stream().filter(state -> state.getName().equals(name)).findFirst().orElse(null);
    }
}
