package com.ralvibex.domain;

import com.ralvibex.infoset.InfosetViews;

/**
 * A step of a running job.
 */
public interface JobStep extends Entity {
    /**
     * The view a step is rendered in by getStep.
     */
    interface GetStep extends InfosetViews.Details {
    }
}
