package com.ralvibex.timer;

import com.ralvibex.log.Log;
import com.ralvibex.log.LogLevel;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Measures the time a named piece of work takes, from its creation. Each time logged counts in the
 * statistics of its name twice: in the server's times, since the start or their last reset, and in
 * the lap times, since their own last reset.
 */
public class Timer {
    private static final Map<String, TimerStatistics> s_serverTimes = new ConcurrentHashMap<>();
    private static final Map<String, TimerStatistics> s_lapTimes = new ConcurrentHashMap<>();

    @NotNull private final String m_name;
    private final long m_start = System.nanoTime();

    public Timer(@NotNull String name) {
        m_name = name;
    }

    /**
     * Logs the time since the timer was made, for debugging.
     */
    public void logElapsed(@NotNull Log log) {
        logElapsed(log, LogLevel.DEBUG);
    }

    /**
     * Logs the time since the timer was made, at the level, and counts it in the statistics.
     */
    public void logElapsed(@NotNull Log log, @NotNull LogLevel level) {
        long millis = (System.nanoTime() - m_start) / 1_000_000;
        s_serverTimes.computeIfAbsent(m_name, name -> new TimerStatistics()).add(millis);
        s_lapTimes.computeIfAbsent(m_name, name -> new TimerStatistics()).add(millis);
        log.log(level, m_name + " took " + millis + " ms");
    }

    public static void visitServerTimes(@NotNull TimerDataSetVisitor visitor) {
        visit(s_serverTimes, visitor);
    }

    public static void visitLapTimes(@NotNull TimerDataSetVisitor visitor) {
        visit(s_lapTimes, visitor);
    }

    public static void resetTimes() {
        s_serverTimes.clear();
    }

    public static void resetLapTimes() {
        s_lapTimes.clear();
    }

    private static void visit(@NotNull Map<String, TimerStatistics> times, @NotNull TimerDataSetVisitor visitor) {
        new TreeMap<>(times).forEach((name, statistics) -> statistics.visit(name, visitor));
    }

    /**
     * The times of one name: how many, their total, the shortest and the longest.
     */
    private static final class TimerStatistics {
        private long m_count;
        private long m_total;
        private long m_min = Long.MAX_VALUE;
        private long m_max;

        synchronized void add(long millis) {
            m_count++;
            m_total += millis;
            m_min = Math.min(m_min, millis);
            m_max = Math.max(m_max, millis);
        }

        synchronized void visit(@NotNull String name, @NotNull TimerDataSetVisitor visitor) {
            visitor.visitTimer(name, m_count, m_total, m_min, m_max);
        }
    }
}
