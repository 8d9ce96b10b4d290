/*
 * Exposes one step of a procedure, held in a CommanderObject, through the ProcedureStep interface,
 * reading every field by key when asked. Text fields are returned unchanged. Numeric ids become
 * Long, with null for empty or malformed text. Mode and unit fields map to enums by exact constant
 * name. Flag fields treat only "1" as true. Attached credentials and parameters are gathered from
 * nested lists into sets. Equality and hashing depend on the class and the wrapped object, so
 * wrappers over equal responses are interchangeable as map keys.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.ErrorHandling;
import com.ralvibex.commander.client.domain.ExclusiveMode;
import com.ralvibex.commander.client.domain.ProcedureStep;
import com.ralvibex.commander.client.domain.ReleaseMode;
import com.ralvibex.commander.client.domain.TimeLimitUnits;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class ProcedureStepImpl implements ProcedureStep {
    /**
     * Sole state of the step; must be non-null, because equals and hashCode dereference it.
     */
    private final CommanderObject m_commanderObject;

    public ProcedureStepImpl(CommanderObject co) {
        m_commanderObject = co;
    }

    public boolean equals(Object other) {
        // Equal exactly when both are ProcedureStepImpl instances over equal wrapped objects.
        return other instanceof ProcedureStepImpl
                && (((ProcedureStepImpl)other).m_commanderObject.equals(m_commanderObject));
    }

    public int hashCode() {
        // Includes the class in the hash along with the wrapped object's hash, keeping equal
        // steps' hashes equal.
        return Objects.hashCode(getClass(), m_commanderObject.hashCode());
    }

    public Set<String> getAttachedCredentials() {
        // Gathers each credentialName under attachedCredentials; the HashSet drops duplicates and
        // order, and each call builds a new set.
        List<String> result = m_commanderObject.getIntrinsicList("attachedCredentials/credentialName");
        return new HashSet<String>(result);
    }

    public Set<String> getAttachedParameters() {
        // Collects each formalParameterName listed under attachedParameters, so ["x", "y", "x"]
        // becomes {"x", "y"}; changes to the returned set leave the step untouched.
        List<String> result = m_commanderObject.getIntrinsicList("attachedParameters/formalParameterName");
        return new HashSet<String>(result);
    }

    @NonNls @Nullable
    public String getCommand() {
        return m_commanderObject.getIntrinsic("command");
    }

    @NonNls @Nullable
    public String getCondition() {
        return m_commanderObject.getIntrinsic("condition");
    }

    @NonNls @Nullable
    public String getCreateTime() {
        return m_commanderObject.getIntrinsic("createTime");
    }

    @NonNls @Nullable
    public String getDescription() {
        return m_commanderObject.getIntrinsic("description");
    }

    @Nullable
    public ErrorHandling getErrorHandling() {
        String value = m_commanderObject.getIntrinsic("errorHandling");
        ErrorHandling result = null;
        // An empty value gives null, so null means no stored value, not a default mode.
        if (!StringUtil.isEmpty(value)) {
            // The text must match an ErrorHandling constant name exactly and with the same case,
            // or valueOf throws IllegalArgumentException.
            result = ErrorHandling.valueOf(value);
        }
        return result;
    }

    @Nullable
    public ExclusiveMode getExclusiveMode() {
        String value = m_commanderObject.getIntrinsic("exclusiveMode");
        ExclusiveMode result = null;
        if (!StringUtil.isEmpty(value)) {
            // Same mapping as error handling: exact constant name required, and unknown non-empty
            // text throws instead of giving null.
            result = ExclusiveMode.valueOf(value);
        }
        return result;
    }

    @Nullable
    public Long getId() {
        // The id is stored under "stepId", which getObjectId also reads.
        String value = m_commanderObject.getIntrinsic("stepId");
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        try {
            // "12" gives 12; text that is not a whole number, or a value beyond the long range,
            // throws and becomes null.
            return Long.parseLong(value);
        } catch (NumberFormatException ignore) {
            return null;
        }
    }

    @NonNls @Nullable
    public String getImpersonationCredentialPath() {
        // Read from the "credentialName" key, as procedures do.
        return m_commanderObject.getIntrinsic("credentialName");
    }

    @NonNls @Nullable
    public String getLastModifiedBy() {
        return m_commanderObject.getIntrinsic("lastModifiedBy");
    }

    @NonNls @Nullable
    public String getLogFileName() {
        return m_commanderObject.getIntrinsic("logFileName");
    }

    @NonNls @Nullable
    public String getModifyTime() {
        return m_commanderObject.getIntrinsic("modifyTime");
    }

    @NonNls @Nullable
    public String getName() {
        // The step's name is stored under "stepName".
        return m_commanderObject.getIntrinsic("stepName");
    }

    @NonNls
    public String getObjectId() {
        // Uses the unparsed id text, so "12" gives "procedureStep-12".
        return "procedureStep-" + m_commanderObject.getIntrinsic("stepId");
    }

    @NonNls @Nullable
    public String getOwner() {
        return m_commanderObject.getIntrinsic("owner");
    }

    @NonNls @Nullable
    public String getPostLogFileName() {
        return m_commanderObject.getIntrinsic("postLogFileName");
    }

    @NonNls @Nullable
    public String getPostProcessor() {
        return m_commanderObject.getIntrinsic("postProcessor");
    }

    @NonNls @Nullable
    public String getPrecondition() {
        return m_commanderObject.getIntrinsic("precondition");
    }

    @NonNls @Nullable
    public String getProcedureName() {
        return m_commanderObject.getIntrinsic("procedureName");
    }

    @NonNls @Nullable
    public String getProjectName() {
        return m_commanderObject.getIntrinsic("projectName");
    }

    @Nullable
    public Long getPropertySheetId() {
        // Parsed like getId: empty gives null, and malformed or out-of-range text also gives null.
        String value = m_commanderObject.getIntrinsic("propertySheetId");
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ignore) {
            return null;
        }
    }

    @Nullable
    public ReleaseMode getReleaseMode() {
        String value = m_commanderObject.getIntrinsic("releaseMode");
        ReleaseMode result = null;
        if (!StringUtil.isEmpty(value)) {
            // Exact constant name required; an unknown non-empty value throws
            // IllegalArgumentException.
            result = ReleaseMode.valueOf(value);
        }
        return result;
    }

    @NonNls @Nullable
    public String getResourceName() {
        return m_commanderObject.getIntrinsic("resourceName");
    }

    @NonNls @Nullable
    public String getShell() {
        return m_commanderObject.getIntrinsic("shell");
    }

    @NonNls @Nullable
    public String getSubprocedure() {
        return m_commanderObject.getIntrinsic("subprocedure");
    }

    @NonNls @Nullable
    public String getSubproject() {
        return m_commanderObject.getIntrinsic("subproject");
    }

    @NonNls @Nullable
    public String getTimeLimit() {
        // Returned as raw text, not a number, and only meaningful together with getTimeLimitUnits.
        return m_commanderObject.getIntrinsic("timeLimit");
    }

    @Nullable
    public TimeLimitUnits getTimeLimitUnits() {
        String value = m_commanderObject.getIntrinsic("timeLimitUnits");
        TimeLimitUnits result = null;
        if (!StringUtil.isEmpty(value)) {
            // Maps the unit text to a TimeLimitUnits constant by exact name; empty gives null and
            // unknown text throws.
            result = TimeLimitUnits.valueOf(value);
        }
        return result;
    }

    @NonNls @Nullable
    public String getWorkingDirectory() {
        return m_commanderObject.getIntrinsic("workingDirectory");
    }

    @NonNls @Nullable
    public String getWorkspaceName() {
        return m_commanderObject.getIntrinsic("workspaceName");
    }

    @Nullable
    public Boolean isExclusive() {
        String value = m_commanderObject.getIntrinsic("exclusive");
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        // "1" gives true, any other non-empty text such as "0" gives false, and empty gives null,
        // so the flag has three states.
        return "1".equals(value);
    }

    @Nullable
    public Boolean isReleaseExclusive() {
        String value = m_commanderObject.getIntrinsic("releaseExclusive");
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        // Same three-state rule as isExclusive: "1", other non-empty text, or empty.
        return "1".equals(value);
    }

    @Nullable
    public Boolean isParallel() {
        String value = m_commanderObject.getIntrinsic("parallel");
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        // Only "1" means parallel; "true" would give false.
        return "1".equals(value);
    }

    @Nullable
    public Boolean isAlwaysRun() {
        String value = m_commanderObject.getIntrinsic("alwaysRun");
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        // Empty gives null rather than false, so callers must pick their own default.
        return "1".equals(value);
    }

    @Nullable
    public Boolean isBroadcast() {
        String value = m_commanderObject.getIntrinsic("broadcast");
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        // Follows the same three-state rule as the other flags.
        return "1".equals(value);
    }
}
