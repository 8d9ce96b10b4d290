/*
 * Read-only API operation that lists all actual parameters on a container located from the request
 * path names. The container may be a process step, procedure step, schedule, or workflow state or
 * transition definition. perform loads the container through the entity locator, converts its
 * actual-parameter property sheet with AbstractStep.createActualParameters and stores the
 * collection as the result. The privilege request asks for read on that same container, as the
 * single-parameter operation does.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.context.Context;
import com.ralvibex.domain.AbstractStep;
import com.ralvibex.domain.ActualParameter;
import com.ralvibex.domain.ActualParameterContainer;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.infoset.ExportHelper;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Get all actual parameters from a job, step, schedule, state, or transition.",
        mode = CrudMode.READ
)
@RestMappings({
        // One mapping per container kind, matching the single-parameter paths without the trailing
        // name segment.
        @RestMapping("/projects/{projectName}/applications/{applicationName}/processes/{processName}/processSteps/{processStepName}/actualParameters"),
        @RestMapping("/projects/{projectName}/applications/{applicationName}/components/{componentName}/processes/{processName}/processSteps/{processStepName}/actualParameters"),
        @RestMapping("/projects/{projectName}/components/{componentName}/processes/{processName}/processSteps/{processStepName}/actualParameters"),
        @RestMapping("/projects/{projectName}/procedures/{procedureName}/steps/{stepName}/actualParameters"),
        @RestMapping("/projects/{projectName}/schedules/{scheduleName}/actualParameters"),
        @RestMapping("/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions/{stateDefinitionName}/actualParameters"),
        @RestMapping("/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions/{stateDefinitionName}/transitionDefinitions/{transitionDefinitionName}/actualParameters")
})
public class GetActualParametersOperation
        extends EntityCrudSupport
        implements PrivilegeRequestProvider
{
    @Lazywired
    private ExportHelper m_exportHelper;

    public GetActualParametersOperation()
    {
        // Registers the argument interface and the actual-parameter container types; perform casts
        // the located entity to ActualParameterContainer on that basis.
        super(GetActualParametersArguments.class, Type.actualParameter.getContainers());
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(
            @NotNull OperationContext context)
            throws InterruptedException
    {
        super.perform(context);
        ActualParameterContainer container = (ActualParameterContainer) m_entityLocator.loadRequired(context);
        PropertySheet parameters = container.getActualParameters();
        // A missing sheet gives a null result, while a sheet with no entries gives an empty list,
        // so the two cases reach the caller as different values.
        if (parameters == null) {
            context.setOutcome(new SuccessWithResult(null));
            return;
        }
        // Starts as an empty list, so once a sheet exists the result is never null. It is replaced
        // only when CollectionUtil.isEmpty reports the converted collection as non-empty.
        Collection<ActualParameter> result = new ArrayList<ActualParameter>();
        Collection<ActualParameter> actuals = AbstractStep.createActualParameters(parameters);
        if (!CollectionUtil.isEmpty(actuals)) {
            result = actuals;
        }
        context.setOutcome(new SuccessWithResult(result));
    }

    @NotNull
    public PrivilegeRequest getPrivilegeRequest(
            @NotNull OperationContext<GetActualParametersArguments, ?> context)
            throws InterruptedException
    {
        // Loads the container through loadRequired and requests read on it as the sole privilege.
        return PrivilegeRequest.singleton(m_entityLocator.loadRequired(context), Privilege.read);
    }

    @NotNull
    public PrivilegeRequest getPrivilegeRequest(
            @NotNull Context context)
            throws InterruptedException
    {
        // Adapter for the generic Context overload; it casts to OperationContext, so any other
        // Context kind fails with ClassCastException.
        return getPrivilegeRequest((OperationContext) context);
    }
}
