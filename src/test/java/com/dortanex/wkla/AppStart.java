package com.dortanex.wkla;

import static com.dortanex.wkla.AppDriver.*;

import android.widget.ListView;
import android.widget.TextView;

import com.dortanex.utils.Mail;
import com.dortanex.wkla.activities.MP3Artists;
import com.dortanex.wkla.activities.MP3Main;
import com.dortanex.wkla.activities.MP3MainArtists;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/*
 * Starts the app as a phone would (README): the catalogue stand-in and GreenMail on loopback,
 * the manifest's launcher, then prints what the main screen shows.
 * Not a test: run it with mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		startCatalog();
		// Port 0 gives a free port, read back into Mail.port so the app sends to this server.
		GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		Mail.host = "127.0.0.1";
		Mail.port = smtp.getSmtp().getPort();
		// Both servers are stopped in finally even when the launch or loading throws.
		try {
			MP3Main main = main();
			MP3Artists artists = child(child(main, MP3Main.ID_ARTISTS), MP3MainArtists.ID_ARTISTS);
			ListView list = artists.findViewById(R.id.list);

			System.out.println("== " + MP3PlayerApp.getAppName() + ", tab " + main.getTabHost().getCurrentTabTag());
			System.out.println("== " + ((TextView) artists.findViewById(R.id.title)).getText()
				+ " (" + list.getAdapter().getCount() + " artists loaded)");
			// At most ten rows are printed, fewer when less loaded.
			for (int i = 0; i < Math.min(10, list.getAdapter().getCount()); i++) {
				System.out.println("   " + row(list, i));
			}
		} finally {
			smtp.stop();
			stopCatalog();
		}
	}
}
