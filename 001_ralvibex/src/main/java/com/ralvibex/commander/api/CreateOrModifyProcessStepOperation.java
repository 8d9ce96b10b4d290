/*
 * Creates or updates one process step in a component process or an application process, reached
 * through the POST and PUT routes below and the processStep DSL method. validateArguments rejects
 * contradictory argument combinations and then defers to the base class. perform loads the owning
 * process and, if it exists, the step. It creates the step, or moves an existing one next to an
 * anchor step, then renames it, copies the request's fields onto it and resolves its application
 * tier. Finally it builds the step's actual parameters, either from the request or generated from
 * an artifact component, and prunes stale ones. Two helpers add deploy formal parameters to an
 * application process for subcomponent steps and derive actual-parameter references from a
 * component's content root.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ActualParameterFactory;
import com.ralvibex.commander.dao.ApplicationTierFactory;
import com.ralvibex.commander.dao.ComponentFactory;
import com.ralvibex.commander.dao.FormalParameterFactory;
import com.ralvibex.commander.dao.JobStepFactory;
import com.ralvibex.commander.dao.ProcessStepFactory;
import com.ralvibex.dao.PropertyAccessor;
import com.ralvibex.dao.PropertyFactory;
import com.ralvibex.dao.PropertyLookup;
import com.ralvibex.domain.ApplicationTier;
import com.ralvibex.domain.Component;
import com.ralvibex.domain.DeployProperties;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.FormalParameter;
import com.ralvibex.domain.FormalParameterContainer;
import com.ralvibex.domain.Process;
import com.ralvibex.domain.ProcessStep;
import com.ralvibex.domain.ProcessStepType;
import com.ralvibex.domain.Property;
import com.ralvibex.domain.PropertySheetProperty;
import com.ralvibex.domain.TimeLimitUnits;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.property.PathParseResult;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.PropertyException;
import com.ralvibex.util.Relative;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * One class serves both modes, and context.getMode() tells them apart in validateArguments, where
 * only CREATE demands an application tier.
 */
@Apis({
    @Api(
        description = "Creates a new process step.",
        mode = CrudMode.CREATE
    ),
    @Api(
        description = "Modifies an existing process step.",
        mode = CrudMode.UPDATE
    )
})
@DslMapping(method = "processStep", positionalArguments = "processStepName")
@Permissions({
    // A create checks modify privilege on the parent Process, since the step does not exist yet;
    // an update checks it on the ProcessStep itself.
    @Permission(modes = CrudMode.CREATE, privilege = Privilege.modify, type = Process.class),
    @Permission(modes = CrudMode.UPDATE, privilege = Privilege.modify, type = ProcessStep.class)
})
@RestMappings({
    // The three POST routes create under an application process, a component nested in an
    // application, or a project-level component; the three PUT routes mirror them with the step
    // name appended.
    @RestMapping(value = "/projects/{projectName}/applications/{applicationName}/processes/{processName}/processSteps",
            method = HttpMethod.POST),
    @RestMapping(
            value = "/projects/{projectName}/applications/{applicationName}/components/{componentName}/processes/{processName}/processSteps",
            method = HttpMethod.POST),
    @RestMapping(value = "/projects/{projectName}/components/{componentName}/processes/{processName}/processSteps",
            method = HttpMethod.POST),
    @RestMapping(value = "/projects/{projectName}/applications/{applicationName}/processes/{processName}/processSteps/{processStepName}",
            method = HttpMethod.PUT),
    @RestMapping(
            value = "/projects/{projectName}/applications/{applicationName}/components/{componentName}/processes/{processName}/processSteps/{processStepName}",
            method = HttpMethod.PUT),
    @RestMapping(
            value = "/projects/{projectName}/components/{componentName}/processes/{processName}/processSteps/{processStepName}",
            method = HttpMethod.PUT),
})
public class CreateOrModifyProcessStepOperation
    extends AbstractProcessStepOperation<CreateOrModifyProcessStepArguments, ProcessStep> {

    private static final Log log = LogFactory.getLog(CreateOrModifyProcessStepOperation.class);

    // None of these collaborators is assigned in this class, so every method that uses them needs
    // them populated by @Lazywired before it runs.
    @Lazywired
    private ActualParameterFactory m_actualParameterFactory;
    @Lazywired
    private ApplicationTierFactory m_applicationTierFactory;
    @Lazywired
    private ComponentFactory m_componentFactory;
    @Lazywired
    private FormalParameterFactory m_formalParameterFactory;
    @Lazywired
    private JobStepFactory m_jobStepFactory;
    @Lazywired
    private ProcessStepFactory m_processStepFactory;
    @Lazywired
    private PropertyAccessor m_propertyAccessor;
    @Lazywired
    private PropertyFactory m_propertyFactory;

    public CreateOrModifyProcessStepOperation() {
        super(CreateOrModifyProcessStepArguments.class);
    }

    // Order matters here: setProcessStepProperties must run before the actuals are built, because
    // generateActualsFromArtifactComponent looks up plugin parameters through the step's
    // subproject and subprocedure.
    @Override
    public void perform(
        @NotNull OperationContext<CreateOrModifyProcessStepArguments, ProcessStep> context)
        throws InterruptedException {
        super.perform(context);
        CreateOrModifyProcessStepArguments args = context.getArguments();
        // Stale actual parameters are gathered here and deleted only after the loop, so the
        // property map is not changed while it is being iterated.
        Collection<Property<?>> deleteProperty = new ArrayList<>();
        ProcessStep processStep;
        Process process;

        // A component inside an application needs the full path project, application, component,
        // process, step spelled out. Otherwise the locator resolves from the context alone. load
        // may give null, which is what sends the code down the create branch.
        if((args.getComponentName() != null) && (args.getComponentApplicationName() != null)) {
            processStep = m_entityLocator.load(context,
                Type.processStep.specifier(Type.process.specifier(Type.component.specifier(Type.application.specifier(Type.project.specifier(args.getProjectName()),
                    args.getComponentApplicationName()), args.getComponentName()), args.getProcessName()), args.getProcessStepName()));
            process = m_entityLocator.loadRequired(context,
                Type.process.specifier(Type.component.specifier(Type.application.specifier(Type.project.specifier(args.getProjectName()),
                    args.getComponentApplicationName()), args.getComponentName()), args.getProcessName()));
        } else {

            processStep = m_entityLocator.load(context);
            process = m_entityLocator.loadRequired(context, com.ralvibex.commander.Type.process);
        }

        // If both anchors were set, before would win because it is checked second;
        // validateArguments rejects that combination, so at most one is set here.
        Relative relative = null;
        String relativeName = null;
        if(StringUtil.isNotEmpty(args.getAfterProcessStep())) {
            relative = Relative.after;
            relativeName = args.getAfterProcessStep();
        }
        if(StringUtil.isNotEmpty(args.getBeforeProcessStep())) {
            relative = Relative.before;
            relativeName = args.getBeforeProcessStep();
        }

        ProcessStep relativeStep = null;
        // The anchor must already be in the loaded process; the error points at whichever argument
        // named it.
        if(relative != null) {
            relativeStep = process.getProcessStep(relativeName);
            if(relativeStep == null) {
                throw EcException.code(ErrorCodes.NoSuchProcessStep)
                    .location(context.getArgumentSource((relative == Relative.after) ?
                        ArgumentName.afterProcessStep : ArgumentName.beforeProcessStep))
                    .message("Process step '%s' does not exist in process '%s'", relativeName, process.getName())
                    .build();
            }
        }
        // With no anchor, relativeName and relative are both null and the factory decides the new
        // step's position.
        if(processStep == null) {
            processStep = m_processStepFactory.create(process, args.getProcessStepName(), relativeName, relative);

            // A process-type step that calls a subcomponent process in an application also gets
            // version, run and smart-deploy formal parameters added to the owning process.
            if((args.getProcessStepType() == ProcessStepType.process) && (args.getSubcomponent() != null)
                            && (args.getSubcomponentProcess() != null)
                            && (args.getSubcomponentApplicationName() != null)) {
                createFormalParamsForAppProcess(context, process);
            }

            // create the step's properties if process step is on an application process
            if(process.getComponent() == null) {
                m_processStepFactory.createPropertiesOnProcessStep(context, processStep);
            }
        } else if((relative != null) && !relativeName.equals(processStep.getName())) {

            List<ProcessStep> steps = process.getProcessSteps();
            assert steps != null;
            // Skipping the self-anchor case matters here: once the step is removed,
            // indexOf(relativeStep) for itself would be -1, and add would then throw.
            process.removeProcessStep(processStep);

            // The index is taken after removal. Example: steps [A, B, C], move A after C; removing
            // A leaves [B, C], C sits at 1, and A is inserted at 2, giving [B, C, A].
            int index = steps.indexOf(relativeStep);
            if(relative == Relative.before) {
                steps.add(index, processStep);
            } else {
                steps.add(index + 1, processStep);
            }
        }
        // The rename comes after creation or moving, so it applies to the step in its final
        // position under its old name.
        String newName = args.getNewName();
        if(!StringUtil.isEmpty(newName)) {
            assert newName != null;
            m_processStepFactory.rename(context, processStep, newName);
        }

        setProcessStepProperties(context, processStep);
        setApplicationTier(context, processStep);

        // Generated actuals are used only for component-type steps that ask for component
        // parameter references; any other step takes the request map, or an empty map when none
        // was sent.
        Map<String, String> actuals;
        if((args.getProcessStepType() == ProcessStepType.component)
                        && ConvertUtil.unbox(args.getIncludeCompParameterRef())) {
            actuals = generateActualsFromArtifactComponent(context, processStep);
        } else {
            actuals = CollectionUtil.nullToEmpty(args.getActualParameters());
        }

        // The clear flag is passed unboxed, so the factory receives a primitive value even when
        // the request omitted it.
        m_actualParameterFactory.handleActualParameters(processStep,
                ConvertUtil.unbox(args.getClearActualParameters()), actuals);
        m_jobStepFactory.setProcessStepProperties(processStep, context.getArguments());

        // With no explicit type, populateType derives one from the step's settings after all
        // fields above have been applied.
        if(args.getProcessStepType() == null) {
            processStep.populateType();
        } else {
            processStep.setProcessStepType(args.getProcessStepType());
        }

        // Every existing actual parameter whose name is not a key of actuals is deleted, whatever
        // the clear flag says. Example: the step has a and b and actuals holds only a, so b is
        // removed.
        if(processStep.getActualParameters() != null) {
            for (Property<?> property : processStep.getActualParameters().getProperties().values()) {
                boolean delete = true;
                if(actuals.containsKey(property.getName())) {
                    delete = false;
                }
                if(delete) {
                    deleteProperty.add(property);
                }
            }

            for (Property<?> property : deleteProperty) {
                processStep.getActualParameters().deleteProperty(property);
            }
        }

        // Only a still-transient step, such as one created above, is passed to m_dao.store; a
        // loaded step's changes are not stored explicitly in this method.
        if(processStep.isTransient()) {
            m_dao.store(processStep);
        }

        context.setOutcome(new SuccessWithResult(processStep));
    }

    /**
     * Validation that focuses on correctness of combinations of arguments.
     */
    @Override
    public void validateArguments(
        @NotNull OperationContext<CreateOrModifyProcessStepArguments, ProcessStep> context)
        throws InterruptedException {
        // The checks run in order and the first failing one throws, so a request with several
        // faults reports only the earliest.
        CreateOrModifyProcessStepArguments args = context.getArguments();

        // Exactly one of application name and component name must be present. Both empty fails
        // here; both set fails below with a hint toward --subcomponent.
        if(StringUtil.isEmpty(args.getApplicationName()) && StringUtil.isEmpty(args.getComponentName())) {
            throw EcException.code(ErrorCodes.InvalidOperationArguments)
                .location(context.getArgumentSource(ArgumentName.componentName))
                .message("One of (component name, application name) must be specified")
                .build();
        }

        if(!StringUtil.isEmpty(args.getApplicationName())
                        && !StringUtil.isEmpty(args.getComponentName())) {
            throw EcException.code(ErrorCodes.InvalidOperationArguments)
                .location(context.getArgumentSource(ArgumentName.applicationName))
                .message("Only one of (component name, application name) may be specified. "
                    + "Did you mean --subcomponent?")
                .build();
        }

        // A subprocedure step cannot also target a subcomponent or its process; the two kinds of
        // call target are mutually exclusive.
        if(!StringUtil.isEmpty(args.getSubprocedure())) {

            if(!StringUtil.isEmpty(args.getSubcomponent())) {
                throw EcException.code(ErrorCodes.InvalidSubprocedure)
                    .location(context.getArgumentSource(ArgumentName.subcomponent))
                    .message("Sub-component must not be provided when sub-procedure is specified")
                    .build();
            }

            if(StringUtil.isNotEmpty(args.getSubcomponentProcess())) {
                throw EcException.code(ErrorCodes.InvalidSubprocedure)
                    .location(context.getArgumentSource(ArgumentName.subcomponentProcess))
                    .message("Sub-component process must not be provided when sub-procedure is specified")
                    .build();
            }
        }

        // A subproject alone is meaningless; it only qualifies which project's subprocedure is
        // called.
        if(StringUtil.isNotEmpty(args.getSubproject()) && StringUtil.isEmpty(args.getSubprocedure())) {
            throw EcException.code(ErrorCodes.InvalidSubprocedure)
                .location(context.getArgumentSource(ArgumentName.subprocedure))
                .message("Sub-procedure must be provided when sub-project is specified")
                .build();
        }

        if(StringUtil.isNotEmpty(args.getSubcomponent()) && StringUtil.isEmpty(args.getSubcomponentProcess()) ) {
            throw EcException.code(ErrorCodes.InvalidSubprocess)
                .location(context.getArgumentSource(ArgumentName.subcomponentProcess))
                .message("Sub-component process must be provided when sub-component is specified")
                .build();
        }

        // By the first check, no component name means an application name. A create in an
        // application process therefore must name a tier, and a component step may never name one.
        if(StringUtil.isNotEmpty(args.getComponentName()) && StringUtil.isNotEmpty(args.getApplicationTierName())) {
            throw EcException.code(ErrorCodes.InvalidOperationArguments)
                .location(context.getArgumentSource(ArgumentName.componentName))
                .message("Only one of (component name, application tier name) may be specified")
                .build();
        }

        if(context.getMode() == CrudMode.CREATE
                        && StringUtil.isEmpty(args.getComponentName())
                        && StringUtil.isEmpty(args.getApplicationTierName())) {
            throw EcException.code(ErrorCodes.InvalidOperationArguments)
                .location(context.getArgumentSource(ArgumentName.applicationName))
                .message("Application tier name must be specified")
                .build();
        }

        // This exclusivity is what lets perform check after first and before second without losing
        // an anchor.
        if(StringUtil.isNotEmpty(args.getAfterProcessStep())
                && StringUtil.isNotEmpty(args.getBeforeProcessStep())) {
            throw EcException.code(ErrorCodes.InvalidOperationArguments)
                    .location(context.getArgumentSource(ArgumentName.afterProcessStep))
                    .message("Only one of (afterProcessStep, beforeProcessStep) may be specified")
                    .build();

        }

        // Type checks apply only when a type is given. Example: subproject "/plugins/Foo" with a
        // subprocedure allows plugin, component or command; any other subproject requires
        // procedure; a subcomponent with its process and no subproject requires process.
        ProcessStepType type = args.getProcessStepType();
        if(type != null) {
            if(StringUtil.isNotEmpty(args.getSubproject()) && StringUtil.isNotEmpty(args.getSubprocedure())) {
                if(args.getSubproject().startsWith("/plugins/")) {
                    if(type != ProcessStepType.plugin && type != ProcessStepType.component
                            && type != ProcessStepType.command) {
                        throw EcException.code(ErrorCodes.InvalidOperationArguments)
                                .location(context.getArgumentSource(ArgumentName.processStepType))
                                .message("Process Step Type must be 'plugin' or 'component' or 'command'")
                                .build();
                    }
                } else {
                    if(type != ProcessStepType.procedure) {
                        throw EcException.code(ErrorCodes.InvalidOperationArguments)
                                .location(context.getArgumentSource(ArgumentName.processStepType))
                                .message("Process Step Type must be 'procedure' if trying to invoke a subprocedure")
                                .build();
                    }
                }
            } else if(StringUtil.isNotEmpty(args.getSubcomponent()) && StringUtil.isNotEmpty(
                            args.getSubcomponentProcess()) && type != ProcessStepType.process) {
                throw EcException.code(ErrorCodes.InvalidOperationArguments)
                        .location(context.getArgumentSource(ArgumentName.processStepType))
                        .message("Process Step Type must be 'process'").build();
            }

            // This runs after the branches above, so a process type is rejected whenever either
            // subcomponent field is empty, whatever else was set.
            if(type == ProcessStepType.process && (StringUtil.isEmpty(args.getSubcomponent()) || StringUtil.isEmpty(
                            args.getSubcomponentProcess()))) {
                throw EcException.code(ErrorCodes.InvalidOperationArguments)
                        .location(context.getArgumentSource(ArgumentName.processStepType))
                        .message("subcomponent and subcomponentProcess must be specified if process step type is 'process'").build();
            }

        }

        // The base class validates only after every combination check here has passed.
        super.validateArguments(context);
    }

    // Each of the three formal parameters is created only when the process lacks one by that name,
    // so repeating the call leaves existing parameters and their defaults unchanged.
    private void createFormalParamsForAppProcess(
        @NotNull OperationContext<CreateOrModifyProcessStepArguments, ProcessStep> context, Process process)
        throws InterruptedException {
        CreateOrModifyProcessStepArguments args = context.getArguments();
        assert args.getSubcomponent() != null;
        // The subcomponent is looked up in the request's project and subcomponent application; a
        // missing one fails with InvalidComponentName.
        Component component = m_componentFactory.findByName(args.getProjectName(),
                args.getSubcomponent(), args.getSubcomponentApplicationName(), null);

        if(component == null) {
            throw EcException.code(ErrorCodes.InvalidComponentName)
                .location(context.getArgumentSource(ArgumentName.subcomponent))
                .message("Component %s not found", args.getSubcomponent())
                .build();
        }

        // Create version deploy param for create/modify
        assert args.getSubcomponentProcess() != null;

        // The version identifier comes from the resolved component; when it is empty, no version
        // parameter is made, but the run and smart-deploy parameters still are.
        String versionIdentifier = m_componentFactory.getVersionIdentifier(
            m_componentFactory.resolveComponent(component));

        // The version parameter name is derived from the subcomponent name, so each subcomponent
        // gets its own version parameter.
        String versionParamName = DeployProperties.VERSION_DEPLOY_PARAM.getParamName(args.getSubcomponent());

        if(StringUtil.isEmpty(versionIdentifier)) {
            if(log.isDebugEnabled()) {
                log.debug("Not able to locate version identifier field in plugin project."
                        + "Formal Parameter %s will not be create.", versionParamName);
            }
        } else {
            FormalParameter versionParam = process.getFormalParameter(versionParamName);

            if(versionParam == null) {
                versionParam = m_formalParameterFactory.create(process, versionParamName);

                assert args.getSubcomponentApplicationName() != null;
                // The default value is computed by m_processFactory from the project, application,
                // subcomponent and version identifier.
                String versionDeployParamValue = m_processFactory.getVersionDeployParamValue(context,
                        args.getProjectName(), args.getSubcomponentApplicationName(), args.getSubcomponent(), component,
                        versionIdentifier);

                versionParam.setDefaultValue(versionDeployParamValue);
                versionParam.setRequired(false);
                versionParam.setType("entry");
                versionParam.setExpansionDeferred(true);
            }
        }

        // Create run param for create/modify
        String runParamName = DeployProperties.PARTIAL_DEPLOY_PARAM.getParamName(args.getSubcomponent());
        // The run parameter is also named per subcomponent and defaults to a checked checkbox
        // ("1").
        FormalParameter runParam = process.getFormalParameter(runParamName);
        if(runParam == null) {
            runParam = m_formalParameterFactory.create(process, runParamName);
            runParam.setRequired(false);
            runParam.setType("checkbox");
            runParam.setDefaultValue("1");
            runParam.setExpansionDeferred(true);
        }

        // create Smart deploy param
        String smartDeployParamName = DeployProperties.SMART_DEPLOY_PARAM.getValue();
        // Unlike the other two, the smart-deploy name is fixed rather than per subcomponent, so
        // one such parameter is shared by every subcomponent step of the process.
        FormalParameter smartParam = process.getFormalParameter(smartDeployParamName);
        if(smartParam == null) {
            smartParam = m_formalParameterFactory.create(process, smartDeployParamName);
            smartParam.setRequired(false);
            smartParam.setType("checkbox");
            smartParam.setDefaultValue("1");
            smartParam.setExpansionDeferred(true);
        }
    }

    /**
     * Generate Actual parameters from the artifact component's content root fields.
     * Each content root field that is also a formal parameter of the step's plugin
     * subprocedure is mapped to a reference to that field on the component; the
     * field matching the component's version identifier is mapped to the job's
     * version deploy parameter instead. Actual parameters given in the request
     * override the generated ones.
     *
     * @param context An instance of OperationContext.
     * @param processStep An instance of ProcessStep.
     *
     * @return Map of actual parameter names to values.
     */
    private Map<String, String> generateActualsFromArtifactComponent(
            @NotNull OperationContext<CreateOrModifyProcessStepArguments, ProcessStep> context,
            ProcessStep processStep) throws InterruptedException {
        // Generation needs both the component and its application name; without them the result
        // holds only the request's actuals.
        CreateOrModifyProcessStepArguments args = context.getArguments();
        Map<String, String> componentProps = CollectionUtil.createCaseInsensitiveMap();

        if(args.getComponentName() != null && args.getComponentApplicationName() != null) {

            Component component = m_componentFactory.findByName(args.getProjectName(), args.getComponentName(),
                    args.getComponentApplicationName(), null);

            if(component != null) {
                // Only a property-sheet content root yields generated entries; a missing or
                // non-sheet property adds none.
                Object psp = component.getProperty(DeployProperties.DEPLOY_CONTENT_ROOT_PROP.getValue());
                if(psp instanceof PropertySheetProperty) {
                    SortedMap<String, Property<?>> props = ((PropertySheetProperty) psp).getProperties();
                    assert props != null;
                    // Content root fields that are not formal parameters of the plugin
                    // subprocedure are skipped, so only parameters the subprocedure accepts are
                    // referenced.
                    List<String> pluginParamList = getPluginProperties(context, processStep);
                    String versionIdentifier = m_componentFactory.getVersionIdentifier(component);

                    for (String propertyName : props.keySet()) {

                        if(!pluginParamList.contains(propertyName)) {
                            continue;
                        }

                        // Example: when the version identifier equals field "version", it maps to
                        // the $[/myJob/…] reference of this component's version deploy parameter;
                        // another field "path" maps to $[/myComponent/<content root>/path].
                        if(!StringUtil.isEmpty(versionIdentifier) && versionIdentifier.equals(propertyName)) {
                            componentProps.put(propertyName, "$[/myJob/"
                                + DeployProperties.VERSION_DEPLOY_PARAM.getParamName(component.getName()) + "]");
                        } else {
                            componentProps.put(propertyName, "$[/myComponent/"
                                + DeployProperties.DEPLOY_CONTENT_ROOT_PROP.getValue() + "/" + propertyName + "]");
                        }
                    }
                }
            }
        }

        // Request entries are written last, so a request value replaces a generated one with the
        // same key.
        Map<String, String> requestActuals = CollectionUtil.nullToEmpty(args.getActualParameters());
        for (Map.Entry<String, String> entry : requestActuals.entrySet()) {
            componentProps.put(entry.getKey(), entry.getValue());
        }
        return componentProps;
    }

    /**
     * Returns formal parameter/property list of the plugin subprocedure.
     */

    private List<String> getPluginProperties(@NotNull OperationContext<?, ?> context, ProcessStep compProcessStep)
                    throws InterruptedException {

        // The lookup path is subproject + "/procedures/" + subprocedure, read with read privilege
        // and extended search. Example: "/plugins/Foo" and "deploy" give
        // "/plugins/Foo/procedures/deploy".
        List<String> fpList = new ArrayList<>();
        try {
            PropertyLookup lookup = m_propertyAccessor.createLookup().setPrivileges(Privilege.read).setPath(
                compProcessStep.getSubproject() + "/procedures/" + compProcessStep.getSubprocedure())
                .setExtendedSearch();
            PathParseResult pathResult = lookup.lookup(context);

            // A null result or object yields an empty list, and then no content root field is
            // mapped.
            if(pathResult != null) {
                Object existing = pathResult.getObject();
                if(existing != null) {
                    Set<FormalParameter> formalParams = ((FormalParameterContainer) existing).getFormalParameters();
                    if(formalParams != null) {
                        fpList.addAll(formalParams.stream().map(fp -> fp.getName()).collect(Collectors.toList()));
                    }
                }
            }
        } catch (PropertyException | EcException ex) {
            // a failed lookup is reported to the caller
            throw EcException.code(ErrorCodes.ParameterMissing)
                .location(context.getArgumentSource(ArgumentName.subcomponent))
                .message("Plugin parameters not found: %s", ex.getMessage())
                .build();
        }
        if(fpList == null) {
            throw EcException.code(ErrorCodes.ParameterMissing)
                .location(context.getArgumentSource(ArgumentName.subcomponent))
                .message("Plugin parameters not found")
                .build();
        }

        return fpList;
    }

    // The tier is searched within the process's container by id and name; a blank tier name leaves
    // the step's current tier untouched, and an unknown name raises NoSuchApplicationTier.
    void setApplicationTier(
        @NotNull OperationContext<CreateOrModifyProcessStepArguments, ?> context,
        @NotNull ProcessStep processStep) {
        String appTierName = context.getArguments().getApplicationTierName();
        Process process = processStep.getProcess();
        EntityReference containerReference = process.getContainerReference();
        if(StringUtil.isNotEmpty(appTierName)) {
            ApplicationTier appTier = m_applicationTierFactory.findByAppId(containerReference.getId(), appTierName);
            if(appTier == null) {
                throw EcException.code(ErrorCodes.NoSuchApplicationTier)
                    .location(context.getArgumentSource(ArgumentName.processName))
                    .message("Application tier '%s' does not exist", appTierName)
                    .build();
            }

            processStep.setApplicationTier(appTier);
        }
    }

    // Each field is copied only when the request supplies it, so an update leaves omitted fields
    // as they were.
    void setProcessStepProperties(
        @NotNull OperationContext<CreateOrModifyProcessStepArguments, ?> context,
        @NotNull ProcessStep processStep)
        throws InterruptedException {
        CreateOrModifyProcessStepArguments args = context.getArguments();

        String credentialName = args.getCredentialName();
        if(credentialName != null) {
            handleImpersonationCredential(context, credentialName, processStep);
        }

        if(args.getSubcomponent() != null) {
            processStep.setSubcomponent(args.getSubcomponent());
        }
        if(args.getSubcomponentApplicationName() != null) {
            processStep.setSubcomponentApplication(args.getSubcomponentApplicationName());
        }
        if(args.getSubcomponentProcess() != null) {
            processStep.setSubcomponentProcess(args.getSubcomponentProcess());
        }
        if(args.getSubprocedure() != null) {
            processStep.setSubprocedure(args.getSubprocedure());
        }

        String subproject = args.getSubproject();

        // A subproject equal to the request's own project is stored as an empty string rather than
        // the project name; any other subproject is stored as given.
        if(subproject != null) {
            if(subproject.equals(args.getProjectName())) {
                processStep.setSubproject("");
            } else {
                processStep.setSubproject(subproject);
            }
        }

        if(args.getDescription() != null) {
            processStep.setDescription(args.getDescription());
        }

        String timeLimit = args.getTimeLimit();
        TimeLimitUnits timeLimitUnits = args.getTimeLimitUnits();
        // Limit and units are set independently, so an update may change one without the other.
        if(timeLimit != null) {
            processStep.setTimeLimit(timeLimit);
        }
        if(timeLimitUnits != null) {
            processStep.setTimeLimitUnits(timeLimitUnits);
        }
    }

    // A null label from the base class becomes an IllegalStateException, so callers get the
    // non-null value the @NotNull promises.
    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext op) {
        String label = super.getLabel(op);
        if(label == null) {

            throw new IllegalStateException();
        }

        return label;
    }
}
