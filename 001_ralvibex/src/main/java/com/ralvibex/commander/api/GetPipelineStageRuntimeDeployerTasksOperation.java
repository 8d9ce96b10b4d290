/*
 * Serves a read-only GET that lists the deployer tasks of one stage in a pipeline run, with job
 * status and progress where a run exists. perform loads the pipeline flow runtime by id and finds
 * the named stage's state and the flow runtime of that state's last executed task. Inside that
 * stage run it looks up the named deployer task's own last run. When either run is missing, tasks
 * are built from the release's deployer configurations for the stage; otherwise the deployer run's
 * states are queried page by page and copied into Task objects. validateArguments rejects a blank
 * stage name, which perform asserts is present.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.FlowRuntimeFactory;
import com.ralvibex.commander.dao.FlowRuntimeStateFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Deployer;
import com.ralvibex.domain.DeployerApplication;
import com.ralvibex.domain.DeployerConfiguration;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.FlowRuntime;
import com.ralvibex.domain.FlowRuntimeState;
import com.ralvibex.domain.FlowRuntimeStateImpl;
import com.ralvibex.domain.FlowTaskInfo;
import com.ralvibex.domain.JobOutcome;
import com.ralvibex.domain.JobStatus;
import com.ralvibex.domain.Release;
import com.ralvibex.domain.Stage;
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
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Return a list of pipeline stage deployer tasks and it's details for display " +
                "in pipeline run details view."
)
@Permission(privilege = Privilege.read, type = TaskImpl.class)
@RestMapping(value = "/pipelineStageRuntimeDeployerTasks/{flowRuntimeId}/stages/{stageName}/tasks", method = HttpMethod.GET, resource = "task")
public class GetPipelineStageRuntimeDeployerTasksOperation
        extends EntityCrudSupport<PipelineStageRuntimeDeployerTasksArguments, Collection<Task>> {

    @Lazywired
    private Dao m_dao;
    @Lazywired
    private FlowRuntimeFactory m_flowRuntimeFactory;
    @Lazywired
    private QueryHelper m_queryHelper;
    @Lazywired
    protected FlowRuntimeStateFactory m_flowRuntimeStateFactory;

    /**
     * Property map of the task type in the PipelineRun view; in this class it is used only to
     * check the pagination arguments, and results are returned in the same view.
     */
    private final InfosetPropertyMap m_propertyMap = Type.task.getInfosetPropertyMap(true, InfosetViews.PipelineRun.class);

    public GetPipelineStageRuntimeDeployerTasksOperation() {
        super(PipelineStageRuntimeDeployerTasksArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<PipelineStageRuntimeDeployerTasksArguments, Collection<Task>> context)
            throws InterruptedException {
        super.perform(context);
        Stage stage = null;
        FlowRuntime deployerFlowRuntime = null;
        PipelineStageRuntimeDeployerTasksArguments args = context.getArguments();
        //load pipeline flow runtime
        FlowRuntime pipelineFlowRuntime = loadPipelineFlowRuntime(args);
        assert args.getStageName() != null;
        // Throws NoSuchStage when no non-gate state matches the name, and returns null when the
        // matching state has no last executed task or the pipeline has no states at all.
        FlowRuntime stageFlowRunTime = loadStageFlowRunTime(pipelineFlowRuntime, args.getStageName());
        // find the stage definition for the requested stage
        if (pipelineFlowRuntime.getFlowRuntimeStates() != null) {
            // The stage definition is taken from the first non-gate state whose stage name matches
            // regardless of case, as in the lookup above.
            Optional<FlowRuntimeState> optionalFlowRuntimeState = pipelineFlowRuntime.getFlowRuntimeStates()
                    .stream()
                    .filter(flowRuntimeState -> flowRuntimeState != null && flowRuntimeState.getStage() != null
                            && flowRuntimeState.getGate() == null
                            && args.getStageName().equalsIgnoreCase(flowRuntimeState.getStage().getName()))
                    .findFirst();
            // If nothing matches, stage stays null, and the asserts below depend on it being found
            // whenever the definition fallback is taken.
            if (optionalFlowRuntimeState.isPresent()) {
                stage = optionalFlowRuntimeState.get().getStage();
            }
        }

        Collection<Task> result;
        // With no stage run recorded, tasks come from the release definition, so they carry no job
        // id, status or progress.
        if (stageFlowRunTime == null) {
            // fetch deployer task from releaseConfiguration
            assert stage != null;
            result = getDeployerTasksFromDefinition(pipelineFlowRuntime, stage, args.getStageName());
        } else{
            // load deployer task flow Run
            deployerFlowRuntime = loadDeployerTaskFlowRuntime(stageFlowRunTime, args.getTaskName());
            if(deployerFlowRuntime == null){
                // fetch deployer task from releaseConfiguration
                assert stage != null;
                // got the query response for stage deployer task from definition
                result = getDeployerTasksFromDefinition(pipelineFlowRuntime, stage, args.getStageName());
            }else{
                // deployer task from Runtime.
                // got the query response for stage deployer task
                result = getPipelineStageRuntimeDeployerTasksFromRuntime(context, deployerFlowRuntime);
            }
        }
        context.setOutcome(new SuccessWithResult(result, InfosetViews.PipelineRun.class));
    }

    @Override
    public void validateArguments(@NotNull OperationContext<PipelineStageRuntimeDeployerTasksArguments, Collection<Task>> context)
            throws InterruptedException {
        super.validateArguments(context);
        // Sort key and paging values are checked against the task property map before perform
        // builds its query from them.
        PaginationHelper.validatePaginationArguments(context, context.getArguments(), m_propertyMap);
        // isBlank rejects null, empty and whitespace-only names such as "  ", so the
        // equalsIgnoreCase calls in perform never run on a null stage name.
        if (StringUtils.isBlank(context.getArguments().getStageName())) {
            throw EcException.code(ErrorCodes.MissingArgument)
                    .message("Missing argument 'stageName'").build();
        }
    }

    /**
     * Builds the query over flowRuntimeState rows for one flow runtime, reading results in the
     * Details view; the caller's sort key and order are used as given, else creation time
     * ascending.
     */
    private QueryBuilder<FlowRuntimeStateImpl> constructQueryBuilder(@NotNull OperationContext<PipelineStageRuntimeDeployerTasksArguments,
            Collection<Task>> context, Entity flowRuntime) {
        PipelineStageRuntimeDeployerTasksArguments args = context.getArguments();
        String sortKey = args.getSortKey();
        SortOrder sortOrder = args.getSortOrder();

        QueryBuilder<FlowRuntimeStateImpl> qb = m_queryHelper.createQueryBuilder(context,
                Type.flowRuntimeState, InfosetViews.Details.class);

        if (sortKey == null) {
            // Without a sort key the tasks come back in the order their states were created, e.g.
            // the first deployed task first.
            qb.order("createTime", SortOrder.ascending);
        }
        else {
            qb.order(sortKey, sortOrder);
        }
        // This filter limits the rows to the states of the given flow runtime, so only the
        // deployer run's own tasks are returned.
        qb.add(new PropertyFilter("flowRuntimeId", Operator.equals, flowRuntime.getId()));
        return qb;
    }

    private ResultsIterator<FlowRuntimeStateImpl> executeQueryBuilder(@NotNull OperationContext<PipelineStageRuntimeDeployerTasksArguments,
            Collection<Task>> context, @NotNull QueryBuilder<FlowRuntimeStateImpl> qb) throws InterruptedException {
        Integer firstResult = context.getArguments().getFirstResult();
        // A missing maxResults becomes 1000, e.g. a request with no page size reads at most 1000
        // states starting at firstResult.
        Integer maxResults = ConvertUtil.unbox(context.getArguments().getMaxResults(), 1000);
        // Reads in batches with read privilege; the caller must close the iterator, which the
        // try-with-resources in the runtime path does.
        return new BatchedEntityResultsIterator(context, Type.flowRuntimeState, qb, m_queryHelper, Privilege.read,
                maxResults, firstResult);
    }

    @NotNull
    private FlowRuntime loadPipelineFlowRuntime(PipelineStageRuntimeDeployerTasksArguments args) {
        FlowRuntime flowRuntime = m_flowRuntimeFactory.findById(args.getFlowRuntimeId());
        if (flowRuntime == null) {
            throw EcException.code(ErrorCodes.NoSuchFlowRuntime)
                    .message("No such flowRuntime found for flowRuntimeId '%s' ", args.getFlowRuntimeId())
                    .build();
        }
        return flowRuntime;
    }

    /**
     * Definition path: one PROCESS task per deployer configuration that the release's deployer has
     * for the stage's name, or an empty list when the run has no release, the release has no
     * deployer, or the stage has no configurations.
     */
    private Collection<Task> getDeployerTasksFromDefinition (@NotNull FlowRuntime pipelineFlowRuntime,
                                                             @NotNull Stage stage,
                                                             @NotNull String stageName) throws InterruptedException {

        Collection<Task> deployerTasks = new ArrayList<>();
        Collection<DeployerConfiguration> deployerConfigurations = new ArrayList<>();
        if (pipelineFlowRuntime.getRelease() != null) {
            Release release = pipelineFlowRuntime.getRelease();
            if (release.getDeployer() != null) {
                Deployer deployer = release.getDeployer();
                deployerConfigurations.addAll(deployer.getDeployerConfigurations(stage.getName()));
            }
        }
        if(!CollectionUtil.isEmpty(deployerConfigurations)) {
            for (DeployerConfiguration deployerConfiguration : deployerConfigurations) {
                DeployerApplication deployerApplication = deployerConfiguration.getDeployerApplication();
                // Each task gets its project, application, process, snapshot and environment from
                // the configuration; name, index, job id, status and progress are left unset.
                Task deployerTask = new TaskImpl();
                deployerTask.setStage(stage);
                deployerTask.setSubproject(deployerApplication.getApplicationProjectName());
                deployerTask.setSubapplication(deployerApplication.getApplicationName());
                deployerTask.setSubprocess(deployerApplication.getProcessName());
                deployerTask.setSubsnapshot(deployerApplication.getSnapshotName());
                deployerTask.setEnvironmentTemplateName(deployerConfiguration.getEnvironmentTemplateName());
                deployerTask.setEnvironment(deployerConfiguration.getEnvironmentName());
                deployerTask.setTaskType(TaskType.PROCESS);
                deployerTasks.add(deployerTask);
            }
        }
        return deployerTasks;
    }

    /**
     * Runtime path: every state returned by the paged query on the deployer run becomes one task,
     * in query order, carrying names, environment and index from the state plus status from its
     * last executed task.
     */
    private Collection<Task> getPipelineStageRuntimeDeployerTasksFromRuntime (@NotNull OperationContext
                                                                                      <PipelineStageRuntimeDeployerTasksArguments,
                                                                                                      Collection<Task>> context,
                                                                              @NotNull FlowRuntime deployerFlowRuntime)
                                                                              throws InterruptedException {

        Collection<Task> pipelineStageRuntimeDeployerTasks = new ArrayList<>();
        QueryBuilder<FlowRuntimeStateImpl> qb = constructQueryBuilder(context, deployerFlowRuntime);
        try (ResultsIterator<FlowRuntimeStateImpl> resultsIterator = executeQueryBuilder(context, qb)) {
            for (FlowRuntimeState flowRuntimeState : resultsIterator) {
                // A state that already holds a Task has the fields below set on that Task;
                // otherwise a new TaskImpl is used.
                Task task = flowRuntimeState.getTask() != null ? flowRuntimeState.getTask() : new TaskImpl();
                task.setName(flowRuntimeState.getTaskName());
                // The stage comes from the deployer run, not from the stage definition found in
                // perform.
                task.setStage(deployerFlowRuntime.getStage());
                task.setSubapplication(flowRuntimeState.getSubapplication());
                task.setSubproject(flowRuntimeState.getSubproject());
                task.setSubprocess(flowRuntimeState.getSubprocess());
                task.setSubsnapshot(flowRuntimeState.getSnapshotName());
                task.setIndex(flowRuntimeState.getIndex());
                task.setDescription(flowRuntimeState.getDescription());
                task.setEnvironment(flowRuntimeState.getEnvironmentName());
                task.setEnvironmentTemplateName(flowRuntimeState.getEnvironmentTemplateName());
                task.setDeployerTask(flowRuntimeState.isDeployerTask());
                task.setTaskType(TaskType.PROCESS);

                // With no last executed task, status, job id and progress are left as they were on
                // the task.
                FlowTaskInfo flowTaskInfo = flowRuntimeState.getLastExecutedTask();
                if (flowTaskInfo != null) {
                    if (flowTaskInfo.getJob() != null) {
                        // job is set.
                        JobStatus jobStatus = flowTaskInfo.getJob().getStatus();
                        String taskStatus = jobStatus.toString();
                        // A completed job reports the state's outcome instead, e.g. a completed
                        // job whose state outcome is warning gives status "warning" rather than
                        // "completed".
                        if (jobStatus == JobStatus.completed) {
                            taskStatus = flowRuntimeState.getOutcome().toString();
                        }
                        task.setJobId(flowTaskInfo.getJob().getUUID());
                        task.setStatus(taskStatus);
                        task.setProgress(flowTaskInfo.getJob().getProgressPercentage());
                    } else if (flowTaskInfo.getOutcome() == JobOutcome.warning
                            || flowTaskInfo.getOutcome() == JobOutcome.error) {
                        // These outcomes count as finished, so progress is shown as 100.
                        task.setProgress(100L);
                        task.setStatus(flowTaskInfo.getOutcome().toString());
                    }
                }
                pipelineStageRuntimeDeployerTasks.add(task);
            }
        }
        return pipelineStageRuntimeDeployerTasks;
    }

    /**
     * Looks up the named deployer task inside a stage run and returns the flow runtime of its last
     * execution, or null when that state has no last executed task or the stage run has no states
     * list, in which case nothing is thrown.
     */
    @Nullable
    private static FlowRuntime loadDeployerTaskFlowRuntime(@NotNull FlowRuntime stageFlowRuntime,
                                                           @NotNull @NonNls String deployerTask) {
        FlowRuntime deployerTaskFlowRuntime = null;
        if (stageFlowRuntime.getFlowRuntimeStates() != null) {
            // Only states flagged as deployer tasks with a case-sensitive name match count; for
            // example "Deploy" does not match "deploy".
            List<FlowRuntimeState> result = stageFlowRuntime.getFlowRuntimeStates().stream()
                    .filter(fs ->fs != null && fs.isDeployerTask() && fs.getTaskName() != null && fs.getTaskName().equals(deployerTask))
                    .collect(Collectors.toList());
            if(CollectionUtil.isEmpty(result)){
                throw EcException.code(ErrorCodes.NoSuchDeployerTask)
                        .message("No such deployer task '%s' ", deployerTask)
                        .build();
            }
            // With several matches the first in list order wins.
            FlowRuntimeState flowRuntimeState = result.get(0);
            FlowTaskInfo lastExecutedTask = flowRuntimeState.getLastExecutedTask();
            if (lastExecutedTask != null) {
                deployerTaskFlowRuntime = lastExecutedTask.getFlowRuntime();
            }
        }
        return deployerTaskFlowRuntime;
    }

    /**
     * Finds the pipeline state for the stage by case-insensitive name, leaving out gate states,
     * and returns the flow runtime of its last executed task, or null when there is none or the
     * pipeline has no states list, in which case nothing is thrown.
     */
    @Nullable
    private static FlowRuntime loadStageFlowRunTime(@NotNull FlowRuntime pipelineFlowRuntime,
                                                    @NotNull @NonNls String stageName) {

        FlowRuntime stageFlowRuntime = null;
        if (pipelineFlowRuntime.getFlowRuntimeStates() != null) {
            List<FlowRuntimeState> result = pipelineFlowRuntime.getFlowRuntimeStates().stream()
                    .filter(fs -> stageName.equalsIgnoreCase(fs.getStageName()) && fs.getGateType() == null)
                    .collect(Collectors.toList());
            if(CollectionUtil.isEmpty(result)){
                throw EcException.code(ErrorCodes.NoSuchStage)
                        .message("No such stage '%s' ", stageName)
                        .build();
            }
            // With several non-gate matches the first in list order wins, e.g. "QA" and "qa" both
            // match a request for "Qa".
            FlowRuntimeState flowRuntimeState = result.get(0);
            FlowTaskInfo lastExecutedTask = flowRuntimeState.getLastExecutedTask();
            if (lastExecutedTask != null) {
                stageFlowRuntime = lastExecutedTask.getFlowRuntime();
            }
        }
        return stageFlowRuntime;
    }
}
