/*
 * Declares the arguments for creating or modifying a flow, adding actual parameters, a clear flag
 * and a credential name to the description, flow and rename arguments.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalMap;
import com.ralvibex.validation.OptionalName;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyFlowArguments extends DescriptionArguments, FlowArguments, RenameArguments {

    /**
     * Redeclared here to add validation and infoset handling; the operation treats a null map as
     * empty.
     */
    @Override
    @Nullable
    @Infoset
    @OptionalMap(code = "InvalidParameter")
    @ApiArgument(
            description = "The list of actual parameters.",
            alternatName = "actualParameter")
    Map<String, String> getActualParameters();

    /**
     * Documented for UPDATE mode only; the operation unboxes it before passing it to the
     * actual-parameter factory.
     */
    @Nullable
    @OptionalBoolean
    @ApiArgument(
            description = "True if the task should remove all actual parameters.",
            modes = CrudMode.UPDATE)
    Boolean getClearActualParameters();

    /**
     * Accepted in CREATE and UPDATE mode but required in neither; min = 0 lets an empty name
     * through validation.
     */
    @Nullable
    @OptionalName(min = 0)
    @Expand
    @ApiArgument(
            description = "The name of a credential to attach to this flow.",
            modes = {
                    CrudMode.CREATE,
                    CrudMode.UPDATE
            },
            requiredModes = CrudMode.NONE)
    String getCredentialName();

}
