/*
 * Provides the shared flow for importing objects from an import file, leaving the actual parsing
 * to subclasses through doPreImport and doImport. perform opens a reader through the import
 * helper, runs both subclass steps with the transaction aspect switched off, and then turns the
 * resources stored under the resources property into a set of agents stored under the agents
 * property. post fires three cache-clearing triggers and submits one privileged ping-agent
 * operation per stored agent to the API queue. last submits any operation contexts stored under
 * the operations property to the same queue before the superclass finishes.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.agent.AgentManager;
import com.ralvibex.commander.license.LicenseAspect;
import com.ralvibex.context.Context;
import com.ralvibex.domain.Agent;
import com.ralvibex.domain.Resource;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.export.ImportArguments;
import com.ralvibex.export.ImportHelper;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.queue.ExecuteQueue;
import com.ralvibex.transaction.TransactionAspect;
import com.ralvibex.transaction.TransactionHelper;
import com.ralvibex.transaction.TransactionState;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.SuccessWithoutResult;
import com.ralvibex.util.Triggerable;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Collection;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.xml.sax.SAXException;

/**
 * Base operation for importing objects from an import file.
 */
abstract class AbstractImportOperation extends ApiOperationSupport<ImportArguments, Void> {
    @Lazywired
    private AgentManager m_agentManager;
    /**
     * Queue that receives both the deferred operations in last() and the per-agent ping operations
     * in post().
     */
    @Lazywired
    private ExecuteQueue m_apiQueue;
    @Lazywired
    private LicenseAspect m_licenseAspect;
    /**
     * Run once for each agent collected from the imported resources, each time in its own
     * privileged context.
     */
    @Lazywired
    private Operation<?, ?> m_pingAgentOperation;
    @Lazywired
    private TransactionAspect m_transactionAspect;
    @Lazywired
    private TransactionState m_transactionState;
    @Lazywired
    private Triggerable m_clearLicenseCacheTrigger;
    @Lazywired
    private Triggerable m_clearHostCountsCacheTrigger;
    @Lazywired
    protected ImportHelper m_importHelper;
    @Lazywired
    protected TransactionHelper m_transactionHelper;
    @Lazywired
    Triggerable m_clearApplicationCountCacheTrigger;

    protected AbstractImportOperation() {
        super(ImportArguments.class);
    }

    @Override
    public void last(@NotNull OperationContext<ImportArguments, Void> context) throws InterruptedException {
        // Removing the property rather than reading it means the stored contexts are taken out of
        // the context; a missing property is treated as an empty collection.
        Collection<OperationContext<?, ?>> operations = context.removeProperty(ArgumentName.operations);
        for (OperationContext<?, ?> proxy : CollectionUtil.nullToEmpty(operations)) {
            proxy.submitTo(m_apiQueue);
        }
        super.last(context);
    }

    /**
     * With SUPPORTS, an existing transaction is joined and none is created, which is why the agent
     * step below begins its own transaction when none is active.
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    @Override
    public void perform(@NotNull OperationContext<ImportArguments, Void> context) throws InterruptedException {
        super.perform(context);

        ImportArguments args = context.getArguments();
        // The reader is closed after the import, also when an exception leaves the block; an
        // IOException from opening, reading or closing it is reported through the catch below.
        try (Reader reader = m_importHelper.createInput(context)) {
            doPreImport(context);

            //  Temporarily disable the transaction aspect while importing.
            boolean enabled = m_transactionAspect.setEnabled(false);
            try {
                doImport(context, reader);

                // A transaction is opened only when none is active; when one already exists, the
                // agent lookup runs inside it and is neither committed nor closed here.
                boolean startTransaction = !m_transactionState.inTransaction();
                try {
                    if ( startTransaction ) {
                        m_transactionHelper.begin("prepareAgentsToPing");
                    }
                    prepareAgentsToPing(context);
                    if ( startTransaction ) {
                        m_transactionHelper.commit();
                    }
                } finally {
                    // close runs even when prepareAgentsToPing or commit throws, in which case
                    // commit has not happened.
                    if ( startTransaction ) {
                        m_transactionHelper.close();
                    }
                }
            } finally {
                m_transactionAspect.setEnabled(enabled);
            }
        } catch (IOException e) {
            // Wraps the IOException with the file name argument as its location so the error
            // points at the argument that named the file.
            throw EcException.code(ErrorCodes.IOException)
                .location(context.getArgumentSource(ArgumentName.fileName)).cause(e)
                .message("Couldn't read import file '%s'", args.getFileName()).build();
        } catch (SAXException e) {
            throw m_importHelper.handleSAXException(e, context.getArguments().getFileName());
        }
        // The success outcome is set only when the import and the agent step finish without
        // throwing.
        context.setOutcome(new SuccessWithoutResult());
    }

    @Override
    public void post(@NotNull OperationContext<ImportArguments, Void> context) throws InterruptedException {
        super.post(context);
        // The three caches are cleared after the superclass post step and before any ping
        // operations are queued.
        m_clearLicenseCacheTrigger.trigger();
        m_clearHostCountsCacheTrigger.trigger();
        m_clearApplicationCountCacheTrigger.trigger();

        pingImportedResources(context);
    }

    protected abstract void doImport(@NotNull OperationContext<ImportArguments, ?> context, @NotNull Reader reader)
            throws IOException, SAXException, InterruptedException;

    protected abstract void doPreImport(@NotNull OperationContext<ImportArguments, ?> context) throws InterruptedException;

    /**
     * A null or empty resources property leaves the agents property unset. The HashSet collapses
     * resources that share an agent, so three resources served by two agents give two entries and
     * later two pings.
     */
    void prepareAgentsToPing(@NotNull Context<?> context) throws InterruptedException {
        Collection<Resource> resources = context.getProperty(ArgumentName.resources);
        if ( !CollectionUtil.isEmpty(resources) ) {
            assert resources != null;
            Collection<Agent> agents = new HashSet<>(resources.size());
            for (Resource resource : resources) {
                agents.add(m_agentManager.getAgent(resource));
            }
            context.setProperty(ArgumentName.agents, agents);
        }
    }

    /**
     * Reads the agents stored by prepareAgentsToPing; if none were stored, nothing is submitted.
     */
    private void pingImportedResources(OperationContext<ImportArguments, ?> context) throws InterruptedException {
        Collection<Agent> agents = context.getProperty(ArgumentName.agents);
        for (Agent agent : CollectionUtil.nullToEmpty(agents)) {
            OperationContext<?, ?> pingAgent = m_contextFactory
                    .createPrivilegedContext(m_pingAgentOperation, context, null);
            pingAgent.addArgument(ArgumentName.agent, agent).submitTo(m_apiQueue);
        }
    }

    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext<ImportArguments, Void> context) {
        String fileName = context.getArguments().getFileName();
        if (fileName == null) {
            return super.getLabel(context);
        }
        // Only the last path element is used, so a file name "imports/data.xml" gives the label
        // "data.xml"; without a file name the superclass label is used.
        return new File(fileName).getName();
    }


    public void setTransactionHelper(@NotNull TransactionHelper transactionHelper) {
        m_transactionHelper = transactionHelper;
    }
}
