/*
 * Gives each server a facade over a ProgressCycleStore, built on first use by store and cached in
 * a WeakHashMap keyed by the server. The first build opens the local UserStateStore and may import
 * legacy data and scan sibling world folders. It then binds this world's id to a cycle and writes
 * DocumentCycle and DocumentStore into the FinalDeparture saved tag before marking that tag dirty.
 * Every other method resolves the store and this world's id, then delegates. Some wrap IOException
 * in IllegalStateException and others let it propagate. ServerStartedEvent forces the build at
 * startup.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "netsha_floral_boss")
public final class ProgressCycle {
    private static final Map<MinecraftServer, ProgressCycleStore> STORES = new WeakHashMap<>();

    private ProgressCycle() {}

    private static ProgressCycleStore store(MinecraftServer server) throws IOException {
        ProgressCycleStore result = STORES.get(server);
        if (result != null) {
            return result;
        }
        // The parent of this world's resolved path is the folder whose sibling worlds
        // hasDocumentWorld and migrate scan.
        Path directory = server.m_129843_(LevelResource.f_78182_).toAbsolutePath()
                .normalize().getParent();
        result = new ProgressCycleStore(UserStateStore.local());
        CompoundTag local = FinalDeparture.state(server).tag;
        // A world already tied to a different store id closes migration without importing
        // anything.
        if (local.m_128441_("DocumentStore")
                && !local.m_128461_("DocumentStore").equals(result.id())) {
            result.closeMigration();
        }
        // Import is also skipped if any sibling world already records a DocumentStore or cannot be
        // read.
        if (result.migrationNeeded() && hasDocumentWorld(directory)) {
            result.closeMigration();
        }
        if (result.migrationNeeded()) {
            // Import happens only while still needed: legacy data first, then the sibling worlds,
            // then migration is closed.
            result.importLegacy(
                    directory,
                    server.m_6237_().toPath().toAbsolutePath().normalize());
            migrate(directory, result);
            result.closeMigration();
        }
        // Uses the saved DocumentCycle if present. Otherwise it is -1 when Players is empty and
        // LegacyWorld is unset, and 0 in every other case.
        long known = local.m_128441_("DocumentCycle") ? local.m_128454_("DocumentCycle")
                : local.m_128469_("Players").m_128456_() && !local.m_128471_("LegacyWorld")
                ? -1L : 0L;
        long cycle = result.bind(world(server), known);
        // The id is compared again before it is overwritten below, so a world moved from another
        // store is quarantined after binding.
        if (local.m_128441_("DocumentStore")
                && !local.m_128461_("DocumentStore").equals(result.id())) {
            result.quarantine(world(server));
        }
        local.m_128356_("DocumentCycle", cycle);
        local.m_128359_("DocumentStore", result.id());
        if (bloomed(local)) {
            result.finish(world(server));
        }
        // Marks the FinalDeparture data dirty so the new DocumentCycle and DocumentStore values
        // get saved.
        FinalDeparture.state(server).m_77762_();
        // The store is cached only after every step succeeds, so a thrown IOException leaves no
        // entry and the next call retries.
        STORES.put(server, result);
        return result;
    }

    private static boolean hasDocumentWorld(Path directory) throws IOException {
        try (DirectoryStream<Path> worlds = Files.newDirectoryStream(directory)) {
            for (Path candidate : worlds) {
                // Non-directories and symbolic links are skipped in both scans.
                if (!Files.isDirectory(candidate, LinkOption.NOFOLLOW_LINKS)
                        || Files.isSymbolicLink(candidate)) {
                    continue;
                }
                Path memory = candidate.resolve("data/netsha_final_departure.dat");
                if (Files.isRegularFile(memory, LinkOption.NOFOLLOW_LINKS)) try {
                    if (NbtIo.m_128937_(memory.toFile()).m_128469_("data")
                            .m_128441_("DocumentStore")) {
                        return true;
                    }
                } catch (IOException failure) {
                    // An unreadable file counts as found, which keeps the import from running.
                    LogUtils.getLogger().warn(
                            "Unreadable sibling world {}; automatic legacy import disabled to preserve reset boundaries",
                            memory, failure);
                    return true;
                }
            }
        }
        return false;
    }

    /** Binds every readable sibling world's cycle into the store, then marks
     * siblings whose bloom had finished as finished. */
    static void migrate(Path directory, ProgressCycleStore result) throws IOException {
        List<String> finished = new ArrayList<>();
        try (DirectoryStream<Path> worlds = Files.newDirectoryStream(directory)) {
            for (Path candidate : worlds) {
                if (!Files.isDirectory(candidate, LinkOption.NOFOLLOW_LINKS)
                        || Files.isSymbolicLink(candidate)) {
                    continue;
                }
                Path memory = candidate.resolve("data/netsha_final_departure.dat");
                if (!Files.isRegularFile(memory, LinkOption.NOFOLLOW_LINKS))
                    continue;
                CompoundTag saved;
                try {
                    saved = NbtIo.m_128937_(memory.toFile()).m_128469_("data");
                } catch (IOException failure) {
                    LogUtils.getLogger().warn("Skipping unreadable sibling world {}", memory, failure);
                    continue;
                }
                // Worlds with no recorded World id are skipped.
                String id = saved.m_128461_("World");
                if (id.isEmpty()) continue;
                result.bind(id, saved.m_128441_("DocumentCycle")
                        ? saved.m_128454_("DocumentCycle") : 0L);
                if (bloomed(saved)) finished.add(id);
            }
        }
        for (String id : finished) {
            result.finish(id);
        }
    }

    private static String world(MinecraftServer server) {
        return FinalDeparture.state(server).tag.m_128461_("World");
    }

    /**
     * True if any player's Life compound has BloomFinished set; missing compounds read as empty,
     * giving false.
     */
    private static boolean bloomed(CompoundTag tag) {
        CompoundTag players = tag.m_128469_("Players");
        for (String id : players.m_128431_()) {
            if (players.m_128469_(id).m_128469_("Life").m_128471_("BloomFinished")) return true;
        }
        return false;
    }

    /**
     * Opens the local user state store early so a failure stops loading with an
     * IllegalStateException.
     */
    static void initialize() {
        try {
            UserStateStore.local();
        } catch (IOException failure) {
            throw new IllegalStateException("Unable to initialize Documents/Netsha/state.txt; original records preserved", failure);
        }
    }

    static boolean active(MinecraftServer server) {
        try {
            return store(server).active(world(server));
        } catch (IOException e) {
            throw failure(e);
        }
    }

    static long cycle(MinecraftServer server) {
        try {
            return store(server).bind(world(server));
        } catch (IOException e) {
            throw failure(e);
        }
    }

    static byte[] read(MinecraftServer server, String name) throws IOException {
        String value = store(server).get(world(server), name, "");
        try {
            // An empty stored value gives a zero-length array, and malformed Base64 is turned into
            // an IOException.
            return value.isEmpty() ? new byte[0] : Base64.getDecoder().decode(value);
        } catch (IllegalArgumentException e) {
            throw new IOException("Invalid encoded Netsha memory", e);
        }
    }

    static void write(MinecraftServer server, String name, byte[] bytes) throws IOException {
        store(server).put(world(server), name, Base64.getEncoder().encodeToString(bytes));
    }

    static void updateMemory(MinecraftServer server, String name, ProgressCycleStore.BytesUpdate update)
            throws IOException {
        store(server).updateMemory(world(server), name, update);
    }

    static String bossNumber(ServerPlayer player) throws IOException {
        return store(player.f_8924_).bossNumber(world(player.f_8924_),
                player.m_20148_());
    }

    static int awakening(MinecraftServer server) {
        try {
            return store(server).awakening(world(server));
        } catch (IOException e) {
            throw failure(e);
        }
    }

    static void awakening(MinecraftServer server, int value) throws IOException {
        store(server).awakening(world(server), value);
    }

    static int judge(MinecraftServer server, int points) throws IOException {
        return store(server).judge(world(server), points);
    }

    static void append(MinecraftServer server, String text) throws IOException {
        store(server).append(world(server), text);
    }

    static List<String> history(MinecraftServer server) throws IOException {
        // Splits the stored history on line breaks; an empty value gives an empty list.
        return store(server).get(world(server), "history", "").lines().toList();
    }

    /**
     * On success the FinaleMemory cache is cleared. On failure the error is logged, the player is
     * messaged and false is returned instead of throwing.
     */
    static boolean finish(ServerPlayer player, String number) {
        try {
            store(player.f_8924_).finish(world(player.f_8924_), player.m_20148_().toString(), number);
            FinaleMemory.clearCache(player.f_8924_);
            return true;
        } catch (IOException failure) {
            LogUtils.getLogger().error("Unable to reset Netsha document state", failure);
            player.m_213846_(Component.m_237115_("message.netsha.bloom_reset_failed"));
            return false;
        }
    }

    static String bloomNumber(ServerPlayer player) {
        try {
            return store(player.f_8924_).bloomNumber(world(player.f_8924_),
                    player.m_20148_().toString());
        } catch (IOException e) {
            throw failure(e);
        }
    }

    private static IllegalStateException failure(IOException e) {
        return new IllegalStateException("Unable to read Netsha document state; original preserved", e);
    }

    @SubscribeEvent
    public static void started(ServerStartedEvent event) {
        try {
            store(event.getServer());
        } catch (IOException e) {
            throw failure(e);
        }
    }

}
