/*
 * Lists every artifact in the system, ordered by artifact name, keeping only those the caller may
 * read. The query helper builds a query for the artifact type and then runs it with the read
 * privilege. The matching artifacts are streamed into a list and returned with the Details view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Artifact;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.query.QueryBuilder;
import com.ralvibex.query.QueryHelper;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SortOrder;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Retrieve all artifacts in the system.", mode = CrudMode.READ)
@RestMapping(value = "/artifacts", resource = "artifact")
public class GetArtifactsOperation
        extends ApiOperationSupport<Arguments, Collection<Artifact>> {
    @Lazywired
    private QueryHelper m_queryHelper;

    public GetArtifactsOperation() {
        super(Arguments.class);
        setMode(CrudMode.READ);
    }

    @Transactional(readOnly = true)
    @Override
    public void perform(@NotNull OperationContext<Arguments, Collection<Artifact>> context)
            throws InterruptedException {
        super.perform(context);

        // The Details view given here is the same one used for the response at the end of the
        // method.
        QueryBuilder<Artifact> qb = m_queryHelper.createQueryBuilder(context, Type.artifact, InfosetViews.Details.class);
        // Sorting happens in the query, so the list keeps the order of ascending artifact name.
        qb.order("artifactName", SortOrder.ascending);
        Collection<Artifact> result = new ArrayList<>();
        // The read privilege is passed to the query run, so the iterator yields only artifacts the
        // caller may read.
        try (ResultsIterator<Artifact> artifacts = m_queryHelper.runCollectionQuery(context, qb, Privilege.read)) {
            for (Artifact artifact : artifacts) {
                result.add(artifact);
            }
        }
        context.setOutcome(new SuccessWithResult<>(result, InfosetViews.Details.class));
    }


}
