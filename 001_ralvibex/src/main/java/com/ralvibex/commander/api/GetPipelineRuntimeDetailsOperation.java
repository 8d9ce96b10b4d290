/*
 * Serves a read-only REST lookup of pipeline runtime details for a list of flow runtime ids, and
 * marks which pending gate approval tasks the calling user may approve. validateArguments rejects
 * a missing list or any non-UUID id. getPrivilegeRequest and perform each run the same id query
 * through getFlowRuntimes: the first requires read privilege on every matched flow runtime, the
 * second turns each match into a PipelineRuntimeDetail. populateAllowCurrentUserFlag then walks
 * the active stage's gates and tasks, and allowCurrentUserToApprove decides each pending task from
 * the admin name, the user approvers and the user's groups.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.FlowRuntimeStateFactory;
import com.ralvibex.commander.dao.PipelineRuntimeDetailFactory;
import com.ralvibex.context.Context;
import com.ralvibex.domain.FlowRuntime;
import com.ralvibex.domain.GateRuntimeDetail;
import com.ralvibex.domain.Group;
import com.ralvibex.domain.ManualTaskApprovalStatus;
import com.ralvibex.domain.PipelineRuntimeDetail;
import com.ralvibex.domain.PrincipalType;
import com.ralvibex.domain.StageRuntimeDetail;
import com.ralvibex.domain.TaskRuntimeDetail;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.query.BatchedEntityResultsIterator;
import com.ralvibex.query.PropertyFilter;
import com.ralvibex.query.QueryBuilder;
import com.ralvibex.query.QueryHelper;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.DirectoryManager;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;
import com.ralvibex.util.UUIDUtil;
import com.google.common.collect.Iterables;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

/**
 * Declared as a READ operation answering GET requests, with the comma-separated ids taken from the
 * path segment bound to flowRuntimeIds.
 */
@Api(description = "Get pipeline runtime details.", mode = CrudMode.READ)
@RestMapping(value = "/pipelineRuntimes/{flowRuntimeIds}", resource = "flowRuntime", method = HttpMethod.GET)
public class GetPipelineRuntimeDetailsOperation extends EntityCrudSupport
        implements PrivilegeRequestProvider<OperationContext<GetPipelineRuntimeDetailsArguments, ?>> {

    @Lazywired
    private QueryHelper m_queryHelper;

    @Lazywired
    private PipelineRuntimeDetailFactory m_pipelineRuntimeDetailFactory;

    @Lazywired
    private DirectoryManager m_directoryManager;

    @Lazywired
    private FlowRuntimeStateFactory m_flowRuntimeStateFactory;

    /**
     * Binds the argument class and the flowRuntime entity type, and sets READ mode to match the
     * annotation.
     */
    public GetPipelineRuntimeDetailsOperation() {
        super(GetPipelineRuntimeDetailsArguments.class, Type.flowRuntime);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext context) throws InterruptedException {
        super.perform(context);

        // The iterator is drained into an array before any detail is built, and try-with-resources
        // closes it even if a factory call throws.
        try (BatchedEntityResultsIterator<FlowRuntime> flowRuntimesIterator = getFlowRuntimes(context)) {
            FlowRuntime[] flowRuntimes = Iterables.toArray(flowRuntimesIterator, FlowRuntime.class);
            List<PipelineRuntimeDetail>  pipelineRuntimeDetails = Arrays.stream(flowRuntimes)
                .map(m_pipelineRuntimeDetailFactory::create)
                .collect(Collectors.toList());

            // Flags are set on the detail objects after they are created but before the outcome is
            // stored, so the returned list carries them.
            populateAllowCurrentUserFlag(context.getUserName(), pipelineRuntimeDetails);

            context.setOutcome(new SuccessWithResult(pipelineRuntimeDetails,InfosetViews.PipelineRun.class));
        }
    }

    @Override
    public void validateArguments(@NotNull OperationContext context) throws InterruptedException {
        super.validateArguments(context);
        GetPipelineRuntimeDetailsArguments arguments = (GetPipelineRuntimeDetailsArguments) context.getArguments();
        Collection<String> flowRuntimeIds = arguments.getFlowRuntimeIds();
        // A null list and an empty list both reach the else branch; otherwise the first non-UUID
        // id stops the check, so ["abc", <valid uuid>] fails on "abc" with InvalidFlowRuntimeId.
        if (flowRuntimeIds != null && !flowRuntimeIds.isEmpty()) {
            for (String flowRuntimeId: flowRuntimeIds) {
                if (!UUIDUtil.isUUID(flowRuntimeId)) {
                    throw EcException.code(ErrorCodes.InvalidFlowRuntimeId)
                        .message("%s is not a valid UUID", flowRuntimeId)
                        .build();
                }
            }
        } else {
            throw EcException.code(ErrorCodes.InvalidArgument)
                .message("Please specify flowRuntimeIds.")
                .build();
        }
    }

    /**
     * Checks run in order and stop at the first success: the literal user name "admin", then
     * membership in the user approver set, and only then a directory lookup of the user's groups,
     * so that lookup is skipped whenever an earlier check passes.
     */
    private boolean allowCurrentUserToApprove(@NotNull String userName, @NotNull Map<PrincipalType, TreeSet<String>> approvers) throws InterruptedException{
        boolean result = false;

        if ("admin".equals(userName)) { result = true;}
        else if (!CollectionUtil.isEmpty(approvers.get(PrincipalType.user)) && approvers.get(PrincipalType.user).contains(userName)) {
            result = true;
        } else {
            Collection<Group> userGroups = m_directoryManager.findGroupsForUser(userName);
            if (!CollectionUtil.isEmpty(userGroups) && !CollectionUtil.isEmpty(approvers.get(PrincipalType.group))) {
                // Groups are matched by name against the group approver set, and null entries in
                // the user's group collection are skipped.
                Optional<Group> matchingGroup = userGroups.stream()
                    .filter(groupObject -> groupObject != null && approvers.get(PrincipalType.group).contains(groupObject.getName()))
                    .findFirst();
                // findFirst never returns null, so only isPresent decides the result.
                if (matchingGroup != null && matchingGroup.isPresent()) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Only tasks inside gates of the active stage, with a Pending approval status and a non-null
     * flow runtime state, receive the flag; every other task keeps the value the factory left on
     * it.
     */
    private void populateAllowCurrentUserFlag(String currentUser, Collection<PipelineRuntimeDetail> pipelineRuntimeDetails) throws InterruptedException{

        if (!CollectionUtil.isEmpty(pipelineRuntimeDetails)) {
            for (PipelineRuntimeDetail pipelineRuntimeDetail : pipelineRuntimeDetails) {
                if (!CollectionUtil.isEmpty(pipelineRuntimeDetail.getStageRuntimeDetails())) {
                    // A stage is kept only when its name equals the pipeline's active stage; with
                    // stages "Dev" and "QA" and active stage "QA", only QA's gates are visited,
                    // and a null active stage matches nothing.
                    List<StageRuntimeDetail> activeStageRuntimeDetails = pipelineRuntimeDetail.getStageRuntimeDetails().stream()
                        .filter(stage -> (stage.getStageName()!=null) && stage.getStageName().equals(pipelineRuntimeDetail.getActiveStage()))
                        .collect(Collectors.toList());
                    if (!CollectionUtil.isEmpty(activeStageRuntimeDetails)) {
                        for (StageRuntimeDetail stageRuntimeDetail : activeStageRuntimeDetails) {
                            stageRuntimeDetail.getActiveTask();
                            if (!CollectionUtil.isEmpty(stageRuntimeDetail.getGateRuntimeDetails())) {
                                for (GateRuntimeDetail gateRuntimeDetail : stageRuntimeDetail.getGateRuntimeDetails()) {
                                    if (!CollectionUtil.isEmpty(gateRuntimeDetail.getTaskRuntimeDetails())) {
                                        for (TaskRuntimeDetail taskRuntimeDetail : gateRuntimeDetail.getTaskRuntimeDetails()) {
                                            if (taskRuntimeDetail.getGateTaskApprovalStatus() !=null && taskRuntimeDetail.getGateTaskApprovalStatus().getStatus() ==  ManualTaskApprovalStatus.Pending
                                                && taskRuntimeDetail.getFlowRuntimeState()!=null) {
                                                /* Decide whether the current user can approve this pending task.
                                                 *  The approvers of a task can be
                                                 *  a. Users (who can approve)
                                                 *  b. Groups (users in this group can approve)
                                                 */
                                                Map<PrincipalType, TreeSet<String>> approverMap = m_flowRuntimeStateFactory.getApprovers(taskRuntimeDetail.getFlowRuntimeState());
                                                // Approvers are fetched again for each pending task,
                                                // and the directory group lookup can likewise repeat
                                                // once per task.
                                                taskRuntimeDetail.setAllowCurrentUserToApprove(allowCurrentUserToApprove(currentUser,approverMap));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a single "in" filter on flowRuntimeId from the quoted, joined ids; ids matching no
     * flow runtime yield no row, so the result can be shorter than the id list. Each caller runs
     * this query afresh.
     */
    private BatchedEntityResultsIterator<FlowRuntime> getFlowRuntimes(@NotNull OperationContext<GetPipelineRuntimeDetailsArguments, ?> context) throws InterruptedException {
        QueryBuilder qb = m_queryHelper.createQueryBuilder(context, Type.flowRuntime, InfosetViews.Details.class)
            .add(PropertyFilter.in("flowRuntimeId", StringUtil.quotedJoin(context.getArguments().getFlowRuntimeIds())));
        return new BatchedEntityResultsIterator((Context) context, Type.flowRuntime, qb, m_queryHelper);
    }

    @NotNull
    @Override
    public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<GetPipelineRuntimeDetailsArguments, ?> context) throws InterruptedException {
        // Adds read privilege for each matched flow runtime, so the request stays empty when no id
        // matches; returning inside the try block closes the iterator after the loop.
        PrivilegeRequest request = PrivilegeRequest.empty();
        try (BatchedEntityResultsIterator<FlowRuntime> flowRuntimes = getFlowRuntimes(context)) {
            for (FlowRuntime flowruntime : flowRuntimes) {
                request = request.add(PrivilegeRequest.singleton(flowruntime, Privilege.read));
            }
            return request;
        }
    }

}
