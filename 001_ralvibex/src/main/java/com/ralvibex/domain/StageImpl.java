/*
 * Persists a stage that always belongs to a project, and to a pipeline as well when a pipeline
 * created it. It owns its flow, tasks and gates through cascading mappings with orphan removal.
 * Saving or deleting the stage does the same to them, and dropping one from its map deletes it.
 * The stage's position is not stored but computed each time from the pipeline's flow states.
 * Environments are a transient set that the caller fills before rendering, and they are never
 * persisted.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.persistence.EntityType;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.MapKey;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "Stage")
@Table(name = "ec_stage")
public class StageImpl extends AbstractEntity implements Stage {
    public static final EntityType TYPE = Type.stage;

    @Column(nullable = false)
    private String name;
    @ManyToOne(optional = false)
    private ProjectImpl project;
    @ManyToOne
    private PipelineImpl pipeline;
    @Lob
    private String description;
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true, targetEntity = FlowImpl.class)
    private Flow flow;
    private String flowStateName;
    /**
     * Tasks are keyed by their name column, and the initial LinkedHashMap keeps new tasks in the
     * order they are put in.
     */
    @OneToMany(targetEntity = TaskImpl.class, mappedBy = "stage", cascade = CascadeType.ALL, orphanRemoval = true)
    @MapKey(name = "name")
    private Map<String, Task> tasks = new LinkedHashMap<>();
    @OneToMany(targetEntity = GateImpl.class, mappedBy = "stage", cascade = CascadeType.ALL, orphanRemoval = true)
    @MapKey(name = "gateType")
    private Map<GateType, Gate> gates = new LinkedHashMap<>();
    /**
     * Not persisted, so it is null after loading until setEnvironments is called, and
     * getEnvironmentNames returns null meanwhile.
     */
    @Transient
    private Set<Environment> environments;

    protected StageImpl() {
    }

    /**
     * A new stage of the pipeline, or of the project when the container is one.
     */
    public StageImpl(@NotNull StageContainer container, @NotNull String name, @NotNull Flow flow) {
        // Assigns a random id now instead of leaving it to persistence.
        setId(UUID.randomUUID());
        // A pipeline's stage takes its project from the pipeline. Any other container is cast to
        // ProjectImpl, so a container that is neither throws ClassCastException.
        if (container instanceof Pipeline) {
            pipeline = (PipelineImpl) container;
            project = (ProjectImpl) pipeline.getProject();
        } else {
            project = (ProjectImpl) container;
        }
        this.name = name;
        this.flow = flow;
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

    @Nullable
    @Override
    public Pipeline getPipeline() {
        return pipeline;
    }

    @Infoset
    @Nullable
    public String getPipelineName() {
        return pipeline == null ? null : pipeline.getName();
    }

    @NotNull
    @Override
    public StageContainer getContainer() {
        return pipeline != null ? (StageContainer) pipeline : project;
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
    @Nullable
    @Override
    public Flow getFlow() {
        return flow;
    }

    @Nullable
    @Override
    public String getFlowStateName() {
        return flowStateName;
    }

    public void setFlowStateName(@Nullable String flowStateName) {
        this.flowStateName = flowStateName;
    }

    @Infoset
    @Override
    public int getIndex() {
        // A project's own stage has no pipeline order and always reports 0.
        if (pipeline == null) {
            return 0;
        }
        // Collects the flow-state names that run some stage of this pipeline, so states without a
        // stage are not counted.
        Set<String> stageStates = pipeline.getStages().values().stream().map(Stage::getFlowStateName)
                .collect(Collectors.toSet());
        int index = 0;
        // Walks the flow states in order, counting the stage states before this stage's own state.
        // Example: for states A (stage), B (no stage) and C (stage), with this stage at C, the
        // result is 1. If no state matches, for example when flowStateName is null, the count of
        // all stage states is returned.
        for (FlowState state : pipeline.getFlow().getFlowStates()) {
            if (state.getName().equals(flowStateName)) {
                return index;
            }
            index += stageStates.contains(state.getName()) ? 1 : 0;
        }
        return index;
    }

    @Infoset(views = InfosetViews.Export.class)
    @NotNull
    @Override
    public Map<String, Task> getTasks() {
        return tasks;
    }

    /**
     * The names of the stage's tasks in the order they run.
     */
    @Infoset(name = "taskName", views = InfosetViews.Details.class)
    @NotNull
    public Collection<String> getTaskNames() {
        // Without a flow, this returns a live view of the task map's keys. With a flow, it lists
        // each flow state's task in flow order, skipping states with no task and tasks tied to a
        // gate.
        return flow == null ? tasks.keySet() : flow.getFlowStates().stream().map(FlowState::getTask)
                .filter(task -> task != null && task.getGate() == null).map(Task::getName).collect(Collectors.toList());
    }

    @Nullable
    @Override
    public Task getTask(@NotNull String name) {
        return tasks.get(name);
    }

    @NotNull
    @Override
    public Map<GateType, Gate> getGates() {
        return gates;
    }

    /**
     * The gates of the stage, as an export renders them.
     */
    @Infoset(name = "gates", views = InfosetViews.Export.class)
    @NotNull
    Collection<Gate> getGateList() {
        return gates.values();
    }

    @Nullable
    @Override
    public Gate getGate(@NotNull GateType gateType) {
        return gates.get(gateType);
    }

    @Infoset(name = "environmentName", views = InfosetViews.Details.class)
    @Nullable
    public Collection<String> getEnvironmentNames() {
        // A TreeSet sorts the names and merges duplicates.
        return environments == null ? null
                : environments.stream().map(Environment::getName).collect(Collectors.toCollection(TreeSet::new));
    }

    @Override
    public void setEnvironments(@Nullable Set<Environment> environments) {
        this.environments = environments;
    }
}
