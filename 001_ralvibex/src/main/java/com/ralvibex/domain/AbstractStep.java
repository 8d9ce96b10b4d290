/*
 * Holds a step's command and how it runs: shell, directory, resource, workspace, subprocedure,
 * flags, condition and time limit. There are three ways to fill these. setStepProperties and
 * setProcessStepProperties merge the non-null values of their arguments, and copyStepProperties
 * copies every field from another step. getType decides between running the command and calling a
 * subprocedure. The static helpers turn a sheet's string properties into actual parameters.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;
import javax.persistence.MappedSuperclass;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What procedure steps and job steps share: the work a step does and where it runs.
 */
@MappedSuperclass
public abstract class AbstractStep extends AbstractImpersonatable {
    @Lob
    private String command;
    private String shell;
    @Lob
    private String workingDirectory;
    private String resourceName;
    private String workspaceName;
    private String subprocedure;
    private String subproject;
    private boolean parallel;
    private boolean alwaysRun;
    private boolean broadcast;
    @Lob
    @Column(name = "run_condition")
    private String condition;
    /**
     * The time limit is kept as a string, with its units apart. Neither merge method touches these
     * two fields; only their setters and copyStepProperties do.
     */
    private String timeLimit;
    @Enumerated(EnumType.STRING)
    private TimeLimitUnits timeLimitUnits;

    /**
     * The string property as the parameter value it holds.
     */
    @NotNull
    public static ActualParameter createActualParameter(@NotNull StringProperty property) {
        return new ActualParameter(property.getName(), property.getValue());
    }

    @NotNull
    public static Collection<ActualParameter> createActualParameters(@NotNull PropertySheet parameters) {
        Collection<ActualParameter> actuals = new ArrayList<>();
        for (Property<?> property : parameters.getProperties().values()) {
            if (property instanceof StringProperty) {
                actuals.add(createActualParameter((StringProperty) property));
            }
        }
        return actuals;
    }

    /**
     * Copies the properties the arguments give, leaving the others.
     */
    public void setStepProperties(@NotNull StepProperties args) {
        // A null argument means "leave as is", so this method cannot clear a field to null. The
        // time limit and its units are not touched.
        command = args.getCommand() != null ? args.getCommand() : command;
        shell = args.getShell() != null ? args.getShell() : shell;
        workingDirectory = args.getWorkingDirectory() != null ? args.getWorkingDirectory() : workingDirectory;
        resourceName = args.getResourceName() != null ? args.getResourceName() : resourceName;
        workspaceName = args.getWorkspaceName() != null ? args.getWorkspaceName() : workspaceName;
        subprocedure = args.getSubprocedure() != null ? args.getSubprocedure() : subprocedure;
        subproject = args.getSubproject() != null ? args.getSubproject() : subproject;
        // The flags arrive as Boolean. Example: isParallel() returning null keeps parallel true;
        // returning FALSE sets it to false.
        parallel = args.isParallel() != null ? args.isParallel() : parallel;
        alwaysRun = args.isAlwaysRun() != null ? args.isAlwaysRun() : alwaysRun;
        broadcast = args.isBroadcast() != null ? args.isBroadcast() : broadcast;
        condition = args.getCondition() != null ? args.getCondition() : condition;
    }

    /**
     * Copies the properties of a process step the arguments give, leaving the others.
     */
    public void setProcessStepProperties(@NotNull ProcessStepProperties args) {
        // Only the command, shell, working directory and workspace can change here. The resource,
        // subprocedure, subproject, flags, condition and time limit stay as they were.
        command = args.getCommand() != null ? args.getCommand() : command;
        shell = args.getShell() != null ? args.getShell() : shell;
        workingDirectory = args.getWorkingDirectory() != null ? args.getWorkingDirectory() : workingDirectory;
        workspaceName = args.getWorkspaceName() != null ? args.getWorkspaceName() : workspaceName;
    }

    /**
     * Copies every property of the other step, as a job step takes those of the procedure step it
     * runs.
     */
    public void copyStepProperties(@NotNull AbstractStep from) {
        // Unlike the merges, this copies every step field, nulls included, and also the time limit
        // and its units. The credential, property sheet, id and audit fields are left alone.
        command = from.command;
        shell = from.shell;
        workingDirectory = from.workingDirectory;
        resourceName = from.resourceName;
        workspaceName = from.workspaceName;
        subprocedure = from.subprocedure;
        subproject = from.subproject;
        parallel = from.parallel;
        alwaysRun = from.alwaysRun;
        broadcast = from.broadcast;
        condition = from.condition;
        timeLimit = from.timeLimit;
        timeLimitUnits = from.timeLimitUnits;
    }

    /**
     * A step with a subprocedure calls it; any other runs its command.
     */
    @NotNull
    public StepType getType() {
        // A step with a subprocedure such as build is a procedure step even when it also has a
        // command.
        return StringUtil.isEmpty(subprocedure) ? StepType.command : StepType.procedure;
    }

    @Infoset
    @Nullable
    public String getCommand() {
        return command;
    }

    public void setCommand(@Nullable String command) {
        this.command = command;
    }

    @Infoset
    @Nullable
    public String getShell() {
        return shell;
    }

    @Infoset
    @Nullable
    public String getWorkingDirectory() {
        return workingDirectory;
    }

    public void setWorkingDirectory(@Nullable String workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    @Infoset
    @Nullable
    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(@Nullable String resourceName) {
        this.resourceName = resourceName;
    }

    @Infoset
    @Nullable
    public String getWorkspaceName() {
        return workspaceName;
    }

    public void setWorkspaceName(@Nullable String workspaceName) {
        this.workspaceName = workspaceName;
    }

    @Infoset
    @Nullable
    public String getSubprocedure() {
        return subprocedure;
    }

    public void setParallel(boolean parallel) {
        this.parallel = parallel;
    }

    public void setAlwaysRun(boolean alwaysRun) {
        this.alwaysRun = alwaysRun;
    }

    public void setBroadcast(boolean broadcast) {
        this.broadcast = broadcast;
    }

    public void setCondition(@Nullable String condition) {
        this.condition = condition;
    }

    /**
     * Protected, so outside this class only subclasses and the package can set it directly;
     * setStepProperties can also set it from its arguments.
     */
    protected void setSubprocedure(@Nullable String subprocedure) {
        this.subprocedure = subprocedure;
    }

    protected void setSubproject(@Nullable String subproject) {
        this.subproject = subproject;
    }

    @Infoset
    @Nullable
    public String getSubproject() {
        return subproject;
    }

    @Infoset
    public boolean isParallel() {
        return parallel;
    }

    @Infoset
    public boolean isAlwaysRun() {
        return alwaysRun;
    }

    @Infoset
    public boolean isBroadcast() {
        return broadcast;
    }

    @Infoset
    @Nullable
    public String getCondition() {
        return condition;
    }

    @Infoset
    @Nullable
    public String getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(@Nullable String timeLimit) {
        this.timeLimit = timeLimit;
    }

    @Infoset
    @Nullable
    public TimeLimitUnits getTimeLimitUnits() {
        return timeLimitUnits;
    }

    public void setTimeLimitUnits(@Nullable TimeLimitUnits timeLimitUnits) {
        this.timeLimitUnits = timeLimitUnits;
    }
}
