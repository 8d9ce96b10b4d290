package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A part of a mail message taken from a file uploaded with the request: the upload's part name,
 * the file name the part is given, and for an inline part the content id it is referred to by.
 */
public class MailPart {
    @Nullable private final String m_partName;
    @Nullable private final String m_fileName;
    @Nullable private final String m_contentId;

    public MailPart(@Nullable String partName, @Nullable String fileName, @Nullable String contentId) {
        m_partName = partName;
        m_fileName = fileName;
        m_contentId = contentId;
    }

    @Nullable
    public String getPartName() {
        return m_partName;
    }

    /**
     * The file name, else the part name.
     */
    @NotNull
    public String getFileName() {
        return m_fileName != null ? m_fileName : String.valueOf(m_partName);
    }

    @Nullable
    public String getContentId() {
        return m_contentId;
    }

    @Override
    public String toString() {
        return m_partName + (m_fileName == null ? "" : " (" + m_fileName + ")");
    }
}
