/*
 * Sends stored messages to the embedded broker on one background thread. start creates the
 * scheduler, which runs sendPending at once and then one second after each run ends. trigger
 * queues an extra run on that thread, and stop interrupts and drops it. Each run opens a broker
 * session, then in one transaction sends the pending messages oldest first and marks each sent one
 * completed.
 */
package com.ralvibex.message;

import com.ralvibex.commander.broker.ActiveMQManager;
import com.ralvibex.domain.MessageImpl;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.service.Service;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Triggerable;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.activemq.artemis.api.core.client.ActiveMQClient;
import org.apache.activemq.artemis.api.core.client.ClientMessage;
import org.apache.activemq.artemis.api.core.client.ClientProducer;
import org.apache.activemq.artemis.api.core.client.ClientSession;
import org.apache.activemq.artemis.api.core.client.ClientSessionFactory;
import org.apache.activemq.artemis.api.core.client.ServerLocator;
import org.jetbrains.annotations.Nullable;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * While it runs, sends the stored messages to the embedded broker, once a second while the broker
 * runs and at once when triggered; each sent message is marked so for the background deleter.
 */
public class MessageService implements Service, Triggerable {
    private static final Log log = LogFactory.getLog(MessageService.class);

    @Lazywired
    private ActiveMQManager m_activeMQManager;
    @Lazywired
    private MessageFactory m_messageFactory;
    @Lazywired
    private PlatformTransactionManager m_transactionManager;

    /**
     * This is null while the service is stopped. The methods that touch it are synchronized so
     * that they see it consistently.
     */
    @Nullable private ScheduledExecutorService m_sender;

    @Override
    public synchronized void start() {
        if (m_sender == null) {
            m_sender = Executors.newSingleThreadScheduledExecutor(runnable -> new Thread(runnable, "messageService"));
            // The delay is counted from the end of each run.
            m_sender.scheduleWithFixedDelay(this::sendPending, 0, 1, TimeUnit.SECONDS);
        }
    }

    @Override
    public synchronized void stop() {
        if (m_sender != null) {
            m_sender.shutdownNow();
            m_sender = null;
        }
    }

    /**
     * Sends the stored messages now rather than at the next second, while it runs.
     */
    @Override
    public synchronized void trigger() {
        if (m_sender != null) {
            m_sender.execute(this::sendPending);
        }
    }

    private void sendPending() {
        // With no broker, or an inactive one, the messages stay pending for a later run.
        if (m_activeMQManager.getServer() == null || !m_activeMQManager.getServer().isActive()) {
            return;
        }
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
                    } catch (Exception e) {
                        log.warn("Cannot send to %s: %s", stored.getAddress(), e.getMessage());
                        // The return leaves the lambda and ends the loop. This message and later
                        // ones stay pending and are retried in order on the next run, while the
                        // completed marks already made still commit.
                        return;
                    }
                    stored.setCompleted(true);
                }
            });
        } catch (Exception e) {
            // Catching here keeps the schedule alive, since an exception escaping the task would
            // cancel all later runs.
            log.warn("The stored messages were not sent: %s", e.getMessage());
        }
    }
}
