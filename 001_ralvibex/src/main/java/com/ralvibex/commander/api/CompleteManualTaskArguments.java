/*
 * Arguments that locate one manual task in a flow runtime: the runtime id, the stage name, an
 * optional gate type and the task name. The first three positions follow the order of the REST
 * path. Values for the task's parameters can also be passed.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.domain.GateType;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalMap;
import com.ralvibex.validation.RequiredId;
import com.ralvibex.validation.RequiredName;

import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Arguments for manual task complete
 */
public interface CompleteManualTaskArguments
  extends Arguments
{
  /**
   * May be null. The operation turns null into an empty map before applying the values to the
   * runtime state.
   */
  @OptionalMap(code = "InvalidParameter")
  @Nullable
  @ApiArgument(
    description = "Actual parameters passed to an invoked subprocedure",
    alternatName = "actualParameter")
  Map<String, String> getActualParameters();

  /**
   * Required only in update mode, though the interface marks it nullable. The operation fails with
   * InvalidFlowRuntimeId when no runtime has this id.
   */
  @Expand
  @Nullable
  @RequiredId
  @ApiArgument(
    description = "The id of the flow runtime",
    requiredModes = {CrudMode.UPDATE},
    position = 1)
  UUID getFlowRuntimeId();

  @Expand
  @RequiredName(code = "InvalidStageName")
  @NotNull
  @ApiArgument(
    description = "The name of the stage",
    position = 2)
  String getStageName();

  /**
   * When null, the task is looked up directly on the stage. Otherwise it is looked up on that gate
   * of the stage.
   */
  @GateType.Optional(code = "InvalidGateType")
  @Nullable
  @ApiArgument(description = "The type of the gate.")
  GateType getGateType();

  @Expand
  @RequiredName(code = "InvalidTaskName")
  @NotNull
  @ApiArgument(
    description = "The name of the task",
    position = 3)
  String getTaskName();
}
