/*
 * Keeps a set of player UUIDs as keys of a Java properties file, read and written through
 * ProgressCycle under a fixed name. remembers throws an unchecked exception when the file cannot
 * be read or parsed, while remember logs the error and returns false, which debugBind uses to
 * refuse binding.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.mojang.logging.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import net.minecraft.server.level.ServerPlayer;

/** Stores remembered player ids in the progression cycle's memory file. */
final class VoidMemory {
    private static final String MEMORY = "netsha_eternal_players.properties";

    static boolean remembers(ServerPlayer player) {
        try {
            return decode(ProgressCycle.read(player.server, MEMORY))
                .containsKey(player.getUUID().toString());
        } catch (IOException error) {
            throw new IllegalStateException("Unable to read void memory; original preserved", error);
        }
    }

    static boolean remember(ServerPlayer player) {
        try {
            // Returns true without writing when the cycle is inactive or the id is already
            // present.
            if (!ProgressCycle.active(player.server) || decode(ProgressCycle.read(player.server, MEMORY))
                .containsKey(player.getUUID().toString())) return true;
            // The callback re-decodes the bytes it is given instead of reusing the earlier read,
            // then adds the id.
            ProgressCycle.updateMemory(player.server, MEMORY, bytes -> {
                Properties data = decode(bytes);
                data.setProperty(player.getUUID().toString(), "true");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Closing the writer flushes its encoder, which must happen before toByteArray
                // reads the buffer.
                try (Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8)) {
                    data.store(writer, "Netsha");
                }
                return out.toByteArray();
            });
            return true;
        } catch (IOException error) {
            LogUtils.getLogger().error("Unable to save void memory", error);
            return false;
        }
    }

    private static Properties decode(byte[] bytes) throws IOException {
        Properties data = new Properties();
        try (Reader reader = new InputStreamReader(new ByteArrayInputStream(bytes), StandardCharsets.UTF_8)) {
            // Properties.load throws IllegalArgumentException on malformed escapes; it is rethrown
            // as IOException so callers handle one type. Empty input gives an empty set.
            data.load(reader);
        } catch (IllegalArgumentException error) { throw new IOException("Invalid void memory", error); }
        return data;
    }

    private VoidMemory() {}
}
