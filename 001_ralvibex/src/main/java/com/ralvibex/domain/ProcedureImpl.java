/*
 * Persists a project's procedure as a JPA entity in ec_procedure, where names must be unique
 * within a project. Envers records the procedure's own columns in audit history, while steps,
 * formal parameters, email notifiers and attached credentials are not audited. Steps, parameters
 * and notifiers are owned with cascade ALL and orphan removal, so removing one from its collection
 * deletes it. Credentials are only linked through the ec_procedure_credential join table. Step
 * order is the list position saved in step_index. A new procedure copies its project's tracked
 * flag, which propagateTracked then passes on to steps.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.persistence.EntityType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.OrderColumn;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.hibernate.envers.NotAudited;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "Procedure")
@Table(name = "ec_procedure", uniqueConstraints = @UniqueConstraint(columnNames = {"project_id", "name"}))
@org.hibernate.envers.Audited(targetAuditMode = org.hibernate.envers.RelationTargetAuditMode.NOT_AUDITED)
public class ProcedureImpl extends AbstractImpersonatable implements Procedure, ProjectRelative, Trackable {
    public static final EntityType TYPE = Type.procedure;

    @Column(nullable = false)
    private String name;
    @ManyToOne(optional = false)
    private ProjectImpl project;
    @Lob
    private String description;
    @Lob
    private String jobNameTemplate;
    private String resourceName;
    private String workspaceName;
    private String timeLimit;
    @Enumerated(EnumType.STRING)
    private TimeLimitUnits timeLimitUnits;
    // Copied from the project at construction; setTracked later changes only this procedure, not
    // its project or existing steps.
    private boolean tracked;
    // One-way link through a non-null procedure_id column on the step rows. The list position is
    // written to step_index, so moving a step, say from position 2 to 0, renumbers the steps in
    // between when the procedure is saved.
    @NotAudited
    @OneToMany(targetEntity = ProcedureStepImpl.class, cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "procedure_id", nullable = false)
    @OrderColumn(name = "step_index")
    private List<ProcedureStep> steps = new ArrayList<>();
    // Loaded sorted by orderIndex; the LinkedHashSet keeps that order for iteration.
    @NotAudited
    @OneToMany(targetEntity = FormalParameterImpl.class, mappedBy = "procedure", cascade = CascadeType.ALL,
            orphanRemoval = true)
    @OrderBy("orderIndex")
    private Set<FormalParameter> formalParameters = new LinkedHashSet<>();

    // Owned by the notifiers' procedure reference; removing one from this list deletes it.
    @NotAudited
    @OneToMany(targetEntity = EmailNotifierImpl.class, mappedBy = "procedure", cascade = CascadeType.ALL,
            orphanRemoval = true)
    private List<EmailNotifier> emailNotifiers = new ArrayList<>();
    // Shared, not owned: removing a credential from this list removes only its join row, not the
    // credential itself.
    @NotAudited
    @ManyToMany(targetEntity = CredentialImpl.class)
    @JoinTable(name = "ec_procedure_credential")
    private List<PersistentCredential> attachedCredentials = new ArrayList<>();

    protected ProcedureImpl() {
    }

    // The project is cast to ProjectImpl, so other Project implementations fail with a
    // ClassCastException. No id is set here, unlike the pipeline and note constructors.
    public ProcedureImpl(@NotNull Project project, @NotNull String name) {
        this.project = (ProjectImpl) project;
        this.name = name;
        // Takes the project's flag as it is now; later changes to the project's flag do not reach
        // this procedure.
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
    public String getJobNameTemplate() {
        return jobNameTemplate;
    }

    @Override
    public void setJobNameTemplate(@Nullable String jobNameTemplate) {
        this.jobNameTemplate = jobNameTemplate;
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
    public String getTimeLimit() {
        return timeLimit;
    }

    @Override
    public void setTimeLimit(@Nullable String timeLimit) {
        this.timeLimit = timeLimit;
    }

    @Infoset
    @Nullable
    public TimeLimitUnits getTimeLimitUnits() {
        return timeLimitUnits;
    }

    @Override
    public void setTimeLimitUnits(@Nullable TimeLimitUnits timeLimitUnits) {
        this.timeLimitUnits = timeLimitUnits;
    }

    @Infoset
    public boolean isTracked() {
        return tracked;
    }

    public void setTracked(boolean tracked) {
        this.tracked = tracked;
    }

    @Infoset(views = InfosetViews.Export.class)
    @NotNull
    @Override
    public List<ProcedureStep> getSteps() {
        return steps;
    }

    @Nullable
    @Override
    public ProcedureStep getStep(@NotNull String name) {
        // Scans the steps in run order and returns the first whose name matches, or null.
        return steps.stream().filter(step -> step.getName().equals(name)).findFirst().orElse(null);
    }

    @NotNull
    @Override
    public Set<FormalParameter> getFormalParameters() {
        return formalParameters;
    }

    @Nullable
    @Override
    public FormalParameter getFormalParameter(@NotNull String name) {
        // Scans the parameters in orderIndex order and returns the first whose name matches, or
        // null.
        return formalParameters.stream().filter(formal -> formal.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public boolean isTransient() {
        // True exactly when hasId reports no id, so a procedure from the public constructor stays
        // transient until it gets an id.
        return !hasId();
    }

    @Override
    public void propagateTracked(@NotNull ProcedureStep step) {
        // Copies this procedure's current flag onto the step, e.g. a tracked procedure calls
        // setTracked(true). The step is not added to the step list.
        step.setTracked(tracked);
    }

    @NotNull
    @Override
    public List<EmailNotifier> getEmailNotifiers() {
        return emailNotifiers;
    }

    @NotNull
    @Override
    public List<PersistentCredential> getAttachedCredentials() {
        return attachedCredentials;
    }
}
