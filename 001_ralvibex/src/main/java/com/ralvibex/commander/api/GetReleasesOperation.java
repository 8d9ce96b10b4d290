/*
 * Lists the releases of one project. perform, in a read-only transaction, loads the container
 * entity named by the context and then calls findReleases. findReleases builds a release query
 * from the caller's filters, a non-null releaseName filter, a sort order and a projectName match.
 * A batched iterator streams the results under read privilege and pagination, and each release
 * gets runtime details from ReleaseFactory before it is collected. The list is returned in the
 * ReleaseRun view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.DeployerConfigurationFactory;
import com.ralvibex.commander.dao.ProjectFactory;
import com.ralvibex.commander.dao.ReleaseFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.FlowRuntime;
import com.ralvibex.domain.Release;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.query.BatchedEntityResultsIterator;
import com.ralvibex.query.Operator;
import com.ralvibex.query.PropertyFilter;
import com.ralvibex.query.QueryBuilder;
import com.ralvibex.query.QueryHelper;
import com.ralvibex.query.SearchHelper;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SortOrder;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
    description="Retrieve all releases.",
    mode = CrudMode.READ
)
@Permission(privilege=Privilege.read, type = Release.class)
@RestMapping(value = "/projects/{projectName}/releases", resource = "release")
public class GetReleasesOperation extends EntityCrudSupport<GetReleasesArguments,Collection<Release>> {
    @Lazywired private DeployerConfigurationFactory m_deployerConfigurationFactory;
    @Lazywired private ProjectFactory m_projectFactory;
    @Lazywired private QueryHelper m_queryHelper;
    @Lazywired private ReleaseFactory m_releaseFactory;
    @Lazywired private SearchHelper m_searchHelper;

    @Lazywired
    protected Dao m_dao;

    public GetReleasesOperation() {
        // The base class receives the container types of releases as the types this operation's
        // specifier may name.
        super(GetReleasesArguments.class, Type.release.getContainers());
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<GetReleasesArguments, Collection<Release>> context) throws InterruptedException {
        super.perform(context);

        m_entityLocator.loadRequired(context);
        Collection<Release> result = findReleases(context);

        context.setOutcome(new SuccessWithResult<>(result, InfosetViews.ReleaseRun.class));
    }

    private Collection<Release> findReleases(@NotNull OperationContext<GetReleasesArguments, Collection<Release>> context) throws InterruptedException {
        GetReleasesArguments args = context.getArguments();
        Integer firstResult = args.getFirstResult();
        // maxResults falls back to 1000 when unset. firstResult is passed through as is, null
        // included.
        Integer maxResults = ConvertUtil.unbox(args.getMaxResults(), 1000);
        String sortKey = args.getSortKey();
        SortOrder sortOrder = args.getSortOrder();

        QueryBuilder<FlowRuntime> qb = m_queryHelper.createQueryBuilder(context, Type.release, InfosetViews.ReleaseRun.class);
        qb.addAll(args.getFilters());

        // Keeps only rows that carry a release name.
        qb.add(PropertyFilter.isNotNull("releaseName"));

        // With no sort key, the newest releases come first by createTime. With a sort key, the
        // assert expects the caller to also give an order.
        if (sortKey == null) {
            qb.order("createTime", SortOrder.descending);
        } else {
            assert sortOrder != null;
            qb.order(sortKey, sortOrder);
        }

        qb.add(new PropertyFilter("projectName", Operator.equals, args.getProjectName()));
        Collection<Release> result = new ArrayList<>();
        // The iterator reads batches with read privilege, maxResults and firstResult applied.
        // Try-with-resources closes it even if populating a release throws.
        try (ResultsIterator<Release> releases = new BatchedEntityResultsIterator(context, Type.release, qb, m_queryHelper, Privilege.read, maxResults, firstResult)) {
            for (Release release : releases) {
                // Each release is filled in before it is added, so every collected release carries
                // runtime details.
                m_releaseFactory.populateReleaseRuntimeDetails(context, release);
                result.add(release);
            }
        }
        return result;
    }
}
