package com.ralvibex.commander;

import com.ralvibex.domain.EmailConfig;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.springframework.mail.javamail.JavaMailSenderImpl;

/**
 * Sends e-mail through the mail servers of the e-mail configurations.
 */
public interface EmailHelper {
    /**
     * A sender to the configuration's mail server, whose messages come from its sender address.
     */
    @NotNull
    JavaMailSenderImpl createMailSender(@NotNull EmailConfig emailConfig);

    /**
     * The e-mail addresses of the destinations: addresses as they are, users' addresses and
     * the addresses of groups' members; names that give no address are left out.
     *
     * @param destinations each one or more destinations, separated by spaces, commas or semicolons
     */
    @NotNull
    Collection<String> resolveDestinations(@NotNull Collection<String> destinations);
}
