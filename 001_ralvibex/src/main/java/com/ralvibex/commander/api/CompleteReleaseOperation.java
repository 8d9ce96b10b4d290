/*
 * Marks a release as completed. For a release tied to a pipeline, it first fetches the pipeline's
 * runtimes for that release through a chained operation and refuses with ReleaseStillRunning if
 * the first runtime returned is not completed. The status is then set to COMPLETED, a transient
 * release is stored through the DAO, and the release is returned in the Details view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.FlowRuntime;
import com.ralvibex.domain.Release;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.Collection;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Complete release operation
 */
@Api(description = "Complete release operation.")
@Permission(privilege = Privilege.execute, type=Release.class)
@RestMapping(
    resource = "release",
    value = "/project/{projectName}/release/{releaseName}",
    method = HttpMethod.POST
)
public class CompleteReleaseOperation
        extends EntityCrudSupport<CompleteReleaseArguments, Release>
{
  @Lazywired
  protected Dao m_dao;
  @Lazywired
  private Operation<?, Release> m_completeReleaseOperation;
  @Lazywired
  private Operation<?, Collection<FlowRuntime>> m_getPipelineRuntimesOperation;
  public CompleteReleaseOperation()
  {
    super(CompleteReleaseArguments.class, Type.release);
    // READ mode is used even though the status changes. Persistence is handled explicitly below.
    setMode(CrudMode.READ);
  }

  @Override
  public void perform(@NotNull OperationContext<CompleteReleaseArguments, Release> context) throws InterruptedException
  {
    super.perform(context);

    Release release = m_entityLocator.loadRequired(context);
    // Releases without a pipeline skip the running check and are completed directly.
    if(release.getPipeline()!= null)
    {
      // The chained call scopes the lookup by release id, pipeline name and project name.
      Outcome<Collection<FlowRuntime>> outcome = context.chain(m_contextFactory, m_getPipelineRuntimesOperation)
              .addArgument(ArgumentName.releaseId, release.getId())
              .addArgument(ArgumentName.pipelineName, release.getPipeline().getName())
              .addArgument(ArgumentName.projectName, release.getProject().getName())
              .performAndThrow();
      if(outcome.getResult() != null && outcome.getResult().stream() != null){
        // Only the first runtime the collection yields is tested. For [completed, running], the
        // first passes the filter check, the Optional is empty and no error is raised. For
        // [running], the Optional holds it and the request fails.
        Optional<FlowRuntime> result = outcome.getResult().stream()
                .findFirst()
                .filter(flowRuntime -> flowRuntime != null && !flowRuntime.isCompleted());
        if (result != null && result.isPresent()) {
          throw EcException.code(ErrorCodes.ReleaseStillRunning)
                  .message("Cannot complete the release '%s' since it is still running.", release.getName())
                  .build();
        }
      }
    }
    release.setReleaseStatus(Release.ReleaseStatus.COMPLETED);
    // Only a transient release is stored here.
    if (release.isTransient()) {
      m_dao.store(release);
    }
    // The updated release is the result, in the Details view.
    context.setOutcome(new SuccessWithResult<>(release, InfosetViews.Details.class));
  }
}
