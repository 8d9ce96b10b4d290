/*
 * Handles a PUT request that adds an existing resource to a tier of an environment template, and
 * requires modify privilege on that tier. perform runs the parent's perform, then loads the tier
 * through nested project, template and tier names and loads the resource by its name alone. It
 * asks the environment template tier factory to add the resource and records a plain success.
 * Unlike the environment tier operations, no duplicate flag or dynamic-resource check is applied
 * here.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.EnvironmentTemplateTier;
import com.ralvibex.domain.Resource;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * Add a resource to an environment template tier
 */
@SuppressWarnings("UnusedDeclaration")
@Api(description = "Adds the given resource to the given environment template tier.")
@Permission(privilege = Privilege.modify, type = EnvironmentTemplateTier.class)
@RestMapping(value = "/projects/{projectName}/environmentTemplates/{environmentTemplateName}/environmentTemplateTiers/" +
  "{environmentTemplateTierName}/resources", method = HttpMethod.PUT, resource = "environmentTemplateTier")
public class AddResourceToEnvironmentTemplateTierOperation
  extends AbstractEnvironmentTemplateTierOperation<AddResourceToEnvironmentTemplateTierArguments, Void> {

  /**
   * Constructor.
   */
  public AddResourceToEnvironmentTemplateTierOperation() {
    // Binds the argument interface and marks the operation as an update.
    super(AddResourceToEnvironmentTemplateTierArguments.class);
    setMode(CrudMode.UPDATE);
  }

  /**
   * @see com.ralvibex.operation.AbstractOperation#perform(com.ralvibex.operation.OperationContext)
   */
  @Override
  public void perform(@NotNull final OperationContext<AddResourceToEnvironmentTemplateTierArguments, Void> context)
    throws InterruptedException {

    super.perform(context);

    AddResourceToEnvironmentTemplateTierArguments args = context.getArguments();

    EnvironmentTemplateTier environmentTemplateTier = m_entityLocator.loadRequired(context,
      Type.environmentTemplateTier.specifier(
        Type.environmentTemplate.specifier(
          Type.project.specifier(args.getProjectName()),
          args.getEnvironmentTemplateName()), args.getEnvironmentTemplateTierName()));

    // The resource is looked up by name only, not within the project named in the path.
    Resource resource = m_entityLocator.loadRequired(context, Type.resource.specifier(args.getResourceName()));

    // These take effect only when assertions are enabled, and state that both lookups yielded
    // entities.
    assert environmentTemplateTier != null;
    assert resource != null;

    m_environmentTemplateTierFactory.addResource(environmentTemplateTier, resource);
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
