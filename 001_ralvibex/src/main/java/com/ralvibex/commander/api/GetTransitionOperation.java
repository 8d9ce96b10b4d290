/*
 * Returns one transition, located by the project, workflow, state and transition names in its
 * path. The annotation requires read privilege on Transition. After the superclass's perform runs,
 * the locator loads the transition as required, so a missing one fails instead of yielding null.
 * The outcome renders it with the Details view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.Transition;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Find a transition by name.", mode = CrudMode.READ)
@Permission(type = Transition.class, privilege = Privilege.read)
@RestMapping("/projects/{projectName}/workflows/{workflowName}/states/{stateName}/transitions/{transitionName}")
public class GetTransitionOperation extends AbstractTransitionOperation<TransitionArguments, Transition> {
    /**
     * Constructor for get transition operation.
     */
    public GetTransitionOperation() {
        super(TransitionArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<TransitionArguments, Transition> context) throws InterruptedException {
        super.perform(context);
        Transition transition = m_entityLocator.loadRequired(context, Type.transition);
        context.setOutcome(new SuccessWithResult(transition, InfosetViews.Details.class));
    }
    
    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {
        // Adds no behaviour of its own and returns the same label the superclass builds.
        return super.getLabel(context);
    }


}
