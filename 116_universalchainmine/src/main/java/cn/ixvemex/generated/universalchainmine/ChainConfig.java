/*
 * Holds the chain-mining settings, loaded from a JSON file in Fabric's config directory. A missing
 * file is created from the field defaults through toJson. Otherwise each snake_case key that is
 * present overrides its default, with max_blocks kept within 1..256 and blocks_per_tick at least
 * 1. Any exception is logged and leaves the settings as far as they were read. DurabilityMode is
 * stored by its jsonName, and its id is its ordinal.
 */
package cn.ixvemex.generated.universalchainmine;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** Server settings, read from {@code config/universal_chain_mine.json}; the defaults are written when it is absent. */
public final class ChainConfig {
    /**
     * Pretty printing makes the written file readable by hand, and no HTML escaping means
     * characters such as < or = are written as they are.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    public boolean enabled = true;
    /** Default chain size of a player who has not set one on the panel. */
    public int maxBlocks = 64;
    public int radius = 32;
    public int blocksPerTick = 2;
    public boolean soundFeedback = true;
    public boolean treeMode = true;
    public boolean gatherDrops = false;
    public DurabilityMode durabilityMode = DurabilityMode.PER_BLOCK;
    public boolean durabilityReport = true;

    public static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve("universal_chain_mine.json");
    }

    public static ChainConfig loadOrCreate() {
        ChainConfig c = new ChainConfig();
        Path path = path();
        try {
            if (Files.notExists(path)) {
                // The config directory is created first, so the write below does not fail when it
                // is absent.
                Files.createDirectories(path.getParent());
                Files.writeString(path, GSON.toJson(c.toJson()), StandardCharsets.UTF_8);
                return c;
            }
            JsonObject o = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), JsonObject.class);
            // Gson gives null for an empty file, so an empty file yields the defaults.
            if (o == null) return c;
            if (o.has("enabled")) c.enabled = o.get("enabled").getAsBoolean();
            // Clamped: 500 becomes 256, 0 or -3 becomes 1, and 100 stays 100.
            if (o.has("max_blocks")) c.maxBlocks = Math.max(1, Math.min(o.get("max_blocks").getAsInt(), 256));
            // Unlike max_blocks, any integer is taken as given.
            if (o.has("radius")) c.radius = o.get("radius").getAsInt();
            // 0 or a negative value becomes 1.
            if (o.has("blocks_per_tick")) c.blocksPerTick = Math.max(1, o.get("blocks_per_tick").getAsInt());
            if (o.has("sound_feedback")) c.soundFeedback = o.get("sound_feedback").getAsBoolean();
            if (o.has("tree_mode")) c.treeMode = o.get("tree_mode").getAsBoolean();
            if (o.has("gather_drops")) c.gatherDrops = o.get("gather_drops").getAsBoolean();
            if (o.has("durability_mode")) {
                DurabilityMode mode = DurabilityMode.fromName(o.get("durability_mode").getAsString());
                // An unrecognised name keeps the default PER_BLOCK.
                if (mode != null) c.durabilityMode = mode;
            }
            if (o.has("durability_report")) c.durabilityReport = o.get("durability_report").getAsBoolean();
        } catch (Exception e) {
            GeneratedMod.LOGGER.warn("读取连锁配置失败，使用默认值: {}", e.getMessage());
        }
        return c;
    }

    /**
     * Writes the same key names that loadOrCreate reads, with the durability mode stored by its
     * jsonName.
     */
    private JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("enabled", enabled);
        o.addProperty("max_blocks", maxBlocks);
        o.addProperty("radius", radius);
        o.addProperty("blocks_per_tick", blocksPerTick);
        o.addProperty("sound_feedback", soundFeedback);
        o.addProperty("tree_mode", treeMode);
        o.addProperty("gather_drops", gatherDrops);
        o.addProperty("durability_mode", durabilityMode.jsonName());
        o.addProperty("durability_report", durabilityReport);
        return o;
    }

    /** How a chain wears the tool. */
    public enum DurabilityMode {
        /** Every block wears the tool as a vanilla break does. */
        PER_BLOCK("per_block", "逐块消耗"),
        /** Only the player's own break wears the tool; the chain blocks are free. */
        ORIGIN_ONLY("origin_only", "仅原方块"),
        /** Nothing wears the tool. */
        NONE("none", "不消耗");

        /**
         * The value stored in the JSON file; displayName is the text shown to players.
         */
        private final String jsonName;
        private final String displayName;

        DurabilityMode(String jsonName, String displayName) {
            this.jsonName = jsonName;
            this.displayName = displayName;
        }

        public int id() {
            // Equals the constant's position, so reordering the constants changes the ids.
            return ordinal();
        }

        public String jsonName() {
            return jsonName;
        }

        public String displayName() {
            return displayName;
        }

        public DurabilityMode next() {
            // Wraps at the end: PER_BLOCK goes to ORIGIN_ONLY, then NONE, then back to PER_BLOCK.
            return values()[(ordinal() + 1) % values().length];
        }

        /** An unknown id is PER_BLOCK, the vanilla wear. */
        public static DurabilityMode fromId(int id) {
            // fromId(1) is ORIGIN_ONLY; fromId(3) and fromId(-1) both fall back to PER_BLOCK.
            return id >= 0 && id < values().length ? values()[id] : PER_BLOCK;
        }

        /** Null when the name is unknown. */
        public static DurabilityMode fromName(String name) {
            for (DurabilityMode mode : values()) {
                // The match is exact and case-sensitive, so "PER_BLOCK" finds nothing, and a null
                // name finds nothing too.
                if (mode.jsonName.equals(name)) return mode;
            }
            return null;
        }
    }
}
