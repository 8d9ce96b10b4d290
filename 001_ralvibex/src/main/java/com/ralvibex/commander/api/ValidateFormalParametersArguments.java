/*
 * Reuses the parameter-script arguments unchanged; formal-parameter validation needs no extra
 * members.
 */
package com.ralvibex.commander.api;

public interface ValidateFormalParametersArguments extends ParameterScriptArguments {
}
