/*
 * Handles create and update requests for email notifiers attached to jobs, procedures, procedure
 * steps, workflow state definitions and workflow states, as the REST mappings show.
 * validateArguments rejects invalid argument combinations. perform loads the named notifier, or
 * marks deploy notification enabled on the container chain and creates one, then applies each
 * argument that was supplied. When a notification type or environment names are given,
 * createModifyDeployProperties writes them under the notifier's ec_deploy sheet, and
 * buildCondition reads them back to replace the notifier's condition with a generated javascript
 * expression. getPrivilegeRequest asks for read access on the container when creating and modify
 * access on the notifier when updating.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.dao.EnvironmentFactory;
import com.ralvibex.context.Context;
import com.ralvibex.dao.PropertyAccessor;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.ApplicationImpl;
import com.ralvibex.domain.DeployProperties;
import com.ralvibex.domain.EmailNotifier;
import com.ralvibex.domain.EmailNotifierContainer;
import com.ralvibex.domain.EventType;
import com.ralvibex.domain.NotificationType;
import com.ralvibex.domain.ProcessImpl;
import com.ralvibex.domain.ProcessStep;
import com.ralvibex.domain.ProcessStepImpl;
import com.ralvibex.domain.PropertyContainer;
import com.ralvibex.domain.State;
import com.ralvibex.domain.StateDefinition;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCode;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.subscriptions.EventSubscriptionFactory;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.PropertyException;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One class serves both CREATE and UPDATE; getMode() and context.getMode() choose the branch in
 * validation, subscriptions and privilege checks.
 */
@Apis({
        @Api(
                description = "Create an EmailNotifier on a property sheet container specified by an emailNotifierSelector.",
                mode = CrudMode.CREATE,
                wrap = true,
                auxArgs = {
                        "formattingTemplateFile"
                }
        ),
        @Api(
                description = "Modify an EmailNotifier on a property sheet container specified by an emailNotifierSelector.",
                mode = CrudMode.UPDATE,
                wrap = true,
                auxArgs = {
                        "formattingTemplateFile"
                }
        )
})
@DslMapping(method = "emailNotifier", positionalArguments = {"notifierName"})
@RestMappings({
        // POSTs
        @RestMapping(
                value = "/jobs/{jobId}/emailNotifiers",
                method = HttpMethod.POST
        ),
        @RestMapping(
                value = "/projects/{projectName}/procedures/{procedureName}/emailNotifiers",
                method = HttpMethod.POST
        ),
        @RestMapping(
                value = "/projects/{projectName}/procedures/{procedureName}/steps/{stepName}/emailNotifiers",
                method = HttpMethod.POST
        ),
        @RestMapping(
                value = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions/{stateDefinitionName}/emailNotifiers",
                method = HttpMethod.POST
        ),
        @RestMapping(
                value = "/projects/{projectName}/workflows/{workflowName}/states/{stateName}/emailNotifiers",
                method = HttpMethod.POST
        ),
        // PUTs
        @RestMapping(
                value = "/jobs/{jobId}/emailNotifiers/{notifierName}",
                method = HttpMethod.PUT
        ),
        @RestMapping(
                value = "/projects/{projectName}/procedures/{procedureName}/emailNotifiers/{notifierName}",
                method = HttpMethod.PUT
        ),
        @RestMapping(
                value = "/projects/{projectName}/procedures/{procedureName}/steps/{stepName}/emailNotifiers/{notifierName}",
                method = HttpMethod.PUT
        ),
        @RestMapping(
                value = "/projects/{projectName}/workflowDefinitions/{workflowDefinitionName}/stateDefinitions/{stateDefinitionName}/emailNotifiers/{notifierName}",
                method = HttpMethod.PUT
        ),
        @RestMapping(
                value = "/projects/{projectName}/workflows/{workflowName}/states/{stateName}/emailNotifiers/{notifierName}",
                method = HttpMethod.PUT
        ),

})
public class CreateOrModifyEmailNotifierOperation extends AbstractEmailNotifierOperation implements PrivilegeRequestProvider {

    // Joins environment names when they are stored in ec_deploy/ec_environmentNames and splits
    // them again in buildCondition. split takes a regex, so buildCondition escapes it with a
    // backslash; a bare "|" would match the empty string at every position.
    @NonNls
    private static final String ENVIRONMENTS_SEPARATOR = "|";
    // Used only when user or group names are supplied.
    @Lazywired
    private EventSubscriptionFactory m_eventSubscriptionFactory;

    @Lazywired
    protected PropertyAccessor m_propertyAccessor;

    @Lazywired
    protected EnvironmentFactory m_environmentFactory;

    public CreateOrModifyEmailNotifierOperation() {
        super(CreateOrModifyEmailNotifierArguments.class);
    }


    // Runs only when the container has no notifiers yet, so it fires for the first notifier only.
    // It then sets the deploy notifier status to "1" on the container and on every ancestor: an
    // application gets one write, a process gets two (itself and its application), and a step gets
    // three (step, process, application). Any other container type is left untouched. The checks
    // test the concrete Impl classes, then cast to the interfaces.
    public void enableNotificationOnFirst(@NotNull Context<?> context, EmailNotifierContainer container) throws PropertyException, InterruptedException {
        if (container instanceof ApplicationImpl) {
            Application application = (Application) container;
            if (CollectionUtil.isEmpty(application.getEmailNotifiers())) {
                enableNotification(context, application);
            }
        }
        if (container instanceof ProcessImpl) {
            ProcessImpl process = (ProcessImpl) container;
            if (CollectionUtil.isEmpty(process.getEmailNotifiers())) {
                enableNotification(context, process);
                enableNotification(context, process.getApplication());
            }
        }
        if (container instanceof ProcessStepImpl) {
            ProcessStep processStep = (ProcessStep) container;
            if (CollectionUtil.isEmpty(processStep.getEmailNotifiers())) {
                enableNotification(context, processStep);
                enableNotification(context, processStep.getProcess());
                enableNotification(context, processStep.getProcess().getApplication());
            }
        }
    }


    @Override
    public void perform(@NotNull OperationContext context) throws InterruptedException {

        super.perform(context);

        CreateOrModifyEmailNotifierArguments args = (CreateOrModifyEmailNotifierArguments) context.getArguments();

        // Null means no notifier of that name exists on the container, so one is created below.
        EmailNotifier notifier = (EmailNotifier) m_entityLocator.load(context);

        String name = args.getNotifierName();
        if (notifier == null) {
            EmailNotifierContainer container = (EmailNotifierContainer) m_entityLocator.loadRequiredContainer(context);
            try {
                // Must run before create, because the emptiness test on the container's notifier
                // list is what identifies the first notifier.
                enableNotificationOnFirst(context, container);
            } catch (PropertyException e) {
                // A bad property path is rethrown as an EcException that keeps the original error
                // code and cause.
                ErrorCode errorCode = e.getErrorCode();
                String message = e.getMessage();
                throw EcException.code(errorCode).
                        cause(e).
                        message("Invalid property path: %s", message).
                        build();
            }

            notifier = m_emailNotifierFactory.create(context, container, name, context.getUserName());
        }

        String condition = args.getCondition();
        String emailConfigName = args.getConfigName();
        String description = args.getDescription();
        String destinations = args.getDestinations();
        EventType eventType = args.getEventType();
        String formattingTemplate = args.getFormattingTemplate();
        NotificationType type = args.getNotificationType();
        Collection<String> environmentNames = args.getEnvironmentNames();

        // Each field is set only when its argument is non-null, so an update leaves unspecified
        // fields as they were. An empty string still counts as supplied.
        if (condition != null) {
            notifier.setCondition(condition);
        }

        if (emailConfigName != null) {
            notifier.setEmailConfigName(emailConfigName);
        }

        if (description != null) {
            notifier.setDescription(description);
        }

        if (destinations != null) {
            notifier.setDestinations(destinations);
        }

        if (eventType != null) {
            notifier.setEventType(eventType);
        }

        if (formattingTemplate != null) {
            notifier.setFormattingTemplate(formattingTemplate);
        }

        String newName = args.getNewName();
        // Renaming happens after the field updates and only for a non-empty new name.
        if (!StringUtil.isEmpty(newName)) {
            m_emailNotifierFactory.rename(context, notifier, newName);
        }

        // Subscriptions are touched only if either list is given. CREATE builds new ones; every
        // other mode modifies the existing ones.
        if (args.getUserNames() != null || args.getGroupNames() != null){
            if (context.getMode() == CrudMode.CREATE) {
                m_eventSubscriptionFactory.createEventSubscriptions(notifier, args.getUserNames(), args.getGroupNames());
            } else {
                m_eventSubscriptionFactory.modifyEventSubscriptions(notifier, args.getUserNames(), args.getGroupNames());
            }
        }

        // A notification type or at least one environment name switches to deploy-driven
        // conditions. The condition set above is then overwritten with buildCondition's result,
        // which is null when ec_deploy holds neither property, for example after type always and
        // environment NULL have deleted both.
        if (type != null || (environmentNames != null && !environmentNames.isEmpty())) {
            createModifyDeployProperties(context, notifier, type, environmentNames);
            String deployCondition = buildCondition(context, notifier);
            notifier.setCondition(deployCondition);
        }

        context.setOutcome(new SuccessWithResult(notifier));
    }

    @Override
    public void validateArguments(@NotNull OperationContext context) throws InterruptedException {
        super.validateArguments(context);

        CrudMode mode = getMode();

        CreateOrModifyEmailNotifierArguments args = (CreateOrModifyEmailNotifierArguments) context.getArguments();

        // Both modes load the container so onEnter can be limited to state definitions and states.
        if (mode ==  CrudMode.CREATE || mode == CrudMode.UPDATE) {
            EmailNotifierContainer container = (EmailNotifierContainer) m_entityLocator.loadRequiredContainer(context);
            EventType eventType = args.getEventType();
            if (eventType != null && eventType == EventType.onEnter) {
                // Additional check for onEnter
                // it's possible only for state definitions or states
                if (!(container instanceof StateDefinition) && !(container instanceof State)) {
                    throw EcException
                            .code(ErrorCodes.InvalidEventType)
                            .
                                    location(context.getArgumentSource(ArgumentName.eventType)).
                                    message("onEnter is only allowed for state definitions and states.").
                                    build();
                }
            }
        }

        String destinations = args.getDestinations();
        // CREATE requires a non-empty formatting template and destinations; its destinations check
        // tests only for null or length zero. UPDATE accepts null destinations as "unchanged" but
        // rejects empty or whitespace-only text.
        switch (mode) {
            case CREATE:
                String formattingTemplate = args.getFormattingTemplate();
                if (StringUtil.isEmpty(formattingTemplate)) {
                    throw EcException
                            .code(ErrorCodes.InvalidFormattingTemplate).
                                    location(context.getArgumentSource(ArgumentName.formattingTemplate)).
                                    message("No formatting template specified.")
                            .build();
                }
                if (destinations == null || destinations.isEmpty()) {
                    throw EcException
                            .code(ErrorCodes.InvalidDestinations)
                            .location(context.getArgumentSource(ArgumentName.destinations))
                            .message("No destinations specified or destinations value is an empty string")
                            .build();
                }
                break;
            case UPDATE:
                if (destinations != null && (destinations.isEmpty() || destinations.trim().isEmpty())) {
                    throw EcException
                            .code(ErrorCodes.InvalidDestinations)
                            .location(context.getArgumentSource(ArgumentName.destinations))
                            .message("The destinations attribute value cannot be an empty string")
                            .build();
                }
                break;
        }
        // Additional check on process and process step name combination
        // process name must be specified if process step name is specified as well
        String processStepName = args.getProcessStepName();
        String processName = args.getProcessName();
        String applicationName = args.getApplicationName();

        if (StringUtil.isNotEmpty(processStepName) && StringUtil.isEmpty(processName)) {
            throw EcException
                    .code(ErrorCodes.MissingArgument)
                    .location(context.getArgumentSource(ArgumentName.destinations))
                    .message("Process must be specified if process step is specified")
                    .build();
        }

        // Additional check on stage and task combination
        // stage or gate type must be specified if task is specified
        String taskName = args.getTaskName();
        String stageName = args.getStageName();
        args.getGateType();

        if (StringUtil.isNotEmpty(taskName) && StringUtil.isEmpty(stageName) && args.getGateType() == null) {
            throw EcException
                    .code(ErrorCodes.MissingArgument)
                    .location(context.getArgumentSource(ArgumentName.destinations))
                    .message("Stage or gate type must be specified if task is specified")
                    .build();
        }
        String condition = args.getCondition();
        // A notifier tied to an application may not take an explicit condition together with the
        // application name.
        if (StringUtil.isNotEmpty(applicationName) && StringUtil.isNotEmpty(condition)) {
            throw EcException
                    .code(ErrorCodes.InvalidOperationArguments)
                    .location(context.getArgumentSource(ArgumentName.condition))
                    .message("%s can not be defined if notifier related to deploy", ArgumentName.condition)
                    .build();
        }
        // Duplicates are checked before existence; for example ["qa", "qa"] fails here. Each
        // remaining name must resolve through findByName, except "NULL" in any case, which
        // createModifyDeployProperties treats as a request to clear the stored environments.
        Collection<String> envNames = args.getEnvironmentNames();
        if (envNames != null) {
            Collection<String> duplicates = CollectionUtil.getDuplicates(envNames);
            if (!duplicates.isEmpty()) {
                throw EcException
                        .code(ErrorCodes.DuplicateEnvironmentName)
                        .location(context.getArgumentSource(ArgumentName.environmentNames))
                        .message("Duplicate environment names found: %s", duplicates.toString())
                        .build();
            }
            for (String envName : envNames) {
                if (!"NULL".equalsIgnoreCase(envName)) {
                    if (m_environmentFactory.findByName(envName) == null) {
                        throw EcException
                                .code(ErrorCodes.NoSuchEnvironment)
                                .location(context.getArgumentSource(ArgumentName.environmentNames))
                                .message("Environment %s not found", envName)
                                .build();
                    }
                }
            }
        }
    }

    // Reads the ec_deploy properties back from the notifier, using extended search and expansion,
    // and composes a javascript condition from them. Example: stored environments "qa|prod", type
    // failure and no step name give "$[/javascript myJob.outcome == 'error' && (myEnvironment.name
    // == 'qa' || myEnvironment.name == 'prod') ]". With neither property present it returns null.
    private String buildCondition(
            @NotNull OperationContext<CreateOrModifyEmailNotifierArguments, EmailNotifier> context,
            @NotNull EmailNotifier notifier) throws InterruptedException {
        CreateOrModifyEmailNotifierArguments args = context.getArguments();
        Collection <String> envChecks = new ArrayList<String>();
        try {
            String environmentNamesProperty = m_propertyAccessor
                    .createLookup()
                    .setPrivileges(Privilege.read)
                    .setContext(notifier)
                    .setPath("ec_deploy/ec_environmentNames")
                    .setExtendedSearch()
                    .setExpand()
                    .getString(context);
            if (StringUtil.isNotEmpty(environmentNamesProperty)) {
                // Each name becomes one equality test, and the tests are later joined with " || ".
                String[] environmentNames = environmentNamesProperty.split("\\" + ENVIRONMENTS_SEPARATOR);
                for (String environmentName : environmentNames) {
                    envChecks.add(String.format("myEnvironment.name == '%s'", environmentName));
                }
            }
        } catch (PropertyException e) {
            // A missing property only means there is no environment filter; any other property
            // error is rethrown.
            ErrorCode errorCode = e.getErrorCode();
            if (errorCode != ErrorCodes.NoSuchProperty) {
                throw EcException
                        .code(errorCode)
                        .location(context.getArgumentSource(ArgumentName.propertyName))
                        .message(e.getMessage())
                        .build();
            }
        }
        String envCondition = envChecks.isEmpty() ? null : StringUtil.join(envChecks, " || ");
        String outcomeCondition = null;
        // A process step name makes the outcome test refer to the step rather than the whole job.
        String jobType = StringUtil.isNotEmpty(args.getProcessStepName()) ? "myJobStep" : "myJob";
        try {
            String notificationType = m_propertyAccessor
                    .createLookup()
                    .setPrivileges(Privilege.read)
                    .setContext(notifier)
                    .setPath("ec_deploy/ec_notificationType")
                    .setExtendedSearch()
                    .setExpand()
                    .getString(context);
            if (StringUtil.isNotEmpty(notificationType)) {
                String outcome = notificationType;
                // failure maps to the outcome value error and success stays success. Any other
                // stored text is used verbatim.
                if ("failure".equals(notificationType)) {
                    outcome = "error";
                } else if ("success".equals(notificationType)) {
                    outcome = "success";
                }
                outcomeCondition = String.format("%s.outcome == '%s'", jobType, outcome);
            }
        } catch (PropertyException e) {
            ErrorCode errorCode = e.getErrorCode();
            if (errorCode != ErrorCodes.NoSuchProperty) {
                throw EcException
                        .code(errorCode)
                        .location(context.getArgumentSource(ArgumentName.propertyName))
                        .message(e.getMessage())
                        .build();
            }
        }
        StringBuilder combinedCondition = new StringBuilder("");
        // outcome condition
        if (StringUtil.isNotEmpty(outcomeCondition)) {
            combinedCondition.append(outcomeCondition);
        }
        // environment condition
        if (StringUtil.isNotEmpty(envCondition)) {
            // Several environment tests are wrapped in parentheses after the outcome test, because
            // && binds tighter than ||. Without the parentheses, the outcome filter would apply
            // only to the first environment.
            if (StringUtil.isNotEmpty(combinedCondition)) {
                combinedCondition.append(" && ");
                if (envChecks.size() > 1) {
                    combinedCondition.append("(");
                    combinedCondition.append(envCondition);
                    combinedCondition.append(")");
                } else {
                    combinedCondition.append(envCondition);
                }
            } else {
                combinedCondition.append(envCondition);
            }
        }
        String condition = null;
        // Stays null when neither part exists, so the caller clears the condition instead of
        // setting an empty expression.
        if (StringUtil.isNotEmpty(combinedCondition)) {
            condition = "$[/javascript " + combinedCondition + " ]";
        }
        return condition;
    }

    // Writes the requested deploy settings under the notifier's ec_deploy sheet, which
    // buildCondition reads afterwards. Property errors become EcExceptions; an invalid property
    // context is reported as an invalid property sheet specification.
    private void createModifyDeployProperties(
            @NotNull OperationContext<CreateOrModifyEmailNotifierArguments, EmailNotifier> context,
            @NotNull EmailNotifier emailNotifier,
            @Nullable NotificationType type,
            @Nullable Collection<String> environmentNames) throws InterruptedException {

        try {
            // The ec_deploy path itself is written first, ahead of the child properties below it.
            m_propertyAccessor.createLookup()
                    .setPrivileges(Privilege.modify)
                    .setContext(emailNotifier)
                    .setPath("ec_deploy")
                    .setValue(context, null, null);
            if (type != null) {
                // always means no outcome filter, so the stored type is removed and buildCondition
                // emits no outcome test.
                if (type == NotificationType.always) {
                    deleteDeployProperty(context, "ec_notificationType");
                } else {
                    m_propertyAccessor.createLookup()
                            .setPrivileges(Privilege.modify)
                            .setContext(emailNotifier)
                            .setPath("ec_deploy/ec_notificationType")
                            .setValue(context, type.toString(), null);
                }
            }
            if (environmentNames != null && !environmentNames.isEmpty()) {
                // Only the first element is checked for "NULL"; if it matches, the stored list is
                // deleted. Otherwise the whole list is stored joined, so ["qa", "prod"] becomes
                // "qa|prod".
                String firstValue = environmentNames.iterator().next();
                if ("NULL".equalsIgnoreCase(firstValue)) {
                    deleteDeployProperty(context, "ec_environmentNames");
                } else {
                    m_propertyAccessor.createLookup()
                            .setPrivileges(Privilege.modify)
                            .setContext(emailNotifier)
                            .setPath("ec_deploy/ec_environmentNames")
                            .setValue(context, StringUtil.join(environmentNames, ENVIRONMENTS_SEPARATOR), null);
                }
            }
        } catch (PropertyException e) {
            ErrorCode errorCode = e.getErrorCode();
            if (errorCode == ErrorCodes.InvalidPropertyContext) {
                throw EcException
                        .code(ErrorCodes.InvalidPropertySheetSpecification)
                        .message(e.getMessage())
                        .build();
            } else {
                throw EcException
                        .code(errorCode)
                        .location(context.getArgumentSource(ArgumentName.propertyName))
                        .message(e.getMessage())
                        .build();
            }
        }
    }

    // Looks the notifier up again through m_entityLocator rather than taking it as a parameter. It
    // does nothing when no notifier is found or the notifier has no ec_deploy sheet.
    private void deleteDeployProperty(
            @NotNull OperationContext<CreateOrModifyEmailNotifierArguments, EmailNotifier> context,
            @NonNls String propertyName) throws InterruptedException {
        EmailNotifier notifier = (EmailNotifier) m_entityLocator.load(context);
        if (notifier == null) {
            return;
        }
        PropertyContainer deployPropertySheet = (PropertyContainer)notifier.getProperty("ec_deploy");
        if (deployPropertySheet != null) {
            deployPropertySheet.deleteProperty(propertyName);
        }
    }

    // Marks the container by setting the deploy notifier status property to "1";
    // enableNotificationOnFirst applies it along the container chain.
    private void enableNotification(@NotNull Context<?> context, @NotNull EmailNotifierContainer container) throws InterruptedException, PropertyException {
        m_propertyAccessor
                .createLookup()
                .setPrivileges(Privilege.modify)
                .setContext(container)
                .setPath(DeployProperties.DEPLOY_ROOT_PROP + "/" + DeployProperties.NOTIFIER_STATUS_PROP)
                .setValue(context, "1", null);
    }

    // CREATE needs read access on the container, since the notifier does not exist yet. UPDATE
    // needs modify access on the existing notifier. Any other mode throws IllegalStateException.
    @NotNull
    public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<CreateOrModifyEmailNotifierArguments, EmailNotifier> context) throws InterruptedException {
        switch (getMode()) {
            case CREATE:
                return PrivilegeRequest.singleton(m_entityLocator.loadRequiredContainer(context), Privilege.read);
            case UPDATE:
                return PrivilegeRequest.singleton(m_entityLocator.loadRequired(context), Privilege.modify);
            default:
                throw new IllegalStateException("Unexpected mode: " + getMode());
        }
    }

    // The raw Context overload casts to OperationContext and delegates. The null check enforces
    // the @NotNull contract at run time.
    @NotNull
    public PrivilegeRequest getPrivilegeRequest(@NotNull Context context) throws InterruptedException {
        PrivilegeRequest privilegeRequest = (getPrivilegeRequest((OperationContext) context));
        if (privilegeRequest == null)
            throw new IllegalStateException(String.format("@NotNull method %s.getPrivilegeRequest must not return null",
                    "com/ralvibex/commander/api/CreateOrModifyEmailNotifierOperation"));
        return privilegeRequest;
    }
}
