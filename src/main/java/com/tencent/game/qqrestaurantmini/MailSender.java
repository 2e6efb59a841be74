/*
 * Sends one plain-text mail over SMTP, building a fresh JavaMail session from the static host and
 * port on every call, so changing those fields affects the next send.
 */
package com.tencent.game.qqrestaurantmini;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain text mail through SMTP. The server is a setting: the system properties
 * mail.smtp.host and mail.smtp.port, or the fields below.
 */
public class MailSender
{
	public static String sHost = System.getProperty("mail.smtp.host", "smtp.mail.example");
	/**
	 * Integer.getInteger falls back to 25 when the property is missing or not a number.
	 */
	public static int sPort = Integer.getInteger("mail.smtp.port", 25);

	public void sendMail(String subject, String body, String sender, String recipients) throws Exception
	{
		Properties props = new Properties();
		props.put("mail.smtp.host", sHost);
		props.put("mail.smtp.port", String.valueOf(sPort));
		MimeMessage message = new MimeMessage(Session.getInstance(props));
		message.setFrom(new InternetAddress(sender));
		// InternetAddress.parse splits the one recipients string at commas into several addresses;
		// a malformed address throws.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		message.setSubject(subject, "UTF-8");
		message.setText(body, "UTF-8");
		// Transport.send connects, sends and closes in one blocking call.
		Transport.send(message);
	}
}
