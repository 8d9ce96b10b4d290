package com.ralvibex.export;

import org.jetbrains.annotations.Nullable;

/**
 * What the header of an export file tells: the schema version it was written with, the passkey
 * fingerprint of its server, and the path of the one object it holds (or the name of the job),
 * none for a full export.
 */
public class ExportInfo {
    @Nullable private final String m_version;
    @Nullable private final String m_passkeyFingerprint;
    @Nullable private final String m_path;
    @Nullable private final String m_jobName;

    public ExportInfo(@Nullable String version, @Nullable String passkeyFingerprint, @Nullable String path,
                      @Nullable String jobName) {
        m_version = version;
        m_passkeyFingerprint = passkeyFingerprint;
        m_path = path;
        m_jobName = jobName;
    }

    @Nullable
    public String getVersion() {
        return m_version;
    }

    @Nullable
    public String getPasskeyFingerprint() {
        return m_passkeyFingerprint;
    }

    @Nullable
    public String getPath() {
        return m_path;
    }

    @Nullable
    public String getJobName() {
        return m_jobName;
    }
}
