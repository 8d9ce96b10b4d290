/*
 * Serves a read-only request for job steps in tree order. perform resolves a starting step, either
 * a job's root step or a given step, and runs one id query with the caller's filters plus a filter
 * on that step's job. It then walks the step tree depth-first from the start and adds each step
 * whose id the query returned to the objectId list in walk order. Only the first numObjects of
 * those steps are then fetched as full elements. validateArguments enables the fetch profiles
 * before the base validation and the filter checks run.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.JobFactory;
import com.ralvibex.commander.dao.JobStepFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.JobStepContainer;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.ExportHelper;
import com.ralvibex.infoset.InfosetResult;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.log.MDC;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.query.Filter;
import com.ralvibex.query.Operator;
import com.ralvibex.query.PropertyFilter;
import com.ralvibex.query.QueryBuilder;
import com.ralvibex.query.QueryHelper;
import com.ralvibex.query.SearchHelper;
import com.ralvibex.query.SelectSpec;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Returns jobSteps that pass some filter in sequential execution order.", hidden = Hidden.ectool, mode = CrudMode.READ)
@RestMapping(value = "/jobSteps", parameters = "request=findJobSteps", resource = "jobStep")
public class FindJobStepsOperation extends EntityCrudSupport<FindJobStepsArguments, InfosetResult> {

    /**
     * Fetch profile names passed to the Dao in validateArguments, ahead of the base class's
     * validation.
     */
    @NonNls
    private static final String[] FETCH_PROFILES =
            {"job_procedure", "job_project", "jobStep_procedure", "jobStep_procedureStep"};
    private static final Log log = LogFactory.getLog(FindJobStepsOperation.class);
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private ExportHelper m_exportHelper;
    @Lazywired
    private JobFactory m_jobFactory;
    @Lazywired
    private JobStepFactory m_jobStepFactory;
    @Lazywired
    private QueryHelper m_queryHelper;
    @Lazywired
    private SearchHelper m_searchHelper;

    public FindJobStepsOperation() {
        super(FindJobStepsArguments.class, Type.jobStep.getContainers());
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<FindJobStepsArguments, InfosetResult> context)
            throws InterruptedException {

        super.perform(context);

        FindJobStepsArguments args = context.getArguments();
        UUID jobStepId = args.getJobStepId();
        JobStep top;

        // With no jobStepId the jobId is taken to be present; the assert below checks this only
        // when assertions are enabled.
        if (jobStepId == null) {
            // We're walking the child tree beneath the job's root step.
            String jobArg = args.getJobId();
            assert jobArg != null;
            Job job = m_jobFactory.findById(jobArg);

            if (job == null) {
                throw EcException.code(ErrorCodes.NoSuchJob)
                        .location(args.getPath(ArgumentName.jobId))
                        .message("Job %s does not exist", jobArg)
                        .build();
            }

            // The start step itself is never reported, because the walker visits only the children
            // of the container it is given.
            top = job.getRootStep();

        } else {
            // We're walking the child tree beneath a particular step.
            top = m_jobStepFactory.findById(jobStepId);

            if (top == null) {
                throw EcException.code(ErrorCodes.NoSuchJobStep)
                        .location(args.getPath(ArgumentName.jobStepId))
                        .message("Job step %s does not exist", jobStepId)
                        .build();
            }
        }

        // The job is read from the start step, so the job filter applies in both branches, and its
        // id is put in the log context for this request.
        Job job = top.getJob();
        MDC.put("job", job.getId().toString());

        // Restrict the query to steps belonging to this job.
        Collection<Filter<?>> filters = args.getFilters();
        QueryBuilder<?> qb = m_queryHelper.createQueryBuilder(context, Type.jobStep, InfosetViews.Details.class);
        qb.addAll(filters)
                .add(new PropertyFilter("jobId", Operator.equals, job.getId()));
        // The ids go into a HashSet so the walker can test each step in constant time; any order
        // the query gave is dropped and tree order is used instead.
        Set<UUID> matchingIds = new HashSet<UUID>(m_queryHelper.runIdQuery(context, qb, Privilege.read, null, null));

        Integer numObjects = args.getNumObjects();
        InfosetResult result = m_exportHelper.createResult(context);

        // Walk the tree.
        ChildWalker walker = new ChildWalker(matchingIds, numObjects, result);
        walker.walk(top);

        Collection<SelectSpec> projections = args.getSelects();
        // Full elements are built only for the first-page ids, while the objectId list already
        // names every matching step.
        m_searchHelper.getObjectsAsElements(context,
                Type.jobStep,
                projections,
                walker.getFirstPageIds(),
                result,
                true,
                false,
                false);

        context.setOutcome(new SuccessWithResult(result));
    }

    @Override
    public void validateArguments(@NotNull OperationContext<FindJobStepsArguments, InfosetResult> context)
            throws InterruptedException {
        // Called before super.validateArguments, so the profiles are active for whatever loading
        // that validation and later steps do.
        m_dao.enableFetchProfiles(FETCH_PROFILES);

        super.validateArguments(context);

        m_searchHelper.validateFilterArguments(context.getArguments());
    }

    /**
     * Visits steps depth-first in pre-order and records each one whose id is in the match set. For
     * example, take a start with children A and B, where A has a child A1. If A1 and B match and
     * numObjects is 1, the objectId list gets A1 then B, and the first page holds only A1.
     */
    private static class ChildWalker {
        private final Set<UUID> m_matchingIds;
        private final InfosetResult m_result;

        @NotNull
        private final List<UUID> m_firstPageIds;
        @Nullable
        private final Integer m_numObjects;

        private ChildWalker(@NotNull Set<UUID> matchingIds, @Nullable Integer numObjects, @NotNull InfosetResult result) {
            m_matchingIds = matchingIds;
            m_numObjects = numObjects;
            m_result = result;
            // The capacity is preset to numObjects when it is given; a negative numObjects would
            // make the ArrayList constructor throw IllegalArgumentException.
            m_firstPageIds = (m_numObjects == null) ? new ArrayList<UUID>() : new ArrayList<UUID>(m_numObjects);
        }

        void walk(@NotNull JobStepContainer job) {
            for (JobStep child : CollectionUtil.nullToEmpty(job.getSteps())) {
                if (child == null) {
                    // A null entry in the step list is logged and skipped, so one bad entry does
                    // not stop the rest of the walk.
                    log.error("Null child for %s", job);
                    continue;
                }

                UUID id = child.getId();

                if (m_matchingIds.contains(id)) {
                    m_result.addToList("objectId", new EntityReference(Type.jobStep, id).getObjectId());
                    // A null numObjects means no cap; with 0, the first page stays empty while
                    // every match still reaches the objectId list.
                    if (m_numObjects == null || m_firstPageIds.size() < m_numObjects) {
                        m_firstPageIds.add(id);
                    }
                }

                // The walker recurses into every child, matching or not, so matches below a
                // non-matching step are still found; recursion depth equals the depth of the tree.
                walk(child);
            }
        }

        @NotNull
        public Collection<UUID> getFirstPageIds() {
            return m_firstPageIds;
        }
    }
}
