/*
 * Gives each player a unique ten-digit boss number and stores it in a Properties object, next to a
 * Base64-encoded NBT memory blob. resolve first migrates ten-digit passwords that exist only in
 * memory into "boss.player.<uuid>" keys, then validates all such keys. If the player has no
 * number, it draws one that avoids player, seed and retired values. It then syncs the player's
 * memory entry, rewriting the digits in the saved per-world texts. retire turns every assigned
 * number into a retired.number key and removes the player keys.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

final class BossIdentity {
    private BossIdentity() {}

    static final String PREFIX = "boss.player.";
    static final String MEMORY = "progress.netsha_finale_memory.dat";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * An absent or empty property yields an empty tag. Invalid Base64 is rethrown as IOException,
     * so callers handle a single failure type.
     */
    static CompoundTag memory(Properties progress) throws IOException {
        try {
            String encoded = progress.getProperty(MEMORY, "");
            return encoded.isEmpty() ? new CompoundTag()
                    : NbtIo.m_128939_(new ByteArrayInputStream(Base64.getDecoder().decode(encoded)));
        } catch (IllegalArgumentException error) {
            throw new IOException("Invalid Netsha identity memory; original preserved", error);
        }
    }

    /**
     * Always re-encodes the whole root, replacing the previous blob.
     */
    private static void saveMemory(Properties progress, CompoundTag root) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        NbtIo.m_128947_(root, output);
        progress.setProperty(MEMORY, Base64.getEncoder().encodeToString(output.toByteArray()));
    }

    /**
     * Parses each player key and compares the result with its round-trip string, so uppercase or
     * otherwise non-canonical UUID text fails. Each value must be exactly ten digits, and no two
     * keys may share one.
     */
    static void validate(Properties progress) throws IOException {
        Set<String> codes = new HashSet<>();
        for (String key : progress.stringPropertyNames()) if (key.startsWith(PREFIX)) {
            String playerId = key.substring(PREFIX.length());
            String code = progress.getProperty(key);
            try { if (!UUID.fromString(playerId).toString().equals(playerId)) throw new IllegalArgumentException(); }
            catch (IllegalArgumentException error) {
                throw new IOException("Invalid Netsha player identity: " + key, error);
            }
            if (!code.matches("[0-9]{10}") || !codes.add(code)) throw new IOException("Invalid or duplicate Netsha boss number: " + key);
        }
    }

    static String resolve(Properties progress, UUID playerId) throws IOException {
        CompoundTag root = memory(progress);
        boolean memoryChanged = false;
        // An existing property key always wins over the memory value. A migrated memory key that
        // is not a canonical UUID aborts the whole call with IOException.
        for (String memoryKey : root.m_128431_()) {
            String old = root.m_128469_(memoryKey).m_128461_("Password");
            if (old.matches("[0-9]{10}") && !progress.containsKey(PREFIX + memoryKey)) {
                try { if (!UUID.fromString(memoryKey).toString().equals(memoryKey)) throw new IllegalArgumentException(); }
                catch (IllegalArgumentException error) { throw new IOException("Invalid legacy Netsha player identity", error); }
                progress.setProperty(PREFIX + memoryKey, old);
            }
        }
        // Validation runs after migration, so migrated numbers are also checked for duplicates.
        validate(progress);
        String key = PREFIX + playerId;
        String code = progress.getProperty(key);
        if (code == null) {
            Set<String> used = new HashSet<>();
            for (String saved : progress.stringPropertyNames()) {
                // The used set holds the values of player and seed. keys, plus the number embedded
                // in each retired.number. key name.
                if (saved.startsWith(PREFIX) || saved.startsWith("seed.")) used.add(progress.getProperty(saved));
                if (saved.startsWith("retired.number.")) used.add(saved.substring("retired.number.".length()));
            }
            // The bound gives 0 to 9,999,999,999, and %010d zero-pads the result (42 becomes
            // 0000000042), so every draw has exactly ten digits. The loop redraws until the number
            // is not already in use.
            do code = String.format(Locale.ROOT, "%010d", RANDOM.nextLong(10_000_000_000L));
            while (used.contains(code));
            progress.setProperty(key, code);
        }
        // The entry is put back into root when it changes, which also keeps a newly created entry
        // for a first-time player.
        CompoundTag memory = root.m_128469_(playerId.toString());
        String previous = memory.m_128461_("Password");
        if (!code.equals(previous)) {
            // The earlier number is kept as LegacyPassword only when one existed.
            if (!previous.isEmpty()) memory.m_128359_("LegacyPassword", previous);
            memory.m_128359_("Password", code);
            CompoundTag worlds = memory.m_128469_("Worlds");
            for (String world : new ArrayList<>(worlds.m_128431_())) {
                String text = worlds.m_128461_(world);
                // Swaps the digit in each "第 n 位 = d" line for the new number's digit at the same
                // position. For example, old 1234567890 and new 9876543210 turn "第 1 位 = 1" into
                // "第 1 位 = 9". With no previous number the loop body does not run.
                for (int i = 0; i < 10 && i < previous.length(); i++) {
                    text = text.replace("第 " + (i + 1) + " 位 = " + previous.charAt(i),
                            "第 " + (i + 1) + " 位 = " + code.charAt(i));
                }
                worlds.m_128359_(world, text);
            }
            root.m_128365_(playerId.toString(), memory);
            memoryChanged = true;
        }
        // The blob is re-saved only when this player's entry changed; keys migrated earlier were
        // set on progress directly.
        if (memoryChanged) saveMemory(progress, root);
        return code;
    }

    /** Marks every assigned boss number as retired so it is never handed out again. */
    static void retire(Properties progress) throws IOException {
        CompoundTag root = memory(progress);
        // Numbers found only in memory are retired as well, even when they have no player key.
        for (String player : root.m_128431_()) {
            String code = root.m_128469_(player).m_128461_("Password");
            if (code.matches("[0-9]{10}")) progress.setProperty("retired.number." + code, "true");
        }
        // Iterates over a copy of the key set because the loop removes keys from progress.
        for (String key : new ArrayList<>(progress.stringPropertyNames())) {
            if (key.startsWith(PREFIX)) {
                progress.setProperty("retired.number." + progress.getProperty(key), "true");
                progress.remove(key);
            }
        }
    }
}
