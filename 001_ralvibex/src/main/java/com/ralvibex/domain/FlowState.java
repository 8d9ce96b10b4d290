package com.ralvibex.domain;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A state of a flow, taking parameters of its own. Entered, it runs what it names: a sub-flow, a
 * procedure, a process or a workflow; a manual state waits to be completed.
 */
public interface FlowState extends FormalParameterContainer, ParameterAttachable, ProtectedEntity, Named,
        ActualParameterContainer, Impersonatable, Described, Trackable, ProjectRelative,
        EmailNotifierContainer {
    @NotNull
    Flow getFlow();

    void setFlow(@NotNull Flow flow);

    void setName(@NotNull String name);

    void setId(@NotNull java.util.UUID id);

    boolean isTransient();

    @Nullable
    FlowStateType getFlowStateType();

    void setFlowStateType(@Nullable FlowStateType flowStateType);

    /**
     * The transitions that leave the state, in their order.
     */
    @NotNull
    List<FlowTransition> getFlowTransitions();

    /**
     * The pipeline task the state runs, or null.
     */
    @Nullable
    Task getTask();

    @Nullable
    String getSubproject();

    void setSubproject(@Nullable String subproject);

    @Nullable
    String getSubprocedure();

    void setSubprocedure(@Nullable String subprocedure);

    @Nullable
    String getSubprocess();

    void setSubprocess(@Nullable String subprocess);

    @Nullable
    String getSubapplication();

    void setSubapplication(@Nullable String subapplication);

    @Nullable
    String getSubflow();

    void setSubflow(@Nullable String subflow);

    @Nullable
    String getSubpluginKey();

    void setSubpluginKey(@Nullable String subpluginKey);

    @Nullable
    String getSnapshotName();

    void setSnapshotName(@Nullable String snapshotName);

    @Nullable
    String getEnvironmentName();

    void setEnvironmentName(@Nullable String environmentName);

    @Nullable
    String getEnvironmentTemplateName();

    void setEnvironmentTemplateName(@Nullable String environmentTemplateName);

    @Nullable
    String getSubworkflowDefinition();

    void setSubworkflowDefinition(@Nullable String subworkflowDefinition);

    @Nullable
    String getSubworkflowStartingState();

    void setSubworkflowStartingState(@Nullable String subworkflowStartingState);

    boolean isDeployerTask();

    void setDeployerTask(boolean deployerTask);

    void setAdvancedMode(boolean advancedMode);

    void setKeepOnError(boolean keepOnError);

    void setInstruction(@Nullable String instruction);

    @Nullable
    String getDescription();

    @Nullable
    Property<?> getProperty(@NotNull String name);

    /**
     * The credentials attached to the state, which the jobs it runs may read.
     */
    @NotNull
    Set<PersistentCredential> getAttachedCredentials();

    /**
     * The credentials the jobs the state runs may read, by the names they read them under.
     */
    @Nullable
    Map<String, EntityReference> getCredentialReferences();

    void setCredentialReferences(@Nullable Map<String, EntityReference> credentialReferences);

    /**
     * The state's access control list, or null while it has none of its own.
     */
    @Nullable
    Acl getAcl();

    @Nullable
    EmailNotifier getEmailNotifier(@NotNull String name);

    /**
     * Gives the transition the change tracking flag of the state's project.
     */
    void propagateTracked(@NotNull FlowTransition flowTransition);
}
