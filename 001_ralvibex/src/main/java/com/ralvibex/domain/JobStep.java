package com.ralvibex.domain;

import com.ralvibex.infoset.InfosetViews;

import org.jetbrains.annotations.Nullable;

/**
 * A step of a running job.
 */
public interface JobStep extends Entity {
    /**
     * The view a step is rendered in by getStep.
     */
    interface GetStep extends InfosetViews.Details {
    }

    /**
     * The procedure step it runs, if any.
     */
    @Nullable
    ProcedureStep getProcedureStep();

    /**
     * The process step it runs, if any.
     */
    @Nullable
    ProcessStep getProcessStep();

    /**
     * The procedure it runs, for a step that calls one.
     */
    @Nullable
    Procedure getProcedure();

    /**
     * The process it runs, for a step that calls one.
     */
    @Nullable
    Process getProcess();

    /**
     * The name of the resource it runs on.
     */
    @Nullable
    String getResourceName();
}
