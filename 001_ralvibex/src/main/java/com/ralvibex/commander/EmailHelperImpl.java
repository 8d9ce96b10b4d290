/*
 * Builds mail senders from e-mail configurations and turns destination lists into e-mail
 * addresses. createMailSender maps a configuration's protocol, host, port, credentials and sender
 * address onto a Spring sender, and every message that sender creates gets the configured sender
 * when it names none. resolveDestinations splits each destination into names, keeps names
 * containing "@" as they are, and looks up the others first as users, then as groups whose members
 * are looked up as users. updateEmailConfig is static and copies only the arguments that are given
 * onto a stored configuration.
 */
package com.ralvibex.commander;

import com.ralvibex.dao.GroupFactory;
import com.ralvibex.dao.UserFactory;
import com.ralvibex.domain.EmailConfig;
import com.ralvibex.domain.EmailConfigArguments;
import com.ralvibex.domain.GroupEntity;
import com.ralvibex.domain.UserEntity;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.StringUtil;

import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.jetbrains.annotations.NotNull;
import org.springframework.mail.MailParseException;
import org.springframework.mail.javamail.JavaMailSenderImpl;

/**
 * Sends e-mail with Spring's {@link JavaMailSenderImpl}: "SMTP" in plain text, "SMTPS" and
 * "SSMTP" over SSL.
 */
public class EmailHelperImpl implements EmailHelper {
    private static final Log log = LogFactory.getLog(EmailHelperImpl.class);

    @Lazywired
    private GroupFactory m_groupFactory;
    @Lazywired
    private UserFactory m_userFactory;

    /**
     * Gives the configuration each setting the arguments hold; those they leave out stay.
     */
    public static void updateEmailConfig(@NotNull EmailConfig config, @NotNull EmailConfigArguments args) {
        // A null argument means "not given", so that field keeps its value; an empty string is not
        // null and is copied.
        if (args.getMailFrom() != null) {
            config.setMailFrom(args.getMailFrom());
        }
        if (args.getMailHost() != null) {
            config.setMailHost(args.getMailHost());
        }
        if (args.getMailPort() != null) {
            config.setMailPort(args.getMailPort());
        }
        if (args.getMailProtocol() != null) {
            config.setMailProtocol(args.getMailProtocol());
        }
        if (args.getMailUser() != null) {
            config.setMailUser(args.getMailUser());
        }
        if (args.getMailUserPassword() != null) {
            config.setMailUserPassword(args.getMailUserPassword());
        }
    }

    @NotNull
    @Override
    public JavaMailSenderImpl createMailSender(@NotNull EmailConfig emailConfig) {
        String from = emailConfig.getMailFrom();
        JavaMailSenderImpl sender = new JavaMailSenderImpl() {
            @NotNull
            @Override
            public MimeMessage createMimeMessage() {
                return withSender(super.createMimeMessage());
            }

            @NotNull
            @Override
            public MimeMessage createMimeMessage(@NotNull InputStream contentStream) {
                return withSender(super.createMimeMessage(contentStream));
            }

            // A message that names no sender is from the configuration's sender.
            private MimeMessage withSender(@NotNull MimeMessage message) {
                try {
                    // A message parsed from a stream keeps the From header it already has; a new
                    // message gets the configured sender unless that sender is empty.
                    if (!StringUtil.isEmpty(from) && message.getHeader("From") == null) {
                        message.setFrom(from);
                    }
                } catch (MessagingException e) {
                    // MessagingException is checked and createMimeMessage cannot declare it, so it
                    // is wrapped in Spring's unchecked MailParseException.
                    throw new MailParseException(e);
                }
                return message;
            }
        };
        // A null or empty protocol counts as "SMTP". Any other value, such as "SMTPS", "SSMTP" or
        // "ssmtp", selects "smtps", so an unknown name also uses SSL.
        String protocol = StringUtil.isEmpty(emailConfig.getMailProtocol()) ? "SMTP" : emailConfig.getMailProtocol();
        sender.setProtocol("SMTP".equalsIgnoreCase(protocol) ? "smtp" : "smtps");
        sender.setHost(emailConfig.getMailHost());
        // A null, zero or negative port leaves the sender on its protocol's default port.
        if (emailConfig.getMailPort() != null && emailConfig.getMailPort() > 0) {
            sender.setPort(emailConfig.getMailPort());
        }
        Properties properties = new Properties();
        if (!StringUtil.isEmpty(emailConfig.getMailUser())) {
            sender.setUsername(emailConfig.getMailUser());
            sender.setPassword(emailConfig.getMailUserPassword());
            // The property name follows the protocol chosen above, for example "mail.smtps.auth",
            // so JavaMail reads it for that transport. Authentication is asked for only when a
            // user is set.
            properties.setProperty("mail." + sender.getProtocol() + ".auth", "true");
        }
        if (!StringUtil.isEmpty(from)) {
            properties.setProperty("mail." + sender.getProtocol() + ".from", from);
        }
        sender.setJavaMailProperties(properties);
        sender.setDefaultEncoding("UTF-8");
        return sender;
    }

    @NotNull
    @Override
    public Collection<String> resolveDestinations(@NotNull Collection<String> destinations) {
        // The set drops repeated addresses and keeps the order in which they first appear, so a
        // user named both directly and through a group gets one copy.
        Set<String> addresses = new LinkedHashSet<>();
        for (String destination : destinations) {
            for (String name : destination.trim().split("[\\s,;]+")) {
                if (name.contains("@")) {
                    addresses.add(name);
                } else if (!name.isEmpty()) {
                    resolveName(name, addresses, true);
                }
            }
        }
        return addresses;
    }

    /**
     * A user wins over a group with the same name. Members are resolved with groups set to false,
     * so a member that is itself a group is only logged as unknown, and the recursion stops after
     * one level.
     */
    private void resolveName(@NotNull String name, @NotNull Set<String> addresses, boolean groups) {
        UserEntity user = m_userFactory.findByName(name);
        if (user != null) {
            if (StringUtil.isEmpty(user.getEmail())) {
                log.warn("User '%s' has no e-mail address", name);
            } else {
                addresses.add(user.getEmail());
            }
            return;
        }
        GroupEntity group = groups ? m_groupFactory.findByName(name) : null;
        if (group != null) {
            for (String member : group.getUsers()) {
                resolveName(member, addresses, false);
            }
            return;
        }
        log.warn("'%s' is neither an e-mail address, a user nor a group", name);
    }
}
