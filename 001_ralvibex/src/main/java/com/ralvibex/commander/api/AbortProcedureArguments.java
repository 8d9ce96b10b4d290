package com.ralvibex.commander.api;

import com.ralvibex.domain.StepErrorCode;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalString;
import com.ralvibex.validation.RequiredId;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Arguments for the {@code abortJobStep} operation on a procedure call or parallel step.  When
 * aborting a procedure is called, every outstanding child step of the specified step is aborted.
 * Any child that itself is a parallel step or procedure call is recursively aborted in the same
 * manner.
 */

public interface AbortProcedureArguments extends Arguments
{

    ////////////////////////////////////////////////////////////////////////////////
    // Arguments
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * Gets the identifier of the job step to be aborted.
     *
     * @return the job step identifier.
     */
    @RequiredId @Infoset UUID getJobStepId();

    /**
     * Gets the identifier of the job to which the job step belongs.
     *
     * @return the job identifier.
     */
    @RequiredId @Infoset UUID getJobId();

    /**
     * Gets the error code that will be assigned to the step when it is aborted and if
     * no error code has already been assigned elsewhere.  If unspecified, the error code
     * will be {@link StepErrorCode#ABORTED}.
     *
     * @return the error code or {@code null}.
     */
    @StepErrorCode.Optional @Infoset @Nullable StepErrorCode getErrorCode();

    /**
     * Gets the optional block flag.
     *
     * @return the block flag or {@code null}.
     */
    @OptionalBoolean @Infoset @Nullable Boolean getBlock();

    /**
     * If present and {@code true}, the steps will be forcibly aborted.
     *
     * @return the determination whether or not step should be forcibly aborted.
     */
    @OptionalBoolean @Infoset @Nullable Boolean getForce();

    /**
     * If present, this string will be written as a step error to document why the
     * step was aborted.
     *
     * @return a string providing a reason for aborting the step (or {@code null} for
     *         no reason).
     */
    @OptionalString @Infoset String getReason();

}

//~ AbortProcedureArguments ///////////////////////////////////////////////////////////////////////
