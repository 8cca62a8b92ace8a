/*
 * Replaces the game's sound buffer library so that `villager_vehicle:sounds/speaker/<number>.ogg`
 * is served from a file found through `VillagerSoundFolders.lookupDecoded`, and any other location
 * goes to the normal library. The file extension picks the decoder: ogg uses the built-in JOrbis
 * stream, mp3 uses `Mp3AudioStream`, and anything else uses `PcmAudioStream`. Streaming and
 * whole-buffer requests both run on the non-critical I/O pool. A missing or undecodable file turns
 * into a silent stream, so the futures still complete normally.
 */
package cn.ixvemex.generated.wasd323232.sound;

import cn.ixvemex.generated.wasd323232.GeneratedMod;

import com.mojang.blaze3d.audio.SoundBuffer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import javax.sound.sampled.AudioFormat;

import net.minecraft.Util;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.JOrbisAudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/**
 * 让大喇叭播放 villager_sound 里的音频文件（ogg、mp3 及 Java 能识别的其它格式）。
 */
public final class MultiFormatSoundBuffers extends SoundBufferLibrary {
    private static final String SPEAKER_PREFIX = "sounds/speaker/";

    public MultiFormatSoundBuffers(ResourceProvider resources) {
        super(resources);
    }

    /** 大喇叭用的声音标识（sounds/speaker/<编号>.ogg）→ 音频编号；其它声音返回 -1。 */
    private static long speakerIdOf(ResourceLocation location) {
        // Speaker sounds exist only in this namespace.
        if (!"villager_vehicle".equals(location.getNamespace())) {
            return -1L;
        }
        String path = location.getPath();
        // The path must have both the prefix and a ".ogg" ending, even when the real file is mp3
        // or another format.
        if (!path.startsWith(SPEAKER_PREFIX) || !path.endsWith(".ogg")) {
            return -1L;
        }
        try {
            // "sounds/speaker/42.ogg" gives the text between index 15 and length minus 4, which is
            // "42", so the id is 42. "-5" parses to -5, which callers treat like a non-speaker
            // sound.
            return Long.parseLong(path.substring(SPEAKER_PREFIX.length(), path.length() - 4));
        } catch (NumberFormatException notAnId) {
            return -1L;
        }
    }

    @Override
    public CompletableFuture<AudioStream> getStream(ResourceLocation location, boolean looping) {
        long id = speakerIdOf(location);
        // Any negative id, not just -1, falls through to the normal resource lookup.
        if (id < 0L) {
            return super.getStream(location, looping);
        }
        // `open` catches its own failures, so this future always completes with a stream.
        return CompletableFuture.supplyAsync(() -> open(id, location), Util.nonCriticalIoPool());
    }

    @Override
    public CompletableFuture<SoundBuffer> getCompleteBuffer(ResourceLocation location) {
        long id = speakerIdOf(location);
        if (id < 0L) {
            return super.getCompleteBuffer(location);
        }
        return CompletableFuture.supplyAsync(() -> completeBuffer(id, location), Util.nonCriticalIoPool());
    }

    /** 按音频编号打开文件（ogg 走原版解码，mp3 走 JLayer，其余走 PcmAudioStream）。 */
    private AudioStream open(long id, ResourceLocation requested) {
        Path file = VillagerSoundFolders.lookupDecoded(id);
        // A null result means no file is currently registered for this id.
        if (file == null) {
            // 编号已过期：用静音流顶上
            GeneratedMod.LOGGER.debug("音响音频编号 {}（{}）已过期，按静音处理", id, requested);
            return SilentStream.INSTANCE;
        }
        try {
            // The extension is lowercased, so "SONG.MP3" is treated as mp3.
            String lower = file.getFileName().toString().toLowerCase(Locale.ROOT);
            if (lower.endsWith(".ogg")) {
                return new JOrbisAudioStream(new BufferedInputStream(Files.newInputStream(file)));
            }
            if (lower.endsWith(".mp3")) {
                return Mp3AudioStream.open(file);
            }
            // Any other extension goes to the `AudioSystem` decoder; if that fails too, the catch
            // below returns silence.
            return PcmAudioStream.open(file);
        } catch (Throwable t) {
            // 解码失败同样返回静音流
            GeneratedMod.LOGGER.warn("播放 villager_sound/{} 失败：{}", file.getFileName(), t.toString());
            return SilentStream.INSTANCE;
        }
    }

    /** 把整首音频读进内存，做成一个 SoundBuffer；读取出错时给一段空缓冲。 */
    private SoundBuffer completeBuffer(long id, ResourceLocation requested) {
        AudioStream stream = open(id, requested);
        AudioFormat format = stream.getFormat();
        try {
            // Example: 44100 frames per second times 4 bytes per frame gives a 176400-byte chunk.
            // An unspecified (negative) frame rate falls to the 4096 floor.
            int maxBytes = (int) Math.min(4 * 1024 * 1024,
                    Math.max(4096L, (long) format.getFrameRate() * format.getFrameSize())); // 每次约读一秒，限制在 4KB～4MB
            ByteArrayOutputStream all = new ByteArrayOutputStream(maxBytes);
            while (true) {
                ByteBuffer chunk = stream.read(maxBytes);
                // An empty chunk ends the loop; every stream type used here returns an empty
                // buffer at end of stream.
                if (!chunk.hasRemaining()) {
                    break;
                }
                byte[] bytes = new byte[chunk.remaining()];
                chunk.get(bytes);
                all.write(bytes);
            }
            // SoundBuffer 需要 direct 缓冲
            ByteBuffer out = ByteBuffer.allocateDirect(Math.max(all.size(), 1));
            // The copy length is capped at the capacity because an empty recording still allocates
            // 1 byte.
            out.put(all.toByteArray(), 0, Math.min(all.size(), out.capacity()));
            out.flip();
            return new SoundBuffer(out, format);
        } catch (IOException e) {
            // If reading fails, the result is a 4-byte zeroed buffer in the stream's own format.
            return new SoundBuffer(ByteBuffer.allocateDirect(4), format);
        } finally {
            try {
                // Closing happens on success and on error, and a failure to close is ignored.
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** 无声顶替：文件过期/坏掉时用，让音频引擎的流程照常走完。 */
    private enum SilentStream implements AudioStream {
        INSTANCE;

        private static final AudioFormat FORMAT = new AudioFormat(44100f, 16, 2, true, false);

        @Override
        public AudioFormat getFormat() {
            return FORMAT;
        }

        @Override
        public ByteBuffer read(int maxBytes) {
            return ByteBuffer.allocateDirect(0);
        }

        @Override
        public void close() {
        }
    }
}
