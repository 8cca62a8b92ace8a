/*
 * Builds a client config spec of four bounded doubles that position and size the overlay
 * ShovelHandRenderer draws, and exposes save() so the config screen can write edits to disk. Every
 * value is defined on one shared builder, and SPEC is declared last so that static initialisation
 * builds it after all four are defined.
 */
package cn.ixvemex.generated.shovelsomething;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class OverlayConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * ShovelHandRenderer negates this value for a left main arm, so one setting serves both hands.
     */
    public static final ModConfigSpec.DoubleValue OVERLAY_X = BUILDER
            .comment("叠加物的水平位置；左右手会自动镜像")
            .translation("config.shovel_something.overlay_x")
            .defineInRange("overlayX", 0.92D, -2.0D, 2.0D);

    public static final ModConfigSpec.DoubleValue OVERLAY_Y = BUILDER
            .comment("叠加物的垂直位置")
            .translation("config.shovel_something.overlay_y")
            .defineInRange("overlayY", 0.02D, -2.0D, 2.0D);

    public static final ModConfigSpec.DoubleValue OVERLAY_Z = BUILDER
            .comment("叠加物的前后位置；更大的值更靠近屏幕")
            .translation("config.shovel_something.overlay_z")
            .defineInRange("overlayZ", 0.2D, -2.0D, 2.0D);

    /**
     * Unlike the position values, whose floor is -2, scale has a floor of 0.1, so a stored scale
     * stays positive.
     */
    public static final ModConfigSpec.DoubleValue OVERLAY_SCALE = BUILDER
            .comment("叠加物的缩放比例")
            .translation("config.shovel_something.overlay_scale")
            .defineInRange("overlayScale", 0.5D, 0.1D, 2.0D);

    public static final ModConfigSpec SPEC = BUILDER.build();

    private OverlayConfig() {
    }

    public static void save() {
        SPEC.save();
    }
}
