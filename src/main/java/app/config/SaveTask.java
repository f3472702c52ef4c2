/*
 * Clears ConfigStore's pending-save flag and then saves, both under ConfigStore.timer's lock.
 */
package app.config;

import java.util.TimerTask;

public class SaveTask extends TimerTask {
	@Override
	public void run() {
		synchronized (ConfigStore.timer) {
			ConfigStore.saveScheduled = false;
			ConfigStore.save();
		}
	}
}
