/*
 * Loads one license, identified by product name and feature name, inside a read-only transaction
 * and returns it with the top-level infoset view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.domain.License;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.license.NoLicenseRequired;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = true)
@NoLicenseRequired
public class GetLicenseOperation extends AbstractLicenseOperation<LicenseArguments, License> {

    public GetLicenseOperation() {
        super(LicenseArguments.class);
    }

    @Override
    public void perform(@NotNull OperationContext<LicenseArguments, License> context) throws InterruptedException {
        super.perform(context);
        final LicenseArguments args = context.getArguments();

        // The assert records the expectation that loadLicense yields a license rather than null;
        // with assertions disabled, a null would flow straight into the outcome.
        final License license = loadLicense(context, CrudMode.READ, args.getProductName(), args.getFeatureName());
        assert license != null;
        context.setOutcome(new SuccessWithResult<>(license, InfosetViews.TopLevel.class));
    }

}
