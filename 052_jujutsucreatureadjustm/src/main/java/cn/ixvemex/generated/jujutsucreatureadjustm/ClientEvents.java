/*
 * Client-side hooks for this mod. Each client tick, presses of a key bound on the mod bus by
 * KeyRegistration are drained; each one refreshes spawn data through
 * SpawnDataStore.captureAndApply and opens WeightAdjustScreen. The same capture runs whenever a
 * client level loads. Before each living entity renders, it is cancelled when culling is enabled,
 * its type's namespace passes SpawnWeightStore.isJujutsuNamespace, and it is farther from the
 * viewpoint than SpawnWeightStore.fpsCullDistance().
 */
package cn.ixvemex.generated.jujutsucreatureadjustm;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 客户端事件：I 键打开调整界面、世界加载时抓取刷怪数据、渲染剔除超距生物。
 */
@Mod.EventBusSubscriber(modid = JujutsuCreatureAdjustment.MOD_ID, value = Dist.CLIENT)
public final class ClientEvents {
    private ClientEvents() {}

    // 73 = I 键
    public static final KeyMapping OPEN_WEIGHT_HUD = new KeyMapping(
            "key.jujutsu_creature_adjustm.open_weight_hud",
            73,
            "key.categories.jujutsu_creature_adjustm"
    );

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the START phase is handled, so each click is processed once per tick, not once per
        // phase.
        if (event.phase != TickEvent.Phase.START) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // The loop drains every queued click. A click made while a screen is open, or while there
        // is no level or player, is consumed and dropped, not deferred.
        while (OPEN_WEIGHT_HUD.m_90859_()) {
            if (mc.f_91073_ != null && mc.f_91080_ == null && mc.f_91074_ != null) {
                // The capture runs before the screen opens, so the screen works from data taken
                // from the current level's registries.
                SpawnDataStore.captureAndApply(mc.f_91073_.m_9598_(), "客户端");
                mc.m_91152_(new WeightAdjustScreen());
            }
        }
    }

    @SubscribeEvent
    public static void onLevelLoad(LevelEvent.Load event) {
        // Load fires for client and server levels alike; this branch takes only client-side ones,
        // and ModEvents handles the server side.
        if (event.getLevel() instanceof Level level && level.m_5776_()) {
            SpawnDataStore.captureAndApply(level.m_9598_(), "客户端");
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        if (!SpawnWeightStore.isFpsCull()) {
            return;
        }
        LivingEntity entity = event.getEntity();
        // Players are never culled, and neither are entities outside the jujutsu namespaces.
        if (entity instanceof Player || !isJujutsuEntity(entity)) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // 用摄像机位置算距离；自由视角飞着时，相机可能远离玩家，不应把附近怪也剔除
        Entity viewpoint = mc.m_91288_();
        if (viewpoint == null) {
            // Falls back to the local player when there is no camera entity; with neither, the
            // entity renders normally.
            viewpoint = mc.f_91074_;
        }
        if (viewpoint == null) {
            return;
        }
        // 骑乘中或载着别的实体的生物照常渲染，避免骑乘时怪突然消失
        if (entity.m_20159_() || entity.m_20160_() || entity == viewpoint) {
            return;
        }
        // 瞄准目标正常渲染
        if (mc.f_91076_ == entity) {
            return;
        }
        // 超出剔除距离的生物不渲染
        double limit = SpawnWeightStore.fpsCullDistance();
        // Squared distance is compared with the squared limit, which avoids a square root. For
        // example, a limit of 64 cancels any entity farther than 4096 squared blocks.
        if (entity.m_20280_(viewpoint) > limit * limit) {
            // Cancelling Pre skips this entity for this frame only; the test runs again on the
            // next frame.
            event.setCanceled(true);
        }
    }

    /**
     * An entity whose type has no registry id returns false, so it is never culled.
     */
    private static boolean isJujutsuEntity(LivingEntity entity) {
        ResourceLocation rid =
                BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        return rid != null && SpawnWeightStore.isJujutsuNamespace(rid.m_135827_());
    }

    /**
     * 在 MOD 总线上注册按键。
     */
    @Mod.EventBusSubscriber(modid = JujutsuCreatureAdjustment.MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class KeyRegistration {
        private KeyRegistration() {}

        @SubscribeEvent
        public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
            // The key has to be registered here, on the mod bus, before the tick handler can see
            // any presses.
            event.register(OPEN_WEIGHT_HUD);
        }
    }
}
