package syralio;

import android.media.MediaFormat;
import android.os.SystemClock;

import app.decoder.AudioDecoderProcess;
import app.diagnostics.AppLog;
import app.thread.ThreadUtils;

import java.io.IOException;

import playback.MediaFrame;

public abstract class SyraLio {

	public abstract void releaseCodec();

	public abstract void configure(MediaFormat format) throws Exception;

	public abstract void enqueueInput(byte[] data, long pts) throws IOException, InterruptedException;

	public abstract void drainOutput() throws InterruptedException;

	public CoderCallback callback;
	public boolean running = true;
	public boolean created = false;
	public final Object lock = new Object();

	/**
	 * Blocks the caller up to 10 seconds until configure succeeds on the codec thread.
	 */
	public void create(final MediaFormat format, final CoderCallback task) {
		callback = task;
		// The codec runs on its own thread; this thread waits until it has been created
		ThreadUtils.startThread("SyraLioBase", new Runnable() {
			@Override
			public void run() {
				try {
					configure(format);
					synchronized (lock) {
						created = true;
						lock.notify();
					}
				} catch (Exception e) {
					onError("configure", e);
				}

				try {
					// After a configure failure nothing is drained, but the codec is still
					// released; a stop that came once the codec was created still drains what was
					// queued.
					if (created)
						drainOutput();
				} catch (InterruptedException ignored) {
				} catch (Exception e) {
					onError("drainOutput", e);
				}

				try {
					releaseCodec();
				} catch (Exception e) {
					onError("releaseCodec", e);
				}
			}
		});

		try {
			synchronized (lock) {
				// A codec thread that was created first has already notified. Waits up to 10 s in
				// all until created, stopped or failed; a wakeup with none of these waits on.
				long deadline = System.nanoTime() + 10000000000L;
				for (long left = 10000; !created && running && left > 0; left = (deadline - System.nanoTime()) / 1000000L)
					lock.wait(left);
				
				// After cancelWait, running is already false, so this timeout reports nothing.
				if (!created) {
					onError("create", new Exception("Create timeout"));
				}
			}
		} catch (Exception e) {
			onError("create", e);
		}
	}

	public void onError(String msg, Exception e) {
		// Only the first error while running reports and stops the process; later calls just keep
		// running false.
		boolean cancelTask = false;
		synchronized (lock) {
			if (running)
				cancelTask = true;
			running = false;
			// Wakes a caller still waiting in create.
			lock.notify();
		}

		if (cancelTask)
			try {
				AudioDecoderProcess.DecoderCallback coderCallback = (AudioDecoderProcess.DecoderCallback) callback;
				coderCallback.process.logError("SyraLio " + coderCallback.coderName + " " + msg, e);
				coderCallback.process.terminate("SyraLio " + msg);
			} catch (Exception f) {
				AppLog.log("ERROR", "SyraLioBase", "onError", f);
			}
	}

	public boolean isRunning() {
		synchronized (lock) {
			return running;
		}
	}

	/**
	 * Wakes a caller blocked in create and stops the drain loop.
	 */
	public void cancelWait() {
		try {
			synchronized (lock) {
				running = false;
				lock.notify();
			}
		} catch (Exception e) {
			AppLog.log("ERROR", "SyraLioBase", "realise", e);
		}
	}

	public long lastPts = -1;
	public long lastArrivalNanos = -1;

	public void onSample(byte[] data, long pts) {
		try {
			// Output the frame to the observer
			AudioDecoderProcess process = ((AudioDecoderProcess.DecoderCallback) callback).process;
			MediaFormat format = process.outputFormat;
			if (format != null)
				process.outputs.send(new MediaFrame(format, data, pts), null);

			// lastPts and lastArrivalNanos are set once, from the first sample, and anchor all
			// later pacing.
			if (lastPts == -1) {
				lastPts = pts;
				lastArrivalNanos = SystemClock.elapsedRealtimeNanos();
				return;
			}

			// Samples at or before the first pts are passed on without delay.
			long diff = pts - lastPts;
			if (diff <= 0)
				return;

			long elapsedNanos = SystemClock.elapsedRealtimeNanos() - lastArrivalNanos;

			// pts is in microseconds. Example: 500,000 µs ahead of the first pts with 300 ms
			// elapsed leaves 200,000 µs, so the sleep is 200 ms.
			diff -= elapsedNanos / 1000L;
			// Gaps of 1 ms or less are not worth sleeping for.
			if (diff <= 1000L)
				return;

			diff /= 1000;

			try {
				Thread.sleep((int) diff);
			} catch (Exception ignored) {
			}

		} catch (Exception e) {
			onError("onSample", e);
		}
	}
}
