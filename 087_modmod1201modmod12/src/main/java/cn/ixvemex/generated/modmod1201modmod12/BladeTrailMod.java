/*
 * Mod entry point: on construction it loads the config, which writes a default file on first run,
 * and, on the client only, registers a factory so the mod list's config button opens
 * BladeTrailConfigScreen.
 */
package cn.ixvemex.generated.modmod1201modmod12;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * 实体刀光特效 mod。让指定实体（默认 cataclysm:ign*）挥刀时拖出刀光。
 * 纯客户端：作用目标表（含通配）和全部外观/行为参数都在配置文件 config/ignis_bladetrail.json 里，
 * 玩家可自行改动，无需重启即可用 /bladetrail reload 重载生效。
 */
@Mod("ignis_bladetrail")
public final class BladeTrailMod {

    public static final String MOD_ID = "ignis_bladetrail";

    public BladeTrailMod() {
        // 模组被加载时即读取/写出默认配置文件（让玩家第一次进游戏就能看到可改项）
        BladeTrailConfig.load();
        // 模组列表的配置按钮打开刀光设置页（仅客户端）
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // The factory builds a new screen on each call and passes the current parent screen to
            // it.
            ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                    () -> new ConfigScreenHandler.ConfigScreenFactory((mc, parent) -> new BladeTrailConfigScreen(parent)));
        }
    }
}
