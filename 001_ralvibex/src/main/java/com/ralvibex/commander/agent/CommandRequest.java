package com.ralvibex.commander.agent;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * A step's command for an agent to run: the agent runs it with the shell in the working
 * directory, writes its output to the log file and then reports the exit code through the
 * finishCommand request, at the server URL in the session.
 */
public class CommandRequest {
    @Nullable private UUID m_jobStepId;
    @Nullable private String m_command;
    @Nullable private String m_shell;
    @Nullable private String m_workingDirectory;
    @Nullable private String m_logFileName;
    @Nullable private String m_sessionId;
    @Nullable private String m_serverUrl;

    @Nullable
    public UUID getJobStepId() {
        return m_jobStepId;
    }

    public void setJobStepId(@Nullable UUID jobStepId) {
        m_jobStepId = jobStepId;
    }

    @Nullable
    public String getCommand() {
        return m_command;
    }

    public void setCommand(@Nullable String command) {
        m_command = command;
    }

    /**
     * The shell, or null for the agent's default ("sh -c").
     */
    @Nullable
    public String getShell() {
        return m_shell;
    }

    public void setShell(@Nullable String shell) {
        m_shell = shell;
    }

    @Nullable
    public String getWorkingDirectory() {
        return m_workingDirectory;
    }

    public void setWorkingDirectory(@Nullable String workingDirectory) {
        m_workingDirectory = workingDirectory;
    }

    /**
     * The step's log, relative to the working directory.
     */
    @Nullable
    public String getLogFileName() {
        return m_logFileName;
    }

    public void setLogFileName(@Nullable String logFileName) {
        m_logFileName = logFileName;
    }

    @Nullable
    public String getSessionId() {
        return m_sessionId;
    }

    public void setSessionId(@Nullable String sessionId) {
        m_sessionId = sessionId;
    }

    /**
     * Where the agent reports to: the setting "server.url".
     */
    @Nullable
    public String getServerUrl() {
        return m_serverUrl;
    }

    public void setServerUrl(@Nullable String serverUrl) {
        m_serverUrl = serverUrl;
    }
}
