/*
 * Deletes a flow runtime by ID in two phases. perform runs the superclass step and loads the
 * runtime. If the runtime is not already marked, perform sets its deleted byte to 1, and in either
 * case it stores a wake-up flag and the runtime's ID in the context. post then reads that flag,
 * triggers the background deleter and waits, passing the context's timeout, for the flow runtime
 * factory to report the delete complete. The context properties are the only channel between the
 * two methods, so perform must run before post.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.commander.dao.FlowRuntimeFactory;
import com.ralvibex.domain.FlowRuntime;
import com.ralvibex.domain.Project;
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

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

@Api(description = "Deletes a flow runtime", hidden = Hidden.internal, mode = CrudMode.DELETE)
@Permission(privilege = Privilege.modify, type = Project.class)
@RestMapping(value = "/flowRuntimes/{flowRuntimeId}", method = HttpMethod.DELETE)
public class DeleteFlowRuntimeOperation extends AbstractFlowRuntimeOperation<FlowRuntimeArguments, Void> {
    private static final Log log = LogFactory.getLog(DeleteFlowRuntimeOperation.class);

    /**
     * Used only in post, to wait on the delete of the runtime whose ID perform stored.
     */
    @Lazywired
    private FlowRuntimeFactory m_flowRuntimeFactory;

    @Lazywired
    private Triggerable m_backgroundDeleter;

    public DeleteFlowRuntimeOperation() {
        super(FlowRuntimeArguments.class);
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull final OperationContext<FlowRuntimeArguments, Void> context) throws InterruptedException {
        super.perform(context);
        final FlowRuntime flowRuntime = m_entityLocator.load(context);
        // A runtime that cannot be found ends with success and no context properties set, so post
        // finds no wake-up flag.
        if (flowRuntime == null) {
            context.setOutcome(new SuccessWithoutResult());
            return;
        }
        context.setProperty(ArgumentName.wakeupBackgroundDeleter, true);
        context.setProperty(ArgumentName.flowRuntimeId, flowRuntime.getId());

        // A runtime that is already marked keeps its state, but the flag and ID above are still
        // stored, so post still wakes the deleter and waits.
        if (!flowRuntime.isMarkedForDelete()) {
            if (log.isDebugEnabled()) {
                log.debug("Marking flowRuntime '%s' for deletion", flowRuntime.getName());
            }
            flowRuntime.setDeleted((byte) 1);
        }

        context.setOutcome(new SuccessWithoutResult());
    }

    @Override
    public void post(@NotNull final OperationContext<FlowRuntimeArguments, Void> context) throws InterruptedException {
        super.post(context);

        if (ConvertUtil.unbox(context.<Boolean>getProperty(ArgumentName.wakeupBackgroundDeleter))) {
            m_backgroundDeleter.trigger();

            final UUID flowRuntimeId = context.getProperty(ArgumentName.flowRuntimeId);
            assert flowRuntimeId != null;
            m_flowRuntimeFactory.waitForDeleteToComplete(context.getTimeout(), flowRuntimeId);
        }
    }
}
