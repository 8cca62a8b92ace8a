/*
 * Builds the client config spec once, in the static initialiser: three settings inside a
 * client_effects section. The public value handles read from the loaded file once FluIllnessMod
 * has registered SPEC.
 */
package cn.ixvemex.generated.fluillness;

import net.minecraftforge.common.ForgeConfigSpec;

/** 流感客户端表现配置（屏幕暗角/蓝色心形，读本机配置）。 */
public final class FluConfig {
    public static final ForgeConfigSpec SPEC;

    /** 流感暗角 */
    public static final ForgeConfigSpec.BooleanValue VIGNETTE_ENABLED;
    /** 暗角强度（百分比）：100 = 贴图原样 */
    public static final ForgeConfigSpec.IntValue VIGNETTE_INTENSITY_PERCENT;
    /** 流感期间把血量心形染成深蓝 */
    public static final ForgeConfigSpec.BooleanValue BLUE_HEARTS_ENABLED;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.comment("客户端表现设置（屏幕暗角/变色心形）").push("client_effects");
        VIGNETTE_ENABLED = b
                .comment("是否启用：流感期间屏幕暗角")
                .define("vignette_enabled", true);
        VIGNETTE_INTENSITY_PERCENT = b
                .comment("暗角强度（百分比）：100 为贴图原样，数值越小四角越淡")
                .defineInRange("vignette_intensity_percent", 100, 5, 100);
        BLUE_HEARTS_ENABLED = b
                .comment("是否启用：流感期间血量心形显示为深蓝色")
                .define("blue_hearts_enabled", true);
        // pop closes client_effects, so build() sees balanced sections.
        b.pop();
        SPEC = b.build();
    }

    private FluConfig() {
    }
}
