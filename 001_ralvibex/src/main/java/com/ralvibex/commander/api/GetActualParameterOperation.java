/*
 * Read-only API operation that returns one named actual parameter from the container the request
 * path identifies. That container may be a process step, procedure step, schedule, workflow state
 * definition or transition definition. perform loads the container through the entity locator,
 * reads its actual-parameter property sheet and looks the name up there. A found property is
 * turned into an actual-parameter object for the result. The privilege check asks the same locator
 * for the container and requests read on it, not on the parameter.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.context.Context;
import com.ralvibex.domain.AbstractStep;
import com.ralvibex.domain.ActualParameterContainer;
import com.ralvibex.domain.Property;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.StringProperty;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.ExportHelper;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Get an actual parameter by name.",
        mode = CrudMode.READ
)
@RestMappings({
    // Seven REST paths, one per container kind, each ending in the actualParameterName segment.
    @RestMapping("/projects/{projectName}/applications/{applicationName}/processes/{processName}/processSteps/{processStepName}/actualParameters/{actualParameterName}"),
    @RestMapping("/projects/{projectName}/applications/{applicationName}/components/{componentName}/processes/{processName}/processSteps/{processStepName}/actualParameters/{actualParameterName}"),
    @RestMapping("/projects/{projectName}/components/{componentName}/processes/{processName}/processSteps/{processStepName}/actualParameters/{actualParameterName}"),
    @RestMapping("/projects/{projectName}/procedures/{procedureName}/steps/{stepName}/actualParameters/{actualParameterName}"),
    @RestMapping("/projects/{projectName}/schedules/{scheduleName}/actualParameters/{actualParameterName}"),
    @RestMapping("/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions/{stateDefinitionName}/actualParameters/{actualParameterName}"),
    @RestMapping("/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions/{stateDefinitionName}/transitionDefinitions/{transitionDefinitionName}/actualParameters/{actualParameterName}")
})
public class GetActualParameterOperation
        extends EntityCrudSupport
        implements PrivilegeRequestProvider
{
    @Lazywired
    private ExportHelper m_exportHelper;

    public GetActualParameterOperation()
    {
        // Registers the argument interface and the container types listed for actual parameters.
        // perform later casts both the arguments and the located entity to match these.
        super(GetActualParameterArguments.class, Type.actualParameter.getContainers());
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(
            @NotNull OperationContext context)
            throws InterruptedException
    {
        super.perform(context);
        GetActualParameterArguments args = (GetActualParameterArguments) context.getArguments();
        ActualParameterContainer container = (ActualParameterContainer) m_entityLocator.loadRequired(context);
        String actualParameterName = args.getActualParameterName();
        PropertySheet parameters = container.getActualParameters();
        // A container with no property sheet gives a successful null result instead of the
        // NoSuchActualParameter error.
        if (parameters == null) {
            context.setOutcome(new SuccessWithResult(null));
            return;
        }
        Property<?> property = parameters.getProperty(actualParameterName);
        if (property == null) {
            // A name absent from an existing sheet fails, with the error location set to the
            // actualParameterName argument.
            throw EcException.code(ErrorCodes.NoSuchActualParameter)
                    .location(context.getArgumentSource(ArgumentName.actualParameterName))
                    .message("Actual parameter %s does not exist", actualParameterName)
                    .build();
        }
        // Requires the found property to be a StringProperty; any other property kind fails this
        // cast with ClassCastException before an outcome is set.
        context.setOutcome(
                new SuccessWithResult(
                        AbstractStep.createActualParameter((StringProperty) property)));
    }

    @NotNull
    public PrivilegeRequest getPrivilegeRequest(
            @NotNull OperationContext<?, ?> context)
            throws InterruptedException
    {
        // Loads the container through loadRequired and asks for read privilege on that container
        // alone.
        return PrivilegeRequest.singleton(m_entityLocator.loadRequired(context), Privilege.read);
    }

    @NotNull
    public PrivilegeRequest getPrivilegeRequest(
            @NotNull Context context)
            throws InterruptedException
    {
        // Adapter for the generic Context overload: it casts to OperationContext and reuses the
        // check above, so any other Context kind fails with ClassCastException.
        return getPrivilegeRequest((OperationContext) context);
    }
}
