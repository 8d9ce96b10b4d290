package com.ralvibex.notifier;

import com.ralvibex.commander.EmailHelper;
import com.ralvibex.commander.dao.EmailConfigFactory;
import com.ralvibex.context.Context;
import com.ralvibex.domain.EmailConfig;
import com.ralvibex.domain.EmailNotifier;
import com.ralvibex.domain.EmailNotifierImpl;
import com.ralvibex.domain.EventSubscription;
import com.ralvibex.domain.EventType;
import com.ralvibex.domain.FlowRuntimeState;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobStep;
import com.ralvibex.dao.StringExpander;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.queue.ExecuteQueue;
import com.ralvibex.transaction.TransactionState;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.PropertyException;
import com.ralvibex.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.mail.MailException;
import org.springframework.mail.javamail.JavaMailSenderImpl;

/**
 * Sends the e-mail of the notifiers of a job step as it starts or completes: those of the step and
 * of the procedure step it was made from, and for a job's first step those of the job and of its
 * procedure. A notifier sends on its event (on completion when it names none) when its condition,
 * expanded for the step, is not empty, "0" or "false"; its formatting template, expanded, is the
 * message (header lines such as "Subject: ..." first, then an empty line and the body, or only a
 * body), sent through its e-mail configuration ("default" when it names none) to its destinations
 * and the users and groups subscribed to it. The messages are made in the step's transaction and
 * sent, on the dispatch queue, once it commits; a notifier that cannot send is logged.
 */
public class EmailNotificationSender {
    private static final Log log = LogFactory.getLog(EmailNotificationSender.class);

    @Lazywired
    private ExecuteQueue m_dispatchQueue;
    @Lazywired
    private EmailConfigFactory m_emailConfigFactory;
    @Lazywired
    private EmailHelper m_emailHelper;
    @Lazywired
    private StringExpander m_stringExpander;

    public void stepEvent(@Nullable Context<?> context, @NotNull JobStep step, @NotNull EventType event) {
        if (context == null) {
            return;
        }
        List<EmailNotifier> notifiers = new ArrayList<>(step.getEmailNotifiers());
        if (step.getProcedureStep() != null) {
            notifiers.addAll(step.getProcedureStep().getEmailNotifiers());
        }
        if (step.getParent() == null) {
            Job job = step.getJob();
            notifiers.addAll(job.getEmailNotifiers());
            if (job.getProcedure() != null) {
                notifiers.addAll(job.getProcedure().getEmailNotifiers());
            }
        }
        for (EmailNotifier notifier : notifiers) {
            if ((notifier.getEventType() == null ? EventType.onCompletion : notifier.getEventType()) == event) {
                try {
                    prepare(context, step, step.getJob().getName(), notifier);
                } catch (PropertyException | MessagingException | MailException e) {
                    log.warn("E-mail notifier '%s' of %s sends nothing: %s", notifier.getName(),
                            notifier.getContainer(), e.getMessage());
                }
            }
        }
    }

    /**
     * Sends the notifiers of the flow state a run entered (or left) on the event, expanded for the
     * run's state: those of a manual task tell its approvers.
     */
    public void flowStateEvent(@NotNull Context<?> context, @NotNull FlowRuntimeState state, @NotNull EventType event) {
        if (state.getFlowState() == null) {
            return;
        }
        for (EmailNotifier notifier : state.getFlowState().getEmailNotifiers()) {
            if ((notifier.getEventType() == null ? EventType.onCompletion : notifier.getEventType()) == event) {
                try {
                    prepare(context, state, state.getFlowRuntime().getName(), notifier);
                } catch (PropertyException | MessagingException | MailException e) {
                    log.warn("E-mail notifier '%s' of %s sends nothing: %s", notifier.getName(),
                            notifier.getContainer(), e.getMessage());
                }
            }
        }
    }

    /**
     * @param step    what the notifier's texts are expanded for: a job step or a flow's run state
     * @param runName the name of the job or run, which a message without a subject is given
     */
    private void prepare(@NotNull Context<?> context, @NotNull Object step, @NotNull String runName,
                         @NotNull EmailNotifier notifier) throws MessagingException {
        String condition = StringUtil.nullToEmpty(m_stringExpander.expand(context, step, notifier.getCondition())).trim();
        if (notifier.getCondition() != null && (condition.isEmpty() || condition.equals("0")
                || condition.equalsIgnoreCase("false"))) {
            return;
        }
        String configName = m_stringExpander.expand(context, step, notifier.getEmailConfigName());
        EmailConfig config = m_emailConfigFactory.find(null, StringUtil.isEmpty(configName) ? "default" : configName);
        if (config == null) {
            throw new MessagingException("there is no e-mail configuration '" + configName + "'");
        }
        Collection<String> destinations = new ArrayList<>();
        destinations.add(StringUtil.nullToEmpty(m_stringExpander.expand(context, step, notifier.getDestinations())));
        for (EventSubscription subscription : ((EmailNotifierImpl) notifier).getSubscriptions()) {
            destinations.add(subscription.getUserName() != null ? subscription.getUserName() : subscription.getGroupName());
        }
        String text = StringUtil.nullToEmpty(m_stringExpander.expand(context, step, notifier.getFormattingTemplate()));
        if (!text.matches("(?s)[\\w-]+:[^\\n]*\\n.*")) {
            text = "Subject: " + runName + ": " + notifier.getName() + "\n\n" + text;
        }
        JavaMailSenderImpl sender = m_emailHelper.createMailSender(config);
        MimeMessage message = sender.createMimeMessage(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        for (String address : m_emailHelper.resolveDestinations(destinations)) {
            message.addRecipient(Message.RecipientType.TO, new InternetAddress(address));
        }
        if (message.getAllRecipients() == null) {
            throw new MessagingException("its destinations give no e-mail address");
        }
        String name = notifier.getName();
        Runnable send = () -> {
            try {
                sender.send(message);
            } catch (MailException e) {
                log.warn("E-mail notifier '%s' could not send: %s", name, e.getMessage());
            }
        };
        TransactionState.afterCommit(() -> m_dispatchQueue.submit(send));
    }
}
