/*
 * Handles a POST request that tears down a dynamic resource, a dynamic resource pool, or an
 * environment built from such pools, by building one job of procedure steps and submitting it. The
 * mode taken from the arguments picks the branch in validateArguments, getPrivilegeRequest and
 * perform. Each perform branch first checks that nothing to be removed is in use. It then asks the
 * pool's resource template for teardown procedures (a config-manager step, then a cloud-provider
 * step) and adds command steps that delete the pools, environment or cloned resources. The result
 * is submitted as a container job whose UUID becomes the outcome. The perform branches do not
 * check again whether their targets are dynamic, so they rely on validateArguments having rejected
 * static ones.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.JobFactoryState;
import com.ralvibex.commander.dao.ProcedureDescriptor;
import com.ralvibex.commander.dao.ProcedureDescriptorContainer;
import com.ralvibex.commander.dao.ProcedureDescriptorContainerFactory;
import com.ralvibex.commander.dao.ProcedureDescriptorFactory;
import com.ralvibex.commander.dao.ResourceFactory;
import com.ralvibex.commander.dao.ResourcePoolFactory;
import com.ralvibex.commander.dao.ResourceTemplateFactory;
import com.ralvibex.context.Context;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.EnvironmentTier;
import com.ralvibex.domain.ErrorHandling;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.Resource;
import com.ralvibex.domain.ResourcePool;
import com.ralvibex.domain.ResourceTemplateProperties;
import com.ralvibex.domain.RunProcedureResult;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.license.LicenseRequirement;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The documented response path is the job id, which submitTearDownJob stores as the outcome; the
 * request is routed as a POST on the jobs resource with request=tearDown.
 */
@Api(
    description = "Allows to get rid of environments that are no longer needed.",
    xpath = "/responses/response/jobId"
)
@LicenseRequirement(productName = "ElectricCommander", featureName = "Server", enforceDatabase = true)
@RestMapping(value = {"/jobs"}, method = HttpMethod.POST, parameters = "request=tearDown", resource = "job")
public class TearDownOperation extends CreateJobSupport
        implements PrivilegeRequestProvider<OperationContext<TearDownArguments, ?>> {

  // Used only by checkResourceUsage, to log step count and job details before rejecting an in-use
  // resource.
  private static final Log log = LogFactory.getLog(TearDownOperation.class);

  // These collaborators are injected by the Lazywired mechanism rather than the constructor, and
  // are only read in this class.
  @Lazywired private ProcedureDescriptorContainerFactory m_procedureDescriptorContainerFactory;
  @Lazywired private ProcedureDescriptorFactory m_procedureDescriptorFactory;
  @Lazywired private ResourceFactory m_resourceFactory;
  @Lazywired private ResourcePoolFactory m_resourcePoolFactory;
  @Lazywired private ResourceTemplateFactory m_resourceTemplateFactory;

 // Binds the operation to TearDownArguments; every method below reads the context's arguments as
 // that type.
 public TearDownOperation() {
    super(TearDownArguments.class);
    setMode(CrudMode.READ);
  }  // ctor

  @Override
  public void perform(@NotNull final OperationContext context) throws InterruptedException {
    // The switch has no default branch, so a mode other than these three leaves perform without
    // building a job or setting an outcome.
    final TearDownMode mode = TearDownMode.getMode(context);

    switch (mode) {
      case RESOURCE:
        tearDownResource(context);
        break;
      case POOL:
        tearDownResourcePool(context);
        break;
      case ENVIRONMENT:
        tearDownEnvironment(context);
        break;
    }
  }

  @Override
  public void validateArguments(@NotNull final OperationContext context) throws InterruptedException {
    // The superclass checks run first, so teardown-specific rules only see arguments that already
    // passed them.
    super.validateArguments(context);

    final TearDownMode tearDownMode = TearDownMode.getMode(context);
    final TearDownArguments args = (TearDownArguments) context.getArguments();

    // Environments are addressed through a project specifier, so a missing project name is
    // rejected before any lookup.
    if (tearDownMode == TearDownMode.ENVIRONMENT) {
      final String projectName = args.getProjectName();
      if (projectName == null) {
        throw EcException.code(ErrorCodes.InvalidArgument)
            .message("%s should be specified for environment tear down operation", ArgumentName.projectName).build();
      }

      final String environmentName = args.getEnvironmentName();
      Environment environment = m_entityLocator.load(context, Type.environment.specifier(Type.project.specifier(projectName), environmentName));
      assert environment != null;

      // Starts true and only ever flips to false, because a non-dynamic pool throws at once; after
      // the loops it is false exactly when at least one pool was seen. Example: two tiers with one
      // dynamic pool each gives false and passes, while tiers with no pools leave it true.
      boolean noDynamicPoolsPresent = true;

      for (EnvironmentTier environmentTier : CollectionUtil.nullToEmpty(environment.getEnvironmentTiers()).values()) {
        for (ResourcePool resourcePool : environmentTier.getResourcePools().values()) {
          if (m_resourcePoolFactory.isResourcePoolDynamic(resourcePool)) {
            noDynamicPoolsPresent = false; // dynamic pool exists therefore tear down is required
          } else {
            throw EcException.code(ErrorCodes.ResourceIsNotDynamic)
                .location(context.getArgumentSource(ArgumentName.environmentName))
                .message("'%s' of environment %s is not dynamic resource pool.", resourcePool.getName(), environmentName)
                .build();
          }
        }
      }
      // An environment with no pools at all still passes when it was created from an environment
      // template; otherwise it is rejected with NoDynamicResourcePoolsInEnvironment.
      if (noDynamicPoolsPresent && environment.getEnvironmentTemplate() == null) {
        throw EcException.code(ErrorCodes.NoDynamicResourcePoolsInEnvironment)
            .message("There are no dynamic resource pools associated with environment %s.", environmentName).build();
      }
    } else if (tearDownMode == TearDownMode.POOL) {
      // Pool mode looks the pool up by name alone, with no project scope.
      final ResourcePool resourcePool = m_entityLocator.load(context, Type.resourcePool.specifier(args.getResourcePoolName()));
      assert resourcePool != null;

      if (!m_resourcePoolFactory.isResourcePoolDynamic(resourcePool)) {
        throw EcException.code(ErrorCodes.ResourceIsNotDynamic)
            .location(context.getArgumentSource(ArgumentName.resourcePoolName))
            .message("Resource Pool '%s' is not dynamic", resourcePool.getName()).build();
      }
    } else if (tearDownMode == TearDownMode.RESOURCE) {
      final String resourceName = args.getResourceName();

      // The loaded resource is discarded here; the dynamism test below works from the name only.
      m_entityLocator.load(context, Type.resource.specifier(resourceName));

      assert resourceName != null;

      if (!m_resourceFactory.isResourceDynamic(resourceName)) {
        throw EcException.code(ErrorCodes.ResourceIsNotDynamic)
            .location(context.getArgumentSource(ArgumentName.resourceName))
            .message("Resource '%s' is not dynamic", resourceName).build();
      }
    }
  }

  // Turns entities into a multi-line script of delete commands that becomes the body of a single
  // command step.
  private static final class DeleteCommandBuilder {

    /**
     * Output order is fixed: pools first, then the environment, then cloned resources, each line
     * prefixed with EOL. Leading and trailing EOL characters are stripped at the end. Example:
     * pool a, environment e in project pr and resource r give three lines deleting a, then e in
     * pr, then r. Null or empty inputs add no lines, and all-null input yields an empty string.
     */
    private static String buildDeleteCommand(@Nullable Environment environment, Collection<ResourcePool> resourcePools,
        @Nullable Collection<Resource> clonedResources) {
      final StringBuilder cmdStr = new StringBuilder();
      for (final ResourcePool resourcePool : CollectionUtil.nullToEmpty(resourcePools)) {
        cmdStr.append(StringUtil.EOL).append(String.format("ectool deleteResourcePool %s", StringUtil.quote(resourcePool.getName())));
      }

      if (environment != null) {
        cmdStr.append(StringUtil.EOL);
        final String deleteEnvCmd = String
            .format("ectool deleteEnvironment %s %s", StringUtil.quote(environment.getProject().getName()),
                StringUtil.quote(environment.getName()));
        cmdStr.append(deleteEnvCmd);
      }

      for (final Resource res : CollectionUtil.nullToEmpty(clonedResources)) {
        cmdStr.append(StringUtil.EOL).append(String.format("ectool deleteResource %s", StringUtil.quote(res.getName())));
      }
      return StringUtils.strip(cmdStr.toString(), StringUtil.EOL);
    }
  }

  // Collects every tier's pools and directly attached resources into one delete step named "Delete
  // Environment <name>". tearDownEnvironment adds it to the root container after all tier teardown
  // containers.
  private void addStepToDeleteEnvironment(@NotNull ProcedureDescriptorContainer procedureDescriptorContainer,
      @NotNull final Environment environment) throws InterruptedException {
    Collection<ResourcePool> resourcePools = new ArrayList<>();
    Collection<Resource> clonedResources = new ArrayList<>();
    for (EnvironmentTier environmentTier : CollectionUtil.nullToEmpty(environment.getEnvironmentTiers()).values()) {
      resourcePools.addAll(environmentTier.getResourcePools().values());
      // Resources held directly by a tier are passed as the cloned resources, so each gets its own
      // deleteResource line.
      clonedResources.addAll(environmentTier.getResources().values());
    }

    final String environmentName = environment.getName();
    final String deleteStepName = String.format("Delete Environment %s", environmentName);
    final String deleteEnvAndResourcePoolsCommand = DeleteCommandBuilder
        .buildDeleteCommand(environment, resourcePools, clonedResources);
    final ProcedureDescriptor deleteEnvironmentProc = m_procedureDescriptorFactory
        .createCommandProcedureDescriptor(deleteStepName, deleteEnvAndResourcePoolsCommand);
    procedureDescriptorContainer.addProcedureDescriptorComponent(deleteEnvironmentProc);
  }

  // Builds a one-line step named "Delete Resource Pool <name>" that deletes only this pool,
  // passing null for environment and resources.
  private void addStepToDeleteResourcePool(@NotNull ProcedureDescriptorContainer procedureDescriptorContainer,
      @NotNull final ResourcePool resourcePool) throws InterruptedException {

    final String resPoolName = resourcePool.getName();
    final String deleteResourcePoolsCommand = DeleteCommandBuilder
        .buildDeleteCommand(null, Collections.singletonList(resourcePool), null);
    final String deleteStepName = String.format("Delete Resource Pool %s", resPoolName);
    final ProcedureDescriptor deleteResourcePoolProc = m_procedureDescriptorFactory
        .createCommandProcedureDescriptor(deleteStepName, deleteResourcePoolsCommand);
    procedureDescriptorContainer.addProcedureDescriptorComponent(deleteResourcePoolProc);
  }

  // Resolves each member name to a resource and applies checkResourceUsage. The first in-use
  // resource throws ResourceInUse before any container or job is built.
  private void checkResourcePoolUsage(@NotNull final ResourcePool resourcePool) throws InterruptedException {

      for (String resourceName : resourcePool.getResourceNames()) {
        final Resource resource = m_resourceFactory.findByName(resourceName);
        checkResourceUsage(resource);
      }
  }

  // Builds the container job into a fresh factory state, stores it, then creates the job session
  // and runs the state machine. The outcome carries the job's UUID, which is what the API response
  // path points at.
  private void submitTearDownJob(@NotNull OperationContext<TearDownArguments, RunProcedureResult> context,
      @NotNull Project project,
      @NotNull final ProcedureDescriptorContainer procedureDescriptorContainer) throws InterruptedException {
    final JobFactoryState jobFactoryState = m_jobFactory.createFactoryState();
    m_jobFactory.createContainerJob(context, project, jobFactoryState, procedureDescriptorContainer);
    final Job job = jobFactoryState.getJob();
    m_jobFactory.store(jobFactoryState);
    createJobSession(context, job, null);
    handleStateMachine(context, job, null, false);
    context.setOutcome(new SuccessWithResult(new RunProcedureResult(jobFactoryState.getJob().getUUID())));
  }

  private void tearDownEnvironment(@NotNull OperationContext<TearDownArguments, RunProcedureResult> context)
      throws InterruptedException {
    final TearDownArguments args = context.getArguments();

    final String environmentName = args.getEnvironmentName();
    final String projectName = args.getProjectName();

    final Environment environment = m_entityLocator
        .load(context, Type.environment.specifier(Type.project.specifier(projectName), environmentName));
    assert environment != null;

    // The environment is marked disabled before the pool usage checks, so this already happens on
    // paths that later throw ResourceInUse.
    environment.setEnabled(false);

    // The root container is created unnamed; named child containers and the final delete step are
    // added to it.
    final ProcedureDescriptorContainer procedureDescriptorRootContainer = m_procedureDescriptorContainerFactory
        .create(null);

    // A named child container is created for each pool, not for each tier. Two pools in one tier
    // therefore yield two containers with the same "TearDown <env> : <tier>" name.
    for (EnvironmentTier environmentTier : CollectionUtil.nullToEmpty(environment.getEnvironmentTiers()).values()) {
      for (ResourcePool rp : environmentTier.getResourcePools().values()) {
        final ResourcePool resourcePool = rp;//Env already loaded
        assert resourcePool != null;

        // Every pool is checked before its descriptors are built, so an in-use resource stops the
        // whole environment teardown.
        checkResourcePoolUsage(resourcePool);
        final List<ProcedureDescriptor> tearDownProcedureDescriptors = getTearDownProcedureDescriptors(context,
            resourcePool);
        final String tierContainerName = String.format("TearDown %s : %s", environmentName, environmentTier.getName());
        final ProcedureDescriptorContainer procedureDescriptorTierContainer = m_procedureDescriptorContainerFactory
            .create(tierContainerName);

        // The descriptors are attached together with the pool's resource template, which is also
        // what supplied them.
        procedureDescriptorTierContainer
            .addProcedureDescriptors(tearDownProcedureDescriptors, resourcePool.getResourceTemplate());
        procedureDescriptorRootContainer.addProcedureDescriptorComponent(procedureDescriptorTierContainer);
      }
    }
    // The delete step is added last, after every tier container, so the deletions come after the
    // teardown procedures in the container.
    addStepToDeleteEnvironment(procedureDescriptorRootContainer, environment);

    // submit all
    submitTearDownJob(context, environment.getProject(), procedureDescriptorRootContainer);
  }

  private void tearDownResource(@NotNull OperationContext<TearDownArguments, RunProcedureResult> context)
      throws InterruptedException {
    final TearDownArguments args = context.getArguments();
    final String resourceName = args.getResourceName();
    final Resource resource = m_entityLocator.load(context, Type.resource.specifier(resourceName));
    assert resource != null;
    // Rejects an in-use resource before any template lookups are done.
    checkResourceUsage(resource);

    // Picks the dynamic pool whose template supplies the teardown procedure; getSinglePool throws
    // if there is none.
    final ResourcePool resourcePool = getSinglePool(resource);
    // Uses the procedure named retireResource from the cloud provider. If it is missing, the
    // request fails and the message asks for manual removal.
    final Procedure cloudProviderTearDownProcedure = m_resourceTemplateFactory
        .getCloudProviderTearDownProcedure(context, resourcePool, "retireResource");
    if (cloudProviderTearDownProcedure == null) {
      throw EcException.code(ErrorCodes.TearDownResourceError).message("Unable to find tear down procedure for the resource %s. Remove it manually.", resourceName).build();
    }
    final Project cloudProviderProject = m_resourceTemplateFactory.getCloudProviderTearDownProject(resourcePool);
    assert cloudProviderProject != null;
    // Resolves which parameter of the cloud provider's pool-retire procedure carries the pool
    // name. The single actual parameter below maps that name to the resource name.
    final String resourcePoolParameter = m_resourceTemplateFactory
        .getProjectParam(context, cloudProviderProject, ResourceTemplateProperties.CLOUD_PROVISIONING_PLUGIN.getValue(),
            ResourceTemplateProperties.retireResourcePoolProcedure.getValue(),
            ResourceTemplateProperties.resourcePoolNameParam.toString());

    final Map<String, String> actualParameters = Collections.singletonMap(resourcePoolParameter, resourceName);

    final ProcedureDescriptorContainer procedureDescriptorContainer = m_procedureDescriptorContainerFactory
        .create(null);
    // Example: resource r1 in pool p1 gives the step name "TearDown r1 on p1".
    final String stepName = String.format("TearDown %s on %s", resource.getName(), resourcePool.getName());
    final ProcedureDescriptor tearDownResourceProc = m_procedureDescriptorFactory
        .createTearDownProcedureDescriptor(stepName, resource.getName(), cloudProviderTearDownProcedure,
            actualParameters);
    // The job is submitted under the cloud provider's teardown project, not under a project of the
    // resource.
    procedureDescriptorContainer.addProcedureDescriptor(tearDownResourceProc, resourcePool.getResourceTemplate());
    submitTearDownJob(context, cloudProviderProject, procedureDescriptorContainer);
  }

  private void tearDownResourcePool(@NotNull OperationContext<TearDownArguments, RunProcedureResult> context)
      throws InterruptedException {
    final TearDownArguments args = context.getArguments();

    final ResourcePool resourcePool = m_entityLocator
        .load(context, Type.resourcePool.specifier(args.getResourcePoolName()));
    assert resourcePool != null;

    // All member resources must be idle before either branch below adds steps.
    checkResourcePoolUsage(resourcePool);

    final ProcedureDescriptorContainer rootContainer = m_procedureDescriptorContainerFactory.create(null);

    // Looked up here only to decide the branch and the project for the job.
    // getTearDownProcedureDescriptors below fetches the same procedure again to build its step.
    final Procedure tearDownProcedure = m_resourceTemplateFactory
        .getCloudProviderTearDownProcedure(context, resourcePool, ResourceTemplateProperties.retireResourcePoolProcedure.getValue());
    // When no teardown procedure is found, the job contains only the pool delete step and runs in
    // the project named default. If that project does not exist, InvalidProjectName is thrown and
    // no job is created.
    if (tearDownProcedure == null) {
      // In case the resource template used by the resource pool has been deleted there is still a way to delete pool on CMDR side.
      addStepToDeleteResourcePool(rootContainer, resourcePool);
      final Project defaultProject = m_projectFactory.findByName("default");
      if (defaultProject == null) {
       throw EcException.code(ErrorCodes.InvalidProjectName).message("Unable to tear down Resource Pool '%s'. Resource Template has been deleted and no default project found", resourcePool.getName()).build();
      }
      submitTearDownJob(context, defaultProject, rootContainer);
      return;
    }

    // run tear down procs for resource pool
    final List<ProcedureDescriptor> tearDownProcedureDescriptors = getTearDownProcedureDescriptors(context,
        resourcePool);
    // Teardown descriptors come first and the delete step is added after them. The job runs in the
    // project that owns the teardown procedure.
    rootContainer.addProcedureDescriptors(tearDownProcedureDescriptors, resourcePool.getResourceTemplate());
    addStepToDeleteResourcePool(rootContainer, resourcePool);
    // submit tear down job for resource pool
    submitTearDownJob(context, tearDownProcedure.getProject(), rootContainer);
  }

  // Returns null when the pool's template has no config-manager teardown procedure. Otherwise it
  // builds a step whose single parameter, resolved from the config-manager project, is mapped to
  // the pool name.
  @Nullable
  private ProcedureDescriptor getCfgMgrTearDownProcedureDescriptor(@NotNull Context<?> context,
      @NotNull ResourcePool resourcePool) throws InterruptedException {
    ProcedureDescriptor tearDownResourcePoolProc = null;

    final Procedure cfgMgrTearDownProc = m_resourceTemplateFactory
        .getCfgMgrTearDownProcedure(context, resourcePool, ResourceTemplateProperties.cfgMgrTearDownProcedure.getValue());

    if (cfgMgrTearDownProc == null) {
      return tearDownResourcePoolProc;
    }

    final Project cfgMgrTearDownProject = m_resourceTemplateFactory.getCfgMgrTearDownProject(resourcePool);
    assert cfgMgrTearDownProject != null;

    final String resourceParameterName = m_resourceTemplateFactory.getProjectParam(context, cfgMgrTearDownProject,
        ResourceTemplateProperties.CHEF_MANAGER_PLUGIN.getValue(),
        ResourceTemplateProperties.cfgMgrTearDownProcedure.getValue(),
        ResourceTemplateProperties.resourceNameParam.getValue());

    final String resourcePoolName = resourcePool.getName();
    final Map<String, String> actualParameters = Collections.singletonMap(resourceParameterName, resourcePoolName);

    // The display name only labels the step, as in "TearDown p1 on <display name>".
    final String cfgMgrDisplayName = m_resourceTemplateFactory.getCfgMgrDisplayName(resourcePool.getResourceTemplate());

    final String stepName = String.format("TearDown %s on %s", resourcePoolName, cfgMgrDisplayName);
    tearDownResourcePoolProc = m_procedureDescriptorFactory
        .createTearDownProcedureDescriptor(stepName, resourcePoolName, cfgMgrTearDownProc, actualParameters);
    // Only this config-manager step is set to ErrorHandling.ignore; the cloud-provider descriptor
    // keeps the default handling.
    tearDownResourcePoolProc.setErrorHandling(ErrorHandling.ignore);
    return tearDownResourcePoolProc;
  }

  // Returns null when the template has no pool-retire procedure. Otherwise it builds a step that
  // passes the pool name through the parameter resolved from the cloud provider's project.
  @Nullable
  private ProcedureDescriptor getCloudProviderTearDownProcedureDescriptor(@NotNull Context<?> context,
      @NotNull final ResourcePool resourcePool) throws InterruptedException {
    final ProcedureDescriptor cloudProviderTearDownProcedureDescriptor;
    final Procedure cloudProviderTearDownProcedure = m_resourceTemplateFactory
        .getCloudProviderTearDownProcedure(context, resourcePool, ResourceTemplateProperties.retireResourcePoolProcedure.getValue());

    if (cloudProviderTearDownProcedure == null) {
      return null;
    }
    final Project cloudProviderProject = m_resourceTemplateFactory.getCloudProviderTearDownProject(resourcePool);
    assert cloudProviderProject != null;

    final String resourcePoolParameter = m_resourceTemplateFactory
        .getProjectParam(context, cloudProviderProject, ResourceTemplateProperties.CLOUD_PROVISIONING_PLUGIN.getValue(),
            ResourceTemplateProperties.retireResourcePoolProcedure.getValue(),
            ResourceTemplateProperties.resourcePoolNameParam.getValue());

    final Map<String, String> actualParameters = Collections.singletonMap(resourcePoolParameter, resourcePool.getName());

    final String cloudProviderDisplayName = m_resourceTemplateFactory
        .getCloudProviderDisplayName(resourcePool.getResourceTemplate());

    final String resourcePoolName = resourcePool.getName();
    final String stepName = String.format("TearDown %s on %s", resourcePoolName, cloudProviderDisplayName);
    cloudProviderTearDownProcedureDescriptor = m_procedureDescriptorFactory
        .createTearDownProcedureDescriptor(stepName, resourcePoolName, cloudProviderTearDownProcedure, actualParameters);
    return cloudProviderTearDownProcedureDescriptor;
  }

  // Asks for modify privilege on the single target named by the mode. If the target does not load,
  // the request stays empty for that mode. Only one branch can match, since each compares against
  // a different mode.
  @Override @NotNull
  public PrivilegeRequest getPrivilegeRequest(@NotNull final OperationContext<TearDownArguments, ?> context) throws InterruptedException {
    PrivilegeRequest request = PrivilegeRequest.empty();
    final TearDownMode mode = TearDownMode.getMode(context);
    final TearDownArguments args = context.getArguments();

    if (mode == TearDownMode.RESOURCE) {
      final String resourceName = args.getResourceName();
      final Resource resource = m_entityLocator.load(context, Type.resource.specifier(resourceName));
      if (resource != null) {
        request = request.add(PrivilegeRequest.singleton(resource, Privilege.modify));
      }
    }
    if (mode == TearDownMode.POOL) {
      final String resourcePoolName = args.getResourcePoolName();
      final ResourcePool resourcePool = m_entityLocator.load(context, Type.resourcePool.specifier(resourcePoolName));
      if (resourcePool != null) {
        request = request.add(PrivilegeRequest.singleton(resourcePool, Privilege.modify));
      }
    }

    if (mode == TearDownMode.ENVIRONMENT) {
      final String environmentName = args.getEnvironmentName();
      final String projectName = args.getProjectName();

      final Environment environment = m_entityLocator
          .load(context, Type.environment.specifier(Type.project.specifier(projectName), environmentName));
      if (environment != null) {
        request = request.add(PrivilegeRequest.singleton(environment, Privilege.modify));
      }
    }

    return request;
  }

  // If the resource belongs to several dynamic pools, the first one in the collection's iteration
  // order is used. An empty collection throws ResourceIsNotDynamic.
  @NotNull
  private ResourcePool getSinglePool(@NotNull Resource resource) throws InterruptedException {
    final Collection<ResourcePool> resourcePools = m_resourceFactory
        .findAllDynamicResourcePoolsAResourceIsPartOf(resource);
    final ResourcePool resourcePool = resourcePools.isEmpty() ? null : resourcePools.iterator().next();
    if (resourcePool == null) {
      throw EcException.code(ErrorCodes.ResourceIsNotDynamic)
          .message("Resource '%s' is not part of a dynamic pool", resource.getName()).build();
    } else {
      return resourcePool;
    }
  }

  // The result holds at most two descriptors: the config-manager step, only when the pool has
  // resources, then the cloud-provider step. Example: a pool with no resources and a retire
  // procedure yields a one-element list. A pool with neither yields an empty list, leaving callers
  // with just their delete step.
  @NotNull
  private List<ProcedureDescriptor> getTearDownProcedureDescriptors(@NotNull Context<?> context,
      @NotNull final ResourcePool resourcePool) throws InterruptedException {
    ProcedureDescriptor cfgMgrTearDownProcedureDescriptor = null;

    final Collection<String> resourceNames = resourcePool.getResourceNames();
    // A pool with no member resources skips the config-manager lookup entirely, so no step is
    // built for it.
    if (!CollectionUtil.isEmpty(resourceNames)) {
      // run cfgMgr tear down for RP
      cfgMgrTearDownProcedureDescriptor = getCfgMgrTearDownProcedureDescriptor(context, resourcePool);
    }
    // run cloud provider tear down procedures
    final ProcedureDescriptor cloudProviderTearDownProcedureDescriptor = getCloudProviderTearDownProcedureDescriptor(
        context, resourcePool);

    final List<ProcedureDescriptor> tearDownProcedureDescriptors = new ArrayList<>();
    if (cfgMgrTearDownProcedureDescriptor != null) {
      tearDownProcedureDescriptors.add(cfgMgrTearDownProcedureDescriptor);
    }
    if (cloudProviderTearDownProcedureDescriptor != null) {
      tearDownProcedureDescriptors.add(cloudProviderTearDownProcedureDescriptor);
    }
    return tearDownProcedureDescriptors;
  }

  // Throws ResourceInUse for a busy resource. The debug check keeps the argument formatting from
  // running when debug logging is off.
  private static void checkResourceUsage(@NotNull final Resource resource) {
    if (resource.isInUse()) {
      if (log.isDebugEnabled()) {
        log.debug("Resource in use: %s, step count %d, job %s", resource, resource.getStepCount(), resource.getJob());
      }
      throw EcException.code(ErrorCodes.ResourceInUse)
          .message("Resource '%s' is in use, cannot proceed with teardown", resource.getName()).build();
    }
  }
}  // class TearDownOperation
