/*
 * Holds six integer sizes as an immutable value for output, with each size published through its
 * own @Infoset getter. Its fields are final and set only by the two constructors, so a result
 * cannot change after it is built.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

/**
 * Bean representing result from TunePerformance.
 */
@InfosetType(description = "The output of running TunePerformanceResult")
public class TunePerformanceResult {
    private final int m_apiQueueSize;
    private final int m_dbConnectionQueueSize;
    private final int m_dbThreadPoolSize;
    private final int m_dispatchQueueSize;
    private final int m_quartzQueueSize;
    private final int m_stateMachineQueueSize;

    /**
     * Sets every size to zero, giving an empty result that needs no arguments.
     */
    public TunePerformanceResult() {
        m_apiQueueSize = 0;
        m_dbConnectionQueueSize = 0;
        m_dbThreadPoolSize = 0;
        m_dispatchQueueSize = 0;
        m_quartzQueueSize = 0;
        m_stateMachineQueueSize = 0;
    }

    /**
     * Stores each argument unchanged. No range check is made, so zero or negative values pass
     * through as given.
     */
    public TunePerformanceResult(int apiQueueSize,
                                 int dbConnectionQueueSize,
                                 int dbThreadPoolSize,
                                 int dispatchQueueSize,
                                 int quartzQueueSize,
                                 int stateMachineQueueSize) {

        m_apiQueueSize = apiQueueSize;
        m_dbConnectionQueueSize = dbConnectionQueueSize;
        m_dbThreadPoolSize = dbThreadPoolSize;
        m_dispatchQueueSize = dispatchQueueSize;
        m_quartzQueueSize = quartzQueueSize;
        m_stateMachineQueueSize = stateMachineQueueSize;
    }

    @Infoset
    public int getApiQueueSize() {
        return m_apiQueueSize;
    }

    @Infoset
    public int getDbConnectionQueueSize() {
        return m_dbConnectionQueueSize;
    }

    @Infoset
    public int getDbThreadPoolSize() {
        return m_dbThreadPoolSize;
    }

    @Infoset
    public int getDispatchQueueSize() {
        return m_dispatchQueueSize;
    }

    @Infoset
    public int getQuartzQueueSize() {
        return m_quartzQueueSize;
    }

    @Infoset
    public int getStateMachineQueueSize() {
        return m_stateMachineQueueSize;
    }
}
