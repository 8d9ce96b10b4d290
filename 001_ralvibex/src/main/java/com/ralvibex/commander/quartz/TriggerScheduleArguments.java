package com.ralvibex.commander.quartz;

import com.ralvibex.util.Arguments;
import com.ralvibex.validation.RequiredId;

import java.util.UUID;

/**
 * The job a schedule launched, which has completed, and that schedule.
 */
public interface TriggerScheduleArguments extends Arguments {
    @RequiredId
    UUID getJobId();

    @RequiredId
    UUID getScheduleId();
}
