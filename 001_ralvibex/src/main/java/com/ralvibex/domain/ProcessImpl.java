/*
 * Maps a process of an application or a component to ec_process as an Envers-audited entity. The
 * public constructor sets exactly one of the application and component links, and getContainer,
 * getOwningProject and the name getters use whichever is present. The process owns its ordered
 * steps, dependencies, formal parameters and email notifiers through cascaded collections with
 * orphan removal, so editing the returned collections adds, deletes or reorders stored rows. Steps
 * take their tracking flag from the owning project through propagateTracked.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.persistence.EntityType;

import java.util.ArrayList;
import java.util.Collection;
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

import org.hibernate.envers.NotAudited;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "Process")
@Table(name = "ec_process")
@org.hibernate.envers.Audited(targetAuditMode = org.hibernate.envers.RelationTargetAuditMode.NOT_AUDITED)
public class ProcessImpl extends AbstractImpersonatable implements Process {
    public static final EntityType TYPE = Type.process;

    @Column(nullable = false)
    private String name;
    /**
     * Set for an application's process, with component left null; the reverse holds for a
     * component's process.
     */
    @ManyToOne
    private ApplicationImpl application;
    @ManyToOne
    private ComponentImpl component;
    @Lob
    private String description;
    private String workspaceName;
    private String timeLimit;
    @Enumerated(EnumType.STRING)
    private TimeLimitUnits timeLimitUnits;
    @Enumerated(EnumType.STRING)
    private ProcessType processType;
    /**
     * This side writes process_id and step_index for each step, since ProcessStepImpl maps that
     * column read-only; list position is persisted, so moving a step reorders it on flush.
     */
    @NotAudited
    @OneToMany(targetEntity = ProcessStepImpl.class, cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "process_id", nullable = false)
    @OrderColumn(name = "step_index")
    private List<ProcessStep> processSteps = new ArrayList<>();
    /**
     * Mapped by ProcessDependencyImpl.process; removing a dependency from the list deletes its
     * row.
     */
    @NotAudited
    @OneToMany(targetEntity = ProcessDependencyImpl.class, mappedBy = "process", cascade = CascadeType.ALL,
            orphanRemoval = true)
    private List<ProcessDependency> processDependencies = new ArrayList<>();
    /**
     * Loaded in orderIndex order into a LinkedHashSet, which keeps that order while iterating and
     * holds each parameter once.
     */
    @NotAudited
    @OneToMany(targetEntity = FormalParameterImpl.class, mappedBy = "process", cascade = CascadeType.ALL,
            orphanRemoval = true)
    @OrderBy("orderIndex")
    private Set<FormalParameter> formalParameters = new LinkedHashSet<>();

    @NotAudited
    @OneToMany(targetEntity = EmailNotifierImpl.class, mappedBy = "process", cascade = CascadeType.ALL,
            orphanRemoval = true)
    private List<EmailNotifier> emailNotifiers = new ArrayList<>();
    @NotAudited
    @ManyToMany(targetEntity = CredentialImpl.class)
    @JoinTable(name = "ec_process_credential")
    private List<PersistentCredential> attachedCredentials = new ArrayList<>();

    protected ProcessImpl() {
    }

    /**
     * A new process of the container: an application or a component.
     */
    public ProcessImpl(@NotNull ProcessContainer container, @NotNull String name) {
        // Any container that is not an Application is cast to ComponentImpl, so the argument must
        // be an application or a ComponentImpl.
        if (container instanceof Application) {
            application = (ApplicationImpl) container;
        } else {
            component = (ComponentImpl) container;
        }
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

    @Nullable
    @Override
    public Application getApplication() {
        return application;
    }

    @Nullable
    @Override
    public Component getComponent() {
        return component;
    }

    @Infoset
    @Nullable
    public String getApplicationName() {
        return application == null ? null : application.getName();
    }

    @Infoset
    @Nullable
    public String getComponentName() {
        return component == null ? null : component.getName();
    }

    @Infoset
    @NotNull
    public String getProjectName() {
        return getOwningProject().getName();
    }

    /**
     * The application or component the process belongs to.
     */
    @NotNull
    public ProcessContainer getContainer() {
        // The application is returned when it is set; otherwise the component is returned.
        return application != null ? application : component;
    }

    @NotNull
    @Override
    public EntityReference getContainerReference() {
        return EntityReference.to(getContainer());
    }

    @NotNull
    @Override
    public Project getOwningProject() {
        // Follows the same preference as getContainer to reach the project.
        return application != null ? application.getProject() : component.getProject();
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
    @Nullable
    public ProcessType getProcessType() {
        return processType;
    }

    @Override
    public void setProcessType(@Nullable ProcessType processType) {
        this.processType = processType;
    }

    @Infoset(views = InfosetViews.Export.class)
    @NotNull
    @Override
    public List<ProcessStep> getProcessSteps() {
        return processSteps;
    }

    @Nullable
    @Override
    public ProcessStep getProcessStep(@NotNull String name) {
        // A linear search by name that returns the first match or null; if two steps share a name,
        // the earlier one in list order is returned.
        return processSteps.stream().filter(step -> step.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public void removeProcessStep(@NotNull ProcessStep step) {
        // Removing the step from the ordered list triggers orphan removal, which deletes the step
        // and shifts the step_index of later steps.
        processSteps.remove(step);
    }

    @Infoset(views = InfosetViews.Export.class)
    @NotNull
    @Override
    public Collection<ProcessDependency> getProcessDependencies() {
        return processDependencies;
    }

    @NotNull
    @Override
    public Set<FormalParameter> getFormalParameters() {
        return formalParameters;
    }

    @Nullable
    @Override
    public FormalParameter getFormalParameter(@NotNull String name) {
        // Iterates in orderIndex order and returns the first parameter with that name, or null.
        return formalParameters.stream().filter(formal -> formal.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public boolean isTransient() {
        return !hasId();
    }

    @Override
    public void propagateTracked(@NotNull ProcessStep step) {
        // Copies the project's current flag once; later changes to the project do not reach the
        // step unless this is called again.
        step.setTracked(getOwningProject().isTracked());
    }

    @NotNull
    @Override
    public List<EmailNotifier> getEmailNotifiers() {
        return emailNotifiers;
    }

    @NotNull
    @Override
    public List<PersistentCredential> getAttachedCredentials() {
        // The live list backing the ec_process_credential join table; edits change the attached
        // credentials on flush.
        return attachedCredentials;
    }
}
