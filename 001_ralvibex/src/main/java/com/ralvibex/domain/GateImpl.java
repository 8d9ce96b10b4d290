/*
 * Persists the PRE or POST gate of one pipeline stage. The gate owns its flow and its tasks, which
 * are saved and deleted with it, and it records which state of the pipeline's flow runs it. The
 * gate takes its name from its type, and tasks are looked up by name.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.persistence.EntityType;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.MapKey;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "Gate")
@Table(name = "ec_gate")
public class GateImpl extends AbstractEntity implements Gate {
    public static final EntityType TYPE = Type.gate;

    @ManyToOne(optional = false)
    private StageImpl stage;
    @Enumerated(EnumType.STRING)
    @Column(length = 8, nullable = false)
    private GateType gateType;
    /**
     * The flow is saved and deleted together with the gate, and a flow the gate no longer
     * references is removed.
     */
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true, targetEntity = FlowImpl.class)
    private Flow flow;
    /**
     * This stays null until setFlowStateName is called.
     */
    private String flowStateName;
    /**
     * Tasks are keyed by each task's name column, and removing an entry from the map deletes that
     * task. The LinkedHashMap keeps insertion order for tasks added in memory.
     */
    @OneToMany(targetEntity = TaskImpl.class, mappedBy = "gate", cascade = CascadeType.ALL, orphanRemoval = true)
    @MapKey(name = "name")
    private Map<String, Task> tasks = new LinkedHashMap<>();

    protected GateImpl() {
    }

    public GateImpl(@NotNull Stage stage, @NotNull GateType gateType, @NotNull Flow flow) {
        setId(UUID.randomUUID());
        this.stage = (StageImpl) stage;
        this.gateType = gateType;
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
        // The name is the enum constant, so each gate is named "PRE" or "POST".
        return gateType.name();
    }

    @NotNull
    @Override
    public Stage getStage() {
        return stage;
    }

    @Infoset
    @NotNull
    @Override
    public GateType getGateType() {
        return gateType;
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

    @Infoset(views = InfosetViews.Export.class)
    @NotNull
    @Override
    public Map<String, Task> getTasks() {
        return tasks;
    }

    @Nullable
    @Override
    public Task getTask(@NotNull String name) {
        // Returns null when no task has exactly that name.
        return tasks.get(name);
    }
}
