package com.ralvibex.domain;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;

import org.jetbrains.annotations.NotNull;

/**
 * What a step waits on: another step of the job, and whether it waits for that step's start or
 * finish before it starts or finishes itself.
 */
@Embeddable
public class JobStepDependency {
    @ManyToOne(targetEntity = JobStepImpl.class, optional = false)
    private JobStep dependencyJobStep;
    @Enumerated(EnumType.STRING)
    @Column(name = "dependency_type", length = 16)
    private DependencyType type;

    protected JobStepDependency() {
    }

    public JobStepDependency(@NotNull JobStep dependencyJobStep, @NotNull DependencyType type) {
        this.dependencyJobStep = dependencyJobStep;
        this.type = type;
    }

    @NotNull
    public JobStep getDependencyJobStep() {
        return dependencyJobStep;
    }

    @NotNull
    public DependencyType getType() {
        return type;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof JobStepDependency && type == ((JobStepDependency) other).type
                && dependencyJobStep.equals(((JobStepDependency) other).dependencyJobStep);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dependencyJobStep, type);
    }

    /**
     * Whether the step depended on has got as far as the dependency needs.
     */
    public boolean isSatisfied() {
        JobStatus status = dependencyJobStep.getStatus();
        return status == JobStatus.completed || type == DependencyType.START_TO_START && status == JobStatus.running;
    }
}
