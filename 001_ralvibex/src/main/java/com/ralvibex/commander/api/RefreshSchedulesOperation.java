/*
 * Reloads the server's schedules through ImportHelper while holding the write lock named quartz,
 * then reports success with no result. No license is required to run it.
 */
package com.ralvibex.commander.api;

import com.ralvibex.export.ImportHelper;
import com.ralvibex.license.NoLicenseRequired;
import com.ralvibex.lock.LockRequirement;
import com.ralvibex.lock.LockType;
import com.ralvibex.operation.DefaultOperation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * API operation to refresh schedules.
 */
@NoLicenseRequired
@LockRequirement(name = "quartz", type = LockType.write)
public class RefreshSchedulesOperation extends DefaultOperation<Arguments, Void> {
    @Lazywired
    private ImportHelper m_importHelper;

    @Override
    public void perform(@NotNull OperationContext<Arguments, Void> context) throws InterruptedException {
        super.perform(context);
        // All refresh work is delegated to ImportHelper; if it throws, no success outcome is set.
        m_importHelper.refreshSchedules(context);
        context.setOutcome(new SuccessWithoutResult());
    }
}
