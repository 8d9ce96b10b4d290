/*
 * Returns the artifacts retrieved during one job, optionally narrowed by component name and
 * resource name. perform runs the base step and loads the job with loadRequired. It then passes
 * the job and both nullable names to the retrieved-artifact factory and returns the factory's list
 * as the result, unchanged.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.RetrievedArtifactFactory;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.RetrievedArtifact;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Get artifacts retrieved during job",
        mode = CrudMode.READ
)
@Permission(type = RetrievedArtifact.class, privilege = Privilege.read)
@RestMapping("/jobs/{jobId}/retrievedArtifacts")
public class GetRetrievedArtifactsOperation extends EntityCrudSupport<GetRetrievedArtifactsArguments,
    Collection<RetrievedArtifact>>
{
    @Lazywired
    RetrievedArtifactFactory m_retrievedArtifactFactory;

    public GetRetrievedArtifactsOperation() {
            // No entity types are registered with the base class; instead, perform loads the job
            // explicitly by Type.job.
            super(GetRetrievedArtifactsArguments.class, new EntityType[0]);
            setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<GetRetrievedArtifactsArguments,
            Collection<RetrievedArtifact>> context)
        throws InterruptedException
    {
        super.perform(context);

        GetRetrievedArtifactsArguments args = context.getArguments();

        Job job = (Job) m_entityLocator.loadRequired(context, Type.job);
        // Either name may be null and is passed on as it is; how a null narrows the search is
        // decided by the factory.
        List<RetrievedArtifact> retrievedArtifactList =
            m_retrievedArtifactFactory.findByJobComponentNameAndResourceName(job, args.getComponentName(),
                args.getResourceName());
        context.setOutcome(new SuccessWithResult<>(retrievedArtifactList));
    }
}
