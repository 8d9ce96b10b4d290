/*
 * Loads the named stage with loadRequired, passes it to the stage factory to delete, and reports
 * success with no result. Permission is checked as modify on the project, not on the stage.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.Stage;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes a stage with its gates and tasks; in a pipeline, the stages around it then run one
 * after the other.
 */
@Api(description = "Deletes a stage.", mode = CrudMode.DELETE)
@Permission(privilege = Privilege.modify, type = Project.class)
@RestMapping(value = "/projects/{projectName}/stages/{stageName}", method = HttpMethod.DELETE)
public class DeleteStageOperation extends AbstractStageOperation<StageArguments, Void> {
    public DeleteStageOperation() {
        super(StageArguments.class);
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull OperationContext<StageArguments, Void> context) throws InterruptedException {
        super.perform(context);
        // loadRequired, not loadOptional as in the artifact version deletion, so a stage that is
        // not there does not end in success.
        Stage stage = m_entityLocator.loadRequired(context);
        m_stageFactory.delete(stage);
        context.setOutcome(new SuccessWithoutResult());
    }
}
