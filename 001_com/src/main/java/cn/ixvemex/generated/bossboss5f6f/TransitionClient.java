/*
 * Handles boss phase transitions on the client. Sync messages are applied at once to a matching
 * entity, or held in a bounded queue that the end-of-tick handler retries while it also spawns
 * phase particles. Pose and matrix hooks called from outside this class blend transition poses
 * over combat poses and apply the downward shift and death shrink. The level render event draws
 * translucent rings and light columns after particles. Every visual reads per-entity state from
 * TransitionState and curves from TransitionPose, with phases 1–2 and phases 3–4 taking separate
 * particle and geometry paths.
 */
package cn.ixvemex.generated.bossboss5f6f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "convergence_transition", value = Dist.CLIENT)
public final class TransitionClient {

    /**
     * The level and its m_46467_ value at arrival are stored so tick can discard the entry after a
     * level change or after 100 ticks, and can add the waiting time to elapsed.
     */
    private record Pending(TransitionNetwork.Sync msg, ClientLevel level, long received) {}

    /** 同步包可能先于实体抵达，缓存短时间后以实体UUID认领。 */
    private static final List<Pending> PENDING = new ArrayList<>();

    /**
     * Runs as queued work from the network handler. It applies the message straight away when the
     * id resolves to an entity whose UUID matches, and otherwise queues it for tick to claim
     * later.
     */
    public static void receive(TransitionNetwork.Sync msg) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Only phases 1 to 4 are accepted. Any other phase is dropped before lookup or queueing.
        if (level == null || msg.phase() < 1 || msg.phase() > 4) return;
        Entity entity = level.m_6815_(msg.entityId());
        if (entity != null && entity.m_20148_().equals(msg.uuid())) {
            TransitionState.apply(entity, msg.phase(), msg.elapsed());
        } else {
            // The queue is capped at 64 entries. A 65th unmatched message evicts the oldest one.
            if (PENDING.size() >= 64) PENDING.remove(0);
            PENDING.add(new Pending(msg, level, level.m_46467_()));
        }
    }

    /** 过渡期间按权重以过渡姿态覆盖普通战斗姿态。 */
    public static void animate(Object model, Object entity, float ageInTicks) {
        // Quietly ignores calls with any other model or entity type, since both parameters arrive
        // as Object.
        if (!(model instanceof HumanoidModel<?> humanoid) || !(entity instanceof Entity boss)) return;
        // Takes the partial-tick fraction as ageInTicks minus the entity's whole tick count,
        // clamped to [0,1]. For example, 120.4 against 120 gives 0.4.
        float elapsed = Mth.m_14036_(ageInTicks - boss.f_19797_, 0.0F, 1.0F);
        // Outside a transition or death, the combat pose is used unchanged and no blending
        // happens.
        if (!TransitionState.active(boss) && !TransitionState.dying(boss)) {
            CombatClient.animate(humanoid, boss, elapsed);
            return;
        }
        float age = TransitionState.age(boss, elapsed);
        int phase = TransitionState.phase(boss);
        float strength = TransitionPose.weight(phase, age);
        float[][] offsets = TransitionPose.sample(phase, age);
        // The order must match the rows returned by TransitionPose.sample: six fixed model parts,
        // then four optional named children of the first part. The offsets array therefore needs
        // ten rows of six values.
        ModelPart[] parts = {
                humanoid.f_102810_, humanoid.f_102808_, humanoid.f_102811_, humanoid.f_102812_,
                humanoid.f_102813_, humanoid.f_102814_,
                child(humanoid.f_102810_, "mantle"), child(humanoid.f_102810_, "right_tasset"),
                child(humanoid.f_102810_, "left_tasset"), child(humanoid.f_102810_, "halo")};
        for (int i = 0; i < parts.length; i++) {
            ModelPart part = parts[i];
            if (part == null) continue;
            // Each rotation and position is blended by strength from its current value toward the
            // part's initial pose plus the offset. With strength 0.5, a current value of 0.2 and a
            // target of 0.6, the result is 0.4.
            PartPose base = part.m_233566_();
            float[] weighted = offsets[i];
            part.f_104203_ = Mth.m_14179_(strength, part.f_104203_, base.f_171408_ + weighted[0]);
            part.f_104204_ = Mth.m_14179_(strength, part.f_104204_, base.f_171409_ + weighted[1]);
            part.f_104205_ = Mth.m_14179_(strength, part.f_104205_, base.f_171410_ + weighted[2]);
            part.f_104200_ = Mth.m_14179_(strength, part.f_104200_, base.f_171405_ + weighted[3]);
            part.f_104201_ = Mth.m_14179_(strength, part.f_104201_, base.f_171406_ + weighted[4]);
            part.f_104202_ = Mth.m_14179_(strength, part.f_104202_, base.f_171407_ + weighted[5]);
        }
        // Runs after the loop so this part is synced from the already-blended head part and not
        // from its combat pose.
        humanoid.f_102809_.m_104315_(humanoid.f_102808_);
    }

    private static ModelPart child(ModelPart parent, String name) {
        // Returns null when the child is absent, which animate relies on to skip optional parts.
        return parent.m_233562_(name) ? parent.m_171324_(name) : null;
    }

    /** 在此统一处理过渡抬升和死亡时的溶解缩放。 */
    public static void lift(Object entityObject, Object poseObject, float partialTick) {
        // The combat shift is applied only outside a transition and death, so it never stacks with
        // the transition shift below.
        if (entityObject instanceof Entity entity && poseObject instanceof PoseStack pose
                && !TransitionState.active(entity) && !TransitionState.dying(entity)) {
            CombatClient.lift(entity, pose, partialTick);
        }
        if (!(entityObject instanceof Entity boss) || !(poseObject instanceof PoseStack pose)
                || (!TransitionState.active(boss) && !TransitionState.dying(boss))) return;
        float age = TransitionState.age(boss, partialTick);
        float lift = TransitionPose.lift(TransitionState.phase(boss), age);
        // Translates down by lift/1.3, so a lift of 1.3 lowers the pose by 1.0.
        pose.m_85837_(0.0, -lift / 1.3, 0.0);
        if (TransitionState.dying(boss)) {
            float scale = TransitionPose.dissolve(age);
            // The translate, scale, translate sandwich scales around a pivot 0.8 below the current
            // origin. With scale 0.5, a point at y=0 ends at 0.5*0.8-0.8 = -0.4.
            pose.m_85837_(0.0, -0.8, 0.0);
            pose.m_85841_(scale, scale, scale);
            pose.m_85837_(0.0, 0.8, 0.0);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Runs once per client tick, at END only.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) {
            // The queued messages belong to a level that no longer exists, so they are cleared.
            PENDING.clear();
            return;
        }
        if (mc.m_91104_()) return;
        // Entries are dropped when they come from another level or are older than 100 ticks, and
        // kept while the entity is still missing or has a different UUID. Otherwise they are
        // applied with the wait added: elapsed 10 received 30 ticks ago applies as 40.
        PENDING.removeIf(pending -> {
            long age = level.m_46467_() - pending.received();
            if (pending.level() != level || age > 100) return true;
            Entity entity = level.m_6815_(pending.msg().entityId());
            if (entity == null || !entity.m_20148_().equals(pending.msg().uuid())) return false;
            TransitionState.apply(entity, pending.msg().phase(), pending.msg().elapsed() + (int) age);
            return true;
        });
        // Skips bosses more than 96 blocks from the player, comparing squared distance against
        // 9216. Nothing is spawned when there is no player.
        for (Entity entity : level.m_104735_()) {
            if (!TransitionState.isBoss(entity) || !TransitionState.active(entity)
                    || mc.f_91074_ == null || entity.m_20280_(mc.f_91074_) > 96.0 * 96.0) continue;
            int phase = TransitionState.phase(entity);
            float age = TransitionState.age(entity, 0F);
            if (phase >= 3) {
                lifecycleParticles(level, entity, phase, age);
                continue;
            }
            DustParticleOptions dust = new DustParticleOptions(color(phase), 1.3F);
            int peak = TransitionState.burst(phase);
            for (int i = 0; i < 8; i++) {
                double angle = age * 0.2 + i * Math.PI / 4;
                // Before the peak, the ring radius shrinks linearly from 3.4 toward 0.3. After the
                // peak it grows by 0.22 per tick. With peak 20, age 10 gives 1.85 and age 30 gives
                // 2.6.
                double radius = age < peak ? 3.1 * (1.0F - age / peak) + 0.3 : 0.4 + (age - peak) * 0.22;
                double x = entity.m_20185_() + Math.cos(angle) * radius;
                double z = entity.m_20189_() + Math.sin(angle) * radius;
                // Puts the eight points on four height tiers 0.55 apart, raised by the pose lift.
                double y = entity.m_20186_() + 0.15 + (i % 4) * 0.55 + TransitionPose.lift(phase, age);
                level.m_7106_(dust, x, y, z, 0.0, 0.015, 0.0);
                // Before the peak, every other point also emits a particle whose horizontal
                // velocity points back at the entity.
                if (age < peak && (i & 1) == 0) {
                    level.m_7106_(ParticleTypes.f_123809_, x, y, z, entity.m_20185_() - x, 1.2, entity.m_20189_() - z);
                }
            }
            // The burst at the peak spawns one centred particle plus 40 outward particles spaced
            // π/20 apart around a full circle, with four steps of upward speed.
            if (age == peak) {
                level.m_7106_(ParticleTypes.f_123747_, entity.m_20185_(),
                        entity.m_20186_() + 1.4, entity.m_20189_(), 0.0, 0.0, 0.0);
                for (int i = 0; i < 40; i++) {
                    double angle = i * Math.PI / 20;
                    level.m_7106_(ParticleTypes.f_123810_, entity.m_20185_(), entity.m_20186_() + 0.8, entity.m_20189_(),
                            Math.cos(angle) * 0.24, 0.06 + (i % 4) * 0.025, Math.sin(angle) * 0.24);
                }
            }
        }
    }

    /**
     * Phases 3, 4 and 2 have their own colours. Phase 1 and any other value fall back to the last
     * one.
     */
    private static Vector3f color(int phase) {
        return phase == 3 ? new Vector3f(0.35F, 0.88F, 1.0F)
                : phase == 4 ? new Vector3f(0.85F, 0.62F, 1.0F)
                : phase == 2 ? new Vector3f(1.0F, 0.48F, 0.13F) : new Vector3f(0.4F, 0.68F, 1.0F);
    }

    /**
     * Particles for phases 3 and 4, using a slower spin and a height that cycles instead of fixed
     * tiers.
     */
    private static void lifecycleParticles(ClientLevel level, Entity entity, int phase, float age) {
        int peak = TransitionState.burst(phase);
        DustParticleOptions dust = new DustParticleOptions(color(phase), 1.1F);
        for (int i = 0; i < 8; i++) {
            double angle = age * 0.12 + i * Math.PI / 4;
            // In phase 3 the radius narrows from 2.3 to 0.5 at the peak and then holds. With peak
            // 40, age 20 gives 1.4. Otherwise it narrows from 1.8 to 0.2 and then widens by 0.08
            // per tick.
            double reverse = phase == 3 ? 2.3 - 1.8 * Math.min(1.0F, age / peak)
                    : age < peak ? 1.6 * (1.0F - age / peak) + 0.2 : 0.2 + (age - peak) * 0.08;
            double x = entity.m_20185_() + Math.cos(angle) * reverse;
            double z = entity.m_20189_() + Math.sin(angle) * reverse;
            // Height rises 0.04 per tick and wraps every 2.8, with each point offset by 0.3.
            double y = entity.m_20186_() + 0.15 + (age * 0.04 + i * 0.3) % 2.8;
            level.m_7106_(dust, x, y, z, 0.0, 0.015, 0.0);
            if (phase == 4 && age > peak && (i & 1) == 0) {
                level.m_7106_(ParticleTypes.f_123810_, x, y, z,
                        Math.cos(angle) * 0.03, 0.055, Math.sin(angle) * 0.03);
            }
        }
        // Truncating age means the burst fires only during the single tick whose whole part equals
        // peak.
        if ((int) age == peak) {
            level.m_7106_(ParticleTypes.f_123747_, entity.m_20185_(),
                    entity.m_20186_() + 1.3, entity.m_20189_(), 0.0, 0.0, 0.0);
            for (int i = 0; i < 40; i++) {
                double angle = i * Math.PI / 20;
                level.m_7106_(ParticleTypes.f_123810_, entity.m_20185_(), entity.m_20186_() + 1.1, entity.m_20189_(),
                        Math.cos(angle) * 0.2, 0.06 + (i % 5) * 0.035, Math.sin(angle) * 0.2);
            }
        }
    }

    /**
     * Draws the geometry for phases 3 and 4 relative to the entity matrix. Every alpha is scaled
     * by the envelope.
     */
    private static void lifecycleVisual(VertexConsumer buffer, Matrix4f pose, int phase, float age) {
        Vector3f color = color(phase);
        int peak = TransitionState.burst(phase);
        // The envelope multiplies a fade-in over the first 6 ticks by a fade-out of 18 ticks
        // starting at age 82 for phase 3 or 72 for the others.
        float envelope = TransitionPose.smooth(age / 6.0F)
                * (1.0F - TransitionPose.smooth((age - (phase == 3 ? 82 : 72)) / 18.0F));
        if (phase == 3) {
            // In phase 3 the ring eases from 2.5 to 1.8 at the peak, then widens by 0.16 per tick.
            // Two rings counter-rotate and a third rises over 60 ticks.
            double radius = age < peak ? 2.5 - 0.7 * TransitionPose.smooth(age / peak)
                    : 1.8 + (age - peak) * 0.16;
            ring(buffer, pose, radius, 0.08, 0.09, color, 0.65F * envelope, age * 0.018);
            ring(buffer, pose, radius * 0.78, 0.095, 0.06, color, 0.45F * envelope, -age * 0.025);
            ring(buffer, pose, 1.1, 0.4 + 2.8 * TransitionPose.smooth(age / 60.0F),
                    0.055, color, 0.5F * envelope, age * 0.04);
            for (int i = 0; i < 8; i++) {
                double angle = i * Math.PI / 4 + age * 0.018;
                double x = Math.cos(angle) * radius;
                double z = Math.sin(angle) * radius;
                column(buffer, pose, x, z, 0.04, 0.12, 3.8, 0.24F * envelope, color);
            }
            // Before the peak, a tall central column is added.
            if (age < peak) column(buffer, pose, 0.0, 0.0, 0.12, 0.1, 5.0, 0.16F * envelope, color);
        } else {
            // For phases other than 3, the ring closes from 2.8 to 0.2 at the peak, then widens by
            // 0.2 per tick.
            double radius = age < peak ? 2.6 * (1.0F - TransitionPose.smooth(age / peak)) + 0.2
                    : 0.2 + (age - peak) * 0.2;
            ring(buffer, pose, radius, 0.1, 0.11, color, 0.55F * envelope, -age * 0.03);
            ring(buffer, pose, radius * 0.65, 1.2, 0.055, color, 0.45F * envelope, age * 0.07);
            // From age 42, twelve short columns fade in over 22 ticks. Their radius and height
            // hold until the peak and then grow, because of max(0, age - peak).
            if (age >= 42.0F) {
                float slam = TransitionPose.smooth((age - 42.0F) / 22.0F);
                for (int i = 0; i < 12; i++) {
                    double angle = i * Math.PI / 6 + age * 0.025;
                    double radiusAt = 0.25 + Math.max(0.0F, age - peak) * 0.09;
                    double y = 0.3 + (i % 4) * 0.42 + Math.max(0.0F, age - peak) * 0.035;
                    column(buffer, pose, Math.cos(angle) * radiusAt, Math.sin(angle) * radiusAt,
                            0.018, y, y + 0.7, 0.5F * envelope * slam, color);
                }
            }
        }
    }

    /**
     * Draws two crossed vertical quads, one along x and one along z, opaque at bottom and
     * transparent at top so the column fades upward.
     */
    private static void column(VertexConsumer buffer, Matrix4f pose, double x, double z, double radius,
                               double bottom, double top, float alpha, Vector3f color) {
        vertex(buffer, pose, x - radius, bottom, z, color, alpha);
        vertex(buffer, pose, x + radius, bottom, z, color, alpha);
        vertex(buffer, pose, x + radius, top, z, color, 0.0F);
        vertex(buffer, pose, x - radius, top, z, color, 0.0F);
        vertex(buffer, pose, x, bottom, z - radius, color, alpha);
        vertex(buffer, pose, x, bottom, z + radius, color, alpha);
        vertex(buffer, pose, x, top, z + radius, color, 0.0F);
        vertex(buffer, pose, x, top, z - radius, color, 0.0F);
    }

    /** 在粒子之后绘制蕴能环和光柱。 */
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Draws only at the after-particles stage, so the rings are layered over particles.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // The buffer is requested lazily, only when some boss passes the filter, and is ended at
        // most once after the loop.
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer buffer = null;
        PoseStack pose = event.getPoseStack();
        Vec3 camera = event.getCamera().m_90583_();
        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (!TransitionState.isBoss(entity) || !TransitionState.active(entity)
                    || entity.m_20182_().m_82557_(camera) > 96.0 * 96.0) continue;
            float partial = event.getPartialTick();
            float age = TransitionState.age(entity, partial);
            int phase = TransitionState.phase(entity);
            float alpha = 0.65F * TransitionPose.weight(phase, age);
            int peak = TransitionState.burst(phase);
            if (buffer == null) buffer = buffers.m_6299_(RenderType.m_110502_());
            // Each iteration, including the phase 3+ early continue, must pop what it pushes, or
            // later bosses inherit this translation.
            pose.m_85836_();
            // Translating by the interpolated position minus the camera lets the geometry be built
            // relative to the entity.
            pose.m_85837_(Mth.m_14139_(partial, entity.f_19854_, entity.m_20185_()) - camera.f_82479_,
                    Mth.m_14139_(partial, entity.f_19855_, entity.m_20186_()) - camera.f_82480_,
                    Mth.m_14139_(partial, entity.f_19856_, entity.m_20189_()) - camera.f_82481_);
            Matrix4f matrix = pose.m_85850_().m_252922_();
            if (phase >= 3) {
                lifecycleVisual(buffer, matrix, phase, age);
                pose.m_85849_();
                continue;
            }
            Vector3f color = color(phase);
            // The ring closes linearly from 2.8 to 0.5 at the peak, then widens by 0.23 per tick.
            // With peak 20, age 10 gives 1.65.
            double radius = age < peak ? 2.8 - 2.3 * age / peak : 0.5 + (age - peak) * 0.23;
            ring(buffer, matrix, radius, 0.11, 0.12, color, alpha, 0.0);
            ring(buffer, matrix, radius * 0.8, 1.35 + TransitionPose.lift(phase, age),
                    0.07, color, alpha * 0.7F, age * 0.07);
            if (age < peak) {
                ring(buffer, matrix, 1.5, 2.6 + 0.16 * Math.sin(age * 0.2), 0.065,
                        color, alpha * 0.55F, -age * 0.09);
            }
            // For 12 ticks after the peak, eight columns shrink in both height and alpha. Six
            // ticks after the peak, fade is 0.5 and the height is 2.5.
            if (age >= peak && age < peak + 12) {
                float fade = 1.0F - (age - peak) / 12.0F;
                for (int i = 0; i < 8; i++) {
                    double angle = i * Math.PI / 4;
                    double x = Math.cos(angle) * 0.45;
                    double z = Math.sin(angle) * 0.45;
                    vertex(buffer, matrix, x, 0.2, z, color, fade * 0.28F);
                    vertex(buffer, matrix, x + 0.08, 0.2, z + 0.08, color, fade * 0.28F);
                    vertex(buffer, matrix, x + 0.08, 5.0F * fade, z + 0.08, color, 0.0F);
                    vertex(buffer, matrix, x, 5.0F * fade, z, color, 0.0F);
                }
            }
            pose.m_85849_();
        }
        // Flushes only this render type, and only if something was drawn.
        if (buffer != null) {
            buffers.m_109912_(RenderType.m_110502_());
        }
    }

    /**
     * Builds 64 arc quads of π/32 each, extending outward by width. The skip leaves four arcs of
     * 12 segments separated by 4-segment gaps, and the phase argument rotates the whole ring.
     */
    private static void ring(VertexConsumer buffer, Matrix4f pose, double radius, double y, double width,
                             Vector3f color, float alpha, double phase) {
        for (int i = 0; i < 64; i++) {
            if ((i / 4) % 4 == 3) continue; // 四段式环，产生持续转动的蕴能缺口。
            double a = i * Math.PI / 32 + phase;
            double b = (i + 1) * Math.PI / 32 + phase;
            vertex(buffer, pose, Math.cos(a) * radius, y, Math.sin(a) * radius, color, alpha);
            vertex(buffer, pose, Math.cos(b) * radius, y, Math.sin(b) * radius, color, alpha);
            vertex(buffer, pose, Math.cos(b) * (radius + width), y, Math.sin(b) * (radius + width), color, alpha);
            vertex(buffer, pose, Math.cos(a) * (radius + width), y, Math.sin(a) * (radius + width), color, alpha);
        }
    }

    /**
     * Emits one vertex transformed by the matrix, with the given colour and alpha.
     */
    private static void vertex(VertexConsumer buffer, Matrix4f pose, double x, double y, double z,
                               Vector3f color, float alpha) {
        buffer.m_252986_(pose, (float) x, (float) y, (float) z).m_85950_(color.x(), color.y(), color.z(), alpha).m_5752_();
    }
}
