package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ProcessStepFactory;
import com.ralvibex.domain.Component;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.ProcedureStep;
import com.ralvibex.domain.Process;
import com.ralvibex.domain.ProcessStep;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.query.Operator;
import com.ralvibex.query.QueryBuilder;
import com.ralvibex.query.QueryHelper;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

/**
 * Lists the steps of one process, reachable under an application, an application-scoped component
 * or a project-level component. Steps the caller may not read are masked, not left out.
 */
@RestMappings({
        @RestMapping(
                value = "/projects/{projectName}/applications/{applicationName}/processes/{processName}/processSteps",
                resource = "processStep"
        ),
        @RestMapping(
                value = "/projects/{projectName}/applications/{applicationName}/components/{componentName}/processes/{processName}/processSteps",
                resource = "processStep"
        ),
        @RestMapping(
                value = "/projects/{projectName}/components/{componentName}/processes/{processName}/processSteps",
                resource = "processStep"
        )
})
@Api(
        description = "Retrieve all process steps in an application or component process.",
        mode = CrudMode.READ
)
public class GetProcessStepsOperation
        extends EntityCrudSupport<GetProcessArguments, Collection<ProcessStep>> {

    @Lazywired
    private ProcessStepFactory m_processStepFactory;

    @Lazywired
    private QueryHelper m_queryHelper;

    @Lazywired
    private Operation<ProcessArguments, Collection<ProcessStep>> m_getProcessStepsOperation;

    // Argument lookup is limited to the containers that the process step type declares.
    public GetProcessStepsOperation() {
        super(GetProcessArguments.class, Type.processStep.getContainers());
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<GetProcessArguments, Collection<ProcessStep>> context) throws InterruptedException {
        // Base processing runs first, before any entity is loaded from the arguments.
        super.perform(context);

        // Read through ProcessArguments, which GetProcessArguments must extend for this assignment
        // to compile.
        ProcessArguments args = context.getArguments();

        Process process;

        // The explicit component path is taken only when both the component and its application
        // name are given. With either one missing, the generic lookup below resolves the process.
        if ((args.getComponentName() != null) && (args.getComponentApplicationName() != null)) {
            Component component = m_entityLocator.loadRequired(context,
                    Type.component.specifier(
                            Type.application.specifier(
                                    Type.project.specifier(args.getProjectName()),
                                    args.getComponentApplicationName()),
                            args.getComponentName()));

            // A component that references another one has no processes of its own here, so the
            // process is looked up on the referenced component.
            if ((component != null) && (component.getRefComponent() != null)) {
                Component reference = component.getRefComponent();
                process = reference.getProcess(args.getProcessName());
                if (process == null) {
                    // The message names the referenced component, since that is where the lookup
                    // failed.
                    throw EcException.code(ErrorCodes.NoSuchProcess)
                            .message(
                                    "Process '%s' does not exist in component '%s'",
                                    args.getProcessName(),
                                    component.getRefComponentName())
                            .build();
                }
            } else {
                process = m_entityLocator.loadRequired(context,
                        Type.process.specifier(
                                Type.component.specifier(
                                        Type.application.specifier(
                                                Type.project.specifier(args.getProjectName()),
                                                args.getComponentApplicationName()
                                        ),
                                        args.getComponentName()
                                ),
                                args.getProcessName()
                        )
                );
            }
        } else {
            // Resolves the process from whichever container arguments the request carried.
            process = m_entityLocator.loadRequired(context, Type.process);
        }

        // Queries the ids of this process's steps that the caller holds read privilege on.
        QueryBuilder<ProcedureStep> qb = m_queryHelper.createQueryBuilder(context, Type.processStep, InfosetViews.Details.class);
        qb.add(ArgumentName.processId, Operator.equals, process.getId());

        // A hash set keeps the membership test constant-time for each step below.
        Collection<UUID> stepIds = new HashSet<>(
                m_queryHelper.runIdQuery(context, qb, Privilege.read, null, null));

        Collection<ProcessStep> result = new ArrayList<>();

        // A null step list yields an empty result. Otherwise the result has exactly one entry per
        // step, in the process's own order.
        for (ProcessStep processStep : CollectionUtil.nullToEmpty(process.getProcessSteps())) {

            if (stepIds.contains(processStep.getId())) {
                result.add(processStep);
            } else {
                // Steps the caller cannot read are replaced by a placeholder
                ProcessStep dummyStep = m_processStepFactory.createTransient();
                // Name and id are kept so callers can still place the masked step in the flow.
                // Every other detail is replaced.
                dummyStep.setName(processStep.getName());
                dummyStep.setId(processStep.getUUID());
                dummyStep.setSubcomponent("[Access denied]");
                dummyStep.setSubcomponentProcess("[Access denied]");
                dummyStep.setSubproject("[Access denied]");
                dummyStep.setSubprocedure("[Access denied]");
                dummyStep.setDescription("This step is not readable");
                // The placeholder is attached to the same process as the step it masks.
                dummyStep.setProcess(processStep.getProcess());
                processStep.getProcess().propagateTracked(dummyStep);

                result.add(dummyStep);
            }


        }

        // Serialised with the JobStep.GetStep view, not the Details view used by the other
        // listings.
        context.setOutcome(new SuccessWithResult(result, JobStep.GetStep.class));
    }
}
