package com.ralvibex.setting;

import org.jetbrains.annotations.NotNull;

/**
 * The server's settings, each a property of the server object of that name, with its default.
 */
public enum EcSettings {
    /**
     * Milliseconds to wait for a connection to an agent.
     */
    agentConnectionTimeout("10000"),
    /**
     * Milliseconds to wait for an agent's answer.
     */
    agentSocketTimeout("60000"),
    /**
     * "adminOnly" lets only administrators turn a project's change tracking on or off.
     */
    allowEnablingDisablingChangeTrackingAtProjectLevel("all"),
    /**
     * The most change records a change history query returns, within a hard limit.
     */
    changeTrackingMaxRecords("1000"),
    credentialPasswordRecoveryAllowed("false"),
    /**
     * The host type of a new resource when neither the request nor the licence gives one: REGISTERED
     * or CONCURRENT; blank for none.
     */
    defaultAgentHostType(""),
    /**
     * The port of the agents of resources whose port is 0.
     */
    defaultAgentPort("7800"),
    /**
     * The most objects of one kind the background deleter deletes in one round.
     */
    deleteObjectsBatchSize("1000"),
    /**
     * Minutes the event log keeps its entries; 0 keeps them for ever.
     */
    eventLogRetainTime("43200"),
    /**
     * The fewest jobs a job summary that includes the last successful job looks through.
     */
    getJobSummariesMinJobs("100"),
    /**
     * Seconds the background deleter waits for its next round after one that found nothing.
     */
    maxBackgroundDeleteDelay("60"),
    /**
     * The template of the names of pipelines' runs, expanded for the pipeline.
     */
    pipelineNameTemplate("$[/myPipeline/pipelineName]_$[/increment /server/ec_counters/pipelineCounter]"),
    pluginsDirectory("plugins"),
    /**
     * The template of the names of workflows whose definition gives none, expanded in their
     * starting state.
     */
    workflowNameTemplate("$[/myWorkflow/workflowDefinitionName]_$[/increment /server/ec_counters/workflowCounter]"
            + "_$[/timestamp yyyyMMddHHmmss]");

    @NotNull private final String m_defaultValue;

    EcSettings(@NotNull String defaultValue) {
        m_defaultValue = defaultValue;
    }

    @NotNull
    public String getDefault() {
        return m_defaultValue;
    }
}
