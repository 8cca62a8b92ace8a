/*
 * Mirrors each entitled player's protected items into a per-UUID JSON file in an
 * eternity_sea_of_laws folder, so they can be restored in a later session. Every 100 server ticks,
 * each online player accepted by hasRelic or recentlyOwned is written. On login a recent owner is
 * written; any other player's file is read instead, which stores the saved game time in persistent
 * data and may rebuild one missing protected item. Rebuilds are limited by the in-memory
 * LAST_REBUILD map, and file errors are swallowed so gameplay continues.
 */
package com.brisarel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Cross-session OOB ledger.
 */
@Mod.EventBusSubscriber(modid = "eternity", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SeaOfLawsLedger {

    private static final String DIR = "eternity_sea_of_laws";
    private static final int MIRROR_INTERVAL = 100; // ticks
    /** Anti-exploit: at most one rebuild per cooldown window per owner. */
    private static final long REBUILD_COOLDOWN = 6000L;

    @SubscribeEvent
    public static void onTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // Writes only when the server's tick counter is a multiple of 100: ticks 0, 100 and 200
        // write, while 150 does not.
        if (server.m_129921_() % MIRROR_INTERVAL != 0) return;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (SeaOfLawsGuard.hasRelic(player) || SeaOfLawsOwnership.recentlyOwned(player)) {
                write(server, player);
            }
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        MinecraftServer server = player.f_8924_;
        // A recent owner's file is overwritten with the current state; only players who are not
        // recent owners have the old file read back.
        if (SeaOfLawsOwnership.recentlyOwned(player)) {
            write(server, player);
        } else {
            read(server, player);
        }
    }

    private static Path file(MinecraftServer server, ServerPlayer player) {
        // describe builds this same path from a UUID, so the two must change together.
        Path root = server.m_129843_(LevelResource.f_78182_).resolve(DIR);
        return root.resolve(player.m_20148_() + ".json");
    }

    private static void write(MinecraftServer server, ServerPlayer player) {
        try {
            Path f = file(server, player);
            Files.createDirectories(f.getParent());
            JsonObject json = new JsonObject();
            // read later copies this gameTime into persistent data as the owned-at mark.
            json.addProperty("gameTime", player.m_9236_().m_46467_());
            json.addProperty("savedAt", System.currentTimeMillis());
            json.addProperty("name", player.m_36316_().getName());
            JsonArray arr = new JsonArray();
            for (String snbt : snapshotItems(player)) arr.add(snbt);
            json.add("items", arr);
            // Files.write with default options replaces the whole file each time, so only the
            // latest snapshot is kept.
            Files.write(f, json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) { }
    }

    private static void read(MinecraftServer server, ServerPlayer player) {
        try {
            Path f = file(server, player);
            if (!Files.exists(f)) return;
            JsonObject json = JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8)).getAsJsonObject();
            // A file without gameTime is ignored completely, including its items.
            if (!json.has("gameTime")) return;
            long g = json.get("gameTime").getAsLong();
            player.getPersistentData().m_128356_("eternity:sea_of_laws_owned_at", g);
            if (json.has("items")) {
                List<String> snapshot = new ArrayList<>();
                for (JsonElement e : json.getAsJsonArray("items")) {
                    snapshot.add(e.getAsString());
                }
                rebuildMissing(player, snapshot);
            }
        } catch (Throwable ignored) {
            // Ledger is best-effort; never abort login.
        }
    }

    public static String describe(MinecraftServer server, UUID uuid) {
        return server.m_129843_(LevelResource.f_78182_).resolve(DIR).resolve(uuid + ".json").toString();
    }

    /**
     * Snapshot of protected items owned by {@code player} as SNBT strings.
     */
    private static List<String> snapshotItems(ServerPlayer player) {
        List<String> out = new ArrayList<>();
        try {
            // Covers every inventory slot and then every curio stack; if anything throws, the
            // entries collected so far are still returned.
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                addIfOurs(out, player.m_150109_().m_8020_(i));
            }
            for (ItemStack st : EndgameCurioGuard.curioStacks(player)) {
                addIfOurs(out, st);
            }
        } catch (Throwable ignored) { }
        return out;
    }

    private static void addIfOurs(List<String> out, ItemStack st) {
        if (st == null || st.m_41619_() || !EndgameCurioGuard.isProtected(st)) return;
        // Each stack is saved into a fresh tag and kept as its SNBT text, which rebuildMissing
        // parses back with TagParser.
        out.add(st.m_41739_(new CompoundTag()).toString());
    }

    /**
     * Restores at most one missing protected item into {@code player}'s inventory.
     */
    public static int rebuildMissing(ServerPlayer player, List<String> snapshot) {
        if (snapshot == null || snapshot.isEmpty()) return 0;
        // Anti-duplication: only restore if the owner has *zero* protected items
        // currently equipped or in the backpack.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            // A single protected stack anywhere in the inventory or curios is enough to stop the
            // rebuild.
            if (EndgameCurioGuard.isProtected(player.m_150109_().m_8020_(i))) return 0;
        }
        for (ItemStack st : EndgameCurioGuard.curioStacks(player)) {
            if (EndgameCurioGuard.isProtected(st)) return 0;
        }
        long now = player.m_9236_().m_46467_();
        Long last = LAST_REBUILD.get(player.m_20148_());
        // The cooldown is measured in game time. Example: with last = 1000, now = 6500 gives 5500
        // < 6000 and is refused, while now = 7000 is allowed.
        if (last != null && (now - last) < REBUILD_COOLDOWN) return 0;

        int rebuilt = 0;
        for (String snbt : snapshot) {
            try {
                CompoundTag tag = TagParser.m_129359_(snbt);
                ItemStack stack = ItemStack.m_41712_(tag);
                if (stack.m_41619_() || !EndgameCurioGuard.isProtected(stack)) continue;
                // If the inventory cannot take the stack, it goes to m_36176_ instead, and still
                // counts as rebuilt.
                if (!player.m_150109_().m_36054_(stack)) {
                    player.m_36176_(stack, false);
                }
                rebuilt++;
            } catch (Throwable ignored) { /* one-bad-entry shouldn't block the rest */ }
            // Stops after the first entry that succeeds; entries that fail to parse, come out
            // empty or are not protected are skipped, and the loop moves on to the next.
            if (rebuilt > 0) break; // 一次性、不批量
        }
        // The cooldown is stamped only when something was actually restored, so failed attempts do
        // not start a new window.
        if (rebuilt > 0) LAST_REBUILD.put(player.m_20148_(), now);
        return rebuilt;
    }

    /**
     * Per-player rebuild cooldown ledger. In-memory; cleared on server restart.
     */
    private static final Map<UUID, Long> LAST_REBUILD =
            new ConcurrentHashMap<>();

    private SeaOfLawsLedger() { }
}
