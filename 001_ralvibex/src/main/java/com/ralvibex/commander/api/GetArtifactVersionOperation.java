/*
 * Returns one artifact version by name and can attach the retriever jobs or job steps that
 * produced it. Two boolean arguments choose one of three paths: the plain version, the version
 * with job info, or the version with job-step info. In the last two cases the artifact-version
 * factory fetches the retrievers, capped by the max-retrievers argument, and builds an augmented
 * version object. That object is returned in place of the loaded entity.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.ArtifactVersion;
import com.ralvibex.domain.Retriever;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Find an artifact version by name.", mode = CrudMode.READ)
@Permission(privilege=Privilege.read, type = ArtifactVersion.class)
@RestMapping({"/artifactVersions/{artifactVersionName}", "/artfactVersions/{artifactVersionName}"})
public class GetArtifactVersionOperation extends AbstractArtifactVersionOperation<GetArtifactVersionArguments, ArtifactVersion> {
    public GetArtifactVersionOperation() {
        super(GetArtifactVersionArguments.class);
        setMode(CrudMode.READ);
    }

    @Transactional(readOnly = true)
    @Override
    public void perform(@NotNull OperationContext<GetArtifactVersionArguments, ArtifactVersion> context)
            throws InterruptedException {
        super.perform(context);

        ArtifactVersion artifactVersion = m_entityLocator.loadRequired(context);
        GetArtifactVersionArguments args = context.getArguments();
        // Stored as a negation, so the early-return test below reads as "neither kind of retriever
        // info requested".
        boolean excludeJobs = !ConvertUtil.unbox(args.getIncludeRetrieverJobs());
        boolean includeJobSteps = ConvertUtil.unbox(args.getIncludeRetrieverJobSteps());

        // Here both flags are false, so no retriever query runs.
        if (excludeJobs && !includeJobSteps) {
            //Just return the basic info
            context.setOutcome(new SuccessWithResult<>(artifactVersion, InfosetViews.Details.class));
            return;
        }

        // The job-step flag wins over the job flag. With both set, or with only job steps set, the
        // job-step info is fetched; the job info is fetched only when jobs are requested and job
        // steps are not.
        List<Retriever> retrievers = includeJobSteps
                ? m_artifactVersionFactory.findRetrieverJobStepInfo(artifactVersion, args.getMaxRetrievers())
                : m_artifactVersionFactory.findRetrieverJobInfo(artifactVersion, args.getMaxRetrievers());
        // The augmented version wraps the loaded version together with the fetched retrievers, and
        // it is returned in place of the plain entity.
        context.setOutcome(new SuccessWithResult<>(m_artifactVersionFactory.createAugmentedArtifactVersion(artifactVersion, retrievers), InfosetViews.Details.class));
    }
}
