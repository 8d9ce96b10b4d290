package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

/**
 * A stage's description, new name and place among its pipeline's stages: right before or right
 * after another.
 */
public interface CreateOrModifyStageArguments extends DescriptionArguments, RenameArguments, StageArguments {
    @ApiArgument(description = "If specified, the stage will be placed after the named stage.")
    @Nullable
    @OptionalName(code = "InvalidName")
    String getAfterStage();

    @ApiArgument(description = "If specified, the stage will be placed before the named stage.")
    @Nullable
    @OptionalName(code = "InvalidName")
    String getBeforeStage();
}
