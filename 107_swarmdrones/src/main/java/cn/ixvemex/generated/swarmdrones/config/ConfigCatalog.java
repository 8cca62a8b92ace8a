/*
 * Builds a fixed, ordered catalog of the Forge config values declared in SwarmConfig, grouped into
 * named sections. Each entry records what kind of value it is, along with numeric bounds and a
 * step where they apply, and it derives translation keys from the value's config path. The static
 * initializer fills the section list, freezes it, and then runs a consistency check that only logs
 * warnings. Callers read SECTIONS directly, or use allItems and sectionOfKey to get flat views
 * built fresh from it on every call.
 */
package cn.ixvemex.generated.swarmdrones.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.logging.log4j.LogManager;

/**
 * Static-only holder with a private constructor; SECTIONS is ready as soon as class initialization
 * finishes, which reads every referenced SwarmConfig field, so those must be non-null by then.
 */
public final class ConfigCatalog {

    /**
     * Each constant is produced by exactly one factory below, except INT and DOUBLE, which num
     * picks between.
     */
    public enum Kind { BOOL, INT, DOUBLE, CHOICE_INT, CHOICE_STR, COLOR, INT_LIST, STRING_LIST }

    /**
     * min, max and step carry meaning only for the numeric and choice kinds; the other factories
     * pass zeros and an empty choices array, and the choice factories store the shared static
     * array itself rather than a copy.
     */
    public record Item(ForgeConfigSpec.ConfigValue<?> value, Kind kind, double min, double max,
                       double step, String[] choices) {

        /**
         * The key is the last element of the config path, so a path of ["nuke", "damage", "k"]
         * gives "k"; an empty path would throw, and keys are not guaranteed unique across
         * sections, which verify reports.
         */
        public String key() {
            List<String> path = value.getPath();
            return path.get(path.size() - 1);
        }

        public List<String> path() {
            return value.getPath();
        }

        /**
         * For the key "k" this gives "swarm_drones.config.entry.k", and tipKey appends ".tip" to
         * the same prefix.
         */
        public String labelKey() {
            return "swarm_drones.config.entry." + key();
        }

        public String tipKey() {
            return "swarm_drones.config.entry." + key() + ".tip";
        }

        /**
         * The raw choice string is appended unchanged, so key "k" with choice "RED" gives
         * "swarm_drones.config.choice.k.RED"; for CHOICE_INT items the choice is a digit string
         * such as "0".
         */
        public String choiceKey(String choice) {
            return "swarm_drones.config.choice." + key() + "." + choice;
        }
    }

    /**
     * id is the dot-joined config path prefix that every item in the section is expected to share,
     * and verify checks this.
     */
    public record Section(String id, List<Item> items) {

        /**
         * A dot in the id marks a nested section: "nuke.damage" returns true and "nuke" returns
         * false.
         */
        public boolean child() {
            return id.indexOf('.') >= 0;
        }

        /**
         * Dots become underscores, so "nuke.damage" maps to
         * "swarm_drones.config.section.nuke_damage".
         */
        public String labelKey() {
            return "swarm_drones.config.section." + id.replace('.', '_');
        }
    }

    /**
     * The array length fixes the choice range 0 to length-1; these digit strings serve as index
     * labels for the integer choice items, while the COLOR_MODE and SHOP_PERMISSION strings are
     * themselves the stored values.
     */
    private static final String[] VOICE_CHOICES = {"0", "1", "2", "3", "4", "5", "6", "7"};
    private static final String[] QUALITY_CHOICES = {"0", "1", "2"};
    private static final String[] COLOR_MODE_CHOICES = {"RED", "BLUE", "YELLOW", "PURPLE", "WHITE", "CUSTOM"};
    private static final String[] SHOP_PERMISSION_CHOICES = {"ALL", "OP"};
    private static final String[] DISPLAY_TYPE_CHOICES = {"0", "1", "2"};

    /**
     * Assigned once, at the end of the static block, as an unmodifiable list; the Item records and
     * their choices arrays inside it can still be reached.
     */
    public static final List<Section> SECTIONS;

    private ConfigCatalog() {
    }

    private static Item bool(ForgeConfigSpec.ConfigValue<?> value) {
        return new Item(value, Kind.BOOL, 0, 0, 0, new String[0]);
    }

    private static Item num(ForgeConfigSpec.ConfigValue<?> value, double min, double max, double step) {
        // Any value that is not an IntValue is tagged DOUBLE, and the bounds are always stored as
        // doubles whatever the kind.
        Kind kind = value instanceof ForgeConfigSpec.IntValue ? Kind.INT : Kind.DOUBLE;
        return new Item(value, kind, min, max, step, new String[0]);
    }

    private static Item choiceInt(ForgeConfigSpec.ConfigValue<?> value, String[] choices) {
        // The bounds come from the array, so VOICE_CHOICES with 8 entries yields min 0, max 7,
        // step 1.
        return new Item(value, Kind.CHOICE_INT, 0, choices.length - 1, 1, choices);
    }

    private static Item choiceStr(ForgeConfigSpec.ConfigValue<?> value, String[] choices) {
        // The bounds match choiceInt, but the index ranges over the choices array while the stored
        // config value is the chosen string.
        return new Item(value, Kind.CHOICE_STR, 0, choices.length - 1, 1, choices);
    }

    private static Item color(ForgeConfigSpec.ConfigValue<?> value) {
        return new Item(value, Kind.COLOR, 0, 0, 0, new String[0]);
    }

    private static Item intList(ForgeConfigSpec.ConfigValue<?> value) {
        return new Item(value, Kind.INT_LIST, 0, 0, 0, new String[0]);
    }

    private static Item stringList(ForgeConfigSpec.ConfigValue<?> value) {
        return new Item(value, Kind.STRING_LIST, 0, 0, 0, new String[0]);
    }

    public static List<Item> allItems() {
        // Returns a new mutable list on each call, in section order and then item order; duplicate
        // keys stay as separate entries.
        List<Item> out = new ArrayList<>();
        for (Section s : SECTIONS) {
            out.addAll(s.items());
        }
        return out;
    }

    public static Map<String, String> sectionOfKey() {
        // When a key appears in two sections, put overwrites it, so the later section wins while
        // the key keeps its first-insertion position in the LinkedHashMap.
        Map<String, String> map = new LinkedHashMap<>();
        for (Section s : SECTIONS) {
            for (Item item : s.items()) {
                map.put(item.key(), s.id());
            }
        }
        return map;
    }

    // Warns about keys listed in more than one section and about items whose config path differs from their section.
    private static void verify() {
        Map<String, String> seen = new LinkedHashMap<>();
        for (Section s : SECTIONS) {
            for (Item item : s.items()) {
                String key = item.key();
                // put returns the section id previously stored for this key, so a non-null result
                // means the key was already listed.
                String prev = seen.put(key, s.id());
                if (prev != null) {
                    log("配置项 " + key + " 同时出现在分区 " + prev + " 与 " + s.id());
                }
                List<String> path = item.path();
                // The path with its last element dropped is joined by dots, so ["nuke", "damage",
                // "k"] gives "nuke.damage"; a one-element path gives an empty string, which no
                // section id here matches.
                String expected = String.join(".", path.subList(0, path.size() - 1));
                // A mismatch is only logged; the item stays in the section where the catalog put
                // it.
                if (!expected.equals(s.id())) {
                    log("配置项 " + key + " 的声明路径是 [" + expected + "]，但目录表把它放在 [" + s.id() + "]");
                }
            }
        }
    }

    private static void log(String msg) {
        // The logger is looked up on each call and writes at warn level, with the message passed
        // as a parameter rather than concatenated into the format.
        LogManager.getLogger("swarm_drones/config")
                .warn("[SwarmDrones] 配置目录不一致：{}", msg);
    }

    static {
        // The order of the add calls fixes section order for SECTIONS, allItems and sectionOfKey.
        List<Section> sections = new ArrayList<>();

        // The bounds given to num here are catalog values only; nothing in this class applies them
        // to the stored config.
        sections.add(new Section("general", List.of(
                bool(SwarmConfig.ENABLE_BOSS_BAR),
                num(SwarmConfig.DRONE_COUNT, 10, 50, 1),
                num(SwarmConfig.AMBIENT_DRONES, 100, 1000, 5),
                num(SwarmConfig.DRONE_LIFETIME, 20, 180, 5),
                num(SwarmConfig.COOLDOWN_SECONDS, 0, 300, 5))));

        sections.add(new Section("announce", List.of(
                bool(SwarmConfig.ENABLE_THUNDER),
                choiceInt(SwarmConfig.ANNOUNCE_VOICE, VOICE_CHOICES),
                bool(SwarmConfig.ENABLE_SUBTITLE),
                num(SwarmConfig.SUBTITLE_SCALE, 0.6, 2.5, 0.05),
                num(SwarmConfig.SUBTITLE_POSITION, 0, 100, 1))));

        sections.add(new Section("markers", List.of(
                bool(SwarmConfig.ENABLE_MARKERS),
                num(SwarmConfig.MARKER_SCALE, 0.1, 1.0, 0.01),
                num(SwarmConfig.MINI_MARKER_SCALE, 0.01, 0.5, 0.01),
                choiceStr(SwarmConfig.MARKER_COLOR_MODE, COLOR_MODE_CHOICES),
                color(SwarmConfig.MARKER_COLOR))));

        sections.add(new Section("audio", List.of(
                num(SwarmConfig.DRONE_VOLUME, 0, 200, 5),
                num(SwarmConfig.CARRIER_VOLUME, 0, 200, 5),
                num(SwarmConfig.EXPLODE_VOLUME, 0, 200, 5),
                num(SwarmConfig.SOUND_CHANNEL_BOOST, 0, 1024, 8))));

        sections.add(new Section("fx", List.of(
                bool(SwarmConfig.ENABLE_CUSTOM_FX),
                choiceInt(SwarmConfig.FX_QUALITY, QUALITY_CHOICES),
                num(SwarmConfig.CAMERA_SHAKE, 0, 200, 5))));

        sections.add(new Section("economy", List.of(
                bool(SwarmConfig.ENABLE_POINTS),
                bool(SwarmConfig.POINTS_BY_DAMAGE),
                num(SwarmConfig.POINTS_MULTIPLIER, 0, 500, 5),
                bool(SwarmConfig.ENABLE_POINTS_HUD),
                bool(SwarmConfig.ENABLE_UPGRADES),
                num(SwarmConfig.UPGRADE_COST_SCALE, 0, 500, 5),
                num(SwarmConfig.NUKE_CASE_COST, 0, 50000, 250))));

        sections.add(new Section("upgrades", List.of(
                intList(SwarmConfig.RANGE_LADDER),
                intList(SwarmConfig.RANGE_COSTS),
                intList(SwarmConfig.COUNT_LADDER),
                intList(SwarmConfig.COUNT_COSTS),
                intList(SwarmConfig.DAMAGE_LADDER),
                intList(SwarmConfig.DAMAGE_COSTS),
                intList(SwarmConfig.NUKE_RANGE_LADDER),
                intList(SwarmConfig.NUKE_RANGE_COSTS),
                intList(SwarmConfig.NUKE_DAMAGE_LADDER),
                intList(SwarmConfig.NUKE_DAMAGE_COSTS),
                intList(SwarmConfig.NUKE_TERRAIN_LADDER),
                intList(SwarmConfig.NUKE_TERRAIN_COSTS),
                intList(SwarmConfig.NUKE_SHOCKWAVE_LADDER),
                intList(SwarmConfig.NUKE_SHOCKWAVE_COSTS),
                intList(SwarmConfig.NUKE_EMBER_LADDER),
                intList(SwarmConfig.NUKE_EMBER_COSTS))));

        sections.add(new Section("targeting", List.of(
                bool(SwarmConfig.AUTO_HOSTILE),
                bool(SwarmConfig.WHITELIST_ALL),
                stringList(SwarmConfig.TARGET_WHITELIST),
                stringList(SwarmConfig.TARGET_BLACKLIST))));

        sections.add(new Section("downed", List.of(
                bool(SwarmConfig.DOWNED_ENABLED),
                num(SwarmConfig.DOWNED_DURATION_SEC, 1, 3600, 1),
                num(SwarmConfig.MAX_DEFIBRILLATORS, 0, 64, 1),
                num(SwarmConfig.DOWNED_CRAWL_SPEED, 0.0, 1.0, 0.01),
                bool(SwarmConfig.DOWNED_INVULNERABLE),
                bool(SwarmConfig.DOWNED_MOBS_IGNORE),
                num(SwarmConfig.RESCUE_RANGE, 0.5, 32, 0.5),
                num(SwarmConfig.RESCUE_HOLD_SEC, 0, 30, 0.5),
                bool(SwarmConfig.RESCUE_REQUIRE_SAME_TEAM),
                bool(SwarmConfig.RESCUE_PROMPT_ENABLED),
                num(SwarmConfig.SELF_REVIVE_HOLD_SEC, 0, 30, 0.5),
                num(SwarmConfig.GIVE_UP_HOLD_SEC, 0, 30, 0.5),
                num(SwarmConfig.DEFIB_BASE_PRICE, 0, 50000, 250),
                bool(SwarmConfig.TEAM_HUD_ENABLED),
                num(SwarmConfig.TEAM_HUD_UPDATE_HZ, 1, 20, 1),
                num(SwarmConfig.TEAM_HUD_SIDE, 0, 1, 1),
                bool(SwarmConfig.STARTER_DEFIB_ENABLED))));

        sections.add(new Section("downedHud", List.of(
                num(SwarmConfig.DOWNED_HUD_SCALE, 0.5, 2.5, 0.05),
                num(SwarmConfig.DOWNED_HUD_BAR_WIDTH, 40, 400, 4),
                num(SwarmConfig.DOWNED_HUD_BAR_HEIGHT, 2, 20, 1),
                num(SwarmConfig.DOWNED_HUD_OFFSET_X, -200, 200, 1),
                num(SwarmConfig.DOWNED_HUD_OFFSET_Y, 0, 400, 1),
                color(SwarmConfig.DOWNED_HUD_COLOR_SAFE),
                color(SwarmConfig.DOWNED_HUD_COLOR_WARN),
                color(SwarmConfig.DOWNED_HUD_COLOR_DANGER),
                color(SwarmConfig.DOWNED_HUD_COLOR_REVIVE),
                color(SwarmConfig.DOWNED_HUD_COLOR_GIVE_UP),
                color(SwarmConfig.DOWNED_HUD_COLOR_TRACK))));

        sections.add(new Section("teamHud", List.of(
                choiceInt(SwarmConfig.TEAM_HUD_DISPLAY_TYPE, DISPLAY_TYPE_CHOICES),
                num(SwarmConfig.TEAM_HUD_SCALE, 0.5, 2.5, 0.05),
                num(SwarmConfig.TEAM_HUD_WIDTH, 80, 260, 4),
                num(SwarmConfig.TEAM_HUD_ROW_HEIGHT, 10, 28, 1),
                num(SwarmConfig.TEAM_HUD_MAX_ROWS, 1, 6, 1),
                num(SwarmConfig.TEAM_HUD_OFFSET_X, 0, 200, 1),
                num(SwarmConfig.TEAM_HUD_OFFSET_Y, 0, 400, 1),
                color(SwarmConfig.TEAM_HUD_COLOR_NAME),
                color(SwarmConfig.TEAM_HUD_COLOR_SUB),
                color(SwarmConfig.TEAM_HUD_COLOR_DOWNED),
                color(SwarmConfig.TEAM_HUD_COLOR_HP_OK),
                color(SwarmConfig.TEAM_HUD_COLOR_HP_WARN),
                color(SwarmConfig.TEAM_HUD_COLOR_HP_LOW),
                color(SwarmConfig.TEAM_HUD_COLOR_TRACK),
                bool(SwarmConfig.TEAM_MARKER_ENABLED),
                num(SwarmConfig.TEAM_MARKER_SCALE, 0.5, 2.5, 0.05),
                num(SwarmConfig.TEAM_MARKER_MAX_DISTANCE, 0, 4096, 16))));

        sections.add(new Section("customShop", List.of(
                bool(SwarmConfig.CUSTOM_SHOP_ENABLED),
                choiceStr(SwarmConfig.CUSTOM_SHOP_EDIT_PERMISSION, SHOP_PERMISSION_CHOICES),
                num(SwarmConfig.CUSTOM_SHOP_MAX_ENTRIES, 1, 256, 1),
                num(SwarmConfig.CUSTOM_SHOP_MAX_ITEMS_PER_ENTRY, 1, 64, 1),
                num(SwarmConfig.CUSTOM_SHOP_MAX_PRICE, 0, 1000000, 250))));

        sections.add(new Section("team", List.of(
                bool(SwarmConfig.TEAM_ENABLED),
                num(SwarmConfig.TEAM_MAX_MEMBERS, 1, 64, 1),
                num(SwarmConfig.TEAM_INVITE_TTL_SEC, 5, 600, 5))));

        sections.add(new Section("hardcoreRevive", List.of(
                bool(SwarmConfig.SPECTATOR_REVIVE_ENABLED),
                num(SwarmConfig.REVIVE_BASE_COST, 0, 100000, 25),
                num(SwarmConfig.REVIVE_COST_RATIO, 0.0, 1.0, 0.01),
                num(SwarmConfig.REVIVE_MAX_WAIT_SEC, 30, 7200, 30))));

        // Parent section for "nuke.damage" and "nuke.terrain", which follow it and return true
        // from child.
        sections.add(new Section("nuke", List.of(
                bool(SwarmConfig.NUKE_ENABLED),
                num(SwarmConfig.NUKE_MAX_RANGE, 16, 256, 4),
                num(SwarmConfig.NUKE_FALLBACK_RANGE, 16, 200, 4),
                num(SwarmConfig.NUKE_MIN_RANGE, 4, 64, 1),
                num(SwarmConfig.NUKE_FALL_SECONDS, 6.0, 12.0, 1.0),
                num(SwarmConfig.NUKE_CLOUD_HEIGHT, 40, 90, 1),
                num(SwarmConfig.NUKE_SCREEN_FLASH, 0, 200, 5),
                bool(SwarmConfig.NUKE_SIREN_ENABLED),
                bool(SwarmConfig.NUKE_DIVE_ENABLED),
                num(SwarmConfig.NUKE_AUDIO_VOLUME, 0, 200, 5),
                num(SwarmConfig.NUKE_AUDIO_CONFIG_VERSION, 0, 100, 1))));

        // The id must equal the items' declared config path prefix, or verify logs a mismatch for
        // each item.
        sections.add(new Section("nuke.damage", List.of(
                num(SwarmConfig.NUKE_KILL_RADIUS, 8, 64, 0.5),
                num(SwarmConfig.NUKE_FALLOFF_RADIUS, 30, 128, 0.5),
                num(SwarmConfig.NUKE_DAMAGE, 50, 5000, 10),
                num(SwarmConfig.NUKE_PLAYER_MIN_HEALTH, 0.5, 10, 0.5),
                num(SwarmConfig.NUKE_PLAYER_IGNITE_SECONDS, 0, 20, 1),
                num(SwarmConfig.NUKE_KNOCKBACK, 0, 300, 5),
                bool(SwarmConfig.NUKE_FRIENDLY_FIRE),
                num(SwarmConfig.NUKE_POINT_CAP, 0, 5000, 50))));

        sections.add(new Section("nuke.terrain", List.of(
                bool(SwarmConfig.NUKE_TERRAIN_DAMAGE),
                num(SwarmConfig.NUKE_CRATER_RADIUS, 4, 24, 1),
                num(SwarmConfig.NUKE_CRATER_BLOCKS_PER_TICK, 100, 4000, 50),
                bool(SwarmConfig.NUKE_BLOCK_ENTITY_PROOF),
                bool(SwarmConfig.NUKE_CRATER_SKIPS_FLUIDS),
                bool(SwarmConfig.NUKE_IGNITE_BLOCKS))));

        // Assignment must come before verify, which iterates SECTIONS; reversing the two lines
        // would make verify read a null field.
        SECTIONS = Collections.unmodifiableList(sections);
        // Runs once during class initialization and only logs, so an inconsistent catalog still
        // loads.
        verify();
    }
}
