/*
 * Specializes BaseCallback for a List of Schedule values.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.Schedule;

import java.util.List;

public interface ScheduleListCallback extends BaseCallback<List<Schedule>> {}
