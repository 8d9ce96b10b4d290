/*
 * Creates or updates one named string parameter in the actual-parameter property sheet of a
 * procedure step, process step, schedule, state definition or transition definition, and returns
 * it as the result. perform runs the superclass step, loads the owning container from the parent
 * specifier through the inherited entity locator, and looks the parameter up by name. In create
 * mode an existing parameter is an error; in either mode a missing one is created, with its sheet
 * created first if needed. An optional rename and then an optional value update follow on the same
 * parameter object.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.dao.ActualParameterFactory;
import com.ralvibex.context.Context;
import com.ralvibex.domain.AbstractStep;
import com.ralvibex.domain.ActualParameterContainer;
import com.ralvibex.domain.ProcedureStep;
import com.ralvibex.domain.ProcessStep;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.Schedule;
import com.ralvibex.domain.StateDefinition;
import com.ralvibex.domain.StringProperty;
import com.ralvibex.domain.TransitionDefinition;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;

/**
 * Positional arguments are read in order, so the first bare argument is the parameter name and the
 * second its value.
 */
@DslMapping(
    method = "actualParameter",
    positionalArguments = {"actualParameterName", "value"},
    description = "A name/value pair that is passed to a procedure when it is invoked."
)
@RestMappings({
    // The seven container paths each appear twice: POST ends at the actualParameters collection,
    // and PUT adds {actualParameterName}; all fourteen reach the same perform.
    @RestMapping(
            method = HttpMethod.POST,
            value = "/projects/{projectName}/applications/{applicationName}/processes/{processName}/processSteps/{processStepName}/actualParameters"
    ),
    @RestMapping(
            method = HttpMethod.POST,
            value = "/projects/{projectName}/applications/{applicationName}/components/{componentName}/processes/{processName}/processSteps/{processStepName}/actualParameters"
    ),
    @RestMapping(
            method = HttpMethod.POST,
            value = "/projects/{projectName}/components/{componentName}/processes/{processName}/processSteps/{processStepName}/actualParameters"
    ),
    @RestMapping(
            method = HttpMethod.POST,
            value = "/projects/{projectName}/procedures/{procedureName}/steps/{stepName}/actualParameters"
    ),
    @RestMapping(
            method = HttpMethod.POST,
            value = "/projects/{projectName}/schedules/{scheduleName}/actualParameters"
    ),
    @RestMapping(
            method = HttpMethod.POST,
            value = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions/{stateDefinitionName}/actualParameters"
    ),
    @RestMapping(
            method = HttpMethod.POST,
            value = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions/{stateDefinitionName}/transitionDefinitions/{transitionDefinitionName}/actualParameters"
    ),

    @RestMapping(
            method = HttpMethod.PUT,
            value = "/projects/{projectName}/applications/{applicationName}/processes/{processName}/processSteps/{processStepName}/actualParameters/{actualParameterName}"
    ),
    @RestMapping(
            method = HttpMethod.PUT,
            value = "/projects/{projectName}/applications/{applicationName}/components/{componentName}/processes/{processName}/processSteps/{processStepName}/actualParameters/{actualParameterName}"
    ),
    @RestMapping(
            method = HttpMethod.PUT,
            value = "/projects/{projectName}/components/{componentName}/processes/{processName}/processSteps/{processStepName}/actualParameters/{actualParameterName}"
    ),
    @RestMapping(
            method = HttpMethod.PUT,
            value = "/projects/{projectName}/procedures/{procedureName}/steps/{stepName}/actualParameters/{actualParameterName}"
    ),
    @RestMapping(
            method = HttpMethod.PUT,
            value = "/projects/{projectName}/schedules/{scheduleName}/actualParameters/{actualParameterName}"
    ),
    @RestMapping(
            method = HttpMethod.PUT,
            value = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions/{stateDefinitionName}/actualParameters/{actualParameterName}"
    ),
    @RestMapping(
            method = HttpMethod.PUT,
            value = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions/{stateDefinitionName}/transitionDefinitions/{transitionDefinitionName}/actualParameters/{actualParameterName}"
    )
})
@Permissions({
        // Both modes need modify privilege on the owning container type, one of five kinds, rather
        // than a privilege on the parameter itself.
        @Permission(privilege = Privilege.modify, type = ProcedureStep.class,
                modes = {CrudMode.CREATE, CrudMode.UPDATE}),
        @Permission(privilege = Privilege.modify, type = ProcessStep.class,
                modes = {CrudMode.CREATE, CrudMode.UPDATE}),
        @Permission(privilege = Privilege.modify, type = Schedule.class,
                modes = {CrudMode.CREATE, CrudMode.UPDATE}),
        @Permission(privilege = Privilege.modify, type = StateDefinition.class,
                modes = {CrudMode.CREATE, CrudMode.UPDATE}),
        @Permission(privilege = Privilege.modify, type = TransitionDefinition.class,
                modes = {CrudMode.CREATE, CrudMode.UPDATE})
})
@Apis({
    // One class serves both modes, and perform tells them apart through getMode().
    @Api(description = "Create a new actual parameter.", mode = CrudMode.CREATE),
    @Api(description = "Modify an existing actual parameter.", mode = CrudMode.UPDATE)
})
public class CreateOrModifyActualParameterOperation extends AbstractActualParameterOperation {

  // Used for three things: creating the property sheet, creating the parameter, and renaming it.
  @Lazywired
  private ActualParameterFactory m_actualParameterFactory;

  public CreateOrModifyActualParameterOperation() {
    // perform casts context.getArguments() to ActualParameterArguments, so that cast depends on
    // the interface registered here.
    super(ActualParameterArguments.class);
  }

  @Override
  public void perform(@NotNull OperationContext context) throws InterruptedException {
    super.perform(context);

    ActualParameterArguments args = (ActualParameterArguments) context.getArguments();
    ActualParameterContainer container = getContainer(context);
    PropertySheet parameters = container.getActualParameters();
    // A container with no sheet yet counts as having no parameter. The cast assumes every property
    // in the sheet is a StringProperty.
    StringProperty parameter = parameters == null ? null
        : (StringProperty) parameters.getProperty(args.getActualParameterName());
    // Only create mode rejects an existing name. For example, creating "x" when "x" already exists
    // throws DuplicateActualParameter, located at the actualParameterName argument. Modifying a
    // missing "y" falls through and creates it.
    if (getMode() == CrudMode.CREATE && parameter != null) {
      throw EcException.code(ErrorCodes.DuplicateActualParameter)
          .location(context.getArgumentSource(ArgumentName.actualParameterName))
          .message("Actual parameter '%s' already exists", parameter.getName())
          .build();
    }
    // A null value is passed to setActualParameter as is on creation, and on modification it
    // leaves the current value alone.
    String value = args.getValue();
    if (parameter == null) {
      // Actual parameter does not exist: create it.
      if (container.getActualParameters() == null) {
        // Property sheet does not exist, create it.
        m_actualParameterFactory.createActualParameters(container);
      }
      // The new parameter already carries the value, so the setValue below writes the same value a
      // second time.
      parameter = m_actualParameterFactory.setActualParameter(container, args.getActualParameterName(), value);
    }
    String newName = args.getNewName();
    // Renaming happens after creation, so one call can create a parameter and rename it. A null or
    // empty newName means no rename.
    if (!StringUtil.isEmpty(newName)) {
      // The assert restates what the isEmpty check already guarantees.
      assert newName != null;
      m_actualParameterFactory.rename(context, container, parameter, newName);
    }
    // The value is set after any rename, so it lands on the renamed parameter.
    if (value != null) {
      parameter.setValue(value);
    }

    // The result is the step-level form built by AbstractStep.createActualParameter, not the raw
    // property.
    context.setOutcome(new SuccessWithResult(AbstractStep.createActualParameter(parameter)));
  }

  // The entity the request addresses is the parameter, so its parent specifier's type decides
  // which container kind is loaded. The cast assumes that type implements
  // ActualParameterContainer.
  private ActualParameterContainer getContainer(@NotNull Context<?> context) throws InterruptedException {
    EntitySpecifier parent = m_entityLocator.getParentSpecifier(context);
    assert parent != null;
    return (ActualParameterContainer) m_entityLocator.loadRequired(context, parent.getType());
  }
}
