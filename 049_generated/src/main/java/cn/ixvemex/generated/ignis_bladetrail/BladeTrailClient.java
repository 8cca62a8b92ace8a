package cn.ixvemex.generated.ignis_bladetrail;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client entry point: registers the level render hooks for the blade trail and the boss effects, the
 * /bladetrail client command and the config screen shown in the mod list.
 */
final class BladeTrailClient {
    private BladeTrailClient() {}

    static void init() {
        // Client-only hooks; on a dedicated server init returns before touching any client
        // classes.
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return;
        }
        // 焰魔刀光的渲染:
        NeoForge.EVENT_BUS.addListener(BladeTrailRenderer::onRenderLevel);
        // 咒翼灵骸诅咒焰粒子:
        NeoForge.EVENT_BUS.addListener(BossEffectManager::onRenderLevel);
        // 客户端指令 /bladetrail 与 Mod 列表的配置按钮:
        NeoForge.EVENT_BUS.addListener(BladeTrailCommands::onRegisterCommands);
        // The supplier is what makes the mod list show a config button, and each press builds a
        // fresh screen on top of the parent screen.
        ModLoadingContext.get().registerExtensionPoint(IConfigScreenFactory.class,
            () -> (modContainer, parent) -> new BladeTrailConfigScreen(parent));
    }
}
