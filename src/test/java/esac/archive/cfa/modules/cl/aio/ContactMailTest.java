/*
 * Checks the contact form end to end. A GreenMail SMTP server on port 25 receives the mail the
 * webapp sends, and the test compares its subject, body, sender and recipient with the posted
 * form. A second test, with no server listening, expects the failure page.
 */
package esac.archive.cfa.modules.cl.aio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import org.junit.Test;

/**
 * email-action: the contact mail, sent through smtp.relay.example, which the hosts file of the tests
 * (surefire's jdk.net.hosts.file) points at this machine, to an SMTP server on port 25.
 */
public class ContactMailTest {

    private static final String CONTACT = "/cfa/aio/email-action";

    @Test
    public void mailIsSentAndTheSuccessPageComesBack() throws Exception {
        // Ports below 1024 may need privileges on some systems; stopping in finally frees the port
        // so the no-server test below really finds nothing listening.
        GreenMail smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        try {
            // The form is URL encoded by hand: + for spaces and %3F for the question mark, both
            // decoded back in the mail.
            String page = WebApp.post(CONTACT, "subject=FGM+caveats&message=Where+are+the+FGM+caveats%3F").body();
            assertTrue(page, page.contains("<h1>Message sent</h1>"));

            MimeMessage[] mails = smtp.getReceivedMessages();
            assertEquals(1, mails.length);
            assertEquals("FGM caveats", mails[0].getSubject());
            assertEquals("Where are the FGM caveats?", GreenMailUtil.getBody(mails[0]));
            assertEquals("contact-form@relay.example", mails[0].getFrom()[0].toString());
            assertEquals("archive-support@relay.example", mails[0].getAllRecipients()[0].toString());
        } finally {
            smtp.stop();
        }
    }

    @Test
    public void errorPageComesBackWhenNoSmtpServerAnswers() throws Exception {
        // No GreenMail is started here, so the connection to port 25 fails and the webapp must
        // answer with its error page rather than an exception.
        String page = WebApp.get(CONTACT + "?subject=Hi&message=Hello").body();
        assertTrue(page, page.contains("<h1>Message not sent</h1>"));
    }
}
