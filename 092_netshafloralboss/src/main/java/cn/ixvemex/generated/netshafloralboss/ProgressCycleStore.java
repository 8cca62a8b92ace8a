/*
 * Keeps per-world progress for a repeating cycle in one Properties set, reached only through
 * UserStateStore read and update callbacks. A global "current" number counts cycles, and each
 * world gets bound once to a cycle under "world.<name>". A world is active only while its bound
 * cycle equals current and it has no retired flag. The progress, awakening and judged entries can
 * be read or written only through an active world. finish ends the cycle, clears that shared state
 * and starts a new cycle, and importLegacy copies the old file layout in once before migration
 * closes.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

final class ProgressCycleStore {
    /**
     * Every method works inside a state.read or state.update callback on the same Properties; only
     * update callbacks change entries.
     */
    private final UserStateStore state;

    ProgressCycleStore(Path directory) throws IOException {
        this(new UserStateStore(directory));
    }

    ProgressCycleStore(UserStateStore state) {
        this.state = state;
    }

    long current() throws IOException {
        return state.read(p -> UserStateStore.number(p, "current", 0));
    }

    long bind(String world) throws IOException {
        return bind(world, -1L);
    }

    /**
     * The first binding wins, and an existing key is never changed. A new world gets current, or
     * knownCycle capped at current: with current 5, knownCycle 3 binds 3 (inactive, since 3≠5), 9
     * binds 5, and -1 binds 5.
     */
    long bind(String world, long knownCycle) throws IOException {
        return state.update(p -> {
            String key = "world." + world;
            if (!p.containsKey(key)) {
                p.setProperty(key, Long.toString(knownCycle < 0 ? UserStateStore.number(p, "current", 0)
                        : Math.min(knownCycle, UserStateStore.number(p, "current", 0))));
            }
            return UserStateStore.number(p, key, 0);
        });
    }

    /**
     * Cycle 0 makes the world active only while current is still 0.
     */
    void bindLegacy(String world) throws IOException {
        bind(world, 0);
    }

    String id() throws IOException {
        return state.read(p -> p.getProperty("store.id"));
    }

    /**
     * Once set, active() is false for this world; no method in this class removes the flag.
     */
    void quarantine(String world) throws IOException {
        state.update(p -> {
            p.setProperty("retired.world." + world, "true");
            return null;
        });
    }

    boolean active(String world) throws IOException {
        return state.read(p -> active(p, world));
    }

    // A world is active while it is bound to the current cycle and not retired.
    private static boolean active(Properties p, String world) throws IOException {
        return !p.containsKey("retired.world." + world) && p.containsKey("world." + world)
                && UserStateStore.number(p, "world." + world, 0) == UserStateStore.number(p, "current", 0);
    }

    boolean finished(String world) throws IOException {
        return state.read(p -> p.containsKey("bloom." + world));
    }

    /**
     * Returns the empty string when finish never stored a number for this world and player.
     */
    String bloomNumber(String world, String player) throws IOException {
        return state.read(p -> p.getProperty("seed." + world + "." + player, ""));
    }

    /**
     * Runs under update so BossIdentity.resolve gets the same Properties the other writes use;
     * returns null for an inactive world.
     */
    String bossNumber(String world, UUID player) throws IOException {
        return state.update(p -> active(p, world) ? BossIdentity.resolve(p, player) : null);
    }

    void finish(String world) throws IOException {
        finish(world, "", "");
    }

    /**
     * An unbound world is bound here to the current cycle, so a world finished before any bind
     * still records a cycle.
     */
    void finish(String world, String player, String number) throws IOException {
        state.update(p -> {
            String key = "world." + world;
            if (!p.containsKey(key)) {
                p.setProperty(key, p.getProperty("current"));
            }
            // cycle is read before current moves, so bloom.<world> records the cycle the world
            // finished in.
            long cycle = UserStateStore.number(p, key, 0);
            long current = UserStateStore.number(p, "current", 0);
            if (!player.isEmpty()) {
                // putIfAbsent keeps the first number recorded for this world and player.
                p.putIfAbsent("seed." + world + "." + player, number);
            }
            // The first finish in an active world advances the cycle and clears its progress.
            if (!p.containsKey("bloom." + world) && active(p, world)) {
                // Refuses to wrap current past Long.MAX_VALUE.
                if (current == Long.MAX_VALUE) {
                    throw new IOException("Progress cycle exhausted");
                }
                BossIdentity.retire(p);
                p.setProperty("current", Long.toString(current + 1));
                // Iterates over a copy because the loop adds entries. "companion." has 10
                // characters, so "companion.abc" becomes "retired.abc".
                for (String entry : new ArrayList<>(p.stringPropertyNames())) {
                    if (entry.startsWith("companion.")) {
                        p.setProperty("retired." + entry.substring(10), "true");
                    }
                }
                if (!player.isEmpty()) {
                    p.setProperty("retired." + player + "-" + number, "true");
                }
                // Progress keys carry no world name, so this clears the one set shared by all
                // worlds. Pending bloom letters and bloom-letter intents survive; everything else
                // under these prefixes goes.
                p.keySet().removeIf(k -> k.toString().startsWith("progress.")
                        || k.toString().startsWith("companion.")
                        || (k.toString().startsWith("letters.pending.") && !k.toString().endsWith(".bloom-letter"))
                        || (k.toString().startsWith("letters.intent.") && !k.toString().contains(".bloom-letter."))
                        || k.toString().startsWith("judged."));
                // Starts the new cycle at awakening 0 with a bloom letter queued under its number,
                // and stops importLegacy from running again.
                p.setProperty("awakening", "0");
                p.setProperty("letters.pending." + (current + 1) + ".bloom-letter", "0");
                p.setProperty("migration.closed", "true");
            }
            p.putIfAbsent("bloom." + world, Long.toString(cycle));
            return null;
        });
    }

    /**
     * Inactive worlds see only the fallback, even when the entry exists.
     */
    String get(String world, String key, String fallback) throws IOException {
        return state.read(p -> active(p, world) ? p.getProperty("progress." + key, fallback) : fallback);
    }

    void put(String world, String key, String value) throws IOException {
        state.update(p -> {
            if (active(p, world)) {
                p.setProperty("progress." + key, value);
            }
            return null;
        });
    }

    /**
     * A missing entry decodes from "" to an empty array, and malformed Base64 becomes an
     * IOException. The callback's result is stored re-encoded, and the callback runs inside the
     * update.
     */
    void updateMemory(String world, String name, BytesUpdate update) throws IOException {
        state.update(p -> {
            if (active(p, world)) {
                byte[] old;
                try {
                    old = Base64.getDecoder().decode(p.getProperty("progress." + name, ""));
                } catch (IllegalArgumentException e) {
                    throw new IOException("Invalid Netsha memory", e);
                }
                p.setProperty("progress." + name, Base64.getEncoder().encodeToString(update.apply(old)));
            }
            return null;
        });
    }

    /**
     * Caps large stored values at Integer.MAX_VALUE; inactive worlds read 0.
     */
    int awakening(String world) throws IOException {
        return state.read(p -> active(p, world) ? (int) Math.min(Integer.MAX_VALUE,
                UserStateStore.number(p, "awakening", 0)) : 0);
    }

    void awakening(String world, int value) throws IOException {
        state.update(p -> {
            if (active(p, world)) {
                // Negative values are stored as 0.
                p.setProperty("awakening", Integer.toString(Math.max(0, value)));
            }
            return null;
        });
    }

    /**
     * Adds points once per world per cycle, because finish deletes every judged.* key. With
     * awakening 10 and points 5, the first call stores and returns 15 and later calls return 15
     * unchanged.
     */
    int judge(String world, int points) throws IOException {
        return state.update(p -> {
            if (!active(p, world)) {
                return 0;
            }
            long value = UserStateStore.number(p, "awakening", 0);
            if (!p.containsKey("judged." + world)) {
                // The sum is taken in long and capped at Integer.MAX_VALUE before the int cast.
                value = Math.min(Integer.MAX_VALUE, value + points);
                p.setProperty("awakening", Long.toString(value));
                p.setProperty("judged." + world, "true");
            }
            return (int) value;
        });
    }

    void append(String world, String text) throws IOException {
        state.update(p -> {
            if (active(p, world)) {
                // Each entry ends with a newline, and split drops the trailing empty piece. Text
                // with embedded newlines counts as several lines.
                String history = p.getProperty("progress.history", "") + text + "\n";
                String[] lines = history.split("\n");
                // Keep only the most recent 2048 lines.
                if (lines.length > 2048) {
                    // With 2049 lines, the oldest one is dropped and the trailing newline is put
                    // back.
                    history = String.join("\n", Arrays.copyOfRange(lines,
                            lines.length - 2048, lines.length)) + "\n";
                }
                p.setProperty("progress.history", history);
            }
            return null;
        });
    }

    boolean migrationNeeded() throws IOException {
        return state.read(p -> !p.containsKey("migration.closed"));
    }

    /**
     * A callback for updateMemory that turns the decoded bytes into the bytes to store; an
     * IOException it throws leaves the callback.
     */
    @FunctionalInterface
    interface BytesUpdate {
        byte[] apply(byte[] data) throws IOException;
    }

    void importLegacy(Path worlds, Path game) throws IOException {
        state.update(p -> {
            // Runs at most once: it is skipped after closeMigration or finish closes migration, or
            // after an earlier import.
            if (!p.containsKey("migration.closed") && !p.containsKey("migration.imported")) {
                Path ledger = worlds.resolve("netsha_progress_cycles.properties");
                Properties old = new Properties();
                if (Files.exists(ledger)) {
                    try (
                        Reader r = Files.newBufferedReader(ledger, StandardCharsets.UTF_8)) {
                        old.load(r);
                    }
                }
                long cycle = UserStateStore.number(old, "current", 0);
                Properties imported = new Properties();
                // Only the cycle counter, bindings, blooms and seeds come over from the old
                // ledger; a missing ledger yields an empty set and cycle 0.
                for (String key : old.stringPropertyNames()) {
                    if (key.equals("current") || key.startsWith("world.") || key.startsWith("bloom.")
                            || key.startsWith("seed.")) {
                        imported.setProperty(key, old.getProperty(key));
                    }
                }
                // These calls discard their results; they pass the counter and each copied world
                // and bloom entry through UserStateStore.number before anything is written to p.
                UserStateStore.number(imported, "current", cycle);
                for (String key : imported.stringPropertyNames()) {
                    if (key.startsWith("world.") || key.startsWith("bloom.")) {
                        UserStateStore.number(imported, key, 0);
                    }
                }
                for (String key : imported.stringPropertyNames()) {
                    p.setProperty(key, imported.getProperty(key));
                }
                // Cycle 0 files sit in worlds or game; a later cycle reads from
                // worlds/netsha-progress/<cycle>, for example
                // worlds/netsha-progress/3/netsha_awakening_value.txt.
                Path base = cycle == 0 ? worlds
                        : worlds.resolve("netsha-progress").resolve(Long.toString(cycle));
                Path value = (cycle == 0 ? game : base).resolve("netsha_awakening_value.txt");
                if (Files.exists(value)) {
                    // An empty file counts as 0, negatives become 0, and any other non-integer
                    // text fails the import.
                    String raw = Files.readString(value, StandardCharsets.UTF_8).trim();
                    try {
                        p.setProperty("awakening", Integer.toString(
                                Math.max(0, Integer.parseInt(raw.isEmpty() ? "0" : raw))));
                    } catch (NumberFormatException failure) {
                        throw new IOException("Invalid legacy awakening value", failure);
                    }
                }
                for (String name : List.of("netsha_finale_memory.dat",
                        "netsha_eternal_players.properties")) {
                    Path source = base.resolve(name);
                    if (Files.exists(source)) {
                        p.setProperty("progress." + name, Base64.getEncoder()
                                .encodeToString(Files.readAllBytes(source)));
                    }
                }
                Path history = (cycle == 0 ? game : base).resolve("netsha_archive.log");
                if (Files.exists(history)) {
                    p.setProperty("progress.history", Files.readString(history, StandardCharsets.UTF_8));
                }
                // Marks the import done so the guard above skips it next time.
                p.setProperty("migration.imported", "true");
            }
            return null;
        });
    }

    void closeMigration() throws IOException {
        state.update(p -> {
            p.setProperty("migration.closed", "true");
            return null;
        });
    }
}
