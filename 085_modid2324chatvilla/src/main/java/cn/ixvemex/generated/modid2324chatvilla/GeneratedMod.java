/*
 * Mod entry point whose constructor does three setup steps in order: it registers VDConfig.SPEC as
 * a COMMON config in the file villager-delivery.toml, attaches the ModEntityTypes register to the
 * mod event bus, and sets up the CommandNetwork channel.
 */
package cn.ixvemex.generated.modid2324chatvilla;

import cn.ixvemex.generated.modid2324chatvilla.config.VDConfig;
import cn.ixvemex.generated.modid2324chatvilla.entity.ModEntityTypes;
import cn.ixvemex.generated.modid2324chatvilla.net.CommandNetwork;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Mod 入口。
 *
 * 注册：
 *  1. COMMON 配置 TOML
 *  2. 实体
 *  3. 网络通道
 */
@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    public static final String MOD_ID = "mod_id_2_3_24_chat_villa";

    public GeneratedMod() {
        // 1. TOML 配置
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.COMMON, VDConfig.SPEC, "villager-delivery.toml");

        // 2. 实体注册
        ModEntityTypes.ENTITY_TYPES.register(
                FMLJavaModLoadingContext.get().getModEventBus());

        // 3. 网络通道（菜单按钮点击 → 服务端执行）
        CommandNetwork.register();
    }
}
