/*
 * Client side of the enlarged effect. A server packet names an entity by numeric id, UUID and
 * dimension, and receive gives the matching local entity the effect scale. If that entity has not
 * reached the client yet, it is parked in PENDING, and each end-of-tick pass retries it until it
 * appears or its wait runs out. The pending cache belongs to one level and is emptied whenever the
 * client's level changes. render draws an entity through its normal renderer after scaling it by
 * the stored factor.
 */
package cn.ixvemex.generated.mod0694cbb6;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "slashblade_brainhole_sa_se", value = Dist.CLIENT)
public final class AvatarEffectClient {
    /**
     * id is the numeric entity id to look up, and expires is the level time at which the retry is
     * dropped.
     */
    private record Pending(int id, long expires) {
    }

    /**
     * Keyed by UUID, so a second packet for the same entity replaces the earlier wait instead of
     * adding a new one.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();
    private static ClientLevel level;

    // Drops pending entries whenever the client switches to another level.
    private static void checkLevel() {
        ClientLevel current = Minecraft.m_91087_().f_91073_;
        if (level != current) {
            level = current;
            PENDING.clear();
        }
    }

    public static void receive(RefiningNetwork.AvatarEffectPacket packet) {
        checkLevel();
        // Packets that arrive with no level, or that name another dimension, are dropped rather
        // than parked.
        if (level == null ||
                !level.m_46472_().m_135782_().equals(packet.dimension()))
            return;
        Entity effect = level.m_6815_(packet.id());
        // The UUID check keeps a reused numeric id from marking a different entity.
        if (effect != null && effect.m_20148_().equals(packet.uuid()))
            AvatarEffects.setScale(effect, AvatarEffects.EFFECT_SCALE);
        else
            PENDING.put(packet.uuid(),
                    new Pending(packet.id(), level.m_46467_() + 40L));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;
        checkLevel();
        if (level == null)
            return;
        // An entry is removed once its entity is found and scaled, or once time reaches expires.
        // Otherwise it stays for the next tick.
        PENDING.entrySet().removeIf(entry -> {
            Entity effect = level.m_6815_(entry.getValue().id());
            if (effect != null && effect.m_20148_().equals(entry.getKey())) {
                AvatarEffects.setScale(effect, AvatarEffects.EFFECT_SCALE);
                return true;
            }
            return level.m_46467_() >= entry.getValue().expires();
        });
    }

    public static void render(Entity effect, double x, double y, double z,
                              float yaw, float partial, PoseStack poses,
                              MultiBufferSource buffers, int light) {
        // The pose pushed here is popped in finally even if the renderer throws, which keeps the
        // stack balanced for later draws.
        poses.m_85836_();
        try {
            poses.m_85837_(x, y, z);
            float scale = AvatarEffects.scale(effect);
            poses.m_85841_(scale, scale, scale);
            Minecraft.m_91087_().m_91290_()
                    .m_114382_(effect)
                    .m_7392_(effect, yaw, partial, poses, buffers, light);
        } finally {
            poses.m_85849_();
        }
    }

    private AvatarEffectClient() {
    }
}
