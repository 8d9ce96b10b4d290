/*
 * Lists the stages of a stage container under a project path, filling in each stage's
 * environments. `perform` loads the container and iterates the stages returned by the pipeline
 * factory. For each stage it runs the same environment lookup as the single-stage fetch, so N
 * stages cost N extra environment queries. Environments are attached only when that set is
 * non-empty. Every stage is collected into a list returned with the details view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.PipelineFactory;
import com.ralvibex.commander.dao.StageFactory;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.Stage;
import com.ralvibex.domain.StageContainer;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

/**
 * List all stages.
 *
 */
@Api(
        description = "Retrieve all stages.",
        mode = CrudMode.READ)
@RestMapping(
        value = "/projects/{projectName}/stages",
        resource = "stage")
public class GetStagesOperation extends EntityCrudSupport<StageContainerArguments, Collection<Stage>> {
    @Lazywired
    private StageFactory m_stageFactory;
    @Lazywired
    private PipelineFactory m_pipelineFactory;

    public GetStagesOperation() {
        // `StageContainerArguments` and the stage type's containers let the base resolve which
        // container the path names.
        super(StageContainerArguments.class, Type.stage.getContainers());
        setMode(CrudMode.READ);
    }

    @Transactional(readOnly = true)
    @Override
    public void perform(@NotNull OperationContext<StageContainerArguments, Collection<Stage>> context)
            throws InterruptedException {
        super.perform(context);

        //get the stage container
        StageContainer stageContainer = m_entityLocator.loadRequired(context);

        Collection<Stage> result = new ArrayList<>();
        // The iterator is closed when this block ends; the stages stay reachable through `result`.
        try (ResultsIterator<Stage> stages = m_pipelineFactory.findStages(context, stageContainer)) {
            for (Stage stage : stages) {
                //get the environments associated with a stage
                Set<Environment> environments = m_stageFactory.getStageEnvironments(stage);
                // Same guard as in the single-stage fetch: an empty environment set leaves the
                // stage's current environments in place.
                if (!CollectionUtil.isEmpty(environments)) {
                    stage.setEnvironments(environments);
                }
                // Each stage is added whether or not any environments were found.
                result.add(stage);
            }
        }

        // The details view is applied to the whole list.
        context.setOutcome(new SuccessWithResult(result, InfosetViews.Details.class));
    }
}
