/*
 * Persists a project's flow and keeps its states in a list whose positions go to the state_index
 * column, so reordering the list reorders the stored states. The id is a random UUID set in the
 * public constructor, before any save. Links to a pipeline, stage and gate are inverse one-to-one
 * sides owned by those entities' flow fields, so setPipeline and setStage change only the
 * in-memory view. Actual parameters sit in a property sheet that the flow owns and deletes along
 * with itself.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.persistence.EntityType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderColumn;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "Flow")
@Table(name = "ec_flow")
public class FlowImpl extends AbstractImpersonatable implements Flow {
    public static final EntityType TYPE = Type.flow;

    @Column(nullable = false)
    private String name;
    @ManyToOne(optional = false)
    private ProjectImpl project;
    @Lob
    private String description;
    /**
     * This is a one-directional one-to-many: the flow_id column in the state table is written from
     * this side. Cascade and orphan removal mean a state removed from the list is deleted.
     */
    @OneToMany(targetEntity = FlowStateImpl.class, cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "flow_id")
    @OrderColumn(name = "state_index")
    private List<FlowState> flowStates = new ArrayList<>();
    /**
     * With orphan removal, replacing or clearing the sheet through setActualParameters deletes the
     * old sheet on flush.
     */
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true, targetEntity = PropertySheetImpl.class)
    private PropertySheet actualParameters;
    /**
     * The foreign key sits on the pipeline's row, so setting this field alone does not change what
     * is stored; the stage and gate links below work the same way.
     */
    @OneToOne(mappedBy = "flow", targetEntity = PipelineImpl.class)
    private Pipeline pipeline;
    @OneToOne(mappedBy = "flow", targetEntity = StageImpl.class)
    private Stage stage;
    @OneToOne(mappedBy = "flow", targetEntity = GateImpl.class)
    private Gate gate;

    protected FlowImpl() {
    }

    public FlowImpl(@NotNull Project project, @NotNull String name) {
        // Assigning the id here means a new flow has an id before it is saved.
        setId(UUID.randomUUID());
        this.project = (ProjectImpl) project;
        this.name = name;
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

    @Infoset
    @NotNull
    public String getProjectName() {
        return project.getName();
    }

    @NotNull
    @Override
    public Project getOwningProject() {
        return project;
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

    @Infoset(views = InfosetViews.Export.class)
    @NotNull
    @Override
    public List<FlowState> getFlowStates() {
        return flowStates;
    }

    @Nullable
    @Override
    public FlowState getFlowState(@NotNull String name) {
        // A linear scan returns the first state whose name matches exactly, case included, or null
        // when none does.
        return flowStates.stream().filter(state -> state.getName().equals(name)).findFirst().orElse(null);
    }

    @Nullable
    @Override
    public PropertySheet getActualParameters() {
        return actualParameters;
    }

    @Override
    public void setActualParameters(@Nullable PropertySheet actualParameters) {
        this.actualParameters = actualParameters;
    }

    @Nullable
    @Override
    public Pipeline getPipeline() {
        return pipeline;
    }

    @Nullable
    @Override
    public Stage getStage() {
        return stage;
    }

    public void setPipeline(@Nullable Pipeline pipeline) {
        this.pipeline = pipeline;
    }

    public void setStage(@Nullable Stage stage) {
        this.stage = stage;
    }

    /**
     * The gate whose tasks this flow runs, or null.
     */
    @Nullable
    public Gate getGate() {
        return gate;
    }

    @Override
    public void propagateTracked(@NotNull FlowState flowState) {
        // The project's flag is copied at call time, so a later change to the project reaches the
        // state only when this is called again.
        flowState.setTracked(project.isTracked());
    }
}
