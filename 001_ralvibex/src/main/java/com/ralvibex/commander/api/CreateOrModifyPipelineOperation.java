/*
 * Creates a pipeline under a project, or updates an existing one, using the entity specifier held
 * in the operation context. perform loads the project named by the specifier's parent and the
 * pipeline itself, and creates the pipeline when none is found. It applies type, enabled flag,
 * rename and description only where arguments are given, stores the pipeline if it is still
 * transient, and sets it as the result. validateArguments adds a check that the enabled argument
 * reads as a boolean.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.dao.PipelineFactory;
import com.ralvibex.commander.dao.ProcessFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.SessionManager;
import com.ralvibex.domain.Described;
import com.ralvibex.domain.Pipeline;
import com.ralvibex.domain.Project;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;

@Apis(
    {
        @Api(
            description = "Creates a new pipeline for a project.",
            mode = CrudMode.CREATE
        ),
        @Api(
            description = "Modifies an existing pipeline.",
            mode = CrudMode.UPDATE
        )
    }
)
@DslMapping(
    method = "pipeline",
    positionalArguments = {"pipelineName"},
    children = {"stage"}
)
@Permissions(
    {
        // Creating requires modify on the owning project, while updating requires modify on the
        // pipeline itself.
        @Permission(
            modes =               {CrudMode.CREATE},
            privilege =           Privilege.modify,
            type =                Project.class
        ),
        @Permission(
            modes =               {CrudMode.UPDATE},
            privilege =           Privilege.modify,
            type =                Pipeline.class
        )
    }
)
@RestMappings(
    {
        @RestMapping(value = "/projects/{projectName}/pipelines", method = HttpMethod.POST),
        @RestMapping(value = "/projects/{projectName}/pipelines/{pipelineName}", method = HttpMethod.PUT)
    }
)
public class CreateOrModifyPipelineOperation
    extends AbstractPipelineOperation<CreateOrModifyPipelineArguments, Pipeline> {

    @Lazywired
    private PipelineFactory m_pipelineFactory;

    @Lazywired
    private ProcessFactory m_processFactory;

    @Lazywired
    private Operation<?, ?> m_createProcessOperation;

    @Lazywired
    private SessionManager m_sessionManager;

    /**
     * The DAO used to persist new state.
     */
    @Lazywired
    private Dao m_dao;

    public CreateOrModifyPipelineOperation() {
        super(CreateOrModifyPipelineArguments.class);
    }


    @Override
    public void perform(@NotNull OperationContext<CreateOrModifyPipelineArguments, Pipeline> context)
        throws InterruptedException {
        super.perform(context);

        final CreateOrModifyPipelineArguments args       = context.getArguments();
        final EntitySpecifier                 specifier  = context.getEntitySpecifier();
        assert specifier != null;
        // The specifier names the pipeline, and its parent specifier names the project it belongs
        // to.
        final EntitySpecifier                 projectSpec = m_entityLocator.getParentSpecifier(context, specifier);
        final Project                         project     = m_entityLocator.loadRequired(context, projectSpec);

        // A null result means no pipeline matches the specifier, and creation below follows
        // without any check of the mode.
        Pipeline pipeline = m_entityLocator.<Pipeline>load(context);

        if (pipeline == null) {
            // A missing enabled argument is unboxed with true as the default, so a new pipeline is
            // enabled unless told otherwise.
            final boolean isEnabled = ConvertUtil.unbox(args.isEnabled(),true);
            pipeline = m_pipelineFactory.create(project, isEnabled, args.getPipelineName());
        }
        if (args.getType() != null) {
            pipeline.setType(args.getType());
        }

        final String newName = args.getNewName();

        // Applies the flag to existing pipelines; for a new pipeline it sets the same value a
        // second time.
        if (args.isEnabled() != null) {
            pipeline.setEnabled(args.isEnabled());
        }

        // Renaming is skipped for a null or empty newName and for one equal to the current name,
        // compared case-sensitively.
        if (!StringUtil.isEmpty(newName) && !newName.equals(pipeline.getName())) {
            // The duplicate check looks up newName within the pipeline's project; a pipeline
            // without a project skips it.
            if ((pipeline.getProject() != null) && (m_pipelineFactory.findByName(pipeline.getProject().getName(), newName)!= null)) {
                throw EcException.code(ErrorCodes.DuplicatePipeline)
                    .message("Pipeline '%s' already exists", newName)
                    .build();
            }
            // The name changes through the factory with the context rather than through a setter
            // on the pipeline.
            m_pipelineFactory.rename(context, pipeline, newName);
        }



        setPipelineProperties(context, pipeline);

        // Only a new, not yet persisted pipeline is stored explicitly.
        if (pipeline.isTransient()) {
            m_dao.store(pipeline);
        }

        context.setOutcome(new SuccessWithResult<>(pipeline));
    }

    @Override
    public void validateArguments(@NotNull OperationContext<CreateOrModifyPipelineArguments, Pipeline> context)
        throws InterruptedException {
        super.validateArguments(context);

        final CreateOrModifyPipelineArguments args = context.getArguments();
        validateIsEnabled(args);
    }

    void validateIsEnabled(CreateOrModifyPipelineArguments args) {
        // isEnabled() throws when the supplied value is not a valid boolean.
        try {
            args.isEnabled();
        } catch (EcException e) {
            // The caught exception is dropped, so callers see InvalidBoolean with a fixed message.
            throw EcException.code(ErrorCodes.InvalidBoolean)
                .message("enabled value should be 1/true or 0/false")
                .build();
        }
    }

    // Takes Described and changes only the description; null keeps the current one, while an empty
    // string is applied.
    private static void setPipelineProperties(OperationContext<CreateOrModifyPipelineArguments, ?> context, Described pipeline) {
        final CreateOrModifyPipelineArguments args = context.getArguments();

        final String description = args.getDescription();
        if (description != null) {
            pipeline.setDescription(description);
        }
    }

    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        // Delegates unchanged to the inherited label.
        return super.getLabel(context);
    }
}
