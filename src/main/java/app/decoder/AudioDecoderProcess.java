/*
 * Runs one audio decoding session per incoming frame stream. A frame whose format object differs
 * from the stored one stops the old session and sends PLAING to the frame's sender. It then either
 * starts a container parser thread on that frame's bytes or creates a decoder directly. Frames
 * with the same format go straight to the decoder. A stop command, a STOP reply or a null format
 * ends the session, and lock guards the fields the parser thread shares.
 */
package app.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import app.core.CommonUtil;

import app.diagnostics.AppLog;

import app.modules.ModuleLinkHandler;

import app.process.ProcessRef;

import app.process.ErrorProcessMsg;
import app.process.ProcessMsg;

import app.thread.ThreadUtils;

import app.event.Event;
import app.event.ExternalEvent;

import syralio.CoderCallback;
import syralio.MediaCodecCoder;
import syralio.SyraLio;

import mediaparser.MediaParser;
import mediaparser.ParseTask;
import mediaparser.ParserRegistry;

import playback.MediaFrame;
import playback.PlayState;
import playback.PlayStateMsg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AudioDecoderProcess extends ModuleLinkHandler {
    /**
     * Sender of the current stream; it receives the PLAING and STOPED states and is cleared on
     * stop.
     */
    public ProcessRef stream;
    /**
     * Compared by reference in onCommand, so a new MediaFormat object with equal contents still
     * restarts the session; null means no session is active.
     */
    public MediaFormat inputFormat;
    /**
     * Held by this process and by the parser thread around reads and writes of decoder, formats
     * and container, so stopDecoding cannot clear the decoder in the middle of an enqueue.
     */
    public final Object lock = new Object();
    /**
     * Set by createDecoder, either from this process or from the parser thread; null when no codec
     * was found or after a stop.
     */
    public SyraLio decoder;
    public MediaFormat outputFormat;
    public MediaParser container;

    @Override
    public void onStart(ProcessMsg msg) {
        // The value derived from msg.commandProcess selects a stop for 7 or an error report for 8;
        // any other value is ignored.
        switch (CommonUtil.decrement(msg.commandProcess)) {
            case 7: {
                stopDecoding();
                break;
            }
            case 8: {
                reportError((ErrorProcessMsg) msg);
                break;
            }
        }
    }

    @Override
    public void onReply(Event msg) {
        switch ((PlayState) msg.getKey()) {
            case STOP: {
                stopDecoding();
                break;
            }
        }
    }

    @Override
    public void onCommand(ExternalEvent externalEvent) {
        MediaFrame msg = (MediaFrame) externalEvent;

        // Only the first frame of a new format takes this branch; later frames carrying the same
        // object skip it and are enqueued below.
        if (msg.format != inputFormat) {
            if (msg.format == null) {
                stopDecoding();
            }
            else {
                // The old session is stopped first so its sender gets STOPED before stream is
                // replaced by the new sender.
                stopDecoding();
                synchronized (lock) {
                    inputFormat = msg.format;
                    stream = msg.sender;
                    setRetain(true);
                    PlayStateMsg reply = new PlayStateMsg(PlayState.PLAING);
                    stream.sendMessage(reply, selfRef, true);
                    // A "container" key means msg.data holds the whole container file; it is
                    // wrapped in a stream and parsed on its own thread, which later calls
                    // createDecoder itself.
                    if (inputFormat.containsKey("container")) {
                        String containerName = inputFormat.getString("container");
                        container = ParserRegistry.forContainer(containerName);
                        if (container != null) {
                            ParserCallback cb = new ParserCallback(this, containerName);
                            InputStream stream = new ByteArrayInputStream(msg.data);
                            // The callback must be set before the thread starts, because the
                            // parser casts it to ParserCallback to reach this process.
                            container.callback = cb;
                            ThreadUtils.startThread("MediaParserBase", new ParseTask(container, stream, cb));
                        }
                        else {
                            logError(containerName.toUpperCase() + " container not found", null);
                        }
                    }
                    else createDecoder(inputFormat);
                }
            }
        }
        else if (decoder != null) {
            byte[] in = msg.data;
            long pts = msg.pts;

            // Frames that arrive while the decoder is not running are dropped, and read errors go
            // to the decoder's own error path.
            if (decoder.isRunning()) {
                try {
                    decoder.enqueueInput(in, pts);
                }
                catch (Exception ex) {
                    decoder.onError("read", ex);
                }
            }
        }
    }

    /**
     * Builds a MediaCodec for the format's MIME type. A creation exception or a null codec leaves
     * decoder null, logs "not found" and returns without calling create. outputFormat is cleared
     * first so the value from an earlier decoder does not remain.
     */
    public final void createDecoder(MediaFormat format) {
        synchronized (lock) {
            outputFormat = null;
            String mimeType = format.getString(MediaFormat.KEY_MIME);
            SyraLio coder;
            try {
                MediaCodec codec = MediaCodec.createDecoderByType(mimeType);
                if (codec != null) {
                    coder = new MediaCodecCoder(codec);
                } else {
                    coder = null;
                }
            }
            catch (Exception ex) {
                AppLog.log("ERROR", "SyraLioFactory", "getSystem", ex);
                coder = null;
            }
            decoder = coder;
            if (decoder == null) {
                logError(mimeType.toUpperCase() + " decoder not found", null);
                return;
            }
            decoder.create(format, new DecoderCallback(mimeType));
        }
    }

    /**
     * Called by the decoder once it has stored its output format.
     */
    public void notifyFormatChanged() {
        AppLog.info(tag, "output format " + outputFormat);
    }

    /**
     * Closes the container parser's input.
     */
    public void releaseResources() throws IOException {
        if (container != null)
            container.close();
    }

    /**
     * Does nothing when no format is stored, so repeated calls from a stop command, a STOP reply
     * or a format change are harmless. Exceptions are logged, not thrown.
     */
    public final void stopDecoding() {
        try {
            synchronized (lock) {
                if (inputFormat == null) return;
                PlayStateMsg state = new PlayStateMsg(PlayState.STOPED);
                stream.sendMessage(state, selfRef, true);
                stream = null;
                setRetain(false);
                releaseResources();
                inputFormat = null;
                if (decoder != null) {
                    // cancelWait wakes any thread blocked inside the decoder's enqueue or drain
                    // before the reference is dropped.
                    decoder.cancelWait();
                    decoder = null;
                }
                if (container != null) {
                    container = null;
                }
            }
        }
        catch(Exception ex) {
            AppLog.log("ERROR", tag, "stop", ex);
        }
    }

    public AudioDecoderProcess() {
        tag = "AudioDecoderProcess";
        unusedMinutes = 1;
        threadMode = 3;
    }

    // Passed to the decoder so that it can reach this process when its output format is known.
    public class DecoderCallback implements CoderCallback {
        /**
         * OpusAudioDecoder.configure casts its callback to this type and writes outputFormat
         * through this field.
         */
        public final AudioDecoderProcess process = AudioDecoderProcess.this;
        /**
         * Holds the MIME type that createDecoder resolved the codec from.
         */
        public final String coderName;

        public DecoderCallback(String coderName) {
            this.coderName = coderName;
        }
    }
}
