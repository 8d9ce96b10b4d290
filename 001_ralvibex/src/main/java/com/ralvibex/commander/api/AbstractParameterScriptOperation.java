/*
 * Base class for operations that run a DSL script for a procedure or a plugin and return the
 * script's result as a typed value. validateArguments requires a plugin name or key, or else a
 * project name, and rejects runtime credentials that have no name. invokeScript builds a
 * ScriptParameters object from the actual parameters, the configuration parameters and the
 * credentials. It serializes that object to JSON, resolves an optional library directory, and
 * chains to m_evalDslOperation with the script, the library path and the JSON. Configurations,
 * flags and library paths are read as expanded properties of the procedure or its project through
 * m_propertyAccessor.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.Privileges;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.PluginFactory;
import com.ralvibex.commander.dao.ProcedureFactory;
import com.ralvibex.commander.plugin.PluginInstallHelper;
import com.ralvibex.commander.plugin.PluginInstallHelperImpl;
import com.ralvibex.crypto.PasswordCrypter;
import com.ralvibex.dao.PropertyAccessor;
import com.ralvibex.domain.Credential;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.FormalParameterContainer;
import com.ralvibex.domain.PersistentCredential;
import com.ralvibex.domain.Plugin;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.Property;
import com.ralvibex.domain.PropertySheetProperty;
import com.ralvibex.domain.RuntimeCredential;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetContext;
import com.ralvibex.infoset.InfosetContextBuilder;
import com.ralvibex.infoset.InfosetStreamer;
import com.ralvibex.infoset.InfosetType;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.infoset.JsonInfosetResult;
import com.ralvibex.infoset.MaskingJsonFactory;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.property.PropertyUtil;
import com.ralvibex.setting.EcSettings;
import com.ralvibex.setting.Settings;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.ExceptionUtil;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.PropertyException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.ralvibex.errors.ErrorCodes.AccessDenied;
import static com.ralvibex.errors.ErrorCodes.InvalidCredentialName;
import static com.ralvibex.errors.ErrorCodes.InvalidType;
import static com.ralvibex.errors.ErrorCodes.MissingArgument;
import static com.ralvibex.errors.ErrorCodes.NoSuchConfiguration;
import static com.ralvibex.errors.ErrorCodes.NoSuchPlugin;
import static com.ralvibex.errors.ErrorCodes.NoSuchProperty;
import static com.ralvibex.errors.ErrorCodes.NotImplemented;
import static com.ralvibex.persistence.EntityTypeRegistry.typeOf;
import static com.ralvibex.util.ArgumentName.dsl;
import static com.ralvibex.util.ArgumentName.parameters;
import static com.ralvibex.util.ArgumentName.pluginName;
import static com.ralvibex.util.ArgumentName.procedureName;
import static com.ralvibex.util.ArgumentName.projectName;
import static com.ralvibex.util.ArgumentName.serverLibraryPath;
import static com.ralvibex.util.CollectionUtil.nullToEmpty;
import static com.ralvibex.util.ConvertUtil.unbox;
import static com.ralvibex.util.StringUtil.isEmpty;
import static com.ralvibex.util.StringUtil.isNotEmpty;

/**
 * A is the script-arguments type and R the result type; responseType in invokeScript must match R
 * at runtime.
 */
public abstract class AbstractParameterScriptOperation<A extends ParameterScriptArguments, R>
    extends EntityCrudSupport<A, R>
{

    /**
     * Entity types handed to the EntityCrudSupport constructor: procedure and plugin.
     */
    private static final Collection<EntityType> SCRIPT_EXECUTOR_TYPES = ImmutableList.<EntityType>builder()
        .add(Type.procedure)
        .add(Type.plugin).build();

    /**
     * Path of a property on the container whose value names the actual parameter that holds the
     * configuration name; if it is "config" and the actual parameters contain config=prod,
     * configuration "prod" is loaded.
     */
    private static final String PROPERTY_CONFIGRATION_PARAMETER_REF = "ec_form/configurationParameterRef";
    /**
     * Container flag read by needToRetrieveAttachedCredential; only "1" or "true" makes the
     * configuration name also serve as an attached credential name.
     */
    private static final String PROPERTY_USES_CONFIGRATION_NAME_AS_CREDENTIAL =
        "ec_form/usesConfigurationNameAsCredential";

    /**
     * Project property giving the property-sheet location of configurations; loadConfigurations
     * joins it to the configuration name with "/".
     */
    private static final String PROPERTY_CONFIGRATIONS_LOCATION = "ec_configurations";
    /**
     * Project property naming the DSL library directory, either absolute or relative to the
     * install directory of the project's plugin.
     */
    private static final String PROPERTY_DSL_LIB_PATH = "ec_dsl_libraries_path";

    public AbstractParameterScriptOperation(
        @NotNull Class<A> cls)
    {
        super(cls, SCRIPT_EXECUTOR_TYPES);
    }

    /**
     * A plugin name takes precedence: a project name is required only when the plugin name is
     * empty, and no project check happens when a plugin is given.
     */
    @Override
    public void validateArguments(
        @NotNull OperationContext<A, R> context)
        throws InterruptedException
    {
        ParameterScriptArguments args = context.getArguments();

        if (!isEmpty(args.getPluginName())) {
            String pluginNameOrKey = args.getPluginName();
            // A string that is not a valid plugin name is treated as a plugin key and resolved to
            // the promoted plugin for that key.
            boolean lookupAsName = m_pluginFactory.isPluginNameValid(pluginNameOrKey);
            Plugin plugin = lookupAsName
                ? m_pluginFactory.findByName(pluginNameOrKey)
                : m_pluginFactory.findPromotedPlugin(pluginNameOrKey);
            if (plugin == null) {
                // The message matches the lookup path taken, so the user can tell a bad name from
                // a bad key.
                String msg = lookupAsName ? "Plugin '%s' does not exist" : "No promoted plugin exists with plugin key '%s'";
                throw EcException.code(NoSuchPlugin)
                    .location(context.getArgumentSource(pluginName))
                    .message(msg, pluginNameOrKey)
                    .build();
            }
        }
        else if (isEmpty(args.getProjectName())) {
            throw EcException.code(MissingArgument)
                .location(context.getArgumentSource(projectName))
                .message("Either projectName or pluginName must be specified")
                .build();
        }

        // Runs before the superclass checks, so a nameless runtime credential fails with
        // InvalidCredentialName first.
        validateCredentialArguments(context);

        super.validateArguments(context);
    }

    /**
     * Builds the parameters first, then resolves the library path, then chains the DSL evaluation;
     * performAndThrow raises any failure of the chained operation rather than returning it in the
     * outcome.
     */
    protected R invokeScript(
        @NotNull OperationContext<A, R> context,
        @NotNull String script,
        @NotNull Class<R> responseType,
        @NotNull FormalParameterContainer container)
        throws InterruptedException
    {
        ScriptParameters scriptParameters = getScriptParameters(context, container);
        // Null unless the container is a Procedure whose project sets the library property.
        String externalLibPath = getExternalLibrariesPath(context, container);

        try {
            Outcome<?> outcome =
                context.chain(m_contextFactory, m_evalDslOperation)
                    .addArgument(dsl, script)
                    .addArgument(serverLibraryPath, externalLibPath)
                    .addArgument(parameters, scriptParametersAsJSONString(scriptParameters))
                    .performAndThrow();
            // isInstance is false for null, so a script that returns nothing is always rejected
            // and reported as "null".
            if (!responseType.isInstance(outcome.getResult())) {
                throw EcException.code(InvalidType)
                    .location(context.getArgumentSource(dsl))
                    .message("Script returned an invalid response type: '%s'. "
                            + "Response should be of type '%s'.",
                        (outcome.getResult() == null) ? "null" : outcome.getResult().getClass().getName(),
                        responseType.getName())
                    .build();
            }
            return responseType.cast(outcome.getResult());
        }
        catch (IOException e) {
            // Only JSON serialization of the parameters declares IOException here; it is rethrown
            // unchecked.
            throw ExceptionUtil.wrap(e);
        }
    }

    /**
     * Reads the configuration at configurationsLoc + "/" + configurationName with expansion and
     * Privileges.NONE. For example, location "configs" and name "prod" give path "configs/prod".
     * The result is a sorted map of the sheet's properties; a missing property becomes
     * NoSuchConfiguration, and other property errors keep their code.
     */
    protected @NotNull Map<String, String> loadConfigurations(
        OperationContext<A, R> context,
        Project project,
        String configurationsLoc,
        String configurationName)
        throws InterruptedException
    {
        final SortedMap<String, String> map;
        try {
            Property<?> property = m_propertyAccessor.createLookup()
                .setPrivileges(Privileges.NONE)
                .setContext(project)
                .setPath(configurationsLoc + "/" + configurationName)
                .setExpand(true)
                .getProperty(context);

            // A plain string property and an empty property sheet both count as a missing
            // configuration.
            if (!(property instanceof PropertySheetProperty)
                || CollectionUtil.isEmpty(((PropertySheetProperty) property).getProperties())) {
                throw EcException.code(NoSuchConfiguration)
                    .message("No configuration properties found for configuration '%s' for '%s'",
                        configurationName, project.getName())
                    .build();
            }
            // Assigned only after the checks above pass, so the returned map is never empty.
            map = PropertyUtil.fromProperties(((PropertySheetProperty) property));

        }
        catch (PropertyException ex) {
            if (ex.getErrorCode().equals(NoSuchProperty)) {
                throw EcException.code(NoSuchConfiguration)
                    .message("'%s' configuration not found at '%s' for '%s'",
                        configurationName, configurationsLoc, project.getName())
                    .build();
            }
            // Any other property error is rethrown with its original code and the property
            // exception as cause.
            throw EcException.code(ex.getErrorCode())
                .cause(ex)
                .message(ex.getMessage())
                .build();
        }

        return map;
    }

    /**
     * Loads the procedure named by the procedureName argument under the project from
     * getProjectName, which for a plugin is the plugin's own project.
     */
    protected @NotNull
    FormalParameterContainer loadFormalParameterContainer(
        @NotNull OperationContext<A, R> context)
        throws InterruptedException
    {
        EntitySpecifier parentSpecifier = Type.project.specifier(getProjectName(context));
        Entity entity = m_entityLocator.load(
            context,
            Type.procedure.specifier(parentSpecifier, context.getArgument(procedureName)));

        EntitySpecifier specifier = context.getEntitySpecifier();
        EntityType type = typeOf(specifier);

        if (entity instanceof FormalParameterContainer) {
            return (FormalParameterContainer) entity;
        }

        assert false : "Unknown FormalParameterContainer "
            + type + ((entity != null) ? entity.getEntityType() + entity.getClass().getName() : "");
        return null;
    }

    /**
     * Copies names and actual parameters into scriptParameters. Configuration parameters come from
     * the arguments when given; otherwise they are loaded through the configuration reference,
     * which may also yield one attached credential.
     */
    protected void populateScriptParameters(
        OperationContext<A, R> context,
        ScriptParameters scriptParameters,
        @NotNull FormalParameterContainer container)
        throws InterruptedException
    {
        ParameterScriptArguments args = context.getArguments();

        scriptParameters.setParameters(args.getActualParameters());
        scriptParameters.setProcedureName(args.getProcedureName());
        scriptParameters.setProjectName(args.getProjectName());
        scriptParameters.setPluginName(args.getPluginName());

        PersistentCredential attachedCredential = null;
        Map<String, String> configurationParams = args.getConfigurationParameters();

        // Explicit configuration parameters win; the reference properties below are read only when
        // none were passed.
        if (CollectionUtil.isEmpty(configurationParams)) {
            String configParam = getProperty(context, container, PROPERTY_CONFIGRATION_PARAMETER_REF);

            // All three must hold: the container sets the reference property, actual parameters
            // exist, and the referenced parameter has a non-empty value.
            if (isNotEmpty(configParam)
                &&(!CollectionUtil.isEmpty(args.getActualParameters()))
                &&(isNotEmpty(args.getActualParameters().get(configParam)))) {

                // Configurations live on a project, so this lookup is done only for procedures;
                // for other containers configurationParams stays as passed.
                if (container instanceof Procedure) {
                    Project project = ((Procedure) container).getProject();
                    String configurationsLoc = getProperty(context, project, PROPERTY_CONFIGRATIONS_LOCATION);

                    // The location is read from the procedure's project; without it the
                    // configuration name cannot be turned into a path.
                    if(isEmpty(configurationsLoc)) {
                        throw EcException.code(NoSuchProperty)
                            .message("Property '%s' is required to be set on the procedure in order to "
                                + "use the configuration parameter reference for loading the configuration.",
                                PROPERTY_CONFIGRATIONS_LOCATION)
                            .build();
                    }

                    String configurationName = args.getActualParameters().get(configParam);
                    configurationParams = loadConfigurations(context, project, configurationsLoc,
                        configurationName);

                    // Done after the configuration loads, so a missing configuration is reported
                    // before any credential problem.
                    if (needToRetrieveAttachedCredential(context, container, configurationName)) {
                        attachedCredential = getAttachedCredential(context, container, configurationName);
                    }
                }
            }
        }

        // A null map is ignored by the setter, leaving the empty sorted map in place.
        scriptParameters.setConfigurationParameters(configurationParams);
        scriptParameters.setCredentials(getCredentials(context, attachedCredential));
    }

    /**
     * Streams the parameters through the infoset JSON view into a JSON node, then writes that node
     * with the default pretty printer. Any result other than JsonInfosetResult ends in
     * InternalError.
     */
    @NotNull
    protected String scriptParametersAsJSONString(
        ScriptParameters scriptParameters)
        throws IOException, InterruptedException
    {
        StringWriter writer = new StringWriter();
        JsonGenerator jsonGenerator = m_jsonFactory.createGenerator(writer);
        jsonGenerator.useDefaultPrettyPrinter();
        InfosetContext jsonInfosetContext = InfosetContextBuilder.create()
            .view(InfosetViews.JSON.class)
            .toJsonNode(m_jsonFactory)
            .build();
        // The context asks for a JSON node, so the result is expected as JsonInfosetResult; the
        // check below enforces it.
        Object result = m_infosetStreamer.process(jsonInfosetContext, scriptParameters);

        if (result instanceof JsonInfosetResult) {
            JsonInfosetResult jsonInfosetResult = (JsonInfosetResult) result;
            m_jsonFactory.getCodec().writeValue(jsonGenerator, jsonInfosetResult.asNode());
            return writer.toString();
        }

        throw EcException.code(ErrorCodes.InternalError)
            .message("Could not serialize the script parameters object: " + scriptParameters)
            .build();
    }

    /**
     * A null credential list counts as empty; the first credential with an empty name fails,
     * located at the credentials argument.
     */
    protected void validateCredentialArguments(@NotNull OperationContext<A, R> context) {
        ParameterScriptArguments args = context.getArguments();
        Collection<RuntimeCredential> credentials = nullToEmpty(args.getCredentials());
        for (RuntimeCredential credential : credentials) {
            if (isEmpty(credential.getName())) {
                throw EcException.code(InvalidCredentialName)
                    .location(args.getPath(ArgumentName.credentials))
                    .message("credentialName is required in a credential")
                    .build();
            }
        }
    }

    /**
     * A runtime credential with the same name always wins, so nothing is fetched; otherwise the
     * container flag decides. For example, config "prod" with a runtime credential named "prod"
     * gives false; with none and a flag of "true" it gives true.
     */
    private boolean needToRetrieveAttachedCredential(
        OperationContext<A, R> context,
        FormalParameterContainer container,
        String credentialName) throws InterruptedException
    {
        ParameterScriptArguments args = context.getArguments();
        Collection<RuntimeCredential> credentials = nullToEmpty(args.getCredentials());
        for (RuntimeCredential credential : credentials) {
            // credentialName is the non-empty actual-parameter value checked by the caller, so
            // equals is called on a non-null string.
            if (credentialName.equals(credential.getName())) {
                return false;
            }
        }
        String useConfigNameAsCredential = getProperty(context, container,
            PROPERTY_USES_CONFIGRATION_NAME_AS_CREDENTIAL);
        return getBoolean(useConfigNameAsCredential);
    }

    /**
     * The cast holds because the only caller is inside the Procedure branch of
     * populateScriptParameters. Looks up a credential attached to the procedure's steps by name; a
     * missing one gives InvalidCredentialName and a non-recoverable one gives AccessDenied.
     */
    private PersistentCredential getAttachedCredential(
        OperationContext<A, R> context,
        FormalParameterContainer container,
        String credentialName)
    {
        PersistentCredential credential = m_procedureFactory.findAttachedCredentialFromSteps(
            ((Procedure) container), credentialName);
        if (credential == null) {
            throw EcException.code(InvalidCredentialName)
                .message("'%s' is not a valid attached credential name", credentialName)
                .build();
        }


        // The credential's own nullable recovery flag is unboxed with the server setting
        // credentialPasswordRecoveryAllowed passed as the second value.
        if (!unbox(credential.isPasswordRecoveryAllowed(),
            m_settings.getBoolean(EcSettings.credentialPasswordRecoveryAllowed))) {
            throw EcException.code(AccessDenied)
                .message("Recovery of credential '%s' is not allowed", credentialName)
                .build();
        }

        return credential;
    }

    /**
     * Only the exact strings "1" and "true" count; "TRUE", "yes", empty and null all give false.
     */
    private boolean getBoolean(String value)
    {
        return !isEmpty(value) && ("1".equals(value) || "true".equals(value));
    }

    /**
     * Runtime credentials come first in argument order, and the attached one, if any, comes last.
     * Each is wrapped in a password proxy built with m_passwordCrypter; with no credentials the
     * result is an empty list, not null.
     */
    private Collection<Credential> getCredentials(
        @NotNull OperationContext<A, R> context,
        @Nullable Credential attachedCredential)
        throws InterruptedException
    {
        ParameterScriptArguments args = context.getArguments();
        Collection<Credential> credentials = new ArrayList<Credential>();

        Collection<RuntimeCredential> runtimeCredentials = nullToEmpty(args.getCredentials());
        for (Credential credential : runtimeCredentials) {
            credentials.add(GetFullCredentialOperation.createPasswordProxy(credential, m_passwordCrypter));
        }
        if (attachedCredential != null) {
            credentials.add(GetFullCredentialOperation.createPasswordProxy(attachedCredential, m_passwordCrypter));
        }

        return credentials;
    }

    /**
     * Returns null unless the container is a Procedure whose project sets the library property. An
     * absolute path is used as given; a relative one is resolved against the install directory of
     * the project's plugin. For example, "lib" for plugin P gives P's plugin directory plus
     * "/lib".
     */
    @Nullable
    protected String getExternalLibrariesPath(OperationContext<A, R> context, FormalParameterContainer container)
        throws InterruptedException
    {
        String absoluteLibPath = null;
        if (container instanceof Procedure) {
            Project project = ((Procedure) container).getProject();
            String libPath = getProperty(context, project, PROPERTY_DSL_LIB_PATH);

            if (isNotEmpty(libPath)) {
                File libDir = new File(libPath);
                if (libDir.isAbsolute()) {
                    absoluteLibPath = libDir.getAbsolutePath();
                }
                else {
                    Plugin plugin = project.getPlugin();
                    // A relative path needs a plugin directory to resolve against, so a project
                    // without a plugin cannot use one.
                    if (plugin == null) {
                        throw EcException.code(ErrorCodes.InvalidPropertyValue)
                            .message("'%s' property value for project '%s' cannot be set to a relative path.",
                                PROPERTY_DSL_LIB_PATH, project.getName())
                            .build();
                    }

                    // A new helper is built from the settings on each call.
                    PluginInstallHelper pluginHelper =
                        new PluginInstallHelperImpl(m_settings);
                    String pluginInstallDirectory = pluginHelper.getPluginDirectory(plugin.getName());
                    libDir = new File(pluginInstallDirectory, libPath);
                    absoluteLibPath = libDir.getAbsolutePath();
                }
            }
        }

        return absoluteLibPath;
    }

    /**
     * Uses the same name-or-key rule as validateArguments; the result is null when nothing
     * matches.
     */
    protected Plugin getPlugin(ParameterScriptArguments args)
        throws InterruptedException
    {
        String pluginNameOrKey = args.getPluginName();
        boolean lookupAsName = m_pluginFactory.isPluginNameValid(pluginNameOrKey);
        return lookupAsName
            ? m_pluginFactory.findByName(pluginNameOrKey)
            : m_pluginFactory.findPromotedPlugin(pluginNameOrKey);
    }

    /**
     * The plugin name wins over the project name; for a plugin, the project is the plugin's own
     * project.
     */
    protected String getProjectName(OperationContext<A, R> context)
        throws InterruptedException
    {
        ParameterScriptArguments args = context.getArguments();

        if (!isEmpty(args.getPluginName())) {
            Plugin plugin = getPlugin(args);
            // Relies on validateArguments having already rejected a plugin name or key that
            // matches nothing.
            assert plugin != null;
            return plugin.getProject().getName();
        }
        else {
            return args.getProjectName();
        }
    }

    /**
     * Not-found is ignored, so an absent property returns null instead of throwing; other property
     * errors are rethrown with their own code.
     */
    protected String getProperty(OperationContext<A, R> context, Entity container, String propertyName)
        throws InterruptedException
    {
        try {
            Property<String> property = m_propertyAccessor.createLookup()
                .setPrivileges(Privileges.NONE)
                .setContext(container)
                .setPath(propertyName)
                .setIgnorePropertyNotFound()
                .setExpand(true)
                .getProperty(context);

            return (property == null) ? null : property.getValue();
        }
        catch (PropertyException ex) {
            throw EcException.code(ex.getErrorCode())
                .cause(ex)
                .message(ex.getMessage())
                .build();
        }
    }

    /**
     * Unlike getProperty, a missing property is an error here: it becomes NotImplemented, naming
     * this operation and the entity. A blank value becomes InvalidPropertyValue.
     */
    protected String getRegisteredScript(OperationContext<A, R> context,
        FormalParameterContainer container, String scriptProperty,
        EntityType entityType, String entityName)
        throws InterruptedException
    {
        try {
            Property<String> property = m_propertyAccessor.createLookup()
                .setPrivileges(Privileges.NONE)
                .setContext(container)
                .setPath(scriptProperty)
                .setExpand(true)
                .getProperty(context);

            if (isEmpty(property.getValue())) {
                // Thrown inside the try so the catch below converts it; its code is not
                // NoSuchProperty, so it takes the generic rethrow.
                throw new PropertyException(
                    ErrorCodes.InvalidPropertyValue,
                    scriptProperty,
                    "Property value for '%s' cannot be blank",
                    scriptProperty);
            }
            return property.getValue();
        }
        catch (PropertyException ex) {
            if (ex.getErrorCode().equals(NoSuchProperty)) {
                throw EcException.code(NotImplemented)
                    .message("No script registered for property '%s' required to support '%s' operation for %s '%s'",
                        scriptProperty, getName(), entityType.getName(), entityName)
                    .build();
            }
            throw EcException.code(ex.getErrorCode())
                .cause(ex)
                .message(ex.getMessage())
                .build();
        }
    }

    /**
     * Builds a fresh object on each call, so maps merged by its setters never carry over between
     * invocations.
     */
    protected ScriptParameters getScriptParameters(OperationContext<A, R> context,
        @NotNull FormalParameterContainer container)
        throws InterruptedException
    {
        ScriptParameters scriptParameters = new ScriptParameters();
        populateScriptParameters(context, scriptParameters, container);

        return scriptParameters;
    }

    @InfosetType(unwrap = true)
    protected class ScriptParameters
    {
        private String procedureName;
        private String projectName;
        private String pluginName;
        /**
         * Both maps are TreeMaps, so parameter keys are written to JSON in sorted order.
         */
        private SortedMap<String, String> parameters = new TreeMap<String, String>();
        private SortedMap<String, String> configurationParameters = new TreeMap<String, String>();
        private Collection<Credential> credentials;

        @Infoset
        @NotNull
        SortedMap<String, String> getConfigurationParameters()
        {
            return configurationParameters;
        }

        @Infoset(unwrap = true)
        @Nullable
        Collection<Credential> getCredentials()
        {
            return credentials;
        }

        @Infoset
        @NotNull
        SortedMap<String, String> getParameters()
        {
            return parameters;
        }

        @Infoset
        @Nullable
        String getPluginName()
        {
            return pluginName;
        }

        @Infoset
        @NotNull
        String getProcedureName()
        {
            return procedureName;
        }

        @Infoset
        @Nullable
        String getProjectName()
        {
            return projectName;
        }

        /**
         * A null map is ignored, and entries are added on top of any already present.
         */
        void setConfigurationParameters(@Nullable Map<String, String> parameters)
        {
            if (parameters != null) {
                configurationParameters.putAll(parameters);
            }
        }

        void setCredentials(@Nullable Collection<Credential> credentials)
        {
            this.credentials = credentials;
        }

        /**
         * Same merge rule as the configuration parameters: null is ignored and entries are added.
         */
        void setParameters(@Nullable Map<String, String> parameters)
        {
            if (parameters != null) {
                this.parameters.putAll(parameters);
            }
        }

        void setPluginName(@Nullable String pluginName)
        {
            this.pluginName = pluginName;
        }

        void setProcedureName(@NotNull String procedureName)
        {
            this.procedureName = procedureName;
        }

        void setProjectName(@Nullable String projectName)
        {
            this.projectName = projectName;
        }
    }

    /**
     * Injected dependencies; the protected ones are open to subclasses.
     */
    @Lazywired
    protected ProcedureFactory m_procedureFactory;
    @Lazywired
    protected PluginFactory m_pluginFactory;
    @Lazywired
    protected PropertyAccessor m_propertyAccessor;
    /**
     * The DSL evaluation operation that invokeScript chains to with the dsl, serverLibraryPath and
     * parameters arguments.
     */
    @Lazywired
    protected Operation<DslArguments, ?> m_evalDslOperation;

    /**
     * Used both to create the JSON generator and to build the infoset context for serializing
     * parameters.
     */
    @Lazywired
    private MaskingJsonFactory m_jsonFactory;
    @Lazywired
    private InfosetStreamer m_infosetStreamer;
    @Lazywired
    private PasswordCrypter m_passwordCrypter;
    @Lazywired
    private Settings m_settings;

}
