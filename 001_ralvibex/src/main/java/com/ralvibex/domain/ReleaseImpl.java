/*
 * Persists a release in ec_release: its name, owning project, description, attached pipeline,
 * deployer, status, planned dates, actual parameters and notes. The public constructor gives a new
 * release a random id and the PLANNED status, and setters supply the rest. The deployer, parameter
 * sheet and notes belong to the release, so JPA saves and deletes them with it, while the pipeline
 * is only referenced. Two values are never stored: the pipeline name given before a pipeline is
 * attached, and the last flow runtime, which a caller sets after loading.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.persistence.EntityType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "Release")
@Table(name = "ec_release")
public class ReleaseImpl extends AbstractPropertySheetContainer implements Release {
    public static final EntityType TYPE = Type.release;

    @Column(nullable = false)
    private String name;
    /**
     * Every release must have a project; the constructor casts the given Project to ProjectImpl,
     * so another implementation fails with a ClassCastException.
     */
    @ManyToOne(optional = false)
    private ProjectImpl project;
    @Lob
    private String description;
    /**
     * Not cascaded: deleting the release leaves the pipeline in place.
     */
    @ManyToOne
    private PipelineImpl pipeline;
    /** The name of the pipeline that an import or a copy gives before the pipeline is attached. */
    @Transient
    private String pipelineName;
    /**
     * Owned by the release: replacing it or setting it to null removes the old deployer row when
     * the change is flushed.
     */
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true, targetEntity = DeployerImpl.class)
    private Deployer deployer;
    /**
     * Stored as the constant's name, which fits in the 16 characters.
     */
    @Enumerated(EnumType.STRING)
    @Column(length = 16)
    private ReleaseStatus releaseStatus;
    /**
     * Only the date is kept, so a time of day set here is lost on saving.
     */
    @Temporal(TemporalType.DATE)
    private Date plannedStartTime;
    @Temporal(TemporalType.DATE)
    private Date plannedEndTime;
    /**
     * Owned like the deployer: a replaced or cleared sheet is removed on flush.
     */
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true, targetEntity = PropertySheetImpl.class)
    private PropertySheet actualParameters;
    /**
     * Each note's release field holds the link; a note dropped from this list is deleted on flush,
     * and loading orders the list by creation time.
     */
    @OneToMany(targetEntity = NoteImpl.class, mappedBy = "release", cascade = CascadeType.ALL, orphanRemoval = true)
    @OrderBy("createTime")
    private List<Note> notes = new ArrayList<>();
    /** The release's last run, shown with it. */
    @Transient
    private FlowRuntime flowRuntime;

    protected ReleaseImpl() {
    }

    public ReleaseImpl(@NotNull Project project, @NotNull String name) {
        // The id is set at construction, so a release has its identity before it is first saved.
        setId(UUID.randomUUID());
        this.project = (ProjectImpl) project;
        this.name = name;
        releaseStatus = ReleaseStatus.PLANNED;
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

    @Nullable
    @Override
    public Pipeline getPipeline() {
        return pipeline;
    }

    /**
     * The stage of that name of the release's pipeline, or null.
     */
    @Nullable
    @Override
    public Stage getStage(@NotNull String name) {
        // Delegates to the attached pipeline; with none attached every name gives null.
        return pipeline == null ? null : pipeline.getStage(name);
    }

    @Infoset
    @Nullable
    @Override
    public String getPipelineName() {
        // Once a pipeline is attached its own name wins; before that the value passed to
        // setPipelineName is returned, e.g. an import that set "Deploy" reads back "Deploy".
        return pipeline == null ? pipelineName : pipeline.getName();
    }

    public void setPipelineName(@Nullable String pipelineName) {
        this.pipelineName = pipelineName;
    }

    @Infoset
    @Nullable
    public String getPipelineProjectName() {
        return pipeline == null ? null : pipeline.getProjectName();
    }

    @Override
    public void attachPipeline(@NotNull Pipeline pipeline) {
        // Leaves pipelineName as it was; getPipelineName ignores it from now on.
        this.pipeline = (PipelineImpl) pipeline;
    }

    @Infoset(views = InfosetViews.Export.class)
    @Nullable
    @Override
    public Deployer getDeployer() {
        return deployer;
    }

    @Override
    public void setDeployer(@Nullable Deployer deployer) {
        this.deployer = deployer;
    }

    @Infoset
    @Nullable
    @Override
    public ReleaseStatus getReleaseStatus() {
        return releaseStatus;
    }

    @Override
    public void setReleaseStatus(@Nullable ReleaseStatus releaseStatus) {
        // No transition is checked: any status, or null, may follow any other.
        this.releaseStatus = releaseStatus;
    }

    @Infoset(name = "plannedStartDate")
    @Nullable
    public Date getPlannedStartTime() {
        return plannedStartTime;
    }

    @Override
    public void setPlannedStartTime(@Nullable Date plannedStartTime) {
        this.plannedStartTime = plannedStartTime;
    }

    @Infoset(name = "plannedEndDate")
    @Nullable
    public Date getPlannedEndTime() {
        return plannedEndTime;
    }

    @Override
    public void setPlannedEndTime(@Nullable Date plannedEndTime) {
        this.plannedEndTime = plannedEndTime;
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

    @Infoset(views = InfosetViews.Export.class)
    @NotNull
    @Override
    public List<Note> getNotes() {
        // The live list: changes to it change the notes that are stored.
        return notes;
    }

    @Nullable
    @Override
    public Note getNote(@NotNull String name) {
        // Linear search for the first note whose name equals the given one exactly; null when none
        // matches.
        return notes.stream().filter(note -> note.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public void addNote(@NotNull Note note) {
        // Skips a note equal to one already in the list; two different notes with the same name
        // can still both be added, and getNote finds the earlier.
        if (!notes.contains(note)) {
            notes.add(note);
        }
    }

    @Override
    public void removeNote(@NotNull Note note) {
        notes.remove(note);
    }

    @Infoset(views = InfosetViews.ReleaseRun.class)
    @Nullable
    public FlowRuntime getFlowRuntime() {
        // Null unless setFlowRuntime was called on this instance since it was loaded.
        return flowRuntime;
    }

    public void setFlowRuntime(@Nullable FlowRuntime flowRuntime) {
        this.flowRuntime = flowRuntime;
    }
}
