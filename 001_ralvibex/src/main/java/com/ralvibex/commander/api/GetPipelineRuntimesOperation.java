/*
 * Serves a read-only GET request that lists pipeline runs (FlowRuntime records with a pipeline
 * name), narrowed by project, run name, pipeline, release or a single run id. validateArguments
 * rejects an unknown project, a bad sort key or order, negative paging values and invalid filters.
 * perform builds a query from the arguments, streams matching runs in batches under read
 * privilege, and sets a progress percentage and gate approver details on each run. Progress comes
 * from stage and gate task counts in a PipelineRuntimeDetail. Approvers come from the states of
 * the run linked to the current gate state through a direct SQL lookup.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.FlowFactory;
import com.ralvibex.commander.dao.FlowRuntimeFactory;
import com.ralvibex.commander.dao.FlowRuntimeStateFactory;
import com.ralvibex.commander.dao.PipelineRuntimeDetailFactory;
import com.ralvibex.commander.dao.ProjectFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.FlowRuntime;
import com.ralvibex.domain.FlowRuntimeState;
import com.ralvibex.domain.GateRuntimeDetail;
import com.ralvibex.domain.Group;
import com.ralvibex.domain.PipelineRuntimeDetail;
import com.ralvibex.domain.PrincipalType;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.StageRuntimeDetail;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.InfosetPropertyMap;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.query.BatchedEntityResultsIterator;
import com.ralvibex.query.Filter;
import com.ralvibex.query.Operator;
import com.ralvibex.query.PropertyFilter;
import com.ralvibex.query.QueryBuilder;
import com.ralvibex.query.QueryHelper;
import com.ralvibex.query.SearchHelper;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.DirectoryManager;
import com.ralvibex.security.Permission;
import com.ralvibex.timer.Timer;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SortOrder;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;
import java.util.UUID;

import org.apache.commons.beanutils.ConversionException;
import org.hibernate.type.StandardBasicTypes;
import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

import static com.ralvibex.util.CollectionUtil.isEmpty;
import static com.ralvibex.util.CollectionUtil.nullToEmpty;

/**
 * Read operation mapped to the pipeline URL under a project, with results rendered through the
 * PipelineRun infoset view rather than the default one.
 */
@Api(description = "Return pipe line runs.")
@Permission(privilege = Privilege.read, type = FlowRuntime.class)
@RestMapping(value = "/projects/{projectName}/pipelines/{pipelineName}", method = HttpMethod.GET,
        resource = "flowRuntime")
public class GetPipelineRuntimesOperation extends EntityCrudSupport<PipelineRuntimeArguments, Collection<FlowRuntime>> {
    /**
     * Used only by the timer in computeProgress to log how long each progress estimate took.
     */
    private static final Log log = LogFactory.getLog(GetPipelineRuntimesOperation.class);

    @Lazywired
    private DirectoryManager m_directoryManager;
    @Lazywired
    private FlowFactory m_flowFactory;
    @Lazywired
    private FlowRuntimeFactory m_flowRuntimeFactory;
    @Lazywired
    private FlowRuntimeStateFactory m_flowRuntimeStateFactory;
    @Lazywired
    private PipelineRuntimeDetailFactory m_pipelineRuntimeDetailFactory;
    @Lazywired
    private ProjectFactory m_projectFactory;
    @Lazywired
    private QueryHelper m_queryHelper;
    @Lazywired
    private SearchHelper m_searchHelper;
    @Lazywired
    protected Dao m_dao;

    /**
     * Built once per operation instance and used by validateArguments to map a client sort key to
     * a flowRuntime property name; a null mapping means the key is rejected.
     */
    private final InfosetPropertyMap m_propertyMap;

    /**
     * Sets the argument class and READ mode, and caches the Base-view property map so sort key
     * checks don't rebuild it on every call.
     */
    public GetPipelineRuntimesOperation() {
        super(PipelineRuntimeArguments.class);
        m_propertyMap = Type.flowRuntime.getInfosetPropertyMap(true, InfosetViews.Base.class);
        setMode(CrudMode.READ);
    }

    /**
     * Runs the superclass perform first, then queries runs and sets a SuccessWithResult outcome
     * holding the enriched list; the transaction is read-only because nothing here is meant to be
     * saved.
     */
    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<PipelineRuntimeArguments, Collection<FlowRuntime>> context)
            throws InterruptedException {
        super.perform(context);

        PipelineRuntimeArguments args = context.getArguments();
        String projectName = args.getProjectName();
        String flowRuntimeName = args.getFlowRuntimeName();
        String pipelineName = args.getPipelineName();
        Integer firstResult = args.getFirstResult();
        // A missing maxResults becomes 1000, so an unpaged request still returns at most 1000
        // runs; firstResult stays null when absent and goes to the iterator as is.
        Integer maxResults = ConvertUtil.unbox(args.getMaxResults(), 1000);
        String sortKey = args.getSortKey();
        SortOrder sortOrder = args.getSortOrder();
        UUID releaseId = args.getReleaseId();
        UUID flowRuntimeId = args.getFlowRuntimeId();

        QueryBuilder<FlowRuntime> qb = m_queryHelper.createQueryBuilder(context, Type.flowRuntime,
        InfosetViews.PipelineRun.class);
        // Caller filters are added first, and the non-null pipelineName filter keeps plain flow
        // runs that don't belong to a pipeline out of the list.
        qb.addAll(args.getFilters())
        	.add(PropertyFilter.isNotNull("pipelineName"));
        // Sort the unfinished pipelines first , while the finished pipelines second
        qb.order("completed", SortOrder.ascending);
        // The caller's sort is only a secondary order after "completed", so a sort by any key
        // still lists unfinished runs before finished ones.
        if (StringUtil.isEmpty(sortKey)) {
            qb.order("createTime", SortOrder.descending);
        }
        else {
            // Relies on validateArguments having rejected a sort key with no sort order.
            assert sortOrder != null;
            qb.order(sortKey, sortOrder);
        }

        // With a run id, only that id and the caller's own filters apply; project, run name,
        // pipeline and release arguments are ignored. Without it, each non-empty argument adds an
        // equality filter.
        if (flowRuntimeId == null) {
            if (StringUtil.isNotEmpty(projectName)) {
                qb.add(PropertyFilter.equals("projectName", projectName));
            }

            if (StringUtil.isNotEmpty(flowRuntimeName)) {
                qb.add(PropertyFilter.equals("flowRuntimeName", flowRuntimeName));
            }

            if (StringUtil.isNotEmpty(pipelineName)) {
            	qb.add(PropertyFilter.equals("pipelineName", pipelineName));
            }

            if (releaseId != null) {
                qb.add(PropertyFilter.equals("releaseId", releaseId));
            }
        }
        else {
            qb.add(new PropertyFilter("flowRuntimeId", Operator.equals, flowRuntimeId));
        }


        Collection<FlowRuntime> result = new ArrayList<>();
        // The iterator fetches in batches, checks read privilege per entity, and applies
        // maxResults and firstResult; try-with-resources closes it even if enrichment throws.
        try (ResultsIterator<FlowRuntime> flowRuntimes = new BatchedEntityResultsIterator<>(context, Type
                .flowRuntime, qb, m_queryHelper, Privilege.read, maxResults, firstResult)) {
            // Fill in progress and gate approvers for each run
            for (FlowRuntime flowruntime : flowRuntimes) {
                // Progress must be set before the run is added, because the outcome is serialized
                // from these same objects.
                computeProgress(flowruntime);
                populateGateApprovers(context.getUserName(), flowruntime);
                result.add(flowruntime);
            }
        }

        context.setOutcome(new SuccessWithResult<>(result, InfosetViews.PipelineRun.class));
    }

    /**
     * Checks run in this order: project existence, sort key and order, firstResult, maxResults,
     * then each filter and the search helper's filter checks. The first failure throws an
     * EcException that points at the offending argument's source.
     */
    @Override
    public void validateArguments(@NotNull OperationContext<PipelineRuntimeArguments, Collection<FlowRuntime>>
                                      context) throws InterruptedException {
        super.validateArguments(context);
        PipelineRuntimeArguments args = context.getArguments();

        // Validate project argument
        String projectName = args.getProjectName();
        // Only a null project name skips the lookup; an empty string is still looked up by name.
        if (projectName != null) {
            Project project = m_projectFactory.findByName(projectName);
            if (project == null) {
                throw EcException.code(ErrorCodes.NoSuchProject)
                        .message("No such project '%s'", projectName)
                        .build();
            }
        }

        // Validate sort key / sort order
        String sortKey = args.getSortKey();
        if (!StringUtil.isEmpty(sortKey)) {
            assert sortKey != null;

            // The mapped name is used only to test validity; the error message reports the key
            // exactly as the client sent it.
            sortKey = m_propertyMap.getPropertyName(sortKey);
            if (sortKey == null) {
                throw EcException.code(ErrorCodes.InvalidSortKey)
                        .location(context.getArgumentSource(ArgumentName.sortKey))
                        .message("Sort key '%s' is invalid", args.getSortKey())
                        .build();
            }

            if (args.getSortOrder() == null) {
                throw EcException.code(ErrorCodes.InvalidSortOrder)
                        .location(context.getArgumentSource(ArgumentName.sortOrder))
                        .message("Sort order must be provided when sort key is specified")
                        .build();
            }
        }

        // Validate first result
        try {
            // The getters are inside try blocks because converting the raw argument can throw
            // ConversionException, which is turned into the same error code as a negative value.
            Integer firstResult = args.getFirstResult();
            if (firstResult != null && firstResult < 0) {
                throw EcException.code(ErrorCodes.InvalidFirstResult)
                        .location(context.getArgumentSource(ArgumentName.firstResult))
                        .message("Invalid firstResult: if specified, must be > 0")
                        .build();
            }
        }
        catch (ConversionException ignore) {
            throw EcException.code(ErrorCodes.InvalidFirstResult)
                    .location(context.getArgumentSource(ArgumentName.firstResult))
                    .message("Invalid firstResult: if specified, must be >= 0")
                    .build();
        }

        // Validate max results
        try {
            Integer maxResults = args.getMaxResults();
            if (maxResults != null && maxResults < 0) {
                throw EcException.code(ErrorCodes.InvalidMaxResults)
                        .location(context.getArgumentSource(ArgumentName.maxResults))
                        .message("Invalid maxResults: if specified, must be > 0")
                        .build();
            }
        } catch (ConversionException ignore) {
            throw EcException.code(ErrorCodes.InvalidMaxResults)
                    .location(context.getArgumentSource(ArgumentName.maxResults))
                    .message("Invalid maxResults: if specified, must be > 0")
                    .build();
        }

        // nullToEmpty lets a request with no filters pass without a null check.
        nullToEmpty(args.getFilters()).forEach(Filter::validate);
        m_searchHelper.validateFilterArguments(context.getArguments());
    }

    /**
     * Grants approval rights in three steps, each returning true at once: the user named "admin",
     * a direct match in the user approver set, or membership in any group whose name is in the
     * group approver set. The directory lookup runs only when the first two checks fail.
     */
    private boolean allowCurrentUser(@NotNull String userName, @NotNull Map<PrincipalType, TreeSet<String>> approvers) throws InterruptedException {
        if ("admin".equals(userName))
            return true;
        if (!isEmpty(approvers.get(PrincipalType.user)) && approvers.get(PrincipalType.user).contains(userName))
            return true;
        // Group names are compared to the group approver names, so for example a user in group
        // "qa" passes when "qa" is an approver; null groups in the list are skipped.
        Collection<Group> userGroups = m_directoryManager.findGroupsForUser(userName);
        if (!isEmpty(userGroups) && !isEmpty(approvers.get(PrincipalType.group))) {
            Optional<Group> result = userGroups.stream().filter(groupObject -> groupObject != null && approvers.get(PrincipalType.group).contains(groupObject.getName())).findFirst();
            if (result != null && result.isPresent())
                return true;
        }
        return false;
    }

    /**
     * Stores a progress percentage on the run. It is 100 when the run is completed or has no flow,
     * 0 when not yet started, and otherwise the share of finished stage and gate tasks, never
     * below 2. The timer is logged in finally, so timing appears even when the detail lookup
     * throws.
     */
    private void computeProgress(FlowRuntime flowRuntime){
        // Estimate pipeline progress
        Timer timer = new Timer("GetPipelineRuntimes.computeProgress");

        try {
            long progPercentage = 0;
            // A completed run always reports 100 here, whatever its task counts.
            if (!flowRuntime.isCompleted() && flowRuntime.getFlow() != null) {
                if (flowRuntime.getStartDate() == null) {
                    progPercentage = 0;
                } else {
                    PipelineRuntimeDetail pipelineRuntimeDetail = m_pipelineRuntimeDetailFactory.create(flowRuntime);
                    long totalStageTaskCount = 0;
                    long completedStageTaskCount = 0;
                    long totalGateTaskCount = 0;
                    long completedGateTaskCount = 0;
                    for (StageRuntimeDetail stageRuntimeDetail: pipelineRuntimeDetail.getStageRuntimeDetails()) {
                        totalStageTaskCount += stageRuntimeDetail.getTaskCount();
                        completedStageTaskCount += stageRuntimeDetail.getCompletedTaskCount();
                        for (GateRuntimeDetail gateRuntimeDetail: stageRuntimeDetail.getGateRuntimeDetails()) {
                            completedGateTaskCount += gateRuntimeDetail.getCompletedTaskCount();
                            totalGateTaskCount += gateRuntimeDetail.getTaskCount();
                        }
                    }
                    long totalTaskCount = totalStageTaskCount + totalGateTaskCount;
                    if (totalTaskCount > 0) {
                        // Integer division rounds down. For example, 3 of 8 stage tasks and 1 of 2
                        // gate tasks give (3 + 1) * 100 / 10 = 40, while 1 of 60 gives 1. A
                        // started run with no tasks or no finished tasks is set to 2 just below.
                        progPercentage = ((completedStageTaskCount + completedGateTaskCount) * 100) / totalTaskCount;
                    }
                    // If the PL has started then show the progress at a minimum of 2%.
                    if (progPercentage == 0) {
                        progPercentage = 2;
                    }
                }
            } else {
                // PL is completed or has no flow
                progPercentage = 100;
            }

            flowRuntime.setProgress(progPercentage);
        }
        finally {
            // Logs elapsed time whether or not computing progress succeeded.
            timer.logElapsed(log);
        }
    }

    /**
     * Only unfinished runs with a current gate are touched; others keep their approvers and allow
     * flag as loaded. The gate state id finds the linked run, and approvers from all of that run's
     * states are merged.
     */
    private void populateGateApprovers(String userName, FlowRuntime flowRuntime) throws InterruptedException {
        if (!flowRuntime.isCompleted() && flowRuntime.getPipelineCurrentGateType() != null) {
            FlowRuntimeState activeGateFlowRuntimeState = flowRuntime.getPipelineCurrentGateType();
            // Hibernate's uniqueResult gives null when no task info row matches and throws when
            // more than one row matches; ids are bound and read as binary UUIDs.
            Serializable flowRuntimeId = (Serializable) m_dao.createSQLQuery("SELECT flow_runtime_id as id FROM" +
                    " ec_flow_run_state_task_info WHERE flow_runtime_state_id = :flowRuntimeStateId")
                    .addScalar("id", StandardBasicTypes.UUID_BINARY)
                    .setParameter("flowRuntimeStateId", activeGateFlowRuntimeState.getId(),
                            StandardBasicTypes.UUID_BINARY)
                    .setCacheable(false)
                    .setComment("GetPipelineRuntimesOperation.populateGateApprovers")
                    .uniqueResult();
            // No linked run means no approvers are set and the allow flag is left unchanged.
            if (flowRuntimeId != null) {
                // get the flow runtime
                FlowRuntime gateFlowRuntime = m_flowRuntimeFactory.findById(flowRuntimeId);
                assert gateFlowRuntime != null;
                Collection<String> gateApprovers = null;
                // Users and groups from every state with a non-empty approver map go into one
                // sorted set. The allow flag is recomputed on each such state, so the last state
                // with approvers decides it.
                for (FlowRuntimeState flowRuntimestate : nullToEmpty(gateFlowRuntime.getFlowRuntimeStates())) {
                    Map<PrincipalType, TreeSet<String>> approversMap = m_flowRuntimeStateFactory.getApprovers(flowRuntimestate);
                    if (!isEmpty(approversMap)) {
                        if (gateApprovers == null) {
                            gateApprovers = new TreeSet<>();
                        }
                        if (!isEmpty(approversMap.get(PrincipalType.user))) {
                            gateApprovers.addAll(approversMap.get(PrincipalType.user));
                        }
                        if (!isEmpty(approversMap.get(PrincipalType.group))) {
                            gateApprovers.addAll(approversMap.get(PrincipalType.group));
                        }
                        // The same set instance is stored on each pass, so the run ends up holding
                        // the full merged approver set.
                        flowRuntime.setApprovers(gateApprovers);
                        flowRuntime.setAllowCurrentUserToAprove(allowCurrentUser(userName, approversMap));
                    }
                }
            }
        }
    }

}
