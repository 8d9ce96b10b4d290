/*
 * Lists jobs with optional sorting, status filtering and paging. validateArguments runs first. It
 * checks a caller's sort key against the job property map built in the constructor, requires a
 * sort order whenever a key is given, and rejects unparseable or negative paging values. perform
 * then builds the query, widens a "running" status filter to also match runnable jobs, and reads
 * jobs in batches starting at firstResult, up to maxResults, into a list returned as the outcome.
 * The property map is the only state shared between construction and validation.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobStatus;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.InfosetPropertyMap;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.query.BatchedEntityResultsIterator;
import com.ralvibex.query.PropertyFilter;
import com.ralvibex.query.QueryBuilder;
import com.ralvibex.query.QueryHelper;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SortOrder;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.beanutils.ConversionException;
import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Retrieve all jobs.")
@RestMapping(value = "/jobs", resource = "job")
public class GetJobsOperation extends ApiOperationSupport<GetJobsArguments, Collection<Job>> {
    @Lazywired
    private QueryHelper m_queryHelper;
    /**
     * Built once in the constructor from JobsView; getPropertyName returns null for a sort key it
     * does not know, which validateArguments turns into an error.
     */
    private final InfosetPropertyMap m_propertyMap;

    /**
     * Combines the base infoset view with Job.Jobs to define which job properties the property map
     * exposes as sortable names.
     */
    interface JobsView extends InfosetViews.Base, Job.Jobs {
    }


    public GetJobsOperation() {
        super(GetJobsArguments.class);
        m_propertyMap = Type.job.getInfosetPropertyMap(true, JobsView.class);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<GetJobsArguments, Collection<Job>> context) throws
            InterruptedException {
        super.perform(context);
        final GetJobsArguments args = context.getArguments();
        final String sortKey = args.getSortKey();
        final SortOrder sortOrder = args.getSortOrder();
        final Integer firstResult = args.getFirstResult();
        // An absent maxResults falls back to 1000, so a request without paging arguments reads at
        // most 1000 jobs.
        final Integer maxResults = ConvertUtil.unbox(args.getMaxResults(), 1000);
        final String statuses = args.getStatus();

        QueryBuilder<Job>
                qb = m_queryHelper.createQueryBuilder(context, Type.job, InfosetViews.Details.class);
        // Without a sort key, jobs come oldest first; with one, the assert relies on
        // validateArguments having already rejected a key given without an order.
        if (StringUtil.isEmpty(sortKey)) {
            qb.order("createTime", SortOrder.ascending);
        } else {
            assert sortOrder != null;
            qb.order(sortKey, sortOrder);
        }
        if (!StringUtil.isEmpty(statuses)) {
            // If the list names running but not runnable, runnable is appended, so a request for
            // running and failed filters on running, failed and runnable; a list already
            // containing runnable is left unchanged, avoiding a duplicate.
            Iterable<String> statusStrings = StringUtil.split(statuses);
            // Asking for running jobs also includes runnable ones
            if (Iterables.contains(statusStrings, JobStatus.running.name()) && !Iterables
                    .contains(statusStrings, JobStatus.runnable.name())) {
                statusStrings = Iterables.concat(statusStrings, Collections.singletonList(JobStatus.runnable.name()));
            }
            // The status names are quoted and joined into the value set of a single "in" filter on
            // the status property.
            qb.add(PropertyFilter.in("status", StringUtil.quotedJoin(statusStrings)));
        }

        Collection<Job> result = new ArrayList<>();
        // The batched iterator applies the read privilege, the firstResult offset (null when not
        // given) and the maxResults cap; try-with-resources closes it even if copying fails.
        try (
                ResultsIterator<Job> jobs = new BatchedEntityResultsIterator<>(context, Type.job, qb, m_queryHelper,
                        Privilege.read, maxResults, firstResult);
        ) {
            for (Job job : jobs) {
                result.add(job);
            }
        }
        context.setOutcome(new SuccessWithResult(result, Job.Jobs.class));
    }

    @Override
    public void validateArguments(@NotNull OperationContext<GetJobsArguments, Collection<Job>> context) throws
            InterruptedException {
        super.validateArguments(context);
        final GetJobsArguments args = context.getArguments();
        String sortKey = args.getSortKey();
        if (!StringUtil.isEmpty(sortKey)) {
            assert sortKey != null;
            // The caller's key is mapped to an internal property name only to test that it exists;
            // perform still passes the original key to order.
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

        Integer firstResult;
        // Reading firstResult can throw ConversionException for a value that cannot be converted,
        // which is reported as InvalidFirstResult at the argument's source.
        try {
            firstResult = args.getFirstResult();
        } catch (ConversionException ignore) {
            throw EcException.code(ErrorCodes.InvalidFirstResult)
                             .location(context.getArgumentSource(ArgumentName.firstResult))
                             .message("Invalid firstResult: if specified, must be >= 0")
                             .build();
        }
        // Null means no offset and passes; any negative value is rejected.
        if (firstResult != null && firstResult < 0) {
            throw EcException.code(ErrorCodes.InvalidFirstResult)
                             .location(context.getArgumentSource(ArgumentName.firstResult))
                             .message("Invalid firstResult: if specified, must be > 0")
                             .build();
        }
        // maxResults gets the same two checks as firstResult: conversion failure and negative
        // values are errors, while null and zero pass through.
        Integer maxResults;
        try {
            maxResults = args.getMaxResults();
        } catch (ConversionException ignore) {
            throw EcException.code(ErrorCodes.InvalidMaxResults)
                             .location(context.getArgumentSource(ArgumentName.maxResults))
                             .message("Invalid maxResults: if specified, must be > 0")
                             .build();
        }
        if (maxResults != null && maxResults < 0) {
            throw EcException.code(ErrorCodes.InvalidMaxResults)
                             .location(context.getArgumentSource(ArgumentName.maxResults))
                             .message("Invalid maxResults: if specified, must be > 0")
                             .build();
        }
    }

    /**
     * Lets the query helper be set directly instead of through lazy wiring.
     */
    public void setQueryHelper(@NotNull QueryHelper queryHelper) {
        m_queryHelper = queryHelper;
    }
}
