/*
 * Handles a PUT request that adds several existing resources to one environment tier in two
 * passes. validateArguments rejects a missing or empty name list before the parent's validation
 * runs. perform loads the tier, then loads and checks every named resource, refusing any that the
 * resource factory reports as provisioned from an environment template. Only after every check
 * passes does it add each collected resource through the environment tier factory with the
 * caller's duplicate flag. Analytics is applied to the class and to its failed and post phases.
 */
package com.ralvibex.commander.api;

import com.ralvibex.analytics.aspect.Analytics;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ResourceFactory;
import com.ralvibex.domain.EnvironmentTier;
import com.ralvibex.domain.Resource;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Add resources to an environment tier
 */
@Analytics
@SuppressWarnings("UnusedDeclaration")
@Api(description = "Adds the given resources to the given environment tier.")
@Permission(privilege = Privilege.modify, type = EnvironmentTier.class)
@RestMapping(value = "/projects/{projectName}/environments/{environmentName}" +
  "/environmentTiers/{environmentTierName}/resources", method = HttpMethod.PUT, resource = "environmentTier")
public class AddResourcesToEnvironmentTierOperation
  extends AbstractEnvironmentTierOperation<AddResourcesToEnvironmentTierArguments, Void> {
  /**
   * Injected resource DAO, used only to test each resource for environment template provisioning.
   */
  @Lazywired
  protected ResourceFactory m_resourceFactory;

  /**
   * Constructor.
   */
  public AddResourcesToEnvironmentTierOperation() {
    super(AddResourcesToEnvironmentTierArguments.class);
    setMode(CrudMode.UPDATE);
  }

  /**
   * @see com.ralvibex.operation.AbstractOperation#failed(com.ralvibex.operation.OperationContext)
   */
  @Override
  @Analytics
  public void failed(@NotNull final OperationContext<AddResourcesToEnvironmentTierArguments,
    Void> context) throws InterruptedException {
    // Adds only the Analytics annotation to the parent's failure handling.
    super.failed(context);
  }

  /**
   * @see AbstractOperation#perform(OperationContext)
   */
  @Override
  public void perform(@NotNull final OperationContext<AddResourcesToEnvironmentTierArguments, Void> context)
    throws InterruptedException {
    super.perform(context);

    AddResourcesToEnvironmentTierArguments args = context.getArguments();

    EnvironmentTier environmentTier = m_entityLocator.load(context,
      Type.environmentTier.specifier(
        Type.environment.specifier(
          Type.project.specifier(args.getProjectName()),
          args.getEnvironmentName()), args.getEnvironmentTierName()));
    assert environmentTier != null;

    // Load and check every resource first; the set drops duplicates
    // before anything is added to the tier.
    Set<Resource> resources = new HashSet<Resource>();
    Resource resource;
    // Each name is resolved by name alone, without the project from the path, just as in the
    // single-resource operation.
    for (String resourceName : args.getResourceNames()) {
      resource = m_entityLocator.load(context, Type.resource.specifier(resourceName));
      // One dynamic resource anywhere in the list aborts the whole request before the second loop
      // runs. For names a and b where b is dynamic, a is not added either.
      if (m_resourceFactory.isResourceProvisionedFromEnvironmentTemplate(resource.getName())) {
        throw EcException.code(ErrorCodes.CantAddDynamicResourceToEnvironmentTier)
          .message("Cannot add a resource which is part of a dynamic resource pool to this environment tier").build();
      }
      resources.add(resource);
    }

    // Iteration follows the HashSet's order, not the order in which the names were given.
    for (final Resource resourceToAdd : resources) {
      // The duplicate flag is re-read for each resource and falls back to false when unset. The
      // outcome is set again on each pass with the same plain success.
      m_environmentTierFactory.addResource(environmentTier, resourceToAdd,
      ConvertUtil.unbox(args.isSuppressDuplicateException(), false));

      // Set the status of the operation by providing an operation outcome.
      // This one is a simple success without additional result data.
      context.setOutcome(new SuccessWithoutResult());
    }
  }


  /**
   * @see com.ralvibex.operation.AbstractOperation#post(com.ralvibex.operation.OperationContext)
   */
  @Override
  @Analytics
  public void post(@NotNull final OperationContext<AddResourcesToEnvironmentTierArguments,
    Void> context) throws InterruptedException {

    // Adds only the Analytics annotation to the parent's post phase.
    super.post(context);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void validateArguments(@NotNull OperationContext<AddResourcesToEnvironmentTierArguments, Void> context) throws InterruptedException {
    AddResourcesToEnvironmentTierArguments args = context.getArguments();
    // Null and empty lists are both rejected with InvalidResourceName, and this check runs before
    // the parent's validation.
    if(args.getResourceNames() == null || args.getResourceNames().isEmpty()) {
      throw EcException.code(ErrorCodes.InvalidResourceName)
        .message("Resource name is required").build();
    }
    super.validateArguments(context);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @NotNull
  public String getLabel(@NotNull final OperationContext context) {
    return super.getLabel(context);
  }

}
