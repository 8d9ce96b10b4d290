/*
 * Handles one request that either creates a release in a project or updates an existing one; which
 * path runs depends on whether the release already loads. validateArguments checks the pipeline,
 * its actual parameters and the planned dates, throwing a coded error on the first problem.
 * perform then loads or creates the release, applies rename, description, pipeline and dates, and
 * replaces actual parameters. It stores the release only while it is still transient. loadPipeline
 * is shared by both phases, so the pipeline lookup runs once in each.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.dao.ActualParameterFactory;
import com.ralvibex.commander.dao.JobFactory;
import com.ralvibex.commander.dao.PipelineFactory;
import com.ralvibex.commander.dao.ReleaseFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.FormalParameterException;
import com.ralvibex.domain.Pipeline;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.Release;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.FormatUtil;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.SuccessWithResult;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.ralvibex.commander.Type.project;
import static com.ralvibex.errors.EcException.code;
import static com.ralvibex.errors.ErrorCodes.CantAttachPipelineToRelease;
import static com.ralvibex.errors.ErrorCodes.DuplicateReleaseName;
import static com.ralvibex.errors.ErrorCodes.InvalidDateRange;
import static com.ralvibex.errors.ErrorCodes.InvalidPlannedEndDate;
import static com.ralvibex.errors.ErrorCodes.InvalidPlannedStartDate;
import static com.ralvibex.errors.ErrorCodes.NoSuchPipeline;
import static com.ralvibex.util.CollectionUtil.nullToEmpty;
import static com.ralvibex.util.ConvertUtil.unbox;
import static com.ralvibex.util.CrudMode.CREATE;
import static com.ralvibex.util.CrudMode.UPDATE;
import static com.ralvibex.util.HttpMethod.POST;
import static com.ralvibex.util.HttpMethod.PUT;
import static com.ralvibex.util.Privilege.modify;
import static org.apache.commons.lang3.StringUtils.defaultIfBlank;

/**
 * One class serves both modes. CREATE is reached by POST on the project's release collection and
 * needs modify on the project. UPDATE is reached by PUT on a named release and needs modify on
 * that release.
 */
@Apis({
        @Api(
                mode = CREATE,
                description = "Creates a new release for a project."
        ),
        @Api(
                mode = UPDATE,
                description = "Modifies an existing release."
        )
})
@DslMapping(method = "release", positionalArguments = "releaseName")
@Permissions({
        @Permission(modes = CREATE, privilege = modify, type = Project.class),
        @Permission(modes = UPDATE, privilege = modify, type = Release.class),
})
@RestMappings({
        @RestMapping(value = "/projects/{projectName}/releases", method = POST),
        @RestMapping(value = "/projects/{projectName}/releases/{releaseName}", method = PUT),
})
public class CreateOrModifyReleaseOperation extends AbstractReleaseOperation<CreateOrModifyReleaseArguments, Release> {
    @Lazywired
    private ActualParameterFactory m_actualParameterFactory;

    @Lazywired
    private ReleaseFactory m_releaseFactory;

    @Lazywired
    private PipelineFactory m_pipelineFactory;

    @Lazywired
    private Dao m_dao;

    // Used only in validateArguments, to check the supplied actual parameters against the
    // pipeline's formal parameters.
    @Lazywired
    private JobFactory m_jobFactory;

    public CreateOrModifyReleaseOperation() {
        super(CreateOrModifyReleaseArguments.class);
    }

    @Override
    public void perform(@NotNull final OperationContext<CreateOrModifyReleaseArguments, Release> context)
            throws InterruptedException {
        super.perform(context);
        final CreateOrModifyReleaseArguments args = context.getArguments();
        // A null result means the named release does not exist yet, which selects the create
        // branch below.
        Release release = m_entityLocator.load(context);
        // Loaded even when the release exists, though only the create branch passes it on.
        final Project project = getReleaseContainer(context, args);

        if (release == null) {
            release = m_releaseFactory.create(project, args.getReleaseName());
        }
        // Properties are applied before actual parameters. The rename inside them runs before the
        // store below, so a renamed new release already carries its new name when it is stored.
        updateReleaseProperties(context, release);
        updateActualParameters(context, release);

        // Only a release that has not been persisted yet is stored explicitly; a loaded release is
        // changed through its setters.
        if (release.isTransient()) {
            m_dao.store(release);
        }
        context.setOutcome(new SuccessWithResult<>(release));
    }

    @Override
    public void validateArguments(@NotNull final OperationContext<CreateOrModifyReleaseArguments, Release> context)
            throws InterruptedException {
        super.validateArguments(context);
        final CreateOrModifyReleaseArguments args = context.getArguments();

        // Both lookups run again in perform; here they only decide whether the request is
        // acceptable.
        final Release release = m_entityLocator.load(context);
        final Pipeline pipeline = loadPipeline(context);

        // A release that already has a deployer and an attached pipeline is refused only when a
        // different pipeline instance is requested. Naming the same pipeline passes, and so does a
        // release lacking a deployer or a pipeline.
        if (release != null && pipeline != null) {
            final Pipeline releasePipeline = release.getPipeline();
            if (release.getDeployer() != null && releasePipeline != null && releasePipeline != pipeline) {
                throw code(CantAttachPipelineToRelease)
                        .message(
                                "Release '%s' already has an attached pipeline '%s' from project '%s'",
                                release.getName(), releasePipeline.getName(), releasePipeline.getProject().getName()
                        )
                        .build();
            }
        }

        // Actual parameters are checked against the pipeline's formal parameters only when a
        // pipeline is named, and a null map is checked as empty. A FormalParameterException is
        // rethrown as a coded error that keeps its own error code and message.
        if (pipeline != null) {
            try {
                m_jobFactory.validateParameters(pipeline, pipeline.getName(),
                        nullToEmpty(args.getActualParameters()));
            } catch (FormalParameterException e) {
                throw code(e.getErrorCode())
                        .cause(e)
                        .message(e.getMessage())
                        .build();
            }
        }

        // test planned start/end dates
        Date plannedStartDate = null;
        // Each date argument is parsed with the same year-month-day parser that
        // updateReleaseProperties uses, so a string that passes here also parses there.
        final String plannedStartDateArg = args.getPlannedStartDate();
        if (plannedStartDateArg != null) {
            try {
                plannedStartDate = FormatUtil.parseYmdDate(plannedStartDateArg);
            } catch (ParseException e) {
                throw code(InvalidPlannedStartDate)
                        .location(context.getArgumentSource(ArgumentName.plannedStartDate))
                        .cause(e)
                        .message("The planned start date is invalid")
                        .build();
            }
        }

        final String plannedEndDateArg = args.getPlannedEndDate();
        Date plannedEndDate = null;
        if (plannedEndDateArg != null) {
            try {
                plannedEndDate = FormatUtil.parseYmdDate(plannedEndDateArg);
            } catch (ParseException e) {
                throw code(InvalidPlannedEndDate)
                        .location(context.getArgumentSource(ArgumentName.plannedEndDate))
                        .message("The planned end date is invalid")
                        .build();
            }
        }
        // Only the two supplied arguments are compared. Date.before is strict, so equal start and
        // end dates pass, while an end one day earlier than the start fails with InvalidDateRange.
        // A date already stored on the release is not consulted.
        if (plannedStartDate != null && plannedEndDate != null && plannedEndDate.before(plannedStartDate)) {
            throw code(InvalidDateRange)
                    .location(context.getArgumentSource(ArgumentName.plannedEndDate))
                    .message("The planned end date %s should be after planned start date %s",
                            plannedEndDateArg, plannedStartDateArg)
                    .build();
        }
    }

    // Returns null when no pipeline name is given. Otherwise it looks the pipeline up in the
    // pipeline project from getPipelineProjectName and throws NoSuchPipeline, rather than
    // returning null, when the pipeline is missing.
    @Nullable
    private Pipeline loadPipeline(final OperationContext<CreateOrModifyReleaseArguments, ?> context) {
        final CreateOrModifyReleaseArguments args = context.getArguments();
        final String pipelineName = args.getPipelineName();
        Pipeline pipeline = null;
        if (pipelineName != null) {
            final String pipelineProjectName = getPipelineProjectName(args);
            pipeline = m_pipelineFactory.findByName(pipelineProjectName, pipelineName);
            if (pipeline == null) {
                throw code(NoSuchPipeline)
                        .message("No such pipeline exists '%s' in project '%s'", pipelineName, pipelineProjectName)
                        .build();
            }
        }
        return pipeline;
    }

    // The duplicate check is skipped when the new name differs only by case, so renaming 'Rel' to
    // 'REL' goes straight to the factory. Any other new name must not match an existing release in
    // the same project. The rename itself always goes through the factory, even when the name is
    // unchanged.
    private void renameRelease(final OperationContext<CreateOrModifyReleaseArguments, ?> context,
                               final Release release, final String newName) throws InterruptedException {
        final Project project = release.getProject();
        if (!StringUtils.equalsIgnoreCase(release.getName(), newName)) {
            final Release existingRelease = m_releaseFactory.findByName(project, newName);
            if (existingRelease != null) {
                throw code(DuplicateReleaseName)
                        .location(context.getArgumentSource(ArgumentName.newName))
                        .message("Release name '%s' already exists", newName)
                        .build();
            }
        }
        m_releaseFactory.rename(context, release, newName);
    }

    // The argument map, empty when absent, and the clear flag are handed to the factory, and the
    // sheet it returns replaces the release's actual parameters.
    private void updateActualParameters(final OperationContext<CreateOrModifyReleaseArguments, Release> context,
                                        final Release release)
            throws InterruptedException {
        final Map<String, String> actualParametersMap =
                nullToEmpty(context.getArguments().getActualParameters());
        final PropertySheet actualParameters = m_actualParameterFactory.handleActualParameters(
                release, unbox(context.getArguments().getClearActualParameters()), actualParametersMap
        );
        release.setActualParameters(actualParameters);
    }

    // Each argument left null keeps the release's current value. The rename runs first, so a
    // DuplicateReleaseName error stops the update before any other field changes.
    private void updateReleaseProperties(@NotNull final OperationContext<CreateOrModifyReleaseArguments, ?> context,
                                         @NotNull final Release release) throws InterruptedException {
        final CreateOrModifyReleaseArguments args = context.getArguments();
        final String description = args.getDescription();
        final String newName = args.getNewName();
        if (newName != null) {
            renameRelease(context, release, newName);
        }
        if (description != null) {
            release.setDescription(description);
        }
        // Looked up again rather than reused from validateArguments, so a missing pipeline still
        // raises NoSuchPipeline here.
        final Pipeline pipeline = loadPipeline(context);
        if (pipeline != null) {
            release.attachPipeline(pipeline);
        }
        final String plannedStartDate = args.getPlannedStartDate();
        if (plannedStartDate != null) {
            release.setPlannedStartTime(parseDate(plannedStartDate));
        }
        final String plannedEndDate = args.getPlannedEndDate();
        if (plannedEndDate != null) {
            release.setPlannedEndTime(parseDate(plannedEndDate));
        }
    }

    // defaultIfBlank treats null, empty and whitespace-only values as absent, so a pipeline
    // project of '  ' falls back to the release's own project name.
    private String getPipelineProjectName(final CreateOrModifyReleaseArguments args) {
        return defaultIfBlank(args.getPipelineProjectName(), args.getProjectName());
    }

    private Project getReleaseContainer(final OperationContext<CreateOrModifyReleaseArguments, Release> context,
                                        final CreateOrModifyReleaseArguments args) throws InterruptedException {
        return m_entityLocator.loadRequired(context, project.specifier(args.getProjectName()));
    }

    // Returns null instead of throwing. Strings reaching it have passed the same parse in
    // validateArguments, so null would reach the planned-time setters only if that check had not
    // run.
    @Nullable
    private static Date parseDate(@NotNull final String dateStr) {
        try {
            return FormatUtil.parseYmdDate(dateStr);
        } catch (ParseException e) {
            return null;
        }
    }

    // Overrides only to narrow the inherited label to @NotNull; the inspection suppression covers
    // the base method's return.
    @Override
    @NotNull
    public String getLabel(@NotNull final OperationContext context) {
        //noinspection ConstantConditions
        return super.getLabel(context);
    }
}
