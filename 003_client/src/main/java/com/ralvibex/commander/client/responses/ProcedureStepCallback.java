/*
 * Fixes BaseCallback's type argument to a single ProcedureStep.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.ProcedureStep;

public interface ProcedureStepCallback extends BaseCallback<ProcedureStep> { }
