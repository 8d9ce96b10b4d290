/*
 * Completes a manual task in a running pipeline. It resolves the flow runtime, its pipeline, the
 * named stage and the task, either on the stage or on one of its gates. It then finds the runtime
 * state kept for that task and stores the supplied parameter values on it. It delegates the
 * completion to a separate operation run in a session built for the calling user and scoped to
 * that state. The flow runtime returned by that operation becomes this operation's result. Each
 * failed lookup stops the request with its own error code.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ActualParameterFactory;
import com.ralvibex.commander.dao.FlowRuntimeFactory;
import com.ralvibex.commander.dao.FlowRuntimeStateFactory;
import com.ralvibex.commander.dao.GateFactory;
import com.ralvibex.commander.dao.PipelineFactory;
import com.ralvibex.commander.dao.ProjectFactory;
import com.ralvibex.commander.dao.StageFactory;
import com.ralvibex.commander.dao.TaskFactory;
import com.ralvibex.dao.AuthenticationFactory;
import com.ralvibex.dao.GroupFactory;
import com.ralvibex.dao.SessionManager;
import com.ralvibex.domain.Authentication;
import com.ralvibex.domain.FlowRuntime;
import com.ralvibex.domain.FlowRuntimeState;
import com.ralvibex.domain.GateType;
import com.ralvibex.domain.Pipeline;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.Session;
import com.ralvibex.domain.Stage;
import com.ralvibex.domain.Task;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.notifier.EmailNotifierFactory;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Complete Manual Task operation
 */
@Api(description = "Complete manual task operation.")
@Permission(privilege = Privilege.execute, type=FlowRuntime.class)
@RestMapping(
    resource = "flowRuntime",
    value = "/flowRuntime/{flowRuntimeId}/stage/{stageName}/gate/{gateType}/taskName/{taskName}",
    method = HttpMethod.POST
)
public class CompleteManualTaskOperation
        extends EntityCrudSupport<CompleteManualTaskArguments, FlowRuntime>
{
  @Lazywired
  private AuthenticationFactory m_authenticationFactory;
  @Lazywired
  private PipelineFactory m_pipelineFactory;
  @Lazywired
  private ProjectFactory m_projectFactory;
  @Lazywired
  private StageFactory m_stageFactory;
  @Lazywired
  private GateFactory m_gateFactory;
  @Lazywired
  private GroupFactory m_groupFactory;
  @Lazywired
  private TaskFactory m_taskFactory;
  @Lazywired
  private ActualParameterFactory m_actualParameterFactory;
  @Lazywired
  private EmailNotifierFactory m_emailNotifierFactory;
  @Lazywired
  private FlowRuntimeFactory m_flowRuntimeFactory;
  @Lazywired
  private FlowRuntimeStateFactory m_flowRuntimeStateFactory;
  /**
   * Delegate that actually completes the flow runtime state. It receives only the state's id and
   * returns the updated flow runtime.
   */
  @Lazywired
  private Operation<?, FlowRuntime> m_completeFlowRuntimeStateOperation;
  @Lazywired
  private SessionManager m_sessionManager;

  public CompleteManualTaskOperation()
  {
    super(CompleteManualTaskArguments.class, Type.flowRuntime);
    // The mode is set to READ although the task is completed, because the state change is made by
    // the delegated operation.
    setMode(CrudMode.READ);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void perform(@NotNull OperationContext<CompleteManualTaskArguments, FlowRuntime> context) throws InterruptedException
  {
    super.perform(context);
    Project project = null;
    String stageName = context.getArguments().getStageName();
    GateType gateType = context.getArguments().getGateType();
    String taskName = context.getArguments().getTaskName();
    UUID pipelineFlowRuntimeId = context.getArguments().getFlowRuntimeId();
    // A missing parameter map becomes empty, so handleActualParameters below always receives a
    // map.
    Map<String, String> actualParametersMap = CollectionUtil.nullToEmpty(context.getArguments().getActualParameters());
    Task task = null;
    // The lookups run outermost first: runtime, then its pipeline, then the stage by name. Each
    // missing link fails with its own error code before any state is touched.
    FlowRuntime pipelineFlowRuntime = m_flowRuntimeFactory.findById(pipelineFlowRuntimeId);
    if (pipelineFlowRuntime == null) {
      throw EcException.code(ErrorCodes.InvalidFlowRuntimeId).message("Pipeline flow runtime id is invalid").build();
    }
    Pipeline pipeline = pipelineFlowRuntime.getPipeline();
    if (pipeline == null) {
      throw EcException.code(ErrorCodes.InvalidPipeline).message("Pipeline doesn't exist").build();
    }
    Stage stage = pipeline.getStage(stageName);
    if (stage == null) {
      throw EcException.code(ErrorCodes.InvalidPipeline).message("Stage doesn't exist").build();
    }
    if(stage.getPipeline() != null)
    {
      project = stage.getPipeline().getProject();
    }
    else {
      project = stage.getProject();
    }
    // Without a gate type, only tasks defined directly on the stage are searched.
    if (gateType == null) {
      task = stage.getTask(taskName);
      if (task == null) {
        throw EcException.code(ErrorCodes.InvalidTaskName)
          .message("TaskName " + taskName + " doesn't exist in stage " + stageName)
          .build();
      }
    }
    else {
      // With a gate type, the task must belong to that gate of the stage.
      task = stage.getGate(gateType).getTask(taskName);
      if (task == null) {
        throw EcException.code(ErrorCodes.InvalidTaskName)
          .message("TaskName " + taskName + " doesn't exist in gate " + gateType + " of stage " + stageName)
          .build();
      }
    }
    // The state is keyed by runtime, stage name, gate type and task name, so a task that has not
    // been reached in this run has no state and fails here.
    FlowRuntimeState flowRuntimeState = m_flowRuntimeStateFactory.getFlowRuntimeState(pipelineFlowRuntime, stageName, gateType, taskName);
    if (flowRuntimeState == null) {
      throw EcException.code(ErrorCodes.InvalidFlowRuntimeStateId).message("TaskName " + taskName + " have no runtime flowState associated with it ").build();
    }
    UUID flowRuntimeStateId = flowRuntimeState.getUUID();
    // Parameter values are stored on the state before the delegate runs, so they are in place when
    // the task completes.
    m_actualParameterFactory.handleActualParameters(flowRuntimeState, true, actualParametersMap);
    OperationContext<?, FlowRuntime> completeFlowRuntimeState =
            m_contextFactory.createContext(m_completeFlowRuntimeStateOperation, null, null);
    List<Authentication> authentications = new ArrayList<>();
    String userName = context.getUserName();
    // The session carries one authentication for the calling user, with the groups of the local
    // user of that name.
    authentications.add(m_authenticationFactory.create(userName, m_groupFactory.findGroupsForLocalUser(userName), true));
    // The new session is tied to the flow runtime state being completed rather than reusing the
    // caller's session.
    Session session = m_sessionManager.createEntitySession(authentications, flowRuntimeState);
    // performAndThrow makes a failure of the delegate fail this request as well. Only a successful
    // outcome reaches the result below.
    Outcome<FlowRuntime> outcome = completeFlowRuntimeState
      .addArgument(ArgumentName.flowRuntimeStateId, flowRuntimeStateId)
      .setSession(session)
      .performAndThrow();
    FlowRuntime flowRuntime = outcome.getResult();
    // Returns the updated flow runtime in the Details view.
    context.setOutcome(new SuccessWithResult<>(flowRuntime, InfosetViews.Details.class));
  }
}
