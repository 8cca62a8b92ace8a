/*
 * Client-only hooks for the Black Sun boss. A mod-bus subscriber registers BlackSunRenderer for
 * the BLACK_SUN entity type. A game-bus subscriber runs at the end of each client tick, while a
 * level and player exist and m_91104_ returns false. It adds particles around every live
 * BlackSunEntity within the distance limit.
 */
package cn.ixvemex.generated.bboss9.client;

import cn.ixvemex.generated.bboss9.BlackSunEntity;
import cn.ixvemex.generated.bboss9.GeneratedMod;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class ClientEvents {
    private ClientEvents() {}

    @Mod.EventBusSubscriber(modid = "b_boss_9", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Registration {
        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer((EntityType) GeneratedMod.BLACK_SUN.get(), BlackSunRenderer::new);
        }
    }

    @Mod.EventBusSubscriber(modid = "b_boss_9", value = Dist.CLIENT)
    public static final class Ambient {
        @SubscribeEvent
        public static void tick(TickEvent.ClientTickEvent event) {
            Minecraft mc = Minecraft.m_91087_();
            if (event.phase != TickEvent.Phase.END || mc.f_91073_ == null || mc.f_91074_ == null || mc.m_91104_()) return;
            for (Entity entity : mc.f_91073_.m_104735_()) {
                // Dead bosses and those beyond the 80 * 80 threshold get no particles.
                if (!(entity instanceof BlackSunEntity boss) || !boss.m_6084_() || boss.m_20280_(mc.f_91074_) > 80 * 80) continue;
                // The trail spawns every other tick, 0.7 below the centre, drifting slowly
                // downward.
                if (boss.f_19797_ % 2 == 0) {
                    Vec3 trail = boss.center().m_82520_(0.0, -0.7, 0.0);
                    mc.f_91073_.m_7106_(ParticleTypes.f_123810_, trail.f_82479_, trail.f_82480_, trail.f_82481_, 0.0, -0.015, 0.0);
                }
                // Particles spawned on a sphere around the boss, drifting inwards.
                int count = boss.skill() < 0 ? 5 : boss.phase() == 2 ? 4 : 3;
                // Five per tick while skill() is negative, four in phase 2, otherwise three.
                for (int i = 0; i < count; i++) {
                    double theta = mc.f_91073_.f_46441_.m_188500_() * Math.PI * 2.0;
                    double y = mc.f_91073_.f_46441_.m_188500_() * 2.0 - 1.0;
                    // Picking the height uniformly in -1..1 with ring radius sqrt(1 - y²) spreads
                    // points evenly over a sphere of radius 3.3. The velocity is the negated
                    // direction times 0.025, so each particle moves toward the centre.
                    double r = Math.sqrt(1.0 - y * y) * 3.3;
                    Vec3 p = boss.center().m_82520_(Math.cos(theta) * r, y * 3.3, Math.sin(theta) * r);
                    mc.f_91073_.m_7106_(boss.phase() == 2 ? ParticleTypes.f_123810_ : ParticleTypes.f_123789_, p.f_82479_, p.f_82480_, p.f_82481_, -Math.cos(theta) * 0.025, -y * 0.025, -Math.sin(theta) * 0.025);
                }
            }
        }
    }

}
