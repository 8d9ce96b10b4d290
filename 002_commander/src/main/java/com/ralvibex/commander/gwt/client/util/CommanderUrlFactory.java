/*
 * Builds the URLs and GWT link widgets that lead to Commander pages, dialogs and access control
 * screens. Each object kind has a path-token helper that returns a flat array of segment and name
 * pairs. The URL methods pass an Action, or a literal page name, together with those tokens to
 * CommanderUrlBuilder.createLinkUrl, add query parameters with setParameter and finish with
 * buildString. The link methods wrap the resulting string in an Anchor, and the overloads that
 * take domain objects only read fields through getters before delegating. Everything is static and
 * no state is kept between calls, so the methods can be called in any order.
 */
package com.ralvibex.commander.gwt.client.util;

import com.ralvibex.commander.client.domain.Artifact;
import com.ralvibex.commander.client.domain.ArtifactVersion;
import com.ralvibex.commander.client.domain.EmailNotifier;
import com.ralvibex.commander.client.domain.Gateway;
import com.ralvibex.commander.client.domain.Job;
import com.ralvibex.commander.client.domain.ObjectType;
import com.ralvibex.commander.client.domain.Procedure;
import com.ralvibex.commander.client.domain.PropertyType;
import com.ralvibex.commander.client.domain.Severity;
import com.ralvibex.commander.client.domain.State;
import com.ralvibex.commander.client.domain.StateDefinition;
import com.ralvibex.commander.client.domain.Transition;
import com.ralvibex.commander.client.domain.TransitionDefinition;
import com.ralvibex.commander.client.domain.Workflow;
import com.ralvibex.commander.client.domain.WorkflowDefinition;
import com.ralvibex.commander.client.domain.Zone;
import com.ralvibex.commander.client.util.StringUtil;
import com.ralvibex.commander.gwt.client.BrowserContext;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeUri;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates URLs and links for all the well-known Commander pages and dialogs.
 */
public class CommanderUrlFactory {

    /**
     * Action names passed to CommanderUrlBuilder.createLinkUrl to choose the target page.
     * createArtifactVersionPathTokens also uses artifactVersions through toString, which for an
     * enum constant is its name, so renaming that constant changes the first segment of every
     * artifact version path.
     */
    public enum Action {
        accessControl,
        artifactVersionDetails,
        artifactVersions,
        editArtifact,
        editArtifactVersion,
        editCredential,
        editEmailNotifier,
        editFormalParameter,
        editNestedSheet,
        editProperty,
        editSchedule,
        editStateDefinition,
        editStep,
        editTransitionDefinition,
        emailConfigurations,
        jobDetails,
        jobStepDetails,
        procedureDetails,
        projectDetails,
        repositories,
        runProcedure,
        runWorkflow,
        stateDefinitionDetails,
        stateDetails,
        stateTransitionDetails,
        transitionWorkflow,
        workflowDefinitionDetails,
        workflowDetails,
        workflowLog
    }

    /**
     * Tab values for the job details page. setParameter receives tabGroup.toString(), which is the
     * constant's name, so renaming a constant here or in the other TabGroup enums changes the
     * value that is written into the URL.
     */
    public enum JobDetailsTabGroup {
        stepTableHeader,
        diagnosticHeader,
        parameterTableHeader,
        properties,
        emailNotifiersHeader
    }

    /**
     * Tab values for the job step details page, sent under tabGroup by createJobStepDetailsUrl.
     * Some names match JobDetailsTabGroup constants, but the two enums are separate types and
     * cannot be swapped.
     */
    public enum JobStepDetailsTabGroup {
        generalHeader,
        diagnosticHeader,
        properties,
        emailNotifiersHeader
    }

    /**
     * Query parameter keys for setParameter. Several methods below pass the same keys as string
     * literals, for example "s" and "ss" in createArtifactsUrl and "s" in createJobDetailsSafeUri.
     * Renaming a constant here does not change those literal call sites.
     */
    public enum Parameter {
        accessControlDisplayType,
        containerId,
        eventType,
        formalParameterName,
        jobId,
        jobName,
        notifierName,
        objectType,
        propertyName,
        propertySheetId,
        redirectTo,
        refreshAction,
        runNow,
        setSeverityFilter,
        s,
        ss,
        startingState,
        stateName,
        stepName,
        tabGroup,
        workflowName
    }

    /**
     * Tab values for the project details page. createProjectDetailsUrl sends one under tabGroup
     * only when the argument is non-null.
     */
    public enum ProjectDetailsTabGroup {
        proceduresHeader,
        workflowDefinitionsHeader,
        jobsHeader,
        workflowsHeader,
        schedulesHeader,
        credentialsHeader,
        properties,
        reportsHeader,
        artifactVersionsHeader
    }

    /**
     * Tab values for the state definition details page. Only the four-argument
     * createStateDefinitionDetailsUrl sets them, and the link method delegates to that overload.
     */
    public enum StateDefinitionDetailsTabGroup {
        actionHeader,
        transitionDefsHeader,
        parametersHeader,
        notificationsHeader,
        properties
    }

    /**
     * Private so the class is never instantiated, since every member is static.
     */
    private CommanderUrlFactory() {
    }

    /**
     * Converts the ObjectType with toString and delegates, so a given ObjectType and its string
     * form produce identical URLs.
     */
    @NotNull
    public static CommanderUrlBuilder createAccessControlUrl(String[] pathTokens, @NotNull ObjectType objectType) {
        return createAccessControlUrl(pathTokens, objectType.toString());
    }

    /**
     * Every access control URL in this class starts here. The path tokens locate the object and
     * objectType names its kind. The builder is returned unbuilt so that callers can add extra
     * parameters, such as notifier or state names, before calling buildString.
     */
    @NotNull
    public static CommanderUrlBuilder createAccessControlUrl(String[] pathTokens, @NonNls String objectType) {
        CommanderUrlBuilder urlBuilder = CommanderUrlBuilder.createLinkUrl(Action.accessControl, pathTokens);
        urlBuilder.setParameter(Parameter.objectType, objectType);
        return urlBuilder;
    }

    /**
     * Only the artifact's name is used, as the single identifying token.
     */
    public static String createArtifactAccessControlUrl(@NotNull Artifact artifact) {
        return createArtifactAccessControlUrl(artifact.getName());
    }

    /**
     * Example: artifactName "lib" gives the path tokens {"artifacts", "lib"}, with objectType
     * taken from ObjectType.artifact's string form.
     */
    public static String createArtifactAccessControlUrl(String artifactName) {
        return
            createAccessControlUrl(createArtifactPathTokens(artifactName), ObjectType.artifact)
            .buildString();
    }

    /**
     * A plain Anchor with an href, so a click navigates the current window. createEditPropertyLink
     * works differently and opens a separate window.
     */
    @NotNull
    public static Anchor createArtifactDetailsLink(String linkText, String artifactName) {
        return new Anchor(linkText, createArtifactDetailsUrl(artifactName));
    }

    /**
     * Uses the literal page name "artifactDetails" because Action has no matching constant. The
     * path is the same as the artifact's edit and access control URLs.
     */
    public static String createArtifactDetailsUrl(String artifactName) {
        return CommanderUrlBuilder.createLinkUrl("artifactDetails", createArtifactPathTokens(artifactName))
            .buildString();
    }

    /**
     * Example: "lib" yields {"artifacts", "lib"}. Path tokens always alternate a collection
     * segment and a name.
     */
    @NonNls @NotNull
    public static String[] createArtifactPathTokens(String artifactName) {
        return new String[] {"artifacts", artifactName};
    }

    /**
     * Has no path tokens and uses literal parameter keys. Both s and ss are set to "Artifacts".
     */
    public static String createArtifactsUrl() {
        return CommanderUrlBuilder.createLinkUrl("artifacts").setParameter("s", "Artifacts")
            .setParameter("ss", "Artifacts").buildString();
    }

    /**
     * Delegates using only the version's name.
     */
    public static String createArtifactVersionAccessControlUrl(@NotNull ArtifactVersion artifactVersion) {
        return createArtifactVersionAccessControlUrl(artifactVersion.getName());
    }

    public static String createArtifactVersionAccessControlUrl(String artifactVersionName) {
        return
            createAccessControlUrl(createArtifactVersionPathTokens(artifactVersionName), ObjectType.artifactVersion)
            .buildString();
    }

    /**
     * Link text is caller-supplied here, unlike most link helpers below, which default it to the
     * object's name.
     */
    @NotNull
    public static Anchor createArtifactVersionDetailsLink(String linkText, String artifactVersionName) {
        return new Anchor(linkText, createArtifactVersionDetailsUrl(artifactVersionName));
    }

    /**
     * Uses the same path as the version's access control and edit URLs, with s set to "Artifacts"
     * and ss set to "Artifact Versions".
     */
    public static String createArtifactVersionDetailsUrl(String artifactVersionName) {
        CommanderUrlBuilder url =
            CommanderUrlBuilder.createLinkUrl(Action.artifactVersionDetails,
                createArtifactVersionPathTokens(artifactVersionName));
        return url.setParameter(Parameter.s, "Artifacts")
                  .setParameter(Parameter.ss, "Artifact Versions")
                  .buildString();
    }

    /**
     * The first token is the artifactVersions action name as text, so every version URL in this
     * class shares the path {artifactVersions, name}.
     */
    @NotNull
    public static String[] createArtifactVersionPathTokens(String artifactVersionName) {
        return new String[] {Action.artifactVersions.toString(), artifactVersionName};
    }

    /**
     * A list page with no path tokens and no s or ss parameters, unlike createArtifactsUrl and
     * createRepositoriesUrl.
     */
    public static String createArtifactVersionsUrl() {
        return CommanderUrlBuilder.createLinkUrl(Action.artifactVersions).buildString();
    }

    /**
     * Shows a calling state as two links separated by a colon label: the workflow, then the state
     * within it. Both links go through the project-scoped details URLs.
     */
    @NotNull
    public static HorizontalPanel createCallingStateLink(@NotNull String callingStatePath) {
        // The tokenized path must hold the project name at index 2, the workflow name at 4 and the
        // state name at 6. If the list has fewer than seven entries, get throws
        // IndexOutOfBoundsException.
        List<String> pathTokens = BrowserContext.tokenizePath(callingStatePath);
        // The assert is checked only when assertions are enabled. Otherwise a null list fails at
        // the first get with a NullPointerException.
        assert pathTokens != null;
        String projectName = pathTokens.get(2);
        String workflowName = pathTokens.get(4);
        String stateName = pathTokens.get(6);
        HorizontalPanel panel = new HorizontalPanel();
        panel.addStyleName("spacedTable");
        panel.add(createWorkflowDetailsLink(projectName, workflowName));
        panel.add(new Label(":"));
        panel.add(createStateDetailsLink(projectName, workflowName, stateName));
        return panel;
    }

    /**
     * The href may be null, because createCallingStateSearchUrl returns null when the state has
     * neither a subprocedure nor a subworkflow definition.
     */
    @NotNull
    public static Anchor createCallingStateSearchLink(String linkText, @NotNull State callingState) {
        return new Anchor(linkText, createCallingStateSearchUrl(callingState));
    }

    /**
     * Builds a search-builder URL that lists the jobs or workflows whose callingStateId equals
     * this state's id, sorted newest first by createTime.
     */
    @Nullable
    public static String createCallingStateSearchUrl(@NotNull State callingState) {
        String subProc = callingState.getSubprocedure();
        String subWorkflowDef = callingState.getSubworkflowDefinition();
        ObjectType searchObjType;
        // A non-empty subprocedure takes precedence, so a state with both fields set is searched
        // as jobs. With neither set there is nothing to search, and null is returned instead of a
        // URL.
        if (!StringUtil.isEmpty(subProc)) {
            searchObjType = ObjectType.job;
        }
        else if (!StringUtil.isEmpty(subWorkflowDef)) {
            searchObjType = ObjectType.workflow;
        }
        else {
            return null;
        }
        // The filter keys depend on the type. For a job the prefix becomes "filtersJob", so the
        // first filter uses filtersJob1_custom_name, filtersJob1_custom_operator and
        // filtersJob1_custom_operand1. For a workflow the keys start with filtersWorkflow1.
        String filterNamePrefix = "filters";
        filterNamePrefix += (searchObjType == ObjectType.job) ? "Job" : "Workflow";
        CommanderUrlBuilder urlBuilder = CommanderUrlBuilder.createLinkUrl("searchBuilder");
        // Worked example: a job-launching state with id 42 yields objectType=job,
        // filtersJob1_custom_name=callingStateId, filtersJob1_custom_operator=equals,
        // filtersJob1_custom_operand1=42, maxIds=10000 and maxResults=20. filtersJob_custom_last
        // and sort_last are both the fixed text "2".
        urlBuilder.setParameter("formId", "editSearch")
            .setParameter("objectType", searchObjType.toString())
            .setParameter("maxIds", "10000")
            .setParameter("maxResults", "20")
            .setParameter(filterNamePrefix + "1_custom_name", "callingStateId")
            .setParameter(filterNamePrefix + "1_custom_operator", "equals")
            .setParameter(filterNamePrefix + "1_custom_operand1", String.valueOf(callingState.getId()))
            .setParameter("sort1_name", "createTime")
            .setParameter("sort1_order", "descending")
            .setParameter(filterNamePrefix + "_custom_last", "2")
            .setParameter("sort_last", "2");
        return urlBuilder.buildString();
    }

    /**
     * Edit page for an artifact, on the same {"artifacts", name} path as its details page.
     */
    public static String createEditArtifactUrl(String artifactName) {
        return CommanderUrlBuilder.createLinkUrl(Action.editArtifact, createArtifactPathTokens(artifactName))
            .buildString();
    }

    @NotNull
    public static Anchor createEditArtifactVersionLink(String linkText, String artifactVersionName) {
        return new Anchor(linkText, createEditArtifactVersionUrl(artifactVersionName));
    }

    /**
     * An empty name produces a URL with no path tokens at all. Otherwise the URL carries the same
     * {artifactVersions, name} path as the version's details page.
     */
    public static String createEditArtifactVersionUrl(String artifactVersionName) {
        if (StringUtil.isEmpty(artifactVersionName)) {
            return CommanderUrlBuilder.createLinkUrl(Action.editArtifactVersion).buildString();
        }
        else {
            return CommanderUrlBuilder.createLinkUrl(Action.editArtifactVersion,
                createArtifactVersionPathTokens(artifactVersionName)).buildString();
        }
    }

    /**
     * Chooses the link text from the type and the name. For PropertyType.string, an empty name
     * gives "Create Property" and otherwise the name itself. Every other type gives "Create Nested
     * Sheet" when the name is empty and "Edit" otherwise.
     */
    @NotNull
    public static Anchor createEditPropertyLink(PropertyType propertyType, String parentSheetId, String propertyName,
                                                String refresherId) {
        String linkText;
        if (propertyType == PropertyType.string) {
            linkText = StringUtil.isEmpty(propertyName) ? "Create Property" : propertyName;
        }
        else {
            linkText = StringUtil.isEmpty(propertyName) ? "Create Nested Sheet" : "Edit";
        }
        return createEditPropertyLink(linkText, propertyType, parentSheetId, propertyName, refresherId);
    }

    @NotNull
    public static Anchor createEditPropertyLink(String linkText, PropertyType propertyType, String parentSheetId,
                                                String propertyName, String refresherId) {
        // Created without an href, so a click does not navigate the page. The click handler opens
        // the edit URL in a separate window instead.
        Anchor link = new Anchor(linkText);
        // Built once, when the link is created. The handler captures this final string and reuses
        // it on every click.
        final String editPropertyUrl =
            createEditPropertyUrl(propertyType, parentSheetId, propertyName, refresherId);
        link.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Opens a 400 by 400 resizable, scrollable window placed at 200,200. "_new" is not
                // a reserved target such as _blank but an ordinary window name, so later clicks
                // reuse the window already open under that name.
                Window.open(editPropertyUrl, "_new",
                        "width=400, height=400, top=200, left=200, resizable=1, scrollbars=1");
            }
        });
        return link;
    }

    public static String createEditPropertyUrl(PropertyType propertyType, String parentSheetId,
                                               String propertyName, String refresherId) {
        // Only PropertyType.string uses editProperty. Every other value, null included, uses
        // editNestedSheet. The path points at the parent sheet, not at the property.
        Action action = (propertyType == PropertyType.string) ? Action.editProperty : Action.editNestedSheet;
        CommanderUrlBuilder urlBuilder =
                CommanderUrlBuilder.createLinkUrl(action, createPropertySheetPathTokens(parentSheetId));
        // With an empty name no propertyName parameter is sent. That is the same case in which
        // createEditPropertyLink shows a Create text.
        if (!StringUtil.isEmpty(propertyName)) {
            urlBuilder.setParameter(Parameter.propertyName, propertyName);
        }
        // refreshAction is always sent. Example: refresherId "r7" gives the value "1;r7;".
        urlBuilder.setParameter(Parameter.refreshAction, "1;" + refresherId + ";");
        return urlBuilder.buildString();
    }

    /**
     * Reads the three names from the definition and delegates.
     */
    public static String createEditStateDefinitionUrl(@NotNull StateDefinition stateDefinition) {
        return createEditStateDefinitionUrl(stateDefinition.getProjectName(),
                                            stateDefinition.getWorkflowDefinitionName(),
                                            stateDefinition.getName());
    }

    /**
     * createLinkUrl accepts tokens as separate arguments, as here, or as an array. These arguments
     * produce the same tokens as createStateDefinitionPathTokens. redirectTo holds a complete URL
     * from createRedirectUrl, built when this URL is built rather than when it is followed.
     */
    public static String createEditStateDefinitionUrl(String projectName, String workflowDefinitionName,
                                                      String stateDefinitionName) {
        CommanderUrlBuilder urlBuilder =
                CommanderUrlBuilder.createLinkUrl(Action.editStateDefinition,
                                                  PropertyPathHelper.Segment.projects.toString(), projectName,
                                                  PropertyPathHelper.Segment.workflowDefinitions.toString(),
                                                  workflowDefinitionName,
                                                  PropertyPathHelper.Segment.stateDefinitions.toString(),
                                                  stateDefinitionName);
        return urlBuilder
                .setParameter(Parameter.redirectTo, CommanderUrlBuilder.createRedirectUrl().buildString())
                .buildString();
    }

    /**
     * Reads the four names from the definition and delegates.
     */
    public static String createEditTransitionDefinitionUrl(@NotNull TransitionDefinition transitionDefinition) {
        return createEditTransitionDefinitionUrl(transitionDefinition.getProjectName(),
                                                 transitionDefinition.getWorkflowDefinitionName(),
                                                 transitionDefinition.getStateDefinitionName(),
                                                 transitionDefinition.getName());
    }

    /**
     * Writes four segment pairs inline, matching createTransitionDefinitionPathTokens, and adds
     * redirectTo in the same way as the state definition edit URL.
     */
    public static String createEditTransitionDefinitionUrl(String projectName, String workflowDefinitionName,
                                                           String stateDefinitionName,
                                                           String transitionDefinitionName) {
        CommanderUrlBuilder urlBuilder =
                CommanderUrlBuilder.createLinkUrl(Action.editTransitionDefinition,
                                                  PropertyPathHelper.Segment.projects.toString(), projectName,
                                                  PropertyPathHelper.Segment.workflowDefinitions.toString(),
                                                  workflowDefinitionName,
                                                  PropertyPathHelper.Segment.stateDefinitions.toString(),
                                                  stateDefinitionName,
                                                  PropertyPathHelper.Segment.transitionDefinitions.toString(),
                                                  transitionDefinitionName);
        return urlBuilder
                .setParameter(Parameter.redirectTo, CommanderUrlBuilder.createRedirectUrl().buildString())
                .buildString();
    }

    /**
     * Access control for a named email configuration, on the path {"emailConfigs", name}.
     */
    public static String createEmailConfigAccessControlUrl(String configName) {
        return createAccessControlUrl(createEmailConfigPathTokens(configName), ObjectType.emailConfig).buildString();
    }

    @NonNls @NotNull
    public static String[] createEmailConfigPathTokens(String configName) {
        return new String[] {"emailConfigs", configName};
    }

    /**
     * s is set to "Administration" and ss to "Email Configurations". There are no path tokens.
     */
    public static String createEmailConfigsUrl() {
        return CommanderUrlBuilder.createLinkUrl(Action.emailConfigurations).setParameter(Parameter.s, "Administration")
            .setParameter(Parameter.ss, "Email Configurations").buildString();
    }

    /**
     * Adds eventType, which is notifier.getEventType() through toString, and notifierName to the
     * base access control URL. A null event type makes toString throw NullPointerException. The
     * path tokens locate the notifier's owner, and objectType tells the page which kind of
     * notifier it is.
     */
    @NotNull
    public static CommanderUrlBuilder createEmailNotifierAccessControlUrl(@NotNull EmailNotifier notifier,
                                                                          String[] pathTokens,
                                                                          @NonNls String objectType) {
        CommanderUrlBuilder urlBuilder = createAccessControlUrl(pathTokens, objectType);
        urlBuilder
            .setParameter(Parameter.eventType, notifier.getEventType().toString())
            .setParameter(Parameter.notifierName, notifier.getName());
        return urlBuilder;
    }

    public static String createGatewayAccessControlUrl(@NotNull Gateway gateway) {
        return createGatewayAccessControlUrl(gateway.getName());
    }

    /**
     * Access control for a named gateway, on the path {"gateways", name}.
     */
    public static String createGatewayAccessControlUrl(String gatewayName) {
        return createAccessControlUrl(createGatewayPathTokens(gatewayName), ObjectType.gateway).buildString();
    }

    @NonNls @NotNull
    public static String[] createGatewayPathTokens(String gatewayName) {
        return new String[] {"gateways", gatewayName};
    }

    /**
     * Uses the job's name as the link text and, through createJobDetailsUrl(Job, ...), also as the
     * jobId path token.
     */
    @NotNull
    public static Anchor createJobDetailsLink(@NotNull Job job, JobDetailsTabGroup tabGroup) {
        return createJobDetailsLink(job.getName(), job, tabGroup);
    }

    @NotNull
    public static Anchor createJobDetailsLink(String linkText, @NotNull Job job, JobDetailsTabGroup tabGroup) {
        return new Anchor(linkText, createJobDetailsUrl(job, tabGroup));
    }

    @NotNull
    public static Anchor createJobDetailsLink(String linkText, String jobId, JobDetailsTabGroup tabGroup) {
        return new Anchor(linkText, createJobDetailsUrl(jobId, tabGroup));
    }

    /**
     * Returns the builder itself as a SafeUri, which only compiles because CommanderUrlBuilder is
     * a SafeUri. s is set to "Jobs" with a literal key, and tabGroup is added only when it is
     * non-null.
     */
    public static SafeUri createJobDetailsSafeUri(String jobId, @Nullable JobDetailsTabGroup tabGroup) {
        CommanderUrlBuilder urlBuilder =
            CommanderUrlBuilder.createLinkUrl(Action.jobDetails, createJobPathTokens(jobId))
            .setParameter("s", "Jobs");
        if (tabGroup != null) {
            urlBuilder.setParameter(Parameter.tabGroup, tabGroup.toString());
        }
        return urlBuilder;
    }

    /**
     * Passes job.getName() as the jobId argument, so the URL path carries the job's name.
     */
    public static String createJobDetailsUrl(@NotNull Job job, JobDetailsTabGroup tabGroup) {
        return createJobDetailsUrl(job.getName(), tabGroup);
    }

    /**
     * Builds through the SafeUri form and reads it back with asString, so the string and SafeUri
     * versions stay identical.
     */
    public static String createJobDetailsUrl(String jobId, @Nullable JobDetailsTabGroup tabGroup) {
        return createJobDetailsSafeUri(jobId, tabGroup).asString();
    }

    /**
     * The job is located by jobId in the path. jobName is added to the eventType and notifierName
     * set by createEmailNotifierAccessControlUrl, and objectType is "jobEmailNotifier".
     */
    public static String createJobEmailNotifierAccessControlUrl(@NotNull EmailNotifier notifier, String jobId,
                                                                String jobName) {
        CommanderUrlBuilder urlBuilder = createEmailNotifierAccessControlUrl(notifier, createJobPathTokens(jobId),
                                                                             "jobEmailNotifier");
        urlBuilder.setParameter(Parameter.jobName, jobName);
        return urlBuilder.buildString();
    }

    @NotNull
    public static String[] createJobPathTokens(String jobId) {
        return new String[] {PropertyPathHelper.Segment.jobs.toString(), jobId};
    }

    /**
     * Uses the step name as the link text. The overload it calls takes linkText first, so stepName
     * appears twice.
     */
    @NotNull
    public static Anchor createJobStepDetailsLink(String jobStepId, String stepName, String jobId,
                                                  String jobName, JobStepDetailsTabGroup tabGroup) {
        return createJobStepDetailsLink(stepName, jobStepId, stepName, jobId, jobName, tabGroup);
    }

    @NotNull
    public static Anchor createJobStepDetailsLink(String linkText, String jobStepId, String stepName, String jobId,
                                                  String jobName, JobStepDetailsTabGroup tabGroup) {
        return new Anchor(linkText, createJobStepDetailsUrl(jobStepId, stepName, jobId, jobName, tabGroup));
    }

    /**
     * The path holds only the job step id. stepName, jobId and jobName are each added only when
     * non-empty, and tabGroup only when non-null. Example: stepName "compile", an empty jobId, an
     * empty jobName and a null tabGroup give a URL whose only parameter is stepName=compile.
     */
    public static String createJobStepDetailsUrl(String jobStepId, String stepName, String jobId,
                                                 String jobName, @Nullable JobStepDetailsTabGroup tabGroup) {
        CommanderUrlBuilder urlBuilder =
            CommanderUrlBuilder.createLinkUrl(Action.jobStepDetails, createJobStepPathTokens(jobStepId));
        if (!StringUtil.isEmpty(stepName)) {
            urlBuilder.setParameter(Parameter.stepName, stepName);
        }
        if (!StringUtil.isEmpty(jobId)) {
            urlBuilder.setParameter(Parameter.jobId, jobId);
        }
        if (!StringUtil.isEmpty(jobName)) {
            urlBuilder.setParameter(Parameter.jobName, jobName);
        }
        if (tabGroup != null) {
            urlBuilder.setParameter(Parameter.tabGroup, tabGroup.toString());
        }
        return urlBuilder.buildString();
    }

    /**
     * Unlike createJobStepDetailsUrl, stepName, jobId and jobName are set here without any
     * emptiness check. objectType is "jobStepEmailNotifier".
     */
    public static String createJobStepEmailNotifierAccessControlUrl(@NotNull EmailNotifier notifier, String jobStepId,
                                                                    String stepName, String jobId, String jobName) {
        CommanderUrlBuilder urlBuilder =
            createEmailNotifierAccessControlUrl(notifier, createJobStepPathTokens(jobStepId), "jobStepEmailNotifier");
        urlBuilder.setParameter(Parameter.stepName, stepName)
            .setParameter(Parameter.jobId, jobId)
            .setParameter(Parameter.jobName, jobName);
        return urlBuilder.buildString();
    }

    @NotNull
    public static String[] createJobStepPathTokens(String jobStepId) {
        return new String[] {PropertyPathHelper.Segment.jobSteps.toString(), jobStepId};
    }

    /**
     * The procedure name is also the link text. The three-argument overload takes linkText first,
     * so procedureName is passed twice.
     */
    @NotNull
    public static Anchor createProcedureDetailsLink(String projectName, String procedureName) {
        return createProcedureDetailsLink(procedureName, projectName, procedureName);
    }

    @NotNull
    public static Anchor createProcedureDetailsLink(String linkText, String projectName, String procedureName) {
        return new Anchor(linkText, createProcedureDetailsUrl(projectName, procedureName));
    }

    public static String createProcedureDetailsUrl(String projectName, String procedureName) {
        return CommanderUrlBuilder
            .createLinkUrl(Action.procedureDetails, createProcedurePathTokens(projectName, procedureName))
            .buildString();
    }

    /**
     * Access control for a procedure's notifier, with objectType "procedureEmailNotifier" and the
     * {projects, project, procedures, procedure} path.
     */
    public static String createProcedureEmailNotifierAccessControlUrl(@NotNull EmailNotifier notifier,
                                                                      String projectName, String procedureName) {
        return createEmailNotifierAccessControlUrl(notifier, createProcedurePathTokens(projectName, procedureName),
                                                   "procedureEmailNotifier").buildString();
    }

    /**
     * Two segment-name pairs, project first and then procedure. The run procedure and details URLs
     * share this path.
     */
    @NotNull
    public static String[] createProcedurePathTokens(String projectName, String procedureName) {
        return new String[] {PropertyPathHelper.Segment.projects.toString(), projectName,
                PropertyPathHelper.Segment.procedures.toString(), procedureName};
    }

    /**
     * The project name doubles as the link text.
     */
    @NotNull
    public static Anchor createProjectDetailsLink(String projectName, ProjectDetailsTabGroup tabGroup) {
        return createProjectDetailsLink(projectName, projectName, tabGroup);
    }

    @NotNull
    public static Anchor createProjectDetailsLink(String linkText, String projectName, ProjectDetailsTabGroup tabGroup) {
        return new Anchor(linkText, createProjectDetailsUrl(projectName, tabGroup));
    }

    /**
     * tabGroup is sent only when non-null, so the page's default tab is left to the server.
     */
    public static String createProjectDetailsUrl(String projectName, @Nullable ProjectDetailsTabGroup tabGroup) {
        CommanderUrlBuilder urlBuilder =
            CommanderUrlBuilder.createLinkUrl(Action.projectDetails, createProjectPathTokens(projectName));
        if (tabGroup != null) {
            urlBuilder.setParameter(Parameter.tabGroup, tabGroup.toString());
        }
        return urlBuilder.buildString();
    }

    @NotNull
    public static String[] createProjectPathTokens(String projectName) {
        return new String[] {PropertyPathHelper.Segment.projects.toString(), projectName};
    }

    /**
     * Uses the fixed text "Access Control".
     */
    @NotNull
    public static Anchor createPropertyAccessControlLink(@NotNull ObjectType parentObjType, String[] parentObjPath,
                                                         String propertySheetId) {
        return createPropertyAccessControlLink("Access Control", parentObjType, parentObjPath, propertySheetId);
    }

    @NotNull
    public static Anchor createPropertyAccessControlLink(String linkText, @NotNull ObjectType parentObjType,
                                                         String[] parentObjPath,
                                                         String propertySheetId) {
        return new Anchor(linkText, createPropertyAccessControlUrl(parentObjType, parentObjPath, propertySheetId));
    }

    /**
     * objectType is always the literal "propertySheet" here. The parent's path tokens locate the
     * owning object, propertySheetId names the sheet, and the parent's ObjectType goes into
     * accessControlDisplayType.
     */
    public static String createPropertyAccessControlUrl(@NotNull ObjectType parentObjType, String[] parentObjPath,
                                                        String propertySheetId) {
        CommanderUrlBuilder urlBuilder = createAccessControlUrl(parentObjPath, "propertySheet");
        return
            urlBuilder
                .setParameter(Parameter.propertySheetId, propertySheetId)
                .setParameter(Parameter.accessControlDisplayType, parentObjType.toString())
                .buildString();
    }

    /**
     * Both property edit actions use this path, so a property is addressed by the id of its parent
     * sheet plus a propertyName parameter.
     */
    @NotNull
    public static String[] createPropertySheetPathTokens(String propertySheetId) {
        return new String[] {PropertyPathHelper.Segment.propertySheets.toString(), propertySheetId};
    }

    /**
     * s is set to "Artifacts" and ss to "Repositories". There are no path tokens.
     */
    public static String createRepositoriesUrl() {
        return CommanderUrlBuilder.createLinkUrl(Action.repositories).setParameter(Parameter.s, "Artifacts")
            .setParameter(Parameter.ss, "Repositories").buildString();
    }

    /**
     * Access control for a named repository, with ObjectType.repository as objectType.
     */
    public static String createRepositoryAccessControlUrl(String repositoryName) {
        return createAccessControlUrl(createRepositoryPathTokens(repositoryName), ObjectType.repository).buildString();
    }

    @NotNull
    public static String[] createRepositoryPathTokens(String repositoryName) {
        return new String[] {PropertyPathHelper.Segment.repositories.toString(), repositoryName};
    }

    /**
     * A single resources segment followed by the given name.
     */
    public static String[] createResourcePathTokens(String oldResourceName) {
        return new String[] {PropertyPathHelper.Segment.resources.toString(), oldResourceName};
    }

    /**
     * Passes null for jobId, which the emptiness check in the four-argument overload drops from
     * the URL.
     */
    public static String createRunProcedureUrl(@NotNull Procedure procedure, boolean runNow) {
        return createRunProcedureUrl(procedure.getProjectName(), procedure.getName(), null, runNow);
    }

    /**
     * The path uses the job's project and procedure, and the job's name is sent in the jobId
     * parameter.
     */
    public static String createRunProcedureUrl(@NotNull Job job, boolean runNow) {
        return createRunProcedureUrl(job.getProjectName(), job.getProcedureName(), job.getName(), runNow);
    }

    /**
     * A true runNow adds runNow=1, while false adds nothing rather than 0. jobId is added only
     * when non-empty.
     */
    public static String createRunProcedureUrl(String projectName, String procedureName, String jobId, boolean runNow) {
        CommanderUrlBuilder urlBuilder =
                CommanderUrlBuilder.createLinkUrl(Action.runProcedure,
                                                  createProcedurePathTokens(projectName, procedureName));
        if (runNow) {
            urlBuilder.setParameter(Parameter.runNow, "1");
        }
        if (!StringUtil.isEmpty(jobId)) {
            urlBuilder.setParameter(Parameter.jobId, jobId);
        }
        return urlBuilder.buildString();
    }

    /**
     * The path uses the workflow's live definition. The workflow's own name and starting state
     * travel as parameters.
     */
    public static String createRunWorkflowUrl(@NotNull Workflow workflow, boolean runNow) {
        return createRunWorkflowUrl(workflow.getProjectName(), workflow.getLiveWorkflowDefinition(),
                                    workflow.getName(), workflow.getStartingState(), runNow);
    }

    public static String createRunWorkflowUrl(@NotNull WorkflowDefinition workflowDefinition, boolean runNow) {
        return createRunWorkflowUrl(workflowDefinition.getProjectName(), workflowDefinition.getName(), null, null,
                                    runNow);
    }

    /**
     * workflowName and startingState are sent together or not at all, because both must be
     * non-empty. The WorkflowDefinition overload passes null for both, so its URLs never carry
     * them.
     */
    public static String createRunWorkflowUrl(String projectName, String workflowDefinitionName, String workflowName,
                                              String startingStateName,
                                              boolean runNow) {
        CommanderUrlBuilder urlBuilder =
                CommanderUrlBuilder.createLinkUrl(Action.runWorkflow,
                                                  createWorkflowDefinitionPathTokens(projectName,
                                                                                     workflowDefinitionName));
        if (runNow) {
            urlBuilder.setParameter(Parameter.runNow, "1");
        }
        if (!StringUtil.isEmpty(workflowName) && !StringUtil.isEmpty(startingStateName)) {
            urlBuilder.setParameter(Parameter.workflowName, workflowName);
            urlBuilder.setParameter(Parameter.startingState, startingStateName);
        }
        return urlBuilder.buildString();
    }

    /**
     * Reads project, workflow and state names from the state and delegates.
     */
    public static String createStateAccessControlUrl(@NotNull State state) {
        return createStateAccessControlUrl(state.getProjectName(), state.getWorkflowName(), state.getName());
    }

    /**
     * Access control for a state, on the path {projects, project, workflows, workflow, states,
     * state}.
     */
    public static String createStateAccessControlUrl(String projectName, String workflowName, String stateName) {
        return
            createAccessControlUrl(createStatePathTokens(projectName, workflowName, stateName), ObjectType.state)
            .buildString();
    }

    /**
     * Goes through the four-argument details URL, which sets a tab but no redirectTo.
     */
    @NotNull
    public static Anchor createStateDefinitionDetailsLink(String linkText, String projectName,
                                                          String workflowDefinitionName, String stateDefinitionName,
                                                          StateDefinitionDetailsTabGroup tabGroup) {
        return
            new Anchor(linkText, createStateDefinitionDetailsUrl(projectName, workflowDefinitionName,
                                                                 stateDefinitionName, tabGroup));
    }

    /**
     * Delegates to the three-argument overload, which adds redirectTo. The four-argument overload,
     * which takes a tab, does not add it.
     */
    public static String createStateDefinitionDetailsUrl(@NotNull StateDefinition stateDefinition) {
        return createStateDefinitionDetailsUrl(stateDefinition.getProjectName(),
                                               stateDefinition.getWorkflowDefinitionName(),
                                               stateDefinition.getName());
    }

    /**
     * Builds the same path as createStateDefinitionPathTokens from inline arguments and appends a
     * redirectTo URL built at call time.
     */
    public static String createStateDefinitionDetailsUrl(String projectName, String workflowDefinitionName,
                                                         String stateDefinitionName) {
        CommanderUrlBuilder urlBuilder =
                CommanderUrlBuilder.createLinkUrl(Action.stateDefinitionDetails,
                                                  PropertyPathHelper.Segment.projects.toString(), projectName,
                                                  PropertyPathHelper.Segment.workflowDefinitions.toString(),
                                                  workflowDefinitionName,
                                                  PropertyPathHelper.Segment.stateDefinitions.toString(),
                                                  stateDefinitionName);
        return urlBuilder
                .setParameter(Parameter.redirectTo, CommanderUrlBuilder.createRedirectUrl().buildString())
                .buildString();
    }

    /**
     * Sets no redirectTo. tabGroup is added only when non-null. The path is identical to the one
     * the three-argument overload produces.
     */
    public static String createStateDefinitionDetailsUrl(String projectName, String workflowDefinitionName,
                                                         String stateDefinitionName,
                                                         @Nullable StateDefinitionDetailsTabGroup tabGroup) {
        CommanderUrlBuilder urlBuilder =
            CommanderUrlBuilder.createLinkUrl(Action.stateDefinitionDetails,
                createStateDefinitionPathTokens(projectName, workflowDefinitionName, stateDefinitionName));
        if (tabGroup != null) {
            urlBuilder.setParameter(Parameter.tabGroup, tabGroup.toString());
        }
        return urlBuilder.buildString();
    }

    /**
     * Access control for a state definition's notifier, with objectType
     * "stateDefinitionEmailNotifier".
     */
    public static String createStateDefinitionEmailNotifierAccessControlUrl(@NotNull EmailNotifier notifier,
                                                                            String projectName,
                                                                            String workflowDefinitionName,
                                                                            String stateDefinitionName) {
        return
            createEmailNotifierAccessControlUrl(notifier,
                createStateDefinitionPathTokens(projectName, workflowDefinitionName, stateDefinitionName),
                "stateDefinitionEmailNotifier").buildString();
    }

    /**
     * Three segment-name pairs: project, workflow definition, state definition.
     */
    @NotNull
    public static String[] createStateDefinitionPathTokens(String projectName, String workflowDefinitionName,
                                                           String stateDefinitionName) {
        return new String[] {PropertyPathHelper.Segment.projects.toString(), projectName,
                PropertyPathHelper.Segment.workflowDefinitions.toString(), workflowDefinitionName,
                PropertyPathHelper.Segment.stateDefinitions.toString(), stateDefinitionName};
    }

    /**
     * Reads the names from the state. The link text defaults to the state name.
     */
    @NotNull
    public static Anchor createStateDetailsLink(@NotNull State state) {
        return createStateDetailsLink(state.getProjectName(), state.getWorkflowName(), state.getName());
    }

    @NotNull
    public static Anchor createStateDetailsLink(String projectName, String workflowName, String stateName) {
        return createStateDetailsLink(stateName, projectName, workflowName, stateName);
    }

    @NotNull
    public static Anchor createStateDetailsLink(String linkText, String projectName, String workflowName, String stateName) {
        return new Anchor(linkText, createStateDetailsUrl(projectName, workflowName, stateName));
    }

    public static String createStateDetailsUrl(String projectName, String workflowName, String stateName) {
        return
            CommanderUrlBuilder
            .createLinkUrl(Action.stateDetails, createStatePathTokens(projectName, workflowName, stateName))
            .buildString();
    }

    /**
     * Three pairs on runtime objects: project, workflow, state. The state definition path uses
     * workflowDefinitions and stateDefinitions segments instead.
     */
    @NotNull
    public static String[] createStatePathTokens(String projectName, String workflowName, String stateName) {
        return new String[] {PropertyPathHelper.Segment.projects.toString(), projectName,
                PropertyPathHelper.Segment.workflows.toString(), workflowName,
                PropertyPathHelper.Segment.states.toString(), stateName};
    }

    /**
     * The link text defaults to the step name.
     */
    @NotNull
    public static Anchor createStepEditLink(String projectName, String procedureName, String stepName) {
        return createStepEditLink(stepName, projectName, procedureName, stepName);
    }

    @NotNull
    public static Anchor createStepEditLink(String linkText, String projectName, String procedureName, String stepName) {
        return new Anchor(linkText, createStepEditUrl(projectName, procedureName, stepName));
    }

    /**
     * Edit page for a procedure step, on the project, procedure and step pairs.
     */
    public static String createStepEditUrl(String projectName, String procedureName, String stepName) {
        return CommanderUrlBuilder
            .createLinkUrl(Action.editStep, createStepPathTokens(projectName, procedureName, stepName))
            .buildString();
    }

    /**
     * Access control for a step's notifier, with objectType "procedureStepEmailNotifier".
     */
    public static String createStepEmailNotifierAccessControlUrl(@NotNull EmailNotifier notifier, String projectName,
                                                                 String procedureName, String stepName) {
        return
            createEmailNotifierAccessControlUrl(notifier,
                createStepPathTokens(projectName, procedureName, stepName),
                "procedureStepEmailNotifier").buildString();
    }

    @NotNull
    public static String[] createStepPathTokens(String projectName, String procedureName, String stepName) {
        return new String[] {PropertyPathHelper.Segment.projects.toString(), projectName,
                PropertyPathHelper.Segment.procedures.toString(), procedureName,
                PropertyPathHelper.Segment.steps.toString(), stepName};
    }

    /**
     * Uses the fixed text "Access Control".
     */
    @NotNull
    public static Anchor createTransitionAccessControlLink(String projectName, String workflowName,
                                                           String stateName, String transitionName) {
        return
            new Anchor("Access Control",
                createTransitionAccessControlUrl(projectName, workflowName, stateName, transitionName));
    }

    /**
     * Uses the four-pair path that includes the state, and sends stateName once more as a separate
     * parameter after the base access control parameters.
     */
    public static String createTransitionAccessControlUrl(String projectName, String workflowName,
                                                          String stateName,
                                                          String transitionName) {
        CommanderUrlBuilder urlBuilder =
            createAccessControlUrl(
                createTransitionPathTokens(projectName, workflowName, stateName, transitionName),
                ObjectType.transition);
        urlBuilder.setParameter(Parameter.stateName, stateName);
        return urlBuilder.buildString();
    }

    /**
     * The link text is supplied by the caller, and the target is the details page for the
     * definition.
     */
    @NotNull
    public static Anchor createTransitionDefinitionDetailsLink(String linkText, String projectName,
                                                               String workflowDefinitionName,
                                                               String stateDefinitionName,
                                                               String transitionDefinitionName) {
        return new Anchor(linkText, createTransitionDefinitionDetailsUrl(projectName, workflowDefinitionName,
                                                                         stateDefinitionName,
                                                                         transitionDefinitionName));
    }

    /**
     * The action is stateTransitionDetails, applied to the four-pair transition definition path.
     */
    public static String createTransitionDefinitionDetailsUrl(String projectName, String workflowDefinitionName,
                                                              String stateDefinitionName,
                                                              String transitionDefinitionName) {
        return
            CommanderUrlBuilder.createLinkUrl(Action.stateTransitionDetails,
                createTransitionDefinitionPathTokens(projectName, workflowDefinitionName, stateDefinitionName,
                                                     transitionDefinitionName))
            .buildString();
    }

    @NotNull
    public static String[] createTransitionDefinitionPathTokens(String projectName, String workflowDefinitionName,
                                                                String stateDefinitionName,
                                                                String transitionDefinitionName) {
        return new String[] {PropertyPathHelper.Segment.projects.toString(), projectName,
                PropertyPathHelper.Segment.workflowDefinitions.toString(), workflowDefinitionName,
                PropertyPathHelper.Segment.stateDefinitions.toString(), stateDefinitionName,
                PropertyPathHelper.Segment.transitionDefinitions.toString(), transitionDefinitionName};
    }

    /**
     * Three pairs with no state segment. The four-argument overload below includes the state and
     * is the one that the transition access control and transitionWorkflow URLs use.
     */
    @NotNull
    public static String[] createTransitionPathTokens(String projectName, String workflowName, String transitionName) {
        return new String[] {PropertyPathHelper.Segment.projects.toString(), projectName,
                PropertyPathHelper.Segment.workflows.toString(), workflowName,
                PropertyPathHelper.Segment.transitions.toString(), transitionName};
    }

    /**
     * Four pairs: project, workflow, state, transition.
     */
    @NotNull
    public static String[] createTransitionPathTokens(String projectName, String workflowName, String stateName,
                                                      String transitionName) {
        return new String[] {PropertyPathHelper.Segment.projects.toString(), projectName,
                PropertyPathHelper.Segment.workflows.toString(), workflowName,
                PropertyPathHelper.Segment.states.toString(), stateName,
                PropertyPathHelper.Segment.transitions.toString(), transitionName};
    }

    /**
     * The link text defaults to the transition's name.
     */
    @NotNull
    public static Anchor createTransitionWorkflowLink(@NotNull Transition transition) {
        return createTransitionWorkflowLink(transition.getName(), transition);
    }

    /**
     * Reads all four path names from the transition itself.
     */
    @NotNull
    public static Anchor createTransitionWorkflowLink(String linkText, @NotNull Transition transition) {
        return new Anchor(linkText, createTransitionWorkflowUrl(transition.getProjectName(),
                transition.getWorkflowName(), transition.getStateName(), transition.getName()));
    }

    /**
     * Adds a redirectTo URL that is built when this URL is built, so it reflects the redirect
     * target at that moment.
     */
    public static String createTransitionWorkflowUrl(String projectName, String workflowName,
                                                     String stateName, String transitionName) {
        return
            CommanderUrlBuilder
                .createLinkUrl(Action.transitionWorkflow,
                    createTransitionPathTokens(projectName, workflowName, stateName, transitionName))
                .setParameter(Parameter.redirectTo, CommanderUrlBuilder.createRedirectUrl().buildString())
                .buildString();
    }

    /**
     * Reads the project and workflow names and delegates.
     */
    public static String createWorkflowAccessControlUrl(@NotNull Workflow workflow) {
        return createWorkflowAccessControlUrl(workflow.getProjectName(), workflow.getName());
    }

    public static String createWorkflowAccessControlUrl(String projectName, String workflowName) {
        return
            createAccessControlUrl(createWorkflowPathTokens(projectName, workflowName), ObjectType.workflow)
            .buildString();
    }

    /**
     * Links to the workflow's live definition, not to the workflow itself. The link text is the
     * definition name.
     */
    @NotNull
    public static Anchor createWorkflowDefinitionDetailsLink(@NotNull Workflow workflow) {
        return createWorkflowDefinitionDetailsLink(workflow.getProjectName(), workflow.getLiveWorkflowDefinition());
    }

    @NotNull
    public static Anchor createWorkflowDefinitionDetailsLink(String projectName, String workflowDefinitionName) {
        // The definition name doubles as the link text.
        return createWorkflowDefinitionDetailsLink(workflowDefinitionName, projectName, workflowDefinitionName);
    }

    @NotNull
    public static Anchor createWorkflowDefinitionDetailsLink(String linkText, String projectName,
                                                             String workflowDefinitionName) {
        return new Anchor(linkText, createWorkflowDefinitionDetailsUrl(projectName, workflowDefinitionName));
    }

    public static String createWorkflowDefinitionDetailsUrl(String projectName, String workflowDefinitionName) {
        return
            CommanderUrlBuilder
                .createLinkUrl(Action.workflowDefinitionDetails,
                    createWorkflowDefinitionPathTokens(projectName, workflowDefinitionName))
                .buildString();
    }

    @NotNull
    public static String[] createWorkflowDefinitionPathTokens(String projectName, String workflowDefinitionName) {
        return new String[] {PropertyPathHelper.Segment.projects.toString(), projectName,
                PropertyPathHelper.Segment.workflowDefinitions.toString(), workflowDefinitionName};
    }

    /**
     * The workflow name is used as the link text by the two-argument overload.
     */
    @NotNull
    public static Anchor createWorkflowDetailsLink(@NotNull Workflow workflow) {
        return createWorkflowDetailsLink(workflow.getProjectName(), workflow.getName());
    }

    @NotNull
    public static Anchor createWorkflowDetailsLink(String projectName, String workflowName) {
        return createWorkflowDetailsLink(workflowName, projectName, workflowName);
    }

    @NotNull
    public static Anchor createWorkflowDetailsLink(String linkText, String projectName, String workflowName) {
        return new Anchor(linkText, createWorkflowDetailsUrl(projectName, workflowName));
    }

    /**
     * Delegates with the project and workflow names. The path matches the one used for the
     * workflow's access control.
     */
    public static String createWorkflowDetailsUrl(@NotNull Workflow workflow) {
        return createWorkflowDetailsUrl(workflow.getProjectName(), workflow.getName());
    }

    public static String createWorkflowDetailsUrl(String projectName, String workflowName) {
        return
            CommanderUrlBuilder.createLinkUrl(Action.workflowDetails,
                createWorkflowPathTokens(projectName, workflowName))
            .buildString();
    }

    /**
     * Passes the severity through unchanged. A null severity means no filter parameter.
     */
    @NotNull
    public static Anchor createWorkflowLogLink(String linkText, @NotNull Workflow workflow, Severity severityFilter) {
        return new Anchor(linkText, createWorkflowLogUrl(workflow, severityFilter));
    }

    /**
     * Passes null as the severity, so no setSeverityFilter parameter is sent.
     */
    public static String createWorkflowLogUrl(@NotNull Workflow workflow) {
        return createWorkflowLogUrl(workflow, null);
    }

    /**
     * containerId carries the workflow's object id in addition to the project and workflow path.
     * setSeverityFilter is added only when a severity is given, using its toString form.
     */
    public static String createWorkflowLogUrl(@NotNull Workflow workflow, @Nullable Severity severityFilter) {
        CommanderUrlBuilder urlBuilder =
            CommanderUrlBuilder.createLinkUrl(Action.workflowLog,
                createWorkflowPathTokens(workflow.getProjectName(), workflow.getName()));
        urlBuilder.setParameter(Parameter.containerId, workflow.getObjectId());
        if (severityFilter != null) {
            urlBuilder.setParameter(Parameter.setSeverityFilter, severityFilter.toString());
        }
        return urlBuilder.buildString();
    }

    /**
     * Two pairs: project and workflow. The details, log and access control URLs all share this
     * path.
     */
    @NotNull
    public static String[] createWorkflowPathTokens(String projectName, String workflowName) {
        return new String[] {PropertyPathHelper.Segment.projects.toString(), projectName,
                PropertyPathHelper.Segment.workflows.toString(), workflowName};
    }

    public static String createZoneAccessControlUrl(@NotNull Zone zone) {
        return createZoneAccessControlUrl(zone.getName());
    }

    /**
     * Access control for a named zone, with ObjectType.zone as objectType.
     */
    public static String createZoneAccessControlUrl(String zoneName) {
        return createAccessControlUrl(createZonePathTokens(zoneName), ObjectType.zone).buildString();
    }

    /**
     * Example: "east" yields {"zones", "east"}.
     */
    @NonNls @NotNull
    public static String[] createZonePathTokens(String zoneName) {
        return new String[] {"zones", zoneName};
    }
}
