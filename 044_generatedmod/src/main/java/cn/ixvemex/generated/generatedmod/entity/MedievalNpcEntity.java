/*
 * Runs a medieval NPC mob whose behaviour is driven by its MedievalRole: attributes, equipment,
 * auras, sunlight handling, spell choice and alliances all branch on that role. The update step
 * m_8024_ calls five helpers in a fixed order, and the spell helpers share the ironCaster state,
 * the nextSpellTick cooldown and the DATA_CASTING flag, which is synced so clients see casting.
 * Casting goes through IronSpellCompat first, and a built-in damage or effect stands in when a
 * cast cannot start or ends as failed. A guild knight can be hired with items, after which
 * FollowEmployerGoal and tickEmployerDefense tie it to that player until the staying flag is
 * toggled. Employer, staying flag, cooldown, kill count and known spells are written to and
 * restored from the entity tag.
 */
package cn.ixvemex.generated.generatedmod.entity;

import cn.ixvemex.generated.generatedmod.compat.IronSpellCompat;
import cn.ixvemex.generated.generatedmod.compat.ModCompat;
import cn.ixvemex.generated.generatedmod.registry.ModEntities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class MedievalNpcEntity extends PathfinderMob {
    /**
     * Both flags are registered against this class, and m_8097_ gives each a default of false, so
     * reads in isCastingSpell and isStaying work before any cast or hire.
     */
    private static final EntityDataAccessor<Boolean> DATA_CASTING = SynchedEntityData.m_135353_(MedievalNpcEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_STAYING = SynchedEntityData.m_135353_(MedievalNpcEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Fixed at construction; every branch in the class reads it, and a lesser vampire reaching
     * eight kills is swapped for a new entity rather than changing this field.
     */
    private final MedievalRole role;
    /**
     * One caster state per entity, created in the constructor and passed to every IronSpellCompat
     * call so a cast started in one update is advanced in the next.
     */
    private final IronSpellCompat.CasterState ironCaster;
    /**
     * Spell path names without the library prefix; filled lazily by ensureKnownSpells or restored
     * from the tag, and kept to entries of role.spellPool().
     */
    private final List<String> knownSpellPaths = new ArrayList<>();
    @Nullable private UUID employerId;
    /**
     * Counts down by one per update while no cast is active; zero means a new spell may be tried.
     */
    private int nextSpellTick;
    /**
     * Number of kills credited while this entity is a lesser vampire; the eighth one triggers the
     * promotion in m_214076_.
     */
    private int bloodRankKills;
    private boolean hasUsedSingleAttack;

    public MedievalNpcEntity(EntityType<? extends MedievalNpcEntity> type, Level level, MedievalRole role) {
        super(type, level);
        this.role = role;
        this.ironCaster = IronSpellCompat.createState(this);
        // Bosses get 180; others get spellLevel times 3 with a floor of 5, so spell level 4 gives
        // 12 and spell level 1 gives 5.
        this.f_21364_ = role.isBoss() ? 180 : Math.max(5, role.spellLevel() * 3);
    }

    /**
     * Builds one attribute set per role from its stats; the third value is a quarter of armor (12
     * armor gives 3.0), and the last is 0.9 for bosses, otherwise armor over 40 capped at 0.6 (12
     * armor gives 0.3, 30 or more gives 0.6).
     */
    public static AttributeSupplier.Builder createAttributes(MedievalRole role) {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, role.maxHealth())
                .m_22268_(Attributes.f_22284_, role.armor())
                .m_22268_(Attributes.f_22285_, Math.max(0.0, role.armor() / 4.0))
                .m_22268_(Attributes.f_22281_, role.attackDamage())
                .m_22268_(Attributes.f_22282_, role == MedievalRole.TEMPLAR_KNIGHT ? 1.2 : 0.35)
                .m_22268_(Attributes.f_22279_, role.movementSpeed())
                .m_22268_(Attributes.f_22277_, role.followRange())
                .m_22268_(Attributes.f_22278_, role.isBoss() ? 0.9 : Math.min(0.6, role.armor() / 40.0));
    }

    public MedievalRole role() { return role; }
    public boolean isCastingSpell() { return f_19804_.m_135370_(DATA_CASTING); }
    public boolean isHired() { return employerId != null; }
    @Nullable public UUID employerId() { return employerId; }
    public boolean isStaying() { return f_19804_.m_135370_(DATA_STAYING); }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_CASTING, false);
        f_19804_.m_135372_(DATA_STAYING, false);
    }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(0, new FloatGoal(this));
        f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.08, true));
        f_21345_.m_25352_(5, new FollowEmployerGoal(this, 1.15, 7.0f, 3.0f));
        f_21345_.m_25352_(7, new RandomStrollGoal(this, 0.85));
        f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 10.0f));
        f_21345_.m_25352_(9, new RandomLookAroundGoal(this));
        f_21346_.m_25352_(1, new HurtByTargetGoal(this, MedievalNpcEntity.class));
        // The target goal considers only entities for which FactionRelations.shouldAttack accepts
        // this NPC and the candidate; getting hurt by another MedievalNpcEntity is handled one
        // priority earlier.
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 8, true, false, target -> target != null && FactionRelations.shouldAttack(this, target)));
    }

    @Override
    protected void m_8024_() {
        // The helpers run in this order every update: spells are chosen before defense, so an
        // employer's attacker set as target is already the target when tickSpellCasting reads
        // m_5448_().
        super.m_8024_();
        ensureKnownSpells();
        tickEmployerDefense();
        tickRoleAura();
        tickVampireSunlight();
        tickSpellCasting();
    }

    // Hired NPCs fight whoever attacks their employer or whatever the employer attacks.
    private void tickEmployerDefense() {
        // Only runs on the server for a hired NPC; an employer who is not found in this level is
        // skipped without clearing employerId.
        if (employerId == null || !(m_9236_() instanceof ServerLevel level)) return;
        Player employer = level.m_46003_(employerId);
        if (employer == null) return;
        LivingEntity attacker = employer.m_21188_();
        // Squared distances are compared to avoid a square root, so 48 * 48 = 2304 means within 48
        // blocks; the first entity replaces any current target, while the second is used only when
        // no target is set.
        if (attacker != null && attacker.m_6084_() && !m_7307_(attacker) && m_20280_(attacker) < 48 * 48) {
            m_6710_(attacker);
        }
        LivingEntity threat = employer.m_21214_();
        if (m_5448_() == null && threat != null && threat.m_6084_() && !m_7307_(threat) && m_20280_(threat) < 48 * 48) {
            m_6710_(threat);
        }
    }

    private void tickRoleAura() {
        // Auras pulse only when f_19797_ is a multiple of 60, and their effects last 100 or 120,
        // so allies standing in range keep them without gaps.
        if (f_19797_ % 60 != 0) return;
        if (role == MedievalRole.KNIGHT_CAPTAIN) {
            // A captain affects only plain KNIGHT allies within 10, while a banner knight covers
            // every role for which isKnight() holds within 16 and adds a third effect.
            for (MedievalNpcEntity ally : alliedNpcs(10)) {
                if (ally.role == MedievalRole.KNIGHT) {
                    ally.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 100, 0, true, true));
                    ally.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 100, 0, true, true));
                }
            }
        } else if (role == MedievalRole.BANNER_KNIGHT) {
            for (MedievalNpcEntity ally : alliedNpcs(16)) {
                if (ally.role.isKnight()) {
                    ally.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 120, 1, true, true));
                    ally.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 120, 0, true, true));
                    ally.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 120, 0, true, true));
                }
            }
        } else if (role == MedievalRole.ELDER_VAMPIRE) {
            for (MedievalNpcEntity ally : alliedNpcs(14)) {
                if (ally.role.isVampire()) {
                    ally.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 100, 1, true, true));
                    ally.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 100, 0, true, true));
                }
            }
        }
    }

    /**
     * Inflates this entity's bounding box by radius on every side and keeps live entities other
     * than itself that m_7307_ counts as allied.
     */
    private List<MedievalNpcEntity> alliedNpcs(double radius) {
        AABB area = m_20191_().m_82400_(radius);
        return m_9236_().m_6443_(MedievalNpcEntity.class, area, entity -> entity != this && entity.m_6084_() && m_7307_(entity));
    }

    private void tickVampireSunlight() {
        // Checked on the server only, and only when f_19797_ is a multiple of 20.
        if (!role.isVampire() || m_9236_().f_46443_ || f_19797_ % 20 != 0) return;
        // A positive BloodDomainProtection value skips the sunlight check and drops by 20 per
        // check, so a value of 100 covers five checks; a value of 10 becomes -10 and the next
        // check runs normally.
        int protection = getPersistentData().m_128451_("BloodDomainProtection");
        if (protection > 0) {
            getPersistentData().m_128405_("BloodDomainProtection", protection - 20);
            return;
        }
        BlockPos eye = BlockPos.m_274561_(m_20185_(), m_20188_(), m_20189_());
        // Burns only when m_46461_() holds, the eye block passes m_45527_, and sky light there is
        // 12 or more; the elder gets 2 in m_20254_, other vampires 5.
        if (m_9236_().m_46461_() && m_9236_().m_45527_(eye) && m_9236_().m_45517_(LightLayer.SKY, eye) > 11) {
            m_20254_(role == MedievalRole.ELDER_VAMPIRE ? 2 : 5);
        }
    }

    private void tickSpellCasting() {
        // An active cast is advanced every update and the cooldown does not count down until it
        // ends.
        if (IronSpellCompat.isCasting(ironCaster)) {
            advanceCast();
            return;
        }
        if (nextSpellTick > 0) {
            nextSpellTick--;
            return;
        }
        // Only healer roles look for a wounded ally, and a found one always takes precedence over
        // attacking.
        LivingEntity supportTarget = role.isHealer() ? findWoundedAlly() : null;
        if (supportTarget != null) {
            castSupportSpell(supportTarget);
            return;
        }
        LivingEntity target = m_5448_();
        // An offensive spell needs a live target that m_142582_ accepts and that lies within
        // followRange; for a follow range of 24 the squared limit is 576.
        if (target == null || !target.m_6084_() || !m_142582_(target) || m_20280_(target) > role.followRange() * role.followRange()) {
            return;
        }
        castOffensiveSpell(target);
    }

    private void advanceCast() {
        forceLookAtSpellTarget();
        // DATA_CASTING mirrors whether the library still reports the cast as active after this
        // update.
        boolean active = IronSpellCompat.tick(ironCaster, this, m_5448_());
        f_19804_.m_135381_(DATA_CASTING, active);
        // When the cast ends, a spell the library marks as failed is consumed once and replaced by
        // the fallback effect on the current target.
        if (!active) {
            String failedSpell = IronSpellCompat.consumeFailedSpell(ironCaster);
            if (failedSpell != null) {
                applyFallbackOffense(m_5448_(), failedSpell);
            }
        }
    }

    /**
     * Turns toward the target and stops navigation every update of a cast, so the caster stands
     * still while casting.
     */
    private void forceLookAtSpellTarget() {
        LivingEntity target = m_5448_();
        if (target != null) {
            m_21563_().m_24960_(target, 30.0f, 30.0f);
        }
        m_21573_().m_26573_();
    }

    @Nullable
    private LivingEntity findWoundedAlly() {
        // Candidates are live allies below 72 percent health in a radius of 18 for the banner
        // knight and 13 for others.
        List<LivingEntity> candidates = m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82400_(role == MedievalRole.BANNER_KNIGHT ? 18 : 13), entity -> entity.m_6084_() && m_7307_(entity) && entity.m_21223_() < entity.m_21233_() * 0.72f);
        // Picks the lowest health ratio, so allies at 10/20 and 14/20 yield the first; with no
        // candidate the NPC heals itself only below 62 percent, else null.
        return candidates.stream().min(Comparator.comparingDouble(entity -> entity.m_21223_() / entity.m_21233_())).orElse(m_21223_() < m_21233_() * 0.62f ? this : null);
    }

    private void castSupportSpell(LivingEntity target) {
        // Tries the listed spells in order and uses the first one known; a healer knowing none of
        // them does nothing and leaves the cooldown untouched.
        String spellPath = firstKnown("greater_heal", "healing_circle", "cloud_of_regeneration", "heal", "fortify", "shield");
        if (spellPath == null) return;
        // The heal is applied directly, before and independent of the library cast: spell level 4
        // restores 3.0 + 4 * 1.25 = 8.0.
        float healing = 3.0f + role.spellLevel() * 1.25f;
        target.m_5634_(healing);
        // The effect lasts 80 + spellLevel * 8, so level 4 gives 112, and its amplifier rises to 1
        // from spell level 6.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 80 + role.spellLevel() * 8, role.spellLevel() >= 6 ? 1 : 0, true, true));
        if (spellPath.equals("shield") || spellPath.equals("fortify") || role == MedievalRole.HOSPITALER_KNIGHT) {
            // The extra effect's amplifier is spellLevel / 3 in integer division, so level 7 gives
            // 2.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 140, Math.max(0, role.spellLevel() / 3), true, true));
        }
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_144243_, SoundSource.NEUTRAL, 0.7f, 1.35f);
        // Spell level passed to the library is capped at 10.
        beginIronSpell(spellPath, Math.min(role.spellLevel(), 10));
        nextSpellTick = effectiveSpellCooldown();
    }

    private void castOffensiveSpell(LivingEntity target) {
        // Any known spell that isSupportSpell rejects counts as offensive.
        List<String> offensive = knownSpellPaths.stream().filter(candidate -> !isSupportSpell(candidate)).toList();
        // With no offensive spell the method returns before setting the cooldown, so the check
        // repeats next update.
        if (offensive.isEmpty()) return;
        // Chooses uniformly among offensive spells using the entity's random source.
        String path = offensive.get(m_217043_().m_188503_(offensive.size()));
        boolean started = beginIronSpell(path, Math.min(role.spellLevel(), 10));
        if (!started) {
            // The prefix makes the id match the form used for failed spells in advanceCast; the
            // fallback tests only substrings, so it behaves the same either way.
            applyFallbackOffense(target, "irons_spellbooks:" + path);
        }
        nextSpellTick = effectiveSpellCooldown();
    }

    /**
     * Protected so a subclass can change the cooldown; here it is the role's fixed value.
     */
    protected int effectiveSpellCooldown() {
        return role.spellCooldown();
    }

    private boolean beginIronSpell(String path, int level) {
        boolean started = IronSpellCompat.start(ironCaster, path, level, this, m_5448_());
        // The synced flag is set to the start result, so a refused start also clears any stale
        // casting state seen by clients.
        f_19804_.m_135381_(DATA_CASTING, started);
        if (started) {
            m_21011_(InteractionHand.MAIN_HAND, true);
        }
        return started;
    }

    // Simplified spell effect used when the spell library could not cast the spell.
    private void applyFallbackOffense(@Nullable LivingEntity target, String spellId) {
        if (target == null || !target.m_6084_()) return;
        // Damage is 3.0 + spellLevel * 0.8, so level 5 gives 7.0; fire-like ids deal 9.0 and set
        // fire, blood-like ids heal the caster by 7.0 * 0.65 = 4.55, and root ids apply two
        // effects instead of damage.
        float damage = 3.0f + role.spellLevel() * 0.8f;
        // Substring checks run in order, so an id containing both root and fire is treated as
        // root.
        if (spellId.contains("root")) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 4));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 1));
        } else if (spellId.contains("blood") || spellId.contains("siphoning") || spellId.contains("devour")) {
            target.m_6469_(m_269291_().m_269425_(), damage);
            m_5634_(damage * 0.65f);
        } else if (spellId.contains("fire") || spellId.contains("magma") || spellId.contains("blaze")) {
            target.m_6469_(m_269291_().m_269425_(), damage + 2.0f);
            target.m_20254_(5);
        } else {
            target.m_6469_(m_269291_().m_269425_(), damage);
        }
        if (m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(role.isVampire() ? ParticleTypes.f_123798_ : ParticleTypes.f_123809_, target.m_20185_(), target.m_20227_(0.55), target.m_20189_(), 14, 0.35, 0.6, 0.35, 0.08);
        }
    }

    /**
     * Any path containing heal counts, plus four exact names; healer selection and the offensive
     * filter both rely on this test.
     */
    private boolean isSupportSpell(String path) {
        return path.contains("heal") || path.equals("cloud_of_regeneration") || path.equals("fortify") || path.equals("shield") || path.equals("cleanse");
    }

    @Nullable
    private String firstKnown(String... paths) {
        for (String path : paths) if (knownSpellPaths.contains(path)) return path;
        return null;
    }

    // Picks the known spells with a shuffle seeded by the UUID, so each NPC always gets the same set.
    private void ensureKnownSpells() {
        if (!knownSpellPaths.isEmpty()) return;
        List<String> choices = new ArrayList<>(role.spellPool());
        // The seed is the two halves of the UUID XORed together, so the result does not depend on
        // the world's random state.
        RandomSource selectionRandom = RandomSource.m_216335_(m_20148_().getMostSignificantBits() ^ m_20148_().getLeastSignificantBits());
        // Fisher-Yates shuffle from the end: each position swaps with a random index from zero up
        // to itself.
        for (int index = choices.size() - 1; index > 0; index--) {
            int swap = selectionRandom.m_188503_(index + 1);
            String value = choices.get(index);
            choices.set(index, choices.get(swap));
            choices.set(swap, value);
        }
        // Takes the first spellCount entries of the shuffled pool, or the whole pool if it is
        // smaller.
        knownSpellPaths.addAll(choices.subList(0, Math.min(role.spellCount(), choices.size())));
        // A healer whose draw held no support spell has its first spell replaced by the pool's
        // first support spell, or heal if the pool has none.
        if (role.isHealer() && knownSpellPaths.stream().noneMatch(this::isSupportSpell)) {
            knownSpellPaths.set(0, role.spellPool().stream().filter(this::isSupportSpell).findFirst().orElse("heal"));
        }
    }

    /**
     * Fills the list first if needed and hands back an unmodifiable copy, so callers cannot change
     * the NPC's spells.
     */
    public List<String> knownSpellPaths() {
        ensureKnownSpells();
        return List.copyOf(knownSpellPaths);
    }

    @Override
    public boolean m_7327_(Entity target) {
        // Extra effects apply only when the base attack returned true.
        boolean hurt = super.m_7327_(target);
        if (hurt && role.isVampire()) {
            // Vampires heal a share of their attack damage on each hit: 0.55 for the elder, so 8
            // damage heals 4.4, and 0.30 for the lesser role.
            m_5634_((float) role.attackDamage() * (role == MedievalRole.ELDER_VAMPIRE ? 0.55f : 0.30f));
            if (target instanceof LivingEntity living) living.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 80, role == MedievalRole.ELDER_VAMPIRE ? 1 : 0));
        }
        // Templars deal a further 7.0 and set fire only on targets FactionRelations.isUndead
        // accepts; f_19802_ is zeroed first so that second m_6469_ call follows straight after the
        // first hit.
        if (hurt && role == MedievalRole.TEMPLAR_KNIGHT && target instanceof LivingEntity living && FactionRelations.isUndead(living)) {
            living.f_19802_ = 0;
            living.m_6469_(m_269291_().m_269425_(), 7.0f);
            living.m_20254_(3);
        }
        return hurt;
    }

    // A lesser vampire turns into an elder vampire after enough kills.
    @Override
    public boolean m_214076_(ServerLevel level, LivingEntity victim) {
        boolean result = super.m_214076_(level, victim);
        // Pre-increment means the eighth kill, counted across saves through BloodRankKills,
        // creates the elder.
        if (role == MedievalRole.LESSER_VAMPIRE && ++bloodRankKills >= 8) {
            MedievalNpcEntity elder = ModEntities.ELDER_VAMPIRE.get().m_20615_(level);
            if (elder != null) {
                elder.m_7678_(m_20185_(), m_20186_(), m_20189_(), m_146908_(), m_146909_());
                // Keeps the health ratio, so a lesser vampire at 15 of 30 becomes an elder at half
                // of its own maximum, never below 1.0.
                elder.m_21153_(Math.max(1.0f, elder.m_21233_() * m_21223_() / m_21233_()));
                elder.m_21530_();
                level.m_7967_(elder);
                level.m_8767_(ParticleTypes.f_123746_, m_20185_(), m_20227_(0.6), m_20189_(), 45, 0.8, 1.2, 0.8, 0.08);
                // The old entity is handled by m_146870_ only when the new one was created; if
                // ModEntities returns null the kill count keeps rising and the promotion is
                // retried on each later kill.
                m_146870_();
            }
        }
        return result;
    }

    @Override
    public boolean m_7307_(Entity other) {
        // The employer is always an ally, which keeps hired knights from targeting them through
        // the faction rules.
        if (super.m_7307_(other)) return true;
        if (other instanceof Player player && employerId != null && employerId.equals(player.m_20148_())) return true;
        MedievalFaction own = role.faction();
        MedievalFaction theirs = FactionRelations.factionOf(other);
        // Neutral NPCs ally only with other neutral MedievalNpcEntity instances, and this check
        // runs before the holy alliance rule.
        if (own == MedievalFaction.NEUTRAL) return other instanceof MedievalNpcEntity npc && npc.role.faction() == MedievalFaction.NEUTRAL;
        if (own.isHolyAlliance() && theirs.isHolyAlliance()) return true;
        // Otherwise two holy alliance factions are allies, and any other pair only when the
        // factions match.
        return own == theirs;
    }

    /**
     * Vampire roles report f_21641_ and all others f_21640_.
     */
    @Override public MobType m_6336_() { return role.isVampire() ? MobType.f_21641_ : MobType.f_21640_; }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        if (role == MedievalRole.GUILD_KNIGHT) {
            // Hiring needs an unhired guild knight and at least 12 of f_42616_ in the hand; the
            // items are kept only when the player's f_35937_ ability is set.
            if (employerId == null && held.m_150930_(Items.f_42616_) && held.m_41613_() >= 12) {
                if (!player.m_150110_().f_35937_) held.m_41774_(12);
                employerId = player.m_20148_();
                // The m_21530_ call and the reset of the staying flag make the new hire start out
                // following.
                m_21530_();
                f_19804_.m_135381_(DATA_STAYING, false);
                m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12509_, SoundSource.NEUTRAL, 1.0f, 1.0f);
                player.m_5661_(Component.m_237110_("message.custom_world_planner.guild_hired", m_5446_()), true);
                return InteractionResult.m_19078_(m_9236_().f_46443_);
            }
            // Only the employer, with an empty hand, can toggle staying; stopping navigation makes
            // a stay order take effect at once.
            if (employerId != null && employerId.equals(player.m_20148_()) && held.m_41619_()) {
                boolean stay = !f_19804_.m_135370_(DATA_STAYING);
                f_19804_.m_135381_(DATA_STAYING, stay);
                m_21573_().m_26573_();
                player.m_5661_(Component.m_237115_(stay ? "message.custom_world_planner.guild_stay" : "message.custom_world_planner.guild_follow"), true);
                return InteractionResult.m_19078_(m_9236_().f_46443_);
            }
        }
        // Any other empty-handed click shows the role's spell level and known spells joined with
        // the character 、.
        if (held.m_41619_()) {
            player.m_5661_(Component.m_237110_("message.custom_world_planner.inspect_spells", m_5446_(), role.spellLevel(), String.join("、", knownSpellPaths())), false);
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        return super.m_6071_(player, hand);
    }

    @Override
    protected void m_213945_(RandomSource random, DifficultyInstance difficulty) {
        super.m_213945_(random, difficulty);
        // Each role gets a weapon by id with a vanilla fallback, four armor pieces, which may also
        // be looked up through ModCompat, and an optional shield.
        switch (role) {
            case VILLAGE_GUARD -> equip("minecraft:iron_sword", Items.f_42383_, Items.f_42464_, Items.f_42465_, Items.f_42466_, Items.f_42471_, true);
            case KNIGHT -> equip("iceandfire:silver_sword", Items.f_42383_, Items.f_42468_, Items.f_42469_, Items.f_42470_, Items.f_42471_, true);
            case KNIGHT_CAPTAIN -> equip("iceandfire:dragonbone_sword", Items.f_42388_, Items.f_42472_, Items.f_42469_, Items.f_42470_, Items.f_42475_, true);
            case BANNER_KNIGHT -> equip("irons_spellbooks:truthseeker", Items.f_42388_, Items.f_42476_, Items.f_42473_, Items.f_42474_, Items.f_42475_, true);
            case TEMPLAR_KNIGHT -> equip("irons_spellbooks:spellbreaker", Items.f_42388_, Items.f_42468_, Items.f_42473_, Items.f_42470_, Items.f_42471_, true);
            case HOSPITALER_KNIGHT -> equip("irons_spellbooks:truthseeker", Items.f_42383_, Items.f_42464_, Items.f_42469_, Items.f_42466_, Items.f_42471_, true);
            case RANGER_KNIGHT -> equip("iceandfire:dragonbone_sword", Items.f_42383_, Items.f_42407_, Items.f_42408_, Items.f_42466_, Items.f_42463_, false);
            case GUILD_KNIGHT -> equip("iceandfire:silver_sword", Items.f_42383_, Items.f_42464_, Items.f_42469_, Items.f_42466_, Items.f_42471_, true);
            case LESSER_VAMPIRE -> equip("irons_spellbooks:blood_staff", Items.f_42383_, ModCompat.item("vampirism:vampire_armor_helmet", Items.f_42407_), ModCompat.item("vampirism:vampire_cloak_black_red", Items.f_42408_), ModCompat.item("vampirism:vampire_clothing_legs", Items.f_42462_), ModCompat.item("vampirism:vampire_armor_boots", Items.f_42463_), false);
            case ELDER_VAMPIRE -> equip("irons_spellbooks:blood_staff", Items.f_42388_, ModCompat.item("vampirism:vampire_armor_helmet", Items.f_42480_), ModCompat.item("vampirism:vampire_armor_chestplate", Items.f_42481_), ModCompat.item("vampirism:vampire_armor_leggings", Items.f_42482_), ModCompat.item("vampirism:vampire_armor_boots", Items.f_42483_), false);
            case VAMPIRE_HUNTER -> equip("vampirism:hunter_axe", Items.f_42391_, ModCompat.item("vampirism:hunter_hat_head", Items.f_42407_), ModCompat.item("vampirism:hunter_coat_chest", Items.f_42408_), ModCompat.item("vampirism:hunter_coat_legs", Items.f_42462_), ModCompat.item("vampirism:hunter_coat_feet", Items.f_42463_), false);
            case MISSIONARY -> equip("irons_spellbooks:blood_staff", Items.f_42430_, ModCompat.item("irons_spellbooks:priest_helmet", Items.f_42476_), ModCompat.item("irons_spellbooks:priest_chestplate", Items.f_42477_), ModCompat.item("irons_spellbooks:priest_leggings", Items.f_42478_), ModCompat.item("irons_spellbooks:priest_boots", Items.f_42479_), false);
            case CORRUPTED_POPE -> equip("irons_spellbooks:pyrium_staff", Items.f_42393_, ModCompat.item("irons_spellbooks:priest_helmet", Items.f_42480_), ModCompat.item("irons_spellbooks:paladin_chestplate", Items.f_42481_), ModCompat.item("irons_spellbooks:priest_leggings", Items.f_42482_), ModCompat.item("irons_spellbooks:priest_boots", Items.f_42483_), false);
        }
    }

    /**
     * A weapon id that ModCompat cannot resolve gives fallbackWeapon, and a false shield flag
     * leaves the offhand empty.
     */
    private void equip(String weaponId, Item fallbackWeapon, Item helmet, Item chest, Item legs, Item boots, boolean shield) {
        m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModCompat.item(weaponId, fallbackWeapon)));
        m_8061_(EquipmentSlot.OFFHAND, shield ? new ItemStack(Items.f_42740_) : ItemStack.f_41583_);
        m_8061_(EquipmentSlot.HEAD, new ItemStack(helmet));
        m_8061_(EquipmentSlot.CHEST, new ItemStack(chest));
        m_8061_(EquipmentSlot.LEGS, new ItemStack(legs));
        m_8061_(EquipmentSlot.FEET, new ItemStack(boots));
        // Every slot gets a drop chance of 0.0 for bosses and 0.04 for other roles.
        for (EquipmentSlot slot : EquipmentSlot.values()) m_21409_(slot, role.isBoss() ? 0.0f : 0.04f);
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, data, tag);
        ensureKnownSpells();
        // Runs after super so the role's maximum health attribute already applies, and the spell
        // list is fixed before any update needs it.
        m_21153_(m_21233_());
        return result;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Employer is omitted when unhired, which is how loading tells the two states apart.
        if (employerId != null) tag.m_128362_("Employer", employerId);
        tag.m_128379_("Staying", isStaying());
        tag.m_128405_("NextSpellTick", nextSpellTick);
        tag.m_128405_("BloodRankKills", bloodRankKills);
        ListTag spells = new ListTag();
        for (String path : knownSpellPaths) spells.add(StringTag.m_129297_(path));
        tag.m_128365_("KnownSpells", spells);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        employerId = tag.m_128403_("Employer") ? tag.m_128342_("Employer") : null;
        f_19804_.m_135381_(DATA_STAYING, tag.m_128471_("Staying"));
        // Negative stored values are clamped to zero.
        nextSpellTick = Math.max(0, tag.m_128451_("NextSpellTick"));
        bloodRankKills = Math.max(0, tag.m_128451_("BloodRankKills"));
        knownSpellPaths.clear();
        // Type 8 is the NBT string tag type, so entries of any other type are not read.
        ListTag spells = tag.m_128437_("KnownSpells", 8);
        for (int index = 0; index < spells.size(); index++) {
            String path = spells.m_128778_(index);
            // Spells not in the role's pool and duplicates are dropped; if none remain,
            // ensureKnownSpells rebuilds the same UUID-seeded set on the next update.
            if (role.spellPool().contains(path) && !knownSpellPaths.contains(path)) knownSpellPaths.add(path);
        }
    }

    /**
     * The distance argument is ignored: only unhired rangers and lesser vampires return true.
     */
    public boolean m_6785_(double distance) { return !isHired() && (role == MedievalRole.RANGER_KNIGHT || role == MedievalRole.LESSER_VAMPIRE); }
    public boolean isCasting() { return IronSpellCompat.isCasting(ironCaster); }
    /**
     * Cancels through the library and clears the synced flag in the same call, so clients stop
     * showing the cast.
     */
    public void cancelCast() { IronSpellCompat.cancel(ironCaster, this); f_19804_.m_135381_(DATA_CASTING, false); }

    public boolean setTeleportLocationBehindTarget(int distance) {
        LivingEntity target = m_5448_();
        if (target == null) return false;
        // Reverses the target's m_20252_ direction and scales it by distance, so distance 3 gives
        // a point 3 blocks behind where the target faces.
        Vec3 behind = target.m_20252_(1.0F).m_82541_().m_82490_(-distance).m_82549_(target.m_20182_());
        BlockPos destination = BlockPos.m_274561_(behind.f_82479_, behind.f_82480_, behind.f_82481_);
        // Moves only when both the destination block and the one above it pass m_60795_, and
        // returns false otherwise.
        if (m_9236_().m_8055_(destination).m_60795_() && m_9236_().m_8055_(destination.m_7494_()).m_60795_()) {
            m_6021_(behind.f_82479_, behind.f_82480_, behind.f_82481_);
            return true;
        }
        return false;
    }

    public void setBurningDashDirectionData() {
        LivingEntity target = m_5448_();
        if (target != null) {
            // Velocity points straight at the target with length 1.35, and f_19812_ is set to true
            // after it.
            m_20256_(target.m_20182_().m_82546_(m_20182_()).m_82541_().m_82490_(1.35));
            f_19812_ = true;
        }
    }

    /**
     * Walks the hired NPC after its employer, teleporting when it falls too far behind, and gives
     * way whenever the staying flag is set.
     */
    private static final class FollowEmployerGoal extends Goal {
        private final MedievalNpcEntity mob;
        private final double speed;
        private final float startDistance;
        private final float stopDistance;
        @Nullable private Player employer;
        private int recalc;

        private FollowEmployerGoal(MedievalNpcEntity mob, double speed, float startDistance, float stopDistance) {
            this.mob = mob;
            this.speed = speed;
            this.startDistance = startDistance;
            this.stopDistance = stopDistance;
            // Claiming MOVE and LOOK keeps other goals that claim those flags from running at the
            // same time.
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            // Looks the employer up again on each start check and starts only beyond
            // startDistance, 7 blocks here, against a player for whom m_5833_() is false.
            if (mob.employerId == null || mob.isStaying() || !(mob.m_9236_() instanceof ServerLevel level)) return false;
            employer = level.m_46003_(mob.employerId);
            return employer != null && !employer.m_5833_() && mob.m_20280_(employer) > startDistance * startDistance;
        }

        @Override
        public boolean m_8045_() {
            // Keeps running until within stopDistance, 3 blocks, so the gap between 7 and 3 stops
            // the goal from starting and stopping every update.
            return employer != null && employer.m_6084_() && !mob.isStaying() && mob.m_20280_(employer) > stopDistance * stopDistance;
        }

        @Override
        public void m_8041_() {
            // Dropping the employer and stopping navigation leave no path or player reference
            // behind once following ends.
            employer = null;
            mob.m_21573_().m_26573_();
        }

        @Override
        public void m_8037_() {
            if (employer == null) return;
            // The look call runs every update, but pathing is redone only when recalc counts down
            // to zero, once every 10 updates; it starts at zero, so the first update paths at
            // once.
            mob.m_21563_().m_24960_(employer, 10.0f, mob.m_8132_());
            if (--recalc > 0) return;
            recalc = 10;
            // Too far behind: teleport just behind the employer instead of pathing.
            if (mob.m_20280_(employer) > 30 * 30) {
                // Beyond 30 blocks (900 squared) the NPC is placed 2 blocks back along the
                // employer's m_20154_ direction, with no check of the blocks there.
                Vec3 pos = employer.m_20182_().m_82549_(employer.m_20154_().m_82490_(-2.0));
                mob.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            } else {
                mob.m_21573_().m_5624_(employer, speed);
            }
        }
    }
}
