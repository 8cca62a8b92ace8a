/*
 * Builds a client-side NeoForge config spec once, in a static initializer, with settings grouped
 * under "ufo", "propeller" and "smallPropeller" sections, and exposes typed static accessors for
 * them. Each accessor checks whether the spec is loaded and, if not, returns a hardcoded value
 * equal to the defined default, so rendering code can call it before the config file has been
 * read. The beam strength setting is an enum whose constants each carry a levitation amplifier,
 * read through ufoBeamLevitationAmplifier.
 */
package cn.ixvemex.generated.wasd323232;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.TranslatableEnum;

/**
 * 客户端配置：UFO 与螺旋桨模块村民的转速，以及 UFO 光束强度。
 */
public final class VillagerVehicleClientConfig {
    public static final ModConfigSpec SPEC;

    /**
     * Each level maps to an effect amplifier (WEAK 0, MEDIUM 1, STRONG 2), and its display name
     * key is built from the constant name, so STRONG resolves to
     * "villager_vehicle.configuration.ufo.beamStrength.STRONG".
     */
    public enum UfoBeamStrength implements TranslatableEnum {
        WEAK(0), MEDIUM(1), STRONG(2);
        private final int amplifier;

        UfoBeamStrength(int amplifier) { this.amplifier = amplifier; }

        public int amplifier() { return amplifier; }

        @Override
        public Component getTranslatedName() {
            return Component.translatable("villager_vehicle.configuration.ufo.beamStrength." + name());
        }
    }

    public static final ModConfigSpec.BooleanValue UFO_VILLAGER_ROTATE;
    public static final ModConfigSpec.DoubleValue UFO_MAX_SPIN_SPEED;
    public static final ModConfigSpec.DoubleValue PROPELLER_MAX_SPIN_SPEED;
    public static final ModConfigSpec.DoubleValue SMALL_PROPELLER_MAX_SPIN_SPEED;
    public static final ModConfigSpec.EnumValue<UfoBeamStrength> UFO_BEAM_STRENGTH;

    private VillagerVehicleClientConfig() {
    }

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // Every push needs a matching pop before the next section; the scoping is what lets three
        // sections each define a key named "maxSpinSpeed" without colliding.
        builder.push("ufo");
        UFO_VILLAGER_ROTATE = builder
            .comment("UFO 模块村民在起飞后是否绕 UFO 核心格旋转（公转动画，仅影响视觉；"
                + "关闭后村民会平滑回位到组装时的队形）")
            .translation("villager_vehicle.configuration.villagerRotate")
            .define("villagerRotate", true);
        // Accepted range is 0 to 360 degrees per tick, and 0 stops the spin.
        UFO_MAX_SPIN_SPEED = builder
            .comment("UFO 模块村民绕核心公转的最高转速（度/游戏刻）。越大转得越快，0 等于不转。默认 4")
            .translation("villager_vehicle.configuration.ufo.maxSpinSpeed")
            .defineInRange("maxSpinSpeed", 4.0D, 0.0D, 360.0D);
        UFO_BEAM_STRENGTH = builder
            .comment("UFO 光束吸引时提供的飘浮强度：弱/中/强。档位越高被吸时升得越快；"
                + "驾驶 UFO 时改完立即生效（会同步给服务端）。")
            .translation("villager_vehicle.configuration.ufo.beamStrength")
            .defineEnum("beamStrength", UfoBeamStrength.MEDIUM);
        builder.pop();

        builder.push("propeller");
        // This is the ground value; flight uses six times it, so the default of 8 gives 48 in the
        // air.
        PROPELLER_MAX_SPIN_SPEED = builder
            .comment("大螺旋桨模块村民地面最高转速（度/游戏刻）。起飞后会达到这个值的 6 倍。默认 8")
            .translation("villager_vehicle.configuration.propeller.maxSpinSpeed")
            .defineInRange("maxSpinSpeed", 8.0D, 0.0D, 360.0D);
        builder.pop();

        builder.push("smallPropeller");
        SMALL_PROPELLER_MAX_SPIN_SPEED = builder
            .comment("小螺旋桨模块村民飞行时自转的最高转速（度/游戏刻）。越大转得越快，0 等于不转。默认 36")
            .translation("villager_vehicle.configuration.smallPropeller.maxSpinSpeed")
            .defineInRange("maxSpinSpeed", 36.0D, 0.0D, 360.0D);
        builder.pop();

        // Must run after every define call, since the final fields and SPEC are all assigned in
        // this one static block.
        SPEC = builder.build();
    }

    public static boolean ufoVillagerRotate() {
        // When the spec is not loaded, the negation short-circuits to true (the default), and
        // get() is never called on an unloaded value.
        return !SPEC.isLoaded() || UFO_VILLAGER_ROTATE.get();
    }

    /** UFO 模块村民绕核心公转的最高转速（度/游戏刻）。 */
    public static float ufoMaxSpinSpeed() {
        // The 4.0F fallback mirrors the 4.0D default passed to defineInRange; both must change
        // together.
        return SPEC.isLoaded() ? UFO_MAX_SPIN_SPEED.get().floatValue() : 4.0F;
    }

    /** 大螺旋桨模块村民的地面最高转速（度/游戏刻）。 */
    public static float propellerMaxSpinSpeed() {
        return SPEC.isLoaded() ? PROPELLER_MAX_SPIN_SPEED.get().floatValue() : 8.0F;
    }

    /** 小螺旋桨模块村民的飞行自转最高转速（度/游戏刻）。 */
    public static float smallPropellerMaxSpinSpeed() {
        return SPEC.isLoaded() ? SMALL_PROPELLER_MAX_SPIN_SPEED.get().floatValue() : 36.0F;
    }

    public static UfoBeamStrength ufoBeamStrength() {
        return SPEC.isLoaded() ? UFO_BEAM_STRENGTH.get() : UfoBeamStrength.MEDIUM;
    }

    /** 当前档位对应的飘浮效果放大等级。 */
    public static int ufoBeamLevitationAmplifier() {
        // With no loaded config this yields MEDIUM's amplifier, 1.
        return ufoBeamStrength().amplifier();
    }
}
