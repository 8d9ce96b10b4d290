/*
 * Handles a PUT request that reorders one step within its procedure's ordered list of steps.
 * perform loads the step from the request context and takes its procedure. If a before-step name
 * is given, it looks that step up in the same procedure and fails when it is absent. It then
 * removes the step and reinserts it at the end or directly in front of the named step, and reports
 * success without a result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.ProcedureStep;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithoutResult;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@Api(
        description = "Move a step within a procedure."
)
@Permission(
        type = Procedure.class,
        privilege = Privilege.modify
)
@RestMapping(
        method = HttpMethod.PUT,
        value = "/projects/{projectName}/procedures/{procedureName}/steps/{stepName}",
        parameters = "request=moveStep",
        resource = "procedureStep"
)
public class MoveStepOperation
        extends AbstractStepOperation<MoveStepArguments, Void> {

    /**
     * Instantiates a new move step operation.
     */
    public MoveStepOperation() {
        super(MoveStepArguments.class);
        setMode(CrudMode.UPDATE);
    }

    @Override
    public void perform(@NotNull OperationContext<MoveStepArguments, Void> context)
            throws InterruptedException {
        super.perform(context);

        MoveStepArguments args = context.getArguments();

        String procedureName = args.getProcedureName();
        String stepName      = args.getStepName();
        // Empty or null means append at the end.
        String beforeStepName  = args.getBeforeStep();

        ProcedureStep step =
                m_entityLocator.loadRequired(context, Type.procedureStep);

        Procedure procedure = step.getProcedure();

        ProcedureStep beforeStep = null;

        if (!StringUtil.isEmpty(beforeStepName)) {
            assert beforeStepName != null;
            // Only steps of the same procedure can serve as the target.
            beforeStep = procedure.getStep(beforeStepName);

            if (beforeStep == null) {
                // The error points at the before-step argument and names the missing step and the
                // requested procedure.
                throw EcException.code(ErrorCodes.NoSuchProcedureStep)
                        .location(context.getArgumentSource(ArgumentName.beforeStep))
                        .message("Step '%s' does not exist in procedure '%s'",
                                beforeStepName, procedureName)
                        .build();
            }
        }

        // A step named as its own target is left in place; a null before-name passes this test and
        // is appended.
        if (!stepName.equals(beforeStepName)) {
            List<ProcedureStep> steps = procedure.getSteps();
            if (steps != null) {
                // Removing first keeps the later index correct. With [S1, S2, S3], moving S1
                // before S3 gives [S2, S3], then indexOf(S3) = 1, so the result is [S2, S1, S3].
                steps.remove(step);

                if (beforeStep == null) {
                    steps.add(step);
                }
                else {
                    // The index is computed on the list after removal, so the step lands
                    // immediately before the target.
                    steps.add(steps.indexOf(beforeStep), step);
                }
            }
        }

        // Success is reported even if the steps list was null and nothing moved.
        context.setOutcome(new SuccessWithoutResult());
    }

    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
