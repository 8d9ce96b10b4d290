/*
 * Handles the provisionEnvironment request by creating a new environment in a project from an
 * environment template and building a container job for it. perform loads the project and template
 * and rejects an environment name that already exists. It then checks that every template tier
 * lists at least one resource or resource template. Next, one fresh procedure descriptor container
 * is passed first to environment creation and then to container job creation. Finally the job is
 * stored, given a session and run through state machine handling, and its UUID is returned.
 * Callers need execute privilege on the environment template.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.EnvironmentFactory;
import com.ralvibex.commander.dao.JobFactoryState;
import com.ralvibex.commander.dao.ProcedureDescriptorContainer;
import com.ralvibex.commander.dao.ProcedureDescriptorContainerFactory;
import com.ralvibex.commander.dao.ProcedureDescriptorFactory;
import com.ralvibex.context.Context;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.EnvironmentTemplate;
import com.ralvibex.domain.EnvironmentTemplateTier;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.RunProcedureResult;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.license.LicenseRequirement;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

@Api(description = "Provision environment.", xpath = "/responses/response/jobId")
@LicenseRequirement(productName = "ElectricCommander", featureName = "Server", enforceDatabase = true)
@RestMapping(value = "/jobs", method = HttpMethod.POST, parameters = "request=provisionEnvironment", resource = "job")
@SuppressWarnings("UnusedDeclaration")
public class ProvisionEnvironmentOperation extends CreateJobSupport implements PrivilegeRequestProvider
{

    @Lazywired
    private EnvironmentFactory m_environmentFactory;

    @Lazywired
    private ProcedureDescriptorFactory m_procedureDescriptorFactory;

    /**
     * Supplies the one procedure descriptor container that perform hands to both environment
     * creation and container job creation.
     */
    @Lazywired
    private ProcedureDescriptorContainerFactory m_procedureDescriptorContainerFactory;


    public ProvisionEnvironmentOperation()
    {
        // perform casts context.getArguments() to ProvisionEnvironmentArguments, which relies on
        // the argument class registered here.
        super(ProvisionEnvironmentArguments.class, Type.environment);
        setMode(CrudMode.READ);
    }

    //REGION: OPERATION

    @Override
    public void perform(@NotNull OperationContext context) throws InterruptedException
    {
        super.perform(context);
        ProvisionEnvironmentArguments args = (ProvisionEnvironmentArguments) context.getArguments();

        // A null keep-on-error argument defaults to false. For example, omitting it passes false
        // to createUsingEnvironmentTemplate.
        Boolean keepOnError = false;
        if (args.isKeepOnError() != null) keepOnError = args.isKeepOnError();

        // Load the project and the environment template
        Project project = (Project) m_entityLocator.loadRequired(context, Type.project.specifier(args.getProjectName()));
        // The template specifier is nested under the project specifier, so only a template inside
        // the named project is found.
        EnvironmentTemplate environmentTemplate = (EnvironmentTemplate) m_entityLocator.loadRequired
                (context, Type.environmentTemplate.specifier(Type.project.specifier(args.getProjectName()), args.getEnvironmentTemplateName()));

        // findByName is used instead of loadRequired because a missing environment is the expected
        // case here; a non-null result means the name is already taken.
        Environment environment = m_environmentFactory.findByName(args.getProjectName(), args.getEnvironmentName());

        // For example, provisioning "qa" into a project that already has "qa" fails here with
        // DuplicateEnvironmentName, before any environment or job is created.
        if (environment != null) {
            throw EcException
                    .code(ErrorCodes.DuplicateEnvironmentName)
                    .message("Environment '%s' already exists.", args.getEnvironmentName())
                    .build();
        }

        // Both createUsingEnvironmentTemplate and createContainerJob receive this same instance,
        // so it has to exist before both calls and must not be replaced between them.
        ProcedureDescriptorContainer procedureDescriptorContainer = m_procedureDescriptorContainerFactory.create(null);

        // Runs before createUsingEnvironmentTemplate, so an incomplete template stops the
        // operation before this call creates anything.
        checkEnvironmentTemplateForCompletion(environmentTemplate);

        m_environmentFactory.createUsingEnvironmentTemplate(
            context, project, environmentTemplate, args.getEnvironmentName(),
            procedureDescriptorContainer, args.getTierResourceCounts(), keepOnError);

        // create and store the container job
        final JobFactoryState jobFactoryState = m_jobFactory.createFactoryState();
        m_jobFactory.createContainerJob(
            context, project, jobFactoryState, procedureDescriptorContainer);
        // The job is read from the factory state after createContainerJob has run.
        // createJobSession and handleStateMachine then work on this same job after it is stored.
        final Job job = jobFactoryState.getJob();
        m_jobFactory.store(jobFactoryState);
        createJobSession(context, job, null);
        handleStateMachine(context, job, null, false);

        // The outcome wraps the job's UUID, read again from the factory state. The @Api xpath
        // /responses/response/jobId points at that value.
        context.setOutcome(new SuccessWithResult(new RunProcedureResult(jobFactoryState.getJob().getUUID())));
    }

    /**
     * Adds no checks of its own; argument validation is left entirely to the base class.
     */
    @Override
    public void validateArguments(@NotNull OperationContext context) throws InterruptedException
    {
        super.validateArguments(context);
    }

    /**
     * Throws ValidationFailed when the tier map is null, using the template name as location. It
     * also throws, using that tier's name, at the first tier that has neither resource names nor
     * resource template names. An empty tier map passes, because the loop then runs zero times.
     */
    @SuppressWarnings("unchecked")
    public void checkEnvironmentTemplateForCompletion(@NotNull EnvironmentTemplate environmentTemplate)
        throws InterruptedException
    {
        if (environmentTemplate.getEnvironmentTemplateTiers() == null) {
            StringBuilder errorMessage = new StringBuilder();
            errorMessage
                .append("EnvironmentTemplate \"")
                .append(environmentTemplate.getName())
                .append("\" has no environmentTemplateTier associated with it")
                .append(StringUtil.EOL);

            throw EcException
                .code(ErrorCodes.ValidationFailed)
                .location(environmentTemplate.getName())
                .message(errorMessage.toString())
                .build();
        }
        // Only the map values are used. The raw Iterator and Map.Entry types, with their casts,
        // are why the method suppresses unchecked warnings.
        Iterator envTemplateTierIter = environmentTemplate.getEnvironmentTemplateTiers().entrySet().iterator();
        while (envTemplateTierIter.hasNext()) {
            Map.Entry envTemplateTiers = (Map.Entry) envTemplateTierIter.next();
            EnvironmentTemplateTier envTemplateTier = (EnvironmentTemplateTier) envTemplateTiers.getValue();
            Set resourceName = envTemplateTier.getResourceNames();
            Set resourceTemplateName = envTemplateTier.getResourceTemplateNames();
            // A tier passes when either set is non-empty; two resources and no templates, for
            // instance, is accepted. Both sets must be non-null, since isEmpty is called on them
            // directly.
            if (resourceName.isEmpty() && resourceTemplateName.isEmpty()) {
                StringBuilder errorMessage = new StringBuilder();
                errorMessage
                    .append("EnvironmentTemplateTier \"")
                    .append(envTemplateTier.getName())
                    .append("\" has no resource or resourceTemplate associated with it")
                    .append(StringUtil.EOL);

                throw EcException
                    .code(ErrorCodes.ValidationFailed)
                    .location(envTemplateTier.getName())
                    .message(errorMessage.toString())
                    .build();
            }
        }
    }

    /**
     * Gets the privilege request.
     *
     * @param context operation context
     *
     * @return Returns a non-empty privilege request.
     *
     * @throws InterruptedException
     */
    public @NotNull PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<ProvisionEnvironmentArguments, ?> context) throws InterruptedException {
        // Requests one execute privilege on the environment template. No privilege on the project
        // or on the new environment is requested here.
        PrivilegeRequest request = PrivilegeRequest.empty();
        // Loads the template from Type.environmentTemplate alone, not from the project-scoped
        // specifier that perform builds.
        EnvironmentTemplate environmentTemplate = (EnvironmentTemplate) m_entityLocator.loadRequired(context, Type.environmentTemplate);
        request = request.add(PrivilegeRequest.singleton(environmentTemplate, Privilege.execute));
        return request;
    }

    /** @inheritDoc */
    @Override
    public @NotNull PrivilegeRequest getPrivilegeRequest(@NotNull Context context) throws InterruptedException {
        // Forwards the generic Context overload to the typed one with a raw cast, so the context
        // passed in must be an OperationContext.
        return getPrivilegeRequest((OperationContext) context);
    }

}
