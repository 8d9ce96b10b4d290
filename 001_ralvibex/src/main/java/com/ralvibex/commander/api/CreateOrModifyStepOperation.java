/*
 * Handles both creating and updating a procedure step in one operation, choosing the path by
 * whether an existing step can be located. validateArguments rejects contradictory step settings:
 * a command or a true broadcast alongside a subprocedure, or a subproject without a subprocedure.
 * It then delegates the time limit checks. perform loads or creates the step, then applies in turn
 * a rename, actual parameters, job step properties, and the credential, description and time limit
 * fields. It stores the step only while it is still transient and reports it as a
 * SuccessWithResult.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ActualParameterFactory;
import com.ralvibex.commander.dao.JobStepFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.ProcedureStep;
import com.ralvibex.domain.StepProperties;
import com.ralvibex.domain.TimeLimitUnits;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

@Apis ({
    @Api (
        description = "Creates a new procedure step.",
        mode = CrudMode.CREATE,
        wrap = true,
        auxArgs="commandFile"
    ),
    @Api (
        description = "Modifies an existing step.",
        mode = CrudMode.UPDATE,
        wrap = true,
        auxArgs="commandFile"
    )
})
@DslMapping(
    method = "step",
    positionalArguments = "stepName"
)
@Permissions ({
    // Creation checks modify privilege on the owning Procedure, because the step being created
    // cannot yet be the permission target; updates check it on the ProcedureStep itself.
    @Permission(modes = CrudMode.CREATE, privilege =  Privilege.modify, type = Procedure.class),
    @Permission(modes = CrudMode.UPDATE, privilege =  Privilege.modify, type = ProcedureStep.class)
})
@RestMappings ({
    // POST on the steps collection serves the create mode, PUT on a named step serves update; both
    // reach the same perform method.
    @RestMapping(value = "/projects/{projectName}/procedures/{procedureName}/steps", method = HttpMethod.POST, resource = "procedureStep"),
    @RestMapping(value = "/projects/{projectName}/procedures/{procedureName}/steps/{stepName}", method = HttpMethod.PUT, resource = "procedureStep")
})
public class CreateOrModifyStepOperation
    extends AbstractStepOperation<CreateOrModifyStepArguments, ProcedureStep>
{
    @Lazywired
    private ActualParameterFactory m_actualParameterFactory;

    @Lazywired
    private Dao m_dao;

    @Lazywired
    private JobStepFactory m_jobStepFactory;

    public CreateOrModifyStepOperation() {
        super(CreateOrModifyStepArguments.class);
    }

    @Override
    public void perform(@NotNull OperationContext<CreateOrModifyStepArguments, ProcedureStep> context)
        throws InterruptedException
    {
        super.perform(context);

        // A null result here is what switches perform onto the create path, so the same code
        // serves both modes.
        ProcedureStep step = m_entityLocator.load(context);

        final CreateOrModifyStepArguments args = context.getArguments();

        if (step == null) {
            // The parent procedure is only looked up when a new step must be attached to it, so
            // updates of an existing step never depend on this lookup.
            final Procedure procedure = m_entityLocator.loadRequired(context, Type.procedure);

            step = m_procedureStepFactory.create(procedure, args.getStepName());
        }

        String newName = args.getNewName();
        // Both null and empty newName skip the rename; the assert restates the non-null guarantee
        // for nullability checking.
        if (!StringUtil.isEmpty(newName)) {
            assert newName != null;
            m_procedureStepFactory.rename(context, step, newName);
        }

        // nullToEmpty hands handleActualParameters an empty map rather than null when no actual
        // parameters were supplied.
        Map<String, String> actuals = CollectionUtil.nullToEmpty(args.getActualParameters());
        m_actualParameterFactory.handleActualParameters(
            step,
            ConvertUtil.unbox(args.getClearActualParameters()),
            actuals);

        // The whole argument object is passed because CreateOrModifyStepArguments is also a
        // StepProperties, as validateArguments relies on.
        m_jobStepFactory.setStepProperties(step, context.getArguments());

        setProcedureStepProperties(context, step);
        // Only a freshly created step is transient and needs storing; an existing step has been
        // modified in place.
        if (step.isTransient()) {
            m_dao.store(step);
        }

        context.setOutcome(new SuccessWithResult(step));
    }

    @Override
    public void validateArguments(@NotNull OperationContext<CreateOrModifyStepArguments, ProcedureStep> context)
        throws InterruptedException
    {
        super.validateArguments(context);

        final StepProperties args = context.getArguments();
        final String subprocedure = args.getSubprocedure();
        final String command = args.getCommand();
        final Boolean broadcast = args.isBroadcast();
        final String subproject = args.getSubproject();

        // Example: subprocedure "Deploy" together with command "make" fails with
        // InvalidSubprocedure, and the error points at the command argument.
        if (!StringUtil.isEmpty(subprocedure)) {
            if (!StringUtil.isEmpty(command)) {
                throw EcException.code(ErrorCodes.InvalidSubprocedure)
                        .location(context.getArgumentSource(ArgumentName.command))
                        .message("Command must not be provided when sub-procedure is specified")
                        .build();
            }
            // A null broadcast counts as not set, so only an explicit true is rejected.
            if (broadcast != null && broadcast) {
                throw EcException.code(ErrorCodes.InvalidSubprocedure)
                        .location(context.getArgumentSource(ArgumentName.broadcast))
                        .message("Broadcast must not be set to true when sub-procedure is specified")
                        .build();
            }
        }
        // The error points at the subprocedure argument because that is the missing one when only
        // a subproject was given.
        if (!StringUtil.isEmpty(subproject) && StringUtil.isEmpty(args.getSubprocedure())) {
            throw EcException.code(ErrorCodes.InvalidSubprocedure)
                    .location(context.getArgumentSource(ArgumentName.subprocedure))
                    .message("Sub-procedure must be provided when sub-project is specified")
                    .build();
        }

        TimeLimitHelper.validateTimeLimit(context, args);
    }

    // Copies only the arguments that were supplied (non-null), so an update leaves omitted fields
    // as they were. The time limit and its units are set independently, so either can change
    // without the other. An empty credential name is non-null and still goes to
    // handleImpersonationCredential.
    private void setProcedureStepProperties(
            @NotNull OperationContext<CreateOrModifyStepArguments, ?> context,
            @NotNull ProcedureStep step)
        throws InterruptedException
    {
        final CreateOrModifyStepArguments args = context.getArguments();

        String credentialName = args.getCredentialName();

        if (credentialName != null) {
            handleImpersonationCredential(context, credentialName, step);
        }

        String description = args.getDescription();
        if (description != null) {
            step.setDescription(description);
        }

        String timeLimit = args.getTimeLimit();
        TimeLimitUnits timeLimitUnits = args.getTimeLimitUnits();

        if (timeLimit != null) {
            step.setTimeLimit(timeLimit);
        }
        if (timeLimitUnits != null) {
            step.setTimeLimitUnits(timeLimitUnits);
        }
    }

    // Returns the superclass label unchanged.
    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        String label = super.getLabel(context);

        return label;
    }
}
