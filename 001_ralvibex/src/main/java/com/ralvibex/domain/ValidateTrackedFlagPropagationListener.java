package com.ralvibex.domain;

import com.ralvibex.infoset.DefaultInfosetListener;
import com.ralvibex.infoset.InfosetContext;
import com.ralvibex.infoset.InfosetEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks, while a project is rendered, that every trackable object in it has the project's
 * tracked flag; the first trackable object rendered is the project.
 */
public class ValidateTrackedFlagPropagationListener extends DefaultInfosetListener {
    @Nullable private Boolean m_tracked;
    private boolean m_success = true;

    @Override
    public void onEvent(@NotNull InfosetContext context, @NotNull InfosetEvent event) throws InterruptedException {
        if (event.getType() == InfosetEvent.Type.OBJECT_BEGIN && event.getObject() instanceof Trackable) {
            boolean tracked = ((Trackable) event.getObject()).isTracked();
            if (m_tracked == null) {
                m_tracked = tracked;
            } else if (m_tracked != tracked) {
                m_success = false;
            }
        }
    }

    /**
     * Whether no object rendered so far differs from the project.
     */
    public boolean getSuccess() {
        return m_success;
    }
}
