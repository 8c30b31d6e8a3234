/*
 * Stand-in for the axet audio library (com.github.axet.audiolibrary), written from its caller
 * OnFlyEncodingUtils: picks the encoder for a file extension. "ogg" is Opus in an Ogg file,
 * encoded by Android's own MediaCodec and MediaMuxer (API 29+).
 */
package com.github.axet.audiolibrary.encoders;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Factory {
    private Factory() {
    }

    public static Encoder getEncoder(Context context, String ext, EncoderInfo info, FileDescriptor out) {
        if (ext.equals("ogg")) {
            return new MediaCodecEncoder(MediaFormat.MIMETYPE_AUDIO_OPUS, MediaMuxer.OutputFormat.MUXER_OUTPUT_OGG, info, out);
        }
        throw new IllegalArgumentException("No encoder for ." + ext);
    }

    /** Feeds PCM to a platform encoder and writes its output through a muxer. */
    private static final class MediaCodecEncoder implements Encoder {
        private static final long TIMEOUT_US = 10_000;
        private static final int BIT_RATE = 32_000;

        private final MediaCodec codec;
        private final MediaMuxer muxer;
        private final EncoderInfo info;
        private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        private int track = -1;
        private long frames;

        MediaCodecEncoder(String mime, int muxerFormat, EncoderInfo info, FileDescriptor out) {
            this.info = info;
            MediaFormat format = MediaFormat.createAudioFormat(mime, info.hz, info.channels);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            try {
                codec = MediaCodec.createEncoderByType(mime);
                muxer = new MediaMuxer(out, muxerFormat);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        }

        @Override
        public void encode(short[] buf, int pos, int len) {
            int done = 0;
            while (done < len) {
                int index = codec.dequeueInputBuffer(TIMEOUT_US);
                if (index < 0) {
                    drain(false);
                    continue;
                }
                ByteBuffer input = codec.getInputBuffer(index);
                input.clear();
                input.order(ByteOrder.nativeOrder());
                int n = Math.min(len - done, input.remaining() / 2);
                input.asShortBuffer().put(buf, pos + done, n);
                codec.queueInputBuffer(index, 0, n * 2, frames * 1_000_000L / info.hz, 0);
                frames += n / info.channels;
                done += n;
                drain(false);
            }
        }

        @Override
        public void close() {
            int index;
            while ((index = codec.dequeueInputBuffer(TIMEOUT_US)) < 0) drain(false);
            codec.queueInputBuffer(index, 0, 0, frames * 1_000_000L / info.hz, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            drain(true);
            codec.stop();
            codec.release();
            if (track >= 0) muxer.stop();
            muxer.release();
        }

        private void drain(boolean untilEnd) {
            while (true) {
                int index = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (untilEnd) continue;
                    return;
                }
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                    continue;
                }
                if (index < 0) continue;
                ByteBuffer output = codec.getOutputBuffer(index);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) bufferInfo.size = 0;
                if (bufferInfo.size > 0 && track >= 0) muxer.writeSampleData(track, output, bufferInfo);
                codec.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
            }
        }
    }
}
