/*
 * Runs one boss entity class shared by three registered types. kind() chooses the colour, sounds,
 * ranges, movement and particles: 0 for STARLESS_WHALE, 1 for RING_ARBITER, 2 for anything else.
 * On each server tick it refreshes the boss bar, picks or drops a player target, then steps a
 * state machine keyed on the synced animation name. An attack animation runs until
 * BossCombatRules.duration, calls performImpact once at the hit tick, then returns to idle with a
 * cooldown. The name and its start game time are synced, so clients derive the same age for their
 * particles in clientEffects.
 */
package cn.ixvemex.generated.modd7d28d98;

import java.util.Set;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

public final class BossModelEntity extends PathfinderMob {
    /**
     * Age is computed as current game time minus ANIMATION_START, so clients need no per-tick age
     * updates.
     */
    private static final EntityDataAccessor<String> ANIMATION = SynchedEntityData.m_135353_(BossModelEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Long> ANIMATION_START = SynchedEntityData.m_135353_(BossModelEntity.class, EntityDataSerializers.f_244073_);
    /**
     * On load, any saved name outside these loops, the attack names and "death" falls back to
     * idle.
     */
    private static final Set<String> LOOPS = Set.of("idle", "swim", "channel", "walk");
    /**
     * Indexed by kind(), so the order must stay 0, 1, 2; used for non-client rings and the arbiter
     * cone.
     */
    private static final DustParticleOptions[] DUST = {
            new DustParticleOptions(new Vector3f(0.12F, 0.78F, 0.91F), 1.3F),
            new DustParticleOptions(new Vector3f(0.66F, 0.35F, 1.0F), 1.3F),
            new DustParticleOptions(new Vector3f(1.0F, 0.37F, 0.06F), 1.5F)
    };

    private final ServerBossEvent bossBar;
    /**
     * Set from the current position on the first server tick unless load restored it; validTarget
     * and the movement leash measure from it.
     */
    private Vec3 home;
    /**
     * Counts down only while no attack plays; reset to 60, or 36 when enraged, after each attack.
     */
    private int cooldown = 60;
    /**
     * Incremented at each attack start; every third attack becomes special.
     */
    private int attackSequence;
    /**
     * Age seen on the previous combat tick, or -1 right after animate, so crossesHit can compare
     * the previous and current ages.
     */
    private long lastAttackAge = -1;
    /**
     * Limits performImpact to one call per attack animation; animate clears it.
     */
    private boolean impactDone;
    /**
     * Client-only memory of the last age, start and name, so threshold effects such as the death
     * burst fire once.
     */
    private long lastClientAge = -1L;
    private long lastClientStart = Long.MIN_VALUE;
    private String lastClientAnimation = "";

    public BossModelEntity(EntityType<? extends BossModelEntity> type, Level level) {
        super(type, level);
        m_20242_(true);
        m_21530_();
        f_21364_ = 150;
        // kind() only reads the entity type, so it already works here: blue for the whale, purple
        // for the arbiter, yellow otherwise.
        bossBar = new ServerBossEvent(m_5446_(), switch (kind()) {
            case 0 -> BossEvent.BossBarColor.BLUE;
            case 1 -> BossEvent.BossBarColor.PURPLE;
            default -> BossEvent.BossBarColor.YELLOW;
        }, BossEvent.BossBarOverlay.NOTCHED_10);
    }

    /**
     * The two arguments fill the first two attributes; the other five values are the same for
     * every type.
     */
    public static AttributeSupplier.Builder attributes(double health, double armor) {
        return m_21552_().m_22268_(Attributes.f_22276_, health).m_22268_(Attributes.f_22284_, armor)
                .m_22268_(Attributes.f_22285_, 4).m_22268_(Attributes.f_22278_, 1)
                .m_22268_(Attributes.f_22277_, 32).m_22268_(Attributes.f_22279_, 0.2)
                .m_22268_(Attributes.f_22281_, 12);
    }

    /**
     * Every per-kind branch in this class relies on this mapping; CINDER_COLOSSUS and any other
     * type map to 2.
     */
    public int kind() {
        return m_6095_() == BossModels.STARLESS_WHALE.get() ? 0 : m_6095_() == BossModels.RING_ARBITER.get() ? 1 : 2;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // A fresh entity starts as idle with start 0; load overwrites both from the tag.
        f_19804_.m_135372_(ANIMATION, "idle");
        f_19804_.m_135372_(ANIMATION_START, 0L);
    }

    public String animation() {
        return f_19804_.m_135370_(ANIMATION);
    }

    /**
     * True at or below half of m_21233_ while m_21224_ is false; it shortens the cooldown and is
     * passed to BossCombatRules.damage.
     */
    public boolean enraged() {
        return m_21223_() <= m_21233_() * 0.5F && !m_21224_();
    }

    public long animationStart() {
        return f_19804_.m_135370_(ANIMATION_START);
    }

    /**
     * Clamped at zero when the start lies after the current game time. Example: game time 1000,
     * start 990, partial 0.5 gives 10.5.
     */
    public float animationTicks(float partial) {
        return Math.max(0F, m_9236_().m_46467_() - animationStart() + partial);
    }

    /**
     * The same name is a no-op, so per-tick calls keep a loop's clock running; a new name restarts
     * the clock and re-arms the impact.
     */
    private void animate(String name) {
        if (name.equals(animation())) return;
        f_19804_.m_135381_(ANIMATION, name);
        f_19804_.m_135381_(ANIMATION_START, m_9236_().m_46467_());
        lastAttackAge = -1;
        impactDone = false;
    }

    @Override protected void m_8099_() {}
    @Override public boolean m_6040_() { return true; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_6785_(double distance) { return false; }
    @Override public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }
    @Override public boolean m_6063_() { return false; }

    /**
     * Ignores the input and moves by the current velocity only when m_21515_ holds, then zeroes
     * velocity, so a step set in combatTick moves the boss once.
     */
    @Override
    public void m_7023_(Vec3 input) {
        if (m_21515_()) m_6478_(MoverType.SELF, m_20184_());
        m_20256_(Vec3.f_82478_);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Clients only draw particles; the boss bar, targeting and combat below run on the server.
        if (m_9236_().f_46443_) { clientEffects(); return; }
        bossBar.m_6456_(m_5446_());
        // Bar progress is the health fraction clamped to 0..1.
        bossBar.m_142711_(Mth.m_14036_(m_21223_() / m_21233_(), 0F, 1F));
        bossBar.m_8321_(!m_213877_());
        if (home == null) home = m_20182_();
        // the boss bar is shown to players within 48 blocks
        if (f_19797_ % 20 == 0 && m_9236_() instanceof ServerLevel server) for (ServerPlayer player : server.m_6907_())
            if (player.m_20280_(this) <= 2304) bossBar.m_6543_(player); else bossBar.m_6539_(player);
        // Combat runs only while both m_21224_ and m_21525_ are false.
        if (!m_21224_() && !m_21525_()) combatTick();
    }

    /**
     * 1024 is 32 squared: the player must be within 32 blocks of home and within 10 blocks of the
     * boss's height. home must be set first, which m_8119_ does before combatTick.
     */
    private boolean validTarget(Player player) {
        return player.m_6084_() && !player.m_5833_() && !player.m_7500_()
                && player.m_20238_(home) <= 1024 && Math.abs(player.m_20186_() - m_20186_()) <= 10;
    }

    private void combatTick() {
        // On peaceful the target is dropped and any running attack is cut to idle.
        if (m_9236_().m_46791_() == Difficulty.PEACEFUL) {
            m_6710_(null);
            if (BossCombatRules.isAttack(animation())) animate("idle");
            return;
        }
        if (m_5448_() instanceof Player player && !validTarget(player)) m_6710_(null);
        // Searches every 10 ticks. range starts at 784 (28 squared) and shrinks to each closer
        // valid, visible player, so the nearest wins, or null if none.
        if (m_5448_() == null && f_19797_ % 10 == 0) {
            Player nearest = null;
            double range = 28 * 28;
            for (Player player : m_9236_().m_6907_()) {
                double distance = m_20280_(player);
                if (validTarget(player) && distance < range && m_142582_(player)) {
                    nearest = player;
                    range = distance;
                }
            }
            m_6710_(nearest);
        }

        if (BossCombatRules.isAttack(animation())) {
            // crossesHit compares this age with the previous tick's age, so the impact lands on
            // the tick the hit point is passed.
            long age = (long) animationTicks(0);
            if (!impactDone && BossCombatRules.crossesHit(animation(), lastAttackAge, age)) {
                impactDone = true;
                performImpact("special".equals(animation()));
            }
            lastAttackAge = age;
            if (age >= BossCombatRules.duration(animation())) { animate("idle"); cooldown = enraged() ? 36 : 60; }
            // No turning or stepping while an attack plays.
            return;
        }
        if (cooldown > 0) cooldown--;
        if (m_5448_() instanceof Player player) {
            double x = player.m_20185_() - m_20185_(), z = player.m_20189_() - m_20189_();
            // Eases the yaw toward the bearing atan2(z, x) in degrees minus 90, with factor 0.09.
            m_146922_(Mth.m_14189_(0.09F, m_146908_(), (float) (Math.atan2(z, x) * 180 / Math.PI) - 90));
            f_20883_ = m_146908_(); f_20885_ = m_146908_();
            double distance = Math.sqrt(x * x + z * z);
            if (cooldown == 0 && distance <= 24 && m_142582_(player)) {
                // The increment always runs. Example: the 3rd, 6th and 9th attacks are special,
                // and so is any attack on a player beyond the normal range but within 24.
                boolean special = ++attackSequence % 3 == 0 || distance > BossCombatRules.range(kind(), false);
                animate(special ? "special" : "attack");
                m_5496_(kind() == 0 ? SoundEvents.f_11880_ : kind() == 1 ? SoundEvents.f_11739_ : SoundEvents.f_12363_, 1.4F, 0.65F);
                return;
            }
            // From 10 to 27 blocks, when not attacking, the boss steps toward the player at 0.035
            // per tick for the arbiter and 0.055 otherwise.
            if (distance > 10 && distance < 27 && home != null) {
                double speed = kind() == 1 ? 0.035 : 0.055;
                Vec3 step = new Vec3(x, 0, z).m_82541_().m_82490_(speed);
                // 36 is 6 squared. The step becomes velocity, which m_7023_ applies once and
                // clears.
                Vec3 next = m_20182_().m_82549_(step);
                // stays within 6 blocks of home; the colossus also needs ground below the step
                if (next.m_82557_(home) < 36 && m_9236_().m_45756_(this, m_20191_().m_82383_(step)) && (kind() != 2 || !m_9236_().m_45756_(this, m_20191_().m_82383_(step).m_82386_(0, -0.25, 0)))) { m_20256_(step); animate(kind() == 0 ? "swim" : kind() == 1 ? "channel" : "walk"); return; }
            }
            // Out of range, blocked or at the leash: idle.
            animate("idle");
        } else if ("walk".equals(animation()) || BossCombatRules.isAttack(animation())) animate("idle");
    }

    /**
     * Checks valid, visible players in the box widened by range horizontally and 8 vertically,
     * filters them by shape and per-kind rules, and applies knockback or effects only when m_6469_
     * returns true. The sound plays even if nobody is hit.
     */
    private void performImpact(boolean special) {
        if (!(m_9236_() instanceof ServerLevel server)) return;
        int kind = kind();
        double range = BossCombatRules.range(kind, special);
        Vec3 forward = m_20154_();
        for (Player player : server.m_45976_(Player.class, m_20191_().m_82377_(range, 8, range))) {
            if (!validTarget(player) || !m_142582_(player)) continue;
            double x = player.m_20185_() - m_20185_(), z = player.m_20189_() - m_20189_();
            double distance = Math.sqrt(x * x + z * z);
            if (!BossCombatRules.insideHorizontal(x, z, range)) continue;
            // the arbiter's normal attack only hits a frontal cone, its special spares the inner 5 blocks
            if ((kind == 1 && !special && distance > 1 && (forward.f_82479_ * x + forward.f_82481_ * z) / distance < 0.35) || (kind == 1 && special && distance < 5) || (kind == 2 && Math.abs(player.m_20186_() - m_20186_()) > (special ? 6 : 2.4))) continue;
            if (!player.m_6469_(m_269291_().m_269333_(this), BossCombatRules.damage(kind, special, enraged()))) continue;
            // x and z point from boss to player, so the whale's normal hit pushes outward by 0.85
            // and its special reverses the sign to pull inward, adding a 60-tick effect.
            if (kind == 0) { Vec3 pull = new Vec3(x, 0.4, z).m_82541_().m_82490_(special ? -0.85 : 0.85); player.m_5997_(pull.f_82479_, 0.15, pull.f_82481_); player.f_19864_ = true; if (special) player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 0)); }
            else if (kind == 1) { player.m_147240_(0.8, -x, -z); if (special) player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 0)); }
            else { player.m_147240_(special ? 1.1 : 0.85, -x, -z); if (special) player.m_20254_(4); }
        }
        // Played once per impact, after all players are handled.
        m_5496_(kind == 0 ? SoundEvents.f_11917_ : kind == 1 ? SoundEvents.f_276532_ : SoundEvents.f_11913_, 2, 0.65F);
    }

    /**
     * A player who lands damage and is not excluded by m_7500_ or m_5833_ becomes the target, even
     * beyond 28 blocks; combatTick drops them next tick if validTarget fails.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean changed = super.m_6469_(source, amount);
        if (changed && !m_9236_().f_46443_ && source.m_7639_() instanceof Player player && !player.m_7500_() && !player.m_5833_()) m_6710_(player);
        return changed;
    }

    @Override
    public void m_6667_(DamageSource source) {
        // f_20890_ is read before super so the death setup runs only on the change, and only on
        // the server.
        boolean wasDead = f_20890_;
        super.m_6667_(source);
        if (!wasDead && f_20890_ && !m_9236_().f_46443_) { animate("death"); m_6710_(null); m_21573_().m_26573_(); m_20256_(Vec3.f_82478_); m_5496_(kind() == 0 ? SoundEvents.f_11881_ : kind() == 1 ? SoundEvents.f_12059_ : SoundEvents.f_12359_, 2, 0.7F); }
    }

    @Override
    protected void m_6153_() {
        // At 80 ticks the server clears the bar and removes the entity, the same 80-tick window as
        // the client death spiral.
        f_20919_++;
        if (!m_9236_().f_46443_ && f_20919_ >= 80) { bossBar.m_7706_(); m_142687_(RemovalReason.KILLED); }
    }

    /**
     * Same 48-block rule as the once-per-second refresh in m_8119_.
     */
    @Override public void m_6457_(ServerPlayer player) { super.m_6457_(player); if (player.m_20280_(this) <= 2304) bossBar.m_6543_(player); }
    @Override public void m_6452_(ServerPlayer player) { super.m_6452_(player); bossBar.m_6539_(player); }
    @Override public void m_142687_(RemovalReason reason) { if (bossBar != null) bossBar.m_7706_(); super.m_142687_(reason); }

    /**
     * Client particle per kind, used for rings drawn with client set.
     */
    private ParticleOptions spark() { return switch (kind()) { case 0 -> ParticleTypes.f_123810_; case 1 -> ParticleTypes.f_123809_; default -> ParticleTypes.f_123744_; }; }
    /**
     * Places count particles evenly round the boss at angle 2πi/count + offset. Example: count 4,
     * offset 0 gives 0, 90, 180 and 270 degrees.
     */
    private void circle(double radius, double height, int count, double offset, boolean client) { for (int i = 0; i < count; i++) { double a = Math.PI * 2 * i / count + offset; m_9236_().m_7106_(client ? spark() : DUST[kind()], m_20185_() + Math.cos(a) * radius, m_20186_() + height, m_20189_() + Math.sin(a) * radius, 0, client ? 0.025 : 0, 0); } }
    private void telegraph(double radius, double height, boolean special) {
        // The arbiter's normal attack draws the cone performImpact uses: 33 arc points across
        // ±acos(0.35), plus 11 points on each edge. Other attacks get a 48-point ring, and the
        // arbiter special adds a 5-block ring marking the spared zone.
        if (kind() == 1 && !special) { double facing = Math.toRadians(m_146908_()), cone = Math.acos(0.35); for (int i = 0; i <= 32; i++) { double a = facing - cone + 2 * cone * i / 32; m_9236_().m_7106_(DUST[1], m_20185_() - Math.sin(a) * radius, m_20186_() + height, m_20189_() + Math.cos(a) * radius, 0, 0, 0); } for (int side : new int[]{-1, 1}) { double a = facing + side * cone; for (int i = 1; i < 12; i++) { double d = radius * i / 12; m_9236_().m_7106_(DUST[1], m_20185_() - Math.sin(a) * d, m_20186_() + height, m_20189_() + Math.cos(a) * d, 0, 0, 0); } } }
        else { circle(radius, height, 48, 0, false); if (kind() == 1 && special) circle(5, 0.15, 24, 0, false); }
    }

    private void clientEffects() {
        String animation = animation();
        long age = (long) animationTicks(0);
        // A new name or start resets lastClientAge to -1, so thresholds fire once per animation.
        if (!animation.equals(lastClientAnimation) || animationStart() != lastClientStart) { lastClientAge = -1; lastClientAnimation = animation; lastClientStart = animationStart(); }
        if ("death".equals(animation)) {
            // Every third tick for 80 ticks, a spiral whose radius grows 0.025 per tick; at age 40
            // it is 2.0.
            if (age < 80 && f_19797_ % 3 == 0) circle(1 + age * 0.025, 1.5, 9, age * 0.1, true);
            // The burst fires once, on the first tick at age 65 or later.
            if (age >= 65 && lastClientAge < 65) for (int i = 0; i < 50; i++) m_9236_().m_7106_(spark(), m_20185_() + (f_19796_.m_188500_() - .5) * 5, m_20186_() + 1 + f_19796_.m_188500_() * 3, m_20189_() + (f_19796_.m_188500_() - .5) * 5, (f_19796_.m_188500_() - .5) * .12, .08, (f_19796_.m_188500_() - .5) * .12);
        } else if (BossCombatRules.isAttack(animation)) {
            int hit = BossCombatRules.hitTick(animation);
            boolean special = "special".equals(animation);
            double range = BossCombatRules.range(kind(), special);
            // Every fourth tick before the hit, the telegraph plus a small ring that grows from
            // 0.5 to 1.5 at the hit tick.
            if (age < hit && f_19797_ % 4 == 0) {
                telegraph(range, kind() == 0 ? 1.6 : 0.15, special);
                circle(0.5 + (double) age / hit, kind() == 1 ? 4.7 : 2.8, 7, age * 0.14, true);
            }
            if (age >= hit && age < hit + 14 && f_19797_ % 2 == 0) {
                // Example: range 10, six ticks past the hit gives growth 0.5 and radius 5; the
                // whale's special shrinks inward instead.
                double growth = (age - hit + 1) / 14.0;
                double radius = range * (kind() == 0 && special ? 1 - growth : growth);
                circle(radius, kind() == 0 ? 1.6 : 0.2, 40, age * 0.02, true);
                // Eight spokes 45 degrees apart along the colossus special's ring.
                if (special && kind() == 2) for (int i = 0; i < 8; i++) { double a = i * Math.PI / 4; m_9236_().m_7106_(ParticleTypes.f_123744_, m_20185_() + Math.cos(a) * radius, m_20186_() + 0.4, m_20189_() + Math.sin(a) * radius, 0, .18, 0); m_9236_().m_7106_(ParticleTypes.f_123762_, m_20185_() + Math.cos(a) * radius, m_20186_() + .5, m_20189_() + Math.sin(a) * radius, 0, .08, 0); }
            }
        } else if (f_19797_ % 6 == 0) circle(kind() == 1 ? 0.65 : 0.85, kind() == 1 ? 4.7 : kind() == 0 ? 1.6 : 3.2, 2, f_19797_ * 0.05, false);
        // Stored after all checks so this tick's thresholds compare against the previous age.
        lastClientAge = age;
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        String saved = tag.m_128461_("Animation");
        // Unknown names fall back to idle.
        if (!LOOPS.contains(saved) && !BossCombatRules.isAttack(saved) && !"death".equals(saved)) saved = "idle";
        // Health decides last: zero health forces death, and a saved death with health left
        // becomes idle.
        if (m_21223_() <= 0) saved = "death";
        if ("death".equals(saved) && m_21223_() > 0) saved = "idle";
        f_19804_.m_135381_(ANIMATION, saved);
        // The saved age is clamped to 0..duration and rebased on the current time. Example: age 30
        // at game time 5000 gives start 4970.
        int age = Mth.m_14045_(tag.m_128451_("BossAnimationAge"), 0, BossCombatRules.duration(saved));
        f_19804_.m_135381_(ANIMATION_START, m_9236_().m_46467_() - age);
        // Treats the impact as done if the age already passed hitTick, so reloading mid-attack
        // never hits twice.
        impactDone = tag.m_128471_("BossImpactDone") || (BossCombatRules.isAttack(saved) && age >= BossCombatRules.hitTick(saved));
        lastAttackAge = age;
        // A saved 0 still waits at least 20 ticks after loading.
        cooldown = Mth.m_14045_(tag.m_128451_("BossCooldown"), 20, 100);
        attackSequence = tag.m_128451_("BossAttackSequence");
        // Without a saved home, m_8119_ sets it on the first tick.
        if (tag.m_128441_("BossHomeX")) home = new Vec3(tag.m_128459_("BossHomeX"), tag.m_128459_("BossHomeY"), tag.m_128459_("BossHomeZ"));
        // The death counter resumes from the saved age, so m_6153_ still removes the entity at 80.
        if ("death".equals(saved)) { f_20890_ = true; f_20919_ = age; }
        // Same two calls as the constructor, made after super.m_7378_ has read the tag.
        m_20242_(true); m_21530_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("Animation", animation());
        // Saves the age, not the start game time, so load can rebase it on the current time.
        tag.m_128405_("BossAnimationAge", (int) animationTicks(0));
        tag.m_128379_("BossImpactDone", impactDone);
        tag.m_128405_("BossCooldown", cooldown);
        tag.m_128405_("BossAttackSequence", attackSequence);
        if (home != null) { tag.m_128347_("BossHomeX", home.f_82479_); tag.m_128347_("BossHomeY", home.f_82480_); tag.m_128347_("BossHomeZ", home.f_82481_); }
    }

    /**
     * Spawn packet comes from Forge's NetworkHooks.
     */
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
