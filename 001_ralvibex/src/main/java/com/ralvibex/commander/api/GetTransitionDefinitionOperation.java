/*
 * Serves a read-only lookup of one transition definition inside a workflow definition, addressed
 * by project, workflow definition and transition definition names. After the parent operation's
 * perform runs, the definition is loaded through the entity locator under the transitionDefinition
 * type and set as the success result. The getLabel override only defers to the parent.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.TransitionDefinition;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(mode = CrudMode.READ, description = "Find a transition definition by name.")
@Permission(privilege = Privilege.read, type = TransitionDefinition.class)
@RestMapping(
    value = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}" +
        "/transitionDefinitions/{transitionDefinitionName}"
)
public class GetTransitionDefinitionOperation extends AbstractTransitionDefinitionOperation<TransitionDefinitionArguments, TransitionDefinition> {

    public GetTransitionDefinitionOperation() {
        super(TransitionDefinitionArguments.class);

        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<TransitionDefinitionArguments, TransitionDefinition> context) throws InterruptedException {
        super.perform(context);

        // The entity type is named explicitly, so the locator loads the transition definition
        // itself rather than one of its containers.
        TransitionDefinition transition = (TransitionDefinition) m_entityLocator.loadRequired(context, Type.transitionDefinition);
        context.setOutcome(new SuccessWithResult(transition));
    }

    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
