/*
 * Reacts on the client to absolute-hit packets by flashing the struck entity, with no effect on
 * the hit itself. receive checks the packet against the current level and the entity's UUID, puts
 * the entity in a weak map with a 10-tick countdown, forces its two hit fields, and plays a ring
 * of particles and a sound. The client tick counts every entry down and drops it once it expires,
 * is removed or leaves the level. The render tick reapplies the hit fields to every entity still
 * in the map. All three methods share that one static map.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 绝对命中的受击闪烁只影响本地渲染，命中流程和血量同步仍由服务器处理。
 */
@Mod.EventBusSubscriber(
    modid = "slashblade_brainhole_sa_se",
    value = Dist.CLIENT,
    bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class AbsoluteHitClient {
    // WeakHashMap 只持有短时闪烁状态,实体释放后自动移除。
    private static final Map<LivingEntity, Integer> FLASHES = new WeakHashMap<>();

    private AbsoluteHitClient() {
    }

    /**
     * Returns without changes when there is no level or the dimension differs. It also returns
     * when the id resolves to a non-living entity or to one whose UUID is not the one in the
     * packet.
     */
    public static void receive(RefiningNetwork.AbsoluteHitPacket packet) {
        Minecraft client = Minecraft.m_91087_();
        // 维度检查必须发生在实体查询之前,避免其他维度的相同实体 ID 被误用。
        ClientLevel level = client.f_91073_;
        if (level == null
            || !level.m_46472_().m_135782_().equals(packet.dimension())) {
            return;
        }

        Entity entity = level.m_6815_(packet.entityId());
        // The UUID comparison catches an entity id that now belongs to a different entity in the
        // same level.
        if (!(entity instanceof LivingEntity living)
            || !living.m_20148_().equals(packet.entityUuid())) {
            return;
        }

        // put replaces any running countdown, so a repeat hit restarts at 10 rather than adding to
        // it.
        FLASHES.put(living, 10);
        living.f_20917_ = 10;
        living.f_20916_ = 10;
        // 环形粒子和暴击音效提示绝对命中。
        Vec3 center = living.m_20191_().m_82399_();
        for (int index = 0; index < 8; index++) {
            // Eight steps of PI/4 space the particles 45 degrees apart. For example, index 2 gives
            // PI/2 and a velocity of about (0, 0.05, 0.16).
            double angle = index * Math.PI / 4.0D;
            level.m_6493_(
                ParticleTypes.f_123797_, true,
                center.f_82479_, center.f_82480_, center.f_82481_,
                Math.cos(angle) * 0.16D, 0.05D, Math.sin(angle) * 0.16D
            );
        }
        level.m_7785_(
            center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_12313_,
            SoundSource.PLAYERS, 0.65F, 1.2F, false
        );
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts down, so each client tick subtracts exactly one.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // 暂停时不倒计时;维度或实体生命周期变化都立即释放引用。
        Minecraft client = Minecraft.m_91087_();
        ClientLevel level = client.f_91073_;
        if (level == null) {
            // With no level loaded, every stored flash is dropped at once.
            FLASHES.clear();
            return;
        }
        if (client.m_91104_()) {
            return;
        }

        Iterator<Map.Entry<LivingEntity, Integer>> iterator =
            FLASHES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<LivingEntity, Integer> entry = iterator.next();
            LivingEntity entity = entry.getKey();
            // An entry added at 10 reaches 0 on its tenth counted tick and is removed there. Ticks
            // skipped while paused do not count.
            int remaining = entry.getValue() - 1;
            if (remaining <= 0
                || entity.m_213877_()
                || entity.m_9236_() != level) {
                // Removing through the iterator is the only way to delete entries during this loop
                // without breaking the iteration.
                iterator.remove();
            } else {
                entry.setValue(remaining);
            }
        }
    }

    @SubscribeEvent
    public static void render(TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.START) {
            return;
        }

        // 普通伤害同步和正常倒计时都可能覆盖受击字段,每帧重新保持闪烁表现。
        FLASHES.forEach((entity, remaining) -> {
            entity.f_20917_ = 10;
            // Math.max keeps the larger value. With 3 ticks remaining and the field at 7, the
            // field stays 7.
            entity.f_20916_ = Math.max(entity.f_20916_, remaining);
        });
    }
}
