package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

/**
 * The argument interface for move state definition operation.
 */
public interface MoveStateDefinitionArguments extends StateDefinitionArguments {

    /**
     * Gets the name of the state definition before which 'stateDefinitionName' should appear.
     *
     * @return
     *   the before state definition name
     */
    @ApiArgument(description="The name of the state definition before which 'stateDefinitionName' should "+
                             "appear. Blank to move the state definition to the last position.")
    @OptionalName(code="InvalidStateDefinitionName", min=0)
    @Expand
    @Nullable
    String getBeforeStateDefinition();
}
