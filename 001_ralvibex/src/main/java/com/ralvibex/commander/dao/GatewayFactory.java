package com.ralvibex.commander.dao;

import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Gateway;
import com.ralvibex.domain.GatewayImpl;
import com.ralvibex.util.Lazywired;

import java.util.UUID;

import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * Makes and deletes gateways.
 */
public class GatewayFactory {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private PlatformTransactionManager m_transactionManager;

    @NotNull
    public Gateway create(@NotNull String name) {
        return m_dao.store(new GatewayImpl(name));
    }

    /**
     * Deletes the gateways marked for deletion.
     */
    public void deleteMarked() {
        for (Object gateway : m_dao.criteria(GatewayImpl.class).add(Restrictions.isNotNull("deleted")).list()) {
            m_dao.delete(gateway);
        }
    }

    /**
     * Waits until the gateway is gone, each look in a transaction of its own.
     *
     * @param timeout seconds to wait at most, or null to wait until it is
     */
    public void waitForDeleteToComplete(@Nullable Long timeout, @NotNull UUID gatewayId) throws InterruptedException {
        ZoneFactory.waitForDelete(m_transactionManager, m_dao, GatewayImpl.class, timeout, gatewayId);
    }
}
