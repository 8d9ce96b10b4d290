/*
 * Declares the arguments for creating or modifying a process step, combining description, step
 * identity, step properties and rename through the inherited interfaces. Every getter is nullable,
 * and null means the value was not supplied. The step's target is named either as a procedure
 * (subproject plus subprocedure) or as a component process (subcomponent, its application and the
 * process name). After- and before-step names set where the step is placed.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.domain.ProcessStepProperties;
import com.ralvibex.domain.ProcessStepType;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalName;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyProcessStepArguments
	extends DescriptionArguments, ProcessStepArguments, ProcessStepProperties,
	        RenameArguments
{
	@Nullable @OptionalName @ApiArgument(
		description = "If references an application tier, the name of the application tier")
	String getApplicationTierName();

	@ApiArgument(description = "The name of the credential object.")
	@Nullable @OptionalName(min = 0)
	@Expand
	String getCredentialName();

	@ApiArgument(description = "True if the actual parameters should be generated from component properties." +
		" Works for artifact components only."
	)
	@Nullable @OptionalBoolean
	Boolean getIncludeCompParameterRef();

	/**
	 * Listed only for UPDATE mode, since clearing parameters applies to an existing step.
	 */
	@ApiArgument(description = "True if the step should remove all actual parameters.",
		modes = {CrudMode.UPDATE})
	@Nullable @OptionalBoolean
	Boolean getClearActualParameters();

	@ApiArgument(
		description = "Defines type of the process step")
	@Nullable
	@ProcessStepType.Optional
	ProcessStepType getProcessStepType();

	@Nullable @OptionalName @NonNls @ApiArgument(
		description = "If referencing a procedure, the name of the procedure's project.")
	String getSubproject();

	@Nullable @OptionalName @ApiArgument(description = "If referencing a procedure, the name of the procedure.")
	String getSubprocedure();

	/**
	 * These name checks report the "InvalidName" validation code rather than the annotation's
	 * default.
	 */
	@Nullable @OptionalName(code = "InvalidName") @ApiArgument(
		description = "If referencing a component process, the name of the component.")
	String getSubcomponent();

	/**
	 * Left null when the referenced component is project-scoped rather than application-scoped.
	 */
	@Nullable @OptionalName(code = "InvalidName") @ApiArgument(
		description = "If referencing a component process, the name of the component application " +
			"(if not project scoped).")
	String getSubcomponentApplicationName();

	@Nullable @OptionalName(code = "InvalidName") @ApiArgument(
		description = "If referencing a component process, the name of the component process.")
	String getSubcomponentProcess();

	/**
	 * The after and before names are independent optional arguments; neither is required.
	 */
	@Nullable @OptionalName(code = "InvalidName") @ApiArgument(
		description = "If specified, the process step will be placed after the named process step.")
	String getAfterProcessStep();

	@Nullable @OptionalName(code = "InvalidName") @ApiArgument(
		description = "If specified, the process step will be placed before the named process step.")
	String getBeforeProcessStep();
}
