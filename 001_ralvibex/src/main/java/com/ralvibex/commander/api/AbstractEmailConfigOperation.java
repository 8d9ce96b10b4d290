/*
 * Validation shared by email configuration operations. validateEmailConfigArguments checks the
 * protocol and port only when they are supplied. validateCreateEmailConfigArguments requires a
 * sender and a host. Each failure raises an EcException located at the source of the offending
 * argument.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.dao.EmailConfigFactory;
import com.ralvibex.context.Context;
import com.ralvibex.domain.EmailConfigArguments;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.NetUtil;
import com.ralvibex.util.StringUtil;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

abstract class AbstractEmailConfigOperation<A extends Arguments, R> extends EntityCrudSupport<A, R>
{
    /**
     * Protocol names are compared after upper-casing, so "smtps" passes. The set accepts three
     * names.
     */
    @NonNls
    private static final Collection<String> ALLOWED_PROTOCOLS =
        ImmutableSet.<String>builder().add("SMTP").add("SMTPS").add("SSMTP").build();
    @Lazywired
    protected EmailConfigFactory m_emailConfigFactory;

    protected AbstractEmailConfigOperation()
    {
    }

    protected AbstractEmailConfigOperation(@NotNull Class<A> cls)
    {
        super(cls);
    }

    protected AbstractEmailConfigOperation(@NotNull Class<A> argClass, EntityType... types)
    {
        super(argClass, types);
    }

    public void validateEmailConfigArguments(Context<?> context, EmailConfigArguments args)
    {
        String protocol = args.getMailProtocol();
        Integer port = args.getMailPort();
        // A null protocol or port means the value was not supplied, and it is not checked, so
        // requests that leave these fields unset pass.
        if (protocol != null && !ALLOWED_PROTOCOLS.contains(protocol.toUpperCase())) {
            throw EcException.code(ErrorCodes.InvalidMailProtocol)
                             .location(context.getArgumentSource(ArgumentName.mailProtocol))
                             .message("'mailProtocol' must be 'SMTP' or 'SMTPS'")
                             .build();
        }
        // The port range itself is decided by NetUtil.isValidPortNumber; the message text only
        // describes it.
        if (port != null && !NetUtil.isValidPortNumber(port)) {
            throw EcException.code(ErrorCodes.InvalidMailPort)
                             .location(context.getArgumentSource(ArgumentName.mailPort))
                             .message("Port number must be non-negative and less than %d", 65535)
                             .build();
        }
    }

    protected void validateCreateEmailConfigArguments(Context<?> context, EmailConfigArguments args)
    {
        // StringUtil.isEmpty rejects both a missing and an empty mailFrom.
        if (StringUtil.isEmpty(args.getMailFrom())) {
            throw EcException.code(ErrorCodes.InvalidMailFrom)
                             .location(context.getArgumentSource(ArgumentName.mailFrom))
                             .message("The 'mailFrom' argument is missing or has an empty string value")
                             .build();
        }
        // mailHost is checked only for null here.
        if (args.getMailHost() == null) {
            throw EcException.code(ErrorCodes.InvalidMailHost)
                             .location(context.getArgumentSource(ArgumentName.mailHost))
                             .message("Argument mailHost is missing")
                             .build();
        }
    }
}
