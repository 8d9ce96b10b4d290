package com.ralvibex.message;

import com.ralvibex.dao.Dao;
import com.ralvibex.domain.MessageImpl;
import com.ralvibex.setting.EcSettings;
import com.ralvibex.setting.Settings;
import com.ralvibex.util.Lazywired;

import java.util.List;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;

/**
 * Finds and deletes the messages stored for the broker.
 */
public class MessageFactory {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private Settings m_settings;

    /**
     * The messages not sent yet, oldest first.
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public List<MessageImpl> findPendingMessages() {
        return m_dao.criteria(MessageImpl.class).add(Restrictions.eq("completed", false))
                .addOrder(Order.asc("createTime")).setComment("findPendingMessages").list();
    }

    /**
     * Deletes the messages that have been sent, at most a batch of them.
     *
     * @return whether there were any
     */
    public boolean deleteCompletedMessages() {
        List<?> completed = m_dao.criteria(MessageImpl.class).add(Restrictions.eq("completed", true))
                .setMaxResults(m_settings.getInteger(EcSettings.deleteObjectsBatchSize))
                .setComment("deleteCompletedMessages").list();
        completed.forEach(m_dao::delete);
        return !completed.isEmpty();
    }
}
