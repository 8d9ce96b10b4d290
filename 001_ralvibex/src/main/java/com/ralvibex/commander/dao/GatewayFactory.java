package com.ralvibex.commander.dao;

import com.ralvibex.dao.Dao;
import com.ralvibex.dao.MarkedDeleter;
import com.ralvibex.domain.Gateway;
import com.ralvibex.domain.GatewayImpl;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.util.Lazywired;

import java.util.List;
import java.util.UUID;

import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * Makes and deletes gateways.
 */
public class GatewayFactory implements MarkedDeleter {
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
    @Override
    public boolean deleteMarked() {
        List<?> gateways = m_dao.criteria(GatewayImpl.class).add(Restrictions.isNotNull("deleted")).list();
        for (Object gateway : gateways) {
            m_dao.delete(gateway);
        }
        return !gateways.isEmpty();
    }

    @NotNull
    @Override
    public EntityType getDeletedType() {
        return GatewayImpl.TYPE;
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
