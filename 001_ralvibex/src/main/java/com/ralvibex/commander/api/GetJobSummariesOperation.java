/*
 * Answers the job summaries request by running a filtered, newest-first job query and keeping up
 * to the requested number of jobs. When asked, it also makes sure the newest completed job with a
 * success or warning outcome is included, either from the jobs already scanned or from a second
 * query that returns one row. Each returned job is wrapped in a dynamic proxy. The proxy passes
 * ordinary calls to the loaded job, but answers getFailedSteps and getRunningSteps with step
 * queries run when called and capped by the request's limits. The scan iterator is closed after
 * the loop, and the result is handed to the context with the summary view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.commander.Type;
import com.ralvibex.context.Context;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobImpl;
import com.ralvibex.domain.JobOutcome;
import com.ralvibex.domain.JobStatus;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.JobSummariesResult;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.ExportHelper;
import com.ralvibex.infoset.InfosetType;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.query.BatchedEntityResultsIterator;
import com.ralvibex.query.CompositeFilter;
import com.ralvibex.query.Filter;
import com.ralvibex.query.Operator;
import com.ralvibex.query.PropertyFilter;
import com.ralvibex.query.QueryBuilder;
import com.ralvibex.query.QueryHelper;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.setting.EcSettings;
import com.ralvibex.setting.Settings;
import com.ralvibex.timer.Timer;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.ReflectionUtil;
import com.ralvibex.util.SortOrder;
import com.ralvibex.util.SuccessWithResult;
import com.ralvibex.util.TargetClassAware;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.UUID;

import org.apache.commons.beanutils.ConversionException;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.transaction.annotation.Transactional;

/**
 * Returns summary information about jobs.
 */
@Api(
    description = "Returns summary information about jobs.",
    hidden = Hidden.ectool,
    mode = CrudMode.READ
)
@RestMapping(
    parameters = "request=getJobSummaries",
    method = HttpMethod.PUT,
    resource = "job",
    value = "/jobs")
public class GetJobSummariesOperation extends ApiOperationSupport<GetJobSummariesArguments, Collection<Job>> {

    //~ Instance fields --------------------------------------------------------

    @Lazywired private ExportHelper m_exportHelper;
    @Lazywired private QueryHelper m_queryHelper;
    /**
     * Supplies the minimum job count that runJobQuery enforces when the last success is requested.
     */
    @Lazywired private Settings m_settings;

    //~ Constructors -----------------------------------------------------------

    public GetJobSummariesOperation() {
        super(GetJobSummariesArguments.class);
        setMode(CrudMode.READ);
    }

    //~ Methods ----------------------------------------------------------------

    @Transactional(readOnly = true)
    @Override
    public void perform(@NotNull OperationContext<GetJobSummariesArguments, Collection<Job>> context)
        throws InterruptedException {

        // The superclass step runs first, before the arguments are read or any query is built.
        super.perform(context);
        GetJobSummariesArguments args = context.getArguments();

        // A null maxJobs means no limit, so the loop below never stops early and never breaks.
        Integer maxJobs = args.getMaxJobs();
        boolean includeLastSuccess = ConvertUtil.unbox(args.getIncludeLastSuccess());

        ResultsIterator<Job> jobs;
        Timer timer = new Timer("GetJobSummariesOperation.runJobQuery");

        // Filter operands are converted when the query is built, so a bad operand surfaces here as
        // a ConversionException.
        try {
            jobs = runJobQuery(context);
        } catch(ConversionException e) {

            // Report unparseable filter operands as an invalid parameter value
            throw EcException
                .code(ErrorCodes.InvalidParameterValue)
                .cause(e)
                .message("Invalid filter operand: %s", e.getMessage())
                .build();
        } finally {
            // Elapsed time is logged even when the query fails.
            timer.logElapsed(log);
        }

        Collection<Job> result = new ArrayList<Job>();

        // Holds the UUID of the first qualifying success seen in the scan; it stays null until one
        // is found, and only when includeLastSuccess is set.
        UUID lastSuccessfulJobId = null;

        try {

            // Counts only non-null jobs, because the null check below skips the increment.
            int jobCount = 0;

            for(Job job : jobs) {

                // Example: with maxJobs 3, this is false for the first three non-null jobs and
                // true from the fourth on.
                boolean emittedMaxJobs = (maxJobs != null && jobCount >= maxJobs);

                // Once the limit is reached, scanning continues only while a success is still
                // being looked for; without includeLastSuccess the id stays null, so the loop runs
                // to the end of the iterator without adding anything.
                if(emittedMaxJobs && lastSuccessfulJobId != null) {

                    // Stop! We've gathered enough jobs now
                    break;
                }

                // Null entries are skipped silently
                if(job == null) {
                    continue;
                }

                // Jobs arrive newest first, so the first match is the most recent success within
                // the scanned range.
                if(includeLastSuccess && lastSuccessfulJobId == null) {
                    JobOutcome outcome = job.getOutcome();
                    JobStatus status = job.getStatus();

                    if(status == JobStatus.completed
                            && (outcome == JobOutcome.warning || outcome == JobOutcome.success)) {
                        lastSuccessfulJobId = job.getUUID();
                    }
                }

                // Below the limit every job is added; past the limit a job is added only when its
                // getId() equals the recorded success id.
                if(!emittedMaxJobs || job.getId().equals(lastSuccessfulJobId)) {
                    result.add(createSummaryProxy(context, job));
                }

                jobCount++;
            }
        } finally {
            // Closes the batched iterator on every path, including an exception thrown while a
            // proxy is built.
            jobs.close();
        }

        // If the scan did not reach a success, a separate query with the same filters looks for
        // one, and it is appended after the limited list.
        if(includeLastSuccess && lastSuccessfulJobId == null) {
            Job lastSuccess = findLastSuccessfulJob(context);
            if(lastSuccess != null) {
                result.add(createSummaryProxy(context, lastSuccess));
            }
        }

        // The summary view decides which properties of each proxied job are rendered.
        context.setOutcome(new SuccessWithResult(result, InfosetViews.Summary.class));
    }

    /**
     * Failed steps are those with a set outcome other than success or skipped.
     */
    @NotNull
    QueryBuilder<JobStep> createFailedStepsQuery(@NotNull Context<?> context, @NotNull Job job) {

        return createStepQuery(
                context,
                job, PropertyFilter.notEqual("outcome", JobOutcome.success),
                PropertyFilter.notEqual("outcome", JobOutcome.skipped),
                PropertyFilter.isNotNull("outcome"));

    }

    @NotNull
    QueryBuilder<JobStep> createRunningStepsQuery(@NotNull Context<?> context, @NotNull Job job) {

        return createStepQuery(context, job, PropertyFilter.equals("status", JobStatus.running));
    }

    /**
     * Every step query is limited to the given job and to fixed broadcast and subprocedure values;
     * the extra filters are added on top of these.
     */
    @NotNull
    QueryBuilder<JobStep> createStepQuery(
        @NotNull Context<?> context,
        @NotNull Job job,
        @NotNull Filter<?>... filters) {

        QueryBuilder<JobStep> qb = m_queryHelper.createQueryBuilder(context, Type.jobStep, InfosetViews.Summary.class);
        qb
            .add("job", Operator.equals, job)
            .add("broadcast", Operator.equals, false)
            .add("subprocedure", Operator.equals, "");

        for(Filter<?> filter : filters) {
            qb.add(filter);
        }

        return qb;
    }

    /**
     * The proxy exposes every interface of JobImpl plus JobSummariesResult, and all calls go
     * through JobSummariesProxy.
     */
    Job createSummaryProxy(@NotNull OperationContext<GetJobSummariesArguments, ?> context, @NotNull Job job) {
        return (Job) Proxy.newProxyInstance(
                Job.class.getClassLoader(),
                JOB_INTERFACES,
                new JobSummariesProxy(context, job));
    }

    /**
     * The timer name ends with containerName so the two step queries are timed separately;
     * maxResults caps the rows and privilege is passed through to the query helper.
     */
    Iterator<JobStep> doStepQuery(
            @NotNull Context<?> context, @NotNull QueryBuilder<JobStep> qb, @Nullable Integer maxResults,
            @NotNull @NonNls String containerName, @NotNull Privilege privilege) throws InterruptedException {

        Timer timer = new Timer("GetJobSummariesOperation.doStepQuery." + containerName);
        try {
            return m_queryHelper.runCollectionQuery(context, qb, maxResults, privilege);
        } finally {
            timer.logElapsed(log);
        }
    }

    @Nullable
    Job findLastSuccessfulJob(@NotNull OperationContext<GetJobSummariesArguments, ?> context) throws InterruptedException {

        GetJobSummariesArguments args = context.getArguments();

        // The base view is enough here, since the found job is only wrapped and added once.
        QueryBuilder<JobImpl> qb = m_queryHelper.createQueryBuilder(context, Type.job, InfosetViews.Base.class);
        // Uses the request's own filters plus completed status and a success or warning outcome,
        // newest first, so the first row is the latest success.
        qb
            .addAll(args.getFilters())
            .add(PropertyFilter.equals("status", JobStatus.completed))
            .add(CompositeFilter.or(PropertyFilter.equals("outcome", JobOutcome.success),
                    PropertyFilter.equals("outcome", JobOutcome.warning)))
            .order("createTime", SortOrder.descending);

        Timer timer = new Timer("GetJobSummariesOperation.findLastSuccessfulJob");

        // The value 1 is passed where runJobQuery passes its row limit, so at most one job is
        // fetched; try-with-resources closes the iterator.
        try (BatchedEntityResultsIterator<Job> iter =
                new BatchedEntityResultsIterator<Job>(context, Type.job, qb, m_queryHelper, 1)) {

            return iter.hasNext()
                ? iter.next() : null;
        } finally {
            timer.logElapsed(log);
        }
    }

    @NotNull
    ResultsIterator<Job> runJobQuery(@NotNull OperationContext<GetJobSummariesArguments, ?> context)
        throws InterruptedException {

        GetJobSummariesArguments args = context.getArguments();
        boolean includeLastSuccess = ConvertUtil.unbox(args.getIncludeLastSuccess());

        //
        // Execute query to get list of jobs
        //
        QueryBuilder<Job> qb = m_queryHelper.createQueryBuilder(context, Type.job, InfosetViews.Details.class);

        qb.addAll(args.getFilters());
        Integer maxResults = args.getMaxJobs();

        // Newest-first order is what lets the loop treat its first qualifying job as the last
        // success.
        qb.order("createTime", SortOrder.descending);

        //
        // Get at least some jobs if "includeLastSuccess" was specified with a limit that's too small.
        //
        int minJobs = m_settings.getInteger(EcSettings.getJobSummariesMinJobs);

        // Example: if the setting is 20 and maxJobs is 5, the iterator fetches up to 20 jobs so
        // the loop can look past the fifth job for a success, while its own count still limits
        // normal output to the first 5.
        if(includeLastSuccess && maxResults != null && maxResults < minJobs) {
            maxResults = minJobs;
        }

        // With a null maxResults the iterator is given no row limit.
        return new BatchedEntityResultsIterator<Job>(context, Type.job, qb, m_queryHelper, maxResults);
    }

    //~ Static fields/initializers ---------------------------------------------

    private static final Class<?>[] JOB_INTERFACES;
    private static final Log log = LogFactory.getLog(GetJobSummariesOperation.class);

    static {
        // A set removes interfaces reported more than once.
        Collection<Class<?>> interfaces = new HashSet<Class<?>>(ReflectionUtil.getAllInterfaces(JobImpl.class));

        // JobSummariesResult is added so the proxy can be cast to it as well as to Job.
        interfaces.add(JobSummariesResult.class);
        JOB_INTERFACES = interfaces.toArray(new Class<?>[interfaces.size()]);
    }

    //~ Inner Classes ----------------------------------------------------------

    @InfosetType(name = "job")
    private class JobSummariesProxy implements InvocationHandler, TargetClassAware {

        //~ Instance fields ----------------------------------------------------

        private final Job m_job;
        private final OperationContext<GetJobSummariesArguments, ?> m_context;

        //~ Constructors -------------------------------------------------------

        JobSummariesProxy(OperationContext<GetJobSummariesArguments, ?> context, Job job) {
            m_job = job;
            m_context = context;
        }

        //~ Methods ------------------------------------------------------------

        @SuppressWarnings("unchecked")
        @Override
        public Object invoke(Object proxy, @NotNull Method method, Object[] args)
            throws Throwable {

            // Methods are matched by name only, so any overload with these names is also
            // redirected.
            String name = method.getName();

            GetJobSummariesArguments summaryArgs = m_context.getArguments();

            // Each call runs a fresh query capped by the request's per-job step limit.
            if("getFailedSteps".equals(name)) {

                return doStepQuery(
                        m_context,
                        createFailedStepsQuery(m_context, m_job),
                        summaryArgs.getMaxFailedSteps(),
                        "failedSteps",
                        Privilege.read);
            }
            else if("getRunningSteps".equals(name)) {
                return doStepQuery(
                        m_context,
                        createRunningStepsQuery(m_context, m_job),
                        summaryArgs.getMaxRunningSteps(),
                        "runningSteps", Privilege.read);
            }

            try {
                // Reflective access is turned on before the call to the underlying job.
                if(!method.isAccessible()) {
                    method.setAccessible(true);
                }

                return method.invoke(m_job, args);
            } catch(InvocationTargetException e) {
                // Rethrows the job method's own exception instead of the reflection wrapper.
                throw e.getTargetException();
            }
        }

        /**
         * Reports JobImpl as the class behind the proxy.
         */
        @SuppressWarnings("unchecked")
        @NotNull
        @Override
        public Class<?> getTargetClass() {
            return JobImpl.class;
        }
    }
}
