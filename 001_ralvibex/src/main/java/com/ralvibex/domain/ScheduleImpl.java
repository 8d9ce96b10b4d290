package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.persistence.EntityType;

/**
 * The schedule entity; its mapping comes with the schedules.
 */
public final class ScheduleImpl {
    public static final EntityType TYPE = Type.schedule;

    private ScheduleImpl() {
    }
}
