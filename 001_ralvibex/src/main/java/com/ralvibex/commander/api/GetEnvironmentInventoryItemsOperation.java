/*
 * Returns every inventory item of one environment as a list. perform loads the environment from
 * the request arguments and opens a results iterator from the environment factory, passing the
 * operation context. It drains the iterator into an ArrayList and sets that list, rendered with
 * the Details view, as the outcome. The iterator is closed before the outcome is set.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.dao.EnvironmentFactory;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.EnvironmentInventoryItem;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Retrieve all inventory items for a given environment", mode = CrudMode.READ)
@Permission(privilege = Privilege.read, modes = CrudMode.READ, type = Environment.class)
@RestMapping(
        value = "/projects/{projectName}/environments/{environmentName}/inventoryItems",
        resource = "environmentInventoryItem")
public class GetEnvironmentInventoryItemsOperation extends EntityCrudSupport<EnvironmentArguments, Collection<EnvironmentInventoryItem>> {

    @Lazywired
    private EnvironmentFactory m_environmentFactory;

    public GetEnvironmentInventoryItemsOperation() {
        super(EnvironmentArguments.class);
        this.setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<EnvironmentArguments, Collection<EnvironmentInventoryItem>> context) throws InterruptedException {
        super.perform(context);
        Environment environment = m_entityLocator.loadRequired(context);
        // An environment with no items yields an empty list, not a null result.
        Collection<EnvironmentInventoryItem> result = new ArrayList<>();
        // Try-with-resources closes the iterator even if iteration throws. The items are copied
        // out first, so the outcome does not depend on an open iterator.
        try (ResultsIterator<EnvironmentInventoryItem> iterator = m_environmentFactory.findEnvironmentInventoryItems(context, environment)) {
            for (EnvironmentInventoryItem item : iterator) {
                result.add(item);
            }
        }
        context.setOutcome(new SuccessWithResult<>(result, InfosetViews.Details.class));
    }

}
