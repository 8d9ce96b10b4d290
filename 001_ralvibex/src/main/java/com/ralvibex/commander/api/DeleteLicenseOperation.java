/*
 * Deletes the license named by product and feature, then clears the license cache when the
 * operation reaches post. It has no API mapping of its own and carries the NoLicenseRequired
 * marker.
 */
package com.ralvibex.commander.api;

import com.ralvibex.license.NoLicenseRequired;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.SuccessWithoutResult;
import com.ralvibex.util.Triggerable;

import org.jetbrains.annotations.NotNull;

/**
 * Operation for deleting a license.
 */

@NoLicenseRequired
public class DeleteLicenseOperation extends AbstractLicenseOperation<LicenseArguments, Void> {

    @Lazywired
    private Triggerable m_clearLicenseCacheTrigger;

    public DeleteLicenseOperation() {
        super(LicenseArguments.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void perform(@NotNull OperationContext<LicenseArguments, Void> context) throws InterruptedException {
        super.perform(context);
        LicenseArguments args = context.getArguments();
        // loadLicense receives the DELETE mode, and the loaded license goes straight to the
        // factory's delete.
        m_licenseFactory.delete(loadLicense(context, CrudMode.DELETE, args.getProductName(), args.getFeatureName()));
        context.setOutcome(new SuccessWithoutResult());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void post(@NotNull OperationContext<LicenseArguments, Void> context) throws InterruptedException {
        super.post(context);

        // The cache is cleared in post, after perform has deleted the license, so stale entries
        // are dropped only once the delete is done.
        m_clearLicenseCacheTrigger.trigger();
    }

    /**
     * Lets the cache trigger be supplied directly instead of through lazy wiring.
     */
    public void setClearLicenseCacheTrigger(Triggerable clearLicenseCacheTrigger) {
        this.m_clearLicenseCacheTrigger = clearLicenseCacheTrigger;
    }
}
