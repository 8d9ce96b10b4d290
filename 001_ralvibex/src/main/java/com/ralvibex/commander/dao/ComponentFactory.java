package com.ralvibex.commander.dao;

import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.PropertySheetFactory;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.dao.ScrollableResultsIterator;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.ApplicationImpl;
import com.ralvibex.domain.Component;
import com.ralvibex.domain.ComponentContainer;
import com.ralvibex.domain.ComponentImpl;
import com.ralvibex.domain.DeployProperties;
import com.ralvibex.domain.Plugin;
import com.ralvibex.domain.Process;
import com.ralvibex.domain.ProcessStep;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.ProjectImpl;
import com.ralvibex.domain.Property;
import com.ralvibex.domain.PropertyContainer;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.PropertySheetPropertyImpl;
import com.ralvibex.domain.StringProperty;
import com.ralvibex.domain.StringPropertyImpl;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.ScrollMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, finds, renames and deletes components, and reads what their plugins say of their content.
 * A component's content fields, the parameters of its plugin's procedure that fetches the content,
 * are the properties of its sheet "ec_content_details". A plugin's project says in its sheet
 * "ec_deploy" which procedure fetches the content ("fetchContentProcedure") and which field holds
 * the version ("versionIdentifier").
 */
public class ComponentFactory {
    private static final String FETCH_CONTENT_PROCEDURE = "fetchContentProcedure";
    private static final String VERSION_IDENTIFIER = "versionIdentifier";
    /** A reference to the version parameter of a component in an actual parameter's value. */
    private static final Pattern VERSION_REFERENCE = Pattern.compile(
            "\\$\\[/myJob/[^\\]]*" + Pattern.quote(DeployProperties.VERSION_DEPLOY_PARAM.getValue()) + "\\]");

    @Lazywired
    private Dao m_dao;
    @Lazywired
    private ApplicationFactory m_applicationFactory;
    @Lazywired
    private ProjectFactory m_projectFactory;
    @Lazywired
    private PluginFactory m_pluginFactory;
    @Lazywired
    private PropertySheetFactory m_propertySheetFactory;

    /**
     * A new component of the project (a master component) or application, not stored yet.
     */
    @NotNull
    public Component create(@NotNull ComponentContainer container, @NotNull String name) {
        Component component = new ComponentImpl(container, name);
        m_dao.assignKey(component);
        if (container instanceof Application) {
            ((ApplicationImpl) container).getComponents().put(name, component);
        } else {
            ((ProjectImpl) container).getComponents().add(component);
        }
        return component;
    }

    /**
     * A new component of the application that refers to the master component.
     */
    @NotNull
    public Component createReferenceComponent(@NotNull Application application, @NotNull Component master,
                                              @NotNull String name) {
        Component component = create(application, name);
        component.setRefComponent(master);
        return component;
    }

    /**
     * A copy, never stored, of the component that refers to the master, with the master's plugin
     * and content.
     */
    @NotNull
    public Component createCloneWithComponentReferenceDetails(@NotNull Component component, @NotNull Component master) {
        ComponentContainer container = component.getApplication() != null ? component.getApplication() : component.getProject();
        ComponentImpl clone = new ComponentImpl(container, component.getName());
        clone.setId(component.getId());
        clone.setRefComponent(master);
        String description = ((ComponentImpl) component).getDescription();
        clone.setDescription(description != null ? description : ((ComponentImpl) master).getDescription());
        clone.setPluginKey(master.getPluginKey());
        clone.setPluginName(master.getPluginName());
        clone.setPropertySheet(master.getPropertySheet());
        clone.setActualParameters(component.getActualParameters());
        clone.setImpersonationCredential(component.getImpersonationCredential());
        return clone;
    }

    /**
     * Sets the component's content fields.
     */
    public void createOrUpdateDeployProperties(@NotNull Component component, @NotNull Map<String, String> parameters) {
        PropertySheet content = getContentDetails(component, true);
        parameters.forEach((name, value) -> {
            Property<?> field = content.getProperty(name);
            if (field instanceof StringProperty) {
                ((StringProperty) field).setValue(value);
            } else {
                m_propertySheetFactory.add(content, new StringPropertyImpl(name, value));
            }
        });
    }

    /**
     * The sheet of the component's content fields; made when missing and asked to, else null.
     */
    private PropertySheet getContentDetails(@NotNull Component component, boolean create) {
        Property<?> content = component.getProperty(DeployProperties.DEPLOY_CONTENT_ROOT_PROP.getValue());
        if (content instanceof PropertySheetPropertyImpl || !create) {
            return content instanceof PropertySheetPropertyImpl ? ((PropertySheetPropertyImpl) content).getPropertySheet() : null;
        }
        m_dao.assignKey(component);
        PropertySheet sheet = component.getPropertySheet() != null ? component.getPropertySheet()
                : m_propertySheetFactory.create(component);
        PropertySheetPropertyImpl details = new PropertySheetPropertyImpl(DeployProperties.DEPLOY_CONTENT_ROOT_PROP.getValue(),
                sheet.getPropertySheetOwner());
        m_propertySheetFactory.add(sheet, details);
        return details.getPropertySheet();
    }

    /**
     * The master component of that name of the project, or null.
     */
    @Nullable
    public Component findByName(@NotNull String projectName, @NotNull String name) {
        return findByName(projectName, name, null, null);
    }

    /**
     * The component of that name: a master component of the project, or one of the application or
     * of the copy of the application that keeps the revision.
     */
    @Nullable
    public Component findByName(@NotNull String projectName, @NotNull String name, @Nullable String applicationName,
                                @Nullable UUID revisionId) {
        if (applicationName == null) {
            Project project = m_projectFactory.findByName(projectName);
            return project == null ? null : project.getComponent(name);
        }
        Application application = m_applicationFactory.findByName(projectName, applicationName, revisionId);
        return application == null ? null : application.getComponent(name);
    }

    /**
     * The components of the application, or of the copy of it that keeps the revision, in name
     * order.
     *
     * @throws EcException NoSuchApplication when there is no such application
     */
    @NotNull
    public ResultsIterator<Component> findByApplication(@NotNull String projectName, @NotNull String applicationName,
                                                        @Nullable UUID revisionId) {
        Application application = m_applicationFactory.findByName(projectName, applicationName, revisionId);
        if (application == null) {
            throw EcException.code(ErrorCodes.NoSuchApplication).location(ArgumentName.applicationName.name())
                    .message("Application '%s' does not exist in project '%s'", applicationName, projectName).build();
        }
        return new ScrollableResultsIterator<>(m_dao.criteria(ComponentImpl.class).add(Restrictions.eq("application", application))
                .addOrder(Order.asc("name")).scroll(ScrollMode.FORWARD_ONLY));
    }

    /**
     * The master component a component refers to, else the component itself.
     */
    @NotNull
    public Component resolveComponent(@NotNull Component component) {
        return component.getRefComponent() != null ? component.getRefComponent() : component;
    }

    /**
     * The plugin of the component, or of the master it refers to: the promoted version of its key,
     * else the plugin of its name.
     */
    @Nullable
    public Plugin getPlugin(@NotNull Component component) {
        Component resolved = resolveComponent(component);
        Plugin plugin = StringUtil.isEmpty(resolved.getPluginKey()) ? null : m_pluginFactory.findPromotedPlugin(resolved.getPluginKey());
        return plugin != null || StringUtil.isEmpty(resolved.getPluginName()) ? plugin
                : m_pluginFactory.findByName(resolved.getPluginName());
    }

    /**
     * The name of the procedure of the component's plugin that fetches the content, or null.
     */
    @Nullable
    public String getFetchContentProcedureName(@NotNull Component component) {
        return getPluginSetting(component, FETCH_CONTENT_PROCEDURE);
    }

    /**
     * The name of the content field that holds the version of the component, or null.
     */
    @Nullable
    public String getVersionIdentifier(@NotNull Component component) {
        return getPluginSetting(component, VERSION_IDENTIFIER);
    }

    @Nullable
    private String getPluginSetting(@NotNull Component component, @NotNull String name) {
        Plugin plugin = getPlugin(component);
        Object deploy = plugin == null || plugin.getProject().getPropertySheet() == null ? null
                : plugin.getProject().getPropertySheet().getProperty(DeployProperties.DEPLOY_ROOT_PROP.getValue());
        Object setting = deploy instanceof PropertyContainer ? ((PropertyContainer) deploy).getProperty(name) : null;
        return setting instanceof StringProperty ? ((StringProperty) setting).getValue() : null;
    }

    /**
     * The artifact the component deploys: "artifactName", its content field of that name, and
     * "artifactVersion", the field its plugin names as the version; empty for a component without
     * content fields.
     */
    @NotNull
    public Map<String, String> getComponentArtifactProperties(@NotNull Component component) {
        Map<String, String> result = new HashMap<>();
        PropertySheet content = getContentDetails(resolveComponent(component), false);
        if (content != null) {
            String versionIdentifier = getVersionIdentifier(component);
            result.put("artifactName", value(content.getProperty("artifactName")));
            result.put("artifactVersion", versionIdentifier == null ? null : value(content.getProperty(versionIdentifier)));
        }
        return result;
    }

    @Nullable
    private static String value(@Nullable Property<?> property) {
        return property instanceof StringProperty ? ((StringProperty) property).getValue() : null;
    }

    /**
     * Points the references to a component's version parameter in the actual parameters of the
     * steps of the copy's processes at the copy's own version parameter.
     */
    public void updateProcessStepsActualParameters(@NotNull Component copy, @NotNull String newName) {
        String reference = Matcher.quoteReplacement("$[/myJob/" + DeployProperties.VERSION_DEPLOY_PARAM.getParamName(newName) + "]");
        for (Process process : copy.getProcesses().values()) {
            for (ProcessStep step : process.getProcessSteps()) {
                if (step.getActualParameters() != null) {
                    for (Property<?> parameter : step.getActualParameters().getProperties().values()) {
                        if (parameter instanceof StringProperty && ((StringProperty) parameter).getValue() != null) {
                            StringProperty actual = (StringProperty) parameter;
                            actual.setValue(VERSION_REFERENCE.matcher(actual.getValue()).replaceAll(reference));
                        }
                    }
                }
            }
        }
    }

    /**
     * @throws EcException DuplicateComponentName when the project or application has a component of
     *                     the new name
     */
    public void rename(@NotNull Context<?> context, @NotNull Component component, @NotNull String newName) {
        ComponentContainer container = component.getApplication() != null ? component.getApplication() : component.getProject();
        if (!newName.equals(component.getName()) && container.getComponent(newName) != null) {
            throw EcException.code(ErrorCodes.DuplicateComponentName)
                    .location(context.getArgumentSource(ArgumentName.newName))
                    .message("Component '%s' already exists", newName).build();
        }
        if (component.getApplication() != null) {
            ((ApplicationImpl) component.getApplication()).getComponents().remove(component.getName());
            ((ApplicationImpl) component.getApplication()).getComponents().put(newName, component);
        }
        ((ComponentImpl) component).setName(newName);
    }

    public void delete(@NotNull Component component) {
        if (component.getApplication() != null) {
            ((ApplicationImpl) component.getApplication()).getComponents().remove(component.getName());
        } else {
            ((ProjectImpl) component.getProject()).getComponents().remove(component);
        }
    }
}
