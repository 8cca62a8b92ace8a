/*
 * Declares the config spec in a static initializer: a black-hole render mode defaulting to LENS,
 * and a fancy-tooltip switch defaulting to true. The getters read the live config values and the
 * setters write them back.
 */
package cn.ixvemex.generated.eschatondragon;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModConfig {
    public static final ModConfigSpec SPEC;
    private static final ModConfigSpec.EnumValue<RenderMode> RENDER_MODE;
    private static final ModConfigSpec.BooleanValue FANCY_TOOLTIP;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        RENDER_MODE = builder
                .comment("黑洞渲染模式：LENS 为全屏着色器引力透镜，SPRITE 为贴图公告板（无需着色器）")
                .defineEnum("blackHoleRenderMode", RenderMode.LENS);
        FANCY_TOOLTIP = builder
                .comment("本模组物品 tooltip 特效：true 为名称渐变+抖动、小故事渐变+缓慢抖动，false 为普通文字（默认开启）")
                .define("fancyItemTooltip", true);
        // SPEC is built only after both values are defined, so both belong to it.
        SPEC = builder.build();
    }

    public enum RenderMode {LENS, SPRITE}

    private ModConfig() {
    }

    public static RenderMode getRenderMode() {
        return RENDER_MODE.get();
    }

    public static void setRenderMode(RenderMode mode) {
        // A null mode falls back to LENS, the declared default.
        RENDER_MODE.set(mode == null ? RenderMode.LENS : mode);
    }

    /** 物品说明美化开关 */
    public static boolean isFancyTooltip() {
        return FANCY_TOOLTIP.get();
    }

    public static void setFancyTooltip(boolean enabled) {
        FANCY_TOOLTIP.set(enabled);
        // save writes the new switch value to the config file as well as setting it in memory.
        FANCY_TOOLTIP.save();
    }
}
