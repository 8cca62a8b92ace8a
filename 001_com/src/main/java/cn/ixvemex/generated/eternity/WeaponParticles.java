/*
 * Spawns swing-trail particles on the client at the end of each tick for the local player and for
 * nearby living entities that are mid-swing with an item that WeaponEffects.kind rates non-zero.
 * tick resets a shared particle budget from the particle setting. It then calls emitHolder for the
 * player first and for other entities in iteration order until the budget runs out. emitHolder
 * computes points along the swing arc, and emit spends one unit of budget per particle it tries to
 * create.
 */
package cn.ixvemex.generated.eternity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "eternity", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class WeaponParticles {
    /**
     * Particles left for the current tick; reset only in tick and shared by every holder.
     */
    private static int budget;

    private WeaponParticles() {}

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (event.phase != TickEvent.Phase.END || mc.f_91073_ == null || mc.f_91074_ == null || mc.m_91104_()) return;
        ParticleStatus setting = mc.f_91066_.m_231929_().m_231551_();
        // 16 for MINIMAL, 64 for DECREASED, 128 otherwise.
        budget = setting == ParticleStatus.MINIMAL ? 16 : setting == ParticleStatus.DECREASED ? 64 : 128;
        emitHolder(mc, mc.f_91074_, setting);
        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (budget <= 0) break;
            // Compared against 576.0, which is 24 squared; the player is excluded here because it
            // was handled above.
            if (entity != mc.f_91074_ && entity instanceof LivingEntity holder && holder.m_20280_(mc.f_91074_) < 576.0) {
                emitHolder(mc, holder, setting);
            }
        }
    }

    private static void emitHolder(Minecraft mc, LivingEntity holder, ParticleStatus setting) {
        if (!holder.m_6084_() || holder.m_5833_() || holder.m_20145_()) return;
        for (InteractionHand hand : InteractionHand.values()) {
            int kind = WeaponEffects.kind(holder.m_21120_(hand));
            // Kind 0 has no effect, so it is skipped.
            if (kind == 0) continue;
            // Only the hand named by f_20912_ gets a swing value; the other hand reads 0 and is
            // skipped as inactive.
            float swing = holder.f_20912_ == hand ? holder.m_21324_(1f) : 0f;
            boolean active = swing > 0.01f && swing < 0.99f;
            if (!active) continue;
            // +1 for a right-arm main hand or a left-arm off hand, −1 otherwise, mirroring the arc
            // sideways.
            double sign = (holder.m_5737_() == HumanoidArm.RIGHT ? 1 : -1) * (hand == InteractionHand.MAIN_HAND ? 1 : -1);
            Vec3 forward = holder.m_20154_();
            Vec3 right = Vec3.m_82498_(0f, holder.m_146908_() - 90f);
            Vec3 up = forward.m_82537_(right).m_82541_();
            // The arc centre is offset from the m_146892_ position by −0.27 along up, 0.75 along
            // forward and 0.32·sign along right.
            Vec3 center = holder.m_146892_().m_82549_(up.m_82490_(-0.27)).m_82549_(forward.m_82490_(0.75)).m_82549_(right.m_82490_(sign * 0.32));
            if (!active) continue;
            int samples = setting == ParticleStatus.ALL ? 12 : setting == ParticleStatus.DECREASED ? 7 : 4;
            // Sample points along the swing arc just behind the current swing progress.
            for (int i = 0; i < samples && budget > 0; i++) {
                // Spreads samples over the 0.23 of progress behind the swing, clamped at 0; for
                // example swing 0.5 with 12 samples runs from 0.27 to 0.5. Math.max keeps the
                // divisor at least 1.
                double phase = Math.max(0.0, swing - 0.23 + 0.23 * i / Math.max(1, samples - 1));
                // Phase 0 to 1 sweeps the angle from −1.35 to +1.35 radians about forward, flipped
                // by sign.
                double angle = (phase - 0.5) * 2.7 * sign;
                Vec3 radial = forward.m_82490_(Math.cos(angle)).m_82549_(right.m_82490_(Math.sin(angle)));
                // The tip sits 1 unit out along the radial and drops from +0.22 at phase 0 to
                // −0.22 at phase 1 along up.
                Vec3 tip = center.m_82549_(radial.m_82490_(1.0)).m_82549_(up.m_82490_(0.22 - phase * 0.44));
                emit(mc, WeaponEffects.trail(kind), tip, radial.m_82490_(-0.012), 14, kind);
                // An f_123810_ particle is added only on samples 0, 3, 6 and 9.
                if (i % 3 == 0) emit(mc, ParticleTypes.f_123810_, tip, up.m_82490_(0.018), 12, kind);
                // Kind 1 adds a second, inner arc at radius 0.76, except under MINIMAL.
                if (kind == 1 && setting != ParticleStatus.MINIMAL) {
                    Vec3 inner = center.m_82549_(radial.m_82490_(0.76)).m_82549_(up.m_82490_(0.18 - phase * 0.4));
                    emit(mc, ParticleTypes.f_123771_, inner, radial.m_82490_(-0.018), 10, kind);
                }
            }
        }
    }

    private static void emit(Minecraft mc, ParticleOptions options, Vec3 position, Vec3 speed, int lifetime, int kind) {
        // The post-decrement uses up budget even for a refused call; the callers' budget checks
        // stop further tries.
        if (budget-- <= 0) return;
        Particle particle = mc.f_91061_.m_107370_(options, position.f_82479_, position.f_82480_, position.f_82481_, speed.f_82479_, speed.f_82480_, speed.f_82481_);
        if (particle == null) return;
        particle.m_172260_(speed.f_82479_, speed.f_82480_, speed.f_82481_);
        particle.m_107257_(lifetime);
        // Only f_123810_ particles are tinted: (1, 0.88, 0.55) for kind 2, (0.25, 1, 0.9) for kind
        // 3, and (1, 0.12, 0.32) for any other kind, then scaled by 0.8.
        if (options == ParticleTypes.f_123810_) {
            if (kind == 2) particle.m_107253_(1f, 0.88f, 0.55f);
            else if (kind == 3) particle.m_107253_(0.25f, 1f, 0.9f);
            else particle.m_107253_(1f, 0.12f, 0.32f);
            particle.m_6569_(0.8f);
        }
    }
}
