/*
 * Draws client-side particles and camera shake for QuetzalEntity bosses near the local player. At
 * the end of each unpaused client tick, tick rebuilds the shared visible list from bosses within
 * 64 blocks that are neither removed nor invisible. It then spends one particle budget across
 * those bosses and hands each spell mote to spellMote, which places and aims it by action. The
 * camera handler runs every frame on that same list and turns short decaying impulses into pitch,
 * yaw and roll offsets.
 */
package cn.ixvemex.generated.mod4a201094;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "mod_4a201094", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class LawEaterClientEffects {
    /**
     * Written only by tick and read by camera between ticks. It is emptied when no level or player
     * exists, so bosses from a previous world are not kept.
     */
    private static List<QuetzalEntity> visible = List.of();
    private static final DustParticleOptions BLOOD = new DustParticleOptions(new Vector3f(1f, .12f, .32f), .75f),
            AETHER = new DustParticleOptions(new Vector3f(.28f, .8f, 1f), .7f);
    private LawEaterClientEffects() {}
    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) { visible = List.of(); return; }
        if (mc.m_91104_()) return;
        visible = mc.f_91073_.m_6443_(QuetzalEntity.class, mc.f_91074_.m_20191_().m_82400_(64), e -> !e.m_213877_() && !e.m_20145_());
        // Total motes allowed this tick across all bosses: detail setting 0 gives 6, 1 gives 16,
        // and any other value 30.
        int budget = switch (LawEaterClientConfig.EFFECT_DETAIL.get()) { case 0 -> 6; case 1 -> 16; default -> 30; };
        for (QuetzalEntity boss : visible) {
            if (budget <= 0) break;
            int action = boss.getAction(), detail = LawEaterEffects.detail(boss);
            float t = boss.getActionTicks(0f);
            boolean spell = action != 0 && action != 5 && action != 6;
            float r = boss.getReleaseTicks(0f);
            // Actions other than 0, 5 and 6 count as spells and emit 2 + 2*detail motes only once
            // release ticks reach the action's hit tick. Action 0 emits one mote every fourth boss
            // tick, and 5 and 6 always emit 2 + 2*detail; with detail 2 that is 6.
            int n = spell ? (r >= QuetzalEntity.hitTick(action) ? 2 + detail * 2 : 0) : action == 0 ? (boss.f_19797_ % 4 == 0 ? 1 : 0) : 2 + detail * 2;
            // The budget is consumed in list order: with 6 left, a first boss asking for 6 takes
            // it all and the loop stops before later bosses.
            n = Math.min(budget, n); budget -= n;
            for (int i = 0; i < n; i++) {
                if (spell) spellMote(mc, boss, action, r, i);
                else {
                    // Non-spell motes start at a random angle, 3 to 7 blocks out for action 6 and
                    // 1 to 4 otherwise, at a height of 0.3 to 4.3.
                    double a = mc.f_91073_.f_46441_.m_188500_() * Math.PI * 2, radius = action == 6 ? 3 + mc.f_91073_.f_46441_.m_188500_() * 4 : 1 + mc.f_91073_.f_46441_.m_188500_() * 3;
                    Vec3 p = new Vec3(Math.cos(a) * radius, .3 + mc.f_91073_.f_46441_.m_188500_() * 4, Math.sin(a) * radius);
                    Vec3 v = boss.m_20182_().m_82549_(p);
                    // Action 6 motes move back toward the boss; the others circle it tangentially
                    // while rising.
                    Vec3 m = action == 6 ? p.m_82490_(-.055) : new Vec3(-Math.sin(a) * .045, .04, Math.cos(a) * .045);
                    mc.f_91073_.m_7106_(i % 3 == 0 ? ParticleTypes.f_123810_ : ParticleTypes.f_123789_, v.f_82479_, v.f_82480_, v.f_82481_, m.f_82479_, m.f_82480_, m.f_82481_);
                }
            }
            // A one-off burst fires on the exact tick action 5 reaches 70 or action 6 reaches 106.
            // It uses only the budget that is left, and a full ring of 12 motes puts them 30
            // degrees apart.
            if (((action == 5 && t == 70) || (action == 6 && t == 106)) && budget > 0) {
                int ring = Math.min(12, budget); budget -= ring;
                for (int i = 0; i < ring; i++) {
                    double a = Math.PI * 2 * i / ring;
                    mc.f_91073_.m_7106_(ParticleTypes.f_123810_, boss.m_20185_(), boss.m_20186_() + 2, boss.m_20189_(), Math.cos(a) * .7, .15, Math.sin(a) * .7);
                }
            }
        }
    }
    /**
     * Spawns one mote for a spell action. i is the mote's index in this tick's batch, and by
     * default every third mote uses a vanilla particle and the rest AETHER dust.
     */
    private static void spellMote(Minecraft mc, QuetzalEntity boss, int action, float release, int i) {
        double a = mc.f_91073_.f_46441_.m_188500_() * Math.PI * 2;
        Vec3 origin = boss.m_20182_().m_82520_(0, 1, 0), p, m; ParticleOptions particle = i % 3 == 0 ? ParticleTypes.f_123810_ : AETHER;
        if (action == 7) {
            // Action 7 draws only in the first 20 release ticks, and only while the siphon target
            // is a living entity, alive, visible to the boss and within 18 blocks (324 is 18
            // squared); otherwise no particle spawns.
            if (release >= 20 || !(boss.m_9236_().m_6815_(boss.getSiphonTargetId()) instanceof LivingEntity victim) || !victim.m_6084_() || boss.m_20280_(victim) > 324 || !boss.m_142582_(victim)) return;
            // Each BLOOD mote sits at a random point on the line from the victim's eyes to a point
            // 3.4 above the boss, and flies toward that point.
            Vec3 mouth = boss.m_20182_().m_82520_(0, 3.4, 0); p = victim.m_146892_().m_165921_(mouth, mc.f_91073_.f_46441_.m_188500_()); m = mouth.m_82546_(p).m_82541_().m_82490_(.12); particle = BLOOD;
        } else if (action == 11) {
            Vec3 center = boss.getAimPosition(); double radius = 2 + mc.f_91073_.f_46441_.m_188500_() * 10; p = center.m_82520_(Math.cos(a) * radius, mc.f_91073_.f_46441_.m_188500_() * 3, Math.sin(a) * radius);
            // Before release tick 20 these motes, scattered 2 to 12 blocks around the aim point,
            // converge on a spot 2.4 above it; after that they burst outward with an upward bias.
            m = release < 20 ? center.m_82520_(0, 2.4, 0).m_82546_(p).m_82541_().m_82490_(.18) : p.m_82546_(center).m_82541_().m_82490_(.22).m_82520_(0, .08, 0); particle = i % 2 == 0 ? ParticleTypes.f_123810_ : ParticleTypes.f_123789_;
        } else if (action == 8 || action == 9) {
            // Action 8 fills a disc up to 3.8 blocks around the aim point. Action 9 uses a ring
            // from 1 to 4.8 blocks and adds a sideways push to its inward pull, so its motes
            // spiral in.
            origin = boss.getAimPosition(); double radius = action == 8 ? mc.f_91073_.f_46441_.m_188500_() * 3.8 : 1 + mc.f_91073_.f_46441_.m_188500_() * 3.8;
            p = origin.m_82520_(Math.cos(a) * radius, .2 + mc.f_91073_.f_46441_.m_188500_(), Math.sin(a) * radius); m = action == 9 ? origin.m_82546_(p).m_82541_().m_82490_(.1).m_82520_(-Math.sin(a) * .07, .03, Math.cos(a) * .07) : new Vec3(Math.cos(a) * .045, .06, Math.sin(a) * .045);
            if (action == 9) particle = ParticleTypes.f_123789_;
        } else if (action == 1 || action == 3) {
            // Action 1 fans out over five yaw offsets from -0.26 to 0.26 radians, chosen by i % 5.
            Vec3 direction = boss.getAimPosition().m_82546_(origin).m_82541_(); if (action == 1) direction = direction.m_82524_((i % 5 - 2) * .13f);
            double maxDistance = action == 3 ? 14 : 12; Vec3 end = origin.m_82549_(direction.m_82490_(maxDistance));
            // The ray stops at the first block collider, so motes do not appear past a wall;
            // fluids do not stop it.
            HitResult hit = boss.m_9236_().m_45547_(new ClipContext(origin, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, boss));
            if (hit.m_6662_() != HitResult.Type.MISS) end = hit.m_82450_();
            p = origin.m_165921_(end, mc.f_91073_.f_46441_.m_188500_()); m = direction.m_82490_(.025).m_82520_(0, .035, 0);
        } else {
            // Action 10 uses a fixed ring of 8.7 blocks, action 2 a ring of 6, and the rest a
            // random 1 to 5. The -0.7 puts these motes 0.3 above the feet, because origin is one
            // block up.
            double radius = action == 10 ? 8.7 : action == 2 ? 6 : 1 + mc.f_91073_.f_46441_.m_188500_() * 4;
            p = origin.m_82520_(Math.cos(a) * radius, -.7, Math.sin(a) * radius); m = new Vec3(Math.cos(a) * .08, .035 + mc.f_91073_.f_46441_.m_188500_() * .04, Math.sin(a) * .08);
        }
        mc.f_91073_.m_7106_(particle, p.f_82479_, p.f_82480_, p.f_82481_, m.f_82479_, m.f_82480_, m.f_82481_);
    }
    /**
     * Quadratic falloff: the value is 1 at t = at and drops to 0 at at + span, and it is 0 outside
     * that window. For t = 45, at = 36 and span = 18, p is 0.5 and the result is 0.25.
     */
    private static float impulse(float t, float at, float span) { float p = (t - at) / span; return p < 0 || p > 1 ? 0 : (1 - p) * (1 - p); }
    /**
     * Only the strongest boss counts, so several bosses shake the camera no harder than one.
     */
    @SubscribeEvent public static void camera(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.m_91087_(); if (mc.f_91073_ == null || mc.f_91074_ == null || mc.m_91104_() || !LawEaterClientConfig.CAMERA_SHAKE.get()) return;
        float partial = (float)event.getPartialTick(), strength = 0; Vec3 camera = event.getCamera().m_90583_();
        for (QuetzalEntity boss : visible) {
            // A boss in visible may have been removed or moved to another level since the last
            // tick, so such bosses are skipped.
            if (boss.m_213877_() || boss.m_9236_() != mc.f_91073_) continue;
            float t = boss.getActionTicks(partial), s = 0; int action = boss.getAction();
            if (action == 5) s = impulse(t, 36, 18) * .8f + impulse(t, 70, 18);
            else if (action == 6) s = impulse(t, 70, 22) * .9f + impulse(t, 106, 14) * 1.4f;
            else if (action == 11) s = impulse(t, 4, 8) * .65f + impulse(t, 12, 8) * .85f + impulse(t, 20, 16) * 1.1f;
            else if (action == 8) s = (impulse(t, 4, 8) + impulse(t, 12, 8)) * .3f;
            else if (action == 3 || action == 2 || action == 4) s = impulse(boss.getReleaseTicks(partial), QuetzalEntity.hitTick(action), 12) * .65f;
            else if (action == 10) s = impulse(t, 4, 14) * .8f;
            // Shake fades linearly to zero at 40 blocks from the camera, measured to the aim
            // position for action 11; at 10 blocks it is scaled by 0.75.
            float distance = (float)camera.m_82554_(action == 11 ? boss.getAimPosition() : boss.m_20182_()); s *= net.minecraft.util.Mth.m_14036_(1 - distance / 40, 0, 1); strength = Math.max(strength, s);
        }
        // Strength is capped at 1.1 before the user setting is applied. Adding the partial tick to
        // game time keeps the sine moving smoothly between ticks.
        strength = Math.min(1.1f, strength) * LawEaterClientConfig.SHAKE_STRENGTH.get().floatValue(); float time = mc.f_91073_.m_46467_() + partial;
        event.setPitch(event.getPitch() + net.minecraft.util.Mth.m_14031_(time * 2.7f) * strength * .65f);
        event.setYaw(event.getYaw() + net.minecraft.util.Mth.m_14031_(time * 3.1f + 1) * strength * .4f);
        event.setRoll(event.getRoll() + net.minecraft.util.Mth.m_14031_(time * 2.3f) * strength * .5f);
    }
}
