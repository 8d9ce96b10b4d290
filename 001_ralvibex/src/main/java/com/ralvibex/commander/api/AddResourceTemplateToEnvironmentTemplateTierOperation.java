/*
 * Handles a PUT request that links a project's resource template to a tier of an environment
 * template, along with a count of resources to spin from it. perform runs the parent's perform,
 * then loads the tier through a nested project, template and tier specifier and loads the resource
 * template through a project-scoped specifier. It fills in a default count and passes the tier,
 * template, count and duplicate flag to the environment template tier factory before recording a
 * plain success.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.EnvironmentTemplateTier;
import com.ralvibex.domain.ResourceTemplate;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * Add a resource template to an environment template tier
 */
@SuppressWarnings("UnusedDeclaration")
@Api(description = "Adds the given resource template to the given environment template tier.")
@Permission(privilege = Privilege.modify, type = EnvironmentTemplateTier.class)
@RestMapping(value = "/projects/{projectName}/environmentTemplates/{environmentTemplateName}" +
  "/environmentTemplateTiers/{environmentTemplateTierName}/resourceTemplates", method = HttpMethod.PUT, resource =
  "environmentTemplateTier")
public class AddResourceTemplateToEnvironmentTemplateTierOperation
  extends AbstractEnvironmentTemplateTierOperation<AddResourceTemplateToEnvironmentTemplateTierArguments, Void> {

  /**
   * Count used when the caller gives none, so an omitted resourceCount means one resource.
   */
  private static final Integer DEFAULT_RESOURCE_COUNT = 1;

  /**
   * Constructor.
   */
  public AddResourceTemplateToEnvironmentTemplateTierOperation() {
    super(AddResourceTemplateToEnvironmentTemplateTierArguments.class);
    setMode(CrudMode.UPDATE);
  }

  /**
   * @see AbstractOperation#perform(OperationContext)
   */
  @Override
  public void perform(@NotNull final OperationContext<AddResourceTemplateToEnvironmentTemplateTierArguments, Void>
                        context)
    throws InterruptedException {
    super.perform(context);

    AddResourceTemplateToEnvironmentTemplateTierArguments args = context.getArguments();

    EnvironmentTemplateTier environmentTemplateTier = m_entityLocator.loadRequired(context,
      Type.environmentTemplateTier.specifier(
        Type.environmentTemplate.specifier(
          Type.project.specifier(args.getProjectName()),
          args.getEnvironmentTemplateName()), args.getEnvironmentTemplateTierName()));

    ResourceTemplate resourceTemplate = m_entityLocator.loadRequired(context,
      Type.resourceTemplate.specifier(
        Type.project.specifier(args.getProjectName()), args.getResourceTemplateName()));

    // The count is null-checked rather than unboxed directly: an absent count becomes 1, while an
    // explicit value such as 3 is passed through unchanged, with no range check here.
    Integer resourceCount = (args.getResourceCount() == null) ? DEFAULT_RESOURCE_COUNT : args.getResourceCount();

    // These asserts run only when assertions are enabled at runtime, and state that both
    // loadRequired lookups returned an entity.
    assert environmentTemplateTier != null;
    assert resourceTemplate != null;

    // The duplicate flag falls back to false when the caller leaves it unset.
    m_environmentTemplateTierFactory.addResourceTemplate(environmentTemplateTier,
                                                         resourceTemplate,
                                                         resourceCount,
                                                         ConvertUtil.unbox(args.isSuppressDuplicateException(), false));

    context.setOutcome(new SuccessWithoutResult());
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
