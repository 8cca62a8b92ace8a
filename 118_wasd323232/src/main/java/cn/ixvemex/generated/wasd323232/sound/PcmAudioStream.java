/*
 * Reads any audio format that Java's `AudioSystem` can parse and converts 8- or 16-bit input to
 * 16-bit signed little-endian PCM with at most two channels. `open` checks the source format,
 * wraps the stream in a converting stream only when the target differs, and closes the source on
 * every failure path. `read` then copies whatever bytes are available into direct buffers.
 */
package cn.ixvemex.generated.wasd323232.sound;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import net.minecraft.client.sounds.AudioStream;

/**
 * 基于 Java 内置 {@link AudioSystem} 的音频流：读取 wav 等格式，并转成 16 位有符号小端 PCM。
 */
public final class PcmAudioStream implements AudioStream {
    private final AudioInputStream stream;
    private final AudioFormat format;

    private PcmAudioStream(AudioInputStream stream) {
        this.stream = stream;
        this.format = stream.getFormat();
    }

    /** @throws IOException 读不了、格式不认识、没人能解 */
    public static PcmAudioStream open(Path file) throws IOException {
        AudioInputStream source;
        try {
            // An unrecognised format is turned into an IOException; an IOException thrown here
            // escapes before any stream exists.
            source = AudioSystem.getAudioInputStream(file.toFile());
        } catch (UnsupportedAudioFileException e) {
            throw new IOException("无法识别 " + file.getFileName() + " 的音频格式：" + e);
        }
        try {
            AudioFormat base = source.getFormat();
            AudioFormat target = toPcm16(base);
            if (target == null) {
                source.close();
                // This exception is caught just below, closed again quietly and rewrapped with the
                // file name.
                throw new IOException("不支持的 wav 编码：" + base);
            }
            // Conversion is added only when the source isn't already 16-bit signed little-endian
            // with the clamped channel count.
            if (!target.matches(base)) {
                source = AudioSystem.getAudioInputStream(target, source);
            }
        } catch (IOException e) {
            closeQuietly(source);
            throw new IOException("无法解码 " + file.getFileName() + "：" + e);
        }
        return new PcmAudioStream(source);
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /** 8/16 位音频对应的 16 位有符号小端 PCM 目标格式；其它位深返回 null。 */
    private static AudioFormat toPcm16(AudioFormat base) {
        // Other sample sizes, such as 24 or 32 bits, yield null.
        if (base.getSampleSizeInBits() != 16 && base.getSampleSizeInBits() != 8) {
            // 只接受 8/16 位采样，其它位深当作不支持
            return null;
        }
        // Frame size is channels × 2 bytes and frame rate equals sample rate. For example, 8-bit
        // stereo at 22050 Hz becomes 4-byte frames at 22050 Hz.
        int channels = Math.max(1, Math.min(2, base.getChannels()));
        return new AudioFormat(
                AudioFormat.Encoding.PCM_SIGNED,
                base.getSampleRate(),
                16,
                channels,
                channels * 2,
                base.getSampleRate(),
                false);
    }

    @Override
    public AudioFormat getFormat() {
        return format;
    }

    @Override
    public ByteBuffer read(int byteCount) throws IOException {
        byte[] buffer = new byte[byteCount];
        // `readNBytes` blocks until `byteCount` bytes arrive or the input ends. At the end it
        // returns 0, leaving a 1-byte buffer whose limit becomes 0 after the flip, which signals
        // end of stream.
        int read = stream.readNBytes(buffer, 0, buffer.length);
        ByteBuffer out = ByteBuffer.allocateDirect(Math.max(read, 1));
        out.order(ByteOrder.LITTLE_ENDIAN);
        out.put(buffer, 0, read);
        out.flip();
        return out;
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }
}
