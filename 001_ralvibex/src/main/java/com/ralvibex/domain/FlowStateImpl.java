/*
 * A JPA entity for one state's definition within a flow: its name, type, the names of what it
 * runs, flags, and parameters. It owns its outgoing transitions, its own formal parameters, its
 * email notifiers and its actual-parameter sheet, and removing them from it deletes them. Attached
 * parameters and credentials are only linked through join tables. Parameter lookup searches the
 * state's own formal parameters before attached ones. The flow gives the project name and owning
 * project, and these are null while the state has no flow. A non-persisted tracked flag feeds
 * propagateTracked, which combines it with the project's flag for a transition.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.persistence.EntityType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.JoinFormula;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "FlowState")
@Table(name = "ec_flow_state")
public class FlowStateImpl extends AbstractImpersonatable implements FlowState {
    /**
     * Returned by getEntityType.
     */
    public static final EntityType TYPE = Type.flowState;

    @Column(nullable = false)
    private String name;
    /**
     * The join column is neither insertable nor updatable, so this mapping never writes flow_id.
     * setFlow changes only the in-memory link.
     */
    @ManyToOne
    @JoinColumn(name = "flow_id", insertable = false, updatable = false)
    private FlowImpl flow;
    @Lob
    private String description;
    /**
     * Stored by enum constant name in a column of at most 32 characters.
     */
    @Enumerated(EnumType.STRING)
    @Column(length = 32)
    private FlowStateType flowStateType;
    private String subproject;
    private String subprocedure;
    private String subprocess;
    private String subapplication;
    private String subflow;
    private String subpluginKey;
    private String snapshotName;
    private String environmentName;
    private String environmentTemplateName;
    private String subworkflowDefinition;
    private String subworkflowStartingState;
    private boolean deployerTask;
    private boolean advancedMode;
    private boolean keepOnError;
    @Lob
    private String instruction;
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true, targetEntity = PropertySheetImpl.class)
    private PropertySheet actualParameters;
    /**
     * Owned: with cascade ALL and orphan removal, removing a transition from this list deletes it
     * on flush. The list is loaded ordered by createTime, which is the order getFlowTransitions
     * returns.
     */
    @OneToMany(targetEntity = FlowTransitionImpl.class, mappedBy = "flowState", cascade = CascadeType.ALL,
            orphanRemoval = true)
    @OrderBy("createTime")
    private List<FlowTransition> flowTransitions = new ArrayList<>();
    /**
     * Owned like the transitions. The LinkedHashSet keeps the orderIndex order in which they are
     * loaded.
     */
    @OneToMany(targetEntity = FormalParameterImpl.class, mappedBy = "flowState", cascade = CascadeType.ALL,
            orphanRemoval = true)
    @OrderBy("orderIndex")
    private Set<FormalParameter> formalParameters = new LinkedHashSet<>();
    /**
     * Not owned: the join table links to parameters defined elsewhere, so detaching removes only
     * the link. attachParameter keeps the list free of equal entries.
     */
    @ManyToMany(targetEntity = FormalParameterImpl.class)
    @JoinTable(name = "ec_flow_state_attached_parameter")
    private List<FormalParameter> attachedParameters = new ArrayList<>();
    /**
     * Not owned; only join-table rows connect the state to these credentials.
     */
    @ManyToMany(targetEntity = CredentialImpl.class)
    @JoinTable(name = "ec_flow_state_attached_credential")
    private Set<PersistentCredential> attachedCredentials = new LinkedHashSet<>();
    /**
     * A collection of values keyed by credential name in its own table. setCredentialReferences
     * replaces the whole map.
     */
    @ElementCollection
    @CollectionTable(name = "ec_flow_state_credential")
    @MapKeyColumn(name = "credential_name")
    private Map<String, EntityReference> credentialReferences = new HashMap<>();
    /**
     * Owned: cascade ALL and orphan removal delete a notifier removed from this list.
     */
    @OneToMany(targetEntity = EmailNotifierImpl.class, mappedBy = "flowState", cascade = CascadeType.ALL,
            orphanRemoval = true)
    private List<EmailNotifier> emailNotifiers = new ArrayList<>();
    /**
     * The inverse side, mapped by TaskImpl's flowState field. setTask updates only this in-memory
     * reference; the task's side holds the stored link.
     */
    @OneToOne(mappedBy = "flowState", targetEntity = TaskImpl.class)
    private Task task;
    /** The state's access control list, found by its owner's id. */
    @ManyToOne(targetEntity = AclImpl.class, fetch = FetchType.LAZY)
    @JoinFormula("(select acl.id from ec_acl acl where acl.entity_id = id)")
    private Acl acl;
    /**
     * Not persisted, so a state loaded from the database starts with false until setTracked is
     * called.
     */
    @Transient
    private boolean tracked;

    /**
     * No-argument constructor for JPA.
     */
    protected FlowStateImpl() {
    }

    public FlowStateImpl(@Nullable Flow flow, @NotNull FlowStateType flowStateType, @NotNull String name) {
        // The id is a random UUID made here. flow may be null, and then getFlowName,
        // getProjectName and getOwningProject return null.
        setId(UUID.randomUUID());
        this.flow = (FlowImpl) flow;
        this.flowStateType = flowStateType;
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

    @Override
    public void setName(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    @Override
    public Flow getFlow() {
        return flow;
    }

    @Override
    public void setFlow(@NotNull Flow flow) {
        this.flow = (FlowImpl) flow;
    }

    @Infoset
    @Nullable
    public String getFlowName() {
        return flow == null ? null : flow.getName();
    }

    @Infoset
    @Nullable
    public String getProjectName() {
        return flow == null ? null : flow.getProjectName();
    }

    @Nullable
    @Override
    public Project getOwningProject() {
        return flow == null ? null : flow.getProject();
    }

    @Infoset
    @Nullable
    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    @Infoset
    @Nullable
    @Override
    public FlowStateType getFlowStateType() {
        return flowStateType;
    }

    @Override
    public void setFlowStateType(@Nullable FlowStateType flowStateType) {
        this.flowStateType = flowStateType;
    }

    @Infoset
    @Nullable
    @Override
    public String getSubproject() {
        return subproject;
    }

    @Override
    public void setSubproject(@Nullable String subproject) {
        this.subproject = subproject;
    }

    @Infoset
    @Nullable
    @Override
    public String getSubprocedure() {
        return subprocedure;
    }

    @Override
    public void setSubprocedure(@Nullable String subprocedure) {
        this.subprocedure = subprocedure;
    }

    @Infoset
    @Nullable
    @Override
    public String getSubprocess() {
        return subprocess;
    }

    @Override
    public void setSubprocess(@Nullable String subprocess) {
        this.subprocess = subprocess;
    }

    @Infoset
    @Nullable
    @Override
    public String getSubapplication() {
        return subapplication;
    }

    @Override
    public void setSubapplication(@Nullable String subapplication) {
        this.subapplication = subapplication;
    }

    @Infoset
    @Nullable
    @Override
    public String getSubflow() {
        return subflow;
    }

    @Override
    public void setSubflow(@Nullable String subflow) {
        this.subflow = subflow;
    }

    @Infoset
    @Nullable
    @Override
    public String getSubpluginKey() {
        return subpluginKey;
    }

    @Override
    public void setSubpluginKey(@Nullable String subpluginKey) {
        this.subpluginKey = subpluginKey;
    }

    @Infoset
    @Nullable
    @Override
    public String getSnapshotName() {
        return snapshotName;
    }

    @Override
    public void setSnapshotName(@Nullable String snapshotName) {
        this.snapshotName = snapshotName;
    }

    @Infoset
    @Nullable
    @Override
    public String getEnvironmentName() {
        return environmentName;
    }

    @Override
    public void setEnvironmentName(@Nullable String environmentName) {
        this.environmentName = environmentName;
    }

    @Infoset
    @Nullable
    @Override
    public String getEnvironmentTemplateName() {
        return environmentTemplateName;
    }

    @Override
    public void setEnvironmentTemplateName(@Nullable String environmentTemplateName) {
        this.environmentTemplateName = environmentTemplateName;
    }

    @Infoset
    @Nullable
    @Override
    public String getSubworkflowDefinition() {
        return subworkflowDefinition;
    }

    @Override
    public void setSubworkflowDefinition(@Nullable String subworkflowDefinition) {
        this.subworkflowDefinition = subworkflowDefinition;
    }

    @Infoset
    @Nullable
    @Override
    public String getSubworkflowStartingState() {
        return subworkflowStartingState;
    }

    @Override
    public void setSubworkflowStartingState(@Nullable String subworkflowStartingState) {
        this.subworkflowStartingState = subworkflowStartingState;
    }

    @Infoset
    @Override
    public boolean isDeployerTask() {
        return deployerTask;
    }

    @Override
    public void setDeployerTask(boolean deployerTask) {
        this.deployerTask = deployerTask;
    }

    @Infoset
    public boolean isAdvancedMode() {
        return advancedMode;
    }

    @Override
    public void setAdvancedMode(boolean advancedMode) {
        this.advancedMode = advancedMode;
    }

    @Infoset
    public boolean isKeepOnError() {
        return keepOnError;
    }

    @Override
    public void setKeepOnError(boolean keepOnError) {
        this.keepOnError = keepOnError;
    }

    @Infoset
    @Nullable
    public String getInstruction() {
        return instruction;
    }

    @Override
    public void setInstruction(@Nullable String instruction) {
        this.instruction = instruction;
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
     * Included only in the export infoset view.
     */
    @Infoset(views = InfosetViews.Export.class)
    @NotNull
    @Override
    public List<FlowTransition> getFlowTransitions() {
        return flowTransitions;
    }

    @NotNull
    @Override
    public Set<FormalParameter> getFormalParameters() {
        return formalParameters;
    }

    @Nullable
    @Override
    public FormalParameter getFormalParameter(@NotNull String name) {
        // Own formal parameters win: if both the own set and the attached list have "env", the own
        // one is returned. Null when neither has the name.
        return formalParameters.stream().filter(formal -> formal.getName().equals(name)).findFirst()
                .orElse(attachedParameters.stream().filter(formal -> formal.getName().equals(name)).findFirst()
                        .orElse(null));
    }

    @Override
    public void attachParameter(@NotNull FormalParameter parameter) {
        // contains compares by equals, so attaching the same parameter twice leaves one entry.
        if (!attachedParameters.contains(parameter)) {
            attachedParameters.add(parameter);
        }
    }

    @Override
    public boolean detachParameter(@NotNull String name) {
        // Removes every attached parameter with that name and returns true if any went. The
        // state's own formal parameters are never touched.
        return attachedParameters.removeIf(formal -> formal.getName().equals(name));
    }

    @NotNull
    @Override
    public Set<PersistentCredential> getAttachedCredentials() {
        return attachedCredentials;
    }

    @Nullable
    @Override
    public Map<String, EntityReference> getCredentialReferences() {
        return credentialReferences;
    }

    @Override
    public void setCredentialReferences(@Nullable Map<String, EntityReference> credentialReferences) {
        // Stores a copy, so later changes to the caller's map do not reach the state. Null becomes
        // an empty map, so the getter returns a map after this call.
        this.credentialReferences = credentialReferences == null ? new HashMap<>() : new HashMap<>(credentialReferences);
    }

    @NotNull
    @Override
    public List<EmailNotifier> getEmailNotifiers() {
        return emailNotifiers;
    }

    @Nullable
    @Override
    public EmailNotifier getEmailNotifier(@NotNull String name) {
        // The first notifier with that exact name in list order, or null.
        return emailNotifiers.stream().filter(notifier -> notifier.getName().equals(name)).findFirst().orElse(null);
    }

    @Nullable
    @Override
    public Task getTask() {
        return task;
    }

    public void setTask(@Nullable Task task) {
        this.task = task;
    }

    @Nullable
    @Override
    public Acl getAcl() {
        return acl;
    }

    @Override
    public boolean isTracked() {
        return tracked;
    }

    @Override
    public void setTracked(boolean tracked) {
        this.tracked = tracked;
    }

    @Override
    public void propagateTracked(@NotNull FlowTransition flowTransition) {
        // The && binds before the ||: the result is true if the state is tracked, or if an owning
        // project exists and is tracked. For example, an untracked state whose project is tracked
        // gives true. With no flow there is no project, so only the state's own flag counts.
        flowTransition.setTracked(tracked || getOwningProject() != null && getOwningProject().isTracked());
    }
}
