/*
 * Lists every step of a procedure while hiding the content of steps the caller may not read. An id
 * query filtered by project and procedure name under the read privilege finds which step ids are
 * readable. Read access on the procedure itself is then checked, and its steps are walked in the
 * procedure's own order. Readable steps are returned as loaded. Every other step is replaced by a
 * transient placeholder that keeps only its name, id and procedure, so the result has the same
 * length and order as the procedure's step list.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PermissionResult;
import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ProcedureStepFactory;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.ProcedureStep;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.operation.OperationPermissionAspect;
import com.ralvibex.query.Operator;
import com.ralvibex.query.QueryBuilder;
import com.ralvibex.query.QueryHelper;
import com.ralvibex.rest.RestMapping;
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

@Api(description = "Retrieve all steps in a procedure.", mode = CrudMode.READ)
@RestMapping(value = "/projects/{projectName}/procedures/{procedureName}/procedureSteps", resource = "procedureStep")
public class GetStepsOperation extends EntityCrudSupport<ProcedureArguments, Collection<ProcedureStep>> {
    /**
     * Evaluates read access on the procedure as a whole, separately from the per-step id query.
     */
    @Lazywired
    private OperationPermissionAspect m_permissionAspect;

    @Lazywired
    private ProcedureStepFactory m_procedureStepFactory;

    @Lazywired
    private QueryHelper m_queryHelper;

    public GetStepsOperation() {
        super(ProcedureArguments.class, Type.procedureStep.getContainers());

        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<ProcedureArguments, Collection<ProcedureStep>> context)
        throws InterruptedException {
        super.perform(context);

        ProcedureArguments args = context.getArguments();
        Procedure procedure = (Procedure) m_entityLocator.loadRequired(context, Type.procedure);

        QueryBuilder<ProcedureStep> qb =
            m_queryHelper.createQueryBuilder(context, Type.procedureStep, InfosetViews.Details.class);
        qb.add(ArgumentName.projectName, Operator.equals, args.getProjectName())
            .add(ArgumentName.procedureName, Operator.equals, args.getProcedureName());
        // The readable ids are copied into a HashSet so each membership test in the loop below is
        // a hash lookup. The two nulls are passed through to runIdQuery unchanged.
        Collection<UUID> stepIds = new HashSet<>(m_queryHelper.runIdQuery(context, qb, Privilege.read, null, null));

        Collection<ProcedureStep> result = new ArrayList<>();

        assert (procedure != null);
        // A denial here throws AccessDenied before any step, readable or not, is added to the
        // result.
        PrivilegeRequest request = PrivilegeRequest.singleton(procedure, Privilege.read);
        PermissionResult permissionResult = m_permissionAspect.evaluate(context, request);
        if (permissionResult.isDenied()) {
            throw EcException.code(ErrorCodes.AccessDenied)
                .message(m_permissionAspect.getAccessDeniedMessage(permissionResult))
                .build();
        }
        // nullToEmpty lets a procedure with no step collection give an empty result instead of
        // failing in the loop.
        for (ProcedureStep step : CollectionUtil.nullToEmpty(procedure.getSteps())) {
            // For example, with steps A, B, C and only the ids of A and C returned by the query,
            // the result is A, a placeholder for B, then C.
            if (stepIds.contains(step.getUUID())) {
                result.add(step);
            }
            else {
                // Unreadable steps are returned as placeholders that keep only the name and id
                ProcedureStep dummyStep = m_procedureStepFactory.createTransient();

                dummyStep.setName(step.getName());
                dummyStep.setId(step.getUUID());
                dummyStep.setCommand("[Access denied]");
                dummyStep.setDescription("This step is not readable");
                dummyStep.setProcedure(step.getProcedure());
                // propagateTracked is called on the owning procedure with the placeholder once its
                // fields are filled in.
                step.getProcedure().propagateTracked(dummyStep);

                result.add(dummyStep);
            }
        }

        context.setOutcome(new SuccessWithResult(result));
    }
}
