/*
 * Runs an Android MediaCodec as a SyraLio coder. configure checks the format, sets the codec up as
 * an encoder or decoder, and starts it. enqueueInput copies raw bytes into an input buffer with
 * their timestamp. drainOutput copies each output buffer into an array for onSample and forwards
 * output format changes to the decoder process. releaseCodec stops and releases the codec.
 * lastQueuedPts links input to output so draining can run on after stop until the last queued
 * frame appears.
 */
package syralio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.SystemClock;

import app.decoder.AudioDecoderProcess;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaCodecCoder extends SyraLio {

	public final MediaCodec codec;

	public MediaCodecCoder(MediaCodec codec) {
		this.codec = codec;
	}

	@Override
	public void releaseCodec() {
		codec.stop();
		codec.release();
	}

	@Override
	public void configure(MediaFormat format) throws IOException {

		boolean isEncoder = codec.getCodecInfo().isEncoder();

		// An encoder format without a bit rate is refused before the codec is configured.
		if (isEncoder && !format.containsKey(MediaFormat.KEY_BIT_RATE))
			throw new IOException ("MediaFormat.KEY_BIT_RATE not found");

		codec.configure(format, null, null, isEncoder ? MediaCodec.CONFIGURE_FLAG_ENCODE : 0);
		codec.start();
	}

	@Override
	public void enqueueInput(byte[] rawData, long pts) throws IOException {
		int bufferIndex;
		do {
			// A zero timeout returns at once, so this loop spins until an input buffer becomes
			// free.
			bufferIndex = codec.dequeueInputBuffer(0);
		} while (bufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER);

		if (bufferIndex >= 0) {
			ByteBuffer buffer = codec.getInputBuffer(bufferIndex);
			buffer.put(rawData);
			lastQueuedPts = pts;
			codec.queueInputBuffer(bufferIndex, 0, rawData.length, pts, 0);
		} else
			throw new IOException("dequeueInputBuffer " + bufferIndex);
	}

	/**
	 * Written by enqueueInput and read in drainOutput's loop condition, where zero counts as
	 * nothing queued.
	 */
	public volatile long lastQueuedPts;

	@Override
	public void drainOutput() {

		MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

		long outputWatchdog = SystemClock.elapsedRealtimeNanos();

		// After stop, keep draining until the last queued frame is out or half a second passes without output
		while (isRunning() || (lastQueuedPts != 0 && bufferInfo.presentationTimeUs < lastQueuedPts && SystemClock.elapsedRealtimeNanos() - outputWatchdog < 500000000L)) {

			// Waits at most 100000 µs, which is 100 ms, so isRunning and the watchdog are
			// rechecked regularly.
			int outputBufIndex = codec.dequeueOutputBuffer(bufferInfo, 100000);

			if (outputBufIndex >= 0) {
				// Each received buffer restarts the 500 ms no-output watchdog.
				outputWatchdog = SystemClock.elapsedRealtimeNanos();

				ByteBuffer byteBuffer = codec.getOutputBuffer(outputBufIndex);

				byte[] encoded = new byte[byteBuffer.remaining()];

				byteBuffer.get(encoded);

				onSample(encoded, bufferInfo.presentationTimeUs);
				
				codec.releaseOutputBuffer(outputBufIndex, false);
			} else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				MediaFormat format = codec.getOutputFormat();
				try {
					// The callback must be an AudioDecoderProcess.DecoderCallback. Any other type
					// throws a ClassCastException, which is passed to onError.
					AudioDecoderProcess process = ((AudioDecoderProcess.DecoderCallback) callback).process;
					process.outputFormat = format;
					process.notifyFormatChanged();
				} catch (Exception e) {
					onError("onOutputFormatChanged", e);
				}
			}
		}
	}
}
