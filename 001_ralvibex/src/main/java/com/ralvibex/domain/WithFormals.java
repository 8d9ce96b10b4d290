package com.ralvibex.domain;

import com.ralvibex.infoset.InfosetViews;

/**
 * The view of state definitions that shows their formal parameters.
 */
public interface WithFormals extends InfosetViews.Base {
}
