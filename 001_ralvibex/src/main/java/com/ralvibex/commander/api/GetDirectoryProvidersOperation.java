/*
 * Lists every directory provider record in a read-only transaction, sorted by its position
 * property, and returns the list as the result. The arguments carry no filter. The query is built
 * straight from the DAO's criteria for Type.directoryProvider.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.DirectoryProvider;
import com.ralvibex.security.Permission;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.Collection;

import org.hibernate.criterion.Order;
import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Retrieve all LDAP directory providers.",
        mode = CrudMode.READ)
@Permission(
        privilege = Privilege.read,

        type = SystemObject.class, systemType = "directory")
@RestMapping(value = "/directoryProviders",
        resource = "directoryProvider")
public class GetDirectoryProvidersOperation extends ApiOperationSupport<Arguments, Collection<DirectoryProvider>> {

    public GetDirectoryProvidersOperation() {
        super(Arguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<Arguments, Collection<DirectoryProvider>> context) throws InterruptedException {
        super.perform(context);
        // Ascending order on position puts a provider with position 1 before one with position 2.
        // setComment only labels the generated SQL and does not change which rows come back.
        context.setOutcome(
                new SuccessWithResult(
                        (m_dao.criteria(Type.directoryProvider)
                                .addOrder(Order.asc("position"))
                                .setComment("getDirectoryProviders").list())));
    }

    /**
     * Lazily injected and used only by perform to build the criteria query.
     */
    @Lazywired
    private Dao m_dao;
}
