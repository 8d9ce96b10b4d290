/*
 * Handles a provisionResourcePool request by creating a resource pool linked to a resource
 * template, then starting one container job that provisions it and cleans up on error.
 * validateArguments accepts only a resource count string that parses as an int of at least 1.
 * perform rejects a pool name that already exists once it is normalized. For a new name, perform
 * gathers the template's provisioning procedure, an optional configuration procedure and a
 * shell-command error handler into one descriptor container, stores and launches the job, and
 * returns the job UUID. getPrivilegeRequest asks for execute on the same template that perform
 * loads.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.JobFactoryState;
import com.ralvibex.commander.dao.JobStepFactory;
import com.ralvibex.commander.dao.ProcedureDescriptor;
import com.ralvibex.commander.dao.ProcedureDescriptorContainer;
import com.ralvibex.commander.dao.ProcedureDescriptorContainerFactory;
import com.ralvibex.commander.dao.ProcedureDescriptorFactory;
import com.ralvibex.commander.dao.ResourcePoolFactory;
import com.ralvibex.commander.dao.ResourceTemplateFactory;
import com.ralvibex.context.Context;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.ResourcePool;
import com.ralvibex.domain.ResourceTemplate;
import com.ralvibex.domain.ResourceTemplateProperties;
import com.ralvibex.domain.RunProcedureResult;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.license.LicenseRequirement;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.BooleanUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * API operation to provision resource pool.
 */
@Api(
   description = "Provision resource pool.",
   xpath = "/responses/response/jobId")
@RestMapping(method = HttpMethod.POST, value = "/jobs", parameters = "request=provisionResourcePool", resource = "job")
@LicenseRequirement(enforceDatabase = true, productName = "ElectricCommander", featureName = "Server")
@Permission(type = SystemObject.class, systemType = "resources", privilege = Privilege.modify, modes = {CrudMode.CREATE})
public class ProvisionResourcePoolOperation extends CreateJobSupport
        implements PrivilegeRequestProvider<OperationContext<ProvisionResourcePoolArguments, ?>> {
    // Matches either a run of whitespace or a single plus sign, so each such match becomes one
    // underscore in the pool name.
    @NonNls
    private static final Pattern WHITESPACE_PLUS_SIGN = Pattern.compile("\\s+|\\+");

    @Lazywired
    private JobStepFactory m_jobStepFactory;
    @Lazywired
    private ProcedureDescriptorContainerFactory m_procedureDescriptorContainerFactory;
    @Lazywired
    private ProcedureDescriptorFactory m_procedureDescriptorFactory;
    @Lazywired
    private ResourcePoolFactory m_resourcePoolFactory;
    @Lazywired
    private ResourceTemplateFactory m_resourceTemplateFactory;

    // Binds the operation to its argument interface and the resourcePool type, and marks it as a
    // create.
    public ProvisionResourcePoolOperation() {
        super(ProvisionResourcePoolArguments.class, Type.resourcePool);
        setMode(CrudMode.CREATE);
    }

    @Override
    public void perform(@NotNull OperationContext context) throws InterruptedException {
        super.perform(context);
        ProvisionResourcePoolArguments args = (ProvisionResourcePoolArguments) context.getArguments();
        // Loads the template named in the arguments; getPrivilegeRequest loads the same template
        // when checking execute rights.
        ResourceTemplate resourceTemplate = (ResourceTemplate) m_entityLocator.loadRequired(context, Type.resourceTemplate);
        String resPoolName = args.getResourcePoolName();
        // parseInt throws NumberFormatException on a non-numeric string, so this relies on
        // validateArguments having accepted the value.
        Integer resourceCount = Integer.parseInt(args.getResourceCount());
        // A null keepOnError argument counts as false, which selects the teardown command in
        // buildCleanupCommand.
        Boolean keepOnError = false;
        if (args.isKeepOnError() != null) {
            keepOnError = args.isKeepOnError();
        }

        ProcedureDescriptorContainer procedureDescriptorContainer =
            m_procedureDescriptorContainerFactory.create(null);

        // Normalizes the name before the duplicate check, so the lookup, the new pool and every
        // parameter use the same name; for example "web  pool+2" becomes "web_pool_2".
        Matcher matcher = WHITESPACE_PLUS_SIGN.matcher(resPoolName);
        resPoolName = matcher.replaceAll("_");

        // A name that differs from an existing pool only before normalization still counts as a
        // duplicate and reaches the exception below.
        if (m_resourcePoolFactory.findByName(resPoolName) == null) {
            ResourcePool resourcePool = m_resourcePoolFactory.create(resPoolName);
            resourcePool.setResourceTemplate(resourceTemplate);
            resourcePool.setOrigin(ResourceTemplateProperties.resTemplate.toString());

            // Runs once the pool has its template and origin.
            m_resourceTemplateFactory.createTearDownPropertyOnResourcePool(context, resourcePool);

            Procedure provisionProcedure = m_resourceTemplateFactory.getCloudProviderProcedure(resourceTemplate);
            Map<String, String> provisionActualParams = m_resourceTemplateFactory.getProvisionActualParameters(resourceTemplate);
            // Writes the pool name and the count into the template's provisioning parameters,
            // under the parameter names read from the cloud provisioning plugin's project.
            updateParamsWithUserValues(context, provisionActualParams, resourceTemplate, resPoolName, resourceCount);

            ProcedureDescriptor provisionProcedureDescriptor =
                m_procedureDescriptorFactory.createProvisionProcedureDescriptor(resourcePool, provisionProcedure,
                    provisionActualParams, null);

            // The provisioning descriptor is always added, and before any configuration
            // descriptor.
            procedureDescriptorContainer.addProcedureDescriptor(provisionProcedureDescriptor, resourceTemplate);

            // A null configuration procedure means the template has no configuration step, so only
            // provisioning is queued.
            Procedure configurationProcedure = m_resourceTemplateFactory.getCfgMgrProcedure(resourceTemplate);
            if (configurationProcedure != null) {
                Map<String, String> configActualParams =
                    m_resourceTemplateFactory.getCfgMgrActualParameters(resourceTemplate, resPoolName);

                ProcedureDescriptor configProcedureDescriptor =
                    m_procedureDescriptorFactory.createConfigProcedureDescriptor(resourcePool, configurationProcedure,
                        configActualParams, null);

                procedureDescriptorContainer.addProcedureDescriptor(configProcedureDescriptor, resourceTemplate);
            }
            // Attaches the error handler after the main steps have been added, so it belongs to
            // the same container job.
            addErrorHandlingProcedure(procedureDescriptorContainer, resPoolName, keepOnError);

            // createContainerJob fills this state object, and the job read on the next lines comes
            // from it.
            JobFactoryState jobFactoryState = m_jobFactory.createFactoryState();
            m_jobFactory.createContainerJob(context, provisionProcedure.getProject(), jobFactoryState,
                procedureDescriptorContainer);

            Job job = jobFactoryState.getJob();

            // The job is stored before a session is created for it and before its state machine is
            // started.
            m_jobFactory.store(jobFactoryState);
            createJobSession(context, job, null);

            // The template's usage count goes up only on this success path, after the job has been
            // stored.
            m_resourceTemplateFactory.increaseUsageCount(resourceTemplate);

            handleStateMachine(context, job, null, false);

            // The outcome carries the UUID of the new job, which the Api annotation exposes as
            // jobId.
            context.setOutcome(new SuccessWithResult(new RunProcedureResult(jobFactoryState.getJob().getUUID())));
        }
        else {
            // Nothing is created when the name is a duplicate; the error reports the normalized
            // name.
            throw EcException.code(ErrorCodes.DuplicateResourcePoolName)
                .message("ResourcePool '%s' already exists", resPoolName)
                .build();
        }
    }

    @Override
    public void validateArguments(@NotNull OperationContext context) throws InterruptedException {
        super.validateArguments(context);

        try {
            // A non-numeric or int-overflowing string throws NumberFormatException, which the
            // catch below maps to the same error as an out-of-range count.
            Integer resourceCount = Integer.parseInt(((ProvisionResourcePoolArguments) context.getArguments())
                    .getResourceCount());

            if (!(resourceCount >= 1 && resourceCount <= Integer.MAX_VALUE)) {
                throw EcException.code(ErrorCodes.InvalidResourceCount)
                        .message("Resource count must be between 1 and %s.", Integer.MAX_VALUE)
                        .build();
            }
        } catch (NumberFormatException ignored) {
            throw EcException.code(ErrorCodes.InvalidResourceCount)
                    .message("Resource count must be between 1 and %s.", Integer.MAX_VALUE)
                    .build();
        }
    }

    // Wraps one command step, built from the pool name and keepOnError, in an error-handling
    // container and attaches it to the main container.
    private void addErrorHandlingProcedure(
            ProcedureDescriptorContainer procedureDescriptorContainer,
            String resPoolName,
            @Nullable Boolean keepOnError) throws InterruptedException {
        String errorStepName = "Handle Provisioning and Configuring Errors";
        ProcedureDescriptor errorProcedureDescriptor = m_procedureDescriptorFactory
            .createCommandProcedureDescriptor(errorStepName, buildCleanupCommand(resPoolName, keepOnError));

        ProcedureDescriptorContainer errorHandlingContainer =
            m_procedureDescriptorContainerFactory.createErrorHandlingContainer(errorProcedureDescriptor);

        procedureDescriptorContainer.addErrorHandlerProcedureDescriptorComponent(errorHandlingContainer);
    }

    // Looks up which parameter names the plugin uses for the pool name and for the count, then
    // writes the user's values into the given map, overwriting any template defaults.
    private void updateParamsWithUserValues(@NotNull Context<?> context, Map<String, String> provisionParameters,
                                            ResourceTemplate resourceTemplate, @NotNull @NonNls String resourcePoolName,
                                            int resourceCount) throws InterruptedException {
        String resourcePoolParameter =
            m_resourceTemplateFactory.getProjectParam(
                context,
                resourceTemplate,
                ResourceTemplateProperties.CLOUD_PROVISIONING_PLUGIN.getValue(),
                ResourceTemplateProperties.cloudProvisionOperation.toString(),
                ResourceTemplateProperties.resourcePoolParam.toString());

        provisionParameters.put(resourcePoolParameter, resourcePoolName);

        String countParameter =
            m_resourceTemplateFactory.getProjectParam(
                context,
                resourceTemplate,
                ResourceTemplateProperties.CLOUD_PROVISIONING_PLUGIN.getValue(),
                ResourceTemplateProperties.cloudProvisionOperation.toString(),
                ResourceTemplateProperties.countParam.toString());

        // A count of 0 or less leaves whatever count value the template supplied; counts that pass
        // validateArguments are always at least 1, so they are written.
        if (resourceCount > 0) {
            provisionParameters.put(countParameter, Integer.toString(resourceCount));
        }
    }

    @NotNull
    @Override
    public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<ProvisionResourcePoolArguments, ?> context)
        throws InterruptedException {
        // Starts from an empty request and adds a single requirement.
        PrivilegeRequest request = PrivilegeRequest.empty();

        ResourceTemplate resourceTemplate = (ResourceTemplate) m_entityLocator.loadRequired(context, Type.resourceTemplate);
        // Running the provisioning job needs execute on the template, in addition to what the
        // class-level Permission annotation states.
        request = request.add(PrivilegeRequest.singleton(resourceTemplate, Privilege.execute));

        return request;
    }

    // Builds the ectool command that the error step runs, with the pool name passed through
    // StringUtil.quote.
    private static String buildCleanupCommand(String resourcePoolName, @Nullable Boolean keepOnError) {
        String errorHandlingCmd;
        // True keeps the pool but disables it with modifyResourcePool; false or null tears the
        // pool down by name.
        if (BooleanUtils.isTrue(keepOnError)) {
            String cmdFormat = "ectool modifyResourcePool %s --resourcePoolDisabled 1";
            errorHandlingCmd = String.format(cmdFormat, StringUtil.quote(resourcePoolName));
        } else {
            String cmdFormat = "ectool tearDown --resourcePoolName %s";
            errorHandlingCmd = String.format(cmdFormat, StringUtil.quote(resourcePoolName));
        }
        return errorHandlingCmd;
    }
}
