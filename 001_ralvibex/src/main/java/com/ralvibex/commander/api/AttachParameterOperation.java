/*
 * Attaches a formal parameter to, or detaches it from, the step the arguments identify: a
 * procedure step, a workflow state definition, a pipeline task (with or without a gate), or a
 * component or application process step. After the superclass perform, the target is chosen by
 * testing the procedure, workflow definition, task and component names in that order, and it is
 * loaded through the entity locator. The operation's mode then decides the action: CREATE attaches
 * and anything else detaches. When the target is a Task with a flow state, the same change is
 * applied to that flow state. Success is reported as an outcome with no result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.FormalParameter;
import com.ralvibex.domain.ParameterAttachable;
import com.ralvibex.domain.ProcedureStep;
import com.ralvibex.domain.ProcessStep;
import com.ralvibex.domain.StateDefinition;
import com.ralvibex.domain.Task;
import com.ralvibex.domain.WorkflowDefinition;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * Performs formal parameter attachment and detachment.
 */
@Apis({
    // Two APIs share this class, and the detachParameter entry carries DELETE mode, which sends
    // perform down its detach branch instead of the attach branch.
    @Api(description = "Attach a formal parameter to a step.", mode = CrudMode.CREATE),
    @Api(name = "detachParameter",
        description = "Detach a formal parameter from a step.", mode = CrudMode.DELETE),
})
@Permissions({
    @Permission(privilege = Privilege.modify, modes = {CrudMode.CREATE, CrudMode.DELETE}, type = ProcedureStep.class),
    @Permission(privilege = Privilege.modify, modes = {CrudMode.CREATE, CrudMode.DELETE}, type = ProcessStep.class),
    @Permission(privilege = Privilege.modify, modes = {CrudMode.CREATE, CrudMode.DELETE}, type = Task.class),
})
@RestMappings({
    // Both mappings use the same path and differ only by HTTP method. PUT reaches the attach API
    // and DELETE reaches detachParameter.
    @RestMapping(value = "/projects/{projectName}/procedures/{procedureName}/steps/{stepName}" +
        "/formalParameters/{formalParameterName}", method = HttpMethod.PUT,
        resource = "formalParameter"),
    @RestMapping(value = "/projects/{projectName}/procedures/{procedureName}/steps/{stepName}" +
        "/formalParameters/{formalParameterName}", api = "detachParameter",
        method = HttpMethod.DELETE, resource = "formalParameter")
})
public class AttachParameterOperation extends AbstractFormalParameterOperation<AttachParameterArguments, Void> {

  public AttachParameterOperation() {
    super(AttachParameterArguments.class);
  }

  @Override
  public void perform(@NotNull OperationContext<AttachParameterArguments, Void> context)
      throws InterruptedException {

    super.perform(context);

    AttachParameterArguments args = context.getArguments();

    // The branches are tested in order, so when several names are set the first one wins:
    // procedure beats workflow definition, which beats task, which beats component. With none of
    // them set, the target falls back to an application process step.
    ParameterAttachable parameterAttachable = null;
    if (args.getProcedureName() != null) {
      // For procedure steps and state definitions the locator resolves the target from the context
      // alone, while the task and process-step branches build an explicit specifier chain from the
      // arguments.
      parameterAttachable = m_entityLocator.loadRequired(context, Type.procedureStep);
    } else if (args.getWorkflowDefinitionName() != null) {
      parameterAttachable = m_entityLocator.loadRequired(context, Type.stateDefinition);
    } else if (args.getTaskName() != null) {
      // With a gate type the chain is project, pipeline, stage, gate (named by the gate type's
      // enum name), task. Without a gate type the gate level is left out.
      if (args.getGateType() != null) {
        parameterAttachable = m_entityLocator.loadRequired(context,
            Type.task.specifier(
                Type.gate.specifier(
                    Type.stage.specifier(
                        Type.pipeline.specifier(
                            Type.project.specifier(args.getProjectName()), args.getPipelineName()),
                        args.getStageName()),
                    args.getGateType().name()),
                args.getTaskName()));
      } else {
        parameterAttachable = m_entityLocator.loadRequired(context,
            Type.task.specifier(
                Type.stage.specifier(
                    Type.pipeline.specifier(
                        Type.project.specifier(args.getProjectName()), args.getPipelineName()),
                    args.getStageName()),
                args.getTaskName()));
      }

    } else if (args.getComponentName() != null) {
      // A component can sit under an application or directly under the project, and the component
      // application name decides which of the two chains is built.
      if (args.getComponentApplicationName() != null) {
        parameterAttachable = m_entityLocator.loadRequired(context,
            Type.processStep.specifier(Type.process.specifier(
                Type.component.specifier(Type.application.specifier(Type.project.specifier(args.getProjectName()),
                    args.getComponentApplicationName()), args.getComponentName()),
                args.getProcessName()), args.getProcessStepName()
        ));
      } else {
        parameterAttachable = m_entityLocator.loadRequired(context,
            Type.processStep.specifier(Type.process.specifier(
                Type.component.specifier(Type.project.specifier(args.getProjectName()), args.getComponentName()),
                args.getProcessName()), args.getProcessStepName()
        ));
      }
    } else {
        // Fallback when no procedure, workflow, task or component name is given: the process is
        // looked up under the application named in the arguments.
        parameterAttachable = m_entityLocator.loadRequired(context,
            Type.processStep.specifier(Type.process.specifier(
                Type.application.specifier(Type.project.specifier(args.getProjectName()), args.getApplicationName()),
                args.getProcessName()), args.getProcessStepName()));
    }

    if (getMode() == CrudMode.CREATE) {
      FormalParameter parameter;
      // A workflow state definition's parameter is searched for among the workflow's state
      // definitions rather than loaded directly by the locator.
      if (args.getWorkflowDefinitionName() != null) {
        parameter = getWorkspaceStateDefinitionParameter(context, args);
      } else {
        parameter = m_entityLocator.loadRequired(context);
      }
      parameterAttachable.attachParameter(parameter);
      // A task that has a flow state gets the same parameter attached there too, so the two stay
      // in step. A task without a flow state is left alone.
      if (parameterAttachable instanceof Task) {
        Task task = (Task) parameterAttachable;
        if (task.getFlowState() != null) {
          task.getFlowState().attachParameter(parameter);
        }
      }
    } else {
      // A false result means the name was not attached. The flow state is touched only when the
      // detach succeeded, and the failure is raised afterwards as NoSuchFormalParameter naming the
      // target.
      boolean result = parameterAttachable.detachParameter(args.getFormalParameterName());
      if (result && parameterAttachable instanceof Task) {
        Task task = (Task) parameterAttachable;
        if (task.getFlowState() != null) {
          task.getFlowState().detachParameter(args.getFormalParameterName());
        }
      }
      if (!result) {
        throw EcException.code(ErrorCodes.NoSuchFormalParameter).message(
          "Formal parameter \"%s\" doesn't exist in %s",
          args.getFormalParameterName(), parameterAttachable.toString()
        ).build();
      }
    }

    context.setOutcome(new SuccessWithoutResult());
  }

  // Walks the loaded workflow's state definitions in iteration order, considering each startable
  // one and the one named in the arguments, and returns the first formal parameter with the
  // requested name. A startable state can therefore supply the parameter even when a different
  // state was named. Every not-found case, including a named state that lacks the parameter, ends
  // in NoSuchStateDefinition.
  private FormalParameter getWorkspaceStateDefinitionParameter(OperationContext<AttachParameterArguments, Void> context,
                                                               AttachParameterArguments args)
      throws InterruptedException {
    WorkflowDefinition workflowDefinition = m_entityLocator.loadRequired(context, Type.workflowDefinition);
    assert workflowDefinition != null;
    for (StateDefinition stateDefinition : workflowDefinition.getStateDefinitions()) {
      if (stateDefinition.isStartable() || stateDefinition.getName().equals(args.getStateDefinitionName())) {
        FormalParameter formal = stateDefinition.getFormalParameter(args.getFormalParameterName());
        if (formal != null) {
          return formal;
        }
      }
    }
    throw EcException.code(ErrorCodes.NoSuchStateDefinition).message(
        "State definition '%s' does not exist in workflow definition '%s'",
        args.getStateDefinitionName(), args.getWorkflowDefinitionName()
    ).build();
  }

  @NotNull
  @Override
  public String getLabel(@NotNull OperationContext context) {
    return super.getLabel(context);
  }
}
