/*
 * Declares the optional inputs for sending one email on top of the email configuration arguments:
 * recipients, subject, bodies, headers, attachments, multipart mode and a raw message. Every
 * getter is nullable and carries optional-value validation; the three recipient lists share the
 * InvalidDestinations error code and both attachment lists share InvalidAttachment.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.domain.EmailConfigArguments;
import com.ralvibex.domain.MailPart;
import com.ralvibex.util.Expand;
import com.ralvibex.util.MultipartMode;
import com.ralvibex.validation.OptionalClob;
import com.ralvibex.validation.OptionalCollection;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.OptionalString;
import com.ralvibex.validation.OptionalStringCollection;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public interface SendEmailArguments extends EmailConfigArguments
{
    @ApiArgument(description = "Attachments for the email.")
    @Nullable
    @OptionalCollection(code = "InvalidAttachment")
    Collection<MailPart> getAttachment();

    @ApiArgument(description = "A user name or email address to include in the 'Bcc:' header element")
    @Nullable
    @OptionalStringCollection(code = "InvalidDestinations")
    Collection<String> getBcc();

    @ApiArgument(description = "A user name or email address to include in the 'Cc:' header element")
    @Nullable
    @OptionalStringCollection(code = "InvalidDestinations")
    Collection<String> getCc();

    /**
     * The only argument here marked for expansion.
     */
    @ApiArgument(description = "The email configuration name.")
    @Expand
    @Nullable
    @OptionalName
    String getConfigName();

    @ApiArgument(description = "A raw RFC 822 header-line.")
    @Nullable
    @OptionalStringCollection(code = "InvalidEmailHeader")
    Collection<String> getHeader();

    /**
     * Validated as a clob rather than as an ordinary string, unlike the subject.
     */
    @ApiArgument(description = "The html text body of the message.")
    @Nullable
    @OptionalClob
    String getHtml();

    @ApiArgument(description = "Inline attachments.")
    @Nullable
    @OptionalCollection(code = "InvalidAttachment")
    Collection<MailPart> getInline();

    @ApiArgument(description = "The multipart message mode.  Defaults to 'none' for single part messages and 'mixedRelated' for messages with multiple parts.")
    @MultipartMode.Optional
    @Nullable
    MultipartMode getMultipartMode();

    /**
     * Carries a complete message with its own headers, as an alternative to the separate header,
     * subject and body arguments.
     */
    @ApiArgument(description = "A raw RFC 822 mail message including headers and body.")
    @Nullable
    @OptionalClob
    String getRaw();

    @ApiArgument(description = "The \"Subject\" header field of the message.")
    @Nullable
    @OptionalString
    String getSubject();

    @ApiArgument(description = "The plain text body of the message.")
    @Nullable
    @OptionalClob
    String getText();

    @ApiArgument(description = "A user name or email address to include in the 'To:' header element")
    @Nullable
    @OptionalStringCollection(code = "InvalidDestinations")
    Collection<String> getTo();
}
