/*
 * Wipes the server's data and loads an import document in its place, with the main server service
 * stopped. doPreImport rejects clustered mode, stops the commanderServer service, aborts running
 * jobs and disables logins, and records a serverStopped flag in the context. doImport empties the
 * listed entity types through deleteEverything, then loads the document in one transaction with
 * ACL checks off. post and failed restart the service and re-enable logins only if they can remove
 * that flag. failed also reads a committed flag, set by a commit listener in doImport, to decide
 * whether to mark the server state importFailed.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.AclManager;
import com.ralvibex.commander.ServerState;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.broker.ActiveMQManager;
import com.ralvibex.commander.dao.JobFactory;
import com.ralvibex.dao.AuditBehavior;
import com.ralvibex.dao.AuditFieldAction;
import com.ralvibex.dao.AuditHelper;
import com.ralvibex.dao.ServerStatusManager;
import com.ralvibex.dao.TransactionRetryAspect;
import com.ralvibex.dao.TypeManager;
import com.ralvibex.domain.MessageImpl;
import com.ralvibex.domain.SessionEntityImpl;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.export.ImportArguments;
import com.ralvibex.license.NoLicenseRequired;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.log.LogUtil;
import com.ralvibex.message.MessageService;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.security.DirectoryManager;
import com.ralvibex.security.Permission;
import com.ralvibex.service.Service;
import com.ralvibex.service.ServiceManager;
import com.ralvibex.timer.Timer;
import com.ralvibex.transaction.CommitListener;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SystemUtil;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.Reader;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.hibernate.FlushMode;
import org.jetbrains.annotations.NotNull;
import org.springframework.context.ApplicationContext;
import org.xml.sax.SAXException;

@NoLicenseRequired
@Permission(privilege = Privilege.modify, type = SystemObject.class, systemType = "admin")
public class FullImportOperation extends AbstractImportOperation {

    //
    // Constants
    //
    private static final Log log = LogFactory.getLog(FullImportOperation.class);

   /**
    * Fallback batch size passed to ConvertUtil.unbox when the import arguments carry no batch
    * size.
    */
   private static final int DEFAULT_IMPORT_BATCH_SIZE = 50;

    /**
     * deleteEverything walks this list in order and calls deleteAll on each type's factory, after
     * the background delete loop has finished; the immutable list keeps that order fixed.
     */
    private static final Collection<EntityType> DELETE_ALL_TYPES = ImmutableList.<EntityType>builder()
            .add(SessionEntityImpl.TYPE)
            .add(Type.artifactVersionUsage)
            .add(Type.artifactVersion)
            .add(Type.artifact)
            .add(Type.repository)
            .add(MessageImpl.TYPE)
            .add(Type.logEntry)
            .add(Type.job)
            .add(Type.workflow)
            .add(Type.flowRuntime)
            .add(Type.emailNotifier)
            .add(Type.user)
            .add(Type.group)
            .add(Type.environmentInventoryItem)
            .add(Type.deploymentDetailsItem)
            .add(Type.deploymentHistoryItem)
            .add(Type.release)
            .add(Type.deployer)
            .add(Type.application)
            .add(Type.environment)
            .add(Type.environmentTier)
            .add(Type.procedure)
            .add(Type.component)
            .add(Type.schedule)
            .add(Type.workflowDefinition)
            .add(Type.pipeline)
            .add(Type.stage)
            .add(Type.flow)
            .add(Type.project)
            .add(Type.resourcePool)
            .add(Type.gateway)
            .add(Type.resource)
            .add(Type.agent)
            .add(Type.license)
            .add(Type.workspace)
            .add(Type.zone)
            .add(Type.setupScript)
            .add(Type.emailConfig)
            .add(Type.directoryProvider)
            .add(Type.systemObject)
            .add(Type.server)
            .add(Type.acl)
            .build();

    //
    // Dependency injection fields
    //
    @Lazywired
    private AclManager m_aclManager;
    @Lazywired
    private ApplicationContext m_applicationContext;
    @Lazywired
    private AuditHelper m_auditHelper;
    @Lazywired
    private DirectoryManager m_directoryManager;
    @Lazywired
    private JobFactory m_jobFactory;
    /**
     * Run synchronously and repeatedly by deleteEverything; its Date result decides when the loop
     * stops.
     */
    @Lazywired
    private Operation<?, Date> m_backgroundDeleteOperation;
    @Lazywired
    private ServerStatusManager m_serverStatusManager;
    @Lazywired
    private ServiceManager m_serviceManager;
    @Lazywired
    private TransactionRetryAspect m_transactionRetryAspect;
    @Lazywired
    private TypeManager m_typeManager;

    //
    // Overridden operation methods
    //
    @Override
    public void doImport(@NotNull OperationContext<ImportArguments, ?> ctx, @NotNull Reader reader)
            throws IOException, SAXException, InterruptedException {
        // A lambda can only capture effectively final locals, so a mutable holder carries the
        // flag; storing it in the context lets failed() see later whether any commit happened.
        AtomicBoolean committed = new AtomicBoolean(false);
        ctx.setProperty(ArgumentName.committed, committed);
        CommitListener listener = () -> committed.set(true);
        // Registered before deletion starts and removed in the outer finally, so each commit
        // reported to this helper during the import sets the flag, and no later one does.
        m_transactionHelper.addCommitListener(listener);
        // For the whole import, creation, modification, last-modified-by and owner audit fields
        // use setIfNull; the outer finally puts back no local behavior.
        m_auditHelper.setLocalBehavior(new AuditBehavior().setCreate(AuditFieldAction.setIfNull)
                .setLastModifiedBy(AuditFieldAction.setIfNull)
                .setModify(AuditFieldAction.setIfNull)
                .setOwner(AuditFieldAction.setIfNull));

        try {
            // ACL checks stay off through deletion and import; the outer finally turns them back
            // on whether the import returns or throws.
            m_aclManager.disableAndClearCache();
            Integer batchSize = ctx.getArguments().getBatchSize();
            m_transactionHelper.setBatchSize(ConvertUtil.unbox(batchSize, DEFAULT_IMPORT_BATCH_SIZE));
            // Deletion runs before the import transaction begins, so its work is committed
            // separately and can already be applied if the import later fails.
            deleteEverything(ctx);
            // The whole document is loaded under one transaction with commit-time flushing. If
            // fullImport throws, commit is skipped and the inner finally still closes the
            // transaction.
            m_transactionHelper.setFlushMode(FlushMode.COMMIT);
            m_transactionHelper.begin("fullImport");
            try {
                m_importHelper.fullImport(ctx, reader);
                m_transactionHelper.commit();
            } finally {
                m_transactionHelper.close();
            }
        } finally {
            m_aclManager.setEnabled(true);
            m_auditHelper.setLocalBehavior(null);
            m_transactionHelper.removeCommitListener(listener);
        }
    }

    @Override
    public void failed(@NotNull OperationContext<ImportArguments, Void> ctx) throws InterruptedException {
        // removeProperty both tests and clears serverStopped, so whichever of post or failed runs
        // first restarts the service, and a second call finds null and does nothing.
        super.failed(ctx);
        if (ctx.removeProperty(ArgumentName.serverStopped) != null) {
            AtomicBoolean committed = (AtomicBoolean) ctx.getProperty(ArgumentName.committed);
            // A true flag means deletion or import work was already committed, so the server is
            // marked importFailed; with no commit the state is left as it was.
            if (committed != null && committed.get()) {
                m_serverStatusManager.updateState(
                        ServerState.importFailed,
                        "A global import failed. The server data may not be in a complete or consistent state. " +
                                "The server should be restarted and the import rerun");
            }
            // The service is started from the bootstrapCommanderServer bean taken from the
            // application context.
            m_serviceManager.start("commanderServer", m_applicationContext.getBean(
                    "bootstrapCommanderServer", Service.class));
            m_directoryManager.enableLogins();
        }
    }

    @Override
    public void post(@NotNull OperationContext<ImportArguments, Void> ctx) throws InterruptedException {
        // Same flag guard as in failed: the restart and schedule refresh happen only when
        // doPreImport stopped the server and nothing has restarted it yet.
        if (ctx.removeProperty(ArgumentName.serverStopped) != null) {
            m_serviceManager.start("commanderServer", m_applicationContext.getBean(
                    "bootstrapCommanderServer", Service.class));
            // The imported schedules fire, and those of the objects deleted no longer do.
            m_importHelper.refreshSchedules(ctx);
            m_directoryManager.enableLogins();
        }
        // The superclass post runs only after the service is back and logins are enabled.
        super.post(ctx);
    }

    @Override
    protected void doPreImport(@NotNull OperationContext<ImportArguments, ?> ctx) throws InterruptedException {
        if (SystemUtil.isCluster()) {
            throw EcException.code(ErrorCodes.OperationNotSupportedInClusteredMode)
                    .message("Full Import operation is not supported in clustered mode -- to perform a full " +
                            "import, you need to shut your cluster down and then bring one server back up in " +
                            "single-server mode.")
                    .build();
        }

        LogUtil.serverStatus.info("Stopping ElectricFlow services to do a full import");
        // The flag is set before the service is stopped, so that even if a later step here throws,
        // failed() still restarts the server.
        ctx.setProperty(ArgumentName.serverStopped, true);
        m_serviceManager.stop("commanderServer");
        // The message service and broker run only for the job abort and login disable steps; the
        // finally stops them again in reverse order.
        m_serviceManager.start(MessageService.class, null);
        m_serviceManager.start(ActiveMQManager.class, null);
        try {
            // Retries are raised to 50 for these two steps and set back to 5 afterwards, even if
            // a step throws.
            m_transactionRetryAspect.setRetryAttempts(50);
            // Running jobs are aborted with a one-day limit.
            m_jobFactory.abortRunningJobs("Stopping all running jobs before a full import", 1, TimeUnit.DAYS);
            m_directoryManager.disableLogins("The administrator is importing new data into ElectricFlow");
        } finally {
            m_transactionRetryAspect.setRetryAttempts(5);
            m_serviceManager.stop(ActiveMQManager.class);
            m_serviceManager.stop(MessageService.class);
        }
    }

    /**
     * Empties the database in two phases: the background delete operation is repeated until done,
     * then each type in DELETE_ALL_TYPES is cleared in order, with counts logged.
     */
    private void deleteEverything(@NotNull OperationContext<?, ?> ctx) throws InterruptedException {
        Timer timer = new Timer("Import.deleteEverything");
        try {
            m_transactionHelper.setFlushMode(FlushMode.COMMIT);
            Date result;
            do {
                // Invoke deleter operation synchronously.
                OperationContext<?, Date> deleter = ctx.chain(m_contextFactory, m_backgroundDeleteOperation, null)
                        .addArgument(ArgumentName.deadline, new Date());
                result = deleter.performAndThrow().getResult();
                // The assert is checked only when assertions are enabled; a null result would
                // otherwise throw NullPointerException at result.after.
                assert result != null;
            } while (!result.after(new Date()));

            for (EntityType type : DELETE_ALL_TYPES) {
                log.info("Deleting all %s objects", type.getName());
                int count = m_typeManager.getFactory(type).deleteAll();
                log.info("Deleted %d %s objects", count, type.getName());
            }
        } finally {
            // Elapsed time is logged even when a deletion step throws.
            timer.logElapsed(log);
        }
    }
}
