/*
 * Persists a dependency between two steps of a process in ec_process_dependency. The constructor
 * turns the source and target steps into embedded entity references, each stored in its own type
 * and id columns. The owning ProcessImpl keeps these rows in its cascaded dependency list. The
 * step names reported to the infoset are resolved on demand by searching the process's current
 * steps for the referenced id.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "ProcessDependency")
@Table(name = "ec_process_dependency",
        uniqueConstraints = @UniqueConstraint(columnNames = {"source_entity_id", "target_entity_id"}))
public class ProcessDependencyImpl extends AbstractEntity implements ProcessDependency {
    public static final EntityType TYPE = Type.processDependency;

    // Not optional: every row must name its process, which also owns it through the mappedBy list
    // in ProcessImpl.
    @ManyToOne(optional = false)
    private ProcessImpl process;
    @Embedded
    @AttributeOverrides({
            // The overrides give source and target their own column names, because both embed the
            // same EntityReference fields.
            @AttributeOverride(name = "type", column = @Column(name = "source_entity_type", length = 64)),
            @AttributeOverride(name = "id", column = @Column(name = "source_entity_id"))})
    private EntityReference source;
    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "type", column = @Column(name = "target_entity_type", length = 64)),
            @AttributeOverride(name = "id", column = @Column(name = "target_entity_id"))})
    private EntityReference target;
    // Starts at BranchType.getDefault(), so a new dependency meets the not-null column before any
    // setter runs.
    @Enumerated(EnumType.STRING)
    @Column(nullable = false)
    private BranchType branchType = BranchType.getDefault();
    @Enumerated(EnumType.STRING)
    private BranchConditionType branchConditionType;
    @Lob
    private String branchCondition;
    private String branchConditionName;

    // No-argument constructor for JPA.
    protected ProcessDependencyImpl() {
    }

    public ProcessDependencyImpl(@NotNull Process process, @NotNull ProcessStep source, @NotNull ProcessStep target) {
        // Only a ProcessImpl is accepted; the cast fails for other Process types.
        this.process = (ProcessImpl) process;
        this.source = EntityReference.to(source);
        this.target = EntityReference.to(target);
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @NotNull
    @Override
    public Process getProcess() {
        return process;
    }

    @NotNull
    @Override
    public EntityReference getSource() {
        return source;
    }

    @NotNull
    @Override
    public EntityReference getTarget() {
        return target;
    }

    @Infoset
    @Nullable
    public String getProcessStepName() {
        return stepName(source);
    }

    @Infoset
    @Nullable
    public String getTargetProcessStepName() {
        return stepName(target);
    }

    @Nullable
    private String stepName(@NotNull EntityReference step) {
        // Matches by id alone and takes the first step found, or null if the referenced step is no
        // longer in the process. For a source id held by the second of three steps, the second
        // step's name is returned.
        return process.getProcessSteps().stream().filter(candidate -> step.getId().equals(candidate.getId()))
                .map(ProcessStep::getName).findFirst().orElse(null);
    }

    @Infoset
    @NotNull
    @Override
    public BranchType getBranchType() {
        return branchType;
    }

    @Override
    public void setBranchType(@NotNull BranchType branchType) {
        this.branchType = branchType;
    }

    @Infoset
    @Nullable
    @Override
    public BranchConditionType getBranchConditionType() {
        return branchConditionType;
    }

    @Override
    public void setBranchConditionType(@Nullable BranchConditionType branchConditionType) {
        this.branchConditionType = branchConditionType;
    }

    @Infoset
    @Nullable
    @Override
    public String getBranchCondition() {
        return branchCondition;
    }

    @Override
    public void setBranchCondition(@Nullable String branchCondition) {
        this.branchCondition = branchCondition;
    }

    @Infoset
    @Nullable
    public String getBranchConditionName() {
        return branchConditionName;
    }

    @Override
    public void setBranchConditionName(@Nullable String branchConditionName) {
        this.branchConditionName = branchConditionName;
    }
}
