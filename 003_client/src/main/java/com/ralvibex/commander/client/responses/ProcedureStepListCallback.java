/*
 * Specializes BaseCallback for a List of ProcedureStep values.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.ProcedureStep;

import java.util.List;

public interface ProcedureStepListCallback extends BaseCallback<List<ProcedureStep>> { }
