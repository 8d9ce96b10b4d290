/*
 * Maps a process step to ec_process_step with Envers auditing, including the fields inherited from
 * AbstractStep. It reads its process link without writing it, and it resolves the process,
 * application, component and project names through that process. The subcomponent and subprocedure
 * targets are kept as plain strings, and populateType derives the step type from them. The
 * attached parameters, credentials and notifiers are live lists, so edits to them change the
 * stored associations.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import java.util.ArrayList;
import java.util.List;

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
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.envers.NotAudited;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The processStep entity: a step of a process, which runs a command, a procedure or a component's
 * process, on the resources of its application tier.
 */
@javax.persistence.Entity(name = "ProcessStep")
@Table(name = "ec_process_step")
@org.hibernate.envers.Audited(targetAuditMode = org.hibernate.envers.RelationTargetAuditMode.NOT_AUDITED)
@org.hibernate.envers.AuditOverride(forClass = AbstractStep.class)
public class ProcessStepImpl extends AbstractStep implements ProcessStep {
    public static final EntityType TYPE = Type.processStep;

    @Column(nullable = false)
    private String name;
    /**
     * A read-only link: process_id is written by ProcessImpl's step list together with step_index,
     * so a step reaches the database only through that list.
     */
    @ManyToOne
    @JoinColumn(name = "process_id", insertable = false, updatable = false)
    private ProcessImpl process;
    @Lob
    private String description;
    private boolean tracked;
    /**
     * Excluded from auditing; setApplicationTier accepts only an ApplicationTierImpl.
     */
    @NotAudited
    @ManyToOne
    private ApplicationTierImpl applicationTier;
    private String subcomponent;
    private String subcomponentApplication;
    private String subcomponentProcess;
    @Enumerated(EnumType.STRING)
    private ProcessStepType processStepType;
    /**
     * Cascaded and orphan-removed, so replacing the sheet deletes the old one.
     */
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true, targetEntity = PropertySheetImpl.class)
    private PropertySheet actualParameters;
    @NotAudited
    @ManyToMany(targetEntity = FormalParameterImpl.class)
    @JoinTable(name = "ec_process_step_parameter")
    private List<FormalParameter> attachedParameters = new ArrayList<>();

    /**
     * Mapped by the notifier's processStep field; a notifier removed from the list is deleted.
     */
    @NotAudited
    @OneToMany(targetEntity = EmailNotifierImpl.class, mappedBy = "processStep", cascade = CascadeType.ALL,
            orphanRemoval = true)
    private List<EmailNotifier> emailNotifiers = new ArrayList<>();
    @NotAudited
    @ManyToMany(targetEntity = CredentialImpl.class)
    @JoinTable(name = "ec_process_step_credential")
    private List<PersistentCredential> attachedCredentials = new ArrayList<>();

    public ProcessStepImpl() {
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

    @Override
    public void setName(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    @Override
    public Process getProcess() {
        return process;
    }

    @Override
    public void setProcess(@NotNull Process process) {
        this.process = (ProcessImpl) process;
    }

    @Infoset
    @NotNull
    public String getProcessName() {
        // This getter needs process to be set, as do the application, component and project name
        // getters after it; getOwningProject below returns null instead.
        return process.getName();
    }

    @Infoset
    @Nullable
    public String getApplicationName() {
        // Delegates so the step reports the same container names as its process, with null for the
        // side that is not set.
        return process.getApplicationName();
    }

    @Infoset
    @Nullable
    public String getComponentName() {
        return process.getComponentName();
    }

    @Infoset
    @NotNull
    public String getProjectName() {
        return process.getProjectName();
    }

    @Nullable
    @Override
    public Project getOwningProject() {
        return process == null ? null : process.getOwningProject();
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
    @Override
    public boolean isTracked() {
        // Set from the project by ProcessImpl.propagateTracked, or directly through setTracked.
        return tracked;
    }

    @Override
    public void setTracked(boolean tracked) {
        this.tracked = tracked;
    }

    @Nullable
    @Override
    public ApplicationTier getApplicationTier() {
        return applicationTier;
    }

    @Override
    public void setApplicationTier(@Nullable ApplicationTier applicationTier) {
        // The cast means only an ApplicationTierImpl or null is accepted.
        this.applicationTier = (ApplicationTierImpl) applicationTier;
    }

    @Infoset
    @Nullable
    public String getApplicationTierName() {
        return applicationTier == null ? null : applicationTier.getName();
    }

    @Infoset
    @Nullable
    @Override
    public String getSubcomponent() {
        return subcomponent;
    }

    @Override
    public void setSubcomponent(@Nullable String subcomponent) {
        this.subcomponent = subcomponent;
    }

    @Infoset
    @Nullable
    @Override
    public String getSubcomponentApplication() {
        return subcomponentApplication;
    }

    @Override
    public void setSubcomponentApplication(@Nullable String subcomponentApplication) {
        this.subcomponentApplication = subcomponentApplication;
    }

    @Infoset
    @Nullable
    @Override
    public String getSubcomponentProcess() {
        return subcomponentProcess;
    }

    @Override
    public void setSubcomponentProcess(@Nullable String subcomponentProcess) {
        this.subcomponentProcess = subcomponentProcess;
    }

    /**
     * Delegates to AbstractStep, which holds the value that populateType reads through
     * getSubprocedure.
     */
    @Override
    public void setSubprocedure(@Nullable String subprocedure) {
        super.setSubprocedure(subprocedure);
    }

    @Override
    public void setSubproject(@Nullable String subproject) {
        super.setSubproject(subproject);
    }

    @Infoset
    @Nullable
    @Override
    public ProcessStepType getProcessStepType() {
        return processStepType;
    }

    @Override
    public void setProcessStepType(@Nullable ProcessStepType processStepType) {
        this.processStepType = processStepType;
    }

    @Override
    public void populateType() {
        // The checks run in a fixed order and the first match wins. Both subcomponent and
        // subcomponentProcess must be non-empty for process; with subcomponent "web" but no
        // subcomponentProcess, the step falls through to the later checks.
        if (subcomponent != null && !subcomponent.isEmpty() && subcomponentProcess != null && !subcomponentProcess.isEmpty()) {
            processStepType = ProcessStepType.process;
        } else if (getSubproject() != null && getSubproject().startsWith("/plugins/")) {
            processStepType = ProcessStepType.plugin;
        } else if (getSubprocedure() != null && !getSubprocedure().isEmpty()) {
            // Reached for an absent or non-plugin subproject with a non-empty subprocedure.
            processStepType = ProcessStepType.procedure;
        } else {
            // Nothing else matched, as when all fields are null or empty, so the type is command.
            processStepType = ProcessStepType.command;
        }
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

    /**
     * The names of the attached parameters, as "attachedParameters/formalParameterName".
     */
    @Infoset(name = "attachedParameters", childName = "formalParameterName", valueProperty = "name")
    @NotNull
    List<FormalParameter> getAttachedParameters() {
        return attachedParameters;
    }

    @Override
    public void attachParameter(@NotNull FormalParameter parameter) {
        // A parameter already attached, judged by equals, is skipped, so each appears once.
        if (!attachedParameters.contains(parameter)) {
            attachedParameters.add(parameter);
        }
    }

    @Override
    public boolean detachParameter(@NotNull String name) {
        // Removes all attached parameters with the name and reports whether any were removed.
        return attachedParameters.removeIf(parameter -> parameter.getName().equals(name));
    }

    @Nullable
    @Override
    public FormalParameter getFormalParameter(@NotNull String name) {
        // Returns the first attached parameter with the name, or null when none is attached under
        // it.
        return attachedParameters.stream().filter(parameter -> parameter.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public boolean isTransient() {
        // True until hasId reports an id.
        return !hasId();
    }

    @Override
    public String toString() {
        return "process step '" + name + "'";
    }

    @NotNull
    @Override
    public List<EmailNotifier> getEmailNotifiers() {
        return emailNotifiers;
    }

    @NotNull
    @Override
    public List<PersistentCredential> getAttachedCredentials() {
        // The live list behind ec_process_step_credential; changes alter the step's credentials on
        // flush.
        return attachedCredentials;
    }
}
