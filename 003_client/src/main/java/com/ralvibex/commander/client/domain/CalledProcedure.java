/*
 * Actual parameters and steps of the procedure a JobStep calls, each as a collection.
 */
package com.ralvibex.commander.client.domain;

import java.util.Collection;

public interface CalledProcedure {
    public Collection<ActualParameter> getActualParameters();

    public Collection<JobStep> getSteps();
}
