/*
 * Declares the arguments for creating or modifying a job step, adding to the inherited
 * StepProperties. Each getter carries markers for validation, expansion, API documentation and
 * infoset mapping. Most arguments are limited to CREATE through their ApiArgument modes, jobStepId
 * is required only in UPDATE, and status has no mode restriction.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.domain.JobStatus;
import com.ralvibex.domain.RuntimeCredential;
import com.ralvibex.domain.StepProperties;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalCollection;
import com.ralvibex.validation.OptionalId;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.OptionalString;

import java.util.Collection;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyJobStepArguments extends StepProperties {

  /**
   * The credential name is expanded before use and, like the credential list, is accepted only on
   * creation.
   */
  @OptionalName
  @Nullable
  @Expand
  @ApiArgument(description = "The name of the credential to be used for impersonation.", modes = CrudMode.CREATE)
  @Infoset
  String getCredentialName();

  /**
   * Validation problems with this collection are reported under the InvalidCredential code, and
   * the argument is documented under the alternate name "credential".
   */
  @OptionalCollection(code = "InvalidCredential")
  @Nullable
  @ApiArgument(description = "The list of runtime credentials attached to the job step.",
          modes = CrudMode.CREATE, alternatName = "credential")
  @Infoset
  Collection<RuntimeCredential> getCredentials();

  /**
   * Required only in UPDATE mode, where it identifies the step to change; on creation it may be
   * omitted.
   */
  @Expand
  @OptionalId
  @Nullable
  @ApiArgument(description = "The primary key of the job step", requiredModes = CrudMode.UPDATE)
  UUID getJobStepId();

  @OptionalString
  @Nullable
  @ApiArgument(description = "The name for the new step. If omitted, a default name will be generated.", modes = CrudMode.CREATE)
  String getJobStepName();

  @Expand
  @OptionalString
  @Nullable
  @ApiArgument(description = "Path to the parent job step. If a parent step is not specified, the current job step is used.", modes = CrudMode.CREATE)
  String getParentPath();

  @Expand
  @OptionalName
  @Nullable
  @ApiArgument(description = "The name of the procedure that should 'own' the job step. If not specified, myStep.procedure is used.", modes = CrudMode.CREATE)
  String getProcedureName();

  @Expand
  @OptionalName
  @Nullable
  @ApiArgument(description = "The name of the project for procedureName.", modes = CrudMode.CREATE)
  String getProjectName();

  /**
   * Unlike most other arguments here, no modes are listed, so the starting status is accepted on
   * both creation and modification.
   */
  @JobStatus.Optional
  @Nullable
  @ApiArgument(description = "The starting status for the step.")
  JobStatus getStatus();

  @Expand
  @OptionalName
  @Nullable
  @ApiArgument(description = "The name of the procedure step that should 'own' the job step. If not specified, myStep is used.", modes = CrudMode.CREATE)
  String getStepName();


  /**
   * Boxed Boolean, so null (not given) stays distinct from an explicit false.
   */
  @OptionalBoolean
  @Nullable
  @ApiArgument(description = "True if the step is externally managed (no state machine).", modes = CrudMode.CREATE)
  Boolean isExternal();

}
