/*
 * Exposes an internal PUT on the server resource that pauses or resumes the step scheduler.
 * perform reads the required boolean argument, unboxes it and passes it to the injected Pausable,
 * then reports success with no result. Access requires modify privilege on the system object of
 * type test.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.service.Pausable;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Pause or unpause the scheduler.",
        hidden = Hidden.internal
)
@Permission(
        type = SystemObject.class,
        systemType = "test",
        privilege = Privilege.modify
)
@RestMapping(
        method = HttpMethod.PUT,
        value = "/server",
        parameters = "request=pauseScheduler",
        resource = "server"
)
public class PauseSchedulerOperation extends ApiOperationSupport<PauseSchedulerArguments, Void> {

    /**
     * Receives the pause flag; it must be wired in before perform runs, because it is dereferenced
     * without a null check.
     */
    @Lazywired
    private Pausable m_stepScheduler;

    public PauseSchedulerOperation() {
        super(PauseSchedulerArguments.class);
    }

    @Override
    @Transactional(propagation = Propagation.SUPPORTS, readOnly = true)
    public void perform(@NotNull OperationContext<PauseSchedulerArguments, Void> context)
            throws InterruptedException {

        super.perform(context);

        // The flag is forwarded unchanged: true pauses and false resumes.
        boolean paused = ConvertUtil.unbox(context.getArguments().isPaused());
        m_stepScheduler.pause(paused);

        // Success is reported only after pause returns without throwing.
        context.setOutcome(new SuccessWithoutResult());
    }
}
