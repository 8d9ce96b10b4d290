package com.ralvibex.message;

import com.ralvibex.commander.broker.ActiveMQManager;
import com.ralvibex.domain.MessageImpl;
import com.ralvibex.service.Service;
import com.ralvibex.util.Lazywired;

import org.apache.activemq.artemis.api.core.ActiveMQException;
import org.apache.activemq.artemis.api.core.client.ActiveMQClient;
import org.apache.activemq.artemis.api.core.client.ClientMessage;
import org.apache.activemq.artemis.api.core.client.ClientProducer;
import org.apache.activemq.artemis.api.core.client.ClientSession;
import org.apache.activemq.artemis.api.core.client.ClientSessionFactory;
import org.apache.activemq.artemis.api.core.client.ServerLocator;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Sends the stored messages to the embedded broker: when it starts, those not sent yet, each then
 * marked as sent for the background deleter.
 */
public class MessageService implements Service {
    @Lazywired
    private MessageFactory m_messageFactory;
    @Lazywired
    private PlatformTransactionManager m_transactionManager;

    @Override
    public void start() {
        try (ServerLocator locator = ActiveMQClient.createServerLocator(ActiveMQManager.URL);
             ClientSessionFactory factory = locator.createSessionFactory();
             ClientSession session = factory.createSession();
             ClientProducer producer = session.createProducer()) {
            new TransactionTemplate(m_transactionManager).executeWithoutResult(status -> {
                for (MessageImpl stored : m_messageFactory.findPendingMessages()) {
                    ClientMessage message = session.createMessage(true);
                    message.getBodyBuffer().writeNullableString(stored.getBody());
                    try {
                        producer.send(stored.getAddress(), message);
                    } catch (ActiveMQException e) {
                        throw new IllegalStateException("Cannot send to " + stored.getAddress(), e);
                    }
                    stored.setCompleted(true);
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException("The messages were not sent: " + e.getMessage(), e);
        }
    }

    @Override
    public void stop() {
    }
}
