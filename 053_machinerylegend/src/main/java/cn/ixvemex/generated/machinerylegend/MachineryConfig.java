/*
 * Builds two NeoForge config specs in a static initializer: a common spec holding one boss-devour
 * switch, and a client spec holding an anchor and pixel offsets for two HUDs plus two key strings.
 * Callers read settings through the static accessors. Each accessor checks whether the owning spec
 * has loaded; if it has not, it returns the same literal that the spec uses as its default. The
 * HUD position helpers add the configured offset to the base coordinate that anchorX or anchorY
 * gives for the anchor, so user values only appear once the specs have been loaded.
 */
package cn.ixvemex.generated.machinerylegend;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * NeoForge配置：通用配置与客户端配置。
 */
public final class MachineryConfig {

    /** HUD屏幕锚点。 */
    public enum HudAnchor {
        BOTTOM_LEFT("左下角"),
        BOTTOM_RIGHT("右下角"),
        TOP_LEFT("左上角"),
        TOP_RIGHT("右上角"),
        BOTTOM_CENTER("底部居中");

        /**
         * Human-readable label returned by toString, so anything that turns an anchor into a
         * string shows this label rather than the constant name.
         */
        private final String displayName;

        HudAnchor(final String displayName) {
            this.displayName = displayName;
        }

        @Override
        public String toString() {
            return displayName;
        }

        /** 该锚点是否靠右。 */
        public boolean isRightSide() {
            // Only the two right corners count; BOTTOM_CENTER reports false.
            return this == TOP_RIGHT || this == BOTTOM_RIGHT;
        }
    }

    /** 默认耙田键。 */
    public static final String DEFAULT_RAKE_KEY = "J";

    /** 默认图鉴记录键。 */
    public static final String DEFAULT_BESTIARY_KEY = "Y";

    /**
     * Both specs are assigned exactly once in the static block below, and the accessors check
     * isLoaded on them before reading any value handle.
     */
    public static final ModConfigSpec COMMON_SPEC;
    public static final ModConfigSpec CLIENT_SPEC;

    // 通用配置
    public static final ModConfigSpec.BooleanValue MAGIC_CHEST_DEVOUR_BOSS;

    // 客户端配置
    public static final ModConfigSpec.EnumValue<HudAnchor> ENERGY_HUD_ANCHOR;
    /**
     * The spec limits offsets to -2000..2000, and they are added to the anchor point without any
     * further clamping to the screen size.
     */
    public static final ModConfigSpec.IntValue ENERGY_HUD_OFFSET_X;
    public static final ModConfigSpec.IntValue ENERGY_HUD_OFFSET_Y;
    public static final ModConfigSpec.EnumValue<HudAnchor> SHARD_HUD_ANCHOR;
    public static final ModConfigSpec.IntValue SHARD_HUD_OFFSET_X;
    public static final ModConfigSpec.IntValue SHARD_HUD_OFFSET_Y;
    public static final ModConfigSpec.ConfigValue<String> RAKE_KEY;
    public static final ModConfigSpec.ConfigValue<String> BESTIARY_KEY;

    static {
        // Each define call registers an entry on the builder and returns its handle, so every
        // handle field must be assigned before build() is called on that builder.
        final ModConfigSpec.Builder common = new ModConfigSpec.Builder();
        MAGIC_CHEST_DEVOUR_BOSS = common
                .comment("Whether the Magic Chest may devour boss mobs (Wither, Ender Dragon and any",
                        "modded boss that owns a boss bar).", "The value only takes effect in worlds where cheats are allowed.")
                .translation("config.machinery_legend.magic_chest_devour_boss")
                .define("magic_chest_devour_boss", false);
        COMMON_SPEC = common.build();

        // The defaults here match the fallbacks in the accessors below: BOTTOM_LEFT for energy,
        // BOTTOM_RIGHT for shards, zero offsets and the DEFAULT_*_KEY constants.
        final ModConfigSpec.Builder client = new ModConfigSpec.Builder();
        ENERGY_HUD_ANCHOR = client.comment("Screen anchor for the machine energy HUD.")
                .translation("config.machinery_legend.energy_hud_anchor")
                .defineEnum("energy_hud_anchor", HudAnchor.BOTTOM_LEFT);
        ENERGY_HUD_OFFSET_X = client.comment("Horizontal pixel offset added to the machine energy HUD anchor.")
                .translation("config.machinery_legend.energy_hud_offset_x")
                .defineInRange("energy_hud_offset_x", 0, -2000, 2000);
        ENERGY_HUD_OFFSET_Y = client.comment("Vertical pixel offset added to the machine energy HUD anchor.")
                .translation("config.machinery_legend.energy_hud_offset_y")
                .defineInRange("energy_hud_offset_y", 0, -2000, 2000);
        SHARD_HUD_ANCHOR = client.comment("Screen anchor for the star shard HUD.")
                .translation("config.machinery_legend.shard_hud_anchor")
                .defineEnum("shard_hud_anchor", HudAnchor.BOTTOM_RIGHT);
        SHARD_HUD_OFFSET_X = client.comment("Horizontal pixel offset added to the star shard HUD anchor.")
                .translation("config.machinery_legend.shard_hud_offset_x")
                .defineInRange("shard_hud_offset_x", 0, -2000, 2000);
        SHARD_HUD_OFFSET_Y = client.comment("Vertical pixel offset added to the star shard HUD anchor.")
                .translation("config.machinery_legend.shard_hud_offset_y")
                .defineInRange("shard_hud_offset_y", 0, -2000, 2000);
        RAKE_KEY = client.comment("Key used to place a machinery rake while holding an iron hoe.",
                        "Accepts a single letter/digit (J), a function key (F6), a name (SPACE, LSHIFT,",
                        "TAB, ENTER, ESC, UP...), a mouse button (MOUSE4) or a full key id",
                        "(key.keyboard.j / key.mouse.left). Leave empty to use the Controls binding.")
                .translation("config.machinery_legend.rake_key")
                .define("rake_key", DEFAULT_RAKE_KEY);
        BESTIARY_KEY = client.comment("Key used to record a hostile mob with the bestiary.",
                        "Format follows the rake key option; leave empty to use the Controls binding.")
                .translation("config.machinery_legend.bestiary_key")
                .define("bestiary_key", DEFAULT_BESTIARY_KEY);
        CLIENT_SPEC = client.build();
    }

    private MachineryConfig() {
    }

    /**
     * 魔法箱是否允许吞噬boss（读取通用配置；未加载时按默认禁止处理）。
     */
    public static boolean magicChestDevourBoss() {
        // The && short-circuits, so MAGIC_CHEST_DEVOUR_BOSS.get() is never reached before the
        // common config loads; until then the result is false, which matches the spec default.
        return COMMON_SPEC.isLoaded() && MAGIC_CHEST_DEVOUR_BOSS.get();
    }

    // ---------------------------------------------------------------------
    // 客户端配置读取（客户端配置未加载时回退到默认值）
    // ---------------------------------------------------------------------

    public static HudAnchor energyAnchor() {
        // Every client accessor follows this pattern: it reads the configured value once
        // CLIENT_SPEC has loaded and otherwise returns the literal equal to the spec default, so
        // HUD code can run before the client config is read.
        return CLIENT_SPEC.isLoaded() ? ENERGY_HUD_ANCHOR.get() : HudAnchor.BOTTOM_LEFT;
    }

    public static int energyOffsetX() {
        return CLIENT_SPEC.isLoaded() ? ENERGY_HUD_OFFSET_X.get() : 0;
    }

    public static int energyOffsetY() {
        return CLIENT_SPEC.isLoaded() ? ENERGY_HUD_OFFSET_Y.get() : 0;
    }

    public static HudAnchor shardAnchor() {
        return CLIENT_SPEC.isLoaded() ? SHARD_HUD_ANCHOR.get() : HudAnchor.BOTTOM_RIGHT;
    }

    public static int shardOffsetX() {
        return CLIENT_SPEC.isLoaded() ? SHARD_HUD_OFFSET_X.get() : 0;
    }

    public static int shardOffsetY() {
        return CLIENT_SPEC.isLoaded() ? SHARD_HUD_OFFSET_Y.get() : 0;
    }

    public static String rakeKey() {
        return CLIENT_SPEC.isLoaded() ? RAKE_KEY.get() : DEFAULT_RAKE_KEY;
    }

    public static String bestiaryKey() {
        return CLIENT_SPEC.isLoaded() ? BESTIARY_KEY.get() : DEFAULT_BESTIARY_KEY;
    }

    public static int energyHudX(final int screenWidth) {
        // Example: on a 427-pixel-wide screen with BOTTOM_RIGHT and an offset of -10, anchorX
        // gives 427 - 28 = 399, and the result is 389.
        return anchorX(energyAnchor(), screenWidth) + energyOffsetX();
    }

    public static int energyHudY(final int screenHeight) {
        return anchorY(energyAnchor(), screenHeight) + energyOffsetY();
    }

    public static int shardHudX(final int screenWidth) {
        return anchorX(shardAnchor(), screenWidth) + shardOffsetX();
    }

    public static int shardHudY(final int screenHeight) {
        return anchorY(shardAnchor(), screenHeight) + shardOffsetY();
    }

    /**
     * Gives the left edge for the anchor: 8 pixels in from the left, 28 in from the right, or 10
     * left of centre. Integer division truncates, so a width of 427 with BOTTOM_CENTER gives 213 -
     * 10 = 203.
     */
    private static int anchorX(final HudAnchor anchor, final int screenWidth) {
        return switch (anchor) {
            case BOTTOM_LEFT, TOP_LEFT -> 8;
            case BOTTOM_RIGHT, TOP_RIGHT -> screenWidth - 28;
            case BOTTOM_CENTER -> screenWidth / 2 - 10;
        };
    }

    private static int anchorY(final HudAnchor anchor, final int screenHeight) {
        return switch (anchor) {
            // Bottom anchors sit 30 pixels above the bottom edge, so a height of 240 gives 210;
            // top anchors sit 8 pixels down. Both switches cover all five constants, so a new
            // constant needs a case in each helper.
            case BOTTOM_LEFT, BOTTOM_RIGHT, BOTTOM_CENTER -> screenHeight - 30;
            case TOP_LEFT, TOP_RIGHT -> 8;
        };
    }
}
