/*
 * Maps a project to the ec_project table and holds its own settings, plus lists of the objects
 * that point back at it through their project field. The lists differ in how much the project
 * manages: some cascade everything and delete removed entries, some cascade only deletion, and
 * some only mirror the children's side. Lookups by name scan these lists in memory. The Infoset
 * getters decide what an export shows, and they filter out application revisions and flows that
 * belong to pipelines, stages or gates. Envers audits the project's own columns but none of the
 * collections.
 */
package com.ralvibex.domain;

import com.google.common.collect.Collections2;
import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.persistence.EntityType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.envers.NotAudited;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "Project")
@Table(name = "ec_project")
@org.hibernate.envers.Audited(targetAuditMode = org.hibernate.envers.RelationTargetAuditMode.NOT_AUDITED)
public class ProjectImpl extends AbstractImpersonatable implements Project, ProjectRelative, Trackable {
    /**
     * Returned by getEntityType for every project.
     */
    public static final EntityType TYPE = Type.project;

    /**
     * Unique and required, so a name identifies one project; getCanonicalPath builds the path from
     * it, and renaming changes that path.
     */
    @Column(unique = true, nullable = false)
    private String name;
    @Lob
    private String description;
    private String workspaceName;
    private String resourceName;
    private boolean tracked;
    /**
     * Any non-null value marks the project for the background deleter; isMarkedForDelete never
     * looks at the byte itself.
     */
    private Byte deleted;
    /**
     * Null until first set; the setter takes an int, so once set it cannot go back to null through
     * this class.
     */
    private Integer firstUsableRevision;
    /**
     * The plugin row holds the key, so clearing this field alone changes nothing stored; deleting
     * the project deletes its plugin.
     */
    @NotAudited
    @OneToOne(targetEntity = PluginImpl.class, mappedBy = "project", cascade = CascadeType.REMOVE)
    private Plugin plugin;
    /**
     * Cascade ALL with orphan removal: saving the project stores added procedures, and removing
     * one from the list deletes its row on flush; the next three lists behave the same way.
     */
    @NotAudited
    @OneToMany(targetEntity = ProcedureImpl.class, mappedBy = "project", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<Procedure> procedures = new ArrayList<>();
    @NotAudited
    @OneToMany(targetEntity = ApplicationImpl.class, mappedBy = "project", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<Application> applications = new ArrayList<>();
    @NotAudited
    @OneToMany(targetEntity = ComponentImpl.class, mappedBy = "project", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<Component> components = new ArrayList<>();
    @NotAudited
    @OneToMany(targetEntity = ScheduleImpl.class, mappedBy = "project", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<Schedule> schedules = new ArrayList<>();
    @NotAudited
    @OneToMany(targetEntity = WorkflowDefinitionImpl.class, mappedBy = "project", cascade = CascadeType.ALL,
            orphanRemoval = true)
    private List<WorkflowDefinition> workflowDefinitions = new ArrayList<>();
    /**
     * Only deletion cascades here: deleting the project removes its credentials, but adding one to
     * this list does not store it.
     */
    @NotAudited
    @OneToMany(targetEntity = CredentialImpl.class, mappedBy = "project", cascade = CascadeType.REMOVE)
    private List<PersistentCredential> credentials = new ArrayList<>();
    /**
     * No cascade: the list only reflects environments whose project field points here. Changing
     * the list stores or deletes nothing, so the child's own reference has to be set.
     */
    @NotAudited
    @OneToMany(targetEntity = EnvironmentImpl.class, mappedBy = "project")
    private List<Environment> environments = new ArrayList<>();
    @NotAudited
    @OneToMany(targetEntity = EnvironmentTemplateImpl.class, mappedBy = "project", cascade = CascadeType.REMOVE)
    private List<EnvironmentTemplate> environmentTemplates = new ArrayList<>();
    @NotAudited
    @OneToMany(targetEntity = ResourceTemplateImpl.class, mappedBy = "project", cascade = CascadeType.REMOVE)
    private List<ResourceTemplate> resourceTemplates = new ArrayList<>();
    /**
     * Pipelines, releases, stages and flows cascade nothing from here either, and are written
     * through their own project field.
     */
    @NotAudited
    @OneToMany(targetEntity = PipelineImpl.class, mappedBy = "project")
    private List<Pipeline> pipelines = new ArrayList<>();
    @NotAudited
    @OneToMany(targetEntity = ReleaseImpl.class, mappedBy = "project")
    private List<Release> releases = new ArrayList<>();
    @NotAudited
    @OneToMany(targetEntity = StageImpl.class, mappedBy = "project")
    private List<Stage> stages = new ArrayList<>();
    @NotAudited
    @OneToMany(targetEntity = FlowImpl.class, mappedBy = "project")
    private List<Flow> flows = new ArrayList<>();

    /**
     * For JPA, which fills the fields when it loads a row.
     */
    protected ProjectImpl() {
    }

    /**
     * Only the name is set; the lists start empty, tracked starts false and the other fields start
     * null.
     */
    public ProjectImpl(@NotNull String name) {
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
    public String getWorkspaceName() {
        return workspaceName;
    }

    @Override
    public void setWorkspaceName(@Nullable String workspaceName) {
        this.workspaceName = workspaceName;
    }

    @Infoset
    @Nullable
    public String getResourceName() {
        return resourceName;
    }

    @Override
    public void setResourceName(@Nullable String resourceName) {
        this.resourceName = resourceName;
    }

    @Infoset
    @Override
    public boolean isTracked() {
        return tracked;
    }

    @Override
    public void setTracked(boolean tracked) {
        this.tracked = tracked;
    }

    @Override
    public void setFirstUsableRevision(int firstUsableRevision) {
        this.firstUsableRevision = firstUsableRevision;
    }

    @NotNull
    @Override
    public Project getOwningProject() {
        // A project belongs to itself, so code that climbs from any ProjectRelative to its project
        // also works when it is handed the project.
        return this;
    }

    @Override
    public boolean isMarkedForDelete() {
        return deleted != null;
    }

    @Override
    public void setDeleted(@Nullable Byte deleted) {
        this.deleted = deleted;
    }

    @Nullable
    @Override
    public Procedure getProcedure(@NotNull String name) {
        // Scans the loaded list for the first exact, case-sensitive name match and returns null
        // when there is none; the other name lookups here work the same way, with the extra
        // filters noted on each.
        return procedures.stream().filter(procedure -> procedure.getName().equals(name)).findFirst().orElse(null);
    }

    /**
     * The procedures of the project; adding or removing one stores or deletes it.
     */
    @Infoset(views = InfosetViews.Export.class)
    @NotNull
    public List<Procedure> getProcedures() {
        return procedures;
    }

    /**
     * The applications of the project, their revisions among them; adding or removing one stores
     * or deletes it.
     */
    @NotNull
    public List<Application> getApplications() {
        return applications;
    }

    /**
     * The applications of the project, without their revisions; adding or removing one stores or
     * deletes it.
     */
    @Infoset(name = "applications", views = InfosetViews.Export.class)
    @NotNull
    Collection<Application> getCurrentApplications() {
        // A live Guava view: later changes to applications show through it, and adding an
        // application with a revision id through the view throws IllegalArgumentException. Entries
        // with a revision id are revisions, so the export lists only current applications.
        return Collections2.filter(applications, application -> application.getRevisionId() == null);
    }

    /**
     * The master components of the project; adding or removing one stores or deletes it.
     */
    @Infoset(views = InfosetViews.Export.class)
    @NotNull
    public List<Component> getComponents() {
        return components;
    }

    @Nullable
    @Override
    public Application getApplication(@NotNull String name) {
        // Both conditions are needed: a revision can share its application's name, and without the
        // revision check it could be found first.
        return applications.stream().filter(application -> application.getRevisionId() == null
                && application.getName().equals(name)).findFirst().orElse(null);
    }

    /**
     * The credentials of the project; the credential factory stores and deletes them.
     */
    @Infoset(views = InfosetViews.Export.class)
    @NotNull
    public List<PersistentCredential> getCredentials() {
        return credentials;
    }

    @Nullable
    @Override
    public PersistentCredential getCredential(@NotNull String name) {
        return credentials.stream().filter(credential -> credential.getName().equals(name)).findFirst().orElse(null);
    }

    /**
     * The environments of the project; the environment factory stores and deletes them.
     */
    @Infoset(views = InfosetViews.Export.class)
    @NotNull
    public List<Environment> getEnvironments() {
        return environments;
    }

    /**
     * The flows of the project, not those its pipelines, stages and gates run by; the flows are
     * stored and deleted with their project.
     */
    @Infoset(name = "flows", views = InfosetViews.Export.class)
    @NotNull
    Collection<Flow> getProjectFlows() {
        // Also a live view; because of the cast, every flow in the list has to be a FlowImpl, or
        // reading the view throws ClassCastException.
        return Collections2.filter(flows, flow -> flow.getPipeline() == null && flow.getStage() == null
                && ((FlowImpl) flow).getGate() == null);
    }

    /**
     * The environment templates of the project, which are stored with their project.
     */
    @Infoset(views = InfosetViews.Export.class)
    @NotNull
    public List<EnvironmentTemplate> getEnvironmentTemplates() {
        return environmentTemplates;
    }

    /**
     * The resource templates of the project, which are stored with their project.
     */
    @Infoset(views = InfosetViews.Export.class)
    @NotNull
    public List<ResourceTemplate> getResourceTemplates() {
        return resourceTemplates;
    }

    /**
     * The pipelines of the project; the pipeline and stage factories make them.
     */
    @Infoset(views = InfosetViews.Export.class)
    @NotNull
    public List<Pipeline> getPipelines() {
        return pipelines;
    }

    /**
     * The releases of the project, which are stored with their project.
     */
    @Infoset(views = InfosetViews.Export.class)
    @NotNull
    public List<Release> getReleases() {
        return releases;
    }

    @Nullable
    @Override
    public EnvironmentTemplate getEnvironmentTemplate(@NotNull String name) {
        return environmentTemplates.stream().filter(template -> template.getName().equals(name)).findFirst().orElse(null);
    }

    @Nullable
    @Override
    public ResourceTemplate getResourceTemplate(@NotNull String name) {
        return resourceTemplates.stream().filter(template -> template.getName().equals(name)).findFirst().orElse(null);
    }

    @Nullable
    @Override
    public Pipeline getPipeline(@NotNull String name) {
        return pipelines.stream().filter(pipeline -> pipeline.getName().equals(name)).findFirst().orElse(null);
    }

    @Nullable
    @Override
    public Release getRelease(@NotNull String name) {
        return releases.stream().filter(release -> release.getName().equals(name)).findFirst().orElse(null);
    }

    /**
     * The project's stage of that name, of no pipeline, or null.
     */
    @Nullable
    @Override
    public Stage getStage(@NotNull String name) {
        // Stages inside a pipeline are skipped, so a pipeline stage with the same name as a
        // project stage is never returned here.
        return stages.stream().filter(stage -> stage.getPipeline() == null && stage.getName().equals(name)).findFirst()
                .orElse(null);
    }

    @Nullable
    @Override
    public Component getComponent(@NotNull String name) {
        return components.stream().filter(component -> component.getName().equals(name)).findFirst().orElse(null);
    }

    @Nullable
    @Override
    public Schedule getSchedule(@NotNull String name) {
        return schedules.stream().filter(schedule -> schedule.getName().equals(name)).findFirst().orElse(null);
    }

    /**
     * The schedules of the project; adding or removing one stores or deletes it.
     */
    @Infoset(views = InfosetViews.Export.class)
    @NotNull
    public List<Schedule> getSchedules() {
        return schedules;
    }

    @Nullable
    @Override
    public Property<?> getProperty(@NotNull String name) {
        // Returns null when the project has no sheet; otherwise the sheet's lookup applies, which
        // ignores case, unlike the list lookups above.
        return getPropertySheet() == null ? null : getPropertySheet().getProperty(name);
    }

    @Nullable
    @Override
    public Plugin getPlugin() {
        return plugin;
    }

    @Override
    public void setPlugin(@Nullable Plugin plugin) {
        this.plugin = plugin;
    }

    @Infoset
    @Nullable
    public String getPluginName() {
        // Exports the plugin by name instead of as a nested object; null when there is no plugin.
        return plugin == null ? null : plugin.getName();
    }

    @Nullable
    @Override
    public WorkflowDefinition getWorkflowDefinition(@NotNull String name) {
        return workflowDefinitions.stream().filter(definition -> definition.getName().equals(name)).findFirst()
                .orElse(null);
    }

    /**
     * The workflow definitions of the project; adding or removing one stores or deletes it.
     */
    @Infoset(views = InfosetViews.Export.class)
    @NotNull
    public List<WorkflowDefinition> getWorkflowDefinitions() {
        return workflowDefinitions;
    }
}
