/*
 * Presents one job record held in a CommanderObject as a typed Job, reading each value from the
 * wrapped object on every call and caching nothing. Text fields pass through as they are. Numeric
 * fields are parsed, and empty or unparsable text becomes null. Enum fields go through the enum's
 * valueOf. Child nodes are wrapped in new PropertySheetImpl, CombinedStatusImpl or JobStepImpl
 * objects. The wrapped object is the only state, and equals and hashCode delegate to it, so two
 * wrappers around equal records are interchangeable as map keys or set members.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.AbortStatus;
import com.ralvibex.commander.client.domain.CombinedStatus;
import com.ralvibex.commander.client.domain.Job;
import com.ralvibex.commander.client.domain.JobOutcome;
import com.ralvibex.commander.client.domain.JobPriority;
import com.ralvibex.commander.client.domain.JobStatus;
import com.ralvibex.commander.client.domain.JobStep;
import com.ralvibex.commander.client.domain.PropertySheet;
import com.ralvibex.commander.client.domain.StepErrorCode;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JobImpl implements Job {

  //~ Instance fields --------------------------------------------------------

  private final CommanderObject m_commanderObject;

  //~ Constructors -----------------------------------------------------------

  public JobImpl(CommanderObject co) {
    // Stored without a null check, and every other method dereferences it, so a null record fails
    // on the first getter or equals call rather than here.
    m_commanderObject = co;
  }

  //~ Methods ----------------------------------------------------------------

  public boolean equals(Object other) {
    // Equality rests only on the wrapped record, so wrappers built separately, for example by two
    // lookups of the same job, compare equal; an object of another Job implementation never equals
    // this one.
    return (other instanceof JobImpl) &&
      (((JobImpl) other).m_commanderObject.equals(m_commanderObject));
  }

  public int hashCode() {
    // Mixes the runtime class into the hash, so a JobImpl and a JobStepImpl over equal records
    // usually land in different buckets; equal JobImpl instances share the class and the wrapped
    // hash, so they hash alike.
    return Objects.hashCode(this.getClass(), m_commanderObject.hashCode());
  }

  // ~(com.ralvibex.commander.client.domain.Job)

  public @NonNls @Nullable String getAbortedBy() {
    return m_commanderObject.getIntrinsic("abortedBy");
  }

  public @Nullable AbortStatus getAbortStatus() {
    // An empty value yields null; a non-empty value must match an AbortStatus constant name
    // exactly, since Enum.valueOf throws IllegalArgumentException for any other text instead of
    // returning null.
    final String value = m_commanderObject.getIntrinsic("abortStatus");
    AbortStatus   result = null;

    if (!StringUtil.isEmpty(value)) {
      result = AbortStatus.valueOf(value);
    }

    return result;
  }

  public @NotNull PropertySheet getActualParameters() {
    // Builds a new wrapper on each call, so callers holding an earlier sheet do not share it with
    // later calls.
    return new PropertySheetImpl(
      m_commanderObject.getChild("actualParameters"));
  }

  public @NonNls @Nullable String getCallingState() {
    return m_commanderObject.getIntrinsic("callingState");
  }

  public @NotNull CombinedStatus getCombinedStatus() {
    return new CombinedStatusImpl(m_commanderObject.getChild("combinedStatus"));
  }

  public @NonNls @Nullable String getCreateTime() {
    return m_commanderObject.getIntrinsic("createTime");
  }

  public @NonNls @Nullable String getCredentialName() {
    return m_commanderObject.getIntrinsic("credentialName");
  }

  public @Nullable Byte getDeleted() {
    // Byte.parseByte only accepts -128 to 127, so a stored "1" gives 1, while "300" or "yes"
    // throws NumberFormatException, which is caught below and turned into null.
    final String value = m_commanderObject.getIntrinsic("deleted");

    if (StringUtil.isEmpty(value)) {
      return null;
    }

    try {
      return Byte.parseByte(value);
    } catch (NumberFormatException ignored) {
      return null;
    }
  }

  public @NonNls @Nullable String getDirectoryName() {
    return m_commanderObject.getIntrinsic("directoryName");
  }

  public @Nullable Long getElapsedTime() {
    final String value = m_commanderObject.getIntrinsic("elapsedTime");

    if (StringUtil.isEmpty(value)) {
      return null;
    }
    try {
      // Long.parseLong does not trim, so "42" gives 42 but " 42" or "42s" fails and comes back as
      // null, which callers cannot tell apart from an absent field.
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

  public @NonNls @Nullable String getErrorMessage() {
    return m_commanderObject.getIntrinsic("errorMessage");
  }

  public @NonNls @Nullable String getFinish() {
    return m_commanderObject.getIntrinsic("finish");
  }

  public @Nullable Long getId() {
    // The numeric id comes from the "jobId" key, the same key getObjectId prefixes, so both
    // describe the same job.
    final String value = m_commanderObject.getIntrinsic("jobId");

    if (StringUtil.isEmpty(value)) {
      return null;
    }

    try {
      return Long.parseLong(value);
    } catch (NumberFormatException ignore) {
      return null;
    }
  }

  public @NonNls @Nullable String getLastModifiedBy() {
    return m_commanderObject.getIntrinsic("lastModifiedBy");
  }

  public @NonNls @Nullable String getLaunchedByUser() {
    return m_commanderObject.getIntrinsic("launchedByUser");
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

  public @NonNls @Nullable String getLiveSchedule() {
    return m_commanderObject.getIntrinsic("liveSchedule");
  }

  public @NonNls @Nullable String getModifyTime() {
    return m_commanderObject.getIntrinsic("modifyTime");
  }

  public @NonNls @Nullable String getName() {
    // The name is stored under "jobName", not "name".
    return m_commanderObject.getIntrinsic("jobName");
  }

  public @NonNls String getObjectId() {
    // Always returns a non-null string because concatenation turns a null intrinsic into the text
    // "null": id 17 gives "job-17", and a missing id gives "job-null".
    return "job-" + m_commanderObject.getIntrinsic("jobId");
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

  public @Nullable JobPriority getPriority() {
    final String value = m_commanderObject.getIntrinsic("priority");

    JobPriority result = null;

    if (!StringUtil.isEmpty(value)) {
      // Like the other enum getters, this maps empty text to null but lets valueOf throw on a name
      // that is not a JobPriority constant.
      result = JobPriority.valueOf(value);
    }

    return result;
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

  public @NonNls @Nullable String getRunAsUser() {
    return m_commanderObject.getIntrinsic("runAsUser");
  }

  public @NonNls @Nullable String getScheduleName() {
    return m_commanderObject.getIntrinsic("scheduleName");
  }

  public @NonNls @Nullable String getStart() {
    return m_commanderObject.getIntrinsic("start");
  }

  public @Nullable JobStatus getStatus() {
    final String    value = m_commanderObject.getIntrinsic("status");
    JobStatus result = null;

    if (!StringUtil.isEmpty(value)) {
      result = JobStatus.valueOf(value);
    }

    return result;
  }

  public List<JobStep> getSteps() {
    // Each "jobStep" child becomes a new JobStepImpl in the order the record's list gives them; no
    // children yields an empty list, and the list is newly built, so changing it does not touch
    // the record.
    final List<CommanderObject> resultList = m_commanderObject.getChildList(
      "jobStep");
    final List<JobStep> result = new ArrayList<JobStep>();

    for (CommanderObject currentCommanderObject : resultList) {
      result.add(new JobStepImpl(currentCommanderObject));
    }

    return result;
  }

  public @Nullable Long getTotalWaitTime() {
    // The same parse rule as the other wait times: digits only, with an optional sign, inside the
    // long range, otherwise null.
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

  public @Nullable Long getWorkspaceWaitTime() {
    // The last of the long-valued wait times; a value past Long.MAX_VALUE, such as
    // "9223372036854775808", overflows the parser and is reported as null.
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
}
