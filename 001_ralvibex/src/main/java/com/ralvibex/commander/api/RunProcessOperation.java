/*
 * Runs an application process as a new job and reports the job's UUID as the result.
 * validateArguments stores in the context whether the process comes from a named schedule or from
 * the request arguments, and findProcess, perform and getPrivilegeRequest all read that choice
 * back, so it must run before them. perform resolves the process and owning project, then picks a
 * tier map in one of three ways: an existing tier map, the tier map to an existing environment, or
 * a new environment provisioned from an environment template. createJob then builds and stores the
 * job with merged parameters, deployment history and ACLs. Errors are rethrown unless a failure
 * callback is supplied or a schedule fired the run; in those cases a failed job is recorded
 * instead.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.AclManager;
import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.acl.Privileges;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.JobFailureCallback;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ApplicationFactory;
import com.ralvibex.commander.dao.DeploymentHistoryItemFactory;
import com.ralvibex.commander.dao.EnvironmentFactory;
import com.ralvibex.commander.dao.EnvironmentFactoryImpl;
import com.ralvibex.commander.dao.EnvironmentTemplateFactory;
import com.ralvibex.commander.dao.EnvironmentTemplateTierMapFactory;
import com.ralvibex.commander.dao.EnvironmentTierFactory;
import com.ralvibex.commander.dao.ErrorWriter;
import com.ralvibex.commander.dao.FlowRuntimeStateFactory;
import com.ralvibex.commander.dao.JobFactoryState;
import com.ralvibex.commander.dao.JobStepFactory;
import com.ralvibex.commander.dao.ProcedureDescriptor;
import com.ralvibex.commander.dao.ProcedureDescriptorContainer;
import com.ralvibex.commander.dao.ProcedureDescriptorContainerFactory;
import com.ralvibex.commander.dao.ProcedureDescriptorFactory;
import com.ralvibex.commander.dao.ProcessFactory;
import com.ralvibex.commander.dao.ResourceFactory;
import com.ralvibex.commander.dao.ResourcePoolFactory;
import com.ralvibex.commander.dao.ResourceTemplateFactory;
import com.ralvibex.commander.dao.SnapshotFactory;
import com.ralvibex.commander.dao.TierMapFactory;
import com.ralvibex.commander.dao.TierMappingFactory;
import com.ralvibex.commander.license.CommanderLicenseManager;
import com.ralvibex.context.Context;
import com.ralvibex.dao.PropertyAccessor;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.domain.ActualParameterContainer;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.ApplicationTier;
import com.ralvibex.domain.CloneResult;
import com.ralvibex.domain.CommanderSystemTypes;
import com.ralvibex.domain.DeployProperties;
import com.ralvibex.domain.DeploymentHistoryItem;
import com.ralvibex.domain.EnvTemplTierResourceTemplMapping;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.EnvironmentTemplate;
import com.ralvibex.domain.EnvironmentTemplateTier;
import com.ralvibex.domain.EnvironmentTemplateTierMap;
import com.ralvibex.domain.EnvironmentTemplateTierMapping;
import com.ralvibex.domain.EnvironmentTier;
import com.ralvibex.domain.FlowRuntimeState;
import com.ralvibex.domain.FormalParameter;
import com.ralvibex.domain.FormalParameterException;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobOutcome;
import com.ralvibex.domain.JobPriority;
import com.ralvibex.domain.JobStatus;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.Named;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.Process;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.Property;
import com.ralvibex.domain.PropertyContainer;
import com.ralvibex.domain.Resource;
import com.ralvibex.domain.ResourcePool;
import com.ralvibex.domain.ResourceTemplate;
import com.ralvibex.domain.ResourceTemplateProperties;
import com.ralvibex.domain.RunProcedureResult;
import com.ralvibex.domain.RuntimeCredential;
import com.ralvibex.domain.Schedule;
import com.ralvibex.domain.Snapshot;
import com.ralvibex.domain.SnapshotProperties;
import com.ralvibex.domain.StringProperty;
import com.ralvibex.domain.TierMap;
import com.ralvibex.domain.TierMapping;
import com.ralvibex.domain.TierMappingContainer;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.license.LicenseRequirement;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.log.MDC;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.persistence.EntitySpecifierBuilder;
import com.ralvibex.property.PropertyUtil;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.transaction.TransactionState;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.FailureDueToException;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Nameable;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.PropertyException;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The REST mapping exposes this operation as a POST on the job collection, selected by the
 * runProcess request parameter, and the API description reads the job id from the response. The
 * license requirement applies before any of the job-building work below.
 */
@Api(description = "Run the specified process, return new job id.",
     xpath = "/responses/response/jobId")
@RestMapping(resource = "job",
             method = HttpMethod.POST,
             parameters = "request=runProcess",
             value = "/jobs")
@LicenseRequirement(
         productName = "ElectricCommander",
         featureName = "Server",
         enforceDatabase = true
)
@SuppressWarnings({"unused", "WeakerAccess"})
public class RunProcessOperation
        extends CreateJobSupport
        implements PrivilegeRequestProvider<OperationContext<RunProcessArguments, ?>> {

    // Matches a run of whitespace or a single plus sign. Generated resource and pool names replace
    // each match with an underscore. For example, "dev + web" becomes "dev___web": the space, the
    // plus and the second space are three separate matches.
    @NonNls
    private static final Pattern WHITESPACE_PLUS_SIGN = Pattern.compile("\\s+|\\+");
    private static final Log log = LogFactory.getLog(RunProcessOperation.class);

    @Lazywired
    private AclManager m_aclManager;
    @Lazywired
    private ApplicationFactory m_applicationFactory;
    @Lazywired
    private CommanderLicenseManager m_commanderLicenseManager;
    @Lazywired
    private DeploymentHistoryItemFactory m_deploymentHistoryItemFactory;
    @Lazywired
    private EnvironmentFactory m_environmentFactory;
    @Lazywired
    private EnvironmentTemplateFactory m_environmentTemplateFactory;
    @Lazywired
    private EnvironmentTemplateTierMapFactory m_environmentTemplateTierMapFactory;
    @Lazywired
    private EnvironmentTierFactory m_environmentTierFactory;
    @Lazywired
    private ErrorWriter m_errorWriter;
    @Lazywired
    private JobStepFactory m_jobStepFactory;
    // Operation used to clone each template resource when an environment is provisioned. Its
    // outcome result is cast to CloneResult, so it must produce that type.
    @Lazywired
    private Operation<?, ?> m_cloneOperation;
    @Lazywired
    private ProcedureDescriptorContainerFactory m_procedureDescriptorContainerFactory;
    @Lazywired
    private ProcedureDescriptorFactory m_procedureDescriptorFactory;
    @Lazywired
    private ProcessFactory m_processFactory;
    @Lazywired
    private PropertyAccessor m_propertyAccessor;
    @Lazywired
    private ResourceFactory m_resourceFactory;
    @Lazywired
    private ResourcePoolFactory m_resourcePoolFactory;
    @Lazywired
    private ResourceTemplateFactory m_resourceTemplateFactory;
    // Used both to check that a snapshot exists when the process is resolved and to read the
    // snapshot's component versions when the job is created.
    @Lazywired
    private SnapshotFactory m_snapshotFactory;
    @Lazywired
    private SystemObjectFactory m_systemObjectFactory;
    @Lazywired
    private TierMapFactory m_tierMapFactory;
    @Lazywired
    private TierMappingFactory m_tierMappingFactory;
    // Supplies the transaction start time. That time is used both as a schedule's last run time
    // and as the finish time of a failed root step, so the two writes within one run share one
    // timestamp.
    @Lazywired
    private TransactionState m_transactionState;
    @Lazywired
    private FlowRuntimeStateFactory m_flowRuntimeStateFactory;

    // The base class receives the argument type to read from the context and the job type this
    // operation creates.
    public RunProcessOperation() {
        super(RunProcessArguments.class, Type.process);
        setMode(CrudMode.READ);
    }

    @Override
    public void perform(@NotNull OperationContext context) throws InterruptedException {
        // Base-class work runs first; every lookup below uses the arguments already bound to the
        // context.
        super.perform(context);
        RunProcessArguments args = ((RunProcessArguments) context.getArguments());
        String projectName = args.getProjectName();
        String destinationProject = args.getDestinationProject();
        String scheduleName = args.getScheduleName();
        String tierMapName = args.getTierMapName();
        String templateTierMapName = args.getEnvironmentTemplateTierMapName();
        String envTemplateName = args.getEnvironmentTemplateName();
        String environmentName = args.getEnvironmentName();
        // A run counts as a snapshot run only when a non-empty snapshot name is given. This flag
        // later decides three things: whether the live application is loaded by name, whether
        // snapshot component versions are injected as parameters, and which jobCounter the job
        // name increments.
        boolean runViaSnapshot = StringUtil.isNotEmpty(args.getSnapshotName());
        FlowRuntimeState flowRuntimeState = null;
        // The flow runtime state is loaded only when an id is supplied. The load happens before
        // the try block, so an error here is never turned into a failed job by the callback or
        // schedule handling below; it always propagates.
        if (args.getFlowRuntimeStateId() != null) {
            flowRuntimeState = getFlowRuntimeState(context, args);
        }

        // Priority defaults to normal. On the schedule path it is replaced below by the schedule's
        // own priority, so a priority given in the arguments has no effect there.
        JobPriority priority = args.getPriority() == null ? JobPriority.normal : args.getPriority();
        boolean scheduleFired = ConvertUtil.unbox(args.isScheduleFired());
        // keepOnError defaults to false. It is only passed to the teardown command that is built
        // when a new environment is provisioned from a template.
        Boolean keepOnError = false;
        if (args.isKeepOnError() != null) {
            keepOnError = args.isKeepOnError();
        }

        // These are declared outside the try so the catch block can see how far the run got. Any
        // of schedule, owningProject, process or job may still be null there, depending on which
        // step threw.
        Schedule schedule = null;
        Project owningProject = null;
        Process process = null;
        Job job = null;
        boolean skipStateMachine = false;
        try {

            // Every path in findProcess either throws an EcException or returns a non-null
            // process. The process step index is updated as soon as the process is found, before
            // any project or tier map checks.
            process = findProcess(context);
            m_processFactory.updateProcessStepIndex(process);
            ProcessSource source = (ProcessSource) context.getProperty(ArgumentName.processSource);
            assert source != null;
            // On the schedule path the schedule is loaded again, and its priority and project are
            // used. On the arguments path the process's own owning project is used.
            switch (source) {
                case schedule:
                    schedule = m_entityLocator.loadRequired(
                            context, Type.schedule.specifier(Type.project.specifier(projectName), scheduleName));
                    priority = schedule.getJobPriority();
                    owningProject = schedule.getProject();
                    break;
                case arguments:
                    assert process != null;
                    owningProject = process.getOwningProject();
                    break;
                default:
                    throw new IllegalStateException("Unknown source: " + source);
            }

            // A destination project overrides the project picked by either source.
            // getPrivilegeRequest asks for modify on that project when it exists.
            if (!StringUtil.isEmpty(destinationProject)) {
                owningProject = m_entityLocator.loadRequired(
                        context, Type.project.specifier(destinationProject));
            }

            assert owningProject != null;
            // A project being deleted cannot receive new jobs. createDummyJob rethrows in the same
            // case, so a fired schedule does not leave a failed job in such a project either.
            if (owningProject.isMarkedForDelete()) {
                throw EcException
                        .code(ErrorCodes.InvalidArgument)
                        .location(context.getArgumentSource(ArgumentName.projectName))
                        .message("Cannot run a job in '%s' because the project is being deleted", owningProject.getName())
                        .build();
            }

            // For a snapshot run, findProcess took the process from the application revision
            // recorded in the snapshot. So here application is that revision, while
            // originalApplication is the live application found by name in projectName.
            Application application = process.getApplication();
            assert application != null;

            Application originalApplication = null;
            if (runViaSnapshot) {
                originalApplication = m_entityLocator.loadOptional(
                        context, Type.application.specifier(Type.project.specifier(projectName), args.getApplicationName()));
            }
            // validate gates only the extra checks: validateEnvironmentTemplate,
            // validateEnvironment and validateProcessStep. The plain validate calls on the
            // template tier map and on the tier map run either way.
            boolean validate = ConvertUtil.unbox(args.isValidate(), true);

            // Collects the setup procedure descriptors produced while provisioning from a
            // template. If it stays empty, no teardown handler and no root-step parameters are
            // added after the job is stored.
            ProcedureDescriptorContainer procedureDescriptorContainer =
                    m_procedureDescriptorContainerFactory.create(null);

            TierMap tierMap;

            // This branch runs when either template name is non-null, even if it is empty. For
            // example, an empty envTemplateName with a null templateTierMapName enters here, skips
            // the first test below, and fails with EnvironmentOrTierMapNameRequired.
            if (envTemplateName != null || templateTierMapName != null) {

                // Provisioning needs the name of the environment to create, and that name must not
                // already exist in the owning project, which may be the destination project.
                if (StringUtil.isEmpty(environmentName)) {
                    throw EcException.code(ErrorCodes.ProvisonEnvironmentNameRequired)
                            .location(context.getArgumentSource(ArgumentName.environmentName))
                            .message("Name of the new environment to be created should be provided", environmentName)
                            .build();
                }
                if (m_environmentFactory.findByName(owningProject.getName(), environmentName) != null) {
                    throw EcException.code(ErrorCodes.DuplicateEnvironmentName)
                            .message("Environment '%s' already exists",
                                    environmentName).build();
                }
                EnvironmentTemplateTierMap templateTierMap;
                // A named template tier map takes precedence. Otherwise the template is found by
                // name and the tier map that links it to this application is used.
                if (StringUtil.isNotEmpty(templateTierMapName)) {
                    templateTierMap = application.getEnvTemplateTierMap(templateTierMapName);
                } else if (StringUtil.isEmpty(envTemplateName)) {
                    throw EcException.code(ErrorCodes.EnvironmentOrTierMapNameRequired)
                            .location(context.getArgumentSource(ArgumentName.environmentTemplateName))
                            .message("EnvironmentTemplateName or TemplateTierMapName is required", envTemplateName)
                            .build();
                } else {
                    EnvironmentTemplate envTemplate = null;

                    if (envTemplateName != null) {
                        // The template named in the arguments is looked up in projectName, which
                        // is the argument or schedule project, not in the owning project.
                        envTemplate = m_environmentTemplateFactory.findByName(projectName, envTemplateName);
                    }
                    if (envTemplate == null) {
                        throw EcException.code(ErrorCodes.NoSuchEnvironmentTemplate)
                                .location(context.getArgumentSource(ArgumentName.environmentTemplateName))
                                .message("Environment template '%s' does not exist in application '%s'",
                                        envTemplateName, application.getName())
                                .build();
                    }
                    templateTierMap = m_environmentTemplateTierMapFactory.find(application, envTemplate);
                }
                if (templateTierMap == null) {
                    throw EcException.code(ErrorCodes.NoSuchTemplateTierMap)
                            .location(context.getArgumentSource(ArgumentName.environmentTemplateTierMapName))
                            .message("Environment Template Tier map '%s' does not exist in application '%s'", templateTierMapName, application.getName())
                            .build();
                }
                // The template tier map is structurally validated every time. The deeper template
                // validation runs only when validate is set.
                m_environmentTemplateTierMapFactory.validate(templateTierMap);
                if (validate) {
                    m_environmentTemplateTierMapFactory.validateEnvironmentTemplate(templateTierMap, true);
                }
                //retrieved the template again from the templateTierMapObject to make sure it was not deleted.
                EnvironmentTemplate environmentTemplate =
                        m_environmentTemplateFactory.findByName(templateTierMap.getEnvironmentProjectName(), templateTierMap.getEnvironmentTemplateName());
                if (environmentTemplate == null) {
                    throw EcException.code(ErrorCodes.NoSuchEnvironmentTemplate)
                            .message("Environment template '%s' does not exist", templateTierMap.getEnvironmentTemplateName())
                            .build();
                }
                // schedule is non-null on this path, because the schedule source loaded it above.
                // Its stored tier resource counts are converted to a string map, while an argument
                // run passes its counts directly and they may be null.
                if (source == ProcessSource.schedule) {
                    PropertyContainer tierResourceCounts = schedule.getTierResourceCounts();
                    tierMap = createTierMapFromTemplate(context, environmentName, environmentTemplate, owningProject,
                            PropertyUtil.fromProperties(tierResourceCounts),
                            procedureDescriptorContainer, templateTierMap,
                            application);
                } else {
                    tierMap = createTierMapFromTemplate(context, environmentName, environmentTemplate, owningProject,
                            args.getTierResourceCounts(),
                            procedureDescriptorContainer, templateTierMap,
                            application);
                }
            } else if (StringUtil.isNotEmpty(tierMapName)) {
                // An existing tier map is looked up by name on the application. A missing one
                // leaves tierMap null, which is rejected after the branches.
                tierMap = application.getTierMap(tierMapName);
            } else if (StringUtil.isEmpty(environmentName)) {
                throw EcException.code(ErrorCodes.EnvironmentOrTierMapNameRequired)
                        .location(context.getArgumentSource(ArgumentName.environmentName))
                        .message("Environment name or tier map name is required", environmentName).build();
            } else {
                // The environment is looked up in projectName. The tier map used is the one
                // linking this application to that environment.
                Environment environment = m_environmentFactory.findByName(projectName, environmentName);
                if (environment == null) {
                    throw EcException.code(ErrorCodes.NoSuchEnvironment)
                            .location(context.getArgumentSource(ArgumentName.environmentName))
                            .message("Environment '%s' does not exist", environmentName).build();
                }
                tierMap = m_tierMapFactory.find(application, environment);
            }
            if (tierMap == null) {
                throw EcException.code(ErrorCodes.NoSuchTierMap)
                        .location(context.getArgumentSource(ArgumentName.tierMapName))
                        .message("Tier map '%s' does not exist in application '%s'", tierMapName, application.getName()).build();
            }
            // The tier map is always structurally validated. The environment check and the check
            // that process steps match the tier mappings run only when validate is set.
            m_tierMapFactory.validate(tierMap);
            if (validate) {
                m_tierMapFactory.validateEnvironment(tierMap, true);
                validateProcessStep(context, process, tierMap);
            }

            assert process != null;
            assert priority != null;

            // The tier map's own names are passed, not the arguments. For a template run these are
            // the generated names: environment "qa1" with template tier map "small" gives tier map
            // "qa1-small".
            JobFactoryState jobFactoryState = createJob(
                    context, process, originalApplication, tierMap.getName(),tierMap.getEnvironmentName(),
                    priority, owningProject, schedule, scheduleFired,
                    CollectionUtil.nullToEmpty(args.getActualParameters()),
                    runViaSnapshot, args.getSnapshotName(),
                    CollectionUtil.nullToEmpty(args.getCredentials()), flowRuntimeState);
            job = jobFactoryState.getJob();
            // The job is stored before the root step gets container parameters, before the session
            // is created and before the name is expanded, because each of those works on the
            // stored job.
            m_jobFactory.store(jobFactoryState);

            JobStep rootStep = job.getRootStep();
            // Only template provisioning fills the container. When it has setup descriptors, a
            // teardown handler for the new environment is added first, and then the container is
            // attached to the job's root step as parameters.
            if (!procedureDescriptorContainer.getProcedureDescriptorComponents().isEmpty()) {
                addErrorHandlingProcedure(procedureDescriptorContainer, owningProject, environmentName, keepOnError);
                m_jobFactory.addContainerRootStepParameters(rootStep, procedureDescriptorContainer);
            }

            createJobSession(context, job, schedule);

            // The name takes the form counter_process_application_project_timestamp. A snapshot
            // run increments jobCounter on the live originalApplication, because the process
            // belongs to a revisioned copy; other runs use the process's application. The assert
            // relies on jobCounter existing as a string property once the name has been expanded.
            if (runViaSnapshot) {
                m_jobFactory.expandJobName(context, job, "$[/increment /myProject/applications/"+originalApplication.getName() + "/jobCounter]_"
                        + "$[/myJob/processName]_"+"$[/myJob/applicationName]_"+"$[/myJob/projectName]_"+"$[/timestamp yyyyMMddHHmmss]");
                Property<?> jobCounter = originalApplication.getProperty("jobCounter");
                assert jobCounter instanceof StringProperty;
                ((StringProperty) jobCounter).setCounter(true);
            } else {
                m_jobFactory.expandJobName(context, job, "$[/increment /myApplication/jobCounter]_"
                        + "$[/myJob/processName]_"+"$[/myJob/applicationName]_"+"$[/myJob/projectName]_"+"$[/timestamp yyyyMMddHHmmss]");
                Property<?> jobCounter = application.getProperty("jobCounter");
                assert jobCounter instanceof StringProperty;
                ((StringProperty) jobCounter).setCounter(true);
            }
            // The license check runs after the job is stored. If it fails with an EcException, the
            // catch below handles it like any other failure, and job is already set.
            m_commanderLicenseManager.validateLicense(
                    context, "Jobs cannot be launched when the license is expired or invalid");

            writeLogEntry(context, job, schedule, scheduleFired);
        } catch (EcException e) {
            // There are three outcomes. With a callback, the outcome is set to the failure and the
            // callback supplies the job used below. For a fired schedule, a failed job is
            // recorded. Otherwise the error is rethrown. The first two set skipStateMachine so
            // handleStateMachine does not process the recorded failure.
            if (args.getJobFailureCallback() != null) {
                JobFailureCallback callback = args.getJobFailureCallback();
                context.setOutcome(new FailureDueToException(e));
                job = callback.onFailure(context, e, process, owningProject,tierMapName, environmentName);
                skipStateMachine = true;
            } else if (scheduleFired) {
                // schedule is still null when the failure came before the schedule was loaded in
                // the try, for example when findProcess threw. In that case it is loaded here so
                // the failed job can be attached to it.
                if (schedule == null) {
                    schedule = m_entityLocator.loadRequired(
                            context, Type.schedule.specifier(Type.project.specifier(projectName), scheduleName));
                    if (schedule == null) {
                        // With no schedule to attach to, the operation ends successfully with no
                        // result and creates no job.
                        context.setOutcome(new SuccessWithResult(null));
                        return;
                    }
                }
                // A job that already exists, because the failure came after createJob returned, is
                // reused. Otherwise a placeholder job is built from whatever parts were resolved.
                if (job == null) {
                    JobFactoryState jobFactoryState = createDummyJob(context, process, tierMapName, null, owningProject, schedule, e);
                    job = jobFactoryState.getJob();
                    m_jobFactory.store(jobFactoryState);
                }
                handleScheduleFailure(job, e, context.getUserName());
                skipStateMachine = true;
            } else {
                throw e;
            }
        }

        // The last run time is updated for every schedule-fired run, including failed ones
        // recorded above, so a failing schedule still advances its last run time.
        if (schedule != null && scheduleFired) {
            schedule.setLastRunTime(new Date(m_transactionState.getTransactionStart()));
        }

        // job may come from the failure callback. The context receives the job id, while the
        // outcome set below carries the job's UUID.
        context.setProperty(ArgumentName.jobId, job.getId());

        handleStateMachine(context, job, schedule, skipStateMachine);

        context.setOutcome(new SuccessWithResult(new RunProcedureResult(job.getUUID())));
    }

    @Override
    public void validateArguments(@NotNull OperationContext context) throws InterruptedException {
        // A non-empty schedule name selects the schedule source; otherwise the process is named by
        // the arguments. findProcess, perform and getPrivilegeRequest depend on this property
        // being set.
        super.validateArguments(context);
        RunProcessArguments args = ((RunProcessArguments) context.getArguments());
        String scheduleName = args.getScheduleName();
        if (StringUtil.isEmpty(scheduleName)) {
            context.setProperty(ArgumentName.processSource, ProcessSource.arguments);
        } else {
            context.setProperty(ArgumentName.processSource, ProcessSource.schedule);
        }
    }

    // Builds a placeholder job for a failed schedule fire, using the schedule's project when no
    // owning project was resolved. The original error is rethrown when that project is being
    // deleted. The process is reloaded from the context only when the failure was not a missing
    // application or process, so those errors produce a job with no process. The job id is put in
    // the MDC for logging.
    @NotNull
    JobFactoryState createDummyJob(@NotNull OperationContext<RunProcessArguments, ?> context, @Nullable Process process, @Nullable String tierMapName,
                                   @Nullable String environmentName, @Nullable Project owningProject, @NotNull Schedule schedule, @NotNull EcException e)
            throws InterruptedException {
        if (owningProject == null) {
            owningProject = schedule.getProject();
        }
        assert owningProject != null;
        if (owningProject.isMarkedForDelete()) {
            throw e;
        }
        if (process == null &&
                e.getErrorCode() != ErrorCodes.NoSuchApplication && e.getErrorCode() != ErrorCodes.NoSuchProcess) {
            process = m_entityLocator.loadOptional(context, Type.process);
        }
        JobFactoryState jobFactoryState = m_jobFactory.createFactoryState();
        m_jobFactory.createFromProjectForProcess(
                jobFactoryState, owningProject, process, tierMapName, environmentName, schedule);
        MDC.put("job", jobFactoryState.getJob().getId().toString());
        return jobFactoryState;
    }

    @NotNull
    JobFactoryState createJob(@NotNull Context<?> context, @NotNull Process process, @Nullable Application originalApplication,
    		@NotNull @NonNls String tierMapName, @NotNull @NonNls String environmentName,
                              @NotNull JobPriority priority, @NotNull Project owningProject,
                              @Nullable Schedule schedule, boolean scheduleFired,
                              @NotNull Map<String, String> actualParameters,
                              boolean runViaSnapshot, @Nullable String snapshotName,
                              @NotNull Collection<RuntimeCredential> credentials,
                              @Nullable FlowRuntimeState flowRuntimeState) throws InterruptedException {

        // The work proceeds in order: credentials, parameter map, snapshot versions, job creation
        // and credential storage. Then come priority and the fired flag, deployment history, the
        // snapshot property and ACLs.
        JobFactoryState jobFactoryState = m_jobFactory.createFactoryState();

        // Each credential is passed to assignKey before it is used to build the credential map and
        // before it is stored with the job.
        credentials.forEach(m_dao::assignKey);

        Snapshot snapshot = null;
        try {
            // Schedule or flow parameters act as defaults, and the explicit arguments are put on
            // top, so the arguments win. The map ignores case: a schedule value "Version"="1.0"
            // with argument "version"="2.0" leaves one entry with value "2.0".
            SortedMap<String, String> parameterMap = createParameterMap(actualParameters, schedule, flowRuntimeState);
            parameterMap.putAll(actualParameters);
            // For each component sheet under the snapshot's component-versions root, its version
            // property becomes the "<component>-version" parameter. For example, component "web"
            // gives "web-version". Passing such a parameter explicitly is an error. The
            // case-insensitive get means "WEB-VERSION" also triggers it.
            if (runViaSnapshot) {
                snapshot = m_snapshotFactory.findByName(originalApplication, snapshotName);

                //in snapshot, assign all component versions as actual params.
                // Retrieve component version info from runtime properties of snapshots and add as actual params
                SortedMap<String, Property<?>> snapshotProperties = snapshot.getProperties();
                if (snapshotProperties != null) {
                    Property<?> snapshotComponentVersionsPropertySheet =
                            snapshotProperties.get(SnapshotProperties.COMP_VERSIONS_CONTENT_ROOT.toString());
                    SortedMap<String, Property<?>> components =
                            ((PropertyContainer) snapshotComponentVersionsPropertySheet).getProperties();
                    if (components != null) {
                        for (Map.Entry<String, Property<?>> stringPropertyEntry : components.entrySet()) {
                            Property<?> componentPropertySheet = stringPropertyEntry.getValue();
                            SortedMap<String, Property<?>> componentProperties =
                                    ((PropertyContainer) componentPropertySheet).getProperties();
                            if (componentProperties != null) {
                                //get the selected version from the properties
                                Property<?> componentVersionProperty =
                                        componentProperties.get(SnapshotProperties.COMP_VERSION_KEY.toString());
                                if (componentVersionProperty != null) {
                                    if (parameterMap.get(stringPropertyEntry.getKey() + "-version") != null) {
                                        throw EcException.code(ErrorCodes.InvalidParameterValue)
                                                .location(context.getArgumentSource(ArgumentName.snapshotName))
                                                .message("Component versions must not be specified " +
                                                        "if being run via a snapshot, " +
                                                        "since the component versions from the snapshot will be used")
                                                .build();
                                    }

                                    // The formal-name set is an ordinary set and so matches case
                                    // exactly. A version is injected only when the process
                                    // declares "<component>-version" with the same case and the
                                    // stored value is a string.
                                    Set<FormalParameter> formals = process.getFormalParameters();
                                    if (formals != null) {
                                        Collection<String> formalParameterNames =
                                                formals.stream()
                                                        .map(Named::getName)
                                                        .collect(Collectors.toSet());
                                        //only add if the formal parmeter exists
                                        if (formalParameterNames.contains(stringPropertyEntry.getKey() + "-version")) {
                                            if (componentVersionProperty.getValue() instanceof String) {
                                                parameterMap.put(
                                                        stringPropertyEntry.getKey() + "-version",
                                                        (String) componentVersionProperty.getValue());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The job is created from the process with the merged parameters and a credential map
            // built from the credentials and the schedule.
            m_jobFactory.createFromProcess(
                    context, jobFactoryState, owningProject, process, tierMapName, environmentName,
                    schedule, parameterMap, m_jobFactory.createCredentialMap(credentials, schedule, null), flowRuntimeState);

            Job job = jobFactoryState.getJob();

            m_jobFactory.storeRuntimeCredentials(credentials, job);

        } catch (FormalParameterException e) {
            // Formal parameter errors are rethrown as EcException with the same code and message,
            // so perform's catch block can handle them like other failures.
            throw EcException.code(e.getErrorCode())
                    .message(e.getMessage())
                    .build();
        }
        Job job = jobFactoryState.getJob();
        MDC.put("job", job.getId().toString());
        job.setJobPriority(priority);

        job.setScheduleFired(scheduleFired);

        // Save deployment history
        Environment environment = m_environmentFactory.findByName(owningProject.getName(), environmentName);
        Application application = job.getApplication();
        assert application != null;
        assert environment != null;
        DeploymentHistoryItem deploymentHistoryItem = m_deploymentHistoryItemFactory.create(application, environment, snapshot, process, m_jobFactory.isSmartDeploy(job), job, null);
        deploymentHistoryItem.setFlowRuntimeState(flowRuntimeState);

        if (runViaSnapshot) {  //record the snapshot name as a job property
            // The snapshot name is stored on the job. A PropertyException is ignored so a failure
            // to record it does not stop the job from being created.
            try {
                m_propertyAccessor.createLookup()
                        .setPrivileges(Privilege.modify)
                        .setContext(job)
                        .setPath(DeployProperties.SNAPSHOT_JOB_PROPERTY.toString())
                        .setValue(context, snapshotName,
                                "The snapshot that this Application process job has been run from");
            } catch (PropertyException ignored) {
            }
        }

        //grant privileges to project principal
        m_aclManager.addPrivileges(
                job, m_projectFactory.getProjectPrincipalReference(owningProject.getName()),
                Privileges.ALL, Privileges.NONE);
		// After the project principal receives all privileges, further ACL entries are merged in.
		// For a fired run they come from the schedule; otherwise they come from the calling user
		// in the context.
		if (scheduleFired) {
			assert schedule != null;
			m_jobFactory.mergeScheduleAcl(schedule, job);
		} else {
			m_jobFactory.mergeUserAcl(context, job);
		}
        return jobFactoryState;
    }

    @Nullable
    Process findProcess(@NotNull OperationContext<RunProcessArguments, ?> context) throws InterruptedException {
        RunProcessArguments args = context.getArguments();
        // On the schedule path, a missing schedule leaves every name null, and the NoSuchSchedule
        // error is raised only in the non-snapshot branch below. The snapshot name is still taken
        // from the arguments, but only when the schedule exists.
        ProcessSource source = context.getProperty(ArgumentName.processSource);
        Schedule schedule = null;
        String applicationName = null;
        String projectName;
        String processName = null;
        String snapshotName = null;
        assert source != null;
        switch (source) {
            case schedule:
                String scheduleName = args.getScheduleName();
                projectName = args.getProjectName();
                assert scheduleName != null;
                schedule = m_entityLocator.loadOptional(
                        context, Type.schedule.specifier(Type.project.specifier(projectName), scheduleName));
                if (schedule != null) {
                    processName = schedule.getProcessName();
                    applicationName = schedule.getApplicationName();
                    snapshotName = args.getSnapshotName();
                }
                break;
            case arguments:
                projectName = args.getProjectName();
                applicationName = args.getApplicationName();
                processName = args.getProcessName();
                snapshotName = args.getSnapshotName();
                break;
            default:
                throw new IllegalStateException("Unknown source: " + source);
        }

        // The application is looked up by the schedule's application name on the schedule path and
        // by the argument's application name otherwise.
        Application application = m_entityLocator.loadOptional(context,
                Type.application.specifier(Type.project.specifier(projectName), applicationName));

        Process process;
        // In a snapshot run the process comes from the application revision the snapshot recorded,
        // not from the live application. So a process since removed from the live application can
        // still run from a snapshot that contains it.
        if(!StringUtil.isEmpty(snapshotName)) {
            if(application == null) {
                throw EcException.code(ErrorCodes.NoSuchApplication)
                        .location(context.getArgumentSource(ArgumentName.applicationName))
                        .message("Application '%s' does not exist", applicationName)
                        .build();
            }
            Snapshot snapshot = m_snapshotFactory.findByName(application, snapshotName);
            if (snapshot == null) {
                throw EcException.code(ErrorCodes.NoSuchSnapshot)
                        .location(context.getArgumentSource(ArgumentName.snapshotName))
                        .message("Snapshot '%s' does not exist in application '%s'", snapshotName, application.getName())
                        .build();
            }
            // The revisioned application is found through the UUID of the snapshot's entity
            // revision. A missing revision is reported as a missing application.
            application = m_applicationFactory.findByRevisionId(snapshot.getEntityRevision().getUUID());
            if (application == null) {
                throw EcException.code(ErrorCodes.NoSuchApplication)
                        .location(context.getArgumentSource(ArgumentName.applicationName))
                        .message("Application '%s' referred by snapshot '%s' does not exist",
                                 applicationName, snapshotName).build();
            }
            process = application.getProcess(processName);
            if (process == null) {
                throw EcException.code(ErrorCodes.NoSuchProcess)
                        .location(context.getArgumentSource(ArgumentName.processName))
                        .message("Process '%s' does not exist in Application '%s' versioned in Snapshot '%s'",
                                processName, applicationName, snapshotName)
                        .build();
            }
        } else {
            // Outside snapshot runs, the process is located from the context, not from the names
            // computed above. Errors are checked in a fixed order: missing schedule, then missing
            // application, then missing process. For example, a schedule naming an absent
            // application reports NoSuchApplication even if the process is also absent.
            process = m_entityLocator.loadOptional(context, Type.process);
            if (process == null || application == null) {
                if (source == ProcessSource.schedule) {
                    if (schedule == null) {
                        throw EcException.code(ErrorCodes.NoSuchSchedule)
                                .location(context.getArgumentSource(ArgumentName.scheduleName))
                                .message("Schedule '%s' does not exist in project '%s'",
                                        args.getScheduleName(), projectName).build();
                    } else if (application == null) {
                        // The schedule attempts to launch process in non-exist application
                        throw EcException.code(ErrorCodes.NoSuchApplication)
                                .location(context.getArgumentSource(ArgumentName.applicationName))
                                .message("The schedule attempted to launch process in a non-existent Application '%s'",
                                        applicationName).build();
                    } else if (process == null) {
                        // The schedule attempts to launch non-exist process
                        throw EcException.code(ErrorCodes.NoSuchProcess)
                                .location(context.getArgumentSource(ArgumentName.processName))
                                .message("The schedule attempted to launch non-existent process '%s'", processName).build();
                    }
                } else {
                    if (application == null) {
                        // The process attempts to launch is in non-exist application
                        throw EcException.code(ErrorCodes.NoSuchApplication)
                                .location(context.getArgumentSource(ArgumentName.applicationName))
                                .message("The process attempted to launch is in a non-existent Application '%s'",
                                         applicationName).build();
                    } else if (process == null) {
                        throw EcException.code(ErrorCodes.NoSuchProcess)
                                .location(args.getPath(ArgumentName.processName))
                                .message("Process '%s' does not exist in application %s in project '%s'",
                                        processName, null, projectName).build();
                    }
                }
            }
        }
        return process;
    }

    /**
     * @param userName User name to be used as user of the error message for the job error.
     */
    void handleScheduleFailure(@NotNull Job job, @NotNull EcException e, @NotNull @NonNls String userName)
            throws InterruptedException {
        // Marks the job as fired and writes a job error with the error code, the given user and
        // the cause's message, if there is a cause, plus the short message. The root step is set
        // to error and completed, and its finish time is the transaction start.
        job.setScheduleFired(true);
        String message = e.getCause() != null ? e.getCause().getMessage() : null;
        m_errorWriter.writeJobError(job, e.getErrorCode(), userName,
                message, e.getSimpleMessage());
        m_jobStepFactory.setOutcome(job.getRootStep(), JobOutcome.error);
        m_jobStepFactory.setStatus(job.getRootStep(), JobStatus.completed);
        job.getRootStep().setFinish(new Date(m_transactionState.getTransactionStart()));
    }

    void validateProcessStep(
            @NotNull Context<?> context, @NotNull Process process, @NotNull TierMappingContainer tierMap)
            throws InterruptedException {
        // A tier map with no mappings skips process validation entirely.
        if (CollectionUtil.isEmpty(tierMap.getTierMappings())) {
            return;
        }
        // Maps each application tier name to its project name. If two mappings share a tier name,
        // the one read last wins.
        Map<String, String> mappings = new HashMap<>();
        for (TierMapping mapping : tierMap.getTierMappings().values()) {
            mappings.put(mapping.getApplicationTierName(), mapping.getApplicationTierProjectName());
        }
        m_processFactory.validate(context, process, mappings);
    }

    private void addErrorHandlingProcedure(
            @NotNull ProcedureDescriptorContainer procedureDescriptorContainer, @NotNull Nameable project,
            @NotNull String environmentName,Boolean keepOnError) throws InterruptedException {
        // The teardown step is named after the environment, for example "TearDown qa1". The
        // environment is looked up in the owning project, where createTierMapFromTemplate created
        // it earlier in the same run.
        String errorStepName = String.format("TearDown %s", environmentName);

        EnvironmentFactoryImpl.CleanupCommandBuilder cleanupCommandBuilder = new EnvironmentFactoryImpl.CleanupCommandBuilder();
        Environment environment = m_environmentFactory.findByName(project.getName(), environmentName);
        assert environment != null;

        ProcedureDescriptor errorProcedureDescriptor = m_procedureDescriptorFactory.createCommandProcedureDescriptor(
                errorStepName,
                cleanupCommandBuilder.buildCommand(environment, keepOnError)
        );

        ProcedureDescriptorContainer errorHandlingContainer =
                m_procedureDescriptorContainerFactory.createErrorHandlingContainer(errorProcedureDescriptor);

        // The teardown descriptor is wrapped in its own error-handling container and registered on
        // the main container as its error handler, separate from the setup descriptors.
        procedureDescriptorContainer.addErrorHandlerProcedureDescriptorComponent(errorHandlingContainer);
    }

    /**
     * Create tier map based on an existing environment template
     *
     * @param context                     Operation context
     * @param environmentName             Name of new environment to create
     * @param environmentTemplate         Template to base tier map on
     * @param project                     Project that will contain new tier map
     * @param procedureDescriptorContainer Container that receives the provisioning procedure descriptors
     * @return New {@linkplain TierMap} object
     */
    @NotNull
    private TierMap createTierMapFromTemplate(
            @NotNull Context<?> context, @NotNull String environmentName, @NotNull EnvironmentTemplate environmentTemplate,
            @NotNull Project project, @Nullable Map<String, String> tierResourceCounts,
            @NotNull ProcedureDescriptorContainer procedureDescriptorContainer,
            @NotNull EnvironmentTemplateTierMap templateTierMap, @NotNull Application application) throws InterruptedException {

        // Create the new environment
        Environment environment = m_environmentFactory.create(project, environmentName, null);
        // The new environment is linked to its template. Its tier map is named
        // "<environment>-<template tier map>", for example "qa1-small", and the run is rejected if
        // the application already has a tier map with that name.
        environment.setEnvironmentTemplate(environmentTemplate);
        String newTierMapname = environmentName + "-" + templateTierMap.getName();
        if (application.getTierMap(newTierMapname) != null) {
            throw EcException.code(ErrorCodes.TierMapAlreadyExists).
                    message("Tier Map with name %s Already Exists", newTierMapname).
                    build();
        }
        TierMap tierMap = m_tierMapFactory.create(newTierMapname, application, environment);
        // A null mapping collection is treated as empty, which yields an environment and tier map
        // with no tiers. The template tier named by each mapping is assumed to exist, because its
        // name is read without a check.
        for (EnvironmentTemplateTierMapping mapping : CollectionUtil.nullToEmpty(templateTierMap.getEnvTemplateTierMappings()).values()) {
            String environmentTemplateTierName = mapping.getEnvironmentTemplateTierName();
            String applicationTierName = mapping.getApplicationTierName();
            EnvironmentTemplateTier templateTier = environmentTemplate.getEnvironmentTemplateTier(environmentTemplateTierName);

            // An environment tier is created only the first time a template tier name is seen. A
            // second mapping to the same template tier reuses it, skips cloning and pool creation,
            // and still maps its own application tier.
            EnvironmentTier envTier = environment.getEnvironmentTier(templateTier.getName());
            if (envTier == null) {
                envTier = m_environmentTierFactory.create(environment, templateTier.getName());

                // Now that the environment tier exists, clone each resource onto it
                for (Resource resource : templateTier.getResources().values()) {
                    // The cloned name joins the environment, tier and resource names, with
                    // whitespace and plus signs replaced. For example, "qa1", "web tier" and
                    // "host+1" give "qa1-web_tier-host_1". An existing resource with that name
                    // aborts the run.
                    String clonedResourceName = environmentName + "-" + envTier.getName() + "-" + resource.getName();
                    Matcher matcher = WHITESPACE_PLUS_SIGN.matcher(clonedResourceName);
                    clonedResourceName = matcher.replaceAll("_");

                    if (m_resourceFactory.findByName(clonedResourceName) != null) {
                        throw EcException
                                .code(ErrorCodes.DuplicateResourceName)
                                .message("Resource '%s' already exists", clonedResourceName)
                                .build();
                    }
                    // Each template resource is cloned through the clone operation, and
                    // performAndThrow turns a failed outcome into an exception. The clone is then
                    // fetched by the name the result reports, added to the tier, and assigned to
                    // the tier's environment.
                    Outcome<?> outcome = m_contextFactory
                            .createPrivilegedContext(m_cloneOperation, null, null)
                            .addArgument(ArgumentName.resourceName, resource.getName())
                            .addArgument(ArgumentName.cloneName, clonedResourceName)
                            .performAndThrow();
                    CloneResult cloneResult = (CloneResult) outcome.getResult();
                    assert cloneResult != null;
                    Resource clonedResource = (Resource) m_resourceFactory.findByName(cloneResult.getCloneName());
                    assert clonedResource != null;
                    envTier.addResource(clonedResource);
                    m_resourceFactory.updateEnvironment(clonedResource, envTier.getEnvironment());
                }

                // Now add any resource pools
                Set<EnvTemplTierResourceTemplMapping> resourceTemplateMappings = templateTier.getResourceTemplateMappings();
                // A resource template mapping whose template is not found in the project is
                // skipped without error, so no pool or setup step is made for it.
                if (resourceTemplateMappings != null) {
                    for (EnvTemplTierResourceTemplMapping resourceTemplMapping : resourceTemplateMappings) {

                        ResourceTemplate resourceTemplate =
                                m_resourceTemplateFactory.findByName(project.getName(), resourceTemplMapping.getResourceTemplateName());
                        if (resourceTemplate != null) {
                            Procedure provisionProcedure =
                                    m_resourceTemplateFactory.getCloudProviderProcedure(resourceTemplate);
                            // Count precedence: an explicit entry in tierResourceCounts, which
                            // must parse to at least 1; otherwise the mapping's stored count;
                            // otherwise 0, which leaves the template's count parameter unchanged.
                            // For example, "3" gives 3, while "0", "abc" and "2147483648" all fail
                            // with InvalidTierResourceCount.
                            int resourceCount = 0;
                            if (tierResourceCounts != null) {
                                // When counts are supplied, the template-level count check runs
                                // once for every pool being created, not once per run.
                                m_environmentTemplateFactory.checkTemplateTierResourceCount(environmentTemplate, tierResourceCounts);
                                String countString = null;
                                if (tierResourceCounts.containsKey(environmentTemplateTierName)) {
                                    countString = tierResourceCounts.get(templateTier.getName());
                                }
                                if (countString != null) {
                                    try {
                                        resourceCount = Integer.parseInt(countString);

                                        if (resourceCount < 1) {
                                            throw EcException.code(ErrorCodes.InvalidTierResourceCount)
                                                    .message("Resource count must be between 1 and %s.", Integer.MAX_VALUE).build();
                                        }
                                    } catch (NumberFormatException e) {
                                        throw EcException.code(ErrorCodes.InvalidTierResourceCount)
                                                .cause(e)
                                                .message("Resource count must be between 1 and %s.", Integer.MAX_VALUE).build();
                                    }
                                }
                            }
                            if (resourceCount == 0) {
                                // The stored per-mapping count is found under the key "<tier
                                // name>-<resource template name>".
                                EnvTemplTierResourceTemplMapping tempTierResTempMapping = templateTier.getResourceTemplateMapping(
                                        templateTier.getName() + "-" + resourceTemplate.getName());
                                if (tempTierResTempMapping != null) {
                                    if (tempTierResTempMapping.getResourceCount() != null) {
                                        resourceCount = tempTierResTempMapping.getResourceCount();
                                    }
                                }
                            }
                            // Provision parameters come from the template.
                            // updateParamsWithUserValues changes that map in place and returns the
                            // final pool name, which must not already exist.
                            Map<String, String> provisionParameters =
                                    m_resourceTemplateFactory.getProvisionActualParameters(resourceTemplate);
                            String newResourcePoolNamePrefix = environmentName + "-" + envTier.getName();
                            String newResourcePoolName = updateParamsWithUserValues(context,
                                    provisionParameters, resourceTemplate, newResourcePoolNamePrefix, resourceCount);
                            if (m_resourcePoolFactory.findByName(newResourcePoolName) != null) {
                                throw EcException
                                        .code(ErrorCodes.DuplicateResourcePoolName)
                                        .message("ResourcePool '%s' already exists", newResourcePoolName)
                                        .build();
                            }
                            // The new pool is tied to its template, marked with origin
                            // "environmentTemplate", and given a teardown property before its
                            // setup descriptors are built.
                            ResourcePool newResPool = m_resourcePoolFactory.create(newResourcePoolName);
                            newResPool.setResourceTemplate(resourceTemplate);
                            newResPool.setOrigin("environmentTemplate");
                            m_resourceTemplateFactory.createTearDownPropertyOnResourcePool(context, newResPool);
                            // Each pool gets its own container named "Setup <environment> :
                            // <tier>". The provision descriptor goes in first, and the
                            // config-management descriptor follows when the template has that
                            // procedure.
                            String procedureDescriptorTierContainerName = String.format("Setup %s : %s", environmentName, envTier.getName());
                            ProcedureDescriptorContainer procedureDescriptorTierContainer = m_procedureDescriptorContainerFactory.create(procedureDescriptorTierContainerName);
                            ProcedureDescriptor provisionProcedureDescriptor = m_procedureDescriptorFactory.createProvisionProcedureDescriptor(newResPool, provisionProcedure, provisionParameters, envTier);
                            procedureDescriptorTierContainer.addProcedureDescriptor(provisionProcedureDescriptor, resourceTemplate);
                            envTier.addResourcePool(newResPool);
                            Procedure configurationProcedure = m_resourceTemplateFactory.getCfgMgrProcedure(resourceTemplate);
                            if (configurationProcedure != null) {
                                Map<String, String> configParams = m_resourceTemplateFactory.getCfgMgrActualParameters(
                                        resourceTemplate, newResourcePoolName);
                                ProcedureDescriptor configProcedureDescriptor = m_procedureDescriptorFactory.createConfigProcedureDescriptor(newResPool, configurationProcedure, configParams, envTier);
                                procedureDescriptorTierContainer.addProcedureDescriptor(configProcedureDescriptor, resourceTemplate);
                            }
                            // The pool's container is appended to the run's container, and the
                            // template's usage count rises by one for each pool created from it.
                            procedureDescriptorContainer.addProcedureDescriptorComponent(procedureDescriptorTierContainer);
                            m_resourceTemplateFactory.increaseUsageCount(resourceTemplate);
                        }
                    }
                }
            }
            // A tier is mapped only when the application has a tier with the mapping's name;
            // otherwise the environment tier exists but stays unmapped. The template's usage count
            // rises once per provisioned environment.
            ApplicationTier appTier = application.getApplicationTier(applicationTierName);
            if (appTier != null) {
                m_tierMappingFactory.createOrUpdate(tierMap, appTier, envTier);
            }
        }
        m_environmentTemplateFactory.increaseUsageCount(environmentTemplate);
        return tierMap;
    }

    /**
     * Update parameters for the provision procedure with user provided values.
     *
     * @param context               Operation context
     * @param provisionParameters   Provision parameters for resource template
     * @param resourceTemplate      Template used for procedure
     * @param resourcePoolName      Prefix to use when naming resource pool
     * @return Name of new resource pool
     * @throws InterruptedException Context operation has been interrupted
     */
    @NotNull
    private String updateParamsWithUserValues(
            @NotNull Context<?> context, @NotNull Map<String, String> provisionParameters,
            @NotNull ResourceTemplate resourceTemplate, @NotNull @NonNls String resourcePoolName, int resourceCount)
            throws InterruptedException {

        // Looks up the name of the provisioning parameter that holds the pool name. If the
        // template already gives that parameter a value, it is appended to the prefix: prefix
        // "qa1-web" and value "pool 1" give "qa1-web_pool_1". Otherwise the prefix alone is used.
        // The cleaned name is written back into the parameters.
        String resourcePoolParameter = m_resourceTemplateFactory.getProjectParam(context,
                resourceTemplate, ResourceTemplateProperties.CLOUD_PROVISIONING_PLUGIN.getValue(),
                ResourceTemplateProperties.cloudProvisionOperation.toString(),
                ResourceTemplateProperties.resourcePoolParam.toString());
        String poolNameFromTemplate = provisionParameters.get(resourcePoolParameter);
        String fullResourcePoolName = StringUtil.isNotEmpty(poolNameFromTemplate) ?
                resourcePoolName + "_" + poolNameFromTemplate :
                resourcePoolName;
        Matcher matcher = WHITESPACE_PLUS_SIGN.matcher(fullResourcePoolName);
        fullResourcePoolName = matcher.replaceAll("_");
        provisionParameters.put(resourcePoolParameter, fullResourcePoolName);

        String countParameter = m_resourceTemplateFactory.getProjectParam(context,
                resourceTemplate, ResourceTemplateProperties.CLOUD_PROVISIONING_PLUGIN.getValue(),
                ResourceTemplateProperties.cloudProvisionOperation.toString(),
                ResourceTemplateProperties.countParam.toString());
        // The count parameter is overwritten only for a positive count. A count of 0 leaves
        // whatever value the template supplied.
        if (resourceCount > 0) {
            provisionParameters.put(countParameter, Integer.toString(resourceCount));
        }

        return fullResourcePoolName;
    }

    @NotNull 
    private FlowRuntimeState getFlowRuntimeState(@NotNull OperationContext<RunProcessArguments, RunProcedureResult> context,
                                                 RunProcessArguments args)
            throws InterruptedException {
        // Builds a specifier that locates the flow runtime state by its id argument and loads it
        // with loadRequired.
        EntitySpecifier entitySpecifier = EntitySpecifierBuilder.ofType(Type.flowRuntimeState)
                .locator(ArgumentName.flowRuntimeStateId)
                .value(args.getFlowRuntimeStateId())
                .build();

        FlowRuntimeState state = m_entityLocator.loadRequired(context, entitySpecifier);
        return state;
    }

    @NotNull
    @Override
    public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<RunProcessArguments, ?> context)
            throws InterruptedException {
        // Collects privileges in this order: read on the schedule, execute on the process, modify
        // on an existing destination project, execute on the priority object for raised priority,
        // and execute on the environments and templates the run will use. On the schedule path the
        // priority check uses the schedule's priority, as perform does.
        RunProcessArguments args = context.getArguments();
        PrivilegeRequest request = PrivilegeRequest.empty();
        com.ralvibex.domain.JobPriority priority = args.getPriority();
        ProcessSource source = context.getProperty(ArgumentName.processSource);
        assert source != null;
        if (source == ProcessSource.schedule) {
            String scheduleName = args.getScheduleName();
            assert scheduleName != null;
            Schedule schedule = m_entityLocator.loadRequired(
                    context, Type.schedule.specifier(Type.project.specifier(args.getProjectName()), scheduleName));
            request = request.add(PrivilegeRequest.singleton(schedule, Privilege.read));
            priority = schedule.getJobPriority();
        }
        Process process = null;
        // Lookup errors are swallowed here, leaving process null, so the privilege request is
        // still built. perform calls findProcess again and raises the same errors there.
        try {
            process = findProcess(context);
        } catch (EcException ignored) {
            // Do nothing: start from scratch
        }
        request = request.add(PrivilegeRequest.singleton(process, Privilege.execute));
        String destinationProject = args.getDestinationProject();
        if (StringUtil.isNotEmpty(destinationProject)) {
            Project project = m_entityLocator.loadOptional(
                    context, Type.project.specifier(destinationProject));
            if (project != null) {
                request = request.add(PrivilegeRequest.singleton(project, Privilege.modify));
            }
        }
        // Above 'normal' priority requires execute on the priority system object
        if (priority != null && priority.getNumericValue() > JobPriority.normal.getNumericValue()) {
            // Any priority whose numeric value is above normal's needs execute on the system
            // priority object. Normal and lower priorities need nothing extra.
            request = request.add(PrivilegeRequest.singleton(
                    m_systemObjectFactory.findByType(CommanderSystemTypes.priority),
                    Privilege.execute));
        }

        // Environment and template execute privileges are requested only when the process and its
        // application were found. A template named directly is resolved in projectName, and one
        // reached through a template tier map in that map's environment project, as in perform.
        if (process != null) {
            String tierMapName = args.getTierMapName();
            String projectName = args.getProjectName();
            Application application = process.getApplication();
            String environmentName = args.getEnvironmentName();
            String templateTierMapName = args.getEnvironmentTemplateTierMapName();
            String envTemplateName = args.getEnvironmentTemplateName();
            if (application != null) {

                if (tierMapName != null) { //requires execute  to the environment
                    // For a named tier map, the environment is found in the tier map's own
                    // environment project.
                    TierMap tierMap = application.getTierMap(tierMapName);
                    if (tierMap != null && StringUtil.isNotEmpty(tierMap.getEnvironmentName())) {
                        Environment environment = m_entityLocator.loadOptional(
                                context,
                                Type.environment.specifier(Type.project.specifier(tierMap.getEnvironmentProjectName()),
                                        tierMap.getEnvironmentName()));
                        if (environment != null) {
                            request = request.add(PrivilegeRequest.singleton(environment, Privilege.execute));
                        }
                    }
                }
                if (environmentName != null) { //requires execute  to the environment
                    // A named environment is looked up in projectName, the same project perform
                    // uses when it resolves an existing environment by name.
                    Environment environment = m_environmentFactory.findByName(projectName, environmentName);
                    if (environment != null) {
                        request = request.add(PrivilegeRequest.singleton(environment, Privilege.execute));
                    }
                }
                if (templateTierMapName != null) { //requires execute to the environment template
                    EnvironmentTemplateTierMap templateTierMap = application.getEnvTemplateTierMap(templateTierMapName);
                    if (templateTierMap != null) {
                        EnvironmentTemplate environmentTemplate = m_environmentTemplateFactory.findByName(
                                templateTierMap.getEnvironmentProjectName(), templateTierMap.getEnvironmentTemplateName());
                        if (environmentTemplate != null) {
                            request = request.add(PrivilegeRequest.singleton(environmentTemplate, Privilege.execute));
                        }
                    }
                }
                if (envTemplateName != null) { //requires execute to the environment template
                    EnvironmentTemplate environmentTemplate =
                            m_environmentTemplateFactory.findByName(projectName, envTemplateName);
                    if (environmentTemplate != null) {
                        request = request.add(PrivilegeRequest.singleton(environmentTemplate, Privilege.execute));
                    }
                }
            }
        }
        return request;
    }

    /**
     * Helper method: create final parameters based on call arguments, original schedule (if it is used)
     * and flow runtime state (to support run via pipeline)
     *
     * @param actualParameters - actual parameters, specified explicitly
     * @param firstContainer   - Schedule or null
     * @param secondContainer  - FlowRuntimeState or null
     * @return map of parameters
     */
    @NotNull
    static SortedMap<String, String> createParameterMap(@NotNull Map<String, String> actualParameters,
                                                        @Nullable ActualParameterContainer firstContainer,
                                                        @Nullable ActualParameterContainer secondContainer) {
        // Flow state parameters take precedence over schedule parameters and replace them whole,
        // without merging. For example, schedule {a=1}, flow {b=2} and actual {c=3} give {b=2}
        // here, and createJob then adds c. If the flow state has no parameters, the map falls back
        // to the actual parameters even when the schedule has some.
        PropertyContainer parameters = null;
        Map<String, String> result = actualParameters;

        if (firstContainer != null) {
            parameters = firstContainer.getActualParameters();
        }

        if (secondContainer != null) {
            parameters = secondContainer.getActualParameters();
        }

        if (parameters != null) {   // use parameters from schedule or frs as defaults
            result = PropertyUtil.fromProperties(parameters);
        }
        // The result is a new case-insensitive sorted map, so the caller can add to it without
        // changing the actual-parameter map it passed in.
        SortedMap<String, String> parameterMap = CollectionUtil.createCaseInsensitiveMap();
        parameterMap.putAll(result);
        return parameterMap;
    }
}
