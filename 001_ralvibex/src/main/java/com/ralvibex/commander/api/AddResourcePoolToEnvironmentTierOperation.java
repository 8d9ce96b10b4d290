/*
 * Handles a PUT request that attaches an existing resource pool to a tier of an environment in a
 * project, and requires modify privilege on the tier. perform first runs the parent's perform. It
 * then loads the tier through a nested project, environment and tier specifier and loads the pool
 * by its name alone. Pools whose origin marks them as coming from an environment template are
 * rejected; otherwise both are handed to the environment tier factory and a plain success is
 * recorded.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.EnvironmentTier;
import com.ralvibex.domain.ResourcePool;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * Add a resource pool to an environment tier
 */
@SuppressWarnings("UnusedDeclaration")
@Api(description = "Adds the given resource pool to the given environment tier.")
@Permission(privilege = Privilege.modify, type = EnvironmentTier.class)
@RestMapping(value = "/projects/{projectName}/environments/{environmentName}/environmentTiers" +
  "/{environmentTierName}/resourcepools", method = HttpMethod.PUT, resource = "environmentTier")
public class AddResourcePoolToEnvironmentTierOperation
  extends AbstractEnvironmentTierOperation<AddResourcePoolToEnvironmentTierArguments, Void> {

  /**
   * Constructor.
   */
  public AddResourcePoolToEnvironmentTierOperation() {
    // Registers the argument interface with the parent and marks the operation as an update.
    super(AddResourcePoolToEnvironmentTierArguments.class);
    setMode(CrudMode.UPDATE);
  }

  /**
   * @see AbstractOperation#perform(OperationContext)
   */
  @Override
  public void perform(@NotNull final OperationContext<AddResourcePoolToEnvironmentTierArguments, Void> context)
    throws InterruptedException {
    super.perform(context);

    AddResourcePoolToEnvironmentTierArguments args = context.getArguments();

    // A tier name is scoped within its environment, and the environment within its project, so the
    // specifier nests all three names.
    EnvironmentTier environmentTier = m_entityLocator.load(context,
      Type.environmentTier.specifier(
        Type.environment.specifier(
          Type.project.specifier(args.getProjectName()),
          args.getEnvironmentName()), args.getEnvironmentTierName()));

    ResourcePool resourcePool = m_entityLocator.load(context, Type.resourcePool.specifier(args.getResourcePoolName()));

    // The null test comes first, so a pool with no origin passes instead of failing on equals.
    // Only the exact origin environmentTemplate raises the error, and it is thrown before the
    // factory is called, so the tier is left unchanged.
    if (resourcePool.getOrigin() != null && resourcePool.getOrigin().equals("environmentTemplate")) {
      throw EcException.code(ErrorCodes.CantAddDynamicResourcePoolToEnvironmentTier)
        .message("Cannot add a dynamic resource pool to this environment tier").build();
    }

    m_environmentTierFactory.addResourcePool(environmentTier, resourcePool);
    context.setOutcome(new SuccessWithoutResult());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @NotNull
  public String getLabel(@NotNull final OperationContext context) {
    // Delegates unchanged to the parent's label.
    return super.getLabel(context);
  }

}
