/*
 * Walks an infoset as a listener and stamps one fixed revision id on each application, tier map,
 * tier mapping, environment template tier map or environment template tier mapping it meets. The
 * type checks run in order and the first match wins. Objects of any other type pass through
 * untouched. Every object, stamped or not, is returned as it came, so the listener drops nothing
 * from the copy.
 */
package com.ralvibex.commander.dao;

import com.ralvibex.domain.ApplicationImpl;
import com.ralvibex.domain.EnvironmentTemplateTierMap;
import com.ralvibex.domain.EnvironmentTemplateTierMapping;
import com.ralvibex.domain.TierMap;
import com.ralvibex.domain.TierMapping;
import com.ralvibex.infoset.DefaultInfosetListener;
import com.ralvibex.infoset.InfosetContext;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Ties the objects of a rendered copy to a stored revision: each that keeps a revision id gets
 * the revision's.
 */
public class EntityRevisionExportListener extends DefaultInfosetListener {
    /**
     * Set once in the constructor and given to every matching object this listener sees.
     */
    @NotNull private final UUID m_revisionId;

    public EntityRevisionExportListener(@NotNull UUID revisionId) {
        m_revisionId = revisionId;
    }

    @Nullable
    @Override
    public <T> T acceptObject(@NotNull InfosetContext context, @NotNull T object, @NotNull String name) {
        if (object instanceof ApplicationImpl) {
            ((ApplicationImpl) object).setRevisionId(m_revisionId);
        } else if (object instanceof TierMap) {
            ((TierMap) object).setRevisionId(m_revisionId);
        } else if (object instanceof TierMapping) {
            ((TierMapping) object).setRevisionId(m_revisionId);
        } else if (object instanceof EnvironmentTemplateTierMap) {
            ((EnvironmentTemplateTierMap) object).setRevisionId(m_revisionId);
        } else if (object instanceof EnvironmentTemplateTierMapping) {
            ((EnvironmentTemplateTierMapping) object).setRevisionId(m_revisionId);
        }
        // Always returns the same instance it was given.
        return object;
    }
}
