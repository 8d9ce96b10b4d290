package com.ralvibex.commander.dao;

import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobImpl;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.JobStepImpl;
import com.ralvibex.domain.Severity;
import com.ralvibex.domain.StepErrorCode;
import com.ralvibex.errors.ErrorCode;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Records the errors of jobs and steps, on them and in the log.
 */
public class ErrorWriter {
    @Lazywired
    private LogEntryFactory m_logEntryFactory;

    /**
     * @param details more about the error, or null
     */
    public void writeJobError(@NotNull Job job, @NotNull ErrorCode code, @Nullable String user, @Nullable String details,
                              @NotNull String message) {
        ((JobImpl) job).addError(ErrorCodes.valueOf(code.getCode()), withDetails(message, details));
        m_logEntryFactory.addLogEntry(job, job, message, Severity.ERROR, user, false);
    }

    /**
     * Gives the step the error code, unless it has one, and the message.
     *
     * @param format the message, or its format for the arguments
     */
    public void writeStepError(@NotNull JobStep step, @NotNull StepErrorCode code, @Nullable String user,
                               @Nullable String details, @NotNull String format, @NotNull Object... args) {
        String message = args.length == 0 ? format : String.format(format, args);
        if (step.getErrorCode() == null) {
            step.setErrorCode(code);
        }
        ((JobStepImpl) step).setErrorMessage(withDetails(message, details));
        m_logEntryFactory.addLogEntry(step.getJob(), step, message, Severity.ERROR, user, false);
    }

    @NotNull
    private static String withDetails(@NotNull String message, @Nullable String details) {
        return details == null ? message : message + ": " + details;
    }
}
