/*
 * Deletes a gateway by name and requires modify privilege on the zones-and-gateways system object.
 * perform marks a found gateway as deleted and stores a wake-up flag and the gateway itself in the
 * context. post triggers the background deleter and then waits, passing the context timeout, for
 * the gateway factory to confirm the delete by the gateway's UUID. A gateway that is not found
 * leaves no flag set, and the call still reports success.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Gateway;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;
import com.ralvibex.util.Triggerable;

import org.jetbrains.annotations.NotNull;

/**
 * DeleteGateway
 */
@Api(
        description = "Deletes a gateway.",
        mode = CrudMode.DELETE
)
@Permission(
        privilege = Privilege.modify,
        type = SystemObject.class,
        systemType = "zonesAndGateways"
)
@RestMapping(
        value = "/gateways/{gatewayName}",
        method = HttpMethod.DELETE
)
public class DeleteGatewayOperation extends AbstractGatewayOperation<GatewayArguments, Void> {
    private static final Log log = LogFactory.getLog( DeleteGatewayOperation.class );

    @Lazywired
    private Triggerable m_backgroundDeleter;

    public DeleteGatewayOperation() {
        super( GatewayArguments.class );
        setMode( CrudMode.DELETE );
    }

    @Override
    public void perform( @org.jetbrains.annotations.NotNull final OperationContext<GatewayArguments, Void> context ) throws InterruptedException {
        super.perform( context );

        // loadOptional lets a gateway that is not found pass, so repeated deletes of the same name
        // report success.
        final Gateway gateway = m_entityLocator.loadOptional( context );
        if (gateway != null) {
            // The whole gateway object is stored rather than just an ID, because post reads its
            // UUID for the wait.
            context.setProperty( ArgumentName.wakeupBackgroundDeleter, true);
            context.setProperty(ArgumentName.gateway, gateway);

            // A gateway that is already marked is not marked again, but the flag above is still
            // set, so post still waits on the pending delete.
            if (!gateway.isMarkedForDelete()) {
                if (log.isDebugEnabled()) {
                    log.debug("Marking gateway '%s' for deletion", gateway.getName());
                }
                gateway.setDeleted((byte) 1);
            }
        }
        context.setOutcome(new SuccessWithoutResult());
    }

    @Override
    public void post( @org.jetbrains.annotations.NotNull final OperationContext<GatewayArguments, Void> context ) throws InterruptedException {
        super.post( context );

        if (ConvertUtil.unbox( context.<Boolean>getProperty(ArgumentName.wakeupBackgroundDeleter))) {
            m_backgroundDeleter.trigger();

            final Gateway gateway = context.getProperty(ArgumentName.gateway);
            assert gateway != null;

            final Byte deleted = gateway.getDeleted();
            assert deleted != null;

            m_gatewayFactory.waitForDeleteToComplete(context.getTimeout(), gateway.getUUID());
        }
    }

}
