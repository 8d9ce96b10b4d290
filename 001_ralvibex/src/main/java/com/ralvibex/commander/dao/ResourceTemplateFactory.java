package com.ralvibex.commander.dao;

import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.PropertySheetFactory;
import com.ralvibex.domain.EnvTemplTierResourceTemplMappingImpl;
import com.ralvibex.domain.EnvironmentTemplateTierImpl;
import com.ralvibex.domain.Plugin;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.Property;
import com.ralvibex.domain.PropertyContainer;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.PropertySheetContainer;
import com.ralvibex.domain.PropertySheetProperty;
import com.ralvibex.domain.PropertySheetPropertyImpl;
import com.ralvibex.domain.ResourcePool;
import com.ralvibex.domain.ResourcePoolImpl;
import com.ralvibex.domain.ResourceTemplate;
import com.ralvibex.domain.ResourceTemplateImpl;
import com.ralvibex.domain.ResourceTemplateProperties;
import com.ralvibex.domain.StringProperty;
import com.ralvibex.domain.StringPropertyImpl;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, finds, checks and deletes resource templates, and reads from them and from the projects
 * of their provisioning plugins what provisioning and tear-down run: procedures, the parameters
 * passed to them and the names of those parameters (see {@link ResourceTemplateProperties}).
 */
public class ResourceTemplateFactory {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private PluginFactory m_pluginFactory;
    @Lazywired
    private ProjectFactory m_projectFactory;
    @Lazywired
    private PropertySheetFactory m_propertySheetFactory;

    /**
     * A new template calling the procedure of a project, not stored yet.
     *
     * @throws EcException NoSuchProject when there is no project of the name
     */
    @NotNull
    public ResourceTemplate create(@NotNull String name, @NotNull String projectName,
                                   @NotNull String cloudProviderProjectName, @NotNull String cloudProviderProcedure) {
        ResourceTemplate template = new ResourceTemplateImpl(requireProject(projectName), name);
        template.setCloudProviderProjectName(cloudProviderProjectName);
        template.setCloudProviderProcedure(cloudProviderProcedure);
        return template;
    }

    /**
     * A new template calling the procedure of a promoted plugin, not stored yet.
     */
    @NotNull
    public ResourceTemplate createUsingPluginKey(@NotNull String name, @NotNull String projectName,
                                                 @NotNull String cloudProviderPluginKey,
                                                 @NotNull String cloudProviderProcedure) {
        ResourceTemplate template = new ResourceTemplateImpl(requireProject(projectName), name);
        template.setCloudProviderPluginKey(cloudProviderPluginKey);
        template.setCloudProviderProcedure(cloudProviderProcedure);
        return template;
    }

    @Nullable
    public ResourceTemplate findByName(@NotNull String projectName, @NotNull String name) {
        Project project = m_projectFactory.findByName(projectName);
        return project == null ? null : (ResourceTemplate) m_dao.criteria(ResourceTemplateImpl.class)
                .add(Restrictions.eq("project", project)).add(Restrictions.eq("name", name)).uniqueResult();
    }

    @Nullable
    public ResourceTemplate findById(@Nullable UUID id) {
        return id == null ? null : m_dao.get(ResourceTemplateImpl.class, id);
    }

    /**
     * The caller has made sure no other template of the project has the name.
     */
    public void rename(@NotNull Context<?> context, @NotNull ResourceTemplate template, @NotNull String newName) {
        ((ResourceTemplateImpl) template).setName(newName);
    }

    /**
     * Deletes the template, with its hooks; environment template tiers no longer make resources
     * from it, and the pools made from it stay dynamic without it. None (null) is nothing to delete.
     */
    public void delete(@Nullable ResourceTemplate template) {
        if (template == null) {
            return;
        }
        for (Object mapping : m_dao.criteria(EnvTemplTierResourceTemplMappingImpl.class)
                .add(Restrictions.eq("resourceTemplate", template)).list()) {
            ((EnvironmentTemplateTierImpl) ((EnvTemplTierResourceTemplMappingImpl) mapping).getEnvironmentTemplateTier())
                    .getResourceTemplateMappingList().remove(mapping);
        }
        for (Object pool : m_dao.criteria(ResourcePoolImpl.class).add(Restrictions.eq("resourceTemplate", template)).list()) {
            ((ResourcePool) pool).setResourceTemplate(null);
        }
        m_dao.delete(template);
    }

    public void increaseUsageCount(@NotNull ResourceTemplate template) {
        ((ResourceTemplateImpl) template).setUsageCount(((ResourceTemplateImpl) template).getUsageCount() + 1);
    }

    /**
     * Checks the cloud provider a template is to call: on create, a procedure and a project or a
     * plugin are needed; the project or promoted plugin must exist, and the procedure in it.
     *
     * @throws EcException MissingArgument, NoSuchProject, NoSuchPlugin or NoSuchProcedure
     */
    public void validateCloudProvider(@NotNull Context<?> context, @Nullable String projectName,
                                      @Nullable String pluginKey, @Nullable String procedureName) {
        validateProvider(context, projectName, pluginKey, procedureName, context.getMode() == CrudMode.CREATE,
                "cloudProviderProjectName", "cloudProviderProcedure");
    }

    /**
     * Checks the configuration manager a template is to call, as {@link #validateCloudProvider},
     * but a procedure and a project or plugin are needed only together.
     */
    public void validateConfigurationManager(@NotNull Context<?> context, @Nullable String projectName,
                                             @Nullable String pluginKey, @Nullable String procedureName) {
        validateProvider(context, projectName, pluginKey, procedureName,
                procedureName != null || projectName != null || pluginKey != null,
                "cfgMgrProjectName", "cfgMgrProcedure");
    }

    private void validateProvider(@NotNull Context<?> context, @Nullable String projectName, @Nullable String pluginKey,
                                  @Nullable String procedureName, boolean complete, @NotNull String projectArgument,
                                  @NotNull String procedureArgument) {
        if (complete && projectName == null && pluginKey == null || complete && procedureName == null) {
            String missing = procedureName == null ? procedureArgument : projectArgument;
            throw EcException.code(ErrorCodes.MissingArgument).location(missing)
                    .message("Missing argument '%s'", missing).build();
        }
        String name = projectName != null ? projectName : pluginKey == null ? null : pluginProjectName(pluginKey);
        Project project = name == null ? null : requireProject(name);
        if (project != null && procedureName != null && project.getProcedure(procedureName) == null) {
            throw EcException.code(ErrorCodes.NoSuchProcedure).location(procedureArgument)
                    .message("Procedure '%s' does not exist in project '%s'", procedureName, project.getName()).build();
        }
    }

    /**
     * The project of the template's cloud provider: the one it names, else that of its plugin.
     */
    @Nullable
    public String getCloudProviderProjectName(@NotNull ResourceTemplate template) {
        return providerProjectName(template.getCloudProviderProjectName(), template.getCloudProviderPluginKey());
    }

    @Nullable
    public String getCfgMgrProjectName(@NotNull ResourceTemplate template) {
        return providerProjectName(template.getCfgMgrProjectName(), template.getCfgMgrPluginKey());
    }

    @Nullable
    private String providerProjectName(@Nullable String projectName, @Nullable String pluginKey) {
        return projectName != null ? projectName : pluginKey == null ? null : pluginProjectName(pluginKey);
    }

    /**
     * The project of the promoted plugin, named as the plugin is.
     *
     * @throws EcException NoSuchPlugin when no version of the key is promoted
     */
    @NotNull
    private String pluginProjectName(@NotNull String pluginKey) {
        Plugin plugin = m_pluginFactory.findPromotedPlugin(pluginKey);
        if (plugin == null) {
            throw EcException.code(ErrorCodes.NoSuchPlugin).message("No such promoted plugin with the key '%s'", pluginKey)
                    .build();
        }
        return plugin.getName();
    }

    @NotNull
    private Project requireProject(@NotNull String name) {
        Project project = m_projectFactory.findByName(name);
        if (project == null) {
            throw EcException.code(ErrorCodes.NoSuchProject).message("Project '%s' does not exist", name).build();
        }
        return project;
    }

    /**
     * The procedure that provisions a pool from the template.
     *
     * @throws EcException NoSuchProcedure when the template's provider has no such procedure
     */
    @NotNull
    public Procedure getCloudProviderProcedure(@NotNull ResourceTemplate template) {
        Procedure procedure = findProcedure(getCloudProviderProjectName(template), template.getCloudProviderProcedure());
        if (procedure == null) {
            throw EcException.code(ErrorCodes.NoSuchProcedure)
                    .message("Resource template '%s' has no procedure '%s' of project '%s'",
                    template.getName(), template.getCloudProviderProcedure(), getCloudProviderProjectName(template)).build();
        }
        return procedure;
    }

    /**
     * The procedure that prepares the pool's resources, or null when the template has none.
     */
    @Nullable
    public Procedure getCfgMgrProcedure(@NotNull ResourceTemplate template) {
        return findProcedure(getCfgMgrProjectName(template), template.getCfgMgrProcedure());
    }

    @Nullable
    private Procedure findProcedure(@Nullable String projectName, @Nullable String procedureName) {
        Project project = projectName == null ? null : m_projectFactory.findByName(projectName);
        return project == null || procedureName == null ? null : project.getProcedure(procedureName);
    }

    /**
     * The parameters the template passes to its cloud provider procedure, in a map the caller may
     * change.
     */
    @NotNull
    public Map<String, String> getProvisionActualParameters(@NotNull ResourceTemplate template) {
        return values(template.getPropertySheet(), ResourceTemplateProperties.CLOUD_PARAMETER_CONTENT_ROOT.getValue());
    }

    /**
     * The parameters the template passes to its configuration management procedure, with the pool's
     * name under the parameter the plugin takes it in.
     */
    @NotNull
    public Map<String, String> getCfgMgrActualParameters(@NotNull ResourceTemplate template, @NotNull String poolName) {
        Map<String, String> parameters = values(template.getPropertySheet(),
                ResourceTemplateProperties.CM_PARAMETER_CONTENT_ROOT.getValue());
        String projectName = getCfgMgrProjectName(template);
        Project project = projectName == null ? null : m_projectFactory.findByName(projectName);
        parameters.put(project == null ? ResourceTemplateProperties.resourcePoolParam.getValue()
                : getProjectParam(null, project, ResourceTemplateProperties.CHEF_MANAGER_PLUGIN.getValue(),
                        String.valueOf(template.getCfgMgrProcedure()), ResourceTemplateProperties.resourcePoolParam.getValue()),
                poolName);
        return parameters;
    }

    /**
     * The name of the parameter in which the template's provider procedure for the operation takes
     * the value of the role, e.g. the pool name; the role itself when the plugin does not say.
     *
     * @param pluginSheet {@link ResourceTemplateProperties#CLOUD_PROVISIONING_PLUGIN} or
     *                    {@link ResourceTemplateProperties#CHEF_MANAGER_PLUGIN}
     */
    @NotNull
    public String getProjectParam(@Nullable Context<?> context, @NotNull ResourceTemplate template,
                                  @NotNull String pluginSheet, @NotNull String operation, @NotNull String role) {
        String projectName = ResourceTemplateProperties.CHEF_MANAGER_PLUGIN.getValue().equals(pluginSheet)
                ? getCfgMgrProjectName(template) : getCloudProviderProjectName(template);
        Project project = projectName == null ? null : m_projectFactory.findByName(projectName);
        return project == null ? role : getProjectParam(context, project, pluginSheet, operation, role);
    }

    @NotNull
    public String getProjectParam(@Nullable Context<?> context, @NotNull Project project, @NotNull String pluginSheet,
                                  @NotNull String operation, @NotNull String role) {
        String name = value(project.getPropertySheet(), pluginSheet, ResourceTemplateProperties.OPERATIONS.getValue(),
                operation, ResourceTemplateProperties.PARAMETER_REFS.getValue(), role);
        return StringUtil.isEmpty(name) ? role : name;
    }

    /**
     * The procedure of the pool's cloud provider that does the tear-down operation, or null when
     * the pool has no template or the provider none for it.
     */
    @Nullable
    public Procedure getCloudProviderTearDownProcedure(@NotNull Context<?> context, @NotNull ResourcePool pool,
                                                       @NotNull String operation) {
        return operationProcedure(getCloudProviderTearDownProject(pool),
                ResourceTemplateProperties.CLOUD_PROVISIONING_PLUGIN.getValue(), operation);
    }

    @Nullable
    public Procedure getCfgMgrTearDownProcedure(@NotNull Context<?> context, @NotNull ResourcePool pool,
                                                @NotNull String operation) {
        return operationProcedure(getCfgMgrTearDownProject(pool), ResourceTemplateProperties.CHEF_MANAGER_PLUGIN.getValue(),
                operation);
    }

    @Nullable
    private Procedure operationProcedure(@Nullable Project project, @NotNull String pluginSheet, @NotNull String operation) {
        String name = project == null ? null : value(project.getPropertySheet(), pluginSheet,
                ResourceTemplateProperties.OPERATIONS.getValue(), operation,
                ResourceTemplateProperties.PROCEDURE_NAME.getValue());
        return name == null ? null : project.getProcedure(name);
    }

    @Nullable
    public Project getCloudProviderTearDownProject(@NotNull ResourcePool pool) {
        ResourceTemplate template = pool.getResourceTemplate();
        String name = template == null ? null : getCloudProviderProjectName(template);
        return name == null ? null : m_projectFactory.findByName(name);
    }

    @Nullable
    public Project getCfgMgrTearDownProject(@NotNull ResourcePool pool) {
        ResourceTemplate template = pool.getResourceTemplate();
        String name = template == null ? null : getCfgMgrProjectName(template);
        return name == null ? null : m_projectFactory.findByName(name);
    }

    /**
     * How the template's cloud provider is shown: its plugin's display name, else its project.
     */
    @Nullable
    public String getCloudProviderDisplayName(@Nullable ResourceTemplate template) {
        return template == null ? null : template.getCloudProviderPluginDisplayName() != null
                ? template.getCloudProviderPluginDisplayName() : getCloudProviderProjectName(template);
    }

    @Nullable
    public String getCfgMgrDisplayName(@Nullable ResourceTemplate template) {
        return template == null ? null : template.getCfgMgrPluginDisplayName() != null
                ? template.getCfgMgrPluginDisplayName() : getCfgMgrProjectName(template);
    }

    /**
     * Sets the values as string properties of the sheet of that name of the object, made when
     * missing; the sheet's other properties stay.
     */
    public void createPropertiesOnResourceTemplate(@NotNull PropertySheetContainer container, @NotNull String root,
                                                   @NotNull Map<String, String> values) {
        m_dao.assignKey(container);
        PropertySheet sheet = container.getPropertySheet() != null ? container.getPropertySheet()
                : m_propertySheetFactory.create(container);
        Property<?> nested = sheet.getProperty(root);
        if (!(nested instanceof PropertySheetProperty)) {
            if (nested != null) {
                sheet.deleteProperty(nested);
            }
            nested = new PropertySheetPropertyImpl(root, sheet.getPropertySheetOwner());
            m_propertySheetFactory.add(sheet, (PropertySheetPropertyImpl) nested);
        }
        PropertySheet target = ((PropertySheetProperty) nested).getValue();
        values.forEach((name, value) -> {
            Property<?> property = target.getProperty(name);
            if (property instanceof StringProperty) {
                ((StringProperty) property).setValue(value);
            } else {
                if (property != null) {
                    target.deleteProperty(property);
                }
                m_propertySheetFactory.add(target, new StringPropertyImpl(name, value));
            }
        });
    }

    /**
     * Gives the pool, provisioned from a template, the command that tears it down.
     */
    public void createTearDownPropertyOnResourcePool(@NotNull Context<?> context, @NotNull ResourcePool pool) {
        PropertySheet sheet = pool.getPropertySheet() != null ? pool.getPropertySheet() : m_propertySheetFactory.create(pool);
        m_propertySheetFactory.add(sheet, new StringPropertyImpl(ResourceTemplateProperties.TEAR_DOWN.getValue(),
                "ectool tearDown --resourcePoolName " + StringUtil.quote(pool.getName())));
    }

    /**
     * The string values of the nested sheet of that name, in a map the caller may change.
     */
    @NotNull
    static Map<String, String> values(@Nullable PropertySheet sheet, @NotNull String name) {
        Map<String, String> values = new LinkedHashMap<>();
        Property<?> nested = sheet == null ? null : sheet.getProperty(name);
        if (nested instanceof PropertyContainer) {
            ((PropertyContainer) nested).getProperties().forEach((key, property) -> {
                if (property.getValue() instanceof String) {
                    values.put(key, (String) property.getValue());
                }
            });
        }
        return values;
    }

    /**
     * The string value at the path of nested properties, or null.
     */
    @Nullable
    private static String value(@Nullable PropertyContainer container, @NotNull String... path) {
        Object value = container;
        for (String name : path) {
            if (!(value instanceof PropertyContainer)) {
                return null;
            }
            Property<?> property = ((PropertyContainer) value).getProperty(name);
            value = property instanceof PropertyContainer ? property : property == null ? null : property.getValue();
        }
        return value instanceof String ? (String) value : null;
    }
}
