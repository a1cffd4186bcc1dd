/*
 * Tests the contact form and the Home web tab. The form sends to a GreenMail SMTP server on a free
 * loopback port, with Mail.host and Mail.port pointed at it before the app launches. send fills
 * the three fields, clicks send and idles so the result is posted, then returns the latest toast.
 * The expected subject and recipient come from the app's mail code, and the Home page is the
 * catalogue server's root.
 */
package com.dortanex.wkla;

import static com.dortanex.wkla.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dortanex.utils.Mail;
import com.dortanex.wkla.activities.MP3Contact;
import com.dortanex.wkla.activities.MP3Main;
import com.dortanex.wkla.activities.MP3Web;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.ServerSocket;

import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

	private GreenMail smtp;
	private MP3Main main;
	private MP3Contact contact;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets GreenMail bind a free port, and the port it got is read back into Mail.port.
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		Mail.host = "127.0.0.1";
		// The Mail fields are read at send time, which lets the unreachable-server test change the
		// port after launch.
		Mail.port = smtp.getSmtp().getPort();
		startCatalog();
		main = main();
		contact = tab(main, MP3Main.ID_CONTACT);
	}

	@After
	public void tearDown() {
		smtp.stop();
		stopCatalog();
	}

	private void fill(String name, String email, String message) {
		((EditText) contact.findViewById(R.id.name)).setText(name);
		((EditText) contact.findViewById(R.id.email)).setText(email);
		((EditText) contact.findViewById(R.id.message)).setText(message);
	}

	private String send(String name, String email, String message) {
		fill(name, email, message);
		contact.findViewById(R.id.send).performClick();
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void sendDeliversTheMessageAndClearsTheForm() throws Exception {
		assertEquals(app().getString(R.string.message_sent), send("Ann", "ann@example.org", "Love the blues tab"));

		MimeMessage[] received = smtp.getReceivedMessages();
		assertEquals(1, received.length);
		// The subject is built from the name and address entered in the form.
		assertEquals("Message from Ann<ann@example.org> WKLA MP3 Player Android App]", received[0].getSubject());
		assertEquals("contact@mailbox.example", received[0].getAllRecipients()[0].toString());
		assertEquals("ann@example.org", received[0].getFrom()[0].toString());
		assertEquals("Love the blues tab", GreenMailUtil.getBody(received[0]).trim());
		// A delivered message clears the form, checked here on the name field.
		assertEquals("", ((EditText) contact.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void aSecondTapWhileSendingWaitsAndSendsOnce() {
		fill("Ann", "ann@example.org", "Hi");
		// Two clicks with no idle between them: the second arrives while the first send's result
		// is still pending, so it only shows the wait toast.
		contact.findViewById(R.id.send).performClick();
		contact.findViewById(R.id.send).performClick();
		assertEquals(app().getString(R.string.message_sending_wait), ShadowToast.getTextOfLatestToast());
		idle();
		// Exactly one message arrives, so the second tap sent nothing.
		assertEquals(1, smtp.getReceivedMessages().length);
	}

	@Test
	public void anEmptyFieldIsAskedForAndNothingSent() {
		// Each empty field is checked in turn, the toast asks for the missing one, and no mail is
		// sent.
		assertEquals(app().getString(R.string.your_name), send("", "ann@example.org", "Hi"));
		assertEquals(app().getString(R.string.your_email), send("Ann", "", "Hi"));
		assertEquals(app().getString(R.string.your_message), send("Ann", "ann@example.org", ""));
		assertEquals(0, smtp.getReceivedMessages().length);
	}

	@Test
	public void anUnreachableServerLeavesTheMessageUnsent() throws Exception {
		// Binding and then closing a socket on port 0 gives a port with nothing listening, so the
		// SMTP connection is refused.
		try (ServerSocket free = new ServerSocket(0)) {
			Mail.port = free.getLocalPort();
		}
		assertEquals(app().getString(R.string.message_unsent), send("Ann", "ann@example.org", "Hi"));
		// The failure is also written to the status line, and the form keeps its text for a retry.
		assertEquals(app().getString(R.string.message_unsent), ((TextView) contact.findViewById(R.id.status)).getText().toString());
		assertEquals("Ann", ((EditText) contact.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void homeTabLoadsTheCataloguePageAndReloads() {
		MP3Web web = tab(main, MP3Main.ID_HOME);
		WebView view = web.findViewById(R.id.web);
		String home = "http://localhost:" + catalog.port() + "/";
		assertEquals("HOME", ((TextView) web.findViewById(R.id.title)).getText().toString());
		// The Home tab loads the catalogue server's root page when it opens.
		assertEquals(home, shadowOf(view).getLastLoadedUrl());

		view.loadUrl("about:blank");
		// Menu item 1 reloads the start page even after the view has navigated away.
		shadowOf(web).clickMenuItem(1);
		assertEquals(home, shadowOf(view).getLastLoadedUrl());

		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the reload shows the connection error dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(web).clickMenuItem(1);
		assertEquals(app().getString(R.string.error_connection),
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
