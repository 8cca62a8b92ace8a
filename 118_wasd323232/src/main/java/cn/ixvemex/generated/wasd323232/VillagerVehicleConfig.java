/*
 * Defines a server config spec with a single "cannon.breakBlocks" boolean that defaults to true,
 * built once in a static initializer; the levitation duration of 10 ticks is a fixed constant, not
 * a config entry.
 */
package cn.ixvemex.generated.wasd323232;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * 服务端配置：大炮炮弹是否破坏方块。
 */
public final class VillagerVehicleConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue CANNON_BREAK_BLOCKS;

    /**
     * UFO 光束吸引时施加的飘浮效果时长（刻）。
     */
    public static final int UFO_BEAM_LEVITATION_TICKS = 10;

    private VillagerVehicleConfig() {
    }

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.push("cannon");
        CANNON_BREAK_BLOCKS = builder
            .comment("大炮炮弹落地时是否破坏方块")
            .translation("villager_vehicle.configuration.cannon.breakBlocks")
            .define("breakBlocks", true);
        builder.pop();

        SPEC = builder.build();
    }
}
