/*
 * Builds one email message and sends it through a mail sender created from a stored or temporary
 * email configuration. validateArguments runs first: when no config name and no connection
 * override is given, it points the context at the config named "default". getPrivilegeRequest asks
 * for execute on that config, and also for modify when any connection setting is overridden.
 * perform loads or creates the config, applies the request's overrides, and builds a MIME message
 * from raw content, text, HTML, recipients and headers. It then attaches uploaded request parts,
 * matched by part name, and sends the message, reporting mail-layer failures as
 * EmailNotificationFailure errors.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.EmailHelper;
import com.ralvibex.commander.EmailHelperImpl;
import com.ralvibex.commander.Type;
import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.EmailConfig;
import com.ralvibex.domain.EmailConfigArguments;
import com.ralvibex.domain.MailPart;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntitySpecifierImpl;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.MultipartMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.commons.fileupload.FileItem;
import org.jetbrains.annotations.NotNull;
import org.springframework.mail.MailException;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;

/**
 * Send an email.
 */
@Api(
    description = "Send an email message",
    auxArgs = {"textFile", "htmlFile", "rawFile"},
    wrap = true)
@RestMapping(value = "/server", method = HttpMethod.PUT, parameters = "request=sendEmail", resource = "server")
public class SendEmailOperation extends AbstractEmailConfigOperation implements PrivilegeRequestProvider<OperationContext<SendEmailArguments, Void>>
{

    // Used only to evict the loaded config, so that the per-request overrides applied to it stay
    // out of persistence.
    @Lazywired
    private Dao m_dao;

    // Creates the mail sender and resolves recipient names to addresses; setEmailHelper can
    // replace it.
    @Lazywired
    private EmailHelper m_emailHelper;

    public SendEmailOperation()
    {
        super(SendEmailArguments.class);

        setMode(CrudMode.UPDATE);
    }


    @Override
    public void perform(@NotNull final OperationContext context) throws InterruptedException
    {
        assert context != null;

        super.perform(context);

        SendEmailArguments args = (SendEmailArguments) context.getArguments();

        EmailConfig emailConfig = null;
        // There is no entity specifier when validateArguments finds overrides but no config name;
        // a temporary config built from the arguments is used instead.
        if (context.getEntitySpecifier() != null) {
            emailConfig = (EmailConfig) m_entityLocator.loadRequired(context);
        }

        if (emailConfig == null) {
            // SMTP is set before updateEmailConfig runs, so any values that call applies are
            // written after this default.
            emailConfig = m_emailConfigFactory.createTransient();
            emailConfig.setMailProtocol("SMTP");
        } else {
            // Keep the overrides below from being saved.
            m_dao.evictFromSession(emailConfig);
        }
        EmailHelperImpl.updateEmailConfig(emailConfig, args);

        JavaMailSenderImpl sender = m_emailHelper.createMailSender(emailConfig);

        try {

            final String raw = args.getRaw();
            final String subject = args.getSubject();
            final MimeMessage mimeMessage;

            // Without raw content the message starts empty; otherwise the raw bytes are parsed as
            // a full MIME message, and the subject, recipients, headers and body set below are
            // applied on top of it.
            if (raw == null) {
                mimeMessage = sender.createMimeMessage();
            } else {
                mimeMessage = sender.createMimeMessage(new ByteArrayInputStream(raw.getBytes()));
            }

            final String text = args.getText();
            final String html = args.getHtml();
            MultipartMode mode = args.getMultipartMode();

            Collection<MailPart> attachments = CollectionUtil.nullToEmpty(args.getAttachment());
            Collection<MailPart> inlines = CollectionUtil.nullToEmpty(args.getInline());
            Collection<FileItem> requestParts = CollectionUtil.nullToEmpty(context.getAttachments());

            // Without an explicit mode, a single-part message is used only when there are no
            // attachments or inlines and not both text and HTML. For example, text alone gives
            // none, while text plus HTML gives mixedRelated, because the two bodies need a
            // multipart alternative.
            if (mode == null) {
                if (inlines.isEmpty() && attachments.isEmpty() && !(text != null && html != null)) {
                    mode = MultipartMode.none;
                } else {
                    mode = MultipartMode.mixedRelated;
                }
            }

            // UTF-8 is passed so that the subject and body text are encoded in it whatever the
            // platform default is.
            MimeMessageHelper helper = new MimeMessageHelper(mimeMessage, mode.getMode(), "UTF-8");
            if (subject != null) { helper.setSubject(subject); }

            // Null recipient lists become empty, so a missing To, Cc or Bcc simply adds nothing.
            for (String to : m_emailHelper.resolveDestinations(CollectionUtil.nullToEmpty(args.getTo()))) {
                helper.addTo(to);
            }

            for (String cc : m_emailHelper.resolveDestinations(CollectionUtil.nullToEmpty(args.getCc()))) {
                helper.addCc(cc);
            }

            for (String bcc : m_emailHelper.resolveDestinations(CollectionUtil.nullToEmpty(args.getBcc()))) {
                helper.addBcc(bcc);
            }

            // Each header is a complete raw header line and goes straight onto the MimeMessage,
            // bypassing the helper.
            for (String header : CollectionUtil.nullToEmpty(args.getHeader())) {
                mimeMessage.addHeaderLine(header);
            }

            // With both bodies, the text becomes the plain alternative and the HTML the rich one;
            // HTML given alone must be flagged with true, or it would be sent as plain text.
            if (text != null && html != null) {
                helper.setText(text, html);
            } else if (text != null) {
                helper.setText(text);
            } else if (html != null) {
                helper.setText(html, true);
            }

            // Uploaded parts are indexed by their file name, which MailPart.getPartName refers to;
            // if two uploads share a name, the later one wins.
            final Map<String, FileItem> partMap = new HashMap<>();

            for (FileItem item : requestParts) {
                partMap.put(item.getName(), item);
            }

            // Add attachments
            addAttachments(context, attachments, helper, partMap);
            // Add inlines
            addInlines(context, inlines, helper, partMap);

            // getAllRecipients returns null when the message has no To, Cc or Bcc, for example
            // when every destination resolved to nothing; the error points at the to argument.
            if (mimeMessage.getAllRecipients() == null) {
                throw EcException.code(ErrorCodes.EmailNotificationFailure)
                    .location(context.getArgumentSource(ArgumentName.to))
                    .message("Unable to resolve any destinations for the message")
                    .build();
            }
            sender.send(mimeMessage);

        } catch (MailException | MessagingException e) {
            // Wraps mail-layer failures and puts the underlying message into the error text.
            throw EcException.code(ErrorCodes.EmailNotificationFailure)
                .cause(e)
                .message("Unable to send email. " + e.getMessage())
                .build();
        }

        // Record the outcome.
        context.setOutcome(new SuccessWithoutResult());
    }

    @Override
    public void validateArguments(@NotNull final OperationContext context) throws InterruptedException
    {

        assert context != null;

        super.validateArguments(context);

        SendEmailArguments args = (SendEmailArguments) context.getArguments();

        // Only without a config name: overrides are validated as if a new config were being
        // created, and with no overrides the "default" config is targeted.
        if (args.getConfigName() == null) {
            if (hasConfigOverrides(args)) {
                validateCreateEmailConfigArguments(context, args);
                validateEmailConfigArguments(context, args);
            } else {
                context
                    .setEntitySpecifier(new EntitySpecifierImpl(Type.emailConfig, ArgumentName.configName, "default",
                        null, null));
            }
        }
    }

    @Override
    public @NotNull PrivilegeRequest getPrivilegeRequest(
        @NotNull OperationContext<SendEmailArguments, Void> context)
        throws InterruptedException
    {
        assert context != null;

        // Execute is always requested on the located config; modify is added because overrides
        // replace that config's connection values for this send.
        EmailConfig emailConfig = (EmailConfig) m_entityLocator.loadOptional(context);

        PrivilegeRequest request = PrivilegeRequest.singleton(emailConfig, Privilege.execute);

        SendEmailArguments args = context.getArguments();

        if (hasConfigOverrides(args)) {
            request = request.add(PrivilegeRequest.singleton(emailConfig, Privilege.modify));
        }

        return request;
    }


    // True when any of the six connection fields is given; for example, only mailHost set gives
    // true.
    private static boolean hasConfigOverrides(@NotNull EmailConfigArguments args)
    {
        assert args != null;

        return args.getMailFrom() != null ||
            args.getMailHost() != null ||
            args.getMailPort() != null ||
            args.getMailProtocol() != null ||
            args.getMailUser() != null ||
            args.getMailUserPassword() != null;
    }

    /**
     * Allow overriding the email helper.
     *
     * @param emailHelper
     *     The email helper.
     */
    public void setEmailHelper(@NotNull EmailHelper emailHelper)
    {
        assert emailHelper != null;
        m_emailHelper = emailHelper;
    }

    // Each attachment names an uploaded part by part name; a missing part fails with
    // MissingArgument at the attachment argument. The attachment is named by the last path element
    // of its file name, so "dir/report.pdf" becomes "report.pdf". Its content is read from the
    // upload's input stream.
    private static void addAttachments(
        @NotNull Context<?> context,
        @NotNull Iterable<MailPart> parts,
        @NotNull MimeMessageHelper helper,
        @NotNull Map<String, FileItem> partMap)
        throws MessagingException
    {
        for (MailPart part : parts) {
            FileItem item = partMap.get(part.getPartName());

            if (item == null) {
                throw EcException.code(ErrorCodes.MissingArgument)
                    .location(context.getArgumentSource(ArgumentName.attachment))
                    .message("Unable to find attachment: %s", part)
                    .build();
            }

            File file = new File(part.getFileName());
            helper.addAttachment(file.getName(), item::getInputStream);
        }
    }

    // Like addAttachments, but each part is embedded under its content id, with the content type
    // guessed from the file-name extension through the helper's file type map.
    private static void addInlines(
        @NotNull Context<?> context,
        @NotNull Iterable<MailPart> inlines,
        @NotNull MimeMessageHelper helper,
        @NotNull Map<String, FileItem> partMap)
        throws MessagingException
    {
        for (MailPart part : inlines) {
            FileItem item = partMap.get(part.getPartName());

            if (item == null) {
                throw EcException.code(ErrorCodes.MissingArgument)
                    .location(context.getArgumentSource(ArgumentName.inline))
                    .message("Unable to find inline attachment: %s", part)
                    .build();
            }

            File file = new File(part.getFileName());
            helper.addInline(
                part.getContentId(),
                item::getInputStream,
                helper.getFileTypeMap().getContentType(file.getName()));
        }
    }
}
