/*
 * Fixes BaseCallback's type argument to a single Schedule value.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.Schedule;

public interface ScheduleCallback extends BaseCallback<Schedule> {}
