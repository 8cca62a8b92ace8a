/*
 * Mod entry point: the constructor takes the mod event bus, registers content on it, then sets up
 * networking. It also registers the common config spec, stored in the file swordcase.toml.
 */
package cn.ixvemex.generated.modcuriosmodcuriosap;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** 入口：注册内容、网络，并声明配置文件。 */
@Mod(SwordCaseMod.MOD_ID)
public final class SwordCaseMod {

    public static final java.lang.String MOD_ID = "mod_curios_mod_curios_ap";

    public SwordCaseMod() {
        final IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModContent.register(modBus);
        // 初始化网络通道
        ModNetwork.init();
        // 剑匣：注册通用配置文件
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SwordCaseConfig.SPEC, "swordcase.toml");
    }
}
