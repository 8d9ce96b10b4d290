/*
 * Lists artifact versions across the system, optionally filtered by artifact, retriever job or
 * retriever job step. Each given filter is resolved to its entity first, so a name or id that does
 * not resolve fails the operation instead of returning an empty list. The resolved entities, or
 * nulls for filters that were omitted, go together to one factory query. The versions are copied
 * from that query into a list returned with the Info view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ArtifactVersionFactory;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Artifact;
import com.ralvibex.domain.ArtifactVersion;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobStep;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.query.QueryHelper;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Retrieve all artifact versions in the system, "
        + "possibly filtered by artifact, retriever job, or retriever job-step.", mode = CrudMode.READ)
@RestMapping(value = "/artifactVersions", resource = "artifactVersion")
public class GetArtifactVersionsOperation
        extends EntityCrudSupport<GetArtifactVersionsArguments, Collection<ArtifactVersion>> {
    @Lazywired
    private ArtifactVersionFactory m_artifactVersionFactory;

    @Lazywired
    private QueryHelper m_queryHelper;

    public GetArtifactVersionsOperation() {
        // An empty container array means artifact versions are not located under any parent entity
        // here; each filter entity is loaded explicitly below.
        super(GetArtifactVersionsArguments.class, new EntityType[0]);
        setMode(CrudMode.READ);
    }

    @Transactional(readOnly = true)
    @Override
    public void perform(@NotNull OperationContext<GetArtifactVersionsArguments, Collection<ArtifactVersion>> context)
            throws InterruptedException {
        super.perform(context);

        GetArtifactVersionsArguments args = context.getArguments();
        String artifactName = args.getArtifactName();
        Artifact artifact = null;
        // The artifact is loaded only when a name is given; otherwise it stays null and the query
        // does not filter by artifact.
        if (artifactName != null) {
            artifact = m_entityLocator.loadRequired(context, Type.artifact);
        }
        String retrieverJobId = args.getRetrieverJobId();
        UUID retrieverJobStepId = args.getRetrieverJobStepId();
        JobStep retrieverJobStep = null;
        Job retrieverJob = null;
        // When both a job step id and a job id are given, only the step is loaded. The job stays
        // null and its id is ignored.
        if (retrieverJobStepId != null) {
            //The job step takes precedence over the job
           retrieverJobStep = m_entityLocator.loadRequired(context, Type.jobStep.specifier(retrieverJobStepId.toString()));
        } else if (retrieverJobId != null) {
            retrieverJob = m_entityLocator.loadRequired(context, Type.job.specifier(retrieverJobId));
        }
        Collection<ArtifactVersion> result = new ArrayList<>();
        // Any of the three filters may be null; the iterator is closed by try-with-resources.
        try (ResultsIterator<ArtifactVersion> artifactVersions = m_artifactVersionFactory.findArtifactVersions(artifact, retrieverJob, retrieverJobStep)) {
            for (ArtifactVersion artifactVersion : artifactVersions) {
                result.add(artifactVersion);
            }
        }
        // Uses the Info view rather than Details, so each listed version is sent with the Info
        // field set.
        context.setOutcome(new SuccessWithResult<>(result, InfosetViews.Info.class));
    }
}
