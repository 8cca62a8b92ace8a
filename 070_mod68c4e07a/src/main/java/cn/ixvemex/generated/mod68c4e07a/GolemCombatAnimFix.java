/*
 * Registers the mod with Forge: its constructor registers the COMMON config, initialises the
 * network layer, registers the event handler on the Forge bus, runs client setup only on the
 * client distribution, and logs which companion mods are loaded.
 */
package cn.ixvemex.generated.mod68c4e07a;

import cn.ixvemex.generated.mod68c4e07a.client.ClientSide;
import cn.ixvemex.generated.mod68c4e07a.network.AnimNetwork;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** 入口：构造期注册 COMMON 配置、初始化网络、注册事件处理器；客户端另做初始化。 */
@Mod("mod_68c4e07a")
public final class GolemCombatAnimFix {

    public static final String MOD_ID = "mod_68c4e07a";
    public static final String MOD_NAME = "Golems Better Combat Animations";

    /** COMMON 配置文件名。 */
    public static final String CONFIG_FILE_NAME = "golem_combat_anim_fix-common.toml";

    public static final Logger LOGGER = LogManager.getLogger(MOD_NAME);

    /** 已注册的 COMMON 配置实例。 */
    public static ModConfig COMMON_CONFIG;

    /** 兼容目标 mod id 常量。 */
    public static final String MG_ID = "modulargolems";
    public static final String BC_ID = "bettercombat";
    public static final String MPA_ID = "mobplayeranimator";
    public static final String PA_ID = "playeranimator";

    public GolemCombatAnimFix() {
        // 构造期先注册配置
        ModContainer container = ModLoadingContext.get().getContainer();
        // Registered during construction so the config exists before other loading steps read it.
        COMMON_CONFIG = new ModConfig(ModConfig.Type.COMMON, AnimConfig.SPEC, container, CONFIG_FILE_NAME);
        container.addConfig(COMMON_CONFIG);

        // 初始化网络层
        AnimNetwork.init();

        MinecraftForge.EVENT_BUS.register(new GolemAnimHandler());
        // Guarded so client-only code runs only on the client distribution.
        if (FMLEnvironment.dist.isClient()) {
            ClientSide.init();
        }

        // Reports presence only; the Better Combat bridge checks the mod again itself when it
        // initialises.
        LOGGER.info("[GolemsBetterCombatAnimations] 已加载。MG 在场: {} | BC 在场: {} | MPA 在场: {}",
                ModList.get().isLoaded(MG_ID),
                ModList.get().isLoaded(BC_ID),
                ModList.get().isLoaded(MPA_ID));
    }
}
