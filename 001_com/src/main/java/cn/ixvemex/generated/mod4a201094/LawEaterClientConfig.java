/*
 * Builds a Forge client config spec with one "visuals" section holding four values. effectDetail
 * ranges over 0–2 (default 2), spellBrightness over 0.15–1.25 (default 0.85), cameraShake is a
 * boolean (default true), and shakeStrength ranges over 0–1 (default 0.65). SPEC is built only
 * after the section is popped.
 */
package cn.ixvemex.generated.mod4a201094;

import net.minecraftforge.common.ForgeConfigSpec;

public final class LawEaterClientConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.IntValue EFFECT_DETAIL;
    public static final ForgeConfigSpec.BooleanValue CAMERA_SHAKE;
    public static final ForgeConfigSpec.DoubleValue SHAKE_STRENGTH, SPELL_BRIGHTNESS;
    static { ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder(); b.push("visuals");
        EFFECT_DETAIL = b.comment("特效细节：0 精简、1 标准、2 完整。保留出招和命中特效，不显示攻击预警；不影响服务端伤害。").defineInRange("effectDetail", 2, 0, 2);
        SPELL_BRIGHTNESS = b.comment("攻击特效亮度：保留深度遮挡，无全屏闪白；可配合光影包降低强度。").defineInRange("spellBrightness", .85D, .15D, 1.25D);
        CAMERA_SHAKE = b.comment("出场咆哮、重击和死亡星爆的短促镜头震动；不会移动玩家或改变瞄准。").define("cameraShake", true);
        SHAKE_STRENGTH = b.comment("镜头震动倍率；0 为关闭。距离超过 40 格自动衰减为零。").defineInRange("shakeStrength", .65D, 0D, 1D);
        b.pop(); SPEC = b.build(); }
    private LawEaterClientConfig() {}
}
