/*
 * Narrows BaseCallback so its type argument is one Procedure.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.Procedure;

public interface ProcedureCallback extends BaseCallback<Procedure> { }
