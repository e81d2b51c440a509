package com.pelvalin.tools.mail;

import static org.junit.jupiter.api.Assertions.*;

import javax.mail.internet.AddressException;
import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.jupiter.api.Test;

class SimpleMailTest {

    @Test
    void everyRecipientGetsTheMessage() throws Exception {
        // dynamicPort lets the server pick a free port; the real port is read only after start.
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        smtp.start();
        try {
            int port = smtp.getSmtp().getPort();
            // The arguments go as host, port, subject, recipients, sender and body, as the checks
            // below show; the Czech subject and body test non-ASCII text.
            SimpleMail.send("127.0.0.1", port, "Zpráva", new String[] { "a@one.example", "b@two.example" },
                    "me@example.org", "Dobrý den");
            MimeMessage[] received = smtp.getReceivedMessages();
            // Two recipients give two stored messages.
            assertEquals(2, received.length);
            for (MimeMessage m : received) {
                assertEquals("Zpráva", m.getSubject());
                assertEquals("me@example.org", m.getFrom()[0].toString());
                assertEquals("Dobrý den", m.getContent());
            }

            assertThrows(AddressException.class, () -> SimpleMail.send("127.0.0.1", port, "s",
                    new String[] { "a@one.example", "not an <address" }, "me@example.org", "t"));
            // A malformed address among the recipients makes send throw AddressException before
            // anything is delivered, even to the valid first address, so the count stays at two.
            assertEquals(2, smtp.getReceivedMessages().length);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            smtp.stop();
        }
    }
}
