/*
 * Removes one named actual parameter from the entity that owns it. Seven REST paths reach it:
 * process steps under applications or components, procedure steps, schedules, state definitions
 * and transition definitions. After the base class work, perform asks the entity locator for the
 * parent specifier to find the kind of owner. It then loads that owner as an
 * ActualParameterContainer and deletes the property from its actual parameter sheet. Deleting a
 * name that is absent, or from an owner without a sheet, still ends in success without a result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.ActualParameterContainer;
import com.ralvibex.domain.ProcedureStep;
import com.ralvibex.domain.ProcedureStepImpl;
import com.ralvibex.domain.ProcessStepImpl;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.ScheduleImpl;
import com.ralvibex.domain.StateDefinitionImpl;
import com.ralvibex.domain.TransitionDefinitionImpl;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * Whichever of the mapped paths is used, the caller needs modify privilege on ProcedureStep.
 */
@Api(description = "Delete an actual parameter.", mode = CrudMode.DELETE)

@Permission(type = ProcedureStep.class, privilege = Privilege.modify)
@RestMappings({
        @RestMapping(method = HttpMethod.DELETE, value = "/projects/{projectName}/applications/{applicationName}/processes/{processName}/processSteps/{processStepName}/actualParameters/{actualParameterName}"),
        @RestMapping(method = HttpMethod.DELETE, value = "/projects/{projectName}/applications/{applicationName}/components/{componentName}/processes/{processName}/processSteps/{processStepName}/actualParameters/{actualParameterName}"),
        @RestMapping(method = HttpMethod.DELETE, value = "/projects/{projectName}/components/{componentName}/processes/{processName}/processSteps/{processStepName}/actualParameters/{actualParameterName}"),
        @RestMapping(method = HttpMethod.DELETE, value = "/projects/{projectName}/procedures/{procedureName}/steps/{stepName}/actualParameters/{actualParameterName}"),
        @RestMapping(method = HttpMethod.DELETE, value = "/projects/{projectName}/schedules/{scheduleName}/actualParameters/{actualParameterName}"),
        @RestMapping(method = HttpMethod.DELETE, value = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions/{stateDefinitionName}/actualParameters/{actualParameterName}"),
        @RestMapping(method = HttpMethod.DELETE, value = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions/{stateDefinitionName}/transitionDefinitions/{transitionDefinitionName}/actualParameters/{actualParameterName}")

})
public class DeleteActualParameterOperation extends AbstractActualParameterOperation {

    public DeleteActualParameterOperation() {
        super(ActualParameterArguments.class);
        setMode(CrudMode.UPDATE);
    }

    @Override
    public void perform(@NotNull OperationContext context) throws InterruptedException {
        super.perform(context);

        ActualParameterArguments args = (ActualParameterArguments) context.getArguments();
        String actualParameterName = args.getActualParameterName();

        // The parent's entity type picks the implementation type loaded below. The assert only
        // fires when assertions are enabled, so otherwise a null parent would fail at getType.
        EntitySpecifier parent = m_entityLocator.getParentSpecifier(context);
        assert parent != null;
        EntityType type = parent.getType();

        // Any other parent type is treated as a transition definition
        ActualParameterContainer container;
        // Each branch passes the matching Impl TYPE to loadRequired and casts the result to
        // ActualParameterContainer. For example, a request on the schedules path gives
        // Type.schedule, so ScheduleImpl.TYPE is loaded.
        if (type == Type.procedureStep) {
            container = (ActualParameterContainer) m_entityLocator.loadRequired(context, ProcedureStepImpl.TYPE);
        } else if (type == Type.schedule) {
            container = (ActualParameterContainer) m_entityLocator.loadRequired(context, ScheduleImpl.TYPE);
        } else if (type == Type.stateDefinition) {
            container = (ActualParameterContainer) m_entityLocator.loadRequired(context, StateDefinitionImpl.TYPE);
        } else if (type == Type.processStep) {
            container = (ActualParameterContainer) m_entityLocator.loadRequired(context, ProcessStepImpl.TYPE);
        } else {
            container = (ActualParameterContainer) m_entityLocator.loadRequired(context, TransitionDefinitionImpl.TYPE);
        }

        // The owner may have no parameter sheet at all, and the guard below accepts that.
        PropertySheet parameters = container.getActualParameters();

        // Checking getProperty first makes an unknown name a no-op instead of a deleteProperty
        // call. For example, deleting 'foo' from a sheet that holds only 'bar' leaves the sheet as
        // it is and still reports success.
        if (parameters != null && parameters.getProperty(actualParameterName) != null) {
            parameters.deleteProperty(actualParameterName);
        }

        // Success is set on every path that gets here, whether or not a property was removed.
        context.setOutcome(new SuccessWithoutResult());
    }

    @NotNull
    @Override
    public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext context) throws InterruptedException {
        // Delegates to the base class without change.
        return super.getPrivilegeRequest(context);
    }

    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
