/*
 * Flea mob that hunts uninfected survival players and villagers, bites once, then dies after a
 * configured delay. The synced DATA_STUNG flag is the shared state: canBite and m_7327_ refuse
 * further bites once it is set, spawnHopParticles thins its dust, and m_8024_ drops any target. A
 * landed hit may call PlagueTransmission.infect, then sets the flag and starts deathCountdown,
 * which m_8024_ runs down to kill the flea. While idle it hops, and it is removed when no Rat is
 * within 24 blocks.
 */
package cn.ixvemex.generated.mod99696844.entity;

import cn.ixvemex.generated.mod99696844.ModEffects;
import cn.ixvemex.generated.mod99696844.PlagueConfig;
import cn.ixvemex.generated.mod99696844.PlagueTransmission;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * 小型跳蚤。会叮咬未感染的玩家/村民并按概率传播鼠疫；叮过一次后
 * 在配置的秒数后死亡。附近没有老鼠时会自行消失。
 */
public class Flea extends PathfinderMob {

    /**
     * m_8097_ must register this before hasStung reads it; it is set in m_7327_ and in the load
     * override.
     */
    private static final EntityDataAccessor<Boolean> DATA_STUNG =
            SynchedEntityData.m_135353_(Flea.class, EntityDataSerializers.f_135035_);

    private int hopCooldown = 20;
    private int lifetimeCheck = 60;
    /**
     * -1 means no countdown is running; a bite sets it to FLEA_DEATH_SECONDS × 20, e.g. 5 gives
     * 100.
     */
    private int deathCountdown = -1;

    public Flea(EntityType<? extends Flea> type, Level level) {
        super(type, level);
        this.f_21364_ = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 2.0D)
                .m_22268_(Attributes.f_22279_, 0.24D)
                .m_22268_(Attributes.f_22281_, 1.0D)
                .m_22268_(Attributes.f_22277_, 16.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_STUNG, Boolean.FALSE);
    }

    public boolean hasStung() {
        return this.f_19804_.m_135370_(DATA_STUNG);
    }

    @Override
    protected void m_8099_() {
        // Players are sought at priority 1 before villagers at 2, both filtered through canBite.
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0D, true));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.7D));

        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, 20, true, false, this::canBite));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Villager.class, 20, true, false, this::canBite));
    }

    /**
     * Passes only an unstung flea facing a player or villager without BUBONIC_PLAGUE per m_21023_;
     * players must also pass Rat.isSurvivalPlayer, while villagers need nothing more.
     */
    private boolean canBite(LivingEntity target) {
        if (hasStung()) {
            return false;
        }
        if (!(target instanceof Player) && !(target instanceof Villager)) {
            return false;
        }
        if (target.m_21023_(ModEffects.BUBONIC_PLAGUE.get())) {
            return false;
        }
        return !(target instanceof Player) || Rat.isSurvivalPlayer(target);
    }

    @Override
    public boolean m_7327_(Entity target) {
        if (hasStung()) {
            return false;
        }
        // An already infected target is dropped with m_6710_(null) and not hit.
        if (target instanceof LivingEntity living
                && living.m_21023_(ModEffects.BUBONIC_PLAGUE.get())) {
            this.m_6710_(null);
            return false;
        }
        // Flag, countdown and infection roll follow only a hit super reports as landed, and only
        // where f_46443_ is false; the flag is set even if the roll fails.
        boolean hurt = super.m_7327_(target);
        if (hurt && !this.m_9236_().f_46443_) {
            if (target instanceof LivingEntity living
                    && (living instanceof Player || living instanceof Villager)
                    && living.m_217043_().m_188503_(100) < PlagueConfig.PLAGUE_INFECT_CHANCE.get()) {
                PlagueTransmission.infect(living);
            }
            this.f_19804_.m_135381_(DATA_STUNG, true);
            this.deathCountdown = PlagueConfig.FLEA_DEATH_SECONDS.get() * 20;
            this.m_6710_(null);
        }
        return hurt;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            spawnHopParticles();
        }
    }

    private void spawnHopParticles() {
        RandomSource random = this.m_217043_();
        // A stung flea shows 1–2 specks, an unstung one 2–4.
        int count = hasStung() ? 1 + random.m_188503_(2) : 2 + random.m_188503_(3);
        // m_19879_() % 4 picks 0.35 to 0.50 in steps of 0.05; e.g. 6 gives 0.45.
        float shade = 0.35F + (this.m_19879_() % 4) * 0.05F;
        DustParticleOptions particle = new DustParticleOptions(new Vector3f(shade, 0.08F, 0.07F), 0.25F);
        for (int i = 0; i < count; i++) {
            // Specks start within ±0.175 sideways and 0.05–0.30 above the position, rising at
            // 0.03–0.06.
            double ox = (random.m_188500_() - 0.5D) * 0.35D;
            double oy = random.m_188500_() * 0.25D;
            double oz = (random.m_188500_() - 0.5D) * 0.35D;
            this.m_9236_().m_7106_(
                    particle,
                    this.m_20185_() + ox,
                    this.m_20186_() + 0.05D + oy,
                    this.m_20189_() + oz,
                    (random.m_188500_() - 0.5D) * 0.02D,
                    0.03D + random.m_188500_() * 0.03D,
                    (random.m_188500_() - 0.5D) * 0.02D);
        }
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        if (hasStung() && this.m_5448_() != null) {
            this.m_6710_(null);
        }
        // Decrement comes first: a countdown of 100 kills on the 100th call, a loaded 0 on the
        // first; returning skips the idle logic.
        if (deathCountdown >= 0) {
            deathCountdown--;
            if (deathCountdown <= 0) {
                this.m_6074_();
                return;
            }
        }
        // While a target is held, the flea neither hops nor runs the Rat check, so it is not
        // removed mid-chase.
        if (this.m_5448_() != null) {
            return;
        }
        // Because of &&, hopCooldown falls only while m_20096_() is true. A hop keeps horizontal
        // motion plus up to ±0.15 jitter per axis, sets vertical speed to 0.28, and resets the
        // wait to 20–59.
        if (this.m_20096_() && --hopCooldown <= 0) {
            hopCooldown = 20 + this.m_217043_().m_188503_(40);
            Vec3 motion = this.m_20184_();
            this.m_20334_(
                    motion.f_82479_ + (this.m_217043_().m_188500_() - 0.5D) * 0.3D,
                    0.28D,
                    motion.f_82481_ + (this.m_217043_().m_188500_() - 0.5D) * 0.3D);
        }
        if (--lifetimeCheck <= 0) {
            lifetimeCheck = 60;
            // Searches the flea's box grown by 24 on every side; finding no Rat calls m_146870_.
            boolean hasHost = !this.m_9236_()
                    .m_45976_(Rat.class, this.m_20191_().m_82400_(24.0D))
                    .isEmpty();
            if (!hasHost) {
                this.m_146870_();
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Stung", hasStung());
        // Written only while a countdown runs, so an unstung flea saves just the flag.
        if (deathCountdown >= 0) {
            tag.m_128405_("StingDeathTicks", deathCountdown);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.f_19804_.m_135381_(DATA_STUNG, tag.m_128471_("Stung"));
        // A saved countdown wins; a stung flea without one restarts the full delay, e.g.
        // FLEA_DEATH_SECONDS 3 gives 60, so it still dies.
        if (tag.m_128441_("StingDeathTicks")) {
            this.deathCountdown = tag.m_128451_("StingDeathTicks");
        } else if (hasStung()) {
            this.deathCountdown = PlagueConfig.FLEA_DEATH_SECONDS.get() * 20;
        }
    }

    @Override
    protected SoundEvent m_7515_() {
        return null;
    }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean m_6785_(double distance) {
        // True for every distance, unlike Rat's 48.0 threshold.
        return true;
    }
}
