/*
 * Applies optional runtime sizing changes to the database data-source manager and four execute
 * queues, then reports the sizes now in effect. perform reads each argument and calls the matching
 * setter only when the argument is non-null. The fixed order is connection pool, then the API,
 * dispatch, Quartz and stateMachine queues, then the database thread pool. After all setters run,
 * the result is built by reading every size back from the same injected managers.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.database.DataSourceManager;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.domain.TunePerformanceResult;
import com.ralvibex.license.LicenseRequirement;
import com.ralvibex.operation.DefaultOperation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.queue.ExecuteQueue;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Tune server performance.",
        hidden = Hidden.internal
)
@LicenseRequirement(productName = "ElectricCommander", featureName = "Server", enforce = false)
@Permission(type = SystemObject.class, privilege = Privilege.modify, systemType = "admin")
@RestMapping(value = "/server", method = HttpMethod.PUT, parameters = "request=tunePerformance", resource = "server")
public class TunePerformanceOperation extends DefaultOperation<TunePerformanceArguments, TunePerformanceResult> {

    /**
     * Holds two settings: its connection-pool size and its worker-thread-pool size are both set
     * and read back here.
     */
    @Lazywired
    private DataSourceManager m_dataSourceManager;

    /**
     * Each queue gets its thread count from one argument and contributes its maximum pool size to
     * the result.
     */
    @Lazywired
    private ExecuteQueue m_apiQueue;
    @Lazywired
    private ExecuteQueue m_dispatchQueue;
    @Lazywired
    private ExecuteQueue m_quartzQueue;
    @Lazywired
    private ExecuteQueue m_stateMachineQueue;

    public TunePerformanceOperation() {
        super(TunePerformanceArguments.class);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<TunePerformanceArguments, TunePerformanceResult> context)
            throws InterruptedException
    {
        // Base operation processing runs before any setting is changed.
        super.perform(context);
        TunePerformanceArguments args = context.getArguments();

        // A null argument was omitted and leaves the current size alone; the same null check
        // guards every setter below.
        Integer dbConnectionPoolSize = args.getDbConnectionPoolSize();
        if (dbConnectionPoolSize != null) {
            m_dataSourceManager.setConnectionPoolSize(dbConnectionPoolSize);
        }

        Integer apiQueueSize = args.getApiQueueSize();
        if (apiQueueSize != null) {
            m_apiQueue.setThreadCount(apiQueueSize);
        }

        Integer dispatchQueueSize = args.getDispatchQueueSize();
        if (dispatchQueueSize != null) {
            m_dispatchQueue.setThreadCount(dispatchQueueSize);
        }

        Integer quartzQueueSize = args.getQuartzQueueSize();
        if (quartzQueueSize != null) {
            m_quartzQueue.setThreadCount(quartzQueueSize);
        }

        Integer stateMachineQueueSize = args.getStateMachineQueueSize();
        if (stateMachineQueueSize != null) {
            m_stateMachineQueue.setThreadCount(stateMachineQueueSize);
        }

        Integer dbThreadPoolSize = args.getDbThreadPoolSize();
        if (dbThreadPoolSize != null) {
            m_dataSourceManager.setThreadPoolSize(dbThreadPoolSize);
        }

        Element element =
                DocumentFactory.getInstance().createElement(
                        "queueStatistics");
        element.addElement("dbThreadPoolSize").setText(
                Integer.toString(
                        m_dataSourceManager.getThreadPoolSize()));

        // Values come from the managers, not the arguments, so omitted settings still report their
        // current size. For example, a request with only apiQueueSize = 8 yields the API queue's
        // maximum pool size after setThreadCount(8), plus the five unchanged values.
        context.setOutcome(new SuccessWithResult<TunePerformanceResult>(
                new TunePerformanceResult(m_apiQueue.getMaximumPoolSize(),
                        m_dataSourceManager.getConnectionPoolSize(),
                        m_dataSourceManager.getThreadPoolSize(),
                        m_dispatchQueue.getMaximumPoolSize(),
                        m_quartzQueue.getMaximumPoolSize(),
                        m_stateMachineQueue.getMaximumPoolSize())));
    }
}
