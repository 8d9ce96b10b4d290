/*
 * Persists a project's pipeline as a JPA entity in ec_pipeline: its name, description, enabled
 * flag and type. It also holds the flow it owns one-to-one, and the stages and formal parameters
 * it owns one-to-many. With cascade ALL and orphan removal, saving or deleting the pipeline saves
 * or deletes these children, and dropping one from its collection deletes it. Stages sit in a map
 * keyed by name, but run order comes from each stage's index, so getStagesInOrder sorts instead of
 * relying on map order.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.persistence.EntityType;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.MapKey;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "Pipeline")
@Table(name = "ec_pipeline")
public class PipelineImpl extends AbstractPropertySheetContainer implements Pipeline {
    public static final EntityType TYPE = Type.pipeline;

    @Column(nullable = false)
    private String name;
    @ManyToOne(optional = false)
    private ProjectImpl project;
    @Lob
    private String description;
    /**
     * New pipelines start enabled.
     */
    private boolean enabled = true;
    /**
     * Stored as the enum constant's name in a column of 16 characters; null while no type is set.
     */
    @Enumerated(EnumType.STRING)
    @Column(length = 16)
    private PipelineType type;
    /**
     * Owned outright: deleting the pipeline or replacing this reference deletes the old flow row.
     */
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true, targetEntity = FlowImpl.class)
    private Flow flow;
    /**
     * On load, Hibernate keys each entry by the stage's name property, so entries put here should
     * use the stage's name as key. A LinkedHashMap keeps insertion order in memory, but that order
     * is not the run order.
     */
    @OneToMany(targetEntity = StageImpl.class, mappedBy = "pipeline", cascade = CascadeType.ALL, orphanRemoval = true)
    @MapKey(name = "name")
    private Map<String, Stage> stages = new LinkedHashMap<>();
    /**
     * Loaded sorted by orderIndex; the LinkedHashSet keeps that order for iteration.
     */
    @OneToMany(targetEntity = FormalParameterImpl.class, mappedBy = "pipeline", cascade = CascadeType.ALL,
            orphanRemoval = true)
    @OrderBy("orderIndex")
    private Set<FormalParameter> formalParameters = new LinkedHashSet<>();

    protected PipelineImpl() {
    }

    /**
     * Gives the pipeline a random UUID. The project is cast to ProjectImpl, so other Project
     * implementations fail with a ClassCastException.
     */
    public PipelineImpl(@NotNull Project project, @NotNull String name, @NotNull Flow flow) {
        setId(UUID.randomUUID());
        this.project = (ProjectImpl) project;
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

    /**
     * Same object as getProject.
     */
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

    @Infoset
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Infoset
    @Nullable
    public PipelineType getType() {
        return type;
    }

    @Override
    public void setType(@Nullable PipelineType type) {
        this.type = type;
    }

    @NotNull
    @Override
    public Flow getFlow() {
        return flow;
    }

    @Infoset
    @NotNull
    public String getFlowName() {
        return flow.getName();
    }

    @NotNull
    @Override
    public Map<String, Stage> getStages() {
        return stages;
    }

    /**
     * The stages in the order the pipeline runs them, as an export renders them and a copy makes
     * them; the stage factory makes them, each last of its pipeline.
     */
    @Infoset(name = "stages", views = InfosetViews.Export.class)
    @NotNull
    public Collection<Stage> getStagesInOrder() {
        // Builds a new sorted list, so changing it leaves the map untouched. For example, stages
        // with indexes 2, 0 and 1 come out in the order 0, 1, 2.
        return stages.values().stream().sorted(Comparator.comparingInt(Stage::getIndex)).collect(Collectors.toList());
    }

    @Nullable
    @Override
    public Stage getStage(@NotNull String name) {
        // Null when no stage has that name.
        return stages.get(name);
    }

    @NotNull
    @Override
    public Set<FormalParameter> getFormalParameters() {
        return formalParameters;
    }

    @Nullable
    @Override
    public FormalParameter getFormalParameter(@NotNull String name) {
        // Scans the parameters in order and returns the first whose name equals the given one, or
        // null; the cost grows with the number of parameters.
        return formalParameters.stream().filter(formal -> formal.getName().equals(name)).findFirst().orElse(null);
    }
}
