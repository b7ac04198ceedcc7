/*
 * Clock showing a server's time: on the first tick it fetches a one-line time text from the URL
 * property on a background thread, then extrapolates it with the local clock. receivedTime carries
 * the state: 0 means not yet requested, -1 means waiting or failed, and any other value is the
 * server time in milliseconds matched to the local instant receivedWhen. getTime returns null
 * while waiting or after a failure.
 */
package com.quabelix.watch;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.util.NoObfuscationName;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.time.temporal.Temporal;
import java.util.Date;

@NoObfuscationName
public class ServerClock extends Clock {

	private volatile long receivedTime;
	private volatile long receivedWhen;

	public ServerClock(Model model) {
		super(model);
	}

	@Override
	protected Temporal getTime() {
		if (receivedTime == 0) {
			receivedTime = -1; // Wait for update
			Thread thread = new Thread(() -> {
				try {
					receivedTime = getServerTime();
				} catch (Exception e) {
					receivedTime = -1;
					LogManager.logError(e);
				}
			});
			thread.start();
			return null;
		}
		if (receivedTime != -1) {
			// Example: a server time of 1000000 received at local 500000 and read at local 503000
			// gives 1003000.
			long time = receivedTime + System.currentTimeMillis() - receivedWhen;
			return TimeFormats.toLocalDateTime(new Date(time));
		}
		return null; // Waiting
	}

	/**
	 * Expects the seconds after the first space and three millisecond digits at indexes 2 to 4.
	 * Example: a request sent at local 1000 and answered at 1040 gives receivedWhen 1040, and 20
	 * ms are added to the server time.
	 */
	private long getServerTime() throws Exception {
		long before = System.currentTimeMillis();
		String line = getServerTimeText();
		long when = System.currentTimeMillis();
		// Assume half the network delay each way: the answer arrives half of it after the reading
		receivedWhen = when;
		// Server time in seconds and milliseconds plus half the delay
		receivedTime = Long.parseLong(line.substring(line.indexOf(" ") + 1)) * 1000 // sec
				+ Long.parseLong(line.substring(2, 5)) // millis
				+ (when - before) / 2; // delay
		return receivedTime;
	}

	private String getServerTimeText() throws Exception {
		// Only the first line of the response is read; readLine returns null for an empty body.
		String urlString = getProperty("URL");
		URL url = new URL(urlString);
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()))) {
			return reader.readLine();
		}
	}
}
