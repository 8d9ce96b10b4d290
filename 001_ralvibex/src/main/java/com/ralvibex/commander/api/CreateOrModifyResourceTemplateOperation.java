/*
 * Creates or updates a resource template in one perform method. It first validates the cloud
 * provider arguments: always on create, and on update only when one of them is supplied. It then
 * validates the configuration manager arguments whenever any are given. Next it loads the
 * template, or creates one in the create path from either a cloud provider project name or a
 * plugin key and copies the plugin display name from that provider project's properties. Finally
 * it applies description, rename, cloud and configuration manager settings and both parameter
 * maps, stores the template if it is transient, and sets the success outcome.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.dao.PluginFactory;
import com.ralvibex.commander.dao.ProjectFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.Property;
import com.ralvibex.domain.PropertyContainer;
import com.ralvibex.domain.ResourceTemplate;
import com.ralvibex.domain.ResourceTemplateProperties;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

@Apis(value = {
        @Api(description = "Creates a new resource template.", mode = CrudMode.CREATE),
        @Api(description = "Modifies an existing resourceTemplate.", mode = CrudMode.UPDATE)
})

@DslMapping(
        method = "resourceTemplate",
        positionalArguments = {"resourceTemplateName"},
        description = "A template with the required information to provision and later spin up cloud resources on an on-demand basis."
)

@Permissions(value = {
        @Permission(modes = CrudMode.CREATE, privilege = Privilege.modify, type = Project.class),
        @Permission(modes = CrudMode.UPDATE, privilege = Privilege.modify, type = ResourceTemplate.class)
})
@RestMappings(value = {
        @RestMapping(
                value = "/projects/{projectName}/resourceTemplates",
                method = HttpMethod.POST
        ),
        @RestMapping(
                value = "/projects/{projectName}/resourceTemplates/{resourceTemplateName}",
                method = HttpMethod.PUT
        ),
})

public class CreateOrModifyResourceTemplateOperation
        extends AbstractResourceTemplateOperation<CreateOrModifyResourceTemplateArguments, ResourceTemplate> {

    // Used here only to store a template that is still transient at the end of perform.
    @Lazywired
    private Dao m_dao;
    @Lazywired
    protected PluginFactory m_pluginFactory;
    // Resolves project names to projects so that the plugin display names can be read from their
    // properties.
    @Lazywired
    private ProjectFactory m_projectFactory;

    public CreateOrModifyResourceTemplateOperation() {
        super(CreateOrModifyResourceTemplateArguments.class);
    }

    @Override
    public void perform(@NotNull
            OperationContext<CreateOrModifyResourceTemplateArguments, ResourceTemplate> context)
            throws InterruptedException {
        super.perform(context);

        CreateOrModifyResourceTemplateArguments  args = context.getArguments();
        String resourceTemplateName = args.getResourceTemplateName();
        String cloudProviderProcedure = args.getCloudProviderProcedure();
        String  cloudProviderProjectName = args.getCloudProviderProjectName();
        String cloudProviderPluginKey = args.getCloudProviderPluginKey();
        String cfgMgrProcedure = args.getCfgMgrProcedure();
        String cfgMgrProjectName = args.getCfgMgrProjectName();
        String cfgMgrPluginKey = args.getCfgMgrPluginKey();
        Map<String, String> cfgMgrParams = args.getCfgMgrParameters();
        String projectName = args.getProjectName();

        // Validation runs before the template is loaded or created, so invalid plugin arguments
        // fail before any entity exists.
        validateResourceTemplateCloudProviderParameters(context);

        // The parameter map counts as well, so supplying only configuration manager parameters
        // still triggers validation of the project name, plugin key and procedure.
        if (cfgMgrProjectName != null || cfgMgrPluginKey != null || cfgMgrProcedure != null || cfgMgrParams != null) {
            validateResourceTemplateCfgMgrParameters(context);
        }

        /*
         * If template already exists, update it as needed. Else, create a resource template entity.
         */

        ResourceTemplate resourceTemplate = m_entityLocator.load(context);

        // A null result means no template exists under this name in the project. The asserts in
        // this branch take effect only when assertions are enabled, and they state the assumptions
        // the creation code relies on.
        if (resourceTemplate == null) {

            assert cloudProviderProcedure != null;
            Project cloudProviderProject = null;

            // When both a project name and a plugin key are given, the project name wins and the
            // key is ignored for creation.
            if (cloudProviderProjectName != null) {

                /*
                 * Create resource template using cloud provider project name.
                 */

                resourceTemplate =
                        m_resourceTemplateFactory.create(
                                resourceTemplateName,
                                projectName,
                                cloudProviderProjectName,
                                cloudProviderProcedure);
                 cloudProviderProject = m_projectFactory.findByName(cloudProviderProjectName);

            } else if (cloudProviderPluginKey != null) {

                /*
                 * Create resource template using cloud provider plugin key.
                 */

                resourceTemplate =
                        m_resourceTemplateFactory.createUsingPluginKey(
                                resourceTemplateName,
                                projectName,
                                cloudProviderPluginKey,
                                cloudProviderProcedure);
                // With a plugin key the provider project is not named directly, so its name is
                // derived from the newly created template and then looked up.
                String cloudProviderPluginProjectName = m_resourceTemplateFactory.getCloudProviderProjectName(resourceTemplate);

                cloudProviderProject = m_projectFactory.findByName(cloudProviderPluginProjectName);
            }

            // If neither a project name nor a plugin key was supplied, cloudProviderProject is
            // still null at this point.
            assert cloudProviderProject != null;
            // The provider project's CLOUD_PROVISIONING_PLUGIN property is cast to a container,
            // and its DISPLAY_NAME child supplies the display name copied onto the template.
            PropertyContainer cloudPluginProperty =
                    (PropertyContainer)
                    cloudProviderProject.getProperty(ResourceTemplateProperties.CLOUD_PROVISIONING_PLUGIN.getValue());

            assert cloudPluginProperty != null;
            Property<?> cloudProvisioningPluginDisplay = cloudPluginProperty.getProperty(ResourceTemplateProperties.DISPLAY_NAME.getValue());

            assert resourceTemplate != null;
            if (cloudProvisioningPluginDisplay != null) {
                resourceTemplate.setCloudProviderPluginDisplayName((String) cloudProvisioningPluginDisplay.getValue());
            }
            // On create this runs again inside updateResourceTemplateMetadata with the same
            // arguments, and it produces the same field values both times.
            setConfigurationManagerParameters(
                    context,
                    resourceTemplate
            );
        }

        // Runs for both new and loaded templates and applies description, rename, cloud provider
        // fields and configuration manager fields, in that order.
        updateResourceTemplateMetadata(context, resourceTemplate);

        // Each map is written as properties under its own root, cloud parameters under
        // CLOUD_PARAMETER_CONTENT_ROOT and configuration manager parameters under
        // CM_PARAMETER_CONTENT_ROOT; a null map leaves existing properties alone.
        Map<String, String> cloudProviderParams = args.getCloudProviderParameters();

        if (cloudProviderParams != null) {
            m_resourceTemplateFactory.createPropertiesOnResourceTemplate(
                    resourceTemplate,
                    ResourceTemplateProperties.CLOUD_PARAMETER_CONTENT_ROOT.getValue(),
                    cloudProviderParams
            );
        }

        if (cfgMgrParams != null) {
            m_resourceTemplateFactory.createPropertiesOnResourceTemplate(
                    resourceTemplate,
                    ResourceTemplateProperties.CM_PARAMETER_CONTENT_ROOT.getValue(),
                    cfgMgrParams
            );
        }

        // Only a template that reports itself transient is handed to the DAO; a loaded template is
        // not stored again here.
        if (resourceTemplate.isTransient()) {
            m_dao.store(resourceTemplate);
        }

        context.setOutcome(new SuccessWithResult<ResourceTemplate>(resourceTemplate));
    }

    @Override
    public void validateArguments(@NotNull
            final OperationContext<CreateOrModifyResourceTemplateArguments, ResourceTemplate> context)
            throws InterruptedException {
        // Adds no checks of its own; the plugin checks run from perform instead.
        super.validateArguments(context);
    }

    /**
     * Performs update of meta-data for a resource template (description plugin information)...
     *
     * @param context
     *  the associated operation context.
     * @param resourceTemplate
     *  the dao instance for the resource template being operated on.
     * @throws InterruptedException
     */
    void updateResourceTemplateMetadata(
            OperationContext<CreateOrModifyResourceTemplateArguments, ResourceTemplate> context,
            ResourceTemplate resourceTemplate) throws InterruptedException {
        // A null description leaves the current one unchanged.
        CreateOrModifyResourceTemplateArguments args = context.getArguments();
        String description = args.getDescription();

        if (description != null) {
            resourceTemplate.setDescription(description);
        }
        String newName = args.getNewName();
        String projectName = args.getProjectName();
        String resourceTemplateName = args.getResourceTemplateName();

        // Only null skips the rename; unlike the resource pool operation, an empty new name is not
        // filtered out here.
        if (newName != null) {

            // This compares against the template name given in the arguments, ignoring case, and
            // looks for a clash only inside the same project. A case-only change such as "tmpl" to
            // "Tmpl" skips the lookup but still reaches rename below.
            if (!StringUtil.equalsIgnoreCase(resourceTemplateName, newName)) {
                ResourceTemplate existingResourceTemplate = m_resourceTemplateFactory.findByName(projectName, newName);

                if (existingResourceTemplate != null) {

                    throw EcException.code(ErrorCodes.DuplicateResourceTemplateName)
                            .location(context.getArgumentSource(ArgumentName.newName))
                            .message("ResourceTemplate name '%s' already exists", newName)
                            .build();
                }
            }
            m_resourceTemplateFactory.rename(context, resourceTemplate, newName);
        }

       // The cloud provider settings are applied before the configuration manager settings.
       setCloudProviderParameters(context, resourceTemplate);
       setConfigurationManagerParameters(context, resourceTemplate);
    }

    /**
     * Performs validation of configuration manager parameters.
     *
     * @param resourceTemplateContext
     *  the appropriate operation context for the resource template being operated on.
     */
    void validateResourceTemplateCfgMgrParameters(
            @NotNull OperationContext<CreateOrModifyResourceTemplateArguments, ResourceTemplate> resourceTemplateContext) {

        // Only the three names are passed to the factory; the parameter map serves only to decide
        // whether perform calls this method at all.
        CreateOrModifyResourceTemplateArguments args = resourceTemplateContext.getArguments();
        String  cfgMgrProjectName = args.getCfgMgrProjectName();
        String  cfgMgrPluginKey = args.getCfgMgrPluginKey();
        String  cfgMgrProcedure = args.getCfgMgrProcedure();

        m_resourceTemplateFactory.validateConfigurationManager(
                resourceTemplateContext,
                cfgMgrProjectName,
                cfgMgrPluginKey,
                cfgMgrProcedure
        );
    }

    /**
     * Performs validation of cloud provider parameters.
     *
     * @param resourceTemplateContext
     *  the appropriate operation context for the resource template being operated on.
     */
    void validateResourceTemplateCloudProviderParameters(
            @NotNull OperationContext<CreateOrModifyResourceTemplateArguments, ResourceTemplate> resourceTemplateContext) {

        CreateOrModifyResourceTemplateArguments args = resourceTemplateContext.getArguments();
        String cloudProviderProjectName = args.getCloudProviderProjectName();
        String cloudProviderPluginKey = args.getCloudProviderPluginKey();
        String cloudProviderProcedure = args.getCloudProviderProcedure();
        // The cloud parameters are read through the singular argument name and cast unchecked;
        // they count only toward the update-mode test below.
        Map<String, String> cloudParams = (Map<String, String>) resourceTemplateContext
                .getArgument(ArgumentName.cloudProviderParameter);
        CrudMode mode = resourceTemplateContext.getMode();

        // On create, validation runs even when every cloud argument is null, so the factory
        // decides whether they are required. On update it runs only if at least one argument is
        // present, and other modes are not validated here.
        if (mode == CrudMode.CREATE) {

            m_resourceTemplateFactory.validateCloudProvider(
                    resourceTemplateContext,
                    cloudProviderProjectName,
                    cloudProviderPluginKey,
                    cloudProviderProcedure
            );

        } else if (mode == CrudMode.UPDATE
                && (cloudProviderProjectName != null || cloudProviderPluginKey != null || cloudProviderProcedure != null || cloudParams != null)) {

           m_resourceTemplateFactory.validateCloudProvider(
                    resourceTemplateContext,
                    cloudProviderProjectName,
                    cloudProviderPluginKey,
                    cloudProviderProcedure
            );
        }
    }

    /**
     * Reads cloud provider project name and plugin key from context and sets on ResourceTemplate.
     * Further discerns plugin display name from associated provider project and sets this value on ResourceTemplate.
     *
     * @param context
     *  the appropriate operation context.
     * @param resourceTemplate
     *  the underlying ResourceTemplate DAO instance being operated on.
     * @throws InterruptedException
     */
    public void setCloudProviderParameters(
            OperationContext<CreateOrModifyResourceTemplateArguments, ResourceTemplate> context,
            ResourceTemplate resourceTemplate)
            throws InterruptedException {

        // Each supplied field overwrites the template's value, and omitted fields keep theirs.
        CreateOrModifyResourceTemplateArguments args = context.getArguments();
        String cloudProviderProcedure = args.getCloudProviderProcedure();
        String cloudProviderProjectName = args.getCloudProviderProjectName();
        String cloudProviderPluginKey = args.getCloudProviderPluginKey();
        Project cloudProviderPluginProject = null;

        if (cloudProviderProjectName != null) {
            resourceTemplate.setCloudProviderProjectName(cloudProviderProjectName);
            cloudProviderPluginProject  = m_projectFactory.findByName(cloudProviderProjectName);
        }

        // If both a project name and a plugin key are given, both are stored on the template, and
        // the project found from the key replaces the one found from the name for the display name
        // lookup.
        if (cloudProviderPluginKey != null) {
            resourceTemplate.setCloudProviderPluginKey(cloudProviderPluginKey);
            String cloudProviderPluginName =
                m_resourceTemplateFactory.getCloudProviderProjectName(resourceTemplate);
            cloudProviderPluginProject = m_projectFactory.findByName(cloudProviderPluginName);
        }

        // The display name changes only when a project was found and it carries the plugin
        // property and its display child; otherwise the earlier display name is kept.
        if (cloudProviderPluginProject != null) {
            PropertyContainer cloudPluginProperty =
                    (PropertyContainer)
                    cloudProviderPluginProject.getProperty(ResourceTemplateProperties.CLOUD_PROVISIONING_PLUGIN.getValue());

            if (cloudPluginProperty != null) {
                Property<?> cloudProvisioningPluginDisplay = cloudPluginProperty.getProperty(ResourceTemplateProperties.DISPLAY_NAME.getValue());

                if (cloudProvisioningPluginDisplay != null) {
                    resourceTemplate.setCloudProviderPluginDisplayName((String) cloudProvisioningPluginDisplay.getValue());
                }
            }
        }

        // The procedure is set independently of which project or key was given.
        if (cloudProviderProcedure != null) {
            resourceTemplate.setCloudProviderProcedure(cloudProviderProcedure);
        }
     }

    /**
     * Sets configuration manager parameters on the associated resource template.
     *
     * @param context
     *  the operation context associated with the the provided resource template.
     * @param resourceTemplate
     *  the resource template for which configuration manager parameters are being set.
     * @throws InterruptedException
     */
    public void setConfigurationManagerParameters(
            OperationContext<CreateOrModifyResourceTemplateArguments, ResourceTemplate> context,
            ResourceTemplate resourceTemplate)
            throws InterruptedException {

        // The project name and plugin key are kept mutually exclusive on the template, because
        // setting one clears the other. If both are supplied, the key is applied last, so the
        // template ends with that key and a null project name.
        CreateOrModifyResourceTemplateArguments args = context.getArguments();
        String cfgMgrProcedure = args.getCfgMgrProcedure();
        String  cfgMgrProjectName = args.getCfgMgrProjectName();
        String  cfgMgrPluginKey = args.getCfgMgrPluginKey();
        Project cfgMgrPluginProject = null;

        if (cfgMgrProjectName != null) {
            resourceTemplate.setCfgMgrProjectName(cfgMgrProjectName);

            /*
             * Ensure a cfgMgrPluginKey does not exist on resourceTemplate.
             */

            resourceTemplate.setCfgMgrPluginKey(null);
            cfgMgrPluginProject = m_projectFactory.findByName(cfgMgrProjectName);
        }

        if (cfgMgrPluginKey != null) {
            resourceTemplate.setCfgMgrPluginKey(cfgMgrPluginKey);
            resourceTemplate.setCfgMgrProjectName(null);
            // After the key is set, the factory derives the plugin's project name from the
            // template, and that project supplies the display name.
            String cfgMgrPluginKeyName = m_resourceTemplateFactory.getCfgMgrProjectName(resourceTemplate);
            cfgMgrPluginProject = m_projectFactory.findByName(cfgMgrPluginKeyName);
        }

        if (cfgMgrPluginProject != null) {
            // The display name comes from the project's CHEF_MANAGER_PLUGIN container and its
            // DISPLAY_NAME child; a missing container or child leaves the current display name in
            // place.
            PropertyContainer cfgMgrPluginProperty =
                    (PropertyContainer) cfgMgrPluginProject
                            .getProperty(ResourceTemplateProperties.CHEF_MANAGER_PLUGIN.getValue());

            if (cfgMgrPluginProperty != null) {
                Property<?> cfgMgrPluginDisplay = cfgMgrPluginProperty.getProperty(ResourceTemplateProperties.DISPLAY_NAME.getValue());

                if (cfgMgrPluginDisplay != null) {
                    resourceTemplate.setCfgMgrPluginDisplayName((String) cfgMgrPluginDisplay.getValue());
                }
            }
        }

        // A null procedure keeps the template's existing configuration manager procedure.
        if (cfgMgrProcedure != null) {
            resourceTemplate.setCfgMgrProcedure(cfgMgrProcedure);
        }
     }
}
