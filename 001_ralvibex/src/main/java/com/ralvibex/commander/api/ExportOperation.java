/*
 * Writes repository data as one XML document in one of three modes: every entity of a fixed,
 * ordered list of types; a single object found by path; or a single object as it stood at a given
 * change-history revision. validateArguments first checks that the path and the
 * objectId/objectType/revisionNumber triple are not mixed, and that a safe-mode export is allowed.
 * perform then opens the output (a plain, gzip or zip file), writes a header, the chosen body and
 * a footer, and can queue the finished file for download under a random id. A full export with a
 * safe mode stops the server service and disables logins, recording serverStopped in the context;
 * post reads that flag to restart the service or chain a shutdown, while failed deletes the
 * partial file whose name createOutput stored.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PermissionAspect;
import com.ralvibex.acl.PermissionResult;
import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.Privileges;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.EntityRevisionFactory;
import com.ralvibex.commander.dao.SuppressFlowListener;
import com.ralvibex.commander.export.DeploymentHistoryExportListener;
import com.ralvibex.context.Context;
import com.ralvibex.crypto.PasswordCrypter;
import com.ralvibex.dao.ChangeHistoryRevisionFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.EntityFactory;
import com.ralvibex.dao.PropertyAccessor;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.dao.TrackableHelper;
import com.ralvibex.dao.TypeManager;
import com.ralvibex.domain.AclProtectedEntity;
import com.ralvibex.domain.BackgroundDeletable;
import com.ralvibex.domain.ChangeHistoryRevision;
import com.ralvibex.domain.ChangeTrackingHelper;
import com.ralvibex.domain.EmailNotifierContainer;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.EntityInitializationHelper;
import com.ralvibex.domain.EntityRevision;
import com.ralvibex.domain.EntityRevisionContainer;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.Group;
import com.ralvibex.domain.GroupEntity;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.PathEntity;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.ProjectRelative;
import com.ralvibex.domain.ServerVersion;
import com.ralvibex.domain.StringValueResult;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.domain.User;
import com.ralvibex.domain.UserEntity;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCode;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.InfosetClass;
import com.ralvibex.infoset.InfosetClassImpl;
import com.ralvibex.infoset.InfosetContext;
import com.ralvibex.infoset.InfosetContextBuilder;
import com.ralvibex.infoset.InfosetListener;
import com.ralvibex.infoset.InfosetStreamer;
import com.ralvibex.infoset.InfosetView;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.license.NoLicenseRequired;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.log.LogUtil;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.persistence.EntityUtil;
import com.ralvibex.persistence.Paths;
import com.ralvibex.persistence.SystemTypes;
import com.ralvibex.queue.ExecuteQueue;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.DirectoryManager;
import com.ralvibex.security.Permission;
import com.ralvibex.service.Service;
import com.ralvibex.service.ServiceManager;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.DebugUtil;
import com.ralvibex.util.ExceptionUtil;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Nameable;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.PropertyException;
import com.ralvibex.util.SafeMode;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;
import com.ralvibex.util.SystemUtil;
import com.ralvibex.xml.NullSafeXMLWriter;
import com.google.common.collect.ImmutableList;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.activemq.artemis.api.core.client.ClientMessage;
import org.apache.activemq.artemis.api.core.client.ClientProducer;
import org.apache.activemq.artemis.api.core.client.ClientSession;
import org.hibernate.envers.AuditReader;
import org.hibernate.envers.query.AuditEntity;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.springframework.context.ApplicationContext;
import org.springframework.transaction.annotation.Transactional;

/**
 * An operation that exports data from the repository.
 */
@Api(
        description = "Export part or all of the server data to an XML file. " +
                "--compress can be used to compress the XML output. " +
                "--excludeJobs can be used to exclude jobs from the export data. " +
                "--path will export the single object specified by the path. " +
                "The default is to export all data in the system.")
@NoLicenseRequired
@Permission(privilege = Privilege.read, type = SystemObject.class, systemType = "admin")
@RestMapping(value = "/server", parameters = "request=export", resource = "server")
public class ExportOperation
    extends ApiOperationSupport<ExportArguments, StringValueResult> {

    /* ----------------------------------------------------------------------
     * PRIVATE
     * ---------------------------------------------------------------------- */

    private final static Log log = LogFactory.getLog(ExportOperation.class);
    /**
     * Format string with four %s slots, filled in perform with the schema version, build label,
     * build version and password-crypter fingerprint; %n becomes the platform line separator. The
     * root element stays open until FOOTER is written after the body.
     */
    @NonNls
    private final static String HEADER =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>%n" +
                    "<exportedData version=\"%s\" buildLabel=\"%s\" buildVersion=\"%s\" passkey=\"%s\">";
    /**
     * Closes the root element opened by HEADER; perform writes it only after the chosen export
     * finished without throwing.
     */
    @NonNls
    private final static String FOOTER = String.format("%n</exportedData>%n");
    /**
     * Shared by the infoset XML writer and the hand-written exportPath element, so both use the
     * same indentation.
     */
    @NonNls
    private static final String DEFAULT_INDENT = "  ";
    /**
     * Types covered by a full export; exportEverything walks them in this list order, so entity
     * groups appear in the file in this order.
     */
    private final static Collection<EntityType> EXPORT_TYPES =
            ImmutableList.<EntityType>builder()
                    .add(Type.license)
                    .add(Type.setupScript)
                    .add(Type.server)
                    .add(Type.systemObject)
                    .add(Type.emailConfig)
                    .add(Type.directoryProvider)
                    .add(Type.user)
                    .add(Type.group)
                    .add(Type.zone)
                    .add(Type.repository)
                    .add(Type.resource)
                    .add(Type.project)
                    .add(Type.plugin)
                    .add(Type.gateway)
                    .add(Type.resourcePool)
                    .add(Type.workspace)
                    .add(Type.workflow)
                    .add(Type.flowRuntime)
                    .add(Type.job)
                    .add(Type.logEntry)
                    .add(Type.artifact)
                    .add(Type.artifactVersion)
                    .add(Type.artifactVersionUsage)
                    .build();

    /**
     * Types dropped from a full export when excludeJobs is true; each one also appears in
     * EXPORT_TYPES, and exportEverything tests membership per type.
     */
    private final static Collection<EntityType> EXCLUDED_JOB_TYPES =
            ImmutableList.<EntityType>builder()
                    .add(Type.flowRuntime)
                    .add(Type.job)
                    .add(Type.workflow)
                    .add(Type.logEntry)
                    .add(Type.artifactVersionUsage)
                    .build();

    @Lazywired
    private ApplicationContext m_applicationContext;
    @Lazywired
    private ChangeHistoryRevisionFactory m_changeHistoryRevisionFactory;
    @Lazywired
    private ChangeTrackingHelper m_changeTrackingHelper;
    /**
     * Message session used by submitDownloading to build and send the finished export file.
     */
    @Lazywired
    private ClientSession m_activeMQSession;
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private DirectoryManager m_directoryManager;
    @Lazywired
    private EntityHelper m_entityHelper;
    @Lazywired
    private EntityRevisionFactory m_entityRevisionFactory;
    @Lazywired
    private ExecuteQueue m_apiQueue;
    /**
     * Listener added to the full-export context; it removes each processed object from the
     * session, so a full export does not hold every entity in memory.
     */
    @Lazywired
    private InfosetListener m_evictingListener;
    @Lazywired
    private InfosetStreamer m_infosetStreamer;
    /**
     * Chained by post onto the API queue after a successful export with safe mode shutdown.
     */
    @Lazywired
    private Operation<?, ?> m_shutdownServerOperation;
    /**
     * Only its fingerprint is used, as the passkey attribute of the header.
     */
    @Lazywired
    private PasswordCrypter m_passwordCrypter;
    @Lazywired
    private PermissionAspect m_permissionAspect;
    @Lazywired
    private PropertyAccessor m_propertyAccessor;
    @Lazywired
    private ServerVersion m_serverVersion;
    @Lazywired
    private ServiceManager m_serviceManager;
    @Lazywired
    private SystemObjectFactory m_systemObjectFactory;
    @Lazywired
    private TrackableHelper m_trackableHelper;
    @Lazywired
    private TypeManager m_typeManager;

    // Escapes the export path text written directly to the output.
    private final NullSafeXMLWriter m_helper = new NullSafeXMLWriter(true);

    /* ----------------------------------------------------------------------
     * PUBLIC
     * ---------------------------------------------------------------------- */

    public ExportOperation() {
        // Passes the argument class so the base support class can bind incoming arguments to
        // ExportArguments.
        super(ExportArguments.class);
    }

    @Override
    public void failed(@NotNull OperationContext<ExportArguments, StringValueResult> context)
        throws InterruptedException {

        // The base handling runs first; the file cleanup below never throws, so it cannot hide the
        // original failure.
        super.failed(context);

        // Set by createOutput and holding the name actually opened, which may carry an added
        // ".gz"; it is absent when a writer was supplied through the context or createOutput
        // failed before storing it.
        final String fileName = (String) context.getProperty(ArgumentName.fileName);

        if (!StringUtil.isEmpty(fileName)) {
            // delete returns false both when the file is missing and when it cannot be removed;
            // either case only logs a warning.
            if (!new File(fileName).delete()) {
                log.warn("Unable to delete failed export file %s", fileName);
            }
        }
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<ExportArguments, StringValueResult> context)
        throws InterruptedException {

        // The base perform runs before any output is opened.
        super.perform(context);

        Writer output = null;
        // Becomes true only after the footer is written; the finally block uses it to decide
        // whether to offer a download and whether a close failure is an error.
        boolean completed = false;
        ExportArguments args = context.getArguments();

        try {
            // Called before any entity is read, so the whole export runs with the session cache
            // disabled.
            m_dao.disableCacheForSession();

            output = createOutput(context);

            // The header goes out before the body, so even a failed export leaves a file that
            // starts with the root element.
            output.write(String.format(HEADER,
                    m_serverVersion.getSchemaVersion(),
                    m_serverVersion.getLabel(),
                    m_serverVersion.getVersion(),
                    m_passwordCrypter.getFingerprint()));

            UUID objectId = args.getObjectId();
            String objectType = args.getObjectType();
            Integer revisionNumber = args.getRevisionNumber();
            String exportPath = args.getPath();

            // Mode selection: an empty or null path with no revision gives a full export; a path
            // without a revision gives a path export; any revision number gives a revision export.
            // For example, path "/projects/P" with no revision takes the second branch.
            // validateArguments has already required objectType and objectId whenever
            // revisionNumber is set, which the asserts restate.
            if (StringUtil.isEmpty(exportPath) && revisionNumber == null) {
                exportEverything(context, output, ConvertUtil.unbox(args.getExcludeJobs()));
            } else if (revisionNumber == null) {
                exportSingleObject(context, exportPath, output);
            } else {
                assert objectType != null;
                assert objectId != null;
                exportSingleObject(context, objectId, objectType, revisionNumber, output);
            }

            // The footer is written only when the body finished, and completed is set right after
            // it.
            output.write(FOOTER);
            completed = true;
        } catch (IOException e) {
            log.info(e.getMessage());
            throw EcException.code(ErrorCodes.IOException)
                    .location(context.getArgumentSource(ArgumentName.fileName))
                    .cause(e)
                    .message("Couldn't write export file %s", args.getFileName())
                    .build();
        } finally {

            // The writer is closed on every path because buffered and compressed data reach the
            // file only on close, and gzip or zip trailers are written then; the download below
            // reads the file only after this close.
            if (output != null) {
                try {
                    output.close();
                    // The file name comes from the context property, not the argument, so a ".gz"
                    // suffix added by createOutput is included. The early return skips the
                    // empty-result outcome, leaving the download id as the result.
                    if (completed && ConvertUtil.unbox(args.getDownload())) {
                        String id = UUID.randomUUID().toString();
                        submitDownloading(new File((String) context.getProperty(ArgumentName.fileName)), id);
                        context.setOutcome(new SuccessWithResult<>(new StringValueResult(id)));
                        return;
                    }
                } catch (IOException ex) {
                    // After a completed body, a close failure means the file may be truncated, so
                    // it is reported as an error. Otherwise an exception is already propagating,
                    // and the close failure is only logged at debug level.
                    if (completed) {
                        throw EcException.code(ErrorCodes.IOException)
                                .location(context.getArgumentSource(ArgumentName.fileName))
                                .cause(ex)
                                .message("Couldn't write export file %s", args.getFileName())
                                .build();
                    }
                    if (log.isDebugEnabled()) {
                        log.debug("Exception closing file: %s", ex.getMessage());
                    }
                }
            }
        }

        // Outcome for an export without download: an empty string result.
        context.setOutcome(new SuccessWithResult<>(new StringValueResult()));
    }

    @Override
    public void post(@NotNull OperationContext<ExportArguments, StringValueResult> context)
        throws InterruptedException {

        final ExportArguments args = context.getArguments();

        final SafeMode safeMode = args.getSafeMode();

        // removeProperty both reads and clears the flag set by quiesceServer. Restart or shutdown
        // therefore happens at most once per context, and only if the server was actually stopped;
        // an export that failed before quiescing restarts nothing.
        if (safeMode == SafeMode.restart && context.removeProperty(ArgumentName.serverStopped) != null) {
            // Reverses quiesceServer in the opposite order: the server service is started again
            // from its bootstrap bean, then logins are re-enabled.
            m_serviceManager.start("commanderServer", m_applicationContext.getBean("bootstrapCommanderServer", Service.class));
            m_directoryManager.enableLogins();
        } else if (safeMode == SafeMode.shutdown && context.removeProperty(ArgumentName.serverStopped) != null) {
            // The shutdown runs as a separate operation chained onto the API queue, not inline in
            // this callback.
            context.chain(m_contextFactory, m_shutdownServerOperation).submitTo(m_apiQueue);
        }

        // The base post runs after any restart or shutdown has been started.
        super.post(context);
    }

    @Override
    public void validateArguments(@NotNull OperationContext<ExportArguments, StringValueResult> context)
        throws InterruptedException {

        // The base validation runs before these cross-argument checks.
        super.validateArguments(context);

        final ExportArguments args = context.getArguments();
        final SafeMode safeMode = args.getSafeMode();
        final UUID objectId = args.getObjectId();
        final String objectType = args.getObjectType();
        final Integer revisionNumber = args.getRevisionNumber();
        final String path = args.getPath();

        // Three argument combinations are accepted: none of the four set (full export), path
        // alone, or objectId, objectType and revisionNumber together. For example, objectId and
        // revisionNumber without objectType fails the first check, and path with revisionNumber
        // fails the second.
        if (!isAllNull(path, objectId, objectType, revisionNumber)) {
            // if any of these arguments are not null
            if (path == null) {
                if (!isAllNotNull(objectId, objectType, revisionNumber)) {
                    throw EcException.code(ErrorCodes.InvalidArgument)
                            .location(context.getArgumentSource(ArgumentName.objectId))
                            .message("All three of objectType, revisionNumber and objectId arguments must " +
                                    "be provided")
                            .build();
                }
            } else if (isAnyNotNull(objectId, objectType, revisionNumber)) {
                throw EcException.code(ErrorCodes.InvalidArgument)
                        .location(context.getArgumentSource(ArgumentName.path))
                        .message("None of of objectType, revisionNumber and objectId arguments can not be " +
                                "combined with path argument")
                        .build();
            }
        }

        // The revision record is looked up only when a revision number is given; a null result is
        // not rejected here.
        final ChangeHistoryRevision changeHistoryRevision =
                revisionNumber != null ? m_changeHistoryRevisionFactory.getChangeHistoryRevisionByNumber(revisionNumber) : null;

        // A pruned revision can no longer be exported, so the request fails before any output is
        // opened.
        if (changeHistoryRevision != null && changeHistoryRevision.getPruned()) {
            throw EcException.code(ErrorCodes.RevisionPruned)
                    .location(context.getArgumentSource(ArgumentName.revisionNumber))
                    .message("Revision has been pruned. Export can't be performed.")
                    .build();
        }

        // Only the restart and shutdown modes stop the server, so only they get these extra
        // checks.
        if (safeMode == SafeMode.restart || safeMode == SafeMode.shutdown) {
            // isEmpty lets an empty path through, matching perform, which treats an empty path as
            // a full export.
            if (!StringUtil.isEmpty(path)) {
                throw EcException.code(ErrorCodes.InvalidArgument)
                        .location(context.getArgumentSource(ArgumentName.safeMode))
                        .message("The 'safeMode' argument can only be used when performing a full export.")
                        .build();
            }

            // Quiescing stops only the local service and logins, and it is refused on a cluster.
            if (SystemUtil.isCluster()) {
                throw EcException.code(ErrorCodes.OperationNotSupportedInClusteredMode)
                        .location(context.getArgumentSource(ArgumentName.safeMode))
                        .message("SafeMode restart or shutdown is not currently supported in clustered mode " +
                                "-- to do a full export with one of these safeModes you must first shut " +
                                "your cluster down and restart a server in single-server configuration.")
                        .build();
            }
            // Beyond the read privilege declared by @Permission, stopping the server through a
            // safe mode needs modify on the admin system object.
            PrivilegeRequest request = PrivilegeRequest.singleton(
                    m_systemObjectFactory.findByType(SystemTypes.admin), Privilege.modify);

            final PermissionResult result = m_permissionAspect.evaluate(context, request);

            if (result.isDenied()) {
                throw EcException.code(ErrorCodes.AccessDenied)
                        .location(context.getArgumentSource(ArgumentName.safeMode))
                        .message(m_permissionAspect.getAccessDeniedMessage(result))
                        .build();
            }
        }
    }

    /**
     * Shared by the path and revision exports. path is used only for the exportPath element and
     * for messages, while argumentName and errorCode choose which argument an error points at and
     * which code it carries.
     */
    void exportSingleObject(@NotNull OperationContext<ExportArguments, ?> context,
                                    @NotNull String path,
                                    @NotNull ArgumentName argumentName,
                                    @NotNull ErrorCode errorCode,
                                    @NotNull Writer output,
                                    Object object)
        throws IOException, InterruptedException {

        // Comment checking is suppressed for the whole single-object export, and the finally block
        // restores it, so the pair stays balanced when the export throws.
        m_dao.suppressCommentChecking("ExportOperation.exportSingleObject(...," + path + ", ...)");

        try {
            InfosetClass infosetClass = new InfosetClassImpl(object);

            // An object whose class is not annotated for the infoset cannot be streamed, so it is
            // rejected with the caller's error code.
            if (!infosetClass.isAnnotated()) {
                throw EcException.code(errorCode)
                        .location(context.getArgumentSource(argumentName))
                        .message("Cannot export object at '%s'", path)
                        .build();
            }

            assert object instanceof GroupEntity || !(object instanceof Group) :
                    "Exporting non-entity group: " + object;
            assert object instanceof UserEntity || !(object instanceof User) :
                    "Exporting non-entity user: " + object;

            // The relocatable view is added when relocatable is set, and withAcls and
            // withNotifiers matter only in that case; version numbers are added independently. For
            // example, relocatable true, withAcls false and withNotifiers true gives [Relocatable,
            // NoAcls].
            Collection<Class<? extends InfosetView>> views = new ArrayList<>();
            ExportArguments args = context.getArguments();
            if (ConvertUtil.unbox(args.isRelocatable())) {
                views.add(InfosetViews.Relocatable.class);

                if (!ConvertUtil.unbox(args.getWithAcls())) {
                    views.add(AclProtectedEntity.NoAcls.class);
                }
                if (!ConvertUtil.unbox(args.getWithNotifiers())) {
                    views.add(EmailNotifierContainer.NoNotifiers.class);
                }
            }
            if (ConvertUtil.unbox(args.getWithVersionNumbers())) {
                views.add(InfosetViews.WithVersionNumbers.class);
            }

            // Listeners are chosen by the object's class in createInfosetContext.
            InfosetContext infosetContext = createInfosetContext(output,
                    object, views, ConvertUtil.unbox(args.getDisableProjectTracking()));

            // Jobs record a path built from their name via Paths.job instead of the requested
            // path; other objects echo the path they were exported by. Both are escaped because
            // this element is written directly, outside the infoset writer.
            if (object instanceof Job) {
                output
                        .append(StringUtil.EOL)
                        .append(DEFAULT_INDENT).append('<').append("exportPath").append('>')
                        .append(m_helper.escapeElementEntities(Paths.job(((Nameable) object).getName()).toString()))
                        .append("</").append("exportPath").append('>');

            } else {
                output
                        .append(StringUtil.EOL)
                        .append(DEFAULT_INDENT).append('<').append("exportPath").append('>')
                        .append(m_helper.escapeElementEntities(path))
                        .append("</").append("exportPath").append('>');
            }
            // Stored revisions are streamed before the object itself, into the same context and
            // output.
            checkAndPopulateRevisions(object, infosetContext);

            EntityInitializationHelper initHelper =
                    new EntityInitializationHelper(m_typeManager);

            // The initialized object returned by initializeEntity is what gets streamed.
            m_infosetStreamer.process(infosetContext, initHelper.initializeEntity(object));
        } finally {
            m_dao.restoreCommentChecking();
        }
    }

    /**
     * For containers of entity revisions, each revision entity is loaded through the type
     * factory's public findByRevisionId(UUID) method, found by reflection. The revision's name is
     * copied onto it, and it is streamed into the caller's context. A null revision list writes
     * nothing, and reflective failures are rethrown wrapped as unchecked exceptions.
     */
    private void checkAndPopulateRevisions(final Object object,
                                           @NotNull InfosetContext infosetContext) throws InterruptedException {
        if (object instanceof EntityRevisionContainer) {
            try {
                Collection<EntityRevision> revobjects =
                        ((EntityRevisionContainer) object).getEntityRevisions();

                if (revobjects != null) {
                    EntityType type = ((Entity) object).getEntityType();
                    EntityFactory<Entity> entityTypeFactory = m_typeManager.getFactory(type);
                    String findByRevMethod = "findByRevisionId";
                    Method revIdmethod = entityTypeFactory.getClass()
                            .getMethod(findByRevMethod, UUID.class);

                    // setAccessible lets invoke work even when the factory class itself is not
                    // public.
                    if (!revIdmethod.isAccessible()) {
                        revIdmethod.setAccessible(true);
                    }

                    for (EntityRevision entityRevision : revobjects) {

                        Object revisionedEntity =
                                revIdmethod.invoke(entityTypeFactory, entityRevision.getId());

                        assert revisionedEntity != null;

                        ((EntityRevisionContainer) revisionedEntity)
                                .setEntityRevisionName(entityRevision.getName());

                        m_infosetStreamer.process(infosetContext, revisionedEntity);
                    }
                }
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                throw ExceptionUtil.wrap(e);
            }
        }
    }

    private void exportEverything(@NotNull OperationContext<ExportArguments, ?> context,
                                  @NotNull @NonNls Writer output,
                                  boolean excludeJobs) throws InterruptedException {
        ExportArguments args = context.getArguments();
        SafeMode safeMode = args.getSafeMode();

        // A null or none safe mode exports with the server still running; any other mode stops
        // services first.
        if (safeMode != null && safeMode != SafeMode.none) {
            quiesceServer(context);
        }
        // Listeners for every entity of a full export: one suppresses the job property sheet, one
        // evicts processed objects, and one suppresses flows.
        InfosetContext infosetContext = createExportContext(output,
                new ArrayList(Arrays.asList(new SuppressJobPropertySheetListener(),
                        m_evictingListener,
                        new SuppressFlowListener())));

        for (EntityType type : EXPORT_TYPES) {
            // With excludeJobs set, every type in EXCLUDED_JOB_TYPES is skipped as a whole.
            if (excludeJobs) {
                if (EXCLUDED_JOB_TYPES.contains(type)) {
                    continue;
                }
            }
            log.info("Exporting all %s objects", type.getName());

            // Only ids are iterated, and each entity is loaded separately; try-with-resources
            // closes the iterator even when streaming throws.
            try (ResultsIterator<UUID> results = m_typeManager.getFactory(type).findAllIds()) {
                for (UUID entityId : results) {
                    Entity entity = m_typeManager.getFactory(type).findById(entityId);

                    // Ids whose lookup returns null are skipped, like entities flagged for
                    // background deletion.
                    if (entity == null
                            // Skip entities that are marked for deletion.
                            || (entity instanceof BackgroundDeletable
                            && ((BackgroundDeletable) entity).isMarkedForDelete())) {
                        continue;
                    }

                    // Skip entities belonging to projects that are marked for deletion
                    if (entity instanceof ProjectRelative) {
                        Project project = ((ProjectRelative) entity).getOwningProject();
                        if (project != null && project.isMarkedForDelete()) {
                            continue;
                        }
                    }

                    // Objects are fetched one at a time by id; m_evictingListener
                    // in the context removes processed objects from the session.
                    m_infosetStreamer.process(infosetContext, entity);
                }
            }
        }
    }

    private void exportSingleObject(@NotNull OperationContext<ExportArguments, ?> context,
                                    @NotNull @NonNls String path,
                                    @NotNull @NonNls Writer output)
        throws IOException, InterruptedException {

        // Throws when nothing is found at the path, so the object passed on is never null.
        Object object = getSingleObjectByPath(context, path);

        exportSingleObject(context, path, ArgumentName.path, ErrorCodes.InvalidPropertyPath, output, object);
    }

    private void exportSingleObject(@NotNull OperationContext<ExportArguments, ?> context,
                                    @NotNull UUID objectId,
                                    @NotNull String objectType,
                                    @NotNull Integer revisionNumber,
                                    @NotNull @NonNls Writer output)
        throws IOException, InterruptedException {

        // The object comes from the audit history at that revision, not from the current tables.
        Object object = getSingleObjectAtRevision(context, objectId, objectType, revisionNumber);
        assert object instanceof PathEntity : "Object must be instance of PathEntity";

        // Initialize entity for export
        EntityInitializationHelper initHelper =
                new EntityInitializationHelper(m_typeManager);

        // The entity is initialized and its tracked state updated before its path is resolved.
        initHelper.initializeEntity(object);
        m_trackableHelper.updateTracked((Entity) Entity.class.cast(object), true);

        // The path entity is found from the current data by type and id.
        Entity pathEntity = m_entityHelper.getEntityPath(objectType, objectId).getEntity();

        assert pathEntity instanceof PathEntity;

        // Its canonical path is then rebuilt as of the same revision through the audit reader, so
        // exportPath names the object as it was then.
        String path = ((PathEntity) pathEntity).getCanonicalPathAtSameRevision(revisionNumber, getAuditReader()).toString();

        assert path != null;

        // Errors from the shared export point at objectId and use InvalidObjectId.
        exportSingleObject(context, path, ArgumentName.objectId, ErrorCodes.InvalidObjectId, output, object);
    }

    private void quiesceServer(@NotNull Context<?> context) throws InterruptedException {
        LogUtil.serverStatus.info("Stopping ElectricFlow services to do a full export");

        // The flag is set before anything is stopped, so post still restarts or shuts down even if
        // a later step here throws.
        context.setProperty(ArgumentName.serverStopped, true);
        m_serviceManager.stop("commanderServer");
        m_directoryManager.disableLogins("The administrator is exporting data from ElectricFlow");
    }

    private void submitDownloading(@NotNull File file, @NotNull String id) throws InterruptedException {
        try {
            // Builds a non-durable message carrying the id and bare file name, expiring two hours
            // after it is built: with now at T ms, the expiry is T + 7,200,000.
            ClientMessage message = m_activeMQSession.createMessage(false);
            message.putStringProperty("id", id);
            message.putStringProperty("fileName", file.getName());
            message.setExpiration(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(2));

            InputStream is = new FileInputStream(file);
            message.setBodyInputStream(is);

            // A new producer is made for each send and closed in the finally block; any failure,
            // including a missing file, is rethrown wrapped as an unchecked exception.
            ClientProducer producer = m_activeMQSession.createProducer();
            try {
                producer.send("/download/exportDumps", message);
            } finally {
                producer.close();
            }

        } catch (Exception e) {
            throw ExceptionUtil.wrap(e);
        }
    }

    /* ----------------------------------------------------------------------
     * PROTECTED
     * ---------------------------------------------------------------------- */

    @NotNull
    protected AuditReader getAuditReader() {
        // Audit reader from the change-tracking helper, used for the revision query and for
        // resolving the canonical path at a revision.
        AuditReader auditReader = m_changeTrackingHelper.getAuditReader();
        return auditReader;
    }

    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext<ExportArguments, StringValueResult> context) {
        // Uses the argument's file name without directories, so "/tmp/dump.xml" gives "dump.xml";
        // a ".gz" suffix added later by createOutput is not reflected.
        String fileName = context.getArguments().getFileName();

        return fileName == null ? super.getLabel(context) : new File(fileName).getName();
    }

    /* ----------------------------------------------------------------------
     * PROPERTIES
     * ---------------------------------------------------------------------- */

    public ServerVersion getServerVersion() {
        // Read side of setServerVersion; the header's version attributes come from this object.
        return m_serverVersion;
    }

    /* ----------------------------------------------------------------------
     * PRIVATE
     * ---------------------------------------------------------------------- */

    private Object getSingleObjectAtRevision(@NotNull Context<?> context,
                                             UUID objectId,
                                             @NotNull String objectType,
                                             @NotNull Integer revisionNumber) {
        // The entity name is mapped to its implementation class, then one audited row with that id
        // is requested at the revision.
        Class<? extends Entity> entityClass = EntityUtil.getEntityImplementationClassByEntityName(objectType);
        List<Entity> entityList =
                getAuditReader().createQuery()
                        .forEntitiesAtRevision(entityClass, revisionNumber)
                        .setComment("ExportOperation - getSingleObjectAtRevision")
                        .add(AuditEntity.id().eq(objectId))
                        .setMaxResults(1)
                        .getResultList();

        // An empty result names all three arguments, for example "Object not found: objectId:
        // <id>, objectType: project, revisionNumber: 42".
        if (entityList.isEmpty()) {
            throw EcException.code(ErrorCodes.InvalidObjectId)
                    .location(context.getArgumentSource(ArgumentName.objectId))
                    .message(buildErrorMessage("Object not found", objectId, objectType, revisionNumber))
                    .build();
        }

        return entityList.get(0);
    }

    @NotNull
    private Object getSingleObjectByPath(@NotNull Context<?> context, String path) throws InterruptedException {
        Object object;
        try {
            // The lookup runs with no privilege requirement and with extended search enabled.
            object = m_propertyAccessor.createLookup()
                    .setPrivileges(Privileges.NONE)
                    .setPath(path)
                    .setExtendedSearch()
                    .getObject(context);
        } catch (PropertyException e) {
            // A lookup failure is re-raised with the lookup's own error code and message, pointing
            // at the path argument.
            throw EcException.code(e.getErrorCode())
                    .location(context.getArgumentSource(ArgumentName.path))
                    .cause(e)
                    .message(e.getMessage())
                    .build();
        }
        // A lookup that succeeds but returns null is reported as an invalid path.
        if (object == null) {
            throw EcException.code(ErrorCodes.InvalidPropertyPath)
                    .location(context.getArgumentSource(ArgumentName.path))
                    .message("No object found at '%s'", path)
                    .build();
        }
        return object;
    }

    /**
     * Sets the server's version information.
     *
     * @param serverVersion The server's version information; must NOT be {@code null}.
     */
    public void setServerVersion(@NotNull ServerVersion serverVersion) {
        // Supplies the values written into the header attributes.
        m_serverVersion = serverVersion;
    }

    @NotNull
    static InfosetContext createInfosetContext(@NotNull Writer output, Object object,
                                               @NotNull Iterable<Class<? extends InfosetView>> views,
                                               boolean disableProjectTracking) {
        // The listeners depend on the kind of object, and the views passed in are added to the
        // Secure and Export views in every case.
        final InfosetContext infosetContext;

        // The listeners depend on the kind of object. Jobs suppress their property sheet,
        // environments add deployment history, and projects suppress their pipelines' flows, also
        // disabling tracking when disableProjectTracking is set.
        if (object instanceof Job) {
            infosetContext = createExportContext(output,
                    Collections.<InfosetListener>singleton(new SuppressJobPropertySheetListener()),
                    views);
        } else if (object instanceof Environment) {
            infosetContext = createExportContext(output,
                    Collections.<InfosetListener>singleton(new DeploymentHistoryExportListener()),
                    views);
        }
        else if (object instanceof Project) {
            if (disableProjectTracking) {
            infosetContext = createExportContext(output,
                    new ArrayList(Arrays.asList(new SuppressFlowListener(),
                            new DisableTrackingInfosetListener())),
                    views);
            } else {
                infosetContext = createExportContext(output,
                        Collections.<InfosetListener>singleton(new SuppressFlowListener()),
                        views);
            }
        } else {
            infosetContext = createExportContext(output, Collections.<InfosetListener>emptyList(), views);
        }
        return infosetContext;
    }

    @NotNull
    static Writer createOutput(@NotNull OperationContext<ExportArguments, StringValueResult> context) throws IOException {
        // A writer placed in the context is returned as is; fileName is then never stored, so
        // failed has no file to delete.
        Writer output = (Writer) context.getProperty(ArgumentName.output);

        if (output != null) {
            // Only used in unit tests
            assert DebugUtil.areAssertionsEnabled();
            return output;
        }

        ExportArguments args = context.getArguments();
        String fileName = args.getFileName();
        String path = args.getPath();
        // When compress is not given, the value passed as fallback is true exactly when path is
        // empty, so full exports compress by default and path exports do not.
        boolean compress = ConvertUtil.unbox(args.getCompress(), StringUtil.isEmpty(path));

        if (compress) {
            OutputStream deflater;

            // The extension match ignores case. The zip entry name replaces the last three
            // characters with "xml", keeping any directories: "/tmp/backup.zip" gives entry
            // "/tmp/backup.xml", and "DUMP.ZIP" gives "DUMP.xml".
            if (fileName.toLowerCase().endsWith(".zip")) {
                deflater = new ZipOutputStream(new FileOutputStream(fileName));
                String zipEntryName = fileName.substring(0, fileName.length() - 3) + "xml";
                ((ZipOutputStream) deflater).putNextEntry(new ZipEntry(zipEntryName));
            } else {
                // Any other compressed name gets ".gz" appended unless it already ends that way:
                // "dump.xml" becomes "dump.xml.gz", while "dump.GZ" is kept.
                if (!fileName.toLowerCase().endsWith(".gz")) {
                    fileName += ".gz";
                }
                deflater = new GZIPOutputStream(new FileOutputStream(fileName));
            }
            // UTF-8 matches the encoding declared in HEADER.
            output = new OutputStreamWriter(deflater, "UTF-8");
        } else {
            output = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8");
        }
        // Records the name actually opened, including any added suffix, for failed and for the
        // download in perform.
        context.setProperty(ArgumentName.fileName, fileName);

        // The caller must close the returned writer to flush the buffer and finish any compressed
        // stream.
        return new BufferedWriter(output);
    }

    private static String buildErrorMessage(String message,
                                            UUID objectId,
                                            String objectType,
                                            Integer revisionNumber) {
        // Null arguments are formatted as the text "null".
        return String.format("%s: objectId: %s, objectType: %s, revisionNumber: %s",
                message, objectId, objectType, revisionNumber);
    }

    @NotNull
    private static InfosetContext createExportContext(@NotNull Writer output,
                                                      @NotNull Iterable<InfosetListener> listeners) {
        // Delegates with no extra views, leaving only the Secure and Export views.
        final InfosetContext context = createExportContext(output, listeners, Collections.<Class<? extends InfosetView>>emptyList());
        return context;
    }

    @NotNull
    private static InfosetContext createExportContext(@NotNull Writer output,
                                                      @NotNull Iterable<InfosetListener> listeners,
                                                      @NotNull Iterable<Class<? extends InfosetView>> extraViews) {
        // Every export context writes XML with DEFAULT_INDENT and always applies the Secure and
        // Export views, with the extra views added after them.
        InfosetContext context = InfosetContextBuilder.create()
                .toXml(output, DEFAULT_INDENT)
                .listeners(listeners)
                .view(InfosetViews.Secure.class)
                .view(InfosetViews.Export.class)
                .views(extraViews)
                .build();

        return context;
    }

    /**
     * Returns true for an empty argument list.
     */
    private static boolean isAllNotNull(@NotNull Object... objects) {
        for (Object o : objects) {
            if (o == null) {
                return false;
            }
        }

        return true;
    }

    private static boolean isAllNull(@NotNull Object... objects) {
        // Returns true for an empty list and checks every element, so for any input it is the
        // negation of isAnyNotNull.
        boolean result = true;
        for (Object o : objects) {
            result &= o == null;
        }
        return result;
    }

    /**
     * Stops at the first non-null element; returns false for an empty list.
     */
    private static boolean isAnyNotNull(@NotNull Object... objects) {
        for (Object o : objects) {
            if (o != null) {
                return true;
            }
        }
        return false;
    }
}
