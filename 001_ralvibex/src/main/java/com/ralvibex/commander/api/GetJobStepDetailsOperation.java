/*
 * Answers a read-only request for one job step's details. perform loads the step and works out its
 * parent step, left out when that parent is the job's root. When the step names a workspace, it
 * resolves that workspace against the job's directory name. The step is then wrapped in a dynamic
 * proxy that returns those two precomputed values and forwards every other call, and the proxy is
 * returned under a view chosen by the structureOnly argument.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.WorkspaceFactory;
import com.ralvibex.domain.AugmentedJobStep;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.JobStepImpl;
import com.ralvibex.domain.JobStepParent;
import com.ralvibex.domain.ResolvedWorkspace;
import com.ralvibex.domain.StepDetails;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.ReflectionUtil;
import com.ralvibex.util.SuccessWithResult;
import com.ralvibex.util.TargetClassAware;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Retrieves details for a job step.", mode = CrudMode.READ)
@Permission(type = JobStep.class, privilege = Privilege.read)
@RestMapping(resource = "jobStep", value = "/jobSteps/{jobStepId}")
public class GetJobStepDetailsOperation extends EntityCrudSupport<JobStepStructureArguments, JobStep> {

    /**
     * Every interface the step implementation has, plus AugmentedJobStep, so the proxy can be cast
     * to any of them; the HashSet drops duplicates, which Proxy.newProxyInstance would reject.
     */
    private static final Class<?>[] JOB_STEP_INTERFACES;

    static {
        Collection<Class<?>> interfaces = new HashSet<Class<?>>(ReflectionUtil.getAllInterfaces(JobStepImpl.class));
        interfaces.add(AugmentedJobStep.class);
        JOB_STEP_INTERFACES = interfaces.toArray(new Class<?>[interfaces.size()]);
    }
    @Lazywired
    private WorkspaceFactory m_workspaceFactory;

    public GetJobStepDetailsOperation() {
        // Registers jobStep as the entity type, the same type loadRequired is given in perform.
        super(JobStepStructureArguments.class, new EntityType[]{Type.jobStep});
        setMode(CrudMode.READ);
    }

    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<JobStepStructureArguments, JobStep> context) throws InterruptedException {
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "context", "com/ralvibex/commander/api/GetJobStepDetailsOperation", "perform"));
        }
        super.perform(context);
        JobStep jobStep = m_entityLocator.loadRequired(context, Type.jobStep);
        JobStepStructureArguments args = context.getArguments();
        boolean structureOnly = ConvertUtil.unbox(args.isStructureOnly());
        Job job = jobStep.getJob();
        JobStep parentStep = jobStep.getParent();
        JobStep rootStep = job.getRootStep();
        JobStepParent parent = null;
        // Steps directly under the root, and the root itself, get a null parent; for deeper steps
        // the parent is described together with the root.
        if (parentStep != null && !parentStep.equals(rootStep)) {
            parent = new JobStepParent(parentStep, rootStep);
        }
        String workspaceName = jobStep.getWorkspaceName();
        ResolvedWorkspace workspace = null;
        // With no workspace name, getWorkspace on the proxy returns null.
        if (workspaceName != null) {
            workspace = m_workspaceFactory.createResolvedWorkspace(workspaceName, jobStep.getJob().getDirectoryName());
        }
        // The proxy stands in for the step in the result, so the output sees the computed parent
        // and workspace without the stored step being changed.
        JobStep proxy = (JobStep) Proxy.newProxyInstance(JobStep.class.getClassLoader(),
                JOB_STEP_INTERFACES, new JobStepProxy(jobStep, parent, workspace));
        context.setOutcome(new SuccessWithResult<JobStep>(proxy, structureOnly ? InfosetViews.StructureOnly.class : StepDetails.class));
    }

    /**
     * Wraps a job step, answering getParentStep and getWorkspace with the
     * precomputed values and passing every other call to the wrapped step.
     */
    private static class JobStepProxy implements InvocationHandler, TargetClassAware {

        private final JobStep m_jobStep;
        private final JobStepParent m_parent;
        private final ResolvedWorkspace m_workspace;

        JobStepProxy(JobStep jobStep, @Nullable JobStepParent parent, @Nullable ResolvedWorkspace workspace) {
            m_jobStep = jobStep;
            m_parent = parent;
            m_workspace = workspace;
        }

        @Nullable
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Matching is by method name only, so any method with one of these names, whatever its
            // parameters, gets the precomputed value.
            String name = method.getName();
            if ("getParentStep".equals(name)) {
                return m_parent;
            } else if ("getWorkspace".equals(name)) {
                return m_workspace;
            }
            try {
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return method.invoke(m_jobStep, args);
            } catch (InvocationTargetException e) {
                // Unwraps the reflective wrapper so callers get the exception the step itself
                // threw.
                throw e.getTargetException();
            }
        }

        @NotNull
        public Class<?> getTargetClass() {
            // Reports the implementation class rather than the generated proxy class to code that
            // asks a TargetClassAware for its target.
            Class c = JobStepImpl.class;
            if (c == null) {
                throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "com/ralvibex/commander/api/GetJobStepDetailsOperation$JobStepProxy", "getTargetClass"));
            }
            return c;
        }
    }
}
