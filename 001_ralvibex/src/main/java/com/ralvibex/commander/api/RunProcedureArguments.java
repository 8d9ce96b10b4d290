/*
 * Declares the arguments for running a procedure as getters on top of ProjectArguments, each
 * annotated for validation, expansion, infoset inclusion or API description. Every getter here is
 * @Nullable, so any argument may be absent.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.JobFailureCallback;
import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.domain.JobPriority;
import com.ralvibex.domain.RuntimeCredential;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.Expand;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalClob;
import com.ralvibex.validation.OptionalCollection;
import com.ralvibex.validation.OptionalMap;
import com.ralvibex.validation.OptionalName;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public interface RunProcedureArguments extends ProjectArguments {
    /**
     * Overrides the ProjectArguments getter to attach the InvalidParameter code and a
     * procedure-specific description; the API also accepts the name actualParameter.
     */
    @Override
    @Nullable
    @OptionalMap(code = "InvalidParameter")
    @Infoset
    @ApiArgument(description = "Parameters passed as arguments to the procedure.", alternatName = "actualParameter")
    Map<String, String> getActualParameters();

    @Nullable
    @OptionalName
    @Expand
    @Infoset
    @ApiArgument(description = "The name of the credential argument.")
    String getCredentialName();

    /**
     * Validation failures of the credential collection report InvalidCredential; the API also
     * accepts the name credential.
     */
    @Nullable
    @OptionalCollection(code = "InvalidCredential")
    @Infoset
    @ApiArgument(description = "Credentials to be used in the job.", alternatName = "credential")
    Collection<RuntimeCredential> getCredentials();

    @Nullable
    @Infoset
    UUID getCurrentAction();

    /**
     * Validation failures report InvalidName rather than the default code of the other optional
     * names.
     */
    @Nullable
    @OptionalName(code = "InvalidName")
    @Expand
    @Infoset
    @ApiArgument(description = "The project that will own the job.")
    String getDestinationProject();

    @Nullable
    @Infoset
    UUID getFlowRuntimeStateId();

    @Nullable
    @Infoset
    JobFailureCallback getJobFailureCallback();

    @Nullable
    @Infoset
    @ApiArgument(description = "Secret value used to identify the account for a particular user.")
    @OptionalClob
    String getPassword();

    /**
     * Optional job priority, checked by the JobPriority.Optional constraint.
     */
    @Nullable
    @Infoset
    @ApiArgument(description = "The priority of the job.")
    @JobPriority.Optional
    JobPriority getPriority();

    @Nullable
    @OptionalName
    @Expand
    @Infoset
    @ApiArgument(description = "Name for the procedure; must be unique within the project.")
    String getProcedureName();

    @Nullable
    @OptionalName
    @Expand
    @Infoset
    @ApiArgument(description = "Name for the schedule; must be unique among all schedules for the project.")
    String getScheduleName();

    @Infoset
    @Nullable
    String getStateName();

    @Nullable
    @OptionalName
    @Expand
    @Infoset
    @ApiArgument(description = "User name under which you wish to login.")
    String getUserName();

    @Infoset
    @Nullable
    String getWorkflowName();

    @Infoset
    @Nullable
    String getWorkflowProjectName();

    /**
     * A Boolean wrapper, so an absent value stays distinct from false.
     */
    @Nullable
    @OptionalBoolean
    @Infoset
    Boolean isScheduleFired();
}
