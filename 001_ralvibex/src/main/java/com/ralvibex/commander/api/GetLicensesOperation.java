/*
 * Lists every stored license inside a read-only transaction. perform drains the license factory's
 * findAll iterator into a list, closes the iterator, and returns the list with the top-level
 * infoset view. No filtering, sorting or paging is applied, so the result holds as many entries as
 * findAll yields, possibly none.
 */
package com.ralvibex.commander.api;

import com.ralvibex.dao.LicenseFactory;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.License;
import com.ralvibex.domain.LicenseEntity;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.license.NoLicenseRequired;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.operation.TransactionalOperationSupport;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = true)
@NoLicenseRequired
public class GetLicensesOperation extends TransactionalOperationSupport<Arguments, Collection<License>> {
    @Lazywired
    private LicenseFactory m_licenseFactory;

    public GetLicensesOperation() {
        super(Arguments.class);
    }

    @Override
    public void perform(@NotNull OperationContext<Arguments, Collection<License>> context) throws InterruptedException {
        super.perform(context);
        Collection<License> result = new ArrayList<>();
        // try-with-resources closes the factory iterator even if copying fails; each LicenseEntity
        // is collected as a License.
        try (
                ResultsIterator<LicenseEntity> licenses = m_licenseFactory.findAll();
        ) {
            for (License license : licenses) {
                result.add(license);
            }
        }
        // The list is complete before the outcome is set, so the outcome never depends on the
        // closed iterator.
        context.setOutcome(new SuccessWithResult<>(result, InfosetViews.TopLevel.class));
    }
}
