package com.ralvibex.persistence;

import org.jetbrains.annotations.NotNull;

/**
 * The property paths of the server's objects.
 */
public final class Paths {
    private Paths() {
    }

    /**
     * The path of the collection of projects.
     */
    @NotNull
    public static String projects() {
        return "/projects";
    }

    /**
     * The path of the project of the name.
     */
    @NotNull
    public static Path project(@NotNull String projectName) {
        return new Path(projects() + "/" + projectName);
    }

    /**
     * The path of the job of the name.
     */
    @NotNull
    public static String job(@NotNull String jobName) {
        return "/jobs/" + jobName;
    }
}
