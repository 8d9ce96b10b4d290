/*
 * Fetches one environment template by project and template name for a read-only request. perform
 * runs the inherited steps, resolves the template through the entity locator using the request
 * arguments, and sets it as the outcome with the Details view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.EnvironmentTemplate;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Retrieve an environment template by name.", mode = CrudMode.READ)
@Permission(privilege = Privilege.read, type = EnvironmentTemplate.class)
@RestMapping("/projects/{projectName}/environmentTemplates/{environmentTemplateName}")
public class GetEnvironmentTemplateOperation
    extends AbstractEnvironmentTemplateOperation<EnvironmentTemplateArguments, EnvironmentTemplate> {

  /**
   * Passing the argument interface lets the base class bind the request arguments to it; READ mode
   * matches the read-only transaction below.
   */
  public GetEnvironmentTemplateOperation() {
    super(EnvironmentTemplateArguments.class);
    this.setMode(CrudMode.READ);
  }

  @Override
  @Transactional(readOnly = true)
  public void perform(@NotNull OperationContext<EnvironmentTemplateArguments, EnvironmentTemplate> context) throws InterruptedException {
    super.perform(context);
    EnvironmentTemplate environmentTemplate = m_entityLocator.loadRequired(context);
    context.setOutcome(new SuccessWithResult<>(environmentTemplate, InfosetViews.Details.class));
  }

  @Override
  public @NotNull String getLabel(@NotNull OperationContext context) {
    return super.getLabel(context);
  }
}
