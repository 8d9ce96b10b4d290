/*
 * Lists every application tier in one application, loaded from the project and application names
 * in the REST path. The required application is resolved first, and a missing one stops the
 * operation before any query runs. The application factory then streams its tiers, and the
 * operation copies them into a list returned with the Details view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ApplicationFactory;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.ApplicationTier;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Retrieve all application tiers in an application.", mode = CrudMode.READ)
@RestMapping(value = "/projects/{projectName}/applications/{applicationName}/applicationTiers", resource = "applicationTier")
public class GetApplicationTiersOperation
        extends EntityCrudSupport<GetApplicationArguments, Collection<ApplicationTier>> {

    @Lazywired
    private ApplicationFactory m_applicationFactory;

    public GetApplicationTiersOperation() {
        // Takes its container chain from the application-tier type, so the entity locator knows
        // which path segments identify the parent application.
        super(GetApplicationArguments.class, Type.applicationTier.getContainers());
        setMode(CrudMode.READ);
    }

    @Transactional(readOnly = true)
    @Override
    public void perform(
            @NotNull OperationContext<GetApplicationArguments, Collection<ApplicationTier>> context)
            throws InterruptedException {
        super.perform(context);

        // Resolves the application named in the arguments and fails the operation if it cannot be
        // found.
        Application application = m_entityLocator.loadRequired(context);
        Collection<ApplicationTier> result = new ArrayList<>();
        // try-with-resources closes the results iterator even if copying a tier throws.
        try (ResultsIterator<ApplicationTier> tiers = m_applicationFactory.findTiers(context, application)) {
            for (ApplicationTier tier : tiers) {
                result.add(tier);
            }
        }
        // The Details view picks which tier fields are written into the response.
        context.setOutcome(new SuccessWithResult<Collection<ApplicationTier>>(result, InfosetViews.Details.class));
    }
}
