/*
 * Collects dimension ids from the server's loaded levels and its level-stem registry, then
 * replaces the store's scanned set with them. A scan runs when the server starts and again on each
 * player login. On login, the store is then synced to that player.
 */
package cn.ixvemex.generated.dimlabelpanel;

import cn.ixvemex.generated.dimlabelpanel.network.DimLabelNetwork;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 把已注册的维度 ID 全量扫进 {@link DimLabelStore}：已加载的维度实例加上维度注册表
 * （{@link Registries#f_256862_}）里的全部键。
 */
public final class DimensionScanner {

    private DimensionScanner() {}

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        scan(event.getServer());
    }

    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players trigger this. The scan runs before `syncTo`, so the store holds
        // the fresh scan when the sync happens.
        if (event.getEntity() instanceof ServerPlayer player) {
            scan(player.f_8924_);
            DimLabelNetwork.syncTo(player); // 进服时下发快照
        }
    }

    public static void scan(MinecraftServer server) {
        if (server == null) {
            return;
        }
        // A `LinkedHashSet` drops ids present in both sources while keeping loaded levels first.
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        // 已加载的维度实例
        for (ResourceKey<?> key : server.m_129784_()) {
            ids.add(key.m_135782_());
        }
        // 维度注册表（含没加载的维度；读不到就跳过）
        try {
            // A registry lookup failure is logged at debug level only. The loaded-level ids are
            // still stored.
            Registry<LevelStem> stems = server.m_206579_().m_175515_(Registries.f_256862_);
            for (ResourceLocation id : stems.m_6566_()) {
                ids.add(id);
            }
        } catch (Exception e) {
            GeneratedMod.LOGGER.debug("读不到 LEVEL_STEM 注册表：{}", e.toString());
        }
        DimLabelStore.replaceScanned(ids);
        // The labeled count is computed after `replaceScanned` and is used only for the log line.
        int labeled = 0;
        for (ResourceLocation id : ids) {
            if (!DimLabelStore.labelOf(id.toString()).isEmpty()) {
                labeled++;
            }
        }
        GeneratedMod.LOGGER.info("维度扫描完成：{} 个维度，{} 个已带中文标注（其余保持原 ID）",
                ids.size(), labeled);
    }
}
