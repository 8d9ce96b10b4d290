/*
 * Arguments for creating or modifying a state definition, adding sub-process links, actual
 * parameters and the startable flag to the inherited description, rename and state-definition
 * arguments. Every getter is nullable; the operation reads null as "not given" and leaves that
 * property unchanged.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.CrudMode;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalMap;
import com.ralvibex.validation.OptionalName;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyStateDefinitionArguments
    extends DescriptionArguments,
    RenameArguments,
    StateDefinitionArguments

{
    /**
     * alternatName gives the map an alternative single-item name; a bad map is reported with the
     * InvalidParameter code.
     */
    @ApiArgument(
        description = "The actual parameters to the state definition's process.",
        alternatName = "actualParameter"
    )
    @OptionalMap(code = "InvalidParameter")
    @Nullable
    Map<String,String> getActualParameters();

    @ApiArgument(
        description = "The name of the sub procedure."
    )
    @OptionalName(min = 0)
    @Nullable
    String getSubprocedure();

    @ApiArgument(
        description = "The name of the project that contains the sub procedure."
    )
    @OptionalName(min = 0)
    @Nullable
    String getSubproject();

    @ApiArgument(
        description = "The name of the starting state to use in the subworkflowDefinition."
    )
    @OptionalName(code = "InvalidStateName", min = 0)
    @Nullable
    String getSubstartingState();

    /**
     * Set together with getSubstartingState: the operation's validation requires the starting
     * state whenever this is given.
     */
    @ApiArgument(
        description = "The name of the subworkflowDefinition."
    )
    @OptionalName(code = "InvalidName", min = 0)
    @Nullable
    String getSubworkflowDefinition();

    @ApiArgument(
        description = "True if the workflow can begin in this state."
    )
    @OptionalBoolean
    @Nullable
    Boolean isStartable();


    /**
     * Offered only in UPDATE mode; it is passed with the actual-parameter map to the
     * actual-parameter factory.
     */
    @ApiArgument(
        description = "True if the state definition should remove all actual parameters to the process.",
        modes = CrudMode.UPDATE
    )
    @OptionalBoolean
    @Nullable
    Boolean isClearActualParameters();
}
