/*
 * Wraps the reply of a find-objects request, a CommanderObject, together with the ObjectType that
 * was asked for. Each typed getter asserts that the stored type matches and then calls
 * getEntityCollection. That method reads the children under "object/<type name>" and wraps each
 * one in the matching domain Impl class. getObjects, getObjectIds and getSelects instead read the
 * plain "object" path or intrinsics, with no type check. Nothing is cached, so every getter call
 * walks the CommanderObject again and builds new wrappers.
 */
package com.ralvibex.commander.client.responses.impl;

import com.ralvibex.commander.client.domain.Artifact;
import com.ralvibex.commander.client.domain.ArtifactVersion;
import com.ralvibex.commander.client.domain.Credential;
import com.ralvibex.commander.client.domain.EmailConfiguration;
import com.ralvibex.commander.client.domain.Entity;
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
import com.ralvibex.commander.client.domain.impl.ArtifactImpl;
import com.ralvibex.commander.client.domain.impl.ArtifactVersionImpl;
import com.ralvibex.commander.client.domain.impl.CredentialImpl;
import com.ralvibex.commander.client.domain.impl.EmailConfigurationImpl;
import com.ralvibex.commander.client.domain.impl.FormalParameterImpl;
import com.ralvibex.commander.client.domain.impl.JobImpl;
import com.ralvibex.commander.client.domain.impl.JobStepImpl;
import com.ralvibex.commander.client.domain.impl.LogEntryImpl;
import com.ralvibex.commander.client.domain.impl.PluginImpl;
import com.ralvibex.commander.client.domain.impl.ProcedureImpl;
import com.ralvibex.commander.client.domain.impl.ProcedureStepImpl;
import com.ralvibex.commander.client.domain.impl.ProjectImpl;
import com.ralvibex.commander.client.domain.impl.RepositoryImpl;
import com.ralvibex.commander.client.domain.impl.ResourceImpl;
import com.ralvibex.commander.client.domain.impl.ScheduleImpl;
import com.ralvibex.commander.client.domain.impl.StateDefinitionImpl;
import com.ralvibex.commander.client.domain.impl.StateImpl;
import com.ralvibex.commander.client.domain.impl.TransitionDefinitionImpl;
import com.ralvibex.commander.client.domain.impl.TransitionImpl;
import com.ralvibex.commander.client.domain.impl.WorkflowActionImpl;
import com.ralvibex.commander.client.domain.impl.WorkflowDefinitionImpl;
import com.ralvibex.commander.client.domain.impl.WorkflowImpl;
import com.ralvibex.commander.client.domain.impl.WorkspaceImpl;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.FindObjectsResponse;
import com.google.common.annotations.GwtCompatible;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

@GwtCompatible
public class FindObjectsResponseImpl implements FindObjectsResponse {
	/**
	 * The object type fixes both the child path that getEntityCollection reads and which Impl
	 * class wraps each child, so it has to match the request that produced co. Neither argument is
	 * checked here.
	 */
	public FindObjectsResponseImpl(final ObjectType objectType, final CommanderObject co) {
        m_commanderObject = co;
		m_objectType = objectType;
	}

    @Override
    public List<Artifact> getArtifacts() {
		// Typed getters like this one rely on the assert alone to tie the caller's element type to
		// m_objectType. With assertions disabled the call goes on, and the list is built for
		// whatever type was stored.
		assert m_objectType == ObjectType.artifact : "FindObjectsResponseImpl.getArtifacts call doesn't make sense for object-type " + m_objectType;
		return getEntityCollection();
	}

	@Override
	public List<ArtifactVersion> getArtifactVersions() {
		assert m_objectType == ObjectType.artifactVersion : "FindObjectsResponseImpl.getArtifactVersions call doesn't make sense for object-type " + m_objectType;
		return getEntityCollection();
	}

    @Override
    public List<Credential> getCredentials() {
        assert m_objectType == ObjectType.credential : "FindObjectsResponseImpl.getCredentials call doesn't make sense for object-type " + m_objectType;
        return getEntityCollection();
    }

    @Override
    public List<EmailConfiguration> getEmailConfigurations() {
		assert m_objectType == ObjectType.emailConfig : "FindObjectsResponseImpl.getEmailConfigurations call doesn't make sense for object-type " + m_objectType;
		return getEntityCollection();
	}

	/**
	 * Builds the typed list in one pass. It fetches the children at "object/" plus the enum
	 * constant's name, so ObjectType.job reads "object/job", and wraps each child in the Impl
	 * class that the switch picks. The cast to T is unchecked, so m_objectType, not T, decides the
	 * element class the caller gets. Each call returns a new list of new wrappers.
	 */
	private <T extends Entity> List<T> getEntityCollection() {
		final List<CommanderObject> objects = m_commanderObject.getChildList("object/" + m_objectType.name());
		// The list is created before the null check so that the no-children case still returns an
		// empty, mutable list rather than null.
		final List<T> objectList = new ArrayList<>();
		if (objects != null) {
			for (final CommanderObject obj : objects) {
				// The switch is on the stored type, not on anything read from the child, so every
				// child in one response becomes the same Impl class.
				switch (m_objectType) {
					case artifactVersion: {
						objectList.add((T)new ArtifactVersionImpl(obj));
						break;
					}
					case artifact: {
						objectList.add((T)new ArtifactImpl(obj));
						break;
					}
                    case credential: {
                        objectList.add((T)new CredentialImpl(obj));
                        break;
                    }
					case emailConfig: {
						objectList.add((T)new EmailConfigurationImpl(obj));
						break;
					}
					case formalParameter: {
						objectList.add((T)new FormalParameterImpl(obj));
						break;
					}
					case job: {
						objectList.add((T)new JobImpl(obj));
						break;
					}
					case jobStep: {
						objectList.add((T)new JobStepImpl(obj));
						break;
					}
					case logEntry: {
						objectList.add((T)new LogEntryImpl(obj));
						break;
					}
					case plugin: {
						objectList.add((T)new PluginImpl(obj));
						break;
					}
					case procedure: {
						objectList.add((T)new ProcedureImpl(obj));
						break;
					}
					case procedureStep: {
						objectList.add((T)new ProcedureStepImpl(obj));
						break;
					}
					case project: {
						objectList.add((T)new ProjectImpl(obj));
						break;
					}
					case repository: {
						objectList.add((T)new RepositoryImpl(obj));
						break;
					}
					case resource: {
						objectList.add((T)new ResourceImpl(obj));
						break;
					}
					case schedule: {
						objectList.add((T)new ScheduleImpl(obj));
						break;
					}
					case state: {
						objectList.add((T)new StateImpl(obj));
						break;
					}
					case stateDefinition: {
						objectList.add((T)new StateDefinitionImpl(obj));
						break;
					}
					case transitionDefinition: {
						objectList.add((T)new TransitionDefinitionImpl(obj));
						break;
					}
					case transition: {
						objectList.add((T)new TransitionImpl(obj));
						break;
					}
					case workflowAction: {
						objectList.add((T)new WorkflowActionImpl(obj));
						break;
					}
					case workflowDefinition: {
						objectList.add((T)new WorkflowDefinitionImpl(obj));
						break;
					}
					case workflow: {
						objectList.add((T)new WorkflowImpl(obj));
						break;
					}
					case workspace: {
						objectList.add((T)new WorkspaceImpl(obj));
						break;
					}
					// A type without a case here trips the assert. With assertions off the child
					// is skipped silently, so a new ObjectType constant needs its own case before
					// it can show up in typed results.
					default: {
						assert false : "FindObjectsResponseImpl.getEntityCollection needs to be updated to support object type " + m_objectType;
						break;
					}
				}
			}
		}
		return objectList;
	}

	@Override
	public List<FormalParameter> getFormalParameters() {
		assert m_objectType == ObjectType.formalParameter : "FindObjectsResponseImpl.getFormalParameters call doesn't make sense for object-type " + m_objectType;
		return getEntityCollection();
	}

	@Override
	public List<Job> getJobs() {
		assert m_objectType == ObjectType.job : "FindObjectsResponseImpl.getJobs call doesn't make sense for object-type " + m_objectType;
		return getEntityCollection();
	}

	@Override
	public List<JobStep> getJobSteps() {
		assert m_objectType == ObjectType.jobStep : "FindObjectsResponseImpl.getJobSteps call doesn't make sense for object-type " + m_objectType;
		return getEntityCollection();
	}

	@Override
	public List<LogEntry> getLogEntries() {
		assert m_objectType == ObjectType.logEntry : "FindObjectsResponseImpl.getLogEntries call doesn't make sense for object-type " + m_objectType;
		return getEntityCollection();
	}

	@Override
	public List<String> getObjectIds() {
		// Reads the objectId intrinsics of the response itself, not of its object children. It
		// returns whatever getIntrinsicList yields, without the empty-list fallback that
		// getObjects applies.
		return m_commanderObject.getIntrinsicList("objectId");
	}

    @Override
    public List<CommanderObject> getObjects() {
        // Reads the plain "object" path rather than getEntityCollection's "object/<type>" path. A
        // null result is replaced with a new empty list, so callers can iterate without a null
        // check.
        final List<CommanderObject> objectList = m_commanderObject.getChildList("object");
        return objectList != null ? objectList : new ArrayList<CommanderObject>();
    }

	@Override
	public ObjectType getObjectType() {
		return m_objectType;
	}

	@Override
	public List<Plugin> getPlugins() {
		assert m_objectType == ObjectType.plugin : "FindObjectsResponseImpl.getWorkspaces call doesn't make sense for object-type " + m_objectType;
		return getEntityCollection();
	}

	@Override
	public List<Procedure> getProcedures() {
		assert m_objectType == ObjectType.procedure : "FindObjectsResponseImpl.getProcedures call doesn't make sense for object-type " + m_objectType;
		return getEntityCollection();
	}

	@Override
	public List<ProcedureStep> getProcedureSteps() {
		assert m_objectType == ObjectType.procedureStep : "FindObjectsResponseImpl.getProcedureSteps call doesn't make sense for object-type " + m_objectType;
		return getEntityCollection();
	}

	@Override
	public List<Project> getProjects() {
		assert m_objectType == ObjectType.project : "FindObjectsResponseImpl.getProjects call doesn't make sense for object-type " + m_objectType;
		return getEntityCollection();
	}

	@Override
	public List<Repository> getRepositories() {
		assert m_objectType == ObjectType.repository : "FindObjectsResponseImpl.getRepositories call doesn't make sense for object-type " + m_objectType;
		return getEntityCollection();
	}

	@Override
	public List<Resource> getResources() {
		assert m_objectType == ObjectType.resource : "FindObjectsResponseImpl.getResources call doesn't make sense for object-type " + m_objectType;
		return getEntityCollection();
	}

	@Override
	public List<Schedule> getSchedules() {
		assert m_objectType == ObjectType.schedule : "FindObjectsResponseImpl.getSchedules call doesn't make sense for object-type " + m_objectType;
		return getEntityCollection();
	}

	@Override
    @Nullable
	public Map<String, Property> getSelects(@NonNls final String objectId) {
		// Uses the same plain "object" path as getObjects, not the typed path of
		// getEntityCollection.
		final List<CommanderObject> objectList = m_commanderObject.getChildList("object");
		if (objectList == null)
			return null;

		CommanderObject matchingObject = null;
		for (final CommanderObject object : objectList) {
			// Calling equals on the argument means a child with no objectId intrinsic simply fails
			// to match instead of throwing.
			if (objectId.equals(object.getIntrinsic("objectId")))
				{matchingObject = object;break;}
		}

        if (matchingObject == null)
            return null;

		return matchingObject.getCustomProperties();
	}

	@Override
	public List<StateDefinition> getStateDefinitions() {
		assert m_objectType == ObjectType.stateDefinition : "FindObjectsResponseImpl.getStateDefinitions call doesn't make sense for object-type " + m_objectType;
		return getEntityCollection();
	}

	@Override
	public List<State> getStates() {
		assert m_objectType == ObjectType.state : "FindObjectsResponseImpl.getStates call doesn't make sense for object-type " + m_objectType;
		return getEntityCollection();
	}

	@Override
	public List<TransitionDefinition> getTransitionDefinitions() {
		assert m_objectType == ObjectType.transitionDefinition : "FindObjectsResponseImpl.getTransitionDefinition call doesn't make sense for object-type " + m_objectType;
		return getEntityCollection();
	}

	@Override
	public List<Transition> getTransitions() {
		assert m_objectType == ObjectType.transition : "FindObjectsResponseImpl.getTransition call doesn't make sense for object-type " + m_objectType;
		return getEntityCollection();
	}

	@Override
	public List<WorkflowAction> getWorkflowActions() {
		assert m_objectType == ObjectType.workflowAction : "FindObjectsResponseImpl.getWorkflowActions call doesn't make sense for object-type " + m_objectType;
		return getEntityCollection();
	}

	@Override
	public List<WorkflowDefinition> getWorkflowDefinitions() {
		assert m_objectType == ObjectType.workflowDefinition : "FindObjectsResponseImpl.getWorkflowDefinitions call doesn't make sense for object-type " + m_objectType;
		return getEntityCollection();
	}

	@Override
	public List<Workflow> getWorkflows() {
		assert m_objectType == ObjectType.workflow : "FindObjectsResponseImpl.getWorkflows call doesn't make sense for object-type " + m_objectType;
		return getEntityCollection();
	}

	@Override
	public List<Workspace> getWorkspaces() {
		assert m_objectType == ObjectType.workspace : "FindObjectsResponseImpl.getWorkspaces call doesn't make sense for object-type " + m_objectType;
		return getEntityCollection();
	}

	/**
	 * Holds the raw reply that every getter reads from; nothing is copied out of it at
	 * construction.
	 */
	private final CommanderObject m_commanderObject;
	/**
	 * Holds the requested type, which selects the child path and the wrapper class in
	 * getEntityCollection and is checked by each typed getter's assert.
	 */
	private final ObjectType m_objectType;
}
