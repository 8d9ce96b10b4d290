/*
 * Describes a find-objects result through getters only, with no mutators. It reports one
 * ObjectType, every match as a generic CommanderObject, and a separate typed list for each domain
 * kind, such as projects, jobs, workflows, credentials and log entries. It also exposes the
 * matching object ids as strings and a path-based lookup of selected properties.
 * FindObjectsResponseCallback delivers an instance of it through BaseCallback.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.Artifact;
import com.ralvibex.commander.client.domain.ArtifactVersion;
import com.ralvibex.commander.client.domain.Credential;
import com.ralvibex.commander.client.domain.EmailConfiguration;
import com.ralvibex.commander.client.domain.FormalParameter;
import com.ralvibex.commander.client.domain.Job;
import com.ralvibex.commander.client.domain.JobStep;
import com.ralvibex.commander.client.domain.LogEntry;
import com.ralvibex.commander.client.domain.ObjectType;
import com.ralvibex.commander.client.domain.Plugin;
import com.ralvibex.commander.client.domain.Procedure;
import com.ralvibex.commander.client.domain.ProcedureStep;
import com.ralvibex.commander.client.domain.Project;
import com.ralvibex.commander.client.domain.Property;
import com.ralvibex.commander.client.domain.Repository;
import com.ralvibex.commander.client.domain.Resource;
import com.ralvibex.commander.client.domain.Schedule;
import com.ralvibex.commander.client.domain.State;
import com.ralvibex.commander.client.domain.StateDefinition;
import com.ralvibex.commander.client.domain.Transition;
import com.ralvibex.commander.client.domain.TransitionDefinition;
import com.ralvibex.commander.client.domain.Workflow;
import com.ralvibex.commander.client.domain.WorkflowAction;
import com.ralvibex.commander.client.domain.WorkflowDefinition;
import com.ralvibex.commander.client.domain.Workspace;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public interface FindObjectsResponse {
    /**
     * A single ObjectType covers the whole response rather than one per returned entry.
     */
    ObjectType getObjectType();

    /**
     * Untyped view of the results; the per-kind getters below return the same domain types as
     * specific lists.
     */
    List<CommanderObject> getObjects();

    List<Project> getProjects();

    List<Repository> getRepositories();

    List<Procedure> getProcedures();

    List<ProcedureStep> getProcedureSteps();

    List<EmailConfiguration> getEmailConfigurations();

    List<FormalParameter> getFormalParameters();

    List<StateDefinition> getStateDefinitions();

    List<TransitionDefinition> getTransitionDefinitions();

    List<Resource> getResources();

    List<Job> getJobs();

    List<JobStep> getJobSteps();

    List<Schedule> getSchedules();

    List<WorkflowDefinition> getWorkflowDefinitions();

    List<Workflow> getWorkflows();

    List<WorkflowAction> getWorkflowActions();

    List<Plugin> getPlugins();

    List<State> getStates();

    List<Transition> getTransitions();

    List<Workspace> getWorkspaces();

    List<Artifact> getArtifacts();

    List<ArtifactVersion> getArtifactVersions();

    List<Credential> getCredentials();

    List<LogEntry> getLogEntries();

    /**
     * Ids come back as plain strings, apart from the object lists.
     */
    List<String> getObjectIds();

    @Nullable
    Map<String, Property> getSelects(String xPathPath);
}
