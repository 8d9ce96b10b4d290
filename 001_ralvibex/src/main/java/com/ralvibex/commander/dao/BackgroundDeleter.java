package com.ralvibex.commander.dao;

import com.ralvibex.queue.ExecuteQueue;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Triggerable;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Deletes, on the API queue and in a transaction of its own, the flow runtimes, completed workflows,
 * jobs, projects, zones, gateways and artifacts marked for deletion.
 */
public class BackgroundDeleter implements Triggerable {
    @Lazywired
    private ExecuteQueue m_apiQueue;
    @Lazywired
    private PlatformTransactionManager m_transactionManager;
    @Lazywired
    private ProjectFactory m_projectFactory;
    @Lazywired
    private JobFactory m_jobFactory;
    @Lazywired
    private ZoneFactory m_zoneFactory;
    @Lazywired
    private GatewayFactory m_gatewayFactory;
    @Lazywired
    private WorkflowFactory m_workflowFactory;
    @Lazywired
    private ArtifactFactory m_artifactFactory;
    @Lazywired
    private FlowRuntimeFactory m_flowRuntimeFactory;

    @Override
    public void trigger() {
        m_apiQueue.submit(this::deleteMarked);
    }

    /**
     * One pass at a time: two at once would both delete the objects marked.
     */
    private synchronized void deleteMarked() {
        new TransactionTemplate(m_transactionManager)
                .executeWithoutResult(status -> {
                    m_flowRuntimeFactory.deleteMarked();
                    m_workflowFactory.deleteMarked();
                    m_jobFactory.deleteMarked();
                    m_projectFactory.deleteMarked();
                    m_gatewayFactory.deleteMarked();
                    m_zoneFactory.deleteMarked();
                    m_artifactFactory.deleteMarked();
                });
    }
}
