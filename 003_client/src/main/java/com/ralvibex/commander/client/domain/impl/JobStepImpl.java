/*
 * Presents one job step record held in a CommanderObject as a typed JobStep, using the same
 * read-on-every-call pattern as the job wrapper. Text fields pass through, and Long or Integer
 * fields are parsed with empty or bad text mapped to null. Enum fields use valueOf, and child
 * nodes become new CalledProcedureImpl or CombinedStatusImpl objects. Flag fields form a
 * three-valued Boolean: null when empty, true only for the exact text "1", false otherwise. The
 * wrapped record is the only state and fixes the object's identity.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.AbortStatus;
import com.ralvibex.commander.client.domain.CalledProcedure;
import com.ralvibex.commander.client.domain.CombinedStatus;
import com.ralvibex.commander.client.domain.ErrorHandling;
import com.ralvibex.commander.client.domain.ExclusiveMode;
import com.ralvibex.commander.client.domain.JobOutcome;
import com.ralvibex.commander.client.domain.JobStatus;
import com.ralvibex.commander.client.domain.JobStep;
import com.ralvibex.commander.client.domain.ReleaseMode;
import com.ralvibex.commander.client.domain.StepErrorCode;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JobStepImpl implements JobStep {

  //~ Instance fields --------------------------------------------------------

  private final CommanderObject m_commanderObject;

  //~ Constructors -----------------------------------------------------------

  public JobStepImpl(CommanderObject co) {
    // Kept as given with no null check; each getter and equals reads through this reference.
    m_commanderObject = co;
  }

  //~ Methods ----------------------------------------------------------------

  public boolean equals(Object other) {
    // Only JobStepImpl wrappers can match, so a job and one of its steps are never equal even when
    // wrapping equal records.
    return (other instanceof JobStepImpl) &&
      (((JobStepImpl) other).m_commanderObject.equals(m_commanderObject));
  }

  public int hashCode() {
    // Hashing the class together with the record keeps equal steps hashing alike and separates
    // them from job wrappers over the same record.
    return Objects.hashCode(this.getClass(), m_commanderObject.hashCode());
  }

  // ~(com.ralvibex.commander.client.domain.JobStep)

  public @NonNls @Nullable String getAbortedBy() {
    return m_commanderObject.getIntrinsic("abortedBy");
  }

  public @Nullable AbortStatus getAbortStatus() {
    // Empty text gives null, while a non-empty name outside AbortStatus makes valueOf throw
    // IllegalArgumentException instead of returning null.
    final String value = m_commanderObject.getIntrinsic("abortStatus");
    AbortStatus   result = null;

    if (!StringUtil.isEmpty(value)) {
      result = AbortStatus.valueOf(value);
    }

    return result;
  }

  public @NonNls @Nullable String getAssignedResourceName() {
    return m_commanderObject.getIntrinsic("assignedResourceName");
  }

  public @NotNull CalledProcedure getCalledProcedure() {
    // A new CalledProcedureImpl is built on every call from the "calledProcedure" child.
    return new CalledProcedureImpl(
      m_commanderObject.getChild("calledProcedure"));
  }

  public @NotNull CombinedStatus getCombinedStatus() {
    return new CombinedStatusImpl(m_commanderObject.getChild("combinedStatus"));
  }

  public @NonNls @Nullable String getCommand() {
    return m_commanderObject.getIntrinsic("command");
  }

  public @NonNls @Nullable String getCondition() {
    return m_commanderObject.getIntrinsic("condition");
  }

  public @NonNls @Nullable String getCreateTime() {
    return m_commanderObject.getIntrinsic("createTime");
  }

  public @NonNls @Nullable String getDelayUntil() {
    return m_commanderObject.getIntrinsic("delayUntil");
  }

  public @Nullable Long getElapsedTime() {
    final String value = m_commanderObject.getIntrinsic("elapsedTime");

    if (StringUtil.isEmpty(value)) {
      return null;
    }
    try {
      // Long.parseLong rejects blanks and suffixes, so "1500" gives 1500 and "1500ms" gives null.
      return Long.parseLong(value);
    } catch (NumberFormatException ignore) {
      return null;
    }
  }

  public @Nullable StepErrorCode getErrorCode() {
    final String   value = m_commanderObject.getIntrinsic("errorCode");
    StepErrorCode  result = null;

    if (!StringUtil.isEmpty(value)) {
      result = StepErrorCode.valueOf(value);
    }

    return result;
  }

  public @Nullable ErrorHandling getErrorHandling() {
    final String   value = m_commanderObject.getIntrinsic("errorHandling");
    ErrorHandling  result = null;

    if (!StringUtil.isEmpty(value)) {
      // Same enum rule: empty gives null, and an unknown constant name throws.
      result = ErrorHandling.valueOf(value);
    }

    return result;
  }

  public @NonNls @Nullable String getErrorMessage() {
    return m_commanderObject.getIntrinsic("errorMessage");
  }

  public @Nullable ExclusiveMode getExclusiveMode() {
    final String    value = m_commanderObject.getIntrinsic("exclusiveMode");
    ExclusiveMode result = null;

    if (!StringUtil.isEmpty(value)) {
      // Same enum rule as the other enum getters, applied to ExclusiveMode.
      result = ExclusiveMode.valueOf(value);
    }

    return result;
  }

  public @Nullable Integer getExitCode() {
    final String value = m_commanderObject.getIntrinsic("exitCode");

    if (StringUtil.isEmpty(value)) {
      return null;
    }

    try {
      // Parsed as int, so exit codes beyond the int range, such as "4294967295", fail to parse and
      // return null rather than wrapping around.
      return Integer.parseInt(value);
    } catch (NumberFormatException ignored) {
      return null;
    }
  }

  public @NonNls @Nullable String getFinish() {
    return m_commanderObject.getIntrinsic("finish");
  }

  public @NonNls @Nullable String getHostName() {
    return m_commanderObject.getIntrinsic("hostName");
  }

  public @Nullable Long getId() {
    // The numeric step id comes from "jobStepId", the key getObjectId also uses.
    final String value = m_commanderObject.getIntrinsic("jobStepId");

    if (StringUtil.isEmpty(value)) {
      return null;
    }

    try {
      return Long.parseLong(value);
    } catch (NumberFormatException ignore) {
      return null;
    }
  }

  public @NonNls @Nullable String getJobId() {
    // Returned as raw text, unlike the job's own Long id, so "17" stays the string "17" and no
    // parsing error can occur.
    return m_commanderObject.getIntrinsic("jobId");
  }

  public @NonNls @Nullable String getJobName() {
    return m_commanderObject.getIntrinsic("jobName");
  }

  public @NonNls @Nullable String getLastModifiedBy() {
    return m_commanderObject.getIntrinsic("lastModifiedBy");
  }

  public @Nullable Long getLicenseWaitTime() {
    final String value = m_commanderObject.getIntrinsic("licenseWaitTime");

    if (StringUtil.isEmpty(value)) {
      return null;
    }
    try {
      return Long.parseLong(value);
    } catch (NumberFormatException ignore) {
      return null;
    }
  }

  public @NonNls @Nullable String getLiveProcedure() {
    return m_commanderObject.getIntrinsic("liveProcedure");
  }

  public @NonNls @Nullable String getLiveProcedureStep() {
    return m_commanderObject.getIntrinsic("liveProcedureStep");
  }

  public @NonNls @Nullable String getLogFileName() {
    return m_commanderObject.getIntrinsic("logFileName");
  }

  public @NonNls @Nullable String getModifyTime() {
    return m_commanderObject.getIntrinsic("modifyTime");
  }

  public @NonNls @Nullable String getName() {
    // The step's name lives under "stepName".
    return m_commanderObject.getIntrinsic("stepName");
  }

  public @NonNls String getObjectId() {
    // Never null: "jobStep-" plus the id, for example "jobStep-88", or "jobStep-null" when the
    // intrinsic is null.
    return "jobStep-" + m_commanderObject.getIntrinsic("jobStepId");
  }

  public @Nullable JobOutcome getOutcome() {
    final String value = m_commanderObject.getIntrinsic("outcome");

    JobOutcome result = null;

    if (!StringUtil.isEmpty(value)) {
      result = JobOutcome.valueOf(value);
    }

    return result;
  }

  public @NonNls @Nullable String getOwner() {
    return m_commanderObject.getIntrinsic("owner");
  }

  public @Nullable Integer getPostExitCode() {
    final String value = m_commanderObject.getIntrinsic("postExitCode");

    if (StringUtil.isEmpty(value)) {
      return null;
    }

    try {
      // The same int parse as the exit code: "-1" gives -1, and empty or non-numeric text gives
      // null.
      return Integer.parseInt(value);
    } catch (NumberFormatException ignored) {
      return null;
    }
  }

  public @NonNls @Nullable String getPostLogFileName() {
    return m_commanderObject.getIntrinsic("postLogFileName");
  }

  public @NonNls @Nullable String getPostProcessor() {
    return m_commanderObject.getIntrinsic("postProcessor");
  }

  public @NonNls @Nullable String getPrecondition() {
    return m_commanderObject.getIntrinsic("precondition");
  }

  public @NonNls @Nullable String getProcedureName() {
    return m_commanderObject.getIntrinsic("procedureName");
  }

  public @NonNls @Nullable String getProjectName() {
    return m_commanderObject.getIntrinsic("projectName");
  }

  public @Nullable Long getPropertySheetId() {
    final String value = m_commanderObject.getIntrinsic("propertySheetId");

    if (StringUtil.isEmpty(value)) {
      return null;
    }

    try {
      return Long.parseLong(value);
    } catch (NumberFormatException ignore) {
      return null;
    }
  }

  public @Nullable ReleaseMode getReleaseMode() {
    final String    value = m_commanderObject.getIntrinsic("releaseMode");
    ReleaseMode result = null;

    if (!StringUtil.isEmpty(value)) {
      // An empty value gives null, and any text not naming a ReleaseMode constant throws.
      result = ReleaseMode.valueOf(value);
    }

    return result;
  }

  public @NonNls @Nullable String getResourceName() {
    return m_commanderObject.getIntrinsic("resourceName");
  }

  public @Nullable Long getResourceWaitTime() {
    final String value = m_commanderObject.getIntrinsic("resourceWaitTime");

    if (StringUtil.isEmpty(value)) {
      return null;
    }
    try {
      return Long.parseLong(value);
    } catch (NumberFormatException ignore) {
      return null;
    }
  }

  public @Nullable Integer getRetries() {
    final String value = m_commanderObject.getIntrinsic("retries");

    if (StringUtil.isEmpty(value)) {
      return null;
    }

    try {
      // "3" gives 3, and an empty or malformed count gives null, so callers cannot tell "unset"
      // from "unreadable".
      return Integer.parseInt(value);
    } catch (NumberFormatException ignored) {
      return null;
    }
  }

  public @NonNls @Nullable String getRunAsUser() {
    return m_commanderObject.getIntrinsic("runAsUser");
  }

  public @NonNls @Nullable String getRunnableTime() {
    // Note the key is "runnable", not "runnableTime", and the text is returned unparsed.
    return m_commanderObject.getIntrinsic("runnable");
  }

  public @Nullable Long getRunTime() {
    final String value = m_commanderObject.getIntrinsic("runTime");

    if (StringUtil.isEmpty(value)) {
      return null;
    }
    try {
      // A numeric duration, unlike the string-typed start and finish, parsed the same way as the
      // wait times.
      return Long.parseLong(value);
    } catch (NumberFormatException ignore) {
      return null;
    }
  }

  public @NonNls @Nullable String getShell() {
    return m_commanderObject.getIntrinsic("shell");
  }

  public @NonNls @Nullable String getStart() {
    return m_commanderObject.getIntrinsic("start");
  }

  public @Nullable JobStatus getStatus() {
    final String    value = m_commanderObject.getIntrinsic("status");
    JobStatus result = null;

    if (!StringUtil.isEmpty(value)) {
      // Steps reuse the job's JobStatus constants, so an unknown status name throws here just as
      // it does for jobs.
      result = JobStatus.valueOf(value);
    }

    return result;
  }

  public @NonNls @Nullable String getSubprocedure() {
    return m_commanderObject.getIntrinsic("subprocedure");
  }

  public @NonNls @Nullable String getSubproject() {
    return m_commanderObject.getIntrinsic("subproject");
  }

  public @Nullable Long getTimeLimit() {
    // This limit is parsed as a Long, while the timeout below stays raw text.
    final String value = m_commanderObject.getIntrinsic("timeLimit");

    if (StringUtil.isEmpty(value)) {
      return null;
    }

    try {
      return Long.parseLong(value);
    } catch (NumberFormatException ignore) {
      return null;
    }
  }

  public @NonNls @Nullable String getTimeout() {
    return m_commanderObject.getIntrinsic("timeout");
  }

  public @Nullable Long getTotalWaitTime() {
    final String value = m_commanderObject.getIntrinsic("totalWaitTime");

    if (StringUtil.isEmpty(value)) {
      return null;
    }

    try {
      return Long.parseLong(value);
    } catch (NumberFormatException ignore) {
      return null;
    }
  }

  public @Nullable Long getWaitTime() {
    final String value = m_commanderObject.getIntrinsic("waitTime");

    if (StringUtil.isEmpty(value)) {
      return null;
    }

    try {
      // Same long parse: "0" gives 0, distinct from the null returned for empty text.
      return Long.parseLong(value);
    } catch (NumberFormatException ignore) {
      return null;
    }
  }

  public @NonNls @Nullable String getWorkingDirectory() {
    return m_commanderObject.getIntrinsic("workingDirectory");
  }

  public @NonNls @Nullable String getWorkspaceName() {
    return m_commanderObject.getIntrinsic("workspaceName");
  }

  public @Nullable Long getWorkspaceWaitTime() {
    final String value = m_commanderObject.getIntrinsic("workspaceWaitTime");

    if (StringUtil.isEmpty(value)) {
      return null;
    }

    try {
      return Long.parseLong(value);
    } catch (NumberFormatException ignore) {
      return null;
    }
  }

  public @Nullable Boolean isExclusive() {
    final String value = m_commanderObject.getIntrinsic("exclusive");

    if (StringUtil.isEmpty(value)) {
      return null;
    }

    // Only the exact string "1" is true, so "0", "true" or "yes" all give false, and only empty
    // text gives null.
    return "1".equals(value);
  }

  public @Nullable Boolean isReleaseExclusive() {
    final String value = m_commanderObject.getIntrinsic("releaseExclusive");

    if (StringUtil.isEmpty(value)) {
      return null;
    }

    // The same three-valued rule as the other flags: "1" gives true, other non-empty text gives
    // false, and empty gives null.
    return "1".equals(value);
  }

  public @Nullable Boolean isParallel() {
    final String value = m_commanderObject.getIntrinsic("parallel");

    if (StringUtil.isEmpty(value)) {
      return null;
    }

    // Same flag rule; "1" marks the step as parallel.
    return "1".equals(value);
  }

  public @Nullable Boolean isAlwaysRun() {
    final String value = m_commanderObject.getIntrinsic("alwaysRun");

    if (StringUtil.isEmpty(value)) {
      return null;
    }

    // Same flag rule applied to the "alwaysRun" key.
    return "1".equals(value);
  }

  public @Nullable Boolean isBroadcast() {
    final String value = m_commanderObject.getIntrinsic("broadcast");

    if (StringUtil.isEmpty(value)) {
      return null;
    }

    // Last flag, with the same rule: null when empty, true for "1" and false for any other text.
    return "1".equals(value);
  }
}
