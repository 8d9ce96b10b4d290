package com.ralvibex.domain;

import com.ralvibex.infoset.InfosetViews;

/**
 * The view of one job step with where it stands in its job.
 */
public interface StepDetails extends InfosetViews.Details {
}
