/*
 * Adds two optional inputs for a manual transition to the transition arguments.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.domain.RuntimeCredential;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.validation.OptionalCollection;
import com.ralvibex.validation.OptionalMap;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Arguments used to manually transition a workflow.
 */
public interface TransitionWorkflowArguments
        extends TransitionArguments
{
    /**
     * Parameter values for the target state. TransitionWorkflowOperation rejects names the
     * transition already sets and merges in the stored values.
     */
    @ApiArgument(
            description = "The list of actual parameters.",
            alternatName = "actualParameter"
    )
    @Nullable
    @OptionalMap(code = "InvalidParameter")
    Map<String, String> getActualParameters();

    /**
     * Credentials that are stored on the workflow and attached to the target state by name; null
     * counts as none.
     */
    @ApiArgument(
            description = "Credentials to be used in the state.",
            alternatName = "credential"
    )
    @Infoset
    @Nullable
    @OptionalCollection(code = "InvalidCredential")
    Collection<RuntimeCredential> getCredentials();
}
