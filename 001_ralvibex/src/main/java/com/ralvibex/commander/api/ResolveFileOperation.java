/*
 * Resolves where a file for a job or job step lives and how the requesting agent can reach it.
 * validateArguments first requires a job id or a job step id. perform then loads the requesting
 * agent, the workspace and the job, either directly or through the step. It builds the Unix and
 * Windows job directories and picks the artifacts directory from a property. It then asks
 * RouteManager for a route, which is agent-to-agent for a local workspace and agent-to-zone
 * otherwise. The route graph must be loaded before either route query.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.agent.RouteManager;
import com.ralvibex.commander.dao.ResourceFactory;
import com.ralvibex.commander.dao.WorkspaceFactoryImpl;
import com.ralvibex.dao.EntityLocator;
import com.ralvibex.dao.ServerFactory;
import com.ralvibex.domain.AgentEntity;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.JobStepContainer;
import com.ralvibex.domain.Property;
import com.ralvibex.domain.ResolveFileResult;
import com.ralvibex.domain.Resource;
import com.ralvibex.domain.Workspace;
import com.ralvibex.domain.Zone;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Nameable;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.transaction.annotation.Transactional;

/**
 * Read-only REST request on a workspace that returns a ResolveFileResult wrapped in a
 * SuccessWithResult outcome.
 */
@Api(
    description = "Resolves the path to a log file or artifact in a workspace.",
    hidden = Hidden.internal)
@RestMapping(
    value = "/workspaces/{workspaceName}",
    parameters = "request=resolveFile",
    resource = "server")
public class ResolveFileOperation
    extends ApiOperationSupport<ResolveFileArguments, ResolveFileResult>
{
    /**
     * Used only to warn when the owning agent's zone differs from the workspace's zone.
     */
    private static final Log log = LogFactory.getLog(
        ResolveFileOperation.class);

    /**
     * These collaborators are injected lazily and are not set in the constructor, so they must not
     * be used there.
     */
    @Lazywired private EntityLocator   m_entityLocator;
    @Lazywired private ResourceFactory m_resourceFactory;
    @Lazywired private RouteManager    m_routeManager;
    @Lazywired private ServerFactory   m_serverFactory;

    /**
     * Binds the operation to its argument interface and declares it a read, matching the read-only
     * transaction on perform.
     */
    public ResolveFileOperation() {
        super(ResolveFileArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(
        @NotNull OperationContext<ResolveFileArguments, ResolveFileResult>
            context)
        throws InterruptedException
    {
        // The base perform runs before any argument or entity is read.
        super.perform(context);

        // Load parameters
        ResolveFileArguments args = context.getArguments();

        // The jobstep ID, if this is a step artifact/log URL
        UUID jobStepId = args.getJobStepId();

        // The agent making the request
        AgentEntity agentEntity = (AgentEntity)
            m_entityLocator.loadRequired(context, Type.agent);

        Workspace workspace = (Workspace)
            m_entityLocator.loadRequired(context, Type.workspace);

        JobStep jobStep = null;
        Job     job     = null;

        // Load the job step and job
        if (jobStepId == null) {
            // With no step id, validateArguments guarantees a job id is present, so loading the
            // job directly cannot be skipped for lack of input.
            job = (Job) m_entityLocator.loadRequired(context, Type.job);
        }
        else {
            jobStep = (JobStep) m_entityLocator.loadRequired(
                context, Type.jobStep);
            // When a step id is given, the job comes from the step and any separate job id
            // argument is not used to load it.
            job     = jobStep.getJob();
        }

        String unixJobDirectory = WorkspaceFactoryImpl
            .computeWorkspacePath(
                workspace.getAgentUnixPath(), '/', job.getDirectoryName());

        // Prefer the UNC path, then the drive path, for the Windows location
        String windowsWorkspacePath =
            !StringUtil.isEmpty(workspace.getAgentUncPath())
                ? workspace.getAgentUncPath()
                : !StringUtil.isEmpty(workspace.getAgentDrivePath())
                    ? workspace.getAgentDrivePath()
                    : "";

        // The separator is derived from whichever Windows path was chosen; when neither a UNC nor
        // a drive path is set, it is derived from the empty string.
        char windowsPathSeparator =
            WorkspaceFactoryImpl.computeWindowsPathSeparator(
                windowsWorkspacePath);

        String windowsJobDirectory = WorkspaceFactoryImpl
            .computeWorkspacePath(
                windowsWorkspacePath,
                windowsPathSeparator,
                job.getDirectoryName());

        // May be null, in which case the result carries a null display workspace.
        Property<?> alternateWorkspaceForDisplayProp =
            workspace.getProperty("alternateWorkspaceForDisplay");

        Property<?> artifactsDirectoryProp =
            job.getProperty("artifactsDirectory");

        // Lookup order is job, then project, then server. The server property is consulted only
        // inside this branch, so a job with no project and no job-level property falls back to the
        // default "artifacts".
        if (artifactsDirectoryProp == null && job.getProject() != null) {
            artifactsDirectoryProp =
                job.getProject().getProperty("artifactsDirectory");

            if (artifactsDirectoryProp == null) {
                artifactsDirectoryProp =
                    m_serverFactory.getServer().getProperty(
                        "artifactsDirectory");
            }
        }

        // The target zone is needed by both branches: for the zone comparison when local and as
        // the route target otherwise.
        Zone targetZone = workspace.getZone();
        assert targetZone != null;

        // Must run before getRouteAgentToAgent or getRouteAgentToZone below.
        m_routeManager.loadGraph(context);

        String route;

        // A local workspace exists on one agent, so the route must reach that agent. A shared
        // workspace only needs a route to the workspace's zone.
        if (workspace.isLocal()) {
            String resourceName = args.getResourceName();

            // The resource name is taken from the argument first, then from the step's assigned
            // resource.
            if (StringUtil.isEmpty(resourceName) && jobStep != null) {
                resourceName = jobStep.getAssignedResourceName();
            }

            // As a last resort, the job's steps are scanned; that helper throws if no step used
            // this workspace.
            if (StringUtil.isEmpty(resourceName)) {
                resourceName =
                    getResourceNameByWorkspaceAndJob(workspace, job);
            }

            // find the actual agent that owns the workspace
            Resource owningResource = null;

            if (StringUtil.isNotEmpty(resourceName)) {
                owningResource =
                    m_resourceFactory.findByName(resourceName);
            }

            // Reached when no name was found or the name matches no resource. The error location
            // names the resourceName argument even when the name came from a step.
            if (owningResource == null) {
                throw EcException
                    .code(ErrorCodes.NoSuchResource)
                    .location(args.getPath(ArgumentName.resourceName))
                    .message("Resource '%s' does not exist", resourceName)
                    .build();
            }

            AgentEntity owningAgent = owningResource.getAgent();
            assert owningAgent != null;
            Zone agentZone = owningAgent.getZone();
            assert agentZone != null;
            // A zone mismatch is only logged; the route is still computed agent-to-agent.
            if (!agentZone.equals(targetZone)) {
                log.warn("Workspace zone is different from the agent zone: %s, %s",
                         workspace, owningAgent);
            }
            route = m_routeManager.getRouteAgentToAgent(
                agentEntity, owningAgent);
        }
        else {
            // target zone is where the file is
            route = m_routeManager.getRouteAgentToZone(
                agentEntity, targetZone);
        }

        // The property value is cast to String, so a non-string value would fail here.
        String artifactsDirectory = artifactsDirectoryProp != null
            ? ((String) artifactsDirectoryProp.getValue())
            : "artifacts";


        // Both log file names stay null for a job-level request, where no step was loaded.
        String stepLogFileName = jobStep != null ? jobStep.getLogFileName() : null;

        String postLogFileName = jobStep != null ? jobStep.getPostLogFileName() : null;

        String alternateWorkspaceForDisplay = alternateWorkspaceForDisplayProp != null
                ? ((String) alternateWorkspaceForDisplayProp.getValue())
                : null;

        // The sixth result field is always passed as null by this operation.
        context.setOutcome(
            new SuccessWithResult(
                new ResolveFileResult(
                    route,
                    alternateWorkspaceForDisplay,
                    unixJobDirectory,
                    windowsJobDirectory,
                    artifactsDirectory,
                    null,
                    stepLogFileName,
                    postLogFileName)));
    }

    /**
     * Passes when either id is present, including when both are; in that case perform uses the
     * step.
     */
    @Override
    public void validateArguments(
        @NotNull OperationContext<ResolveFileArguments, ResolveFileResult>
            context)
        throws InterruptedException
    {
        super.validateArguments(context);

        ResolveFileArguments args = context.getArguments();

        UUID   jobStepId = args.getJobStepId();
        String jobId     = args.getJobId();

        if (StringUtil.isEmpty(jobId) && jobStepId == null) {
            throw EcException
                .code(ErrorCodes.InvalidJobStepParent)
                .message(
                    "One of '%s' and '%s' must be specified",
                    ArgumentName.jobStepId,
                    ArgumentName.jobId)
                .build();
        }
    }

    /**
     * Returns the assigned resource of the first step, in getSteps order, whose workspace name
     * equals the workspace's name. That value can itself be null, which perform then reports as a
     * missing resource. A job with no steps, or no matching step, throws.
     */
    @Nullable
    private static String getResourceNameByWorkspaceAndJob(
        Nameable fileWorkspace,
        JobStepContainer                        job)
    {
        for (JobStep jobStep : job.getSteps()) {
            // try to find a step that used this workspace
            if (fileWorkspace.getName().equals(jobStep.getWorkspaceName())) {
                return jobStep.getAssignedResourceName();
            }
        }

        throw EcException
            .code(ErrorCodes.NoSuchResource)
            .message(
                "Cannot find any resource to fetch the file requested. "
                    + StringUtil.EOL
                    + "Most likely, workspace or resource(s) configuration has"
                    + " been changed since the job has been run")
            .build();
    }
}
