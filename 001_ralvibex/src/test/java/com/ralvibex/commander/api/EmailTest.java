/*
 * Runs the e-mail and licence API operations end to end against a server fixture and an in-process
 * GreenMail SMTP server. start registers every operation the tests call and logs in as admin. It
 * then seeds shared state: users "mailer" and "other", group "team" holding "other", a "default"
 * configuration aimed at GreenMail's port, and project "p" with procedure "build" and step "s1".
 * Each test sends XML requests through ok, error or send and checks the returned elements, error
 * codes or the messages GreenMail received. Tests share this seeded data and the one mailbox, so
 * the mail tests purge it before counting.
 */
package com.ralvibex.commander.api;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.ralvibex.dao.LicenseFactory;
import com.ralvibex.domain.LicenseEntity;
import com.ralvibex.domain.LicenseImpl;
import com.ralvibex.security.ApiFixture;
import com.ralvibex.util.CrudMode;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.mail.internet.MimeMessage;

import org.dom4j.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * E-mail configurations and messages sent through GreenMail's SMTP server, and the licences: none
 * verifies, so importing one is refused; the stored ones are made through the factory.
 */
class EmailTest {
    /**
     * Started once for the whole class in start and shared by every test, so data created by one
     * test is visible to the others.
     */
    private static ApiFixture s_server;
    /**
     * Listens for SMTP only; every configuration the tests store or override points at it through
     * smtp().
     */
    private static GreenMail s_mail;
    /**
     * Value returned by the admin login, passed as the first argument of every request, so all
     * requests here run as admin.
     */
    private static String s_admin;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the operating system pick a free port, so GreenMail must be started before
        // smtp() reads the real port for the "default" configuration.
        s_mail = new GreenMail(new ServerSetup(0, "localhost", ServerSetup.PROTOCOL_SMTP));
        s_mail.start();
        // Each request element name is bound to an operation; the same operation class serves both
        // create and modify, told apart by the CrudMode given at registration.
        s_server = new ApiFixture("email")
                .operation("login", new LoginOperation())
                .operation("createUser", new CreateOrModifyUserOperation(), CrudMode.CREATE)
                .operation("createEmailConfig", new CreateOrModifyEmailConfigOperation(), CrudMode.CREATE)
                .operation("modifyEmailConfig", new CreateOrModifyEmailConfigOperation(), CrudMode.UPDATE)
                .operation("deleteEmailConfig", new DeleteEmailConfigOperation())
                .operation("getEmailConfig", new GetEmailConfigOperation())
                .operation("getEmailConfigs", new GetEmailConfigsOperation())
                .operation("sendEmail", new SendEmailOperation())
                .operation("importLicenseData", new ImportLicenseDataApiOperation())
                .operation("deleteLicense", new DeleteLicenseApiOperation())
                .operation("getLicense", new GetLicenseApiOperation())
                .operation("getLicenses", new GetLicensesApiOperation())
                .operation("getLicenseUsage", new GetLicenseUsageOperation())
                .operation("getAdminLicense", new GetAdminLicenseOperation())
                .operation("createGroup", new CreateOrModifyGroupOperation(), CrudMode.CREATE)
                .operation("createProject", new CreateOrModifyProjectOperation(), CrudMode.CREATE)
                .operation("createProcedure", new CreateOrModifyProcedureOperation(), CrudMode.CREATE)
                .operation("createStep", new CreateOrModifyStepOperation(), CrudMode.CREATE)
                .operation("launch", new JobsTest.LaunchOperation())
                .operation("getJobDetails", new GetJobDetailsOperation())
                .operation("createEmailNotifier", new CreateOrModifyEmailNotifierOperation(), CrudMode.CREATE)
                .operation("modifyEmailNotifier", new CreateOrModifyEmailNotifierOperation(), CrudMode.UPDATE)
                .operation("deleteEmailNotifier", new DeleteEmailNotifierOperation())
                .operation("getEmailNotifier", new GetEmailNotifierOperation())
                .operation("getEmailNotifiers", new GetEmailNotifiersOperation())
                .operation("createEventSubscription", new CreateOrModifyEventSubscriptionOperation(), CrudMode.CREATE)
                .operation("modifyEventSubscription", new CreateOrModifyEventSubscriptionOperation(), CrudMode.UPDATE)
                .operation("deleteEventSubscription", new DeleteEventSubscriptionOperation())
                .operation("getEventSubscription", new GetEventSubscriptionOperation())
                .operation("getEventSubscriptions", new GetEventSubscriptionsOperation())
                .start();
        // Must come before the seeding below, since each seeding request carries this login's
        // value.
        s_admin = s_server.login("admin", ApiFixture.ADMIN_PASSWORD);
        s_server.ok(s_admin, "<createUser><userName>mailer</userName><email>mailer@example.com</email>"
                + "<password>pw</password></createUser>");
        s_server.ok(s_admin, "<createUser><userName>other</userName><email>other@example.com</email>"
                + "<password>pw</password></createUser>");
        s_server.ok(s_admin, "<createGroup><groupName>team</groupName><userName>other</userName></createGroup>");
        // sendEmail without a configName and notifiers without one rely on this configuration
        // being named "default".
        s_server.ok(s_admin, "<createEmailConfig><configName>default</configName><mailFrom>server@example.com</mailFrom>"
                + smtp() + "</createEmailConfig>");
        // Project "p", procedure "build" and step "s1" are the fixed targets of notifier() and of
        // the launch request.
        s_server.ok(s_admin, "<createProject><projectName>p</projectName></createProject>");
        s_server.ok(s_admin, "<createProcedure><projectName>p</projectName><procedureName>build</procedureName>"
                + "</createProcedure>");
        s_server.ok(s_admin, "<createStep><projectName>p</projectName><procedureName>build</procedureName>"
                + "<stepName>s1</stepName></createStep>");
    }

    @AfterAll
    static void stop() {
        // Closes the fixture before GreenMail, after every test has run.
        s_server.close();
        s_mail.stop();
    }

    /**
     * The request on the notifier n of procedure "build" (or of its step, with "stepName"), with
     * the arguments' elements.
     */
    private static String notifier(String request, String arguments) {
        // The arguments go between procedureName and the closing tag, so callers add notifierName,
        // stepName and the rest; notifier("getEmailNotifiers", "") gives
        // "<getEmailNotifiers><projectName>p</projectName><procedureName>build</procedureName></getEmailNotifiers>".
        return "<" + request + "><projectName>p</projectName><procedureName>build</procedureName>" + arguments
                + "</" + request + ">";
    }

    private static String smtp() {
        // Reads the port GreenMail is bound to at call time, so each configuration built with it
        // reaches the running server.
        return "<mailHost>localhost</mailHost><mailPort>" + s_mail.getSmtp().getPort() + "</mailPort>";
    }

    @Test
    void configurationsAreCheckedStoredRenamedAndDeleted() throws Exception {
        // Each request leaves out one required value; a host and port without mailFrom is refused
        // as InvalidMailFrom.
        assertEquals("InvalidMailFrom", s_server.error(s_admin,
                "<createEmailConfig><configName>c1</configName>" + smtp() + "</createEmailConfig>"));
        assertEquals("InvalidMailHost", s_server.error(s_admin,
                "<createEmailConfig><configName>c1</configName><mailFrom>a@b.c</mailFrom></createEmailConfig>"));
        assertEquals("InvalidMailProtocol", s_server.error(s_admin, "<createEmailConfig><configName>c1</configName>"
                + "<mailFrom>a@b.c</mailFrom>" + smtp() + "<mailProtocol>IMAP</mailProtocol></createEmailConfig>"));
        // Config c1 does not exist yet, but the expected code is InvalidMailPort rather than
        // NoSuchEntity, so 70000, above the 65535 port limit, is checked before the name is looked
        // up.
        assertEquals("InvalidMailPort", s_server.error(s_admin,
                "<modifyEmailConfig><configName>c1</configName><mailPort>70000</mailPort></modifyEmailConfig>"));

        Element created = s_server.ok(s_admin, "<createEmailConfig><configName>c1</configName><mailFrom>a@b.c</mailFrom>"
                + smtp() + "<mailProtocol>smtps</mailProtocol><mailUser>u</mailUser>"
                + "<mailUserPassword>secret</mailUserPassword><description>first</description></createEmailConfig>");
        assertEquals("c1", created.element("emailConfig").elementText("configName"));
        assertEquals("smtps", created.element("emailConfig").elementText("mailProtocol"));
        // The password is accepted but must not appear anywhere in the returned XML.
        assertTrue(!created.asXML().contains("secret"));

        s_server.ok(s_admin, "<createEmailConfig><configName>c2</configName><mailFrom>a@b.c</mailFrom>" + smtp()
                + "</createEmailConfig>");
        // Renaming c1 onto the existing name c2 is refused.
        assertEquals("InvalidName", s_server.error(s_admin,
                "<modifyEmailConfig><configName>c1</configName><newName>c2</newName></modifyEmailConfig>"));
        // Only the given fields change: mailProtocol keeps "smtps" from creation, and an empty
        // description element clears the description to "".
        Element modified = s_server.ok(s_admin, "<modifyEmailConfig><configName>c1</configName><newName>c0</newName>"
                + "<mailFrom>z@b.c</mailFrom><description></description></modifyEmailConfig>").element("emailConfig");
        assertEquals("z@b.c", modified.elementText("mailFrom"));
        assertEquals("smtps", modified.elementText("mailProtocol"));
        assertEquals("", modified.elementText("description"));
        // The "c" prefix filter drops "default" from the list; the expected string also fixes the
        // order, c0 before c2.
        assertEquals("c0 c2", String.join(" ", s_server.ok(s_admin, "<getEmailConfigs/>").elements("emailConfig")
                .stream().map(config -> config.elementText("configName")).filter(name -> name.startsWith("c"))
                .toArray(String[]::new)));

        s_server.ok(s_admin, "<deleteEmailConfig><configName>c0</configName></deleteEmailConfig>");
        s_server.ok(s_admin, "<deleteEmailConfig><configName>c2</configName></deleteEmailConfig>");
        assertEquals("NoSuchEntity", s_server.error(s_admin, "<getEmailConfig><configName>c2</configName></getEmailConfig>"));
    }

    @Test
    void messagesGoThroughTheDefaultConfigurationOrTheOverrides() throws Exception {
        // Without a configuration named "default" and without overrides there is nothing to send with.
        s_server.ok(s_admin, "<deleteEmailConfig><configName>default</configName></deleteEmailConfig>");
        // With "default" deleted and no configName or overrides, the send fails as NoSuchEntity.
        assertEquals("NoSuchEntity", s_server.error(s_admin, "<sendEmail><to>x@example.com</to></sendEmail>"));
        // Recreates "default" for the rest of the class, here with the protocol in upper case,
        // which is accepted.
        s_server.ok(s_admin, "<createEmailConfig><configName>default</configName><mailFrom>server@example.com</mailFrom>"
                + smtp() + "<mailProtocol>SMTP</mailProtocol></createEmailConfig>");
        // Purging after the failed send lets the counts below start from zero.
        s_mail.purgeEmailFromAllMailboxes();

        s_server.ok(s_admin, "<sendEmail><to>mailer</to><cc>x@example.com nobody</cc><subject>Hello</subject>"
                + "<text>plain</text><header>X-Test: 1</header></sendEmail>");
        MimeMessage[] received = s_mail.getReceivedMessages();
        assertEquals(2, received.length);
        assertEquals("Hello", received[0].getSubject());
        assertEquals("server@example.com", received[0].getFrom()[0].toString());
        assertEquals("mailer@example.com", received[0].getRecipients(MimeMessage.RecipientType.TO)[0].toString());
        assertEquals("1", received[0].getHeader("X-Test")[0]);
        assertTrue(received[0].getContent().toString().contains("plain"));

        // The overrides alone make a configuration that is not stored.
        s_server.ok(s_admin, "<sendEmail><configName>default</configName><to>y@example.com</to><html>&lt;b&gt;hi&lt;/b&gt;</html>"
                + "<text>hi</text><mailFrom>other@example.com</mailFrom></sendEmail>");
        assertEquals("other@example.com", s_mail.getReceivedMessages()[2].getFrom()[0].toString());
        assertEquals("server@example.com", s_server.ok(s_admin, "<getEmailConfig><configName>default</configName>"
                + "</getEmailConfig>").element("emailConfig").elementText("mailFrom"));

        // A send whose only recipient is the unknown name "nobody" fails as a whole.
        assertEquals("EmailNotificationFailure", s_server.error(s_admin, "<sendEmail><to>nobody</to></sendEmail>"));
        // An attachment given only partName and fileName is refused as MissingArgument.
        assertEquals("MissingArgument", s_server.error(s_admin, "<sendEmail><to>y@example.com</to>"
                + "<attachment><partName>report</partName><fileName>dir/report.txt</fileName></attachment></sendEmail>"));
        int closed;
        // Opening and then closing a socket on port 0 yields a local port with nothing listening,
        // so the SMTP connect below fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        assertEquals("EmailNotificationFailure", s_server.error(s_admin, "<sendEmail><to>y@example.com</to>"
                + "<mailHost>localhost</mailHost><mailPort>" + closed + "</mailPort><mailFrom>a@b.c</mailFrom></sendEmail>"));
        // Still three copies: none of the failed sends delivered anything.
        assertEquals(3, s_mail.getReceivedMessages().length);
    }

    @Test
    void notifiersAreCheckedStoredAndSubscribedTo() throws Exception {
        String n = "<notifierName>n</notifierName>";
        // Without projectName and procedureName the notifier has no owner and is refused as
        // MissingArgument.
        assertEquals("MissingArgument", s_server.error(s_admin, "<createEmailNotifier>" + n
                + "<destinations>a@b.c</destinations><formattingTemplate>t</formattingTemplate></createEmailNotifier>"));
        assertEquals("InvalidFormattingTemplate", s_server.error(s_admin, notifier("createEmailNotifier", n
                + "<destinations>a@b.c</destinations>")));
        assertEquals("InvalidDestinations", s_server.error(s_admin, notifier("createEmailNotifier", n
                + "<formattingTemplate>t</formattingTemplate>")));
        // onEnter is not an accepted eventType for a notifier.
        assertEquals("InvalidEventType", s_server.error(s_admin, notifier("createEmailNotifier", n
                + "<destinations>a@b.c</destinations><formattingTemplate>t</formattingTemplate><eventType>onEnter</eventType>")));
        assertEquals("NoSuchEnvironment", s_server.error(s_admin, notifier("createEmailNotifier", n
                + "<destinations>a@b.c</destinations><formattingTemplate>t</formattingTemplate>"
                + "<environmentName>nowhere</environmentName>")));
        assertEquals("NoSuchUser", s_server.error(s_admin, notifier("createEmailNotifier", n
                + "<destinations>a@b.c</destinations><formattingTemplate>t</formattingTemplate><userName>nobody</userName>")));

        // notificationType "failure" is turned into the stored condition checked next.
        Element created = s_server.ok(s_admin, notifier("createEmailNotifier", n + "<destinations>a@b.c</destinations>"
                + "<formattingTemplate>t</formattingTemplate><userName>mailer</userName><groupName>team</groupName>"
                + "<notificationType>failure</notificationType>")).element("emailNotifier");
        assertEquals("$[/javascript myJob.outcome == 'error' ]", created.elementText("condition"));
        // Destinations holding only a space are refused like missing ones.
        assertEquals("InvalidDestinations", s_server.error(s_admin, notifier("modifyEmailNotifier", n
                + "<destinations> </destinations>")));
        // Switching to "always" removes the condition; destinations stay as created, and the
        // rename to "m" takes effect.
        Element modified = s_server.ok(s_admin, notifier("modifyEmailNotifier", n + "<newName>m</newName>"
                + "<notificationType>always</notificationType><configName>default</configName>")).element("emailNotifier");
        assertNull(modified.element("condition"));
        assertEquals("a@b.c default", modified.elementText("destinations") + " " + modified.elementText("configName"));
        // After the rename the procedure holds just one notifier.
        assertEquals(1, s_server.ok(s_admin, notifier("getEmailNotifiers", "")).elements("emailNotifier").size());

        String m = "<notifierName>m</notifierName>";
        // The userName and groupName given at creation became one subscription each.
        assertEquals("mailer team", subscribers(m));
        // Naming both a user and a group in one lookup is refused as InvalidArgument.
        assertEquals("InvalidArgument", s_server.error(s_admin, notifier("getEventSubscription", m
                + "<userName>mailer</userName><groupName>team</groupName>")));
        assertEquals("NoSuchEventSubscription", s_server.error(s_admin, notifier("getEventSubscription", m
                + "<userName>other</userName>")));
        assertEquals("team", s_server.ok(s_admin, notifier("getEventSubscription", m + "<groupName>team</groupName>"))
                .element("eventSubscription").elementText("groupName"));
        // "mailer" was already subscribed, yet the list below shows it once, so a repeated user
        // adds no second subscription.
        s_server.ok(s_admin, notifier("createEventSubscription", m + "<userName>other</userName><userName>mailer</userName>"));
        assertEquals("mailer other team", subscribers(m));
        // Modify with only "other" leaves "other" as the sole user subscriber: "mailer" is
        // dropped, while the group subscription "team" is kept.
        s_server.ok(s_admin, notifier("modifyEventSubscription", m + "<userName>other</userName>"));
        assertEquals("other team", subscribers(m));
        s_server.ok(s_admin, notifier("deleteEventSubscription", m + "<groupName>team</groupName>"));
        assertEquals("other", subscribers(m));

        s_server.ok(s_admin, notifier("deleteEmailNotifier", m));
        assertEquals("NoSuchEntity", s_server.error(s_admin, notifier("getEmailNotifier", m)));
        // Deleting what is not there deletes nothing.
        s_server.ok(s_admin, notifier("deleteEmailNotifier", m));
    }

    private static String subject(MimeMessage message) {
        // Wraps the checked MessagingException so the stream filters in the launch test can call
        // it.
        try {
            return message.getSubject();
        } catch (javax.mail.MessagingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String subscribers(String notifier) throws Exception {
        // Each subscription is shown by its user name when it has one, otherwise by its group
        // name, then sorted and joined with spaces, giving for example "mailer team".
        return s_server.ok(s_admin, notifier("getEventSubscriptions", notifier)).elements("eventSubscription").stream()
                .map(subscription -> subscription.elementText(subscription.element("userName") != null ? "userName"
                        : "groupName")).sorted().collect(Collectors.joining(" "));
    }

    @Test
    void notifiersSendAsTheJobAndItsStepsStartAndComplete() throws Exception {
        // Purged so the wait below counts only messages sent by this launch.
        s_mail.purgeEmailFromAllMailboxes();
        s_server.ok(s_admin, notifier("createEmailNotifier", "<notifierName>done</notifierName><destinations>x@example.com"
                + "</destinations><formattingTemplate>Subject: $[/myJob/jobName] ended&#10;&#10;$[/myJob/outcome]"
                + "</formattingTemplate><groupName>team</groupName>"));
        // A step notifier that fires when s1 starts and goes to "mailer".
        s_server.ok(s_admin, notifier("createEmailNotifier", "<stepName>s1</stepName><notifierName>started</notifierName>"
                + "<destinations>mailer</destinations><formattingTemplate>started</formattingTemplate>"
                + "<eventType>onStart</eventType>"));
        // Condition "0" keeps this notifier from sending, which is why three messages are
        // expected, not four.
        s_server.ok(s_admin, notifier("createEmailNotifier", "<stepName>s1</stepName><notifierName>never</notifierName>"
                + "<destinations>mailer</destinations><formattingTemplate>t</formattingTemplate><condition>0</condition>"
                + "<eventType>onStart</eventType>"));

        String jobId = s_server.ok(s_admin, "<launch><projectName>p</projectName><procedureName>build</procedureName></launch>")
                .elementText("jobId");
        // One message to each recipient: "started" to mailer, "ended" to x@example.com and to team's member.
        for (long deadline = System.currentTimeMillis() + 30_000; s_mail.getReceivedMessages().length < 3
                && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(100);
        }
        // The extra half second gives any further message time to arrive, so the exact count of
        // three also catches extra sends.
        Thread.sleep(500);
        MimeMessage[] received = s_mail.getReceivedMessages();
        assertEquals(3, received.length);
        String jobName = s_server.ok(s_admin, "<getJobDetails><jobId>" + jobId + "</jobId></getJobDetails>")
                .element("job").elementText("jobName");
        // The start message is the only one whose subject does not end with "ended".
        MimeMessage started = Arrays.stream(received).filter(message -> !subject(message).endsWith("ended")).findFirst()
                .orElseThrow();
        assertEquals("mailer@example.com", started.getAllRecipients()[0].toString());
        assertEquals("started", started.getContent().toString().trim());
        MimeMessage ended = Arrays.stream(received).filter(message -> subject(message).endsWith("ended")).findFirst()
                .orElseThrow();
        // The job name in the subject comes from the $[/myJob/jobName] placeholder and the body
        // from $[/myJob/outcome].
        assertEquals(jobName + " ended", ended.getSubject());
        assertEquals("success", ended.getContent().toString().trim());
        // The expected string fixes the recipient order: the listed destination first, then the
        // group member's address.
        assertEquals("x@example.com other@example.com", Arrays.stream(ended.getAllRecipients()).map(Object::toString)
                .collect(Collectors.joining(" ")));
    }

    @Test
    void noLicenceVerifiesSoImportsAreRefusedAndNothingIsStored() throws Exception {
        // The signature "AAAA" does not verify, so every import of this licence is refused.
        String licence = "<license><productName>Product</productName><featureName>Server</featureName>"
                + "<customerName>Someone</customerName><expirationDate>2099-01-01</expirationDate>"
                + "<signature>AAAA</signature><maxHosts>10</maxHosts></license>";
        // Escaping "<" sends the licence as text inside licenseData; send returns the response
        // with both the code and the message.
        Element refused = s_server.send(s_admin, "<importLicenseData><licenseData>" + licence.replace("<", "&lt;")
                + "</licenseData></importLicenseData>");
        assertEquals("InvalidLicenseData", refused.elementText("code"));
        assertTrue(refused.elementText("message").contains("License data is not valid."), refused.asXML());
        // With customerName removed, the message names that missing field.
        Element missing = s_server.send(s_admin, "<importLicenseData><licenseData>"
                + licence.replace("<customerName>Someone</customerName>", "").replace("<", "&lt;") + "</licenseData></importLicenseData>");
        assertTrue(missing.elementText("message").contains("Missing customerName"), missing.asXML());
        assertEquals("InvalidLicenseData", s_server.error(s_admin,
                "<importLicenseData><licenseData>not xml</licenseData></importLicenseData>"));
        // None of the refused imports stored a licence.
        assertEquals(0, s_server.ok(s_admin, "<getLicenses/>").elements("license").size());
        assertEquals("NoSuchLicense", s_server.error(s_admin,
                "<getLicense><productName>Product</productName><featureName>Server</featureName></getLicense>"));
        // Deleting what is not there deletes nothing.
        assertEquals("", s_server.error(s_admin,
                "<deleteLicense><productName>Product</productName><featureName>Server</featureName></deleteLicense>"));

        // With no licence stored, both limits read 0, while at least one user counts as in use.
        Element usage = s_server.ok(s_admin, "<getLicenseUsage/>").element("licenseUsage");
        assertEquals("0", usage.elementText("maxUsers"));
        assertEquals("0", usage.elementText("maxConcurrentHosts"));
        assertTrue(Integer.parseInt(usage.elementText("inUseUsers")) >= 1);
        // No admin licence exists, so the result is empty.
        assertEquals("", s_server.ok(s_admin, "<getAdminLicense/>").elementText("result"));

        // A licence stored behind the check is listed, read and deleted; a refused import of the same
        // product and feature leaves it as it was.
        TransactionTemplate transaction = new TransactionTemplate(s_server.bean(PlatformTransactionManager.class));
        // The factory call and setters run in one transaction that commits when the lambda
        // returns, storing the licence without any signature check.
        transaction.executeWithoutResult(status -> {
            LicenseEntity stored = s_server.bean(LicenseFactory.class).create("Product");
            ((LicenseImpl) stored).setFeatureName("Server");
            ((LicenseImpl) stored).setCustomerName("Stored");
        });
        // An import for the same product and feature is still refused and must not replace the
        // stored licence.
        assertEquals("InvalidLicenseData", s_server.error(s_admin,
                "<importLicenseData><licenseData>" + licence.replace("<", "&lt;") + "</licenseData></importLicenseData>"));
        Element stored = s_server.ok(s_admin, "<getLicense><productName>Product</productName><featureName>Server</featureName>"
                + "</getLicense>").element("license");
        // The stored licence comes back with the customer name set through the factory, and with
        // no signature.
        assertEquals("Stored", stored.elementText("customerName"));
        assertNull(stored.element("signature"));
        assertEquals(1, s_server.ok(s_admin, "<getLicenses/>").elements("license").size());
        // Deleting the stored licence leaves the list empty again.
        s_server.ok(s_admin, "<deleteLicense><productName>Product</productName><featureName>Server</featureName></deleteLicense>");
        assertEquals(0, s_server.ok(s_admin, "<getLicenses/>").elements("license").size());
    }
}
