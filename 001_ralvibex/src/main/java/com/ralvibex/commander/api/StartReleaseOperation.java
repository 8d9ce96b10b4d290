/*
 * Starts a release by running its attached pipeline. validateArguments loads the release and
 * rejects it when it has no pipeline or has already completed; perform then loads it again, copies
 * its actual parameters and chains the pipeline-run operation with the project name, pipeline
 * name, release id and those parameters. The release factory is told the release started only
 * after that chained call returns, and the resulting flow runtime becomes the outcome, shown with
 * the details view. perform keeps the caller's session in a context property, which rollback
 * removes and puts back.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.dao.ReleaseFactory;
import com.ralvibex.dao.SessionManager;
import com.ralvibex.domain.FlowRuntime;
import com.ralvibex.domain.Pipeline;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.Release;
import com.ralvibex.domain.Session;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.license.LicenseRequirement;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.property.PropertyUtil;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.SortedMap;

import org.jetbrains.annotations.NotNull;

@Api(description = "Start the specified release.")
@LicenseRequirement(productName = "ElectricCommander", featureName = "Server", enforceDatabase = true)
@Permission(privilege = Privilege.execute, type = Project.class, modes = CrudMode.READ)
@RestMapping(value = "/releases", method = HttpMethod.POST, resource = "release")
public class StartReleaseOperation extends EntityCrudSupport<StartReleaseArguments, FlowRuntime> {
  private static final Log log = LogFactory.getLog(StartReleaseOperation.class);

  @Lazywired
  private Operation<?, FlowRuntime> m_runPipelineOperation;

  @Lazywired
  private SessionManager m_sessionManager;

  @Lazywired
  private ReleaseFactory m_releaseFactory;

  public StartReleaseOperation() {
    super(StartReleaseArguments.class);
    // READ mode matches the execute permission, which is checked on the project in READ mode.
    setMode(CrudMode.READ);
  }

  @Override
  public void perform(@NotNull final OperationContext<StartReleaseArguments, FlowRuntime> context) throws InterruptedException {
    super.perform(context);
    // Save the current session so it can be restored on rollback
    context.setProperty(ArgumentName.session, context.getSession());

    final StartReleaseArguments args = context.getArguments();
    final Release release = m_entityLocator.loadRequired(context);
    final Pipeline pipeline = release.getPipeline();

    // Make a copy of the actual parameters used on start of release
    final SortedMap<String, String> actualParams = PropertyUtil.fromProperties(release.getActualParameters());

    // The project name comes from the request, while the pipeline name, id and parameter map all
    // come from the loaded release.
    final Outcome<FlowRuntime> flowRuntimeOutcome = context.chain(m_contextFactory, m_runPipelineOperation)
      .addArgument(ArgumentName.projectName, args.getProjectName())
      .addArgument(ArgumentName.pipelineName, pipeline.getName())
      .addArgument(ArgumentName.releaseId, release.getId())
      .addArgument(ArgumentName.actualParameter, actualParams)
      .performAndThrow();

    // Update the release now that its pipeline run has started
    m_releaseFactory.onReleaseStart(release);

    final FlowRuntime flowRuntime = flowRuntimeOutcome.getResult();
    context.setOutcome(new SuccessWithResult<FlowRuntime>(flowRuntime, InfosetViews.Details.class));
  }

  @Override
  public void rollback(@NotNull OperationContext<StartReleaseArguments, FlowRuntime> context, boolean retry) throws InterruptedException {
    super.rollback(context, retry);

    // On rollback, restore the caller's session
    final Session savedSession = context.removeProperty(ArgumentName.session);
    // Null when perform stopped before saving the session, in which case the context's session is
    // left unchanged.
    if (savedSession != null) {
      context.setSession(savedSession);
    }
  }

  @Override
  public void validateArguments(@NotNull OperationContext<StartReleaseArguments, FlowRuntime> context) throws InterruptedException {
    super.validateArguments(context);
    final Release release = m_entityLocator.loadRequired(context);

    // A release can only be started once a pipeline is attached to it
    final Pipeline pipeline = release.getPipeline();
    // A missing pipeline yields NoSuchPipeline when the release names a pipeline that could not be
    // found, and MissingReleasePipeline when it names none.
    if (pipeline == null) {
      if (release.getPipelineName() != null) {
        throw EcException.code(ErrorCodes.NoSuchPipeline)
          .message("No such pipeline exists '%s'", release.getPipelineName())
          .build();
      }
      else {
        throw EcException.code(ErrorCodes.MissingReleasePipeline)
          .message("No pipeline has been attached to the release '%s'", release.getName())
          .build();
      }
    }

    // Only the COMPLETED status is refused; a release in any other status may be started.
    if (release.getReleaseStatus() == Release.ReleaseStatus.COMPLETED) {
      throw EcException.code(ErrorCodes.ReleaseAlreadyCompleted)
        .message("Cant start release '%s' as it has already completed.", release.getName())
        .build();
    }
  }

}
