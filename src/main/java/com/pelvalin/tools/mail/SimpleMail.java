/*
 * Sends one mail through a given SMTP host and port. The shorter overload supplies a plain-text
 * UTF-8 content type and passes everything to the longer one. The longer one builds a new session
 * per call, parses the sender and every recipient into addresses, assembles a MIME message and
 * hands it to the transport in one call.
 */
package com.pelvalin.tools.mail;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class SimpleMail {
    // TODO Check string params!

    private SimpleMail() {
    }

    public static void send(String mailServerName, int mailServerPort, String subject, String[] to, String from, String messageText) throws Exception {
        send(mailServerName, mailServerPort, subject, to, from, messageText, "text/plain; charset=utf-8");
    }

    public static void send(String mailServerName, int mailServerPort, String subject, String[] to, String from, String messageText, String contentType) throws Exception {
        // TODO zjistit, jak se to chova s chybami posilani

        Properties mailProps = new Properties();
        // The same server goes under both the SMTP-specific and the generic host key. The port is
        // stored as a string because Properties.getProperty only returns String values.
        mailProps.put("mail.smtp.host", mailServerName);
        mailProps.put("mail.host", mailServerName);
        mailProps.put("mail.smtp.port", String.valueOf(mailServerPort));
        Session mailSession = Session.getInstance(mailProps);

        int toCount = to.length;
        InternetAddress toAddrs[] = new InternetAddress[toCount];
        for (int i = 0; i < toCount; i++) {
            // Each recipient is parsed on its own, so one malformed address throws before anything
            // is sent.
            toAddrs[i] = new InternetAddress(to[i]);
        }
        InternetAddress fromAddr = new InternetAddress(from);

        Message message = new MimeMessage(mailSession);
        message.setFrom(fromAddr);
        message.setRecipients(Message.RecipientType.TO, toAddrs);
        message.setSubject(subject);
        message.setContent(messageText.toString(), contentType);

        Transport.send(message);
    }
}
