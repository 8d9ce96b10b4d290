/*
 * Serves a read-only request for one procedure step. The parent step operation's perform runs
 * first, then the step named by the REST path is loaded through the entity locator and set as the
 * operation's success result. The getLabel override only forwards to the parent.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.ProcedureStep;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Retrieve a step from a procedure.", mode = CrudMode.READ)
@Permission(type = ProcedureStep.class, privilege = Privilege.read)
@RestMapping(value = "/projects/{projectName}/procedures/{procedureName}/procedureSteps/{stepName}",
    resource = "procedureStep")
public class GetStepOperation extends AbstractStepOperation<StepArguments, ProcedureStep> {

    public GetStepOperation() {
        super(StepArguments.class);

        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<StepArguments, ProcedureStep> context) throws InterruptedException {
        // The parent's perform is called before the lookup so that its shared setup and checks
        // come first.
        super.perform(context);

        ProcedureStep step = (ProcedureStep) m_entityLocator.loadRequired(context, Type.procedureStep);
        // JobStep.GetStep is attached to the result alongside the step itself, rather than passing
        // the step alone.
        context.setOutcome(new SuccessWithResult(step, JobStep.GetStep.class));
    }

    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
