/*
 * Puts dynamic proxies over a job and its steps that answer as Job or JobStep and also as the
 * OfJob or OfStep view. The handler intercepts getSteps and getCalledProcedure and wraps each
 * child step in a new proxy, so the whole step tree reached through the result stays proxied.
 * Every other call, including equals, hashCode and toString, is forwarded to the wrapped object by
 * reflection.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A job, or one of its steps, seen only as far as the tree of its steps goes: ids, names and
 * statuses.
 */
public final class JobStructure implements InvocationHandler {
    /**
     * What a job shows of itself.
     */
    public interface OfJob {
        @Infoset(name = "jobStep", unwrap = true)
        @Nullable
        List<JobStep> getSteps();

        @Infoset
        @NotNull
        JobStatus getStatus();
    }

    /**
     * What a step shows of itself.
     */
    public interface OfStep {
        @Infoset(name = "stepName")
        @NotNull
        String getName();

        @Infoset
        @NotNull
        JobStatus getStatus();

        @Infoset
        @Nullable
        JobStepImpl.CalledProcedure getCalledProcedure();
    }

    @NotNull private final Object m_target;

    private JobStructure(@NotNull Object target) {
        m_target = target;
    }

    @NotNull
    public static Job of(@NotNull Job job) {
        // The proxy implements both Job and OfJob. The cast to Job holds because Job is one of the
        // listed interfaces.
        return (Job) Proxy.newProxyInstance(Job.class.getClassLoader(), new Class<?>[] {Job.class, OfJob.class},
                new JobStructure(job));
    }

    @Nullable
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if ("getSteps".equals(method.getName()) || "getCalledProcedure".equals(method.getName())) {
            // Both intercepted methods rebuild the step list from the target. The target is cast
            // to JobStepContainer, so a target that is not one fails here with a
            // ClassCastException.
            List<JobStep> steps = ((JobStepContainer) m_target).getSteps();
            List<JobStep> structures = steps == null ? null : steps.stream().map(step -> (JobStep) Proxy.newProxyInstance(
                    JobStep.class.getClassLoader(), new Class<?>[] {JobStep.class, OfStep.class},
                    new JobStructure(step))).collect(Collectors.toList());
            // getSteps returns the proxied list, or null when the target has no list.
            // getCalledProcedure returns null for a null or empty list, and otherwise a
            // CalledProcedure built from the proxied steps.
            return "getSteps".equals(method.getName()) ? structures
                    : structures == null || structures.isEmpty() ? null : new JobStepImpl.CalledProcedure(structures);
        }
        try {
            return method.invoke(m_target, args);
        } catch (InvocationTargetException e) {
            // Unwraps the reflective wrapper so that callers see the exception the target itself
            // threw.
            throw e.getTargetException();
        }
    }
}
