/*
 * Answers a read-only GET for the tasks of one named stage in a pipeline run, with status and
 * progress filled in for display. perform loads the pipeline flow runtime by id, picks the stage's
 * non-gate state among its flow runtime states, and follows that state's last executed task to the
 * stage's own flow runtime. With no stage runtime, the tasks come straight from the pipeline
 * definition's stage. Otherwise a paged, sorted query over the stage runtime's flow runtime states
 * yields one Task per state. Each task's type is then resolved, and its status and progress are
 * set by manual, deployer or job/workflow rules.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.FlowRuntimeFactory;
import com.ralvibex.commander.dao.FlowRuntimeStateFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.FlowRuntime;
import com.ralvibex.domain.FlowRuntimeState;
import com.ralvibex.domain.FlowRuntimeStateImpl;
import com.ralvibex.domain.FlowTaskInfo;
import com.ralvibex.domain.JobOutcome;
import com.ralvibex.domain.JobStatus;
import com.ralvibex.domain.Release;
import com.ralvibex.domain.Stage;
import com.ralvibex.domain.StringProperty;
import com.ralvibex.domain.Task;
import com.ralvibex.domain.TaskImpl;
import com.ralvibex.domain.TaskType;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.InfosetPropertyMap;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.query.BatchedEntityResultsIterator;
import com.ralvibex.query.Operator;
import com.ralvibex.query.PropertyFilter;
import com.ralvibex.query.QueryBuilder;
import com.ralvibex.query.QueryHelper;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SortOrder;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.transaction.annotation.Transactional;

/**
 * Return a list of pipeline stage tasks and details for display in the pipeline run view.
 */
@RestMapping(value = "/pipelineStageRuntimeTasks/{flowRuntimeId}/stages/{stageName}/tasks", method = HttpMethod.GET, resource = "task")
@Permission(privilege = Privilege.read, type = TaskImpl.class)
@Api(description = "Return a list of pipeline stage tasks and it's details for display in pipeline run view.")
public class GetPipelineStageRuntimeTasksOperation extends EntityCrudSupport<PipelineStageRuntimeTasksArguments, Collection<Task>> {

    /**
     * Status strings written into tasks; APPROVE and REJECT are instead compared with the value of
     * the manual task's ACTION parameter.
     */
    public static final String SUCCESS = "success";
    public static final String APPROVE = "approve";
    public static final String REJECT = "reject";
    public static final String ACTION = "action";
    public static final String ERROR = "error";
    public static final String RUNNING = "running";
    public static final String PENDING = "pending";
    public static final String WARNING = "warning";

    /**
     * Used only to look up the pipeline flow runtime by the id given in the arguments.
     */
    @Lazywired
    protected FlowRuntimeFactory m_flowRuntimeFactory;

    @Lazywired
    protected FlowRuntimeStateFactory m_flowRuntimeStateFactory;
    /**
     * Task properties in the PipelineRun view, against which the pagination arguments such as the
     * sort key are validated.
     */
    private final InfosetPropertyMap m_propertyMap = Type.task.getInfosetPropertyMap(true,
            InfosetViews.PipelineRun.class);
    /**
     * Builds and runs the paged query over flow runtime states.
     */
    @Lazywired
    private QueryHelper m_queryHelper;
    @Lazywired
    private Dao m_dao;

    /**
     * Registers the argument class and marks the operation as a read so the CRUD support treats it
     * accordingly.
     */
    public GetPipelineStageRuntimeTasksOperation() {
        super(PipelineStageRuntimeTasksArguments.class);
        setMode(CrudMode.READ);
    }

    /**
     * Runs in a read-only transaction so the lazy navigation of runtimes, states, releases and
     * deployers below can load within one session.
     */
    @Transactional(readOnly = true)
    @Override
    public void perform(@NotNull OperationContext<PipelineStageRuntimeTasksArguments, Collection<Task>> context) throws InterruptedException {
        // The CRUD support's own handling runs before any lookup here.
        super.perform(context);
        PipelineStageRuntimeTasksArguments args = context.getArguments();
        FlowRuntime pipelineFlowRuntime = loadPipelineFlowRuntime(args);
        // Only an assertion; a blank name is rejected with an error by validateArguments, so
        // perform relies on that check having run.
        assert args.getStageName() != null;
        // Throws NoSuchStage when no matching non-gate state exists; returns null when the state
        // exists but has no last executed task or that task has no flow runtime.
        FlowRuntime stageFlowRunTime = loadStageFlowRunTime(pipelineFlowRuntime, args.getStageName());
        Collection<Task> result;
        // No stage runtime: take the tasks from the pipeline definition
        if (stageFlowRunTime == null) {
            result = getPipelineStageTasksFromDefinition(args, pipelineFlowRuntime);
        } else {
            result = getPipelineStageTasksFromRuntime(context, pipelineFlowRuntime, stageFlowRunTime);
        }
        // The result is rendered through the PipelineRun view, the same view whose property map
        // checks the sort key.
        context.setOutcome(new SuccessWithResult<>(result, InfosetViews.PipelineRun.class));
    }

    /**
     * Adds the pagination check and a required stage name to the base argument validation.
     */
    @Override
    public void validateArguments(@NotNull OperationContext<PipelineStageRuntimeTasksArguments, Collection<Task>> context) throws InterruptedException {
        super.validateArguments(context);
        PaginationHelper.validatePaginationArguments(context, context.getArguments(), m_propertyMap);
        // isBlank also rejects an empty or whitespace-only name, not just null.
        if (StringUtils.isBlank(context.getArguments().getStageName())) {
            throw EcException.code(ErrorCodes.MissingArgument)
                    .message("Missing argument 'stageName'")
                    .build();
        }
    }

    /**
     * Builds a flow runtime state query in the Details view, limited to the states of the given
     * runtime.
     */
    private QueryBuilder<FlowRuntimeStateImpl> constructQueryBuilder(@NotNull OperationContext<PipelineStageRuntimeTasksArguments, Collection<Task>> context,
                                                                     Entity flowRuntime) {
        PipelineStageRuntimeTasksArguments args = context.getArguments();
        String sortKey = args.getSortKey();
        SortOrder sortOrder = args.getSortOrder();
        QueryBuilder<FlowRuntimeStateImpl> qb = m_queryHelper.createQueryBuilder(context,
                Type.flowRuntimeState, InfosetViews.Details.class);
        // Without a sort key the states come back in creation order, oldest first; a given sort
        // key is used with whatever sort order the caller supplied.
        if (sortKey == null) {
            qb.order("createTime", SortOrder.ascending);
        } else {
            qb.order(sortKey, sortOrder);
        }
        // Restricts results to states whose flowRuntimeId is the stage runtime's id, so states
        // from other runtimes never appear.
        qb.add(new PropertyFilter("flowRuntimeId", Operator.equals, flowRuntime.getId()));
        return qb;
    }

    /**
     * Wraps the query in a batched iterator that pages through results with read privilege.
     */
    private ResultsIterator<FlowRuntimeStateImpl> executeQueryBuilder(@NotNull OperationContext<PipelineStageRuntimeTasksArguments, Collection<Task>> context,
                                                                      @NotNull QueryBuilder<FlowRuntimeStateImpl> qb) throws InterruptedException {
        Integer firstResult = context.getArguments().getFirstResult();
        // An unset maxResults becomes 1000, so a request without a limit returns at most 1000
        // states; firstResult is passed through unchanged.
        Integer maxResults = ConvertUtil.unbox(context.getArguments().getMaxResults(), 1000);
        return new BatchedEntityResultsIterator<>(context, Type.flowRuntimeState, qb, m_queryHelper, Privilege.read,
                maxResults, firstResult);
    }

    /**
     * Never returns null: a missing id match is turned into a NoSuchFlowRuntime error naming the
     * requested id.
     */
    @NotNull
    private FlowRuntime loadPipelineFlowRuntime(PipelineStageRuntimeTasksArguments args) {
        FlowRuntime flowRuntime = m_flowRuntimeFactory.findById(args.getFlowRuntimeId());
        if (flowRuntime == null) {
            throw EcException.code(ErrorCodes.NoSuchFlowRuntime)
                    .message("No such flowRuntime found for flowRuntimeId '%s' ", args.getFlowRuntimeId())
                    .build();
        }
        return flowRuntime;
    }

    /**
     * Sets status and progress from the state's last executed task, choosing by what that task
     * ran: a job, a workflow, or neither. With no last executed task the Task is left unchanged.
     * For manual tasks this runs after the manual status is set, so any branch that assigns a
     * status here replaces it.
     */
    private void populateNonDeployerTaskStatus(FlowRuntimeState flowRuntimeState, Task task) {
        FlowTaskInfo flowTaskInfo = flowRuntimeState.getLastExecutedTask();
        if (flowTaskInfo != null) {
            if (flowTaskInfo.getJob() != null) {
                JobStatus jobStatus = flowTaskInfo.getJob().getStatus();
                String taskStatus = jobStatus.toString();
                // A completed job reports the state's outcome instead of the job status, so a
                // completed job in a state whose outcome is error shows the error outcome's text.
                if (jobStatus == JobStatus.completed) {
                    taskStatus = flowRuntimeState.getOutcome().toString();
                }
                task.setJobId(flowTaskInfo.getJob().getUUID());
                task.setStatus(taskStatus);
                // Progress is copied from the job as is, so a running job's partial percentage
                // shows through.
                task.setProgress(flowTaskInfo.getJob().getProgressPercentage());
            } else if (flowTaskInfo.getWorkflow() != null) {
                // A finished workflow counts as fully done, whatever its outcome.
                if (flowTaskInfo.getWorkflow().isCompleted()) {
                    task.setStatus(flowRuntimeState.getOutcome().toString());
                    task.setProgress(100);
                } else if (BooleanUtils.isTrue(flowRuntimeState.isWaitingOnManual())) {
                    task.setStatus(RUNNING);
                    task.setWaitingOnManual(true);
                } else {
                    task.setStatus(PENDING);
                }
                task.setWorkflowId(flowTaskInfo.getWorkflow().getUUID());
                task.setWorkflowName(flowTaskInfo.getWorkflow().getName());
            } else {
                // With neither job nor workflow, only warning and error outcomes change the task;
                // any other outcome leaves status and progress as they were.
                if (flowTaskInfo.getOutcome() == JobOutcome.warning || flowTaskInfo.getOutcome() == JobOutcome.error) {
                    task.setProgress(100);
                    task.setStatus(flowTaskInfo.getOutcome().toString());
                }
            }

        }
    }

    /**
     * Returns the number of deployer applications on the pipeline's release, or null when the
     * release, its deployer or the application collection is absent.
     */
    private Integer getApplicationCount(@NotNull FlowRuntime pipelineFlowRuntime) {
        if (pipelineFlowRuntime.getRelease() != null) {
            Release release = pipelineFlowRuntime.getRelease();
            if (release.getDeployer() != null && release.getDeployer().getDeployerApplications() != null) {
                return release.getDeployer().getDeployerApplications().size();
            }
        }
        return null;
    }

    /**
     * Null runtime or a completed runtime without an outcome both yield null; an unfinished
     * runtime is always RUNNING.
     */
    private String getDeployerTaskStatus(@Nullable FlowRuntime flowRuntime) {
        if (flowRuntime != null) {
            if (!flowRuntime.isCompleted()) {
                return RUNNING;
            } else if (flowRuntime.getOutcome() != null) {
                return flowRuntime.getOutcome().toString();
            }
        }
        return null;
    }

    /**
     * Starts at PENDING and moves to SUCCESS for an approve action or ERROR for a reject action;
     * any other value, or no action parameter, keeps PENDING.
     */
    private String getManualTaskStatus(FlowRuntimeState flowRuntimeState) {
        String status = PENDING;
        if (flowRuntimeState.getActualParameter(ACTION) != null) {
            StringProperty actualParameter = flowRuntimeState.getActualParameter(ACTION);
            if (actualParameter != null && APPROVE.equals(actualParameter.getValue())) {
                status = SUCCESS;
            }
            if (actualParameter != null && REJECT.equals(actualParameter.getValue())) {
                status = ERROR;
            }
        }
        return status;
    }

    /**
     * Builds one Task per flow runtime state of the stage runtime, in query order, copying its
     * names and sub-entities and then resolving type, status and progress.
     */
    private Collection<Task> getPipelineStageTasksFromRuntime(
            @NotNull OperationContext<PipelineStageRuntimeTasksArguments, Collection<Task>> context,
            @NotNull FlowRuntime pipelineFlowRuntime,
            @NotNull FlowRuntime stageFlowRunTime) throws InterruptedException {
        Collection<Task> pipelineStageRuntimeTasks = new ArrayList<>();
        QueryBuilder<FlowRuntimeStateImpl> qb = constructQueryBuilder(context, stageFlowRunTime);
        // The try-with-resources closes the batched iterator even when a lookup below throws.
        try (ResultsIterator<FlowRuntimeStateImpl> resultsIterator = executeQueryBuilder(context, qb)) {
            for (FlowRuntimeState flowRuntimeState : resultsIterator) {
                // The state's own Task object is reused when present, so the setters below change
                // that object; otherwise a fresh TaskImpl is filled.
                Task task = flowRuntimeState.getTask() == null ? new TaskImpl() : flowRuntimeState.getTask();
                // States are kept only when the requested stage name matches the stage runtime's
                // stage name ignoring case; on a mismatch every state is skipped and the result is
                // empty.
                if (context.getArguments().getStageName() != null &&
                        context.getArguments().getStageName().equalsIgnoreCase(stageFlowRunTime.getStageName())) {
                    task.setName(flowRuntimeState.getTaskName());
                    task.setStage(stageFlowRunTime.getStage());
                    task.setSubapplication(flowRuntimeState.getSubapplication());
                    task.setSubsnapshot(flowRuntimeState.getSnapshotName());
                    task.setSubproject(flowRuntimeState.getSubproject());
                    task.setSubprocedure(flowRuntimeState.getSubprocedure());
                    task.setSubprocess(flowRuntimeState.getSubprocess());
                    task.setIndex(flowRuntimeState.getIndex());
                    task.setDescription(flowRuntimeState.getDescription());
                    task.setEnvironment(flowRuntimeState.getEnvironmentName());
                    task.setEnvironmentTemplateName(flowRuntimeState.getEnvironmentTemplateName());
                    task.setSubworkflowDefinition(flowRuntimeState.getSubworkflowDefinition());
                    task.setSubworkflowStartingState(flowRuntimeState.getSubworkflowStartingState());
                    task.setDeployerTask(flowRuntimeState.isDeployerTask());

                    // An existing task type is kept; only untyped tasks get a type inferred from
                    // the fields just copied.
                    final TaskType taskType = resolveTaskType(task);
                    task.setTaskType(taskType);
                    // Manual tasks are flagged as waiting and get status and progress from the
                    // approve or reject action, before the non-deployer rules below may overwrite
                    // them.
                    if (TaskType.MANUAL == task.getTaskType()) {
                        task.setWaitingOnManual(true);
                        task.setStatus(getManualTaskStatus(flowRuntimeState));
                        task.setProgress(getProgressPercentageForManualTask(flowRuntimeState));
                    }
                    if (TaskType.DEPLOYER == task.getTaskType()) {
                        // Throws NoSuchDeployerTask when the stage runtime has states but none is
                        // a deployer task with this exact name.
                        FlowRuntime deployerFlowRuntime = loadDeployerFlowRuntime(
                                stageFlowRunTime,
                                task.getName());
                        long progress = getProgressPercentageForDeployerTask(deployerFlowRuntime);
                        task.setProgress(progress);
                        task.setStatus(getDeployerTaskStatus(deployerFlowRuntime));
                        // The count comes from the pipeline's release, not from the stage, so
                        // every deployer task in the run reports the same number.
                        task.setApplicationCount(getApplicationCount(pipelineFlowRuntime));
                    } else {
                        populateNonDeployerTaskStatus(flowRuntimeState, task);
                    }
                    pipelineStageRuntimeTasks.add(task);
                }
            }
        }
        return pipelineStageRuntimeTasks;
    }

    /**
     * Null runtime gives 0 and a runtime with no states gives 100. A single state with a job
     * reports that job's own percentage. Otherwise progress is the share of completed states,
     * truncated: 3 of 4 gives 75, and 1 of 3 gives 33.
     */
    private long getProgressPercentageForDeployerTask(@Nullable FlowRuntime deployerFlowRuntime) {
        if (deployerFlowRuntime != null) {
            if (CollectionUtil.isEmpty(deployerFlowRuntime.getFlowRuntimeStates())) {
                return 100;
            }
            double totalTaskCount = deployerFlowRuntime.getFlowRuntimeStates().size();
            // A lone state without a job skips this shortcut and falls through to counting,
            // yielding 0 or 100.
            if (totalTaskCount == 1) {
                FlowRuntimeState flowRuntimeState = deployerFlowRuntime.getFlowRuntimeStates().get(0);
                if (flowRuntimeState != null && flowRuntimeState.getLastExecutedTask() != null
                        && flowRuntimeState.getLastExecutedTask().getJob() != null) {
                    return flowRuntimeState.getLastExecutedTask().getJob().getProgressPercentage();
                }
            }
            double completedTaskCount = 0;
            if (!CollectionUtil.isEmpty(deployerFlowRuntime.getFlowRuntimeStates())) {
                for (FlowRuntimeState flowRuntimeState : deployerFlowRuntime.getFlowRuntimeStates()) {
                    if (flowRuntimeState.getLastExecutedTask() != null) {
                        if (flowRuntimeState.getLastExecutedTask().getJob() != null) {
                            // A state with a job counts only when the job status is completed,
                            // whatever its outcome.
                            if (flowRuntimeState.getLastExecutedTask().getJob().getStatus() == JobStatus.completed) {
                                completedTaskCount++;
                            }
                        } else if (flowRuntimeState.getLastExecutedTask().getOutcome() == JobOutcome.error
                                || flowRuntimeState.getLastExecutedTask().getOutcome() == JobOutcome.warning) {
                            completedTaskCount++;
                        }
                    }
                }
            }
            if (totalTaskCount > 0) {
                // The cast drops the fraction; both counts are non-negative, so abs leaves the
                // value unchanged.
                return (long) Math.abs(completedTaskCount / totalTaskCount * 100);
            }
        }
        return 0;
    }

    /**
     * An approve or reject action means the manual step is finished (100); anything else is 0,
     * matching the PENDING status from getManualTaskStatus.
     */
    private long getProgressPercentageForManualTask(FlowRuntimeState flowRuntimeState) {
        if (flowRuntimeState.getActualParameter(ACTION) != null) {
            StringProperty actualParameter = flowRuntimeState.getActualParameter(ACTION);
            if (actualParameter != null && (APPROVE.equals(actualParameter.getValue()) || REJECT.equals(actualParameter.getValue()))) {
                return 100;
            }
        }
        return 0;
    }

    /**
     * Finds the stage state for the named deployer task and returns the flow runtime its last
     * executed task started, or null if the stage has no states list or the match has no last
     * executed task.
     */
    @Nullable
    private static FlowRuntime loadDeployerFlowRuntime(@NotNull FlowRuntime stageFlowRuntime,
                                                       @NotNull @NonNls String deployerTask) {
        FlowRuntime deployerTaskFlowRuntime = null;

        if (stageFlowRuntime.getFlowRuntimeStates() != null) {
            // Unlike the stage lookup, the task name comparison here is case-sensitive and null
            // states are skipped.
            List<FlowRuntimeState> result = stageFlowRuntime.getFlowRuntimeStates().stream()
                    .filter(fs -> fs != null
                            && fs.isDeployerTask()
                            && fs.getTaskName() != null
                            && (fs.getTaskName().equals(deployerTask)))
                    .collect(Collectors.toList());
            if (CollectionUtil.isEmpty(result)) {
                throw EcException.code(ErrorCodes.NoSuchDeployerTask)
                        .message("No such deployer task '%s' ", deployerTask)
                        .build();
            }
            // When several states share the name, the first in list order wins.
            FlowRuntimeState flowRuntimeState = result.get(0);
            FlowTaskInfo lastExecutedTask = flowRuntimeState.getLastExecutedTask();
            if (lastExecutedTask != null) {
                deployerTaskFlowRuntime = lastExecutedTask.getFlowRuntime();
            }
        }
        return deployerTaskFlowRuntime;
    }

    /**
     * Matches the stage name ignoring case and ignores gate states, whose gate type is set, so a
     * stage's entry or exit gate can never be picked as the stage itself.
     */
    @Nullable
    private static FlowRuntime loadStageFlowRunTime(@NotNull FlowRuntime pipelineFlowRuntime,
                                                    @NotNull @NonNls String stageName) {
        FlowRuntime stageFlowRuntime = null;
        if (pipelineFlowRuntime.getFlowRuntimeStates() != null) {
            List<FlowRuntimeState> result = pipelineFlowRuntime.getFlowRuntimeStates().stream()
                    .filter(fs -> stageName.equalsIgnoreCase(fs.getStageName()) && fs.getGateType() == null)
                    .collect(Collectors.toList());
            if (CollectionUtil.isEmpty(result)) {
                throw EcException.code(ErrorCodes.NoSuchStage)
                        .message("No such stage '%s' ", stageName)
                        .build();
            }
            // The first matching state decides; a state that has not run yet leaves the result
            // null, which sends perform to the definition path.
            FlowRuntimeState flowRuntimeState = result.get(0);
            FlowTaskInfo lastExecutedTask = flowRuntimeState.getLastExecutedTask();
            if (lastExecutedTask != null) {
                stageFlowRuntime = lastExecutedTask.getFlowRuntime();
            }
        }
        return stageFlowRuntime;
    }

    /**
     * Infers a type for untyped tasks in a fixed order, first match winning: a task with
     * subproject and subprocedure is PROCEDURE even if a workflow definition is also set.
     * subpluginKey is not copied from the state in the runtime path, so PLUGIN depends on what the
     * task already holds. DEPLOYER follows the deployer flag, and a task matching nothing becomes
     * MANUAL.
     */
    @Nullable
    private static TaskType resolveTaskType(@NotNull Task task) {
        if (task.getTaskType() == null) {
            if (task.getSubproject() != null && task.getSubprocedure() != null) {
                return TaskType.PROCEDURE;
            } else if (task.getSubproject() != null
                    && task.getSubprocess() != null
                    && task.getSubapplication() != null) {
                return TaskType.PROCESS;
            } else if (task.getSubproject() != null && task.getSubworkflowDefinition() != null) {
                return TaskType.WORKFLOW;
            } else if (task.getSubproject() != null && task.getSubpluginKey() != null) {
                return TaskType.PLUGIN;
            } else if (task.isDeployerTask()) {
                return TaskType.DEPLOYER;
            } else {
                return TaskType.MANUAL;
            }
        }
        return task.getTaskType();
    }

    /**
     * Returns the definition's task objects for the stage, without status or progress; the list is
     * empty when the run has no pipeline or the stage has no tasks.
     */
    private static Collection<Task> getPipelineStageTasksFromDefinition(PipelineStageRuntimeTasksArguments args,
                                                                        FlowRuntime pipelineFlowRuntime) throws InterruptedException {
        final Collection<Task> pipelineStageRuntimeTasks = new ArrayList<>();
        if (pipelineFlowRuntime.getPipeline() != null) {
            assert args.getStageName() != null;
            Stage stage = pipelineFlowRuntime.getPipeline().getStage(args.getStageName());
            // A stage that was found among the runtime states but is absent from the pipeline
            // definition ends here as NoSuchStage, naming both the stage and the run id.
            if (stage == null) {
                throw EcException.code(ErrorCodes.NoSuchStage)
                        .message("No such stage '%s' associated with the flowRuntimeId '%s'",
                                args.getStageName(), args.getFlowRuntimeId())
                        .build();
            }
            if (stage.getTasks() != null) {
                Release release = pipelineFlowRuntime.getRelease();
                for (Task task : stage.getTasks().values()) {
                    // Only deployer-typed tasks get an application count, and only when the
                    // release has a deployer with an application collection; other tasks are added
                    // as they are.
                    if (task.getTaskType() == TaskType.DEPLOYER && release != null && release.getDeployer() != null
                            && release.getDeployer().getDeployerApplications() != null) {
                        task.setApplicationCount(release.getDeployer().getDeployerApplications().size());
                    }
                    pipelineStageRuntimeTasks.add(task);
                }
            }
        }
        return pipelineStageRuntimeTasks;
    }
}
