/*
 * Sends one plain-text email over SMTP. A caller fills recipients, sender, subject and body
 * through the setters and then calls send. Each send builds a fresh session from the static host
 * and port, so changing those affects later sends only.
 */
package com.dortanex.utils;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class Mail {

	/* SMTP server: a setting, this machine unless pointed elsewhere */
	public static String host = "localhost";
	public static int port = 25;

	private String user;
	private String pass;
	private String[] to;
	private String from;
	private String subject;
	private String body;

	public Mail(String user, String pass) {
		this.user = user;
		this.pass = pass;
	}

	public void setTo(String[] to) { this.to = to; }
	public void setFrom(String from) { this.from = from; }
	public void setSubject(String subject) { this.subject = subject; }
	public void setBody(String body) { this.body = body; }

	public boolean send() throws Exception {
		// Authentication is on only for a non-empty password; with a null or empty one the session
		// gets no Authenticator and the user name is never offered.
		boolean auth = pass != null && pass.length() > 0;
		Properties props = new Properties();
		props.put("mail.smtp.host", host);
		props.put("mail.smtp.port", String.valueOf(port));
		props.put("mail.smtp.auth", String.valueOf(auth));
		props.put("mail.smtp.connectiontimeout", "15000");
		props.put("mail.smtp.timeout", "15000");

		Session session = Session.getInstance(props, !auth ? null : new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, pass);
			}
		});

		MimeMessage msg = new MimeMessage(session);
		msg.setFrom(new InternetAddress(from));
		// from and to must be set before send: a null array fails here, and each address is
		// parsed, so one malformed entry aborts the whole message.
		InternetAddress[] addresses = new InternetAddress[to.length];
		for (int i = 0; i < to.length; i++) {
			addresses[i] = new InternetAddress(to[i]);
		}
		msg.setRecipients(Message.RecipientType.TO, addresses);
		msg.setSubject(subject);
		msg.setSentDate(new Date());
		msg.setText(body);

		// Transport.send connects, sends and closes, throwing on any failure, so send either
		// returns true or throws.
		Transport.send(msg);
		return true;
	}
}
