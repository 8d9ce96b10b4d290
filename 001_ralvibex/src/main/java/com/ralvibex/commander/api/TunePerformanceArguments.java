/*
 * Declares the six optional sizing arguments read by TunePerformanceOperation: API, dispatch,
 * Quartz and stateMachine queue sizes, plus the database connection-pool and worker-thread sizes.
 * Each getter may return null, which leaves that setting unchanged, and each declares a minimum of
 * 1.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.OptionalNumber;

import org.jetbrains.annotations.Nullable;

/**
 * Arguments for <code>TunePerformanceOperation</code>.
 */
public interface TunePerformanceArguments extends Arguments {

    /**
     * TunePerformanceOperation applies this value through setThreadCount on its API execute queue.
     */
    @ApiArgument(description = "The maximum number of threads that will be created in the Api thread-pool.")
    @Nullable
    @OptionalNumber(min = 1)
    Integer getApiQueueSize();

    /**
     * Applied through setConnectionPoolSize, separately from the worker-thread count in
     * getDbThreadPoolSize.
     */
    @ApiArgument(description = "The maximum number of database connections that the server will use.")
    @Nullable
    @OptionalNumber(min = 1)
    Integer getDbConnectionPoolSize();

    @ApiArgument(description = "The number of worker threads in the database connection manager.")
    @Nullable
    @OptionalNumber(min = 1)
    Integer getDbThreadPoolSize();

    @ApiArgument(description = "The maximum number of threads that will be created in the Dispatch thread-pool.")
    @Nullable
    @OptionalNumber(min = 1)
    Integer getDispatchQueueSize();

    @ApiArgument(description = "The maximum number of threads that will be created in the Quartz thread-pool.")
    @Nullable
    @OptionalNumber(min = 1)
    Integer getQuartzQueueSize();

    @ApiArgument(description = "The maximum number of threads that will be created in the stateMachine thread-pool.")
    @Nullable
    @OptionalNumber(min = 1)
    Integer getStateMachineQueueSize();
}
