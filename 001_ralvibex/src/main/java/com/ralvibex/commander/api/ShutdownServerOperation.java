/*
 * Handles a shutdown request in one of two ways. In a cluster, it sends a message to the cluster
 * manager queue carrying the force and restart flags and this node's IP address. Otherwise, it
 * submits a `WrapperShutdown` task to the API execute queue. Either way, the call reports success
 * without a result once the request is sent or queued.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.license.NoLicenseRequired;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.BootstrapOperation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.queue.ExecuteQueue;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.NetUtil;
import com.ralvibex.util.OperationPriority;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;
import com.ralvibex.util.SystemUtil;
import com.ralvibex.util.WrapperShutdown;

import java.util.concurrent.TimeUnit;

import org.apache.activemq.artemis.api.core.ActiveMQException;
import org.apache.activemq.artemis.api.core.Message;
import org.apache.activemq.artemis.api.core.client.ClientProducer;
import org.apache.activemq.artemis.api.core.client.ClientSession;
import org.jetbrains.annotations.NotNull;

@Api(
    description = "Shut down the Commander server."
)
@NoLicenseRequired
@Permission(
    privilege = Privilege.modify,
    type = SystemObject.class,
    systemType = "admin"
)
@RestMapping(
    method = HttpMethod.POST,
    resource = "server",
    value = "/server/shutdown"
)
public class ShutdownServerOperation
extends ApiOperationSupport<ShutdownServerArguments, Void>
implements BootstrapOperation{

    private static final Log log = LogFactory.getLog(ShutdownServerOperation.class);

    @Lazywired
    private ClientProducer m_activeMQProducer;

    @Lazywired
    private ClientSession m_activeMQSession;

    @Lazywired
    private ExecuteQueue m_apiQueue;

    public ShutdownServerOperation() {
        super(ShutdownServerArguments.class);
    }

    @Override
    public void perform(@NotNull OperationContext<ShutdownServerArguments, Void> context)
    throws InterruptedException {
        super.perform(context);
        final ShutdownServerArguments args = context.getArguments();
        // Missing flags become plain booleans here, so the message and the task always get
        // definite values.
        final boolean force = ConvertUtil.unbox(args.getForce());
        final boolean restart = ConvertUtil.unbox(args.getRestart());
        if (SystemUtil.isCluster()) {
            // `createMessage(false)` makes a non-durable message whose body holds only an empty
            // string; the flags travel as message properties.
            Message message = m_activeMQSession.createMessage(false);
            message.getBodyBuffer().writeString("");
            message.putBooleanProperty("force", force);
            message.putBooleanProperty("restart", restart);
            // The sending node is identified by its IP address.
            message.putStringProperty("nodeId", NetUtil.getIPAddress());
            // Expiry is set one day ahead, 86,400,000 ms past the current time, so the message
            // expires if it is not consumed within that day.
            message.setExpiration(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1L));
            try {
                m_activeMQProducer.send("/queue/clusterManager", message);
            } catch (ActiveMQException e) {
                // A send failure is logged and reported to the caller as an error.
                log.error(e);
                throw new IllegalStateException("Failed to send the shutdown request to the cluster manager", e);
            }
        } else {
            // Queue the shutdown instead of calling it directly.
            m_apiQueue.submit(new WrapperShutdown(force, restart));
        }
        context.setOutcome(new SuccessWithoutResult());
    }

    /**
     * Returns the numeric value of the high operation priority for this operation.
     */
    @NotNull
    public Integer getPriority() {
        return OperationPriority.high.getNumericValue();
    }
}
