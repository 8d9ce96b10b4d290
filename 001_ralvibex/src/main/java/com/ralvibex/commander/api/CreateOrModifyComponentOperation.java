/*
 * Creates or modifies a component, either at project level or inside an application, for API, REST
 * and DSL callers. validateArguments rejects a create request that matches no supported source,
 * checks that a named plugin exists and is usable, and blocks a rename onto an existing name.
 * perform loads the component and, only when it is absent, builds it from a plugin, from a clone
 * of another component, or as a reference to a project-level component. It then applies plugin key
 * and name, plugin procedure parameters, rename, description, credential and, for reference
 * components only, actual parameters, and returns the component as the outcome. Both methods
 * derive the same route flags from the arguments on their own, so a change to one set must be
 * mirrored in the other.
 */
package com.ralvibex.commander.api;

import com.ralvibex.analytics.aspect.Analytics;
import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.clone.Cloner;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ActualParameterFactory;
import com.ralvibex.commander.dao.JobFactory;
import com.ralvibex.commander.dao.PluginFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.PropertyFactory;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.Component;
import com.ralvibex.domain.ComponentContainer;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.FormalParameter;
import com.ralvibex.domain.FormalParameterException;
import com.ralvibex.domain.Named;
import com.ralvibex.domain.Plugin;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.Project;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.context.ApplicationContext;

@Analytics
@Apis({
    @Api(description = "Creates a new component for a project.", mode = CrudMode.CREATE),
    @Api(description = "Modifies an existing component.", mode = CrudMode.UPDATE)
})

@Permissions({
    // Creating needs modify rights on the containing application and project; updating needs
    // modify rights on the component itself.
    @Permission(type = Application.class,
        privilege = Privilege.modify,
        modes = CrudMode.CREATE),
    @Permission(type = Project.class,
        privilege = Privilege.modify,
        modes = CrudMode.CREATE),
    @Permission(type = Component.class,
        privilege = Privilege.modify,
        modes = CrudMode.UPDATE)
})

@RestMappings({
    // POST routes create and PUT routes address an existing component by name, each at project
    // level or under an application.
    @RestMapping(value = "/projects/{projectName}/components", method = HttpMethod.POST),
    @RestMapping(value = "/projects/{projectName}/applications/{applicationName}/components", method = HttpMethod.POST),
    @RestMapping(value = "/projects/{projectName}/components/{componentName}", method = HttpMethod.PUT),
    @RestMapping(value = "/projects/{projectName}/applications/{applicationName}/components/{componentName}", method = HttpMethod.PUT),
})

@DslMapping(
        method = "component",
        positionalArguments = { "componentName", "pluginName" },
        children = "process"
)
public class CreateOrModifyComponentOperation
    extends AbstractComponentOperation<ComponentArguments, Component>
{
    /**
     * Injected by Spring
     */
    @Lazywired
    private ApplicationContext m_applicationContext;
    @Lazywired
    private Dao m_dao;
    // Resolves plugins by key or by name while arguments are validated.
    @Lazywired
    private PluginFactory m_pluginFactory;
    // Stores actual parameters on reference components in setActuals.
    @Lazywired
    private ActualParameterFactory m_actualParameterFactory;
    // Used only to check actual parameters against the master component's formal parameters.
    @Lazywired
    private JobFactory m_jobFactory;
    @Lazywired
    private PropertyFactory m_propertyFactory;

    // The argument class handed to the base must match the ComponentArguments type parameter.
    public CreateOrModifyComponentOperation() {
        super(ComponentArguments.class);
    }

    // Only delegates; the method-level @Analytics annotation is the one addition.
    @Override
    @Analytics
    public void failed(@NotNull OperationContext<ComponentArguments, Component> context) throws InterruptedException
    {
        super.failed(context);
    }

    @Override
    public void perform(@NotNull OperationContext<ComponentArguments, Component> context) throws InterruptedException
    {
        super.perform(context);

        ComponentArguments args = context.getArguments();
        String pluginKey = args.getPluginKey();
        String pluginName = args.getPluginName();
        String sourceComponentName = args.getSourceComponentName();
        String sourceApplicationName = args.getSourceApplicationName();
        String sourceProjectName = args.getSourceProjectName();
        String targetApplicationName = args.getApplicationName();
        // A nullable Boolean; Boolean.FALSE.equals and Boolean.TRUE.equals treat null as neither a
        // copy nor a reference.
        Boolean asReference = args.getReference();

        boolean fromPlugin = pluginKey != null || pluginName != null;
        // The copy flags overlap: copyFromMasterToMaster holds whenever source component and
        // project are given with reference false, so it covers the other three; copyComponent
        // itself picks source and destination by whether the source and target application names
        // are null.
        boolean copyFromMasterToApplication = targetApplicationName != null && sourceComponentName != null &&
                                              sourceProjectName != null && Boolean.FALSE.equals(asReference);
        boolean copyFromApplicationToApplication = targetApplicationName != null && sourceComponentName != null &&
                                              sourceProjectName != null && sourceApplicationName != null && Boolean.FALSE.equals(asReference);
        boolean copyFromApplicationToMaster = sourceComponentName != null && sourceProjectName != null &&
                                              sourceApplicationName != null && Boolean.FALSE.equals(asReference);
        boolean copyFromMasterToMaster = sourceComponentName != null && sourceProjectName != null &&
                args.getReference() != null && asReference == false;
        boolean refFromMaster = targetApplicationName != null && sourceComponentName != null &&
                                sourceProjectName != null && Boolean.TRUE.equals(asReference);



        // Getting component source: create from plugin, copy, or reference a master component
        Component component = m_entityLocator.load(context);

        // Only a missing component is built; when load finds one, every route is skipped and the
        // request modifies it. When several flags hold, plugin wins over copy and copy over
        // reference.
        if (component == null) {
            if (fromPlugin) {
                // need to create component from plugin
                EntitySpecifier specifier = context.getEntitySpecifier();
                // The specifier names the new component, so its parent is loaded as the container
                // that will hold it.
                assert specifier != null;
                ComponentContainer container = m_entityLocator.loadRequired(context, specifier.getParent());
                component = m_componentFactory.create(container, args.getComponentName());
            } else if (copyFromMasterToApplication || copyFromApplicationToMaster || copyFromMasterToMaster ||
                        copyFromApplicationToApplication) {
                component = copyComponent(context);

            } else if (refFromMaster) {
                component = createComponentReference(context);
            }
        }



        // Empty key or name keeps the current value; a non-empty one overwrites it, also on an
        // existing component.
        if (StringUtil.isNotEmpty(pluginKey)) {
            component.setPluginKey(pluginKey);
        }

        if (StringUtil.isNotEmpty(pluginName)) {
            component.setPluginName(pluginName);
        }

        // Runs after the key and name above are applied, since the parameters are matched against
        // a procedure of the component's plugin; an empty map skips the check entirely.
        if(args.getPluginParameters() != null && !args.getPluginParameters().isEmpty()) {
            processPluginProcedureParameters(context, component);
        }

        String newName = args.getNewName();

        // Rename only for a non-empty new name; duplicates were already rejected in
        // validateArguments for update mode.
        if(!StringUtil.isEmpty(newName)) {
            assert newName != null;

            m_componentFactory.rename(context, component, newName);
        }

        setComponentProperties(context, component);

        // Only reference components take actual parameters, which are validated against the
        // referenced master component.
        if(component.getRefComponent() != null)
            setActuals(context, component);

        context.setOutcome(new SuccessWithResult<>(component));
    }

    @Override
    @Analytics
    public void post(@NotNull OperationContext<ComponentArguments, Component> context) throws InterruptedException
    {
        super.post(context);
    }

    @Override
    public void validateArguments(@NotNull OperationContext<ComponentArguments, Component> context) throws InterruptedException
    {
        super.validateArguments(context);

        ComponentArguments args = context.getArguments();
        String pluginName = args.getPluginName();
        String pluginKey = args.getPluginKey();
        String sourceComponentName = args.getSourceComponentName();
        String sourceApplicationName = args.getSourceApplicationName();
        String sourceProjectName = args.getSourceProjectName();
        String targetApplicationName = args.getApplicationName();
        Boolean asReference = args.getReference();

        // Same routes as in perform; asReference is unboxed only after its null check, so a
        // missing reference flag yields false instead of throwing.
        boolean fromPlugin = pluginKey != null || pluginName != null;
        boolean copyFromMasterToApplication = targetApplicationName != null && sourceComponentName != null &&
                                              sourceProjectName != null && args.getReference() != null && asReference == false;
        boolean copyFromApplicationToApplication = targetApplicationName != null && sourceComponentName != null &&
                sourceProjectName != null && sourceApplicationName != null &&
                                                   args.getReference() != null && asReference == false;
        boolean copyFromApplicationToMaster = sourceComponentName != null && sourceProjectName != null &&
                                              sourceApplicationName != null && args.getReference() != null && asReference == false;
        boolean copyFromMasterToMaster = sourceComponentName != null && sourceProjectName != null
                && args.getReference() != null && asReference == false;
        boolean refFromMaster = targetApplicationName != null && sourceComponentName != null &&
                sourceProjectName != null && args.getReference() != null && asReference;

        // Only create mode needs a route; update needs none. Example: a create with
        // sourceComponentName and sourceProjectName but no reference flag matches nothing and
        // fails here.
        if (getMode() == CrudMode.CREATE && !fromPlugin && !copyFromMasterToApplication &&
            !copyFromApplicationToMaster && !copyFromMasterToMaster && !copyFromApplicationToApplication && !refFromMaster) {

            // The two %s placeholders are filled with the pluginKey and pluginName argument names.
            throw EcException.code(ErrorCodes.InvalidComponentRequest)
                .location(context.getArgumentSource(ArgumentName.plugin))
                .message("Invalid Arguments" + StringUtil.EOL +
                    "To create a new component: " + StringUtil.EOL +
                    " --%s or --%s should be provided" + StringUtil.EOL + StringUtil.EOL +
                    "To create an application component by copying a master : " + StringUtil.EOL +
                    " --applicationName, --sourceComponentName, --sourceProjectName, --reference 0 should be provided." + StringUtil.EOL + StringUtil.EOL +
                    "To create a master component by copying another master component: " + StringUtil.EOL +
                    " --sourceComponentName, --sourceProjectName, --reference 0 should be provided." + StringUtil.EOL + StringUtil.EOL +
                    "To create an application component by copying another application component: " + StringUtil.EOL +
                    " --applicationName, --sourceComponentName, --sourceApplicationName, --sourceProjectName, --reference 0 should be provided." +
                                   StringUtil.EOL + StringUtil.EOL +
                    "To create a master component from an application compoenent: " + StringUtil.EOL +
                    " --sourceComponentName, --sourceApplicationName, --sourceProjectName, --reference 0 should be provided." +
                    StringUtil.EOL + StringUtil.EOL +
                    "To create a reference of the master component:  " + StringUtil.EOL +
                    " --applicationName, --sourceComponentName, --sourceProjectName and --reference 1 should be provided.",
                    ArgumentName.pluginKey, ArgumentName.pluginName)
                .build();
        }

        if (pluginName != null || pluginKey != null) {
            Plugin plugin = null;

            // A key is looked up only among promoted plugins; the name is tried only if the key
            // found nothing, and its syntax is checked before lookup. Example: unknown key with a
            // valid, existing name passes; key and name both empty leave plugin null and end in
            // the does-not-exist error.
            if (StringUtil.isNotEmpty(pluginKey)) {
                plugin = m_pluginFactory.findPromotedPlugin(pluginKey);
            }

            if (plugin == null && StringUtil.isNotEmpty(pluginName)) {
                if (!m_pluginFactory.isPluginNameValid(pluginName)) {
                    throw EcException.code(ErrorCodes.InvalidPluginName)
                        .location(context.getArgumentSource(ArgumentName.pluginName))
                        .message("Plugin name is not valid")
                        .build();
                }

                plugin = m_pluginFactory.findByName(pluginName);
            }

            if (plugin == null) {
                throw EcException.code(ErrorCodes.InvalidPluginName)
                    .location(context.getArgumentSource(ArgumentName.pluginName))
                    .message("Plugin does not exist or plugin is not promoted")
                    .build();
            }
        }

        // Checking that we don't have duplicated names
        if (getMode() == CrudMode.UPDATE) {
            // Skipped when newName is null or equals the current name, so renaming to the same
            // name never counts as a duplicate.
            String newName = args.getNewName();
            String componentName = args.getComponentName();

            if (newName != null && !StringUtils.equals(componentName, newName)) {
                String applicationName = args.getApplicationName();

                // Searches the project and application scope named by the request, so a component
                // elsewhere with the same name does not clash.
                Component existingComponent = m_componentFactory.findByName(args.getProjectName(), newName, applicationName, null);

                // The error needs an exact, case-sensitive match of the found name with newName.
                if(existingComponent != null && StringUtils.equals(existingComponent.getName(), newName)) {
                    throw EcException.code(ErrorCodes.DuplicateComponentName)
                        .location(context.getArgumentSource(ArgumentName.newName))
                        .message("Component '%s' already exists", newName)
                        .build();
                }
            }
        }
    }


    // Clones a source component under the new component name into a project or application. Source
    // and destination each depend on one application name: no source application means a
    // project-level source, no target application means a project-level destination, giving the
    // four copy routes.
    Component copyComponent(OperationContext<ComponentArguments, Component> context) throws InterruptedException {

        ComponentArguments args = context.getArguments();
        String newComponentName = args.getComponentName();
        String sourceApplicationName = args.getSourceApplicationName();
        String targetApplicationName = args.getApplicationName();

        // locate source component

        Component component;
        if (sourceApplicationName == null) {
            // loadRequired is used for both ends, so a missing source or destination stops the
            // copy before cloning.
            component = m_entityLocator.loadRequired(context,
                            Type.component.specifier(Type.project.specifier(args.getSourceProjectName()),
                                    args.getSourceComponentName()));
        } else {
            component = m_entityLocator.loadRequired(context,
                            Type.component.specifier(Type.application.specifier(
                            Type.project.specifier(args.getSourceProjectName()), sourceApplicationName),
                            args.getSourceComponentName()));
        }

        assert(component != null);

        // locate destination object
        Entity destination;
        if (targetApplicationName == null) {
            destination = m_entityLocator.loadRequired(context, Type.project.specifier(args.getProjectName()));
        } else {
            destination = m_entityLocator.loadRequired(context, Type.application.specifier(
                    Type.project.specifier(args.getProjectName()), targetApplicationName));
        }

        // The Cloner is fetched from the Spring context on each call rather than injected as a
        // field.
        Cloner cloner = m_applicationContext.getBean(Cloner.class);

        Component copy = (Component) cloner.clone(context, component, newComponentName, destination, false);

        assert(copy != null);

        // Process step actual parameters are updated with the new name after cloning, so the
        // copy's steps are adjusted to the new component name.
        m_componentFactory.updateProcessStepsActualParameters(copy, newComponentName);
        // The description comes from the request, not from the source component.
        copy.setDescription(args.getDescription());

        return copy;

    }

    // Creates, inside an application, a component that refers to a project-level master component.
    // The master and target application must exist; a component already present under the
    // requested name in that application raises DuplicateComponentName instead of being reused.
    Component createComponentReference(OperationContext<ComponentArguments, Component> context) throws InterruptedException {

        ComponentArguments args = context.getArguments();
        String masterComponentName = args.getSourceComponentName();
        String masterComponentProjectName = args.getSourceProjectName();
        String targetApplicationName = args.getApplicationName();

        // locate master component
        Component masterComponent = m_entityLocator.loadRequired(context,
                Type.component.specifier(Type.project.specifier(masterComponentProjectName),
                masterComponentName));

        Application targetApplication = m_entityLocator.loadRequired(context, Type.application.specifier(
                Type.project.specifier(args.getProjectName()), targetApplicationName));

        // loadOptional returns null for a free name, which is the only case that proceeds to
        // creation.
        Component refComponent = m_entityLocator.loadOptional(context, Type.component.specifier(
                Type.application.specifier(Type.project.specifier(args.getProjectName()),
                        targetApplicationName), args.getComponentName()));

        if (refComponent == null) {

            refComponent = m_componentFactory.createReferenceComponent(targetApplication,
                    masterComponent, args.getComponentName());

        } else {
            throw EcException.code(ErrorCodes.DuplicateComponentName)
                    .location(context.getArgumentSource(ArgumentName.refComponentName))
                    .message("Component already exists...")
                    .build();
        }

        return refComponent;
    }

    // Checks the request's plugin parameters against the formal parameters of the plugin's
    // fetch-content procedure, then stores them as deploy properties. Required names must all be
    // supplied and no unknown name is accepted.
    private void processPluginProcedureParameters(@NotNull OperationContext<ComponentArguments, Component> context,
                                                  @NotNull Component component)
            throws InterruptedException
    {
        Map<String, String> parameters = context.getArguments().getPluginParameters();

        Plugin plugin = m_componentFactory.getPlugin(component);
        String procedureName = m_componentFactory.getFetchContentProcedureName(component);

        // These asserts fire only when the JVM runs with assertions enabled; otherwise a null here
        // surfaces as a NullPointerException further on.
        assert procedureName != null :
                "Fetch Content procedure name can not be null or empty";

        assert plugin != null;

        Procedure pluginProcedure = plugin.getProject().getProcedure(procedureName);

        assert pluginProcedure != null;

        Set<FormalParameter> params = pluginProcedure.getFormalParameters();

        assert params != null;

        Set<String> paramNames = params.stream().map(Named::getName).collect(Collectors.toSet());
        Set<String> requiredParamNames = params.stream()
                .filter(FormalParameter::isRequired)
                .map(Named::getName)
                .collect(Collectors.toSet());

        assert parameters != null;

        // Example: formal parameters a (required) and b (optional); supplying {b} leaves missed =
        // {a} and fails here, supplying {a, c} passes here but fails the unknown check with {c}.
        Set<String> missed = Sets.difference(requiredParamNames, parameters.keySet());

        if (!missed.isEmpty()) {
            throw EcException.code(ErrorCodes.InvalidPluginParameter)
                    .location(context.getArgumentSource(ArgumentName.pluginParameter))
                    .message("Missed required procedure %s parameters: %s",
                            pluginProcedure.getName(), missed)
                    .build();
        }

        // Unknown names are checked only after every required name is present, so the
        // missed-parameters error takes precedence.
        Set<String> unknown = Sets.difference(parameters.keySet(), paramNames);

        if (!unknown.isEmpty()) {
            throw EcException.code(ErrorCodes.InvalidPluginParameter)
                    .location(context.getArgumentSource(ArgumentName.pluginParameter))
                    .message("Unknown parameters found: %s", unknown)
                    .build();
        }

        // Reached only when the supplied names are exactly within the formal set and cover all
        // required ones.
        m_componentFactory.createOrUpdateDeployProperties(component, parameters);
    }

    // Validates the request's actual parameters against the referenced master component and, when
    // any are given, stores them on the reference component, optionally clearing existing ones
    // first.
    void setActuals(@NotNull OperationContext<ComponentArguments, ?> context, @NotNull Component component)
        throws InterruptedException
    {
        ComponentArguments args = context.getArguments();
        Map<String, String> actualParameters = args.getActualParameters();

        // validate actual parameters here
        Component masterComponent = component.getRefComponent();

        try {
            // Validation runs even when actualParameters is null, before anything is stored.
            m_jobFactory.validateParameters(masterComponent, masterComponent.getName(), actualParameters);
        } catch (FormalParameterException e) {
            // Rewraps the formal-parameter failure as an EcException that keeps its error code,
            // message and cause.
            throw EcException.code(e.getErrorCode())
                    .cause(e)
                    .message(e.getMessage())
                    .build();
        }

        if (actualParameters != null) {
            // master component is overridden, actual parameters are set
            m_actualParameterFactory.handleActualParameters(component, ConvertUtil.unbox
                (args.getClearActualParameters()), actualParameters);
        }

    }

    // Applies description and credential from the request, each only when non-null, and in update
    // mode the plugin name.
    void setComponentProperties(@NotNull OperationContext<ComponentArguments, ?> context, @NotNull Component component)
        throws InterruptedException
    {
        ComponentArguments args = context.getArguments();
        String description = args.getDescription();
        String pluginName = args.getPluginName();

        if (description != null) {
            component.setDescription(description);
        }

        String credentialName = args.getCredentialName();

        if (credentialName != null) {
            handleImpersonationCredential(context, credentialName, component);
        }

        // Unlike perform, which skips an empty plugin name, this sets it whenever it is non-null
        // in update mode; example: pluginName "" on an update ends up stored as "".
        if (context.getMode() == CrudMode.UPDATE && pluginName != null) {
            component.setPluginName(pluginName);
        }
    }

    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
