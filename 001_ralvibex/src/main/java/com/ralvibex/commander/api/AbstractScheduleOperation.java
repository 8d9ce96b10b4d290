/*
 * Ties schedule operations to the schedule entity type for any Arguments type, and gives
 * subclasses a schedule factory that this class never assigns itself.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ScheduleFactory;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on a schedule.
 */
abstract class AbstractScheduleOperation<A extends Arguments, R> extends EntityCrudSupport<A, R> {
    @Lazywired
    protected ScheduleFactory m_scheduleFactory;

    protected AbstractScheduleOperation(@NotNull Class<A> argumentsClass) {
        super(argumentsClass, Type.schedule);
    }
}
