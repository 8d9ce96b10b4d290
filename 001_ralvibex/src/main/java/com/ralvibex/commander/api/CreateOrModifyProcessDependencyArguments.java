/*
 * Declares the arguments for creating or modifying a dependency between two process steps: branch
 * type, branch condition type, condition text and condition name, plus a duplicate flag. All may
 * be null; the dependency operation uses null to keep a value on update and to apply defaults on
 * create.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.domain.BranchConditionType;
import com.ralvibex.domain.BranchType;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyProcessDependencyArguments extends ProcessDependencyArguments {

    @Nullable
    @ApiArgument(description = "Branch Condition.")
    @OptionalName(code = "InvalidName")
    String getBranchCondition();

    @Nullable
    @ApiArgument(description = "Branch Condition Name.")
    @OptionalName(code = "InvalidName")
    String getBranchConditionName();

    @Nullable
    @ApiArgument(description = "Branch Condition Type.")
    @BranchConditionType.Optional
    BranchConditionType getBranchConditionType();

    @Nullable
    @ApiArgument(description = "Branch Type.")
    @BranchType.Optional
    BranchType getBranchType();

    /**
     * When true, creating a dependency that already exists returns the existing one instead of
     * failing; null counts as false.
     */
    @Nullable
    Boolean isSuppressDuplicateException();
}
