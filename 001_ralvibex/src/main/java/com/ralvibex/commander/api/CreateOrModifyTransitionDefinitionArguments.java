/*
 * Declares the arguments for creating or modifying a transition definition: its target state,
 * trigger, condition, and actual parameters for the target state, on top of the description,
 * rename and transition-identifying arguments it extends. Every getter is nullable, so an omitted
 * argument reads as null.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.domain.TransitionTrigger;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalClob;
import com.ralvibex.validation.OptionalMap;
import com.ralvibex.validation.OptionalName;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyTransitionDefinitionArguments
    extends
        DescriptionArguments,
        RenameArguments,
        TransitionDefinitionArguments
{
    /**
     * Overrides the inherited getter to give transition-specific documentation and map validation,
     * reporting failures as InvalidParameter.
     */
    @Override
    @ApiArgument(
        description = "The actual parameters to the transition's target state.",
        alternatName = "actualParameter")
    @Nullable
    @OptionalMap(code = "InvalidParameter")
    Map<String, String> getActualParameters();

    @ApiArgument(
        description = "A fixed text or text embedding property references that is " +
            "evaluated into a logical TRUE or FALSE. An empty string, a \"0\" or " +
            "\"false\" is interpreted as FALSE. Any other result string is interpreted as TRUE.")
    @OptionalClob
    @Nullable
    String getCondition();

    /**
     * Required only when creating, so an update may keep the existing target; position = 4 sets
     * its position for positional arguments.
     */
    @ApiArgument (
        description = "Target state for the transition definition.",
        requiredModes = CrudMode.CREATE,
        position = 4
    )
    @Expand
    @OptionalName(code = "InvalidStateName")
    @Nullable
    String getTargetState();

    @ApiArgument (
        description = "Specifies the type of trigger for this transaction."
    )
    @TransitionTrigger.Optional
    @Nullable
    TransitionTrigger getTrigger();

    /**
     * Offered only in UPDATE mode. The getter is named isClearActualParameters here, while the
     * task arguments use getClearActualParameters for the same kind of flag.
     */
    @ApiArgument(
        description = "True if the transition should remove all actual parameters to the target state.",
        modes = CrudMode.UPDATE)
    @Nullable
    @OptionalBoolean
    Boolean isClearActualParameters();
}
