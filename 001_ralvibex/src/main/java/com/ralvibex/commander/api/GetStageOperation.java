/*
 * Fetches one stage by name for reading, together with the environments linked to it. `perform`
 * loads the stage and asks the stage factory for its environment set. It stores that set on the
 * stage only when the set has entries. The stage is then returned with the details view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.dao.StageFactory;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.Stage;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

/**
 * Get a stage by name.
 *
 */
@Api(
        description = "Retrieve a stage by name.", mode = CrudMode.READ)
@Permission(privilege = Privilege.read, type = Stage.class)
@RestMapping("/stages/{stageName}")
public class GetStageOperation extends AbstractStageOperation<StageArguments, Stage> {
    @Lazywired
    private StageFactory m_stageFactory;

    public GetStageOperation() {
        super(StageArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<StageArguments, Stage> context) throws InterruptedException {
        super.perform(context);

        Stage stage = m_entityLocator.loadRequired(context);

        //get the environments associated with a stage
        Set<Environment> environments = m_stageFactory.getStageEnvironments(stage);
        // With an empty set the stage keeps whatever environments it already had rather than being
        // given an empty set.
        if (!CollectionUtil.isEmpty(environments)) {
            stage.setEnvironments(environments);
        }

        // The details view is the one that carries the attached environments into the output.
        context.setOutcome(new SuccessWithResult(stage, InfosetViews.Details.class));
    }

    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        // Delegates unchanged to the inherited label.
        return super.getLabel(context);
    }
}
