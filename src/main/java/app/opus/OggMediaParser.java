/*
 * Parses an Ogg Opus byte stream and feeds its audio packets into the owning process's decoder.
 * parse finds the first Opus header page and takes its serial number, then skips to that stream's
 * tags page. From the header it builds an Opus MediaFormat and asks the process, reached through
 * the ParserCallback, to create a decoder. It then pushes each audio packet of that serial under
 * the process lock, with timestamps it computes itself, until the pages run out. close shuts the
 * OggFile that parse opened.
 */
package app.opus;

import android.media.MediaFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import app.decoder.ParserCallback;

import syralio.SyraLio;

import mediaparser.MediaParser;
import mediaparser.ParserTag;

import ogg.OggFile;
import ogg.OggPage;
import ogg.OggPageReader;

import opuspacket.OpusAudioPacket;
import opuspacket.OpusHead;
import opuspacket.OpusPacket;
import opuspacket.OpusPackets;
import opuspacket.OpusTags;

public class OggMediaParser extends MediaParser {
    /**
     * Created by parse; close has no effect until parse has run.
     */
    public OggFile reader;

    @Override
    public void close() throws IOException {
        if (reader != null) reader.close();
    }

    @Override
    public void parse(InputStream in) throws IOException {
        reader = new OggFile(in);
        // Only a file opened for reading from a stream is parsed; any other case ends in the
        // IllegalStateException below.
        if (!reader.writing && reader.inputStream != null) {
            OggPage curOpusPage = null;
            int serialNumber = -1;

            OggPageReader pageReader = new OggPageReader(reader.inputStream);
            // Pages before the header are discarded. If no page passes the header test, the loop
            // ends with curOpusPage null and serialNumber still -1, which the check below rejects.
            while ((curOpusPage = pageReader.nextPage()) != null) {
                // Is it a header?
                if (curOpusPage.firstPage && curOpusPage.data.length > 10) {
                    if (OpusPackets.isOpusHeader(curOpusPage)) {
                        // Bingo, found a header
                        serialNumber = curOpusPage.header.serialNumber;

                        break;
                    }
                }
            }

            // Ensure we have an expected file
            if (serialNumber == -1) throw new IllegalArgumentException("Supplied File is not Opus");

            // curOpusPage still refers to the header page, because the loop broke on it.
            OpusHead head = (OpusHead) OpusPackets.create(curOpusPage);
            OggPage tagsPage = null;

            // The next page of the same stream holds the tags
            while ((tagsPage = pageReader.nextPage()) != null) {
                // Pages of other logical streams between the header and the tags page are skipped.
                if (tagsPage.header.serialNumber == serialNumber) {
                    break;
                }
            }
            OpusTags tags = (OpusTags) OpusPackets.create(tagsPage);

            // Opus always decodes at 48 kHz; the header's rate is only the original input's.
            int sampleRate = 48000;
            // OpusAudioDecoder accepts only 1 or 2 channels, so a header with more makes its
            // configure throw.
            int channels = head.channelCount;
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_OPUS, sampleRate, channels);
            // csd-0 carries the header packet bytes for the decoder.
            format.setByteBuffer("csd-0", ByteBuffer.wrap(head.getData()));

            // Android's Opus decoder reads codec delay and seek pre-roll from csd-1 and csd-2 as
            // 64-bit values; here both are zero.
            format.setByteBuffer("csd-1", ByteBuffer.wrap(new byte[8]));
            format.setByteBuffer("csd-2", ByteBuffer.wrap(new byte[8]));

            ParserCallback callback = (ParserCallback) this.callback;
            // Runs on this parser thread; createDecoder takes the process lock itself.
            callback.process.createDecoder(format);

            // Starting at -1 makes the first packet compute sampleLength, so that packet gets
            // timestamp 0 and later ones advance from it.
            int previousSampleCount = -1;
            long sampleLength = 0;

            long timestamp = 0;

            while (true) {
                OggPage page = pageReader.nextPage();
                // Pages of other streams are skipped; the loop ends only when nextPage returns
                // null.
                if (page != null && page.header.serialNumber != serialNumber) {
                    continue;
                }
                if (page == null) {
                    return;
                }

                OpusPacket curPacket = OpusPackets.create(page);
                // Non-audio packets neither reach the decoder nor advance the timestamp.
                if (!(curPacket instanceof OpusAudioPacket)) {
                    System.err.println("Skipping non audio packet " + curPacket + " mid audio stream");
                    continue;
                }
                OpusAudioPacket audioPacket = (OpusAudioPacket) curPacket;
                byte[] data = audioPacket.getData();
                // The decoder field is read and used while holding the process lock. A null or
                // stopped decoder drops the packet, but the timestamp still advances.
                synchronized (callback.process.lock) {
                    SyraLio decoder = callback.process.decoder;
                    if (decoder != null && decoder.isRunning()) {
                        try {
                            decoder.enqueueInput(data, timestamp);
                        }
                        catch (Exception ex) {
                            decoder.onError("read", ex);
                        }
                    }
                }

                int sampleCount = audioPacket.getSampleCount();
                if (sampleCount != previousSampleCount) {
                    // For example, 960 samples at 48000 Hz and 2 channels give 960 * 1000000 /
                    // 96000 = 10000; the value is recomputed only when the count changes.
                    sampleLength = sampleCount * 1000000L / ((long) sampleRate * channels);
                    previousSampleCount = sampleCount;
                }
                timestamp += sampleLength;
            }
        }
        else {
            throw new IllegalStateException("Can only read from a file opened with an InputStream");
        }
    }

    /**
     * Registers this parser for the ogg and oga extensions.
     */
    public static class OggParserInfo extends ParserTag {
        public OggParserInfo() {
            super(OggMediaParser.class, "ogg,oga");
        }
    }
}
