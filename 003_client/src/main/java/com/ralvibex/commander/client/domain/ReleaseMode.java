/*
 * Three release choices returned by ProcedureStep.getReleaseMode(): none, release and
 * releaseToJob.
 */
package com.ralvibex.commander.client.domain;

public enum ReleaseMode {
    none, release, releaseToJob
}
