/*
 * Narrows BaseCallback to a List of Procedure values.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.Procedure;

import java.util.List;

public interface ProcedureListCallback extends BaseCallback<List<Procedure>> { }
