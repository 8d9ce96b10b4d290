/*
 * Installs a plugin from a URL as an operation whose perform, post, rollback and last phases share
 * state through operation-context properties. perform loads the jar and its configuration through
 * a PluginInstallHelper kept in the context. It checks the license, server-version and dependency
 * constraints, then checks permissions against any existing plugin or project. Next it imports the
 * bundled project.xml, creates the plugin entity, extracts the plugin files and exports the new
 * plugin plus any backup location as the result. The pluginName and backupName properties let
 * rollback delete the extracted directory and restore a renamed backup. last cleans up the helper,
 * and post refreshes schedules.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.AclManager;
import com.ralvibex.acl.PermissionAspect;
import com.ralvibex.acl.PermissionResult;
import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.Privileges;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.PluginFactory;
import com.ralvibex.commander.dao.ProjectFactory;
import com.ralvibex.commander.license.LicenseAspect;
import com.ralvibex.commander.plugin.PluginConfiguration;
import com.ralvibex.commander.plugin.PluginInstallHelper;
import com.ralvibex.commander.plugin.PluginInstallHelperImpl;
import com.ralvibex.commander.plugin.VersionConstraint;
import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.EntityLocator;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Authentication;
import com.ralvibex.domain.Plugin;
import com.ralvibex.domain.PluginImpl;
import com.ralvibex.domain.PrincipalType;
import com.ralvibex.domain.ProductVersion;
import com.ralvibex.domain.ProductVersionImpl;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.ProjectRelative;
import com.ralvibex.domain.ServerVersion;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.export.ExportInfo;
import com.ralvibex.export.ImportChangeHistoryArguments;
import com.ralvibex.export.ImportHelper;
import com.ralvibex.infoset.ExportHelper;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetResult;
import com.ralvibex.infoset.InfosetType;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.license.NoSuchLicenseException;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.operation.RequeueableOperation;
import com.ralvibex.persistence.Path;
import com.ralvibex.persistence.Paths;
import com.ralvibex.query.Operator;
import com.ralvibex.query.PropertyFilter;
import com.ralvibex.query.QueryBuilder;
import com.ralvibex.query.QueryHelper;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.setting.Settings;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;
import com.ralvibex.util.ToString;
import com.ralvibex.util.ToStringSupport;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;

/**
 * Installs a plugin.
 */
@Api(
    description = "Installs a plugin.",
    wrap = true,
    xpath = "/responses/response[plugin]"
)
@Permission(type = SystemObject.class, systemType = "plugins", privilege = Privilege.modify)
@RestMapping(
    parameters = "request=installPlugin",
    resource = "plugin",
    method = HttpMethod.POST,
    value = "/plugins"
)
public class InstallPluginOperation extends ApiOperationSupport<InstallPluginArguments, InfosetResult>
    implements RequeueableOperation
{
    @Lazywired
    private AclManager m_aclManager;

    @Lazywired
    private Dao m_dao;

    @Lazywired
    private EntityLocator m_entityLocator;

    @Lazywired
    private ExportHelper m_exportHelper;

    @Lazywired
    private ImportHelper m_importHelper;

    @Lazywired
    private LicenseAspect m_licenseAspect;

    @Lazywired
    private PermissionAspect m_permissionAspect;

    @Lazywired
    private PluginFactory m_pluginFactory;

    @Lazywired
    private ProjectFactory m_projectFactory;

    @Lazywired
    private QueryHelper m_queryHelper;

    @Lazywired
    private ServerVersion m_serverVersion;

    @Lazywired
    private Settings m_settings;

    /**
     * Creates a new InstallPluginOperation in create mode.
     */
    public InstallPluginOperation()
    {
        super(InstallPluginArguments.class);
        // Create mode is set here, once, for every instance of this operation.
        setMode(CrudMode.CREATE);
    }

    @Override
    public void last(@NotNull OperationContext<InstallPluginArguments, InfosetResult> context)
        throws InterruptedException
    {
        super.last(context);
        // The helper is present only if perform reached getPluginInstallHelper, so a failure
        // before that point leaves nothing to clean up.
        PluginInstallHelper pluginHelper = (PluginInstallHelper) context.getProperty(ArgumentName.pluginHelper);
        if (pluginHelper != null) {
            pluginHelper.cleanup();
        }
    }

    @Override
    public void perform(@NotNull OperationContext<InstallPluginArguments, InfosetResult> context)
        throws InterruptedException
    {
        super.perform(context);

        InstallPluginArguments args = context.getArguments();
        String url = args.getUrl();
        // force disables only the dependency check here; the license and server constraints still
        // apply. In validateArgumentsInTransaction, force also lets an existing project with the
        // plugin's name be reused.
        boolean checkDependencies = !ConvertUtil.unbox(args.getForce());

        PluginInstallHelper pluginHelper = getPluginInstallHelper(context);
        // The jar must be loaded before its configuration can be read, and every later check and
        // step works from that configuration.
        pluginHelper.loadPluginJar(context, url);
        PluginConfiguration config = pluginHelper.loadConfiguration(context);
        try {
            checkLicenseConstraint(context, config);
        } catch (NoSuchLicenseException e) {
            // The license failure is rethrown as an EcException with the NoSuchLicense code,
            // keeping the original message and cause.
            throw EcException.code(ErrorCodes.NoSuchLicense)
                .cause(e)
                .message(e.getMessage())
                .build();
        }
        checkServerConstraint(config);
        if (checkDependencies) {
            checkDependencies(config);
        }

        // This must run before createPlugin, which reads the plugin and project properties stored
        // here.
        validateArgumentsInTransaction(context, config);
        // Stored before anything is created or extracted, so that rollback knows which plugin
        // directory to remove whenever a later step fails.
        context.setProperty(ArgumentName.pluginName, config.getName());
        List<Object> results = createPlugin(context, pluginHelper, config);
        // Files are extracted only after the project import and plugin creation have succeeded
        // without throwing.
        pluginHelper.extractPlugin(config);

        // Telegraph any problems now
        m_dao.flush();

        // The exported result holds the new plugin and, when one was found, a BackupLocation
        // entry.
        context.setOutcome(new SuccessWithResult(m_exportHelper.exportMultiple(context, results)));
    }

    @Override
    public void post(@NotNull OperationContext<InstallPluginArguments, InfosetResult> context)
        throws InterruptedException
    {
        super.post(context);
        // The import helper that loaded project.xml also refreshes schedules once perform has
        // finished.
        m_importHelper.refreshSchedules(context);
    }

    @Override
    public void rollback(@NotNull OperationContext<InstallPluginArguments, InfosetResult> context, boolean retry)
        throws InterruptedException
    {
        super.rollback(context, retry);

        // A fresh helper is enough here because only directory operations keyed by name are
        // needed. removeProperty clears both names so that a retried run does not see stale
        // values.
        PluginInstallHelper pluginHelper = new PluginInstallHelperImpl(m_settings);
        String pluginName = (String) context.removeProperty(ArgumentName.pluginName);
        String backupName = (String) context.removeProperty(ArgumentName.backupName);
        // A null plugin name means perform failed before the configuration was recorded, so there
        // is no directory to undo.
        if (pluginName != null) {
            // Remove the newly extracted plugin directory
            pluginHelper.removePluginDirectory(pluginName);
            // Move the backup directory, if any, back into place
            if (backupName != null) {
                pluginHelper.renamePluginDirectory(backupName, pluginName);
            }
        }
    }

    /**
     * Each constraint with a non-empty key must match a promoted plugin whose version lies within
     * the optional min and max. For example, with min 2.0 and a promoted version 1.5,
     * isOlderThanPattern reporting true raises UnsatisfiedDependency.
     */
    private void checkDependencies(@NotNull PluginConfiguration config)
        throws InterruptedException
    {
        List<VersionConstraint> constraints = config.getDepends();
        for (VersionConstraint constraint : constraints) {
            String key = constraint.getKey();
            ProductVersion min = constraint.getMin();
            ProductVersion max = constraint.getMax();
            // Constraints without a key are ignored rather than treated as errors.
            if (StringUtil.isEmpty(key)) {
                continue;
            }

            // The promoted version of the key is looked up. If none is found, installation fails
            // unless force skipped this check.
            Plugin plugin = m_pluginFactory.findPromotedPlugin(key);
            if (plugin == null) {
                throw EcException.code(ErrorCodes.UnsatisfiedDependency)
                    .message("Plugin '%s' depends on plugin '%s'; no promoted version was found",
                        config.getName(), key)
                    .build();
            }
            if (min != null) {
                ProductVersion actual = new ProductVersionImpl(plugin.getPluginVersion());
                // The version is compared as a ProductVersion built from the promoted plugin's
                // version string; the message reports the plugin name.
                if (actual.isOlderThanPattern(min)) {
                    throw EcException.code(ErrorCodes.UnsatisfiedDependency)
                        .message("Plugin '%s' depends on plugin '%s-%s'; the promoted version '%s' is too old",
                            config.getName(), key, min, plugin.getName())
                        .build();
                }
            }
            if (max != null) {
                ProductVersion actual = new ProductVersionImpl(plugin.getPluginVersion());
                if (actual.isNewerThanPattern(max)) {
                    throw EcException.code(ErrorCodes.UnsatisfiedDependency)
                        .message("Plugin '%s' depends on plugin '%s-%s'; the promoted version '%s' is too new",
                            config.getName(), key, max, plugin.getName())
                        .build();
                }
            }
        }
    }

    /**
     * An empty license feature in the configuration means no license constraint applies; otherwise
     * the license aspect raises NoSuchLicenseException, which perform converts.
     */
    private void checkLicenseConstraint(OperationContext<InstallPluginArguments, ?> context,
        PluginConfiguration config)
        throws NoSuchLicenseException, InterruptedException
    {
        String licenseFeature = config.getLicenseFeature();
        if (StringUtil.isEmpty(licenseFeature)) {
            // No constraint
            return;
        }

        m_licenseAspect.checkLicense(context, "ElectricCommander", licenseFeature, null, true, false);
    }

    private void checkServerConstraint(@NotNull PluginConfiguration config)
    {
        // A missing constraint, or a missing bound within it, leaves that side unchecked; only a
        // present min or max can reject the running server version.
        VersionConstraint constraint = config.getCommanderVersion();
        if (constraint != null) {
            ProductVersion min = constraint.getMin();
            ProductVersion max = constraint.getMax();
            ProductVersion current = m_serverVersion.getVersion();
            if (min != null && current.isOlderThanPattern(min)) {
                throw EcException.code(ErrorCodes.IncompatiblePlugin)
                    .message("This plugin is incompatible with server version %s, requires at least version '%s'",
                        current, min)
                    .build();
            }
            if (max != null && current.isNewerThanPattern(max)) {
                throw EcException.code(ErrorCodes.IncompatiblePlugin)
                    .message("This plugin is incompatible with server version %s, requires at most version '%s'",
                        current, max)
                    .build();
            }
        }
    }

    /**
     * Used when replacing a plugin. The new plugin inherits the old plugin's privileges, and the
     * newly created project inherits those of the old plugin's project.
     */
    private void copyAclEntries(@NotNull ProjectRelative plugin, @NotNull Plugin oldPlugin)
        throws InterruptedException
    {
        Project project = plugin.getOwningProject();
        Project oldProject = oldPlugin.getProject();
        assert project != null;
        assert oldProject != null;
        m_aclManager.addPrivileges(plugin, oldPlugin);
        m_aclManager.addPrivileges(project, oldProject);
    }

    /**
     * Either renames the old plugin aside as a backup and builds a new project, or reuses a forced
     * existing project or creates a new one. It then imports project.xml, creates the plugin
     * entity, and returns the plugin plus an optional backup entry.
     */
    @NotNull
    private List<Object> createPlugin(@NotNull OperationContext<? extends ImportChangeHistoryArguments, ?> context,
        @NotNull PluginInstallHelper pluginHelper, @NotNull PluginConfiguration config)
        throws InterruptedException
    {
        String key = config.getKey();
        String ver = config.getVersion();
        String name = config.getName();
        String label = config.getLabel();
        String description = config.getDescription();
        String vendor = config.getVendor();
        String author = config.getAuthor();

        Authentication authentication = context.getSession().getPrimaryAuthentication();

        Plugin oldPlugin = (Plugin) context.getProperty(ArgumentName.plugin);
        Project oldProject = null;
        String backupName = null;

        // No plugin with this key and version exists, so the project stored by validation is
        // either a forced existing project or null.
        if (oldPlugin == null) {
            // The old project if present
            oldProject = (Project) context.getProperty(ArgumentName.project);
        } else {
            String backupKey = oldPlugin.getPluginKey();
            // makeCopyName is applied to the previous key on each pass, so repeated collisions
            // produce successive names until findByName finds no plugin with that name.
            do {
                backupKey = StringUtil.makeCopyName(backupKey);
                backupName = PluginImpl.makePluginName(backupKey, oldPlugin.getPluginVersion());
            } while (m_pluginFactory.findByName(backupName) != null);

            // Remember the backup so a rollback can restore it
            context.setProperty(ArgumentName.backupName, backupName);
            // Rename the old plugin. Any import error after this point will result in restoring the plugin
            // back to the previous version.
            pluginHelper.renamePlugin(oldPlugin, backupKey);
            // Flush the changes immediately.
            m_dao.flush();
        }

        Project project; // will be either new or old project
        if (oldProject == null) {
            // When replacing, oldProject stays null, so a new project is always created and the
            // renamed old one is kept as the backup.
            project = m_projectFactory.create(name, false);
        } else {
            project = oldProject;
        }
        // The import targets the project by name, which is why the entity is looked up again
        // afterwards.
        importProject(context, pluginHelper, Paths.project(project.getName()));

        // Requery the project after the import
        project = m_dao.findEntityByName(Type.project, project.getName());
        assert project != null;

        String userName = authentication.getUserName();
        // Only a newly created project grants privileges to the installing user; a reused project
        // keeps its existing access control.
        if (oldProject == null) {
            m_aclManager.addPrivileges(project, PrincipalType.user, userName, Privileges.ALL, Privileges.NONE);
        }

        Plugin plugin = m_pluginFactory.create(project, key, ver);
        if (oldPlugin != null) {
            copyAclEntries(plugin, oldPlugin);
        }

        if (label != null) {
            plugin.setLabel(label);
        }
        // When the configuration gives no author, the vendor is used as the author instead.
        if (author != null) {
            plugin.setAuthor(author);
        } else if (vendor != null) {
            plugin.setAuthor(vendor);
        }
        if (description != null) {
            plugin.setDescription(description);
        }

        List<Object> results = new ArrayList<>();
        results.add(plugin);

        // When no backup was made, an installed plugin with the same key and a compatible version
        // is reported instead, as its name and promoted flag.
        if (backupName == null) {
            oldPlugin = findCompatiblePlugin(context, plugin);
            if (oldPlugin != null) {
                backupName = oldPlugin.getName();
            }
        }
        if (backupName != null) {
            // oldPlugin is non-null here, since backupName is set only on the rename path or from
            // a found compatible plugin.
            results.add(new BackupLocation(backupName, oldPlugin.isPromoted()));
        }
        return results;
    }

    /**
     * Queries plugins with the same key and a different version that the caller may read. The loop
     * keeps overwriting result, so among several compatible plugins the last one in iteration
     * order is returned.
     */
    @Nullable
    private Plugin findCompatiblePlugin(@NotNull Context<?> context, @NotNull Plugin plugin)
        throws InterruptedException
    {
        QueryBuilder<Plugin> qb = m_queryHelper.createQueryBuilder(context, Type.plugin, InfosetViews.Details.class);
        qb.add(new PropertyFilter("pluginKey", Operator.equals, plugin.getPluginKey()));
        qb.add(new PropertyFilter("pluginVersion", Operator.notEqual, plugin.getPluginVersion()));

        Plugin result = null;
        try (ResultsIterator<Plugin> resultsIterator = m_queryHelper.runCollectionQuery(context, qb, Privilege.read)) {
            ProductVersion v1 = new ProductVersionImpl(plugin.getPluginVersion());
            for (Plugin other : resultsIterator) {
                ProductVersion v2 = new ProductVersionImpl(other.getPluginVersion());
                if (v1.isCompatibleWith(v2)) {
                    result = other;
                }
            }
        }
        return result;
    }

    /**
     * The project reader is opened twice: once to validate project.xml and record its version, and
     * again to import it. A null reader means the plugin ships no project.xml, so the project
     * stays as it was.
     */
    private void importProject(@NotNull OperationContext<? extends ImportChangeHistoryArguments, ?> context,
        @NotNull PluginInstallHelper pluginHelper, @NotNull Path path)
        throws InterruptedException
    {
        BufferedReader reader = pluginHelper.getProjectReader();
        if (reader == null) {
            // No project.xml for this plugin
            return;
        }
        try {
            try {
                // Validate the export (and extract the version info)
                ExportInfo exportInfo = m_importHelper.validateExport(context, reader, "project.xml");
                // Closed before reopening; if validateExport throws, the finally block closes this
                // first reader instead.
                reader.close();
                // The export version is stored in the context before importSingle runs.
                context.setProperty(ArgumentName.version, exportInfo.getVersion());

                // Reopen the project reader, import it relative to the given path
                reader = pluginHelper.getProjectReader();
                assert reader != null;
                m_importHelper.importSingle(context, path.toString(), reader, true, false);
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        } catch (SAXException e) {
            // Parse errors are converted by the import helper with the file name; I/O errors
            // become an IOException-coded EcException.
            throw m_importHelper.handleSAXException(e, "project.xml");
        } catch (IOException e) {
            throw EcException.code(ErrorCodes.IOException)
                .cause(e)
                .message("Couldn't read project.xml")
                .build();
        }
    }

    /**
     * Decides whether this install replaces a plugin or creates a new one, and checks modify
     * privilege on whatever would be overwritten. No check beyond the class-level permission is
     * needed when neither the plugin nor a same-named project exists.
     */
    private void validateArgumentsInTransaction(@NotNull OperationContext<InstallPluginArguments, ?> context,
        @NotNull PluginConfiguration config)
        throws InterruptedException
    {
        String key = config.getKey();
        String ver = config.getVersion();
        String name = config.getName();

        InstallPluginArguments args = context.getArguments();
        boolean force = ConvertUtil.unbox(args.getForce());

        PrivilegeRequest request = PrivilegeRequest.empty();
        Plugin plugin = m_pluginFactory.findPluginByKeyAndVersion(key, ver);
        Project project;
        if (plugin == null) {
            // With no plugin of this key and version, a project that already has the plugin's name
            // blocks installation unless force is given.
            project = m_entityLocator.loadOptional(context, Type.project.specifier(name));
            if (project != null) {
                if (!force) {
                    throw EcException.code(ErrorCodes.DuplicateProjectName)
                        .message("Project '%s' already exists", project.getName())
                        .build();
                }
                request = PrivilegeRequest.singleton(project, Privilege.modify);
            }
        } else {
            // Replacing an existing plugin requires modify on the plugin and its project
            project = plugin.getProject();
            assert project != null;
            request = PrivilegeRequest.multi(Privilege.modify, plugin, project);
        }

        if (!request.isEmpty()) {
            PermissionResult result = m_permissionAspect.evaluate(context, request);
            if (result.isDenied()) {
                throw EcException.code(ErrorCodes.AccessDenied)
                    .message(m_permissionAspect.getAccessDeniedMessage(result))
                    .build();
            }
        }

        // plugin may be null and project may be null; createPlugin relies on both properties being
        // set.
        context.setProperty(ArgumentName.plugin, plugin);
        context.setProperty(ArgumentName.project, project);
    }

    @NotNull
    private PluginInstallHelper getPluginInstallHelper(@NotNull Context<?> context)
    {
        // One helper is created per context and reused, so that last finds and cleans up the same
        // instance that perform used.
        PluginInstallHelper pluginHelper = (PluginInstallHelper) context.getProperty(ArgumentName.pluginHelper);
        if (pluginHelper == null) {
            pluginHelper = new PluginInstallHelperImpl(m_settings);
            context.setProperty(ArgumentName.pluginHelper, pluginHelper);
        }
        return pluginHelper;
    }

    public void setServerVersion(@NotNull ServerVersion serverVersion)
    {
        m_serverVersion = serverVersion;
    }

    public void setSettings(@NotNull Settings settings)
    {
        m_settings = settings;
    }

    @InfosetType
    private static class BackupLocation
        extends ToStringSupport
    {
        // Properties

        private final String m_pluginName;
        private final boolean m_promoted;

        // Constructors

        BackupLocation(String pluginName, boolean promoted)
        {
            m_pluginName = pluginName;
            m_promoted = promoted;
        }

        // Public methods

        @Override
        @NotNull
        public ToString onToString(@NotNull ToString toString)
        {
            // The string form always includes the name and adds the word promoted only when the
            // flag is set.
            return super.onToString(toString)
                .name(m_pluginName)
                .addIf(m_promoted, "promoted");
        }

        @Infoset
        public String getPluginName()
        {
            return m_pluginName;
        }

        @Infoset
        public boolean getPromoted()
        {
            return m_promoted;
        }
    }
}
