package com.ralvibex.util;

import com.ralvibex.log.LogUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A request to shut the server down, run from a queue: it hands the request to the hook that the
 * server's start installed, which stops the server, and restarts it when asked.
 */
public class WrapperShutdown implements Runnable {
    /**
     * What shuts the server down.
     */
    public interface Hook {
        /**
         * @param force   true to exit at once, without stopping the server's services
         * @param restart true to start the server again afterwards
         */
        void shutdown(boolean force, boolean restart);
    }

    @Nullable private static volatile Hook s_hook;

    private final boolean m_force;
    private final boolean m_restart;

    public WrapperShutdown(boolean force, boolean restart) {
        m_force = force;
        m_restart = restart;
    }

    /**
     * Installs the hook that shuts the server down.
     */
    public static void setHook(@Nullable Hook hook) {
        s_hook = hook;
    }

    /**
     * Removes the hook, unless another has taken its place.
     */
    public static void removeHook(@NotNull Hook hook) {
        if (s_hook == hook) {
            s_hook = null;
        }
    }

    @Override
    public void run() {
        Hook hook = s_hook;
        if (hook == null) {
            LogUtil.serverStatus.warn("Shutdown requested, but nothing can shut this server down");
            return;
        }
        LogUtil.serverStatus.info("Shutting the server down%s%s", m_force ? " at once" : "", m_restart ? " to restart it" : "");
        hook.shutdown(m_force, m_restart);
    }
}
