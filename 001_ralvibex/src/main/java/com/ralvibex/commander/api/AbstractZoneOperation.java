/*
 * Ties zone operations to the zone entity type for any Arguments type, and gives subclasses a zone
 * factory field that this class never assigns.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ZoneFactory;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on a zone.
 */
abstract class AbstractZoneOperation<A extends Arguments, R> extends EntityCrudSupport<A, R> {
    @Lazywired
    protected ZoneFactory m_zoneFactory;

    protected AbstractZoneOperation(@NotNull Class<A> argumentsClass) {
        super(argumentsClass, Type.zone);
    }
}
