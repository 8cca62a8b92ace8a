/*
 * Runs a scripted area skill for a player holding the Chiyou sword. The server-side request checks
 * the caster, picks a target and spawns this entity on that target. The entity then counts its own
 * ticks for about ten seconds and drives a fixed timeline: it holds the target in place, flies
 * sixteen waves in, raises a giant blade, plays claw cues, and deals a slam with aftershocks
 * before a dispel burst. Each phase method reads the same age and anchor position and emits only
 * server particles, sounds and shake packets. Age, target id, cast origin and cast direction are
 * synced so clients can render the same timeline.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity;

import cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod;
import cn.ixvemex.generated.bossboss1pngbossbos.effect.ExterminationTimeline;
import cn.ixvemex.generated.bossboss1pngbossbos.item.ChiyouSwordItem;
import cn.ixvemex.generated.bossboss1pngbossbos.network.Phase2Network;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

public final class ChiyouExterminationEntity extends Projectile {
    /**
     * Synced tick count: the server writes it each tick and clients read it for rendering and lock
     * checks.
     */
    private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.m_135353_(ChiyouExterminationEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Id of the locked entity; -1 until request sets it.
     */
    private static final EntityDataAccessor<Integer> TARGET = SynchedEntityData.m_135353_(ChiyouExterminationEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Caster's feet position and look direction at cast time, fixed for the entity's life and used
     * to shape the wave flight paths.
     */
    private static final EntityDataAccessor<Vector3f> ORIGIN = SynchedEntityData.m_135353_(ChiyouExterminationEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Vector3f> LOOK = SynchedEntityData.m_135353_(ChiyouExterminationEntity.class, EntityDataSerializers.f_268676_);
    /**
     * Persistent-data key on the caster holding the game time of their last successful cast, read
     * for the 340-tick cooldown.
     */
    private static final String LAST_CAST = "ChiyouExterminationLastCast";
    private double renderAge;

    /**
     * Turns off gravity and collision physics so the entity stays exactly where request placed it.
     */
    public ChiyouExterminationEntity(EntityType<? extends ChiyouExterminationEntity> type, Level level) {
        super(type, level);
        m_20242_(true);
        f_19794_ = true;
    }

    @Override
    protected void m_8097_() {
        // Defaults: age 0, no target (-1), origin at zero and look along +Z, so readers see valid
        // values before request overwrites them.
        f_19804_.m_135372_(AGE, 0);
        f_19804_.m_135372_(TARGET, -1);
        f_19804_.m_135372_(ORIGIN, new Vector3f());
        f_19804_.m_135372_(LOOK, new Vector3f(0, 0, 1));
    }

    // Client-side smoothed render age: advances with wall-clock time and eases toward the synced
    // age; large jumps and the first frame reset it directly.
    private long renderAgeNanos = -1L;

    /**
     * The server returns the raw synced age. Each client call first moves the smoothed age forward
     * by real time at 50 ms per tick, then closes 5% of the gap to the synced age. Example: 25 ms
     * after the last call, renderAge grows by 0.5 before easing.
     */
    public float effectAge(float partialTick) {
        if (!m_9236_().f_46443_) return f_19804_.m_135370_(AGE) + partialTick;
        double target = f_19804_.m_135370_(AGE) + partialTick;
        long now = System.nanoTime();
        // The first call, or a gap over two ticks, snaps straight to the synced age so the eased
        // value never lags far behind.
        if (renderAgeNanos < 0L || Math.abs(target - renderAge) > 2.0d) {
            renderAge = target;
        } else {
            renderAge += (now - renderAgeNanos) / 50_000_000.0d;
            renderAge += (target - renderAge) * 0.05d;
        }
        renderAgeNanos = now;
        return (float) renderAge;
    }

    public int targetId() { return f_19804_.m_135370_(TARGET); }

    public Vec3 origin() {
        var value = f_19804_.m_135370_(ORIGIN);
        return new Vec3(value.x(), value.y(), value.z());
    }

    public Vec3 look() {
        var value = f_19804_.m_135370_(LOOK);
        return new Vec3(value.x(), value.y(), value.z());
    }

    /**
     * True only for the locked entity, and only while the timeline says the lock window covers the
     * current synced age.
     */
    public boolean lockingEntity(Entity entity) {
        return entity.m_19879_() == targetId() && ExterminationTimeline.locking(f_19804_.m_135370_(AGE));
    }

    /**
     * The checks run in order: live non-spectator, Chiyou sword in the main hand, world events not
     * blocking, cooldown, clear overhead, then a target. Each failure returns early, some with an
     * action-bar message, and none of them starts the cooldown.
     */
    public static void request(ServerPlayer player) {
        if (player.m_5833_() || !player.m_6084_()) return;
        if (!ChiyouSwordItem.isChiyou(player.m_21205_())) return;
        Level level = player.m_9236_();
        if (Phase2WorldEvents.actionsBlocked(player)) return;
        CompoundTag data = player.getPersistentData();
        long now = level.m_46467_();
        long elapsed = now - data.m_128454_(LAST_CAST);
        // Ceiling division turns the remaining ticks into whole seconds. Example: elapsed 101
        // gives (239+19)/20 = 12, so 11.95 s shows as 12. A negative elapsed, such as a game time
        // that went backwards, skips the cooldown.
        if (data.m_128441_(LAST_CAST) && elapsed >= 0 && elapsed < 340L) {
            player.m_5661_(Component.m_237113_("蚩尤滅杀冷却中：" + ((340L - elapsed + 19) / 20) + " 秒"), true);
            return;
        }
        // The column above the caster must be clear up to the build height before a target is chosen.
        Vec3 eye = player.m_146892_();
        var overhead = level.m_45547_(new ClipContext(eye, new Vec3(eye.f_82479_, level.m_151558_() + 1, eye.f_82481_),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (overhead.m_6662_() != HitResult.Type.MISS) {
            player.m_5661_(Component.m_237113_("头顶有方块，无法召唤滅杀巨剑。")
                .m_130940_(ChatFormatting.RED), true);
            return;
        }
        LivingEntity target = lockTarget(player);
        if (target == null) {
            player.m_5661_(Component.m_237113_("准心 30 格内没有可锁定的目标。")
                .m_130940_(ChatFormatting.RED), true);
            return;
        }

        // The look direction is taken before spawning and stored in LOOK, so later flight paths
        // depend on where the caster aimed, not on where they face afterwards.
        Vec3 castLook = player.m_20154_();
        ChiyouExterminationEntity skill =
            new ChiyouExterminationEntity(GeneratedMod.CHIYOU_EXTERMINATION.get(), level);
        skill.m_5602_(player);
        Vec3 anchor = target.m_20182_();
        // The entity sits at the target's feet, and that position becomes the anchor that every
        // phase and holdTarget reads.
        skill.m_6034_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
        skill.f_19804_.m_135381_(TARGET, target.m_19879_());
        skill.f_19804_.m_135381_(ORIGIN, new Vector3f((float) player.m_20185_(), (float) player.m_20186_(), (float) player.m_20189_()));
        skill.f_19804_.m_135381_(LOOK, new Vector3f((float) castLook.f_82479_, (float) castLook.f_82480_, (float) castLook.f_82481_));
        // If the world refuses the entity, the method stops before the cooldown stamp, so a failed
        // spawn costs nothing.
        if (!level.m_7967_(skill)) return;

        data.m_128356_(LAST_CAST, now);
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        beginHold(target, anchor);
        if (target instanceof ServerPlayer targetPlayer) {
            // Teleports a player target through their connection to the anchor, keeping their
            // rotation, so the client's position matches the server's lock position.
            targetPlayer.f_8906_.m_9774_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_,
                targetPlayer.m_146908_(), targetPlayer.m_146909_());
        }
        play(level, null, eye, GeneratedMod.CHIYOU_EXTERMINATION_SOUND.get(), 1.0f, 1.0f);
        if (target instanceof Player victim) {
            victim.m_5661_(Component.m_237113_("你被蚩尤十六剑锁死了行动！")
                .m_130940_(ChatFormatting.RED), true);
        }
        play(level, null, anchor, SoundEvents.f_11852_, 1.2f, 0.75f);
    }

    /**
     * Casts a 30-block ray from the eye and trims it at the first block hit. Among eligible living
     * entities in a swept box, it keeps the one whose box, grown by 0.55, meets the ray nearest
     * the eye. Example: a wall at 12 blocks rules out a mob hit at 15 even if it is the only
     * candidate.
     */
    private static LivingEntity lockTarget(ServerPlayer player) {
        Level level = player.m_9236_();
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(30.0d));
        var wall = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        double wallDist = wall.m_6662_() == HitResult.Type.MISS ? 30.0d : eye.m_82554_(wall.m_82450_());
        // The caster's box is stretched along the full 30-block look vector and grown by 1.5, so
        // the cheap box query covers everything the ray can reach.
        AABB scan = player.m_20191_().m_82369_(look.m_82490_(30.0d)).m_82400_(1.5d);
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (var candidate : level.m_6443_(LivingEntity.class, scan,
            e -> eligible(player, e))) {
            Optional<Vec3> hit = candidate.m_20191_().m_82400_(0.55d).m_82371_(eye, end);
            if (hit.isEmpty()) continue;
            double dist = eye.m_82554_(hit.get());
            // The 0.01 margin keeps a target pressed against the wall surface. The strict >= keeps
            // the earlier candidate on a tie.
            if (dist > wallDist + 0.01d || dist >= bestDist) continue;
            bestDist = dist;
            best = candidate;
        }
        return best;
    }

    // Used to test whether an entity can be hurt by the skill at all.
    private static DamageSource probeSource(LivingEntity owner) {
        return ChiyouSwordItem.damageSource(owner, ChiyouSwordItem.WAVE_DAMAGE);
    }

    /**
     * Rejects the caster, dead or spectating entities, anything immune to the probe damage,
     * players the caster may not harm, and the caster's own tamed animals.
     */
    private static boolean eligible(ServerPlayer player, LivingEntity e) {
        if (e == player || !e.m_6084_() || e.m_5833_() || e.m_6673_(probeSource(player))) return false;
        if (e instanceof Player other && !player.m_7099_(other)) return false;
        return !(e instanceof TamableAnimal pet) || pet.m_269323_() != player;
    }

    private static void beginHold(LivingEntity target, Vec3 anchor) {
        target.m_8127_();
        target.m_5810_();
    }

    /**
     * Runs every tick of the lock window. It stops sprinting and mob pathing, zeroes velocity,
     * snaps the target back to the anchor and clears fall distance, so knockback or falling can't
     * move or kill it. The hurt flag forces the new motion to be sent to clients.
     */
    private void holdTarget(LivingEntity target) {
        Vec3 anchor = m_20182_();
        if (target instanceof ServerPlayer player && player.m_20142_()) player.m_6858_(false);
        if (target instanceof Mob mob) mob.m_21573_().m_26573_();
        target.m_20256_(Vec3.f_82478_);
        target.m_6034_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
        target.m_183634_();
        target.f_19864_ = true;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All timeline logic is server-only; clients only read the synced data.
        if (m_9236_().f_46443_) return;
        // The skill ends at once if its owner is no longer a live, present living entity.
        if (!(m_19749_() instanceof LivingEntity owner) || !owner.m_6084_() || owner.m_213877_()) {
            m_146870_();
            return;
        }
        // The entity's own tick counter is the timeline clock. It is copied into AGE every tick so
        // clients follow it.
        int age = f_19797_;
        f_19804_.m_135381_(AGE, age);
        Entity raw = m_9236_().m_6815_(f_19804_.m_135370_(TARGET));
        // A dead or unloaded target becomes null. The visual phases still run, but holding and
        // target damage are skipped.
        LivingEntity target = raw instanceof LivingEntity living && living.m_6084_() ? living : null;
        if (target != null && ExterminationTimeline.locking(age)) holdTarget(target);
        volleyTick(age, owner);
        giantTick(age, owner);
        clawTick(age);
        impactTick(age, owner, target);
        dispelTick(age);
        // Age 211 is past the last dispel tick (210), so every cue has fired before removal.
        if (age >= 211) m_146870_();
    }

    // ---------- phase 1: sixteen waves fly in and land around the target ----------
    private void volleyTick(int age, LivingEntity owner) {
        // Waves stop after age 198, when the dispel phase starts.
        if (age > 198) return;
        Vec3 o = origin();
        Vec3 l = look();
        Vec3 a = m_20182_();
        // Each wave has its own launch and land tick from the timeline. Launch spawns a burst at
        // the flight start, landing plays an impact, ticks in between trail the moving tip, and
        // landed waves keep glowing until the slam at 158.
        for (int i = 0; i < 16; i++) {
            int launch = ExterminationTimeline.launchTick(i);
            int land = ExterminationTimeline.landTick(i);
            if (age == launch) {
                double[] start = new double[3], dir = new double[3];
                ExterminationTimeline.flyingTip(i, launch, o.f_82479_, o.f_82480_, o.f_82481_, l.f_82479_, l.f_82480_, l.f_82481_, a.f_82479_, a.f_82480_, a.f_82481_, start, dir);
                sendParticles(ParticleTypes.f_175830_, start[0], start[1], start[2], 4, 0.25, 0.25, 0.25, 0.05);
            }
            if (age == land) {
                double[] tip = new double[3];
                ExterminationTimeline.landingTip(i, a.f_82479_, a.f_82480_, a.f_82481_, tip);
                play(m_9236_(), null, new Vec3(tip[0], tip[1] + 0.4, tip[2]), SoundEvents.f_11669_,
                    0.95f, 0.85f + f_19796_.m_188501_() * 0.55f);
                sendParticles(ParticleTypes.f_123796_, tip[0], tip[1] + 0.1, tip[2], 4, 0.14, 0.06, 0.14, 0.06);
                sendDustLine(tip[0], tip[1] + 0.3, tip[2], 5);
            }
            if (age > launch && age <= land) {
                double[] tip = new double[3], dir = new double[3];
                ExterminationTimeline.flyingTip(i, age, o.f_82479_, o.f_82480_, o.f_82481_, l.f_82479_, l.f_82480_, l.f_82481_, a.f_82479_, a.f_82480_, a.f_82481_, tip, dir);
                sendParticles(ParticleTypes.f_123744_, tip[0], tip[1], tip[2], 2, 0.04, 0.04, 0.04, 0.006);
                // Dust trails 0.7 blocks behind the tip, opposite its flight direction.
                sendDustLine(tip[0] - dir[0] * 0.7d, tip[1] - dir[1] * 0.7d, tip[2] - dir[2] * 0.7d, 1);
                if (age % 4 == 0) sendParticles(ParticleTypes.f_123797_, tip[0], tip[1] + 0.15, tip[2], 2, 0.1, 0.12, 0.1, 0.04);
            }
            // Adding i*5 staggers the landed-wave glow. Even waves emit on ages that are multiples
            // of 10 and odd waves on ages ending in 5, so half the waves pulse every 5 ticks.
            if (age > land && age < 158 && (age + i * 5) % 10 == 0) {
                double[] tip = new double[3];
                ExterminationTimeline.landingTip(i, a.f_82479_, a.f_82480_, a.f_82481_, tip);
                sendParticles(ParticleTypes.f_123762_, tip[0], tip[1] + 0.2, tip[2], 1, 0.05, 0.1, 0.05, 0.01);
            }
        }
        // At age 26 the target takes 50 wave damage, but only if it is still alive and within 8
        // blocks of the anchor (64 is 8 squared).
        if (age == 26) {
            Vec3 hitAt = m_20182_();
            Entity raw = m_9236_().m_6815_(f_19804_.m_135370_(TARGET));
            if (raw instanceof LivingEntity living && living.m_6084_() && living.m_20238_(hitAt) < 64.0d) {
                living.m_6469_(ChiyouSwordItem.damageSource(owner, ChiyouSwordItem.WAVE_DAMAGE),
                    50.0f);
            }
            play(m_9236_(), null, hitAt, SoundEvents.f_11913_, 1.6f, 0.7f);
            sendParticles(ParticleTypes.f_123792_, hitAt.f_82479_, hitAt.f_82480_ + 1.4, hitAt.f_82481_, 4, 0.5, 0.3, 0.5, 0.0d);
            if (m_9236_() instanceof ServerLevel server) Phase2Network.sendShake(server, hitAt.f_82479_, hitAt.f_82480_, hitAt.f_82481_, 8, 0.45f);
        }
    }

    // ---------- phase ii: the giant blade ----------
    private void giantTick(int age, LivingEntity owner) {
        // The blade phase runs from age 26 until the dispel starts at 198.
        if (age < 26 || age >= 198) return;
        Vec3 a = m_20182_();
        if (age == 26) {
            play(m_9236_(), null, a.m_82520_(0.0d, 9.0d, 0.0d), SoundEvents.f_11894_, 1.6f, 0.72f);
            play(m_9236_(), null, a, SoundEvents.f_11736_, 1.4f, 0.5f);
            int steps = 19;
            // Nineteen puffs spaced 2.8 blocks apart mark the blade column from 1.5 up to about
            // 51.9 blocks above the anchor.
            for (int y = 0; y < steps; y++) sendParticles(ParticleTypes.f_123810_, a.f_82479_, a.f_82480_ + 1.5 + y * 2.8d, a.f_82481_,
                2, 0.35, 0.6, 0.35, 0.02);
        }
        double h = ExterminationTimeline.giantTipHeight(age);
        // From age 146 to 158, six dust bursts are spread over 44 blocks above the blade tip
        // height and scattered up to 1.7 blocks sideways.
        if (age >= 146 && age <= 158) {
            for (int k = 0; k < 6; k++) sendDustLine(a.f_82479_ + (f_19796_.m_188500_() - 0.5d) * 3.4d,
                a.f_82480_ + h + 44.0d * k / 6.0d, a.f_82481_ + (f_19796_.m_188500_() - 0.5d) * 3.4d, 2);
        }
    }

    // ---------- phases iii-iv: claw sound and shake cues ----------
    private void clawTick(int age) {
        // The cues below fire only when the timeline reports the claw visible at that age.
        if (!ExterminationTimeline.clawVisible(age)) return;
        Vec3 a = m_20182_();
        if (age == 86) {
            play(m_9236_(), null, a.m_82520_(0.0d, 53.0d, 0.0d), SoundEvents.f_11893_,
                2.0f, 0.45f);
            play(m_9236_(), null, a.m_82520_(0.0d, 53.0d, 0.0d), SoundEvents.f_11880_,
                1.4f, 0.9f);
        }
        if (age == 116) {
            play(m_9236_(), null, a.m_82520_(0.0d, 50.8d, 0.0d), SoundEvents.f_11667_,
                2.2f, 0.7f);
            // Shake packets are sent only from a server level. The numbers passed are the effect's
            // own parameters.
            if (m_9236_() instanceof ServerLevel server) Phase2Network.sendShake(server, a.f_82479_, a.f_82480_, a.f_82481_, 10, 0.6f);
        }
        if (age == 146) {
            play(m_9236_(), null, a.m_82520_(0.0d, 9.0d, 0.0d), SoundEvents.f_11893_,
                2.4f, 0.35f);
            play(m_9236_(), null, a, SoundEvents.f_12090_, 1.8f, 0.42f);
        }
    }

    // ---------- phase v: the impact and its aftershocks ----------
    private void impactTick(int age, LivingEntity owner, LivingEntity target) {
        // Age 158 is the impact tick. The slam damage is applied first, then sounds, shake, boom
        // particles and blood lines.
        if (age == 158) {
            Vec3 a = m_20182_();
            slamArea(owner, a);
            play(m_9236_(), null, a, SoundEvents.f_11913_, 5.0f, 0.28f);
            play(m_9236_(), null, a, SoundEvents.f_11668_, 3.0f, 0.5f);
            play(m_9236_(), null, a, SoundEvents.f_11892_, 4.0f, 0.55f);
            play(m_9236_(), null, a, SoundEvents.f_215778_, 3.0f, 0.6f);
            play(m_9236_(), null, a, SoundEvents.f_12090_, 3.0f, 0.4f);
            if (m_9236_() instanceof ServerLevel server) {
                Phase2Network.sendShake(server, a.f_82479_, a.f_82480_, a.f_82481_, 30, 1.7f);
                SimpleParticleType boom = GeneratedMod.BLOOD_SONIC_BOOM.get();
                server.m_8767_(boom, a.f_82479_, a.f_82480_ + 0.6, a.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
                server.m_8767_(boom, a.f_82479_, a.f_82480_ + 1.8, a.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
            }
            sendParticles(ParticleTypes.f_123812_, a.f_82479_, a.f_82480_ + 1.0, a.f_82481_, 3, 0.6, 0.5, 0.6, 0.0d);
            sendParticles(ParticleTypes.f_123756_, a.f_82479_, a.f_82480_ + 0.6, a.f_82481_, 18, 3.0, 1.0, 3.0, 0.2);
            sendParticles(ParticleTypes.f_123796_, a.f_82479_, a.f_82480_ + 0.2, a.f_82481_, 60, 4.5, 0.5, 4.5, 0.35);
            sendParticles(ParticleTypes.f_123810_, a.f_82479_, a.f_82480_ + 2.0, a.f_82481_, 40, 5.0, 3.0, 5.0, 0.12);
            // Eighteen jittered blood lines radiating out from the impact point.
            for (int c = 0; c < 18; c++) {
                // Eighteen directions 20 degrees apart. The angle drifts by up to ±0.03 rad per
                // step, so each line wavers.
                double ang = c * Math.PI * 2.0d / 18.0d;
                for (int s = 1; s <= 7; s++) {
                    // Step spacing shrinks outward: s=1 gives 1.15 blocks, and s=7 gives
                    // 7*1.15*0.64 ≈ 5.15.
                    double r = s * 1.15d * (1.0d - (s - 1) * 0.06d);
                    double jx = (f_19796_.m_188500_() - 0.5d) * 0.5d, jz = (f_19796_.m_188500_() - 0.5d) * 0.5d;
                    sendDustLine(a.f_82479_ + Math.cos(ang) * r + jx, a.f_82480_ + 0.12d, a.f_82481_ + Math.sin(ang) * r + jz, 2);
                    ang += (f_19796_.m_188500_() - 0.5d) * 0.06d;
                }
            }
        }
        // Aftershocks fire on ages 159, 162, 165, 168 and 171, each at a random point 2 to 8
        // blocks out. The extra particles come only on 162 and 168, the multiples of 6.
        if (age > 158 && age < 174 && (age % 3) == 0) {
            Vec3 a = m_20182_();
            double ang = f_19796_.m_188500_() * Math.PI * 2.0d, r = 2.0d + f_19796_.m_188500_() * 6.0d;
            play(m_9236_(), null, a.m_82520_(Math.cos(ang) * r, 0.3d, Math.sin(ang) * r), SoundEvents.f_144050_,
                1.6f, 0.85f + f_19796_.m_188501_() * 0.6f);
            sendDustLine(a.f_82479_ + Math.cos(ang) * r, a.f_82480_ + 0.35d, a.f_82481_ + Math.sin(ang) * r, 4);
            if (age % 6 == 0) sendParticles(ParticleTypes.f_123745_, a.f_82479_ + Math.cos(ang) * r, a.f_82480_ + 0.6, a.f_82481_ + Math.sin(ang) * r, 2, 0.4, 0.3, 0.4, 0.03);
        }
        if (age == 166) play(m_9236_(), null, m_20182_(), SoundEvents.f_12090_, 2.0f, 0.36f);
        if (age == 174) play(m_9236_(), null, m_20182_(), SoundEvents.f_12090_, 1.2f, 0.32f);
        // At age 197, one tick before the dispel, a player target gets a grey action-bar message.
        if (age == 197 && m_9236_().m_6815_(f_19804_.m_135370_(TARGET)) instanceof ServerPlayer player) {
            player.m_5661_(Component.m_237113_("封锁解除。").m_130940_(ChatFormatting.GRAY), true);
        }
    }

    /**
     * The box query is a 5×4×5 prefilter. The horizontal distance check then trims it to a
     * 2.5-block circle around the anchor. Example: a victim at dx=2, dz=2 gives 8 > 6.25 and is
     * skipped. Each remaining victim takes 200 damage from one shared source.
     */
    private void slamArea(LivingEntity owner, Vec3 a) {
        double r = 2.5d, r2 = r * r;
        AABB box = new AABB(a.f_82479_ - r, a.f_82480_ - 1.0d, a.f_82481_ - r, a.f_82479_ + r, a.f_82480_ + 3.0d, a.f_82481_ + r);
        DamageSource source = ChiyouSwordItem.damageSource(owner, ChiyouSwordItem.WAVE_DAMAGE);
        for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class, box, e -> slamVictim(owner, e))) {
            double dx = victim.m_20185_() - a.f_82479_, dz = victim.m_20189_() - a.f_82481_;
            if (dx * dx + dz * dz > r2) continue;
            victim.m_6469_(source, 200.0f);
            if (victim instanceof Player hit) hit.m_5661_(Component.m_237113_("蚩尤滅杀 · 轰心一击 -200")
                .m_130940_(ChatFormatting.DARK_RED), true);
        }
    }

    // Excludes the owner, dead or spectating entities, entities immune to the skill, players the
    // owner may not harm and the owner's own pets.
    private static boolean slamVictim(LivingEntity owner, LivingEntity e) {
        if (e == owner || !e.m_6084_() || e.m_5833_()) return false;
        if (e.m_6673_(probeSource(owner))) return false;
        // The player and pet exclusions apply only when the owner is a player, whereas the
        // cast-time check always applies them.
        if (owner instanceof Player player) {
            if (e instanceof Player other && !player.m_7099_(other)) return false;
            if (e instanceof TamableAnimal pet && pet.m_269323_() == player) return false;
        }
        return true;
    }

    private void dispelTick(int age) {
        // Covers ages 198 to 210. The burst happens at 198, and two shrinking rings follow at 202
        // and 206.
        if (age < 198 || age >= 211) return;
        Vec3 a = m_20182_();
        if (age == 198) {
            // Ring bursts at every landed wave and up the column above the target.
            double[] tip = new double[3];
            for (int k = 0; k < 16; k++) {
                ExterminationTimeline.landingTip(k, a.f_82479_, a.f_82480_, a.f_82481_, tip);
                ringParticles(ParticleTypes.f_123810_, tip[0], tip[1] + 0.32d, tip[2], 0.55d, 10, 0.1d);
                sendParticles(ParticleTypes.f_123745_, tip[0], tip[1] + 0.7d, tip[2], 2, 0.3d, 0.45d, 0.3d, 0.02d);
            }
            ringParticles(ParticleTypes.f_123810_, a.f_82479_, a.f_82480_ + 0.12d, a.f_82481_, 1.7d, 16, 0.08d);
            ringParticles(ParticleTypes.f_175830_, a.f_82479_, a.f_82480_ + 0.2d, a.f_82481_, 2.7d, 22, 0.1d);
            for (int k = 0; k < 6; k++) {
                // Six rings from 2 up to about 41.3 blocks above the anchor, with radii falling
                // from 3.6 to 1.85.
                double y = a.f_82480_ + 2.0d + k * 7.857142857142858;
                ringParticles(ParticleTypes.f_123810_, a.f_82479_, y, a.f_82481_, 3.6d - k * 0.35d, 14, 0.25d);
                ringParticles(ParticleTypes.f_123799_, a.f_82479_, y + 0.8d, a.f_82481_, 2.5d, 10, 0.35d);
            }
            double palmY = ExterminationTimeline.clawPalmHeight(age);
            ringParticles(ParticleTypes.f_123746_, a.f_82479_, a.f_82480_ + palmY, a.f_82481_, 5.2d, 18, 1.0d);
            play(m_9236_(), null, a.m_82520_(0.0d, 1.0d, 0.0d), SoundEvents.f_11738_, 1.8f, 1.05f);
            play(m_9236_(), null, a.m_82520_(0.0d, 17.0d, 0.0d), SoundEvents.f_11852_, 2.2f, 0.68f);
            if (m_9236_() instanceof ServerLevel server) Phase2Network.sendShake(server, a.f_82479_, a.f_82480_, a.f_82481_, 10, 0.5f);
        }
        if (age == 202 || age == 206) {
            double r = age == 202 ? 1.7d : 0.8d;
            ringParticles(ParticleTypes.f_123810_, a.f_82479_, a.f_82480_ + 0.15d, a.f_82481_, r, 14, 0.06d);
        }
    }

    /**
     * Places one particle at each of several evenly spaced points on a horizontal circle, with
     * vertical jitter of ±yJitter/2.
     */
    private void ringParticles(ParticleOptions type, double cx, double cy, double cz,
                               double radius, int points, double yJitter) {
        for (int k = 0; k < points; k++) {
            double a = k * Math.PI * 2.0d / points;
            sendParticles(type,
                cx + Math.cos(a) * radius,
                cy + (f_19796_.m_188500_() - 0.5d) * yJitter,
                cz + Math.sin(a) * radius,
                1, 0.0d, 0.015d, 0.0d, 0.0d);
        }
    }

    /**
     * Does nothing on a client level, so phase code can call it without checking the side.
     */
    private void sendParticles(ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        if (m_9236_() instanceof ServerLevel server) server.m_8767_(type, x, y, z, count, dx, dy, dz, speed);
    }

    /**
     * Fixed red dust of size 1.35 with a small spread, used for every blood trail in the timeline.
     */
    private void sendDustLine(double x, double y, double z, int count) {
        if (m_9236_() instanceof ServerLevel server) {
            server.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 0.045f, 0.05f), 1.35f),
                x, y, z, count, 0.16, 0.12, 0.16, 0.01);
        }
    }

    /**
     * Sound is in the players category. Every call here passes null, so no player is left out of
     * the broadcast.
     */
    private static void play(Level level, Player localOnly, Vec3 at, SoundEvent sound,
                             float volume, float pitch) {
        level.m_6263_(localOnly, at.f_82479_, at.f_82480_, at.f_82481_, sound, SoundSource.PLAYERS, volume, pitch);
    }

    @Override
    public AABB m_6921_() {
        Vec3 at = m_20182_();
        return new AABB(at.f_82479_ - 24.0d, at.f_82480_ - 4.0d, at.f_82481_ - 24.0d, at.f_82479_ + 24.0d, at.f_82480_ + 130.0d, at.f_82481_ + 24.0d);
    }

    @Override
    public boolean m_6783_(double distance) { return distance < 192.0d * 192.0d; }

    /**
     * Not pickable, so crosshair targeting and hit tests pass through it. The spawn packet comes
     * from the Forge network hooks so clients get this custom entity.
     */
    @Override public boolean m_6087_() { return false; }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
