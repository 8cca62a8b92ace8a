/*
 * Decodes an mp3 file into 16-bit little-endian PCM for the game's audio engine, using JLayer
 * classes that are reached only by reflection. A single shared class loader is built lazily from
 * the embedded jar and reused by every instance. If it fails once, that failure is remembered for
 * the rest of the process. The constructor decodes the first frame to learn the sample rate and
 * channel count and to fill the sample queue. `read` then drains the queue into a byte buffer and
 * decodes further frames on demand until the stream ends or a frame fails.
 */
package cn.ixvemex.generated.wasd323232.sound;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;

/**
 * 基于内嵌 JLayer 解码器的 mp3 音频流。
 *
 * 解码器类全部从 JLayer 自己的类加载器里反射取得（{@link #jlayerLoader()}）：
 * 内嵌的 jlayer.jar 先复制到游戏目录，再由一个不带父加载器的 URLClassLoader 加载，
 * 与主加载器里的类互不干扰。
 */
public final class Mp3AudioStream implements AudioStream {
    /**
     * Guards the one-time creation of the loader; the two volatile fields let the lock-free fast
     * path see a loader or failure published by another thread.
     */
    private static final Object LOAD_LOCK = new Object();
    private static volatile ClassLoader jlayerLoader;
    /**
     * Once set, this is never cleared, so a failed load is not retried.
     */
    private static volatile boolean loadFailed;

    private final InputStream raw;
    private final AudioFormat format;
    private final Object decoder;
    private final Object bitstream;
    private final Method decodeFrame;
    private final Method closeFrame;
    private final Method getBuffer;
    private final Method getBufferLength;

    /**
     * Holds the samples of the current frame, with `pendingPos` as the next index to emit; `0 <=
     * pendingPos <= pending.length` holds throughout.
     */
    private short[] pending = new short[0];
    private int pendingPos;
    /**
     * Set once at end of stream or on the first decode error; after that no more frames are read.
     */
    private boolean finished;

    /** @throws IOException 文件读不了、没有 mp3 帧、或解码器不可用 */
    public static Mp3AudioStream open(Path file) throws IOException {
        try {
            return new Mp3AudioStream(file);
        } catch (IOException e) {
            // An IOException is rethrown as it is; only other exceptions get wrapped with the file
            // name.
            throw e;
        } catch (Exception e) {
            throw new IOException("无法解码 " + file.getFileName() + "：" + e, e);
        }
    }

    private Mp3AudioStream(Path file) throws Exception {
        // The loader is fetched before the file is opened, so an unusable decoder fails without
        // leaving a file handle open.
        ClassLoader loader = jlayerLoader();
        Class<?> bitstreamClass = Class.forName("javazoom.jl.decoder.Bitstream", true, loader);
        Class<?> headerClass = Class.forName("javazoom.jl.decoder.Header", true, loader);
        Class<?> decoderClass = Class.forName("javazoom.jl.decoder.Decoder", true, loader);

        // The stream is opened outside the try, and the catch below closes it if anything later
        // fails.
        this.raw = new BufferedInputStream(Files.newInputStream(file), 65536);
        try {
            this.bitstream = bitstreamClass.getConstructor(InputStream.class).newInstance(raw);
            this.decoder = decoderClass.getConstructor().newInstance();
            Method readFrame = bitstreamClass.getMethod("readFrame");
            this.decodeFrame = decoderClass.getMethod("decodeFrame", headerClass, bitstreamClass);
            this.closeFrame = bitstreamClass.getMethod("closeFrame");
            Class<?> sampleBufferClass =
                    Class.forName("javazoom.jl.decoder.SampleBuffer", true, loader);
            this.getBuffer = sampleBufferClass.getMethod("getBuffer");
            this.getBufferLength = sampleBufferClass.getMethod("getBufferLength");
            Method getSampleFrequency = sampleBufferClass.getMethod("getSampleFrequency");
            Method getChannelCount = sampleBufferClass.getMethod("getChannelCount");

            // 解第一帧：顺带确定音频格式，也让"这个 mp3 到底能不能用"早早见分晓
            Object firstHeader = readFrame.invoke(bitstream);
            if (firstHeader == null) {
                throw new IOException("mp3 文件没有可解码的帧："
                        + file.getFileName());
            }
            Object firstFrame = decodeFrame.invoke(decoder, firstHeader, bitstream);
            closeFrame.invoke(bitstream);
            if (firstFrame == null) {
                throw new IOException("mp3 首帧解码失败："
                        + file.getFileName());
            }
            int firstLen = (Integer) getBufferLength.invoke(firstFrame);
            short[] firstBuf = (short[]) getBuffer.invoke(firstFrame);
            // Only the first `len` samples are valid. A buffer of 8 shorts with a length of 5
            // yields 5 samples, and a negative length gives an empty queue.
            pending = Arrays.copyOf(firstBuf, Math.max(firstLen, 0));
            pendingPos = 0;

            // The channel count is clamped to 1..2 (0 becomes 1, 6 becomes 2). The format is
            // little-endian, matching the `putShort` order used in `read`.
            int channels = Math.max(1, Math.min(2, (Integer) getChannelCount.invoke(firstFrame)));
            this.format = new AudioFormat(
                    (Integer) getSampleFrequency.invoke(firstFrame), 16, channels, true, false);
        } catch (Throwable t) {
            try {
                raw.close();
            } catch (IOException ignored) {
            }
            throw new IOException("无法解码 " + file.getFileName() + "：" + t, t);
        }
    }

    private static ClassLoader jlayerLoader() throws IOException {
        // The volatile field is read once into a local, so the check and the return use the same
        // value.
        ClassLoader existing = jlayerLoader;
        if (existing != null) return existing;
        if (loadFailed) throw new IOException("JLayer 解码器不可用");
        synchronized (LOAD_LOCK) {
            // Checked again under the lock, because another thread may have built the loader while
            // this one waited.
            if (jlayerLoader != null) return jlayerLoader;
            try {
                Path jar = VillagerSoundFolders.gameDirectory()
                        .resolve(".villager_vehicle").resolve("jlayer.jar");
                Files.createDirectories(jar.getParent());
                try (InputStream in = Mp3AudioStream.class.getClassLoader()
                        .getResourceAsStream("villager_vehicle/speaker/jlayer.jar")) {
                    if (in == null) {
                        throw new IOException("模组里没有内嵌的 jlayer.jar");
                    }
                    // The jar is copied over any existing file each time the loader is first built
                    // in a process.
                    Files.copy(in, jar, StandardCopyOption.REPLACE_EXISTING);
                }
                URL url = jar.toUri().toURL();
                // parent = null：bootstrap 的基础类照常用，MC/javazoom.* 一概不沾
                jlayerLoader = new URLClassLoader(
                        "villager_vehicle_jlayer", new URL[]{url}, null);
                return jlayerLoader;
            } catch (Throwable t) {
                // Any failure, including a missing resource, marks the decoder as permanently
                // unavailable.
                loadFailed = true;
                throw new IOException("加载 JLayer 解码器失败：" + t, t);
            }
        }
    }

    @Override
    public AudioFormat getFormat() {
        return format;
    }

    @Override
    public ByteBuffer read(int byteCount) throws IOException {
        // At least 1 byte is allocated, so a zero or negative request still gives a valid buffer.
        ByteBuffer out = ByteBuffer.allocateDirect(Math.max(byteCount, 1));
        out.order(ByteOrder.LITTLE_ENDIAN);
        // Alternates between draining the queue and decoding a new frame; it stops when the buffer
        // is full, the stream has finished, or decoding fails.
        while (out.hasRemaining() && !finished) {
            if (pendingPos < pending.length) {
                while (out.hasRemaining() && pendingPos < pending.length) {
                    out.putShort(pending[pendingPos++]);
                }
                continue;
            }
            if (!decodeNextFrame()) break;
        }
        // After the flip, an empty result means the stream has ended;
        // `MultiFormatSoundBuffers.completeBuffer` stops reading on an empty chunk.
        out.flip();
        return out;
    }

    /** @return 解出了下一帧就是 true；流到头了或解码出错是 false */
    private boolean decodeNextFrame() {
        if (finished) return false;
        try {
            // `readFrame` is looked up again by reflection on every frame, from the bitstream's
            // runtime class.
            Method readFrame = bitstream.getClass().getMethod("readFrame");
            Object header = readFrame.invoke(bitstream);
            if (header == null) {
                finished = true;
                return false;
            }
            Object frame = decodeFrame.invoke(decoder, header, bitstream);
            closeFrame.invoke(bitstream);
            if (frame == null) {
                finished = true;
                return false;
            }
            int len = (Integer) getBufferLength.invoke(frame);
            short[] buf = (short[]) getBuffer.invoke(frame);
            pending = Arrays.copyOf(buf, Math.max(len, 0));
            pendingPos = 0;
            return true;
        } catch (Throwable oneBadFrame) {
            // 解码出错就当流结束
            finished = true;
            return false;
        }
    }

    @Override
    public void close() throws IOException {
        // Only the file stream is closed; the decoder objects are simply dropped.
        raw.close();
    }
}
