/*
 * Ties gateway operations to the gateway entity type for any Arguments type, and gives subclasses
 * a gateway factory field that this class itself never assigns.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.GatewayFactory;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on a gateway.
 */
abstract class AbstractGatewayOperation<A extends Arguments, R> extends EntityCrudSupport<A, R> {
    @Lazywired
    protected GatewayFactory m_gatewayFactory;

    protected AbstractGatewayOperation(@NotNull Class<A> argumentsClass) {
        super(argumentsClass, Type.gateway);
    }
}
