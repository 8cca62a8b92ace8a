/*
 * Runs a boss mob whose fight is driven by synced data: an encounter state (dormant, waking,
 * active), a phase, an action id with its age, a cast origin and direction, and twisted, friendly,
 * echo and awakened flags. On the server, m_8119_ updates boss-bar membership, echo lifetime,
 * tentacles, cooldowns and regeneration, then advances the running action through tickAction.
 * CombatGoal picks each new action and starts it with begin, which fixes the aim, cast data and
 * per-action state that the tick methods then read. Damage passes the filters in m_6469_ before
 * m_6475_ applies it and may switch phase; m_7380_ and m_7378_ save and restore the state.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Netsha boss entity: encounter states, two phases, and the twisted,
 * friendly, echo and hidden forms.
 */
public class NetshaEntity extends Monster {
    /**
     * Value of f_19797_ when the last impact event arrived, and how strong it was; m_7822_ sets
     * both when event byte 60 or 61 is received, 0.55 for 60 and 1 for 61. The starting value of
     * -100 places the default impact well before tick 0.
     */
    public int impactTick = -100;
    /**
     * Action age at which the current slam touched down, synced through entity data; begin resets
     * it to -1 for every new action and tickSlam writes the landing age, so -1 means the slam is
     * still airborne or no slam is running.
     */
    private static final EntityDataAccessor<Integer> SLAM_LAND_AGE = SynchedEntityData.m_135353_(
            NetshaEntity.class, EntityDataSerializers.f_135028_);
    public float impactStrength;

    public int slamLandAge() {
        return f_19804_.m_135370_(SLAM_LAND_AGE);
    }

    /** Slam animation time: capped while airborne, continuing after landing. */
    public float slamAnimationTime(float partialTicks) {
        // While airborne the value rises by age / 20 and stops at 1.35, reached at age 27. After
        // landing it jumps to 1.6 and grows by the ticks since landing / 20, capping at 3.2 once
        // 32 ticks have passed, the same 32 ticks m_8119_ waits before ending a landed slam.
        // Example: landing at age 30, then age 40 with partialTicks 0 gives 1.6 + 10 / 20 = 2.1.
        float age = actionAge() + partialTicks;
        int land = slamLandAge();
        if (land < 0) {
            return Math.min(age / 20f, 1.35f);
        }
        return Math.min(3.2f, 1.6f + Math.max(0f, age - land) / 20f);
    }

    /**
     * Receives the event bytes sent by impact: 60 marks a light impact and 61 a heavy one. Every
     * other byte, including the 2 sent by farewellStrike, falls through to super.
     */
    @Override
    public void m_7822_(byte event) {
        if (event == 60 || event == 61) {
            impactTick = f_19797_;
            impactStrength = event == 61 ? 1f : 0.55f;
        } else super.m_7822_(event);
    }

    // Hidden fights and echoes only send impact events to nearby enemies.
    private void impact(boolean heavy) {
        // Heavy impacts use byte 61 and light ones 60, matching the two strengths set in m_7822_.
        byte event = (byte) (heavy ? 61 : 60);
        // Outside a hidden fight or echo, or on a non-server level, the event goes out through
        // m_7605_. Otherwise a packet goes to each server player that passes combatEnemy and whose
        // m_20280_ value is under 1024; that is the squared form used with 24 * 24 elsewhere, so
        // the limit is 32 blocks.
        if (!(hiddenCombat() || echo()) || !(m_9236_() instanceof ServerLevel server)) {
            m_9236_().m_7605_(this, event);
            return;
        }
        var packet = new ClientboundEntityEventPacket(this, event);
        for (ServerPlayer player : server.m_6907_()) {
            if (combatEnemy(player) && m_20280_(player) < 1024) {
                player.f_8906_.m_9829_(packet);
            }
        }
    }

    /** Friendly Netsha is allied with players and companions; otherwise faction rules apply. */
    @Override
    public boolean m_7307_(Entity other) {
        // A friendly Netsha counts itself, every player and any entity
        // WarFactions.friendlyCompanion accepts as allies, and nothing else; a hostile one asks
        // WarFactions.allies and then the inherited check.
        if (friendly()) {
            return other == this || other instanceof Player || WarFactions.friendlyCompanion(other);
        }
        return WarFactions.allies(this, other) || super.m_7307_(other);
    }

    /**
     * Phase is 1 or 2; m_7378_ reads any stored value other than 2 as 1, and a change to PHASE or
     * ECHO triggers m_6210_ in m_7350_.
     */
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.m_135353_(
            NetshaEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Current action id, 0 when idle. As handled in tickAction: 1 phase change, 2 block, 3 wave, 4
     * sword array or summon with poison field, 5 cleave, 6 devour, 7 waking, 8 charge, 9
     * grab-and-throw, 10 slam, 11 sword throw.
     */
    private static final EntityDataAccessor<Integer> ACTION = SynchedEntityData.m_135353_(
            NetshaEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Incremented by begin each time an action starts, so two consecutive actions with the same id
     * still differ in this value.
     */
    private static final EntityDataAccessor<Integer> SEQUENCE = SynchedEntityData.m_135353_(
            NetshaEntity.class, EntityDataSerializers.f_135028_);
    // Increments each time an action begins.
    public int sequence() {
        return f_19804_.m_135370_(SEQUENCE);
    }

    // Charge timing and speed by phase.
    public int chargeStart() {
        // Age at which tickCharge starts moving; movement then lasts 18 ticks, so phase 2 moves
        // during ages 22 to 39 and phase 1 during ages 18 to 35.
        return phase() == 2 ? 22 : 18;
    }
    public double chargeSpeed() {
        // Distance per tick while charging, which tickCharge splits into four quarter steps.
        return phase() == 2 ? 1.05 : 0.8;
    }
    public double chargeReach() {
        // Lane length drawn in the charge telegraph: speed times the 18 moving ticks, 0.8 * 18 =
        // 14.4 blocks in phase 1 and 1.05 * 18 = 18.9 in phase 2, reached only if nothing blocks
        // the path.
        return chargeSpeed() * 18;
    }
    /**
     * Ticks since the current action began; m_8119_ increments it before calling tickAction, so
     * tickAction first sees age 1.
     */
    private static final EntityDataAccessor<Integer> ACTION_AGE = SynchedEntityData.m_135353_(
            NetshaEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Action age at which a devour let its victim go, or found nobody to grab at age 20; -1
     * otherwise, reset by begin for each action.
     */
    private static final EntityDataAccessor<Integer> DEVOUR_RELEASE = SynchedEntityData.m_135353_(
            NetshaEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Position the current action was cast from, captured by begin; wave branches and the charge
     * lane are laid out from this point even after Netsha moves.
     */
    private static final EntityDataAccessor<Vector3f> CAST_ORIGIN = SynchedEntityData.m_135353_(
            NetshaEntity.class, EntityDataSerializers.f_268676_);
    /**
     * Horizontal unit direction of the current action, set by begin toward the aim, or by wake and
     * m_7378_ from the rest yaw; the default (0, 0, 1) comes from m_8097_.
     */
    private static final EntityDataAccessor<Vector3f> CAST_DIRECTION = SynchedEntityData.m_135353_(
            NetshaEntity.class, EntityDataSerializers.f_268676_);

    // 0 dormant, 1 waking, 2 active.
    private static final EntityDataAccessor<Integer> ENCOUNTER = SynchedEntityData.m_135353_(
            NetshaEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Yaw an inactive Netsha keeps facing, captured on its first server update while not active,
     * or loaded from NetshaRestYaw.
     */
    private static final EntityDataAccessor<Float> REST_YAW = SynchedEntityData.m_135353_(
            NetshaEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Set by makeFriendly; a friendly Netsha uses the summoner-based rules in combatEnemy and
     * CombatGoal, and its boss bar flag stays false.
     */
    private static final EntityDataAccessor<Boolean> FRIENDLY = SynchedEntityData.m_135353_(
            NetshaEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Chooses between the two variants of action 4. begin always clears it, so callers that want
     * the sword array set it after begin(4), never before.
     */
    private static final EntityDataAccessor<Boolean> ARRAY_CAST = SynchedEntityData.m_135353_(
            NetshaEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Set by makeTwisted, makeFriendlyTwisted, liberatedAppearance and m_7378_; it raises most
     * ranges, counts and damage values in the combat code and enables tentacles.
     */
    private static final EntityDataAccessor<Boolean> TWISTED = SynchedEntityData.m_135353_(
            NetshaEntity.class, EntityDataSerializers.f_135035_);
    // True while any thrown sword is in flight.
    private static final EntityDataAccessor<Boolean> SWORD_AWAY = SynchedEntityData.m_135353_(
            NetshaEntity.class, EntityDataSerializers.f_135035_);
    /** Hidden-boss state; max health then comes from HIDDEN_MAX. */
    private static final EntityDataAccessor<Boolean> AWAKENED = SynchedEntityData.m_135353_(
            NetshaEntity.class, EntityDataSerializers.f_135035_);
    /** Shows the awakened look on a liberated companion. */
    private static final EntityDataAccessor<Boolean> META_COMPANION = SynchedEntityData.m_135353_(
            NetshaEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Maximum health returned for attribute f_22276_ while awakened: 10000 for a final-departure
     * or combat-only fight, 1000 otherwise, which is also the m_8097_ default.
     */
    private static final EntityDataAccessor<Float> HIDDEN_MAX = SynchedEntityData.m_135353_(
            NetshaEntity.class, EntityDataSerializers.f_135029_);
    public boolean awakened() { return f_19804_.m_135370_(AWAKENED); }
    private static final EntityDataAccessor<Boolean> ECHO = SynchedEntityData.m_135353_(
            NetshaEntity.class, EntityDataSerializers.f_135035_);
    /** A temporary copy bound to a parent Netsha. */
    public boolean echo() { return f_19804_.m_135370_(ECHO); }
    /** Turns this entity into a 500-health echo of the owner that expires after 1200 ticks. */
    public void makeEcho(NetshaEntity owner, int variant) {
        // Clearing AWAKENED and TWISTED makes m_21133_ return the stored attribute again, so the
        // 500 set below becomes the maximum; ENCOUNTER 2 skips the wake-up, and the echo is scaled
        // by 0.62 in m_6972_ once m_6210_ runs.
        f_19804_.m_135381_(ECHO, true);
        f_19804_.m_135381_(AWAKENED, false);
        f_19804_.m_135381_(TWISTED, false);
        f_19804_.m_135381_(PHASE, variant == 2 ? 2 : 1);
        f_19804_.m_135381_(ENCOUNTER, 2);
        f_19804_.m_135381_(ACTION, 0);
        m_21051_(Attributes.f_22276_).m_22100_(500);
        m_21153_(500);
        f_21364_ = 0;
        // The owner UUID lets combatEnemy and m_8119_ consult the parent; HiddenEchoLife starts at
        // 1200 and m_8119_ counts it down until the echo is discarded at 0. NetshaFormalBoss is
        // cleared so the echo never counts as the formal boss in hiddenCombat.
        getPersistentData().m_128362_("HiddenEchoOwner", owner.m_20148_());
        getPersistentData().m_128405_("HiddenEchoLife", 20 * 60);
        getPersistentData().m_128379_("NetshaFormalBoss", false);
        // The echo's bar gets m_7706_ and a false m_8321_ flag; m_8119_ keeps the flag false
        // because its expression excludes echoes.
        bossEvent.m_7706_();
        bossEvent.m_8321_(false);
        // Variant 2 and every other variant get different names, matching the phase chosen above;
        // the echo then takes over the owner's current target, which m_6710_ still filters through
        // combatEnemy.
        m_6593_(ModText.component(variant == 2 ? "破碎的记忆" : "消逝的记忆"));
        m_6710_(owner.m_5448_());
        m_6210_();
    }

    /** True for the standalone meta battle. */
    public boolean combatOnlyMeta() {
        return getPersistentData().m_128471_("NetshaCombatOnlyMeta");
    }

    /** Awakened hidden fight: the combat-only battle or the formal boss in the boss realm. */
    public boolean hiddenCombat() {
        // && binds tighter than ||, so combatOnlyMeta alone is enough, while the NetshaFormalBoss
        // flag counts only when the level's dimension key equals RealmTravel.BOSS. Echoes and
        // friendly forms never qualify.
        return awakened() && !echo() && !friendly()
                && (combatOnlyMeta() || getPersistentData().m_128471_("NetshaFormalBoss")
                && m_9236_().m_46472_().equals(RealmTravel.BOSS));
    }
    /** Hidden fight that is part of the final departure or the combat-only battle. */
    public boolean metaCombat() {
        // Every meta fight is also a hidden fight; the extra condition is the combat-only battle
        // or the NetshaFinalDeparture flag.
        return hiddenCombat() && (combatOnlyMeta()
                || getPersistentData().m_128471_("NetshaFinalDeparture"));
    }

    /** Sets up the combat-only meta battle against the given player. */
    public void prepareCombatOnlyMeta(ServerPlayer participant) {
        // The persistent flags go in first and NetshaFinalDeparture is removed; makeTwisted(false)
        // leaves the realm data alone, returns early if already twisted, and when it runs drops
        // the encounter to 0, which the ENCOUNTER 2 below undoes.
        getPersistentData().m_128379_("NetshaCombatOnlyMeta", true);
        getPersistentData().m_128362_("NetshaCombatOnlyOwner", participant.m_20148_());
        getPersistentData().m_128379_("NetshaFormalBoss", false);
        getPersistentData().m_128473_("NetshaFinalDeparture");
        makeTwisted(false);
        // HIDDEN_MAX and AWAKENED are set before the health refill, so the refill uses the 10000
        // maximum described on AWAKENED; equipTwistedBlade then picks the boss sword because
        // metaAppearance is now true.
        f_19804_.m_135381_(HIDDEN_MAX, 10000f);
        f_19804_.m_135381_(AWAKENED, true);
        m_21153_(m_21233_());
        m_21051_(Attributes.f_22281_).m_22100_(48);
        equipTwistedBlade();
        f_19804_.m_135381_(ENCOUNTER, 2);
        m_6593_(Component.m_237113_("Netsha · META"));
        bossEvent.m_6451_(BossEvent.BossBarColor.PURPLE);
        f_21364_ = 0;
        // Only this participant's UUID passes the metaVictor exception in combatEnemy and the
        // owner check in canSeeBossBar.
        m_6710_(participant);
    }
    /** Starts a cleave when idle in the hidden fight. */
    public void hiddenBackstrike() {
        // Skipped while any other action runs or a thrown sword is still in flight, so it never
        // interrupts an ongoing action.
        if (hiddenCombat() && action() == 0 && !swordAway()) {
            begin(5);
        }
    }
    /** Awakened or companion meta look. */
    public boolean metaAppearance() {
        return awakened() || f_19804_.m_135370_(META_COMPANION);
    }
    public void liberatedAppearance() {
        // META_COMPANION is set before equipTwistedBlade so metaAppearance already selects the
        // boss sword; phase 2 gives the larger size from m_6972_ once m_6210_ runs.
        f_19804_.m_135381_(META_COMPANION, true);
        f_19804_.m_135381_(TWISTED, true);
        f_19804_.m_135381_(PHASE, 2);
        equipTwistedBlade();
        m_6210_();
    }
    @Override public double m_21133_(Attribute attribute) {
        // Only reads of attribute f_22276_ are redirected, and only while awakened; every other
        // attribute and every non-awakened form use the stored attribute values.
        return attribute == Attributes.f_22276_ && awakened() ? f_19804_.m_135370_(HIDDEN_MAX)
                : super.m_21133_(attribute);
    }
    /** Final-departure strike: takes a tenth of max health. */
    boolean farewellStrike(ServerPlayer player) {
        // Applies only in an active meta fight while m_6084_ holds, and only for players
        // FinalDeparture.battleMember accepts; returns false otherwise so the caller knows nothing
        // happened.
        if (!metaCombat() || !active() || !m_6084_() || !FinalDeparture.battleMember(this, player)) return false;
        // Removes a tenth of max health, floored at 0: with max 10000, health 2500 becomes 1500
        // and health 800 becomes 0.
        float after = Math.max(0, m_21223_() - m_21233_() / 10);
        m_6598_(player);
        m_6703_(player);
        // Resetting undamagedTicks and lastDamageGameTime stops the out-of-combat regeneration in
        // m_8119_, as real damage through m_6475_ does.
        undamagedTicks = 0;
        lastDamageGameTime = m_9236_().m_46467_();
        m_21153_(after);
        f_20916_ = 10;
        // Byte 2 is neither 60 nor 61, so m_7822_ passes it to super.
        m_9236_().m_7605_(this, (byte) 2);
        // At zero health m_6667_ runs with a source attributed to the player; that method returns
        // early when f_20890_ stays false after its super call, and in that case health is put
        // back to 1 here.
        if (after <= 0) {
            m_6667_(m_269291_().m_269075_(player));
            if (!f_20890_) m_21153_(1);
        }
        return true;
    }
    /** Awakens the hidden boss when the final departure or the hidden event allows it. */
    public void awakenHidden() {
        // Leaves awakened, echo, friendly and archive-watcher entities alone and needs a server
        // level. The last two conditions group as (!finalDeparture && !isHidden), so either the
        // NetshaFinalDeparture flag or AwakeningEvents.isHidden is enough.
        if (awakened() || echo() || friendly()
                || getPersistentData().m_128471_("NetshaArchiveWatcher")
                || !(m_9236_() instanceof ServerLevel server)
                || !getPersistentData().m_128471_("NetshaFinalDeparture")
                && !AwakeningEvents.isHidden(server.m_7654_())) return;
        // makeTwisted() with story true may mark the boss realm as twisted; when it runs it also
        // resets the encounter to dormant, so the awakened boss rests until something wakes it.
        makeTwisted();
        // m_7378_ recomputes HIDDEN_MAX on load from the same NetshaFinalDeparture flag (or
        // combatOnlyMeta), so this 10000 / 1000 choice holds after a reload.
        f_19804_.m_135381_(HIDDEN_MAX, getPersistentData().m_128471_("NetshaFinalDeparture") ? 10000f : 1000f);
        f_19804_.m_135381_(AWAKENED, true);
        m_21153_(m_21233_());
        m_21051_(Attributes.f_22281_).m_22100_(48);
        equipTwistedBlade();
        m_6593_(ModText.component(metaCombat() ? "Netsha · META" : "Netsha"));
        bossEvent.m_6451_(BossEvent.BossBarColor.PURPLE);
    }

    /**
     * Players added in m_6457_ and removed in m_6452_; m_8119_ re-runs canSeeBossBar for each of
     * them on every server update so bar membership follows state changes.
     */
    private final Set<ServerPlayer> trackingPlayers = new HashSet<>();

    private boolean canSeeBossBar(ServerPlayer player) {
        // In the combat-only battle only the stored owner sees the bar, and only while in the same
        // level and passing the m_5833_ check.
        if (combatOnlyMeta()) return player.m_9236_() == m_9236_()
                && !player.m_5833_()
                && getPersistentData().m_128403_("NetshaCombatOnlyOwner")
                && getPersistentData().m_128342_("NetshaCombatOnlyOwner").equals(player.m_20148_());
        // Otherwise echoes and friendly forms show no bar, and players in another level or freed
        // by FinalDeparture never see it. Outside a hidden fight that is all; inside one the
        // player must also pass m_5833_ and m_7500_, and be a battle member in a meta fight, or a
        // HiddenEncounter participant not bound by VoidEnding in other hidden fights.
        return !echo() && !friendly()
                && player.m_9236_() == m_9236_() && !FinalDeparture.freeFromBinding(player)
                && (!hiddenCombat()
                || !player.m_5833_() && !player.m_7500_()
                && (metaCombat() ? FinalDeparture.battleMember(this, player)
                : HiddenEncounter.participant(player) && !VoidEnding.bound(player)));
    }

    // ─── Thrown swords ───────────────────────────────────────────────────────

    private final Set<SwordProjectile> flyingSwords = new HashSet<>();
    /**
     * UUID passed to makeFriendly; resolveSummoner looks the player up by it, and it is saved as
     * NetshaSummoner.
     */
    private UUID summoner;
    public boolean swordAway() { return f_19804_.m_135370_(SWORD_AWAY); }
    public void trackSword(SwordProjectile sword) {
        flyingSwords.add(sword);
        f_19804_.m_135381_(SWORD_AWAY, true);
    }
    public void restoreSword(SwordProjectile sword) {
        flyingSwords.remove(sword);
        f_19804_.m_135381_(SWORD_AWAY, !flyingSwords.isEmpty());
    }

    /**
     * Cooldowns in ticks for charge, grab-throw, slam and sword throw; the starting values delay
     * each first use. m_8119_ counts these four down before its inactive early return, so they
     * also run down while dormant.
     */
    private int chargeCooldown = 80;
    private int throwCooldown = 110;
    private int slamCooldown = 140;
    private int swordThrowCooldown = 180;
    /**
     * Per-slam flags reset by begin: slamLaunched is set at age 12 when Netsha jumps and
     * slamLanded on touchdown after age 14; m_8119_ uses slamLanded to extend the slam.
     */
    private boolean slamLaunched;
    private boolean slamLanded;
    /**
     * Four fixed tentacle slots (indices 0 to 3) with remembered health and respawn wait in ticks;
     * the staggered waits of 20, 60, 100 and 140 spread out the first spawns.
     */
    private final TentacleEntity[] tentacles = new TentacleEntity[4];
    private final float[] tentacleHealth = {70, 70, 70, 70};
    private final int[] tentacleWait = {20, 60, 100, 140};
    /**
     * Extra tentacle slots for the awakened form, keyed from 4 upward by nextTentacle.
     * LinkedHashMap keeps insertion order, so growHiddenTentacles refills the oldest slots first.
     */
    private final Map<Integer, TentacleEntity> extraTentacles = new LinkedHashMap<>();
    private final Map<Integer, Float> extraHealth = new LinkedHashMap<>();
    private int nextTentacle = 4;
    /**
     * growthClock counts calls until the next extra slot; swallowDamage sums the health Netsha
     * loses while holding a victim and frees the victim at 6, or 18 when twisted; swallowAnchor is
     * where the victim is pinned.
     */
    private int growthClock;
    private float swallowDamage;
    private Vec3 swallowAnchor;

    /** Remembers a tentacle's health so it is restored with that value. */
    public void recordTentacleHealth(int index, float health) {
        // Fixed slots store the health clamped at 0; extra slots are updated only while their key
        // still exists, so a report for a removed slot does not bring it back.
        if (index >= 0 && index < 4) tentacleHealth[index] = Math.max(0, health);
        else if (extraHealth.containsKey(index)) {
            extraHealth.put(index, Math.max(0, health));
        }
    }

    public void onTentacleKilled(int index) {
        // A killed fixed tentacle waits 400 ticks and is then respawned at 70 by tickTentacles,
        // which treats 0 health as full; an extra tentacle loses its slot and health entry for
        // good.
        if (index >= 0 && index < 4) {
            tentacleHealth[index] = 0;
            tentacleWait[index] = 400;
        } else {
            extraHealth.remove(index);
            extraTentacles.remove(index);
        }
    }

    private void clearTentacles() {
        // Only the server removes tentacles. Remembered health in tentacleHealth and extraHealth
        // is kept, so tentacles return with the same health once tickTentacles spawns them again;
        // the extra loop runs over a copy so the map can change during removal.
        if (m_9236_().f_46443_) return;
        for (int i = 0; i < 4; i++) {
            if (tentacles[i] != null) tentacles[i].m_146870_();
            tentacles[i] = null;
        }
        for (TentacleEntity t : new ArrayList<>(extraTentacles.values())) {
            t.m_146870_();
        }
        extraTentacles.clear();
    }

    private void growHiddenTentacles() {
        // One extra tentacle slot appears every three seconds; at most two spawn per tick.
        if (++growthClock >= 60) {
            growthClock = 0;
            extraHealth.put(nextTentacle++, 70f);
        }
        // Every 60 calls a new slot with 70 health is added under the next index. The loop then
        // walks slots in insertion order, skipping live tentacles; m_20615_ returning null stops
        // the loop for this call, a slot whose spawn m_7967_ refuses stays empty and is retried on
        // the next call, and the cap of two counts attempts, not successes.
        int materialized = 0;
        for (var saved : extraHealth.entrySet()) {
            TentacleEntity current = extraTentacles.get(saved.getKey());
            if (current != null && !current.m_213877_()) continue;
            TentacleEntity tentacle = GeneratedMod.TENTACLE.get().m_20615_(m_9236_());
            if (tentacle == null) break;
            tentacle.attach(this, saved.getKey(), saved.getValue());
            if (m_9236_().m_7967_(tentacle)) {
                extraTentacles.put(saved.getKey(), tentacle);
            }
            if (++materialized >= 2) break;
        }
    }

    private void tickTentacles() {
        // Tentacles exist only for an active, non-friendly twisted Netsha passing m_6084_; any
        // other state removes them at once, including a twisted Netsha that is still dormant.
        if (!twisted() || friendly() || !active() || !m_6084_()) {
            clearTentacles();
            return;
        }
        // Extra slots grow only in the awakened form; the fixed four are handled for every twisted
        // form.
        if (awakened()) growHiddenTentacles();
        for (int i = 0; i < tentacles.length; i++) {
            // A slot with a live tentacle is skipped; an empty one first waits out its
            // tentacleWait, then spawns with the remembered health, or 70 when that reached 0. If
            // m_7967_ refuses the spawn, the slot stays empty and is tried again on the next call.
            if (tentacles[i] != null && !tentacles[i].m_213877_()) continue;
            if (tentacleWait[i] > 0) {
                tentacleWait[i]--;
                continue;
            }
            TentacleEntity tentacle = GeneratedMod.TENTACLE.get().m_20615_(m_9236_());
            if (tentacle == null) continue;
            if (tentacleHealth[i] <= 0) tentacleHealth[i] = 70;
            tentacle.attach(this, i, tentacleHealth[i]);
            if (m_9236_().m_7967_(tentacle)) tentacles[i] = tentacle;
        }
    }

    public double slamRadius() {
        // Slam radius by form: 7 when twisted, 6 in phase 2, 4.5 otherwise; tickSlam uses it for
        // the warning rings, the hit test and the debris rings.
        return twisted() ? 7 : phase() == 2 ? 6 : 4.5;
    }

    private void equipTwistedBlade() {
        // The item depends on metaAppearance, so callers set AWAKENED or META_COMPANION before
        // calling this to get the boss sword.
        m_8061_(EquipmentSlot.MAINHAND, new ItemStack(metaAppearance()
                ? AwakeningEquipment.BOSS_SWORD.get() : GeneratedMod.TWISTED_GREATSWORD.get()));
        m_21409_(EquipmentSlot.MAINHAND, 0);
    }

    public BlockState heldStoneState() {
        // Block state used for the grab-throw particles at age 10 and the stone thrown at age 28:
        // one block when twisted, WarContent.CITADEL_SLATE in phase 2, another block otherwise.
        return twisted() ? Blocks.f_50723_.m_49966_()
                : phase() == 2 ? WarContent.CITADEL_SLATE.get().m_49966_()
                : Blocks.f_50069_.m_49966_();
    }

    /**
     * Shared by every Netsha instance: maps each swallowed victim's UUID to the Netsha holding it.
     * tickDevour adds entries and releaseSwallowed removes them with remove(key, this), which
     * leaves an entry alone if it now points to another captor.
     */
    private static final Map<UUID, NetshaEntity> CAPTORS = new HashMap<>();

    /**
     * chargeBlocked stops further charge movement after a collision until begin resets it;
     * restYawCaptured makes m_8119_ capture the rest yaw only once, and m_7378_ sets it when a
     * saved yaw exists.
     */
    private boolean chargeBlocked;
    private boolean restYawCaptured;
    public static void enforceCaptures() {
        // Iterates a copy because releaseSwallowed removes entries from CAPTORS. A hold is dropped
        // when either side has m_213877_ set or fails m_6084_, they are in different levels, the
        // captor is no longer on action 6, or they are more than 3.5 blocks apart; otherwise the
        // victim is pinned to its anchor again.
        for (NetshaEntity captor : new HashSet<>(CAPTORS.values())) {
            LivingEntity victim = captor.swallowed;
            if (captor.m_213877_() || !captor.m_6084_() || victim == null
                    || !victim.m_6084_() || victim.m_213877_()
                    || victim.m_9236_() != captor.m_9236_() || captor.action() != 6
                    || captor.m_20270_(victim) > 3.5) {
                captor.releaseSwallowed();
            } else captor.lockSwallowed();
        }
    }

    public boolean friendly() { return f_19804_.m_135370_(FRIENDLY); }
    // Cancels the current action and recalls thrown swords.
    void resetCompanionAction() {
        // Releasing first also starts the 100-tick swallow immunity for the held entity. Swords
        // are discarded through a copy of the set, then the set and SWORD_AWAY are cleared
        // directly instead of waiting for restoreSword calls.
        releaseSwallowed();
        fields.clear();
        m_21573_().m_26573_();
        m_6710_(null);
        f_19804_.m_135381_(ACTION, 0);
        f_19804_.m_135381_(ACTION_AGE, 0);
        f_19804_.m_135381_(ARRAY_CAST, false);
        for (SwordProjectile sword : new ArrayList<>(flyingSwords)) sword.m_146870_();
        flyingSwords.clear();
        f_19804_.m_135381_(SWORD_AWAY, false);
    }

    /** Shared enemy rule for companions and ordinary combat targets. */
    public boolean combatEnemy(LivingEntity candidate) {
        // Checks run in order and the first decisive one wins. Null, self, entities failing
        // m_6084_, tentacles, and players passing m_7500_ or m_5833_ are never enemies.
        if (candidate == null || candidate == this || !candidate.m_6084_()
                || candidate instanceof TentacleEntity
                || candidate instanceof Player player
                && (player.m_7500_() || player.m_5833_())) return false;
        // An echo has no rule of its own: it accepts a candidate only when its owner, found by
        // UUID in this server level, is a non-echo Netsha passing m_6084_, in a hidden fight, that
        // accepts the candidate itself.
        if (echo()) return m_9236_() instanceof ServerLevel server
                && getPersistentData().m_128403_("HiddenEchoOwner")
                && server.m_8791_(getPersistentData().m_128342_("HiddenEchoOwner")) instanceof NetshaEntity parent
                && !parent.echo() && parent.m_6084_() && parent.hiddenCombat()
                && parent.combatEnemy(candidate);
        // metaVictor is true only for the stored owner of a combat-only battle; it lifts the
        // FinalDeparture, hidden-participant and VoidEnding exclusions below.
        boolean metaVictor = candidate instanceof ServerPlayer player && (
                combatOnlyMeta() && getPersistentData().m_128403_("NetshaCombatOnlyOwner")
                && getPersistentData().m_128342_("NetshaCombatOnlyOwner").equals(player.m_20148_()));
        // A resting liberated companion fights nothing; players freed by FinalDeparture are
        // excluded unless they are the metaVictor. The grouping is resting || (server player &&
        // freed && !metaVictor).
        if (LiberatedCompanion.resting(this)
                || candidate instanceof ServerPlayer player && FinalDeparture.freeFromBinding(player)
                && !metaVictor) return false;
        if (candidate instanceof ServerPlayer playerTarget) {
            // In a hidden fight a player must be a FinalDeparture battle member in meta fights or
            // a HiddenEncounter participant in other hidden fights; outside meta fights a hostile
            // Netsha ignores players bound by VoidEnding.
            if (hiddenCombat() && !metaVictor && (metaCombat()
                    ? !FinalDeparture.battleMember(this, playerTarget)
                    : !HiddenEncounter.participant(playerTarget))) return false;
            if (!friendly() && !metaCombat() && VoidEnding.bound(playerTarget) && !metaVictor) return false;
        }
        if (friendly()) {
            // A friendly Netsha attacks Monster instances, or any Enemy when
            // LiberatedCompanion.special holds, but never friendly companions, NightmareEntity or
            // entities passing m_5833_. With a summoner found, it also stays leashed: itself
            // within 24 blocks of the owner and the candidate within 28, both compared as squared
            // m_20280_ values.
            Player owner = resolveSummoner();
            return candidate != this && candidate.m_6084_()
                    && (candidate instanceof Monster || LiberatedCompanion.special(this) && candidate instanceof Enemy)
                    && !WarFactions.friendlyCompanion(candidate)
                    && !(candidate instanceof NightmareEntity) && !candidate.m_5833_()
                    && (owner == null
                    || m_20280_(owner) < 24 * 24 && candidate.m_20280_(owner) < 28 * 28);
        }
        // A hostile Netsha otherwise follows WarFactions.enemy, except for players that
        // NightmareEvents.storyProtected shields.
        return WarFactions.enemy(this, candidate)
                && !(candidate instanceof ServerPlayer story && NightmareEvents.storyProtected(story));
    }

    public void makeFriendly(UUID summoner) {
        // Same as makeFriendly(summoner, 1): phase 1 at full 1000 health.
        makeFriendly(summoner, 1);
    }

    public void makeFriendly(UUID summoner, int variant) {
        // META_COMPANION and AWAKENED are cleared first so m_21133_ stops substituting HIDDEN_MAX;
        // tentacles and the extra slots' health are dropped, as tickTentacles would remove
        // tentacles anyway once friendly.
        f_19804_.m_135381_(META_COMPANION, false);
        f_19804_.m_135381_(AWAKENED, false);
        clearTentacles();
        extraHealth.clear();
        f_19804_.m_135381_(FRIENDLY, true);
        f_19804_.m_135381_(TWISTED, false);
        m_21051_(Attributes.f_22281_).m_22100_(18);
        this.summoner = summoner;
        // Variant 2 gets phase 2 and starts at 500 of 1000 health, any other variant phase 1 at
        // the full 1000. ENCOUNTER 2 makes it active at once and the bar's m_8321_ flag is set
        // false. Held victims and poison fields are left as they are.
        f_19804_.m_135381_(PHASE, variant == 2 ? 2 : 1);
        f_19804_.m_135381_(ENCOUNTER, 2);
        f_19804_.m_135381_(ACTION, 0);
        f_19804_.m_135381_(ACTION_AGE, 0);
        m_21051_(Attributes.f_22276_).m_22100_(1000);
        m_21153_(variant == 2 ? 500 : 1000);
        f_21364_ = 0;
        bossEvent.m_8321_(false);
        m_6593_(ModText.component("Netsha · 荆棘花骑士"));
        // Clearing the target lets CombatGoal fall back to following the summoner until
        // combatEnemy accepts a new target.
        m_6710_(null);
    }

    /** Friendly twisted form. */
    public void makeFriendlyTwisted(UUID summoner) {
        // makeTwisted refuses friendly entities, so the friendly twisted form sets its values
        // directly after makeFriendly: TWISTED, full 1000 health instead of variant 2's 500,
        // f_22281_ of 28 and the same shortened cooldowns makeTwisted uses.
        makeFriendly(summoner, 2);
        f_19804_.m_135381_(TWISTED, true);
        f_19804_.m_135381_(ARRAY_CAST, false);
        m_21051_(Attributes.f_22276_).m_22100_(1000);
        m_21153_(1000);
        equipTwistedBlade();
        m_21051_(Attributes.f_22281_).m_22100_(28);
        magicCooldown = 25;
        chargeCooldown = 70;
        meleeCooldown = 0;
        swordArrayCooldown = 20;
        m_6593_(ModText.component("Netsha · 扭曲灾厄之花"));
    }

    @Override protected ResourceLocation m_7582_() {
        // Twisted forms use the twisted_netsha entity location in the netsha_floral_boss
        // namespace; all others keep the inherited one.
        return twisted() ? new ResourceLocation("netsha_floral_boss", "entities/twisted_netsha")
                : super.m_7582_();
    }

    // ─── Vanilla hooks ───────────────────────────────────────────────────────

    @Override
    public void m_6710_(LivingEntity target) {
        // Every target assignment, including those made by the target goals, passes through here:
        // a non-null target that combatEnemy rejects becomes null.
        super.m_6710_(target != null && !combatEnemy(target) ? null : target);
    }

    @Override
    protected void m_6668_(DamageSource source) {
        // The super call runs only for the plain hostile forms; friendly, awakened and echo Netsha
        // skip it.
        if (!friendly() && !awakened() && !echo()) super.m_6668_(source);
    }

    /** Encounter state. */
    public boolean dormant() { return f_19804_.m_135370_(ENCOUNTER) == 0; }
    public boolean active() { return f_19804_.m_135370_(ENCOUNTER) == 2; }
    public float restYaw() { return f_19804_.m_135370_(REST_YAW); }

    /**
     * UUIDs already hit by the current wave or charge, cleared in begin, so each entity takes that
     * action's damage at most once even when the front or the charging body overlaps it on several
     * ticks.
     */
    private final Set<UUID> waveVictims = new HashSet<>();

    public int devourReleaseAge() { return f_19804_.m_135370_(DEVOUR_RELEASE); }

    public Vec3 castOrigin() {
        // The synced Vector3f is turned back into a Vec3 on each call; since the origin is stored
        // as floats, positions keep only float precision.
        Vector3f v = f_19804_.m_135370_(CAST_ORIGIN);
        return new Vec3(v.x(), v.y(), v.z());
    }

    public Vec3 castDirection() {
        Vector3f v = f_19804_.m_135370_(CAST_DIRECTION);
        return new Vec3(v.x(), v.y(), v.z());
    }

    public float castYaw() {
        Vec3 direction = castDirection();
        // Converts the horizontal direction to a yaw as atan2(z, x) in degrees minus 90. Direction
        // (0, 0, 1) gives 90 - 90 = 0 and (1, 0, 0) gives 0 - 90 = -90; wake and m_7378_ use the
        // inverse, cos and sin of yaw + 90.
        return (float) (Math.toDegrees(Math.atan2(direction.f_82481_, direction.f_82479_)) - 90);
    }

    /**
     * Melee reach, wave reach and branch count by form: twisted first, then phase 2, then phase 1.
     * They feed the cleave hit test, the wave front and the magic range checks in CombatGoal.
     */
    public double meleeReach() { return twisted() ? 7 : phase() == 2 ? 5.8 : 3.2; }
    public double waveReach() { return twisted() ? 24 : phase() == 2 ? 18 : 10; }
    public int waveCount() { return twisted() ? 7 : phase() == 2 ? 5 : 3; }

    // Branches fan out 18 degrees apart around the cast direction.
    public double waveAngle(int branch) {
        // Branches are centred on the cast direction: with 5 branches, branch 0 is (0 - 2) * 18 =
        // -36 degrees and branch 4 is +36; with 3 they are -18, 0 and 18, with 7 from -54 to 54.
        return Math.toRadians((branch - (waveCount() - 1) / 2.0) * 18);
    }

    public Vec3 waveDirection(int branch) {
        Vec3 direction = castDirection();
        double angle = waveAngle(branch);
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        // Rotates the cast direction by the branch angle in the horizontal plane (a 2D rotation of
        // x and z), keeping y at 0 and the length at 1.
        return new Vec3(direction.f_82479_ * cos - direction.f_82481_ * sin, 0,
                direction.f_82479_ * sin + direction.f_82481_ * cos);
    }

    public float waveYaw(int branch) {
        Vec3 direction = waveDirection(branch);
        return (float) (Math.toDegrees(Math.atan2(direction.f_82481_, direction.f_82479_)) - 90);
    }

    // The front travels from age 15 to age 24.
    public double waveDistance(float age) {
        // Fraction of reach covered, clamped to 0..1: 0 before age 15, full reach from age 24.
        // Example: reach 18 at age 19.5 gives 18 * 4.5 / 9 = 9 blocks.
        return waveReach() * Math.max(0, Math.min(1, (age - 15f) / 9.0));
    }

    public Vec3 wavePosition(float age, int branch) {
        // Snapped to the floor with ground, so the point follows terrain within the seven blocks
        // that method scans.
        return ground(castOrigin().m_82549_(waveDirection(branch).m_82490_(waveDistance(age))));
    }

    /**
     * Dust colours: GREEN for rings, fields and hit bursts, WHITE for warning marks.
     */
    private static final DustParticleOptions GREEN = new DustParticleOptions(new Vector3f(0.28f, 0.67f, 0.24f), 1.2f);
    private static final DustParticleOptions WHITE = new DustParticleOptions(new Vector3f(0.98f, 0.97f, 0.85f), 0.9f);
    /**
     * Per-player membership goes through m_6543_ and m_6539_ in m_8119_, m_6457_ and m_6452_; its
     * m_8321_ flag starts false in the constructor and then follows the encounter state, and
     * progress and title are refreshed on every update past the dormant check.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(Component.m_237115_("boss.netsha.name"),
            BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.PROGRESS);
    /**
     * Cooldowns in ticks, decremented in m_8119_ only past the dormant and m_21224_ early returns;
     * nextMagic alternates between the wave (even) and action 4 (odd).
     */
    private int meleeCooldown;
    private int magicCooldown = 70;
    private int dodgeCooldown;
    private int blockCooldown;
    private int nextMagic;
    private int teleportDodgeCooldown;
    /**
     * Tick of the last threatening hit, set in m_6469_; starting at -1000 keeps the block
     * condition f_19797_ - lastThreatTick < 80 false until a real threat.
     */
    private int lastThreatTick = -1000;
    /**
     * Shared by attributes() and by the save upgrade in m_7378_, so new entities and upgraded
     * saves get the same defense values.
     */
    private static final double ARMOR = 20.0;
    private static final double ARMOR_TOUGHNESS = 8.0;
    private static final double KNOCKBACK_RESISTANCE = 0.95;
    /**
     * undamagedTicks counts toward regeneration and wraps between 600 and 620 in m_8119_;
     * lastDamageGameTime holds the game time of the last health loss so the counter does not
     * advance on that tick, with Long.MIN_VALUE meaning no damage yet.
     */
    private int undamagedTicks;
    private long lastDamageGameTime = Long.MIN_VALUE;
    /**
     * unseenTicks counts consecutive updates in which CombatGoal fails the sight check, and more
     * than 100 drops the target; stepSoundCooldown spaces step sounds 9 ticks apart.
     */
    private int unseenTicks;
    private int stepSoundCooldown;
    /**
     * devourCooldown gates action 6 in CombatGoal; escapeTicks counts consecutive sneaking ticks
     * of the held victim; swordArrayCooldown gates the array form of action 4.
     */
    private int devourCooldown;
    private int escapeTicks;
    private int swordArrayCooldown;
    /**
     * The entity currently held by a devour, or null; set in tickDevour and cleared in
     * releaseSwallowed.
     */
    private LivingEntity swallowed;

    public boolean swallowing(LivingEntity target) {
        // Lets other Netsha see that this one holds the target; tickDevour uses it to avoid
        // grabbing a victim that is already held.
        return swallowed == target && action() == 6 && m_6084_();
    }

    /**
     * Maps a released victim's UUID to the game time its swallow immunity ends; releaseSwallowed
     * adds 100 ticks, m_8119_ prunes expired entries, and CombatGoal and tickDevour refuse immune
     * targets.
     */
    private final Map<UUID, Long> swallowImmunity = new HashMap<>();

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Size by phase, scaled by 0.62 for echoes: phase 2 is 1.8 by 2.95, a phase 2 echo about
        // 1.116 by 1.829, and phase 1 0.65 by 1.95.
        float scale = echo() ? 0.62f : 1f;
        return EntityDimensions.m_20395_((phase() == 2 ? 1.8f : 0.65f) * scale, (phase() == 2 ? 2.95f : 1.95f) * scale);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // PHASE and ECHO change what m_6972_ returns, so m_6210_ is called on whichever side
        // receives the new value.
        if (PHASE.equals(key) || ECHO.equals(key)) m_6210_();
    }

    /**
     * Aim point for the current action, set in begin to the target position or 5 blocks ahead; the
     * hidden slam keeps moving it. It is not synced, so only the server uses it.
     */
    private Vec3 aim = Vec3.f_82478_;
    /**
     * Poison fields laid by action 4, at most three at a time; tickFields expires them and applies
     * their damage.
     */
    private final List<PoisonField> fields = new ArrayList<>();

    /**
     * born is the f_19797_ value at creation, used for the 120-tick life and the once-a-second
     * damage.
     */
    private record PoisonField(Vec3 center, double radius, int born) {}

    /**
     * The bar's m_8321_ flag starts false; m_8119_ sets it from the encounter state once the
     * entity updates.
     */
    public NetshaEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        f_21364_ = 100;
        m_21530_();
        bossEvent.m_8321_(false);
    }

    public static AttributeSupplier.Builder attributes() {
        // Base values: max health (f_22276_) 1000, f_22281_ 18, plus the shared ARMOR,
        // ARMOR_TOUGHNESS and KNOCKBACK_RESISTANCE constants. The twisted, friendly, echo and meta
        // setups overwrite the health and f_22281_ values later.
        return Monster.m_33035_().m_22268_(Attributes.f_22276_, 1000).m_22268_(Attributes.f_22281_, 18)
                .m_22268_(Attributes.f_22279_, 0.3).m_22268_(Attributes.f_22277_, 48)
                .m_22268_(Attributes.f_22284_, ARMOR).m_22268_(Attributes.f_22285_, ARMOR_TOUGHNESS)
                .m_22268_(Attributes.f_22278_, KNOCKBACK_RESISTANCE);
    }

    @Override
    protected void m_8097_() {
        // Every accessor this class reads gets its default here; SLAM_LAND_AGE and DEVOUR_RELEASE
        // start at -1 for not happened, ENCOUNTER at 0 so a new Netsha is dormant, and
        // CAST_DIRECTION at (0, 0, 1) so it is never zero length.
        super.m_8097_();
        f_19804_.m_135372_(HIDDEN_MAX, 1000f);
        f_19804_.m_135372_(META_COMPANION, false);
        f_19804_.m_135372_(ECHO, false);
        f_19804_.m_135372_(AWAKENED, false);
        f_19804_.m_135372_(SWORD_AWAY, false);
        f_19804_.m_135372_(SLAM_LAND_AGE, -1);
        f_19804_.m_135372_(SEQUENCE, 0);
        f_19804_.m_135372_(FRIENDLY, false);
        f_19804_.m_135372_(TWISTED, false);
        f_19804_.m_135372_(ARRAY_CAST, false);
        f_19804_.m_135372_(PHASE, 1);
        f_19804_.m_135372_(ENCOUNTER, 0);
        f_19804_.m_135372_(REST_YAW, 0f);
        f_19804_.m_135372_(ACTION, 0);
        f_19804_.m_135372_(ACTION_AGE, 0);
        f_19804_.m_135372_(DEVOUR_RELEASE, -1);
        f_19804_.m_135372_(CAST_ORIGIN, new Vector3f());
        f_19804_.m_135372_(CAST_DIRECTION, new Vector3f(0, 0, 1));
    }

    public int phase() { return f_19804_.m_135370_(PHASE); }
    public boolean arrayCast() { return f_19804_.m_135370_(ARRAY_CAST); }
    public boolean twisted() { return f_19804_.m_135370_(TWISTED); }

    public void makeTwisted() {
        // makeTwisted() records the change in the boss realm's data; prepareTwistedSpawn applies
        // the same transformation without touching the realm.
        makeTwisted(true);
    }

    public void prepareTwistedSpawn() {
        makeTwisted(false);
    }

    // With story set, the boss realm remembers that Netsha turned twisted.
    private void makeTwisted(boolean story) {
        // Echo, friendly, already twisted and m_6084_-failing Netsha are left unchanged. With
        // story true in the boss realm, the realm data gets twisted = true and its m_77762_ is
        // called.
        if (twisted() || echo() || friendly() || !m_6084_()) return;
        if (story && m_9236_() instanceof ServerLevel server && server.m_46472_().equals(RealmTravel.BOSS)) {
            RealmTravel.RealmData realm = RealmTravel.data(server);
            realm.twisted = true;
            realm.m_77762_();
        }
        // The held victim, poison fields, target and navigation are dropped, and ENCOUNTER 0 makes
        // the twisted Netsha dormant again, so it rests until a threat wakes it.
        releaseSwallowed();
        fields.clear();
        m_6710_(null);
        m_21573_().m_26573_();
        f_19804_.m_135381_(ENCOUNTER, 0);
        f_19804_.m_135381_(ARRAY_CAST, false);
        f_19804_.m_135381_(TWISTED, true);
        f_19804_.m_135381_(PHASE, 2);
        f_19804_.m_135381_(ACTION, 0);
        f_19804_.m_135381_(ACTION_AGE, 0);
        // Health becomes 1400 at phase 2 with f_22281_ of 28; the shortened starting cooldowns let
        // the twisted form open with casts soon after it wakes.
        m_21051_(Attributes.f_22276_).m_22100_(1400);
        m_21153_(1400);
        equipTwistedBlade();
        m_21051_(Attributes.f_22281_).m_22100_(28);
        magicCooldown = 25;
        chargeCooldown = 70;
        meleeCooldown = 0;
        swordArrayCooldown = 20;
        m_6593_(ModText.component("Netsha · 扭曲灾厄之花"));
        bossEvent.m_6456_(Component.m_237115_("boss.netsha.twisted"));
        bossEvent.m_8321_(true);
    }

    public int action() { return f_19804_.m_135370_(ACTION); }
    public int actionAge() { return f_19804_.m_135370_(ACTION_AGE); }

    @Override
    protected void m_8099_() {
        // RestGoal at priority -1 and CombatGoal at 1 come before strolling and looking around;
        // target selection tries HurtByTargetGoal first, then the nearest LivingEntity accepted by
        // combatEnemy.
        f_21345_.m_25352_(-1, new RestGoal());
        f_21345_.m_25352_(0, new FloatGoal(this));
        f_21345_.m_25352_(1, new CombatGoal());
        f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.65));
        f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 12f));
        f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                this::combatEnemy));
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Entities that are not LiberatedCompanion.special, and are not a VoidFriendly Netsha
        // facing a server player who has finished FinalDeparture, go this way: a VoidFriendly one
        // greets on a main-hand use and returns m_19078_, anything else uses the inherited
        // handling.
        if (!LiberatedCompanion.special(this) && (!getPersistentData().m_128471_("VoidFriendly")
                || !(player instanceof ServerPlayer p) || !FinalDeparture.done(p))) {
            if (getPersistentData().m_128471_("VoidFriendly")) {
                if (player instanceof ServerPlayer serverPlayer && hand == InteractionHand.MAIN_HAND) {
                    VoidSanctuary.greet(serverPlayer);
                }
                return InteractionResult.m_19078_(m_9236_().f_46443_);
            }
            return super.m_6071_(player, hand);
        }
        // Special companions, and VoidFriendly Netsha facing a finished player, hand main-hand
        // interactions to LiberatedCompanion.interact.
        if (player instanceof ServerPlayer companionOwner && hand == InteractionHand.MAIN_HAND) {
            LiberatedCompanion.interact(companionOwner, this);
        }
        return InteractionResult.m_19078_(m_9236_().f_46443_);
    }

    @Override
    public boolean m_6779_(LivingEntity other) {
        // A VoidFriendly Netsha returns false for everyone; otherwise the candidate must pass
        // combatEnemy and the inherited check.
        return !getPersistentData().m_128471_("VoidFriendly") && combatEnemy(other) && super.m_6779_(other);
    }

    @Override public MobType m_6336_() { return ThornSpecies.TYPE; }
    @Override protected boolean m_8028_() {
        // Returns false for friendly Netsha and anywhere in the boss realm.
        return !friendly() && !m_9236_().m_46472_().equals(RealmTravel.BOSS);
    }
    @Override public boolean m_6040_() { return true; }
    @Override public boolean m_7301_(MobEffectInstance effect) {
        // During a hidden fight every effect is rejected; otherwise effects listed by
        // ThornSpecies.immuneTo are rejected before the inherited check.
        return !hiddenCombat() && !ThornSpecies.immuneTo(effect.m_19544_())
                && super.m_7301_(effect);
    }
    @Override public boolean m_142535_(float distance, float damageMultiplier, DamageSource source) {
        // Always returns false without calling super.
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Filters run in a fixed order and each early false means no damage: archive watchers and
        // VoidFriendly Netsha take none, a special companion ignores player attacks, and players
        // freed by FinalDeparture that combatEnemy rejects cannot hurt a hostile Netsha.
        if (getPersistentData().m_128471_("NetshaArchiveWatcher")
                || getPersistentData().m_128471_("VoidFriendly")) return false;
        if (LiberatedCompanion.special(this) && source.m_7639_() instanceof Player) return false;
        if (!friendly() && source.m_7639_() instanceof ServerPlayer attacker
                && FinalDeparture.freeFromBinding(attacker)
                && !combatEnemy(attacker)) return false;
        if (hiddenCombat()) {
            // In a hidden fight, damage of type f_268724_ calls HiddenCombat.recover instead of
            // hurting, and the tag and types below, plus HiddenCombat.EFFECT_DAMAGE, do nothing.
            // Player attackers that get through are recorded with VoidEnding.markParticipant.
            if (source.m_276093_(DamageTypes.f_268724_)) {
                HiddenCombat.recover(this);
                return false;
            }
            if (source.m_269533_(DamageTypeTags.f_268745_)
                    || source.m_276093_(DamageTypes.f_268515_)
                    || source.m_276093_(DamageTypes.f_268530_)
                    || source.m_276093_(DamageTypes.f_268493_)
                    || source.m_269533_(HiddenCombat.EFFECT_DAMAGE)) {
                return false;
            }
            if (source.m_7639_() instanceof ServerPlayer attacker) {
                VoidEnding.markParticipant(this, attacker);
            }
        }
        // Forced sources (ThornSpecies.forced) skip the encounter, immunity, dodge and
        // damage-scaling rules below.
        boolean forced = ThornSpecies.forced(source);
        if (!forced && !active()) {
            // Hits on an inactive Netsha do no damage; a dormant one wakes up.
            if (!m_9236_().f_46443_ && dormant()
                    && source.m_7639_() instanceof LivingEntity attacker
                    && WarFactions.enemy(this, attacker)) wake(attacker);
            return false;
        }
        // Unforced damage carrying the DamageTypeTags.f_268745_ tag, sources ThornSpecies.immuneTo
        // lists, and any hit during action 1, the phase change, are ignored.
        if (!forced
                && (source.m_269533_(DamageTypeTags.f_268745_) || ThornSpecies.immuneTo(source)
                || action() == 1)) {
            return false;
        }
        // A positive hit from an enemy stamps lastThreatTick, which allows blocking for 80 ticks,
        // and may be avoided outright by tryTeleportDodge.
        if (!forced && !m_9236_().f_46443_ && amount > 0
                && source.m_7639_() instanceof LivingEntity attacker
                && combatEnemy(attacker)) {
            lastThreatTick = f_19797_;
            if (tryTeleportDodge(source)) return false;
        }
        float scaled = amount;
        if (!forced) {
            // Phase 2 halves unforced damage. Example: 40 damage in phase 2 while blocking from
            // the front becomes 40 * 0.5 * 0.2 = 4.
            scaled *= phase() == 2 ? 0.5f : 1.0f;
            // Blocking cuts damage from the front to a fifth.
            if (action() == 2 && source.m_7270_() != null
                    && !source.m_269533_(DamageTypeTags.f_276146_)) {
                // incoming points from Netsha toward the source position, flattened and
                // normalized; a positive dot product with the flattened m_20154_ direction means
                // the source is in the front half. Sources tagged DamageTypeTags.f_276146_ are
                // never blocked.
                Vec3 incoming = source.m_7270_()
                        .m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_();
                if (m_20154_().m_82542_(1, 0, 1).m_82541_()
                        .m_82526_(incoming) > 0) {
                    m_5496_(ModSounds.NETSHA_HURT.get(), 0.9f, 0.86f + f_19796_.m_188501_() * 0.12f);
                    scaled *= 0.2f;
                }
            }
        }
        // The hurt sound plays only when super accepted the hit, on the server, and m_21224_ is
        // false afterward.
        boolean hit = super.m_6469_(source, scaled);
        if (hit && !m_9236_().f_46443_ && !m_21224_()) {
            m_5496_(ModSounds.NETSHA_HURT.get(), 0.8f, 0.9f + f_19796_.m_188501_() * 0.16f);
        }
        return hit;
    }

    private boolean tryTeleportDodge(DamageSource source) {
        // Refuses while on cooldown, inside the gap stored in MetaTeleportGap, when f_19802_
        // exceeds 10, when m_20096_ is false or m_20159_ is true, during any action except idle
        // and block, for sources in the two tags listed, or when the random roll misses: 45%
        // chance when twisted, 25% otherwise.
        if (teleportDodgeCooldown > 0 || metaCombat() && m_9236_().m_46467_()
                < getPersistentData().m_128454_("MetaTeleportGap") || f_19802_ > 10
                || !m_20096_() || m_20159_()
                || action() != 0 && action() != 2
                || source.m_269533_(DamageTypeTags.f_268745_)
                || source.m_269533_(DamageTypeTags.f_268738_)
                || f_19796_.m_188501_() >= (twisted() ? 0.45f : 0.25f)) return false;
        Vec3 start = m_20182_();
        // Direction away from the attacker in the horizontal plane, falling back to +x when both
        // stand on the same spot.
        Vec3 away = start.m_82546_(source.m_7639_().m_20182_()).m_82542_(1, 0, 1).m_82541_();
        if (away.m_82556_() < 0.01) away = new Vec3(1, 0, 0);
        // Up to eight tries: each rotates the away direction by 0.65 to 1.45 radians to a random
        // side and goes 3 to 5 blocks out, so Netsha lands off to the side rather than straight
        // back. Each try tests standing heights from one block above to two below the current one,
        // needing a sturdy upward face underneath.
        for (int attempt = 0; attempt < 8; attempt++) {
            double angle = (f_19796_.m_188499_() ? 1 : -1)
                    * (0.65 + f_19796_.m_188500_() * 0.8);
            double distance = 3 + f_19796_.m_188500_() * 2;
            double x = start.f_82479_ + (away.f_82479_ * Math.cos(angle) - away.f_82481_ * Math.sin(angle)) * distance;
            double z = start.f_82481_ + (away.f_82479_ * Math.sin(angle) + away.f_82481_ * Math.cos(angle)) * distance;
            for (int dy = 1; dy >= -2; dy--) {
                BlockPos floor = BlockPos.m_274561_(x, start.f_82480_ + dy - 1, z);
                if (!m_9236_().m_46805_(floor)
                        || !m_9236_().m_8055_(floor).m_60783_(m_9236_(), floor, Direction.UP)) continue;
                double y = floor.m_123342_() + 1;
                // The bounding box is shifted onto that floor and must pass the three level checks
                // below before m_20984_ is tried; any failure moves on to the next height.
                AABB destination = m_20191_().m_82386_(x - start.f_82479_, y - start.f_82480_, z - start.f_82481_);
                if (!m_9236_().m_6857_().m_61935_(destination)
                        || !m_9236_().m_45756_(this, destination)
                        || m_9236_().m_46855_(destination)) continue;
                if (!m_20984_(x, y, z, false)) continue;
                // After a move, navigation and velocity are cleared, the ordinary dodge is pushed
                // to at least 20 ticks away, and meta fights also store a gap of 16 game ticks
                // before the next teleport.
                m_21573_().m_26573_();
                m_20256_(Vec3.f_82478_);
                f_19789_ = 0;
                f_19812_ = true;
                teleportDodgeCooldown = metaCombat() ? 22 : twisted() ? 35 : 60;
                dodgeCooldown = Math.max(dodgeCooldown, 20);
                if (metaCombat()) getPersistentData().m_128356_("MetaTeleportGap",
                        m_9236_().m_46467_() + 16);
                particles(ParticleTypes.f_123810_, start.m_82520_(0, 1, 0), 20, 0.6);
                particles(ParticleTypes.f_123760_, m_20182_().m_82520_(0, 1, 0), 32, 0.7);
                m_5496_(SoundEvents.f_11852_, 0.9f, 1.25f);
                return true;
            }
        }
        // When all eight tries fail, a 10-tick cooldown keeps the search from repeating on every
        // following hit.
        teleportDodgeCooldown = 10;
        return false;
    }

    @Override protected void m_6475_(DamageSource source, float amount) {
        // Compares health before and after super to act only on real health loss; client calls and
        // hits that changed nothing return early.
        float before = m_21223_();
        super.m_6475_(source, amount);
        if (m_9236_().f_46443_ || m_21223_() >= before) return;
        // Health lost while holding a victim counts toward the devour release threshold in
        // tickDevour.
        if (swallowed != null) swallowDamage += before - m_21223_();
        // Applies only to a plain hostile phase 1 Netsha hit by unforced damage. Example: at 520
        // health a 60-point hit leaves 460; health is set back to min(500, 520) = 500, phase 2
        // begins and begin(1) starts the phase-change action, during which m_6469_ ignores further
        // unforced damage.
        if (!echo() && !twisted() && !friendly() && !ThornSpecies.forced(source)
                && phase() == 1 && m_21223_() <= 500) {
            // The phase change holds health at the 500 threshold.
            m_21153_(Math.min(500, before));
            f_19804_.m_135381_(PHASE, 2);
            begin(1);
        }
        // Any real loss resets the regeneration counter and stamps the game time.
        if (m_21223_() < before) {
            undamagedTicks = 0;
            lastDamageGameTime = m_9236_().m_46467_();
        }
    }

    @Override
    public boolean m_6094_() {
        // An inactive Netsha returns false without consulting super.
        return active() && super.m_6094_();
    }

    @Override public void m_5997_(double x, double y, double z) {
        // The call reaches super only while active, so an inactive Netsha ignores these x, y, z
        // values.
        if (active()) super.m_5997_(x, y, z);
    }

    @Override public void m_7023_(Vec3 input) {
        if (!active()) {
            // Dormant means rooted, regardless of what vanilla puts in the input.
            m_20334_(0, m_20184_().f_82480_, 0);
            // Horizontal velocity is zeroed while the vertical part is kept, then super receives a
            // zero input.
            super.m_7023_(Vec3.f_82478_);
        } else super.m_7023_(input);
    }

    private boolean wakeCandidate(LivingEntity candidate) {
        // Wakes only for combat enemies that are players, Monster instances, or WarMob members
        // whose kind belongs to faction 0.
        return combatEnemy(candidate) && (candidate instanceof Player
                || candidate instanceof Monster
                || candidate instanceof WarMob mob
                && mob.kind().faction == 0);
    }
    private void wake(LivingEntity threat) {
        // Does nothing unless still dormant and the threat passes combatEnemy. ENCOUNTER 1 plus
        // action 7 play the wake-up; m_8119_ makes the encounter 2 when action 7 ends.
        if (!dormant() || !combatEnemy(threat)) return;
        m_6710_(threat);
        f_19804_.m_135381_(ENCOUNTER, 1);
        begin(7);
        // The cast direction is rebuilt from the rest yaw, overriding the one begin just aimed at
        // the threat: yaw 0 gives 90 degrees and direction (0, 0, 1), the inverse of castYaw.
        float yaw = restYaw();
        double radians = Math.toRadians(yaw + 90);
        f_19804_.m_135381_(CAST_DIRECTION, new Vector3f((float) Math.cos(radians), 0,
                (float) Math.sin(radians)));
        bossEvent.m_8321_(true);
    }

    @Override
    public void m_8119_() {
        // Runs before super so the yaw is captured on the first server update while not active,
        // and only once.
        if (!m_9236_().f_46443_ && !active() && !restYawCaptured) {
            f_19804_.m_135381_(REST_YAW, m_146908_());
            restYawCaptured = true;
        }
        super.m_8119_();
        if (m_6060_()) m_20095_();
        // Everything below is server only; NightmareEvents.frozen stops the whole rest of the
        // update, including bar upkeep.
        if (m_9236_().f_46443_) return;
        if (NightmareEvents.frozen(this)) return;
        if (LiberatedCompanion.special(this)) LiberatedCompanion.tick(this);
        // Every tracking player is re-checked on each update, so the bar comes and goes as the
        // fight state or the player changes.
        for (ServerPlayer player : trackingPlayers) {
            if (canSeeBossBar(player)) bossEvent.m_6543_(player);
            else bossEvent.m_6539_(player);
        }
        if (getPersistentData().m_128471_("NetshaArchiveWatcher")) {
            // A watcher stays frozen and only turns to face the nearest player.
            bossEvent.m_8321_(false);
            // An archive watcher is pinned on every update: bar flag false, m_21557_ and m_20331_
            // set, target and navigation cleared, velocity zero; the rest of the update is
            // skipped.
            m_21557_(true);
            m_20331_(true);
            m_6710_(null);
            m_21573_().m_26573_();
            m_20256_(Vec3.f_82478_);
            // Nearest player in this server level by squared distance, among those passing m_6084_
            // and m_5833_ and not freed by FinalDeparture.
            ServerPlayer watcherTarget = m_9236_() instanceof ServerLevel server
                    ? server.m_6907_().stream()
                    .filter(player -> player.m_6084_() && !player.m_5833_()
                            && !FinalDeparture.freeFromBinding(player))
                    .min(Comparator.comparingDouble(this::m_20280_))
                    .orElse(null)
                    : null;
            if (watcherTarget != null) {
                Vec3 toPlayer = watcherTarget.m_146892_().m_82546_(m_146892_());
                // Yaw uses the same atan2(z, x) - 90 conversion as castYaw and is applied to body
                // and head too; pitch is minus the angle of the height difference over the
                // horizontal distance, so a higher player gives a negative pitch.
                float yaw = (float) (Math.toDegrees(Math.atan2(toPlayer.f_82481_, toPlayer.f_82479_)) - 90);
                m_146922_(yaw);
                f_20883_ = yaw;
                f_20885_ = yaw;
                m_146926_((float) -Math.toDegrees(Math.atan2(toPlayer.f_82480_, toPlayer.m_165924_())));
            }
            return;
        }
        if (echo()) {
            var data = getPersistentData();
            // The echo's life drops by one each server update from 1200; at 0, or when its owner
            // is missing, fails m_6084_ or has left the hidden fight, the echo is discarded at
            // once.
            int life = data.m_128451_("HiddenEchoLife") - 1;
            data.m_128405_("HiddenEchoLife", life);
            Entity parent = data.m_128403_("HiddenEchoOwner")
                    ? ((ServerLevel) m_9236_()).m_8791_(data.m_128342_("HiddenEchoOwner"))
                    : null;
            if (life <= 0 || !(parent instanceof NetshaEntity owner)
                    || !owner.m_6084_() || !owner.hiddenCombat()) {
                m_146870_();
                return;
            }
        }
        // HiddenCombat.tick drives the hidden fight's extra logic; every other state calls
        // ordinaryWords instead.
        if (hiddenCombat()) HiddenCombat.tick(this);
        else HiddenCombat.ordinaryWords(this);
        // The m_8321_ flag is true for any non-echo, non-friendly Netsha past the dormant state,
        // including while waking.
        bossEvent.m_8321_(!echo() && !friendly() && !dormant());
        tickTentacles();
        flyingSwords.removeIf(Entity::m_213877_);
        if (swordAway() && flyingSwords.isEmpty()) f_19804_.m_135381_(SWORD_AWAY, false);
        // These four cooldowns tick down before the inactive early return below, unlike the ones
        // further down.
        if (chargeCooldown > 0) chargeCooldown--;
        if (throwCooldown > 0) throwCooldown--;
        if (slamCooldown > 0) slamCooldown--;
        if (swordThrowCooldown > 0) swordThrowCooldown--;
        // Drop targets that are no longer valid enemies.
        if (m_5448_() != null && !combatEnemy(m_5448_())) m_6710_(null);
        if (!active() && !m_21224_()) {
            // An inactive Netsha holds still, facing its resting direction.
            m_21573_().m_26573_();
            m_20334_(0, m_20184_().f_82480_, 0);
            m_146922_(restYaw());
            f_20883_ = restYaw();
            f_20885_ = restYaw();
            m_146926_(0);
            // A dormant Netsha scans every fifth tick for wake candidates in a box 10 blocks out
            // and 4 up or down, requires a squared distance of at most 100 and the m_142582_
            // check, and wakes for the nearest; it then skips the rest of the update. A waking
            // Netsha continues so its action can run.
            if (dormant()) {
                m_6710_(null);
                if (f_19797_ % 5 == 0) {
                    m_9236_().m_6443_(LivingEntity.class,
                                    m_20191_().m_82377_(10, 4, 10),
                                    candidate -> wakeCandidate(candidate)
                                            && m_20280_(candidate) <= 100
                                            && m_142582_(candidate))
                            .stream().min(Comparator.comparingDouble(this::m_20280_))
                            .ifPresent(this::wake);
                }
                return;
            }
        }
        if (stepSoundCooldown > 0) stepSoundCooldown--;
        // Step sounds need m_20096_ and a squared horizontal speed above 0.0025, i.e. more than
        // 0.05 blocks per tick, and are spaced 9 ticks apart.
        if (m_20096_() && m_20184_().m_165925_() > 0.0025 && stepSoundCooldown == 0) {
            m_5496_(ModSounds.NETSHA_STEP.get(), 0.65f, 0.92f + f_19796_.m_188501_() * 0.12f);
            stepSoundCooldown = 9;
        }
        // Progress is health over max health, floored at 0. The awakened title shows current
        // health rounded up and the maximum, e.g. 1234.2 of 10000 shows as 1235 and 10000.
        bossEvent.m_142711_(Math.max(0, m_21223_() / m_21233_()));
        bossEvent.m_6456_(awakened()
                ? Component.m_237110_("boss.netsha.synchronization",
                (int) Math.ceil(m_21223_()), (int) m_21233_())
                : Component.m_237115_(twisted() ? "boss.netsha.twisted" : "boss.netsha.name"));
        // When m_21224_ is true only the held victim is released; cooldowns, healing and actions
        // are skipped.
        if (m_21224_()) {
            releaseSwallowed();
            return;
        }
        if (devourCooldown > 0) devourCooldown--;
        // Expired swallow immunities are pruned against the current game time.
        swallowImmunity.entrySet().removeIf(entry -> entry.getValue() <= m_9236_().m_46467_());
        // After 600 undamaged ticks Netsha heals 5 every second.
        if (lastDamageGameTime != m_9236_().m_46467_()) {
            undamagedTicks = Math.min(620, undamagedTicks + 1);
        }
        // The counter is capped at 620 and wraps to 600, so healing fires at 600 and then every 20
        // ticks: 600 heals, 620 heals and wraps to 600, and 620 comes again 20 ticks later. Each
        // heal adds 5, so 5 health per second.
        if (undamagedTicks >= 600 && (undamagedTicks - 600) % 20 == 0
                && m_21223_() < m_21233_()) {
            float before = m_21223_();
            m_5634_(5);
            // Particles show only when m_5634_ actually raised health.
            if (m_21223_() > before) particles(ParticleTypes.f_123748_, m_20182_().m_82520_(0, 1.2, 0), 6, 0.55);
        }
        if (undamagedTicks == 620) undamagedTicks = 600;
        // Catches a plain phase 1 Netsha at or below 500 health that skipped the check in m_6475_,
        // and starts the phase change the same way.
        if (!echo() && !twisted() && !friendly() && active() && phase() == 1 && m_21223_() <= 500) {
            f_19804_.m_135381_(PHASE, 2);
            begin(1);
        }

        // These cooldowns only count down past the dormant and m_21224_ early returns.
        if (meleeCooldown > 0) meleeCooldown--;
        if (magicCooldown > 0) magicCooldown--;
        if (dodgeCooldown > 0) dodgeCooldown--;
        if (blockCooldown > 0) blockCooldown--;
        if (swordArrayCooldown > 0) swordArrayCooldown--;
        if (teleportDodgeCooldown > 0) teleportDodgeCooldown--;
        // tickFields runs before tickAction, so a field added by action 4 in this call is first
        // examined in the next call.
        tickFields();

        if (action() != 0) {
            // Duration comes from CombatAction.fromId, except the hidden fight's array cast,
            // stretched to 48 ticks to fit its strikes at ages 20, 32 and 44.
            int duration = hiddenCombat() && action() == 4 && arrayCast()
                    ? 48 : CombatAction.fromId(action()).duration();
            int age = actionAge() + 1;
            // Age is stored before tickAction runs, so the tick method and anything reading
            // ACTION_AGE see the same value; navigation is stopped on every tick of an action.
            f_19804_.m_135381_(ACTION_AGE, age);
            m_21573_().m_26573_();
            tickAction(age);
            // A slam only ends 32 ticks after landing, or at age 100 at the latest.
            if (age >= duration && !(action() == 10
                    && (!slamLanded || age - slamLandAge() < 32) && age < 100)) {
                // Example: a slam landing at age 40 with a normal duration under 72 ends at age
                // 72, while one that never lands is held until age 100.
                if (action() == 7) {
                    // Waking finishes and the fight begins.
                    f_19804_.m_135381_(ENCOUNTER, 2);
                    // Fresh cooldowns after waking delay the first magic by 45 ticks, melee by 12
                    // and dodges by 20.
                    magicCooldown = 45;
                    meleeCooldown = 12;
                    dodgeCooldown = 20;
                }
                // A finished action returns to idle with age 0, and CombatGoal can then start the
                // next one.
                f_19804_.m_135381_(ACTION, 0);
                f_19804_.m_135381_(ACTION_AGE, 0);
            }
        }
    }

    private void begin(int actionId) {
        // Order matters: ARRAY_CAST is cleared here, so callers wanting the array set it after
        // this returns, and any held victim is released, starting its 100-tick immunity, before
        // the new action takes over.
        f_19804_.m_135381_(ARRAY_CAST, false);
        releaseSwallowed();
        f_19804_.m_135381_(SEQUENCE, sequence() + 1);
        f_19804_.m_135381_(ACTION, actionId);
        f_19804_.m_135381_(ACTION_AGE, 0);
        f_19804_.m_135381_(DEVOUR_RELEASE, -1);
        m_21573_().m_26573_();
        LivingEntity target = m_5448_();
        // Aim is the target's position at cast time, or 5 blocks ahead along m_20154_ without a
        // target; the horizontal direction toward it falls back to (0, 0, 1) when the aim lies
        // straight above or below.
        aim = target == null ? m_20182_().m_82549_(m_20154_().m_82490_(5)) : target.m_20182_();
        Vec3 direction = aim.m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_();
        if (direction.m_82556_() < 0.001) direction = new Vec3(0, 0, 1);
        // Origin and direction are synced as floats so every side reads the same lane and wave
        // layout the server uses.
        f_19804_.m_135381_(CAST_ORIGIN, new Vector3f((float) m_20185_(), (float) m_20186_(), (float) m_20189_()));
        f_19804_.m_135381_(CAST_DIRECTION, new Vector3f((float) direction.f_82479_, 0, (float) direction.f_82481_));
        // Per-action state resets here: wave and charge victims, the charge block flag and both
        // slam flags, with SLAM_LAND_AGE back to -1.
        waveVictims.clear();
        chargeBlocked = false;
        slamLaunched = false;
        slamLanded = false;
        f_19804_.m_135381_(SLAM_LAND_AGE, -1);

        // Wind-up sounds by action id; action 1 also clears the poison fields and sets
        // magicCooldown to 25.
        if (actionId == 9 || actionId == 10) {
            m_5496_(ModSounds.NETSHA_CAST.get(), 1.4f, 0.55f);
        }
        if (actionId == 8) m_5496_(ModSounds.NETSHA_ATTACK.get(), 1.3f, 0.65f);
        if (actionId == 1) {
            fields.clear();
            magicCooldown = 25;
            m_5496_(SoundEvents.f_11736_, 1.5f, 0.6f);
        }
        if (actionId == 2) m_5496_(SoundEvents.f_12346_, 1.0f, 0.7f);
        if (actionId == 3) m_5496_(ModSounds.NETSHA_CAST.get(), 1.2f, 0.9f);
        if (actionId == 4) m_5496_(ModSounds.NETSHA_CAST.get(), 1.3f, 0.75f);
        if (actionId == 5) m_5496_(ModSounds.NETSHA_ATTACK.get(), 1.1f, 0.82f);
        if (actionId == 6) {
            m_5496_(ModSounds.NETSHA_CAST.get(), 1.2f, 0.55f);
        }
    }

    private void tickAction(int age) {
        switch (action()) {
            case 1 -> { // Phase change: a rising ring, then a burst.
                // Every second tick a ring grows from radius 0.4 by 0.04 per tick while rising
                // 0.045 per tick; at age 24, radius 1.36 and 1.08 above the feet, the heavy impact
                // and burst play.
                if (age % 2 == 0) ring(m_20182_(), 0.4 + age * 0.04, m_20186_() + age * 0.045,
                        GREEN, 24);
                if (age == 24) {
                    impact(true);
                    particles(ParticleTypes.f_123747_, m_20182_().m_82520_(0, 1.8, 0), 1, 0);
                    particles(ParticleTypes.f_123810_, m_20182_().m_82520_(0, 2, 0), 35, 0.65);
                    m_5496_(SoundEvents.f_144243_, 2f, 0.55f);
                }
            }
            case 2 -> { // Block: a ring around itself.
                if (age % 3 == 0) ring(m_20182_(), 0.85, m_20186_() + 1, GREEN, 16);
            }
            case 3 -> { // Wave: damage follows the expanding front.
                // Each tick walks every branch in whole-block steps out to the full reach, drawing
                // either the warning marks or the passing front.
                double reach = waveReach();
                for (int branch = 0; branch < waveCount(); branch++) {
                    Vec3 direction = waveDirection(branch);
                    for (int step = 1; step <= reach; step++) {
                        Vec3 point = ground(castOrigin().m_82549_(direction.m_82490_(step)));
                        if (age >= 2 && age <= 14 && age % 3 == 2) {
                            Vec3 side = new Vec3(-direction.f_82481_, 0, direction.f_82479_).m_82490_(1.25);
                            particles(WHITE, point.m_82549_(side).m_82520_(0, 0.12, 0), 1, 0);
                            particles(WHITE, point.m_82546_(side).m_82520_(0, 0.12, 0), 1, 0);
                        }
                        // During ages 16 to 24 only the steps the front crossed since the previous
                        // age get burst particles, so each block flashes once as the front passes.
                        if (age >= 16 && age <= 24
                                && step > waveDistance(age - 1) && step <= waveDistance(age)) {
                            particles(GREEN, point.m_82520_(0, 0.8, 0), 12, 0.35);
                            particles(ParticleTypes.f_123797_, point.m_82520_(0, 1, 0), 4, 0.2);
                            particles(ParticleTypes.f_123810_, point.m_82520_(0, 0.5, 0), 3, 0.15);
                        }
                    }
                }
                // An extra ring around Netsha grows by 0.45 per even age, radius 0.9 at age 16 up
                // to 4.5 at age 24.
                if (age >= 16 && age <= 24 && age % 2 == 0) {
                    ring(m_20182_(), (age - 14) * 0.45, m_20186_() + 0.12, GREEN, 28);
                }
                // At the front's first moving tick the impact plays; a twisted Netsha also puts a
                // blossom at the aim that gives enemies within 5 blocks passing m_142582_ f_19614_
                // for 100 ticks at amplifier 1 and thorn infection. A thorn projectile flies at
                // the aim, and phase 2 adds two more along the outer branches.
                if (age == 16) {
                    impact(phase() == 2);
                    if (twisted()) {
                        Vec3 blossom = ground(aim).m_82520_(0, 1.1, 0);
                        particles(ParticleTypes.f_175833_, blossom, 32, 2.6);
                        for (LivingEntity lingering : victims(new AABB(blossom, blossom).m_82377_(5, 2, 5))) {
                            if (!m_142582_(lingering)) continue;
                            lingering.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100, 1));
                            ThornEffect.infect(lingering, this, 160);
                        }
                    }
                    ThornProjectile.fire(this, aim.m_82520_(0, 0.7, 0).m_82546_(m_146892_()), true);
                    if (phase() == 2) {
                        ThornProjectile.fire(this, waveDirection(0).m_82520_(0, -0.06, 0), false);
                        ThornProjectile.fire(this, waveDirection(waveCount() - 1).m_82520_(0, -0.06, 0), false);
                    }
                    m_5496_(SoundEvents.f_144206_, 2f, 0.6f);
                }
                // Damage follows the front: per branch, a victim must lie ahead of the origin
                // within 0.35 blocks of the stretch covered this tick, less than 1.25 blocks to
                // the side, within 2.5 blocks of the ground height there, and pass m_142582_.
                // Example: reach 18 at age 17 covers 2 to 4 blocks, so a victim 3 blocks out on
                // the line is hit.
                if (age >= 16 && age <= 24) {
                    for (int branch = 0; branch < waveCount(); branch++) {
                        Vec3 origin = castOrigin();
                        Vec3 direction = waveDirection(branch);
                        double oldDistance = waveDistance(age - 1), newDistance = waveDistance(age);
                        for (LivingEntity victim : victims(new AABB(origin,
                                origin.m_82549_(direction.m_82490_(reach))).m_82377_(2, 4, 2))) {
                            Vec3 relative = victim.m_20182_().m_82546_(origin);
                            double along = relative.m_82526_(direction);
                            if (along <= 0
                                    || along < oldDistance - 0.35 || along > newDistance + 0.35
                                    || waveVictims.contains(victim.m_20148_())) continue;
                            if (relative.m_82546_(direction.m_82490_(along)).m_165924_() >= 1.25
                                    || Math.abs(victim.m_20186_()
                                    - ground(origin.m_82549_(direction.m_82490_(along))).f_82480_) >= 2.5) continue;
                            if (!m_142582_(victim)) continue;
                            // The UUID is recorded before the hit, so a victim reached by two
                            // overlapping branches is damaged once; damage is 76 in hidden fights,
                            // 32 in phase 2 and 24 otherwise, and a landed hit adds thorn
                            // infection and ThornProjectile.bind with 70 when twisted or 40.
                            waveVictims.add(victim.m_20148_());
                            if (hit(victim, hiddenCombat() ? 76 : phase() == 2 ? 32 : 24, true)) {
                                ThornEffect.infect(victim, this, 120);
                                ThornProjectile.bind(this, victim, twisted() ? 70 : 40);
                            }
                        }
                    }
                }
            }
            case 4 -> { // Sword array, or a summon and poison field.
                // The array variant schedules strikes at fixed ages and then breaks out, so it
                // never reaches the summon and poison code below.
                if (arrayCast()) {
                    if (age == 8) {
                        if (twisted()) {
                            SwordArray.castVariant(this, ground(aim),
                                    awakened() ? 8 : 6, awakened() ? 48 : 24, true, true);
                        } else SwordArray.cast(this, ground(aim), phase() == 2 ? 4.8 : 3.4, 18, phase() == 2);
                    }
                    // Twisted forms add a second castVariant at age 20, or 32 in hidden fights.
                    if (twisted() && age == (hiddenCombat() ? 32 : 20)) {
                        SwordArray.castVariant(this, ground(aim), 4.8,
                                hiddenCombat() ? 54 : 22, false, false);
                    }
                    // Hidden fights add strikes at ages 20 and 44 centred on the target's current
                    // position rather than the original aim, using the aim when there is no
                    // target.
                    if (hiddenCombat() && (age == 20 || age == 44)) {
                        LivingEntity target = m_5448_();
                        Vec3 struck = target == null ? aim : target.m_20182_();
                        SwordArray.castVariant(this, ground(struck),
                                age == 20 ? 6 : 9, 60,
                                age == 44, true);
                    }
                    break;
                }
                // At most six thornlings nearby, two per cast.
                if (!echo() && phase() == 2 && age == 20
                        && m_9236_() instanceof ServerLevel server) {
                    // Counts thornlings passing m_6084_ in a box inflated by 48 and spawns up to
                    // two while keeping the total at six: with 5 present one spawns, with 6 or
                    // more the loop does not run because 6 - current is at most 0.
                    int current = server.m_6443_(ThornlingEntity.class,
                            m_20191_().m_82400_(48), LivingEntity::m_6084_).size();
                    for (int i = 0; i < Math.min(2, 6 - current); i++) {
                        ThornlingEntity minion = GeneratedMod.THORNLING.get().m_20615_(server);
                        if (minion == null) continue;
                        // The first is placed 2 blocks toward +x, the second toward -x, both 1
                        // block toward +z from the aim; a minion whose box fails m_45756_ is never
                        // added.
                        Vec3 pos = ground(aim.m_82520_(i == 0 ? 2 : -2, 0, 1));
                        minion.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, f_19796_.m_188501_() * 360, 0);
                        if (server.m_45756_(minion, minion.m_20191_())) {
                            // Spawned minions copy this Netsha's friendliness and hidden-fight
                            // binding and take its target.
                            if (friendly()) minion.makeFriendly();
                            if (hiddenCombat()) minion.bindCombat(this);
                            minion.m_6710_(m_5448_());
                            server.m_7967_(minion);
                            particles(ParticleTypes.f_123749_, pos.m_82520_(0, 0.4, 0), 10, 0.4);
                        }
                    }
                }
                // Field radius by form; the warning ring shows every fourth tick before age 20,
                // when the field is created.
                double radius = twisted() ? 8 : phase() == 2 ? 5.5 : 3.5;
                if (age < 20 && age % 4 == 0) ring(ground(aim), radius, ground(aim).f_82480_ + 0.1, WHITE, 42);
                if (age == 20) {
                    Vec3 center = ground(aim);
                    // Keeps at most three fields by dropping the oldest before adding, and dates
                    // the new one with f_19797_ for tickFields.
                    if (fields.size() >= 3) fields.remove(0);
                    fields.add(new PoisonField(center, radius, f_19797_));
                    particles(ParticleTypes.f_123749_, center.m_82520_(0, 0.4, 0), 30, radius * 0.45);
                    impact(false);
                    m_5496_(SoundEvents.f_12436_, 1.5f, 0.7f);
                }
            }
            case 5 -> { // Cleave: telegraphed arc, then a frontal hit with knockback.
                if (age >= 2 && age <= 8 && age % 2 == 0) {
                    // The warning arc's half-angle acos(-0.15), about 98.6 degrees, matches the
                    // hit test at age 10, which accepts victims whose direction has a dot product
                    // above -0.15 with the aim direction.
                    warnArc(meleeReach(), Math.acos(-0.15));
                }
                if (age >= 9 && age <= 12) {
                    Vec3 dir = aim.m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_();
                    double base = Math.atan2(dir.f_82481_, dir.f_82479_);
                    // The sweep grows from 0.6 to 0.99 of meleeReach over ages 9 to 12 and rises
                    // 0.08 per tick, drawn as 15 points 0.14 radians apart.
                    double reach = meleeReach() * (0.6 + (age - 9) * 0.13);
                    for (int i = -7; i <= 7; i++) {
                        double angle = base + i * 0.14;
                        particles(WHITE, m_20182_().m_82520_(Math.cos(angle) * reach,
                                1.1 + (age - 10) * 0.08, Math.sin(angle) * reach), 1, 0);
                    }
                }
                if (age == 10) {
                    impact(phase() == 2);
                    double reach = meleeReach();
                    Vec3 dir = aim.m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_();
                    for (LivingEntity victim : victims(m_20191_().m_82377_(reach, 2, reach))) {
                        Vec3 rel = victim.m_20182_().m_82546_(m_20182_());
                        // Victims must be closer than meleeReach, inside the arc and pass
                        // m_142582_; damage is 68 when awakened, 40 in phase 2 and 30 otherwise,
                        // and landed hits are knocked away from Netsha and infected.
                        if (rel.m_82553_() >= reach
                                || dir.m_82526_(rel.m_82541_()) <= -0.15
                                || !m_142582_(victim)) continue;
                        if (hit(victim, awakened() ? 68 : phase() == 2 ? 40 : 30, false)) {
                            victim.m_147240_(1, -rel.f_82479_, -rel.f_82481_);
                            ThornEffect.infect(victim, this, 120);
                        }
                    }
                    for (int i = -8; i <= 8; i++) {
                        double angle = Math.atan2(dir.f_82481_, dir.f_82479_) + i * 0.14;
                        Vec3 point = m_20182_().m_82520_(Math.cos(angle) * reach, 1.1, Math.sin(angle) * reach);
                        particles(WHITE, point, 3, 0.1);
                    }
                    particles(ParticleTypes.f_123766_, m_20182_().m_82549_(dir.m_82490_(1.8)).m_82520_(0, 1, 0), 2, 0.1);
                    m_5496_(ModSounds.NETSHA_ATTACK.get(), 1.5f, phase() == 2 ? 0.7f : 0.92f);
                }
            }
            case 6 -> tickDevour(age);
            case 7 -> { // Waking animation.
                // Waking plays its sound and particles at ages 16 and 28; m_8119_ turns the
                // encounter active when the action's duration ends.
                if (age == 16) {
                    m_5496_(SoundEvents.f_11998_, 1.1f, 0.65f);
                    particles(ParticleTypes.f_123797_, m_20182_().m_82549_(m_20154_().m_82490_(0.32)), 12, 0.18);
                }
                if (age == 28) m_5496_(ModSounds.NETSHA_ATTACK.get(), 0.8f, 1.15f);
            }
            case 8 -> tickCharge(age);
            case 9 -> tickGrabThrow(age);
            case 10 -> tickSlam(age);
            case 11 -> tickSwordThrow(age);
            default -> { }
        }
    }

    private void tickSwordThrow(int age) {
        // Facing is forced to the cast yaw every tick so the throw keeps the locked direction.
        m_146922_(castYaw()); f_20883_ = castYaw(); f_20885_ = castYaw();
        if (age < 18 && age % 3 == 0) ring(ground(aim), 1.1, ground(aim).f_82480_ + 0.1, WHITE, 18);
        if (age == 18) {
            // The sword leaves 0.9 blocks ahead at a height by form and flies toward a point 0.8
            // above the aim.
            Vec3 origin = m_20182_().m_82549_(castDirection().m_82490_(0.9))
                    .m_82520_(0, (twisted() ? 2.0 : phase() == 2 ? 2.2 : 1.35), 0);
            Vec3 direction = aim.m_82520_(0, 0.8, 0).m_82546_(origin).m_82541_();
            SwordProjectile.spawn(this, origin, direction);
            // Hidden fights add two more swords rotated 0.2 radians to either side and spawned 0.8
            // blocks sideways from the origin, keeping the original vertical component.
            if (hiddenCombat()) {
                for (int side : new int[]{-1, 1}) {
                    double angle = side * 0.2;
                    Vec3 spread = new Vec3(
                            direction.f_82479_ * Math.cos(angle) - direction.f_82481_ * Math.sin(angle),
                            direction.f_82480_,
                            direction.f_82479_ * Math.sin(angle) + direction.f_82481_ * Math.cos(angle));
                    SwordProjectile.spawn(this, origin.m_82520_(-direction.f_82481_ * side * 0.8, 0,
                            direction.f_82479_ * side * 0.8), spread);
                }
            }
            m_5496_(SoundEvents.f_12520_, 1.5f, twisted() ? 0.55f : 0.75f);
        }
    }

    private void tickGrabThrow(int age) {
        m_146922_(castYaw()); f_20883_ = castYaw(); f_20885_ = castYaw();
        if (age < 28 && age % 4 == 0) ring(ground(aim), 2.2, ground(aim).f_82480_ + 0.1, WHITE, 24);
        if (age == 10) particles(new BlockParticleOption(ParticleTypes.f_123794_,
                heldStoneState()), m_20182_().m_82549_(castDirection()).m_82520_(0, 0.4, 0), 24, 0.45);
        if (age == 28) {
            // The delta is divided into flight = max(1, length / 1.25) equal parts with 0.009 *
            // flight added upward: a 10-block delta gives flight 8, a vector of length 1.25 and
            // +0.072 upward. The spawn receives 58 when twisted, 46 otherwise.
            Vec3 origin = m_20182_().m_82549_(castDirection().m_82490_(1.3)).m_82520_(0, 2.4, 0);
            Vec3 delta = aim.m_82520_(0, 0.8, 0).m_82546_(origin);
            double flight = Math.max(1.0, delta.m_82553_() / 1.25);
            BossStoneEntity.spawn(this, origin, delta.m_82490_(1.0 / flight)
                            .m_82520_(0, 0.009 * flight, 0), heldStoneState(),
                    twisted() ? 58f : 46f, false);
            m_5496_(SoundEvents.f_12057_, 1.6f, 0.6f);
        }
    }

    private void tickSlam(int age) {
        m_146922_(castYaw()); f_20883_ = castYaw(); f_20885_ = castYaw();
        // In hidden fights the aim keeps following the target until age 27, and the pre-launch
        // rings are drawn at the slamGround of the aim instead of around Netsha.
        if (hiddenCombat() && age <= 27 && m_5448_() != null) {
            // The hidden fight tracks the target until just before the fall.
            aim = m_5448_().m_20182_();
        }
        if (age < 12 && age % 3 == 0) {
            Vec3 center = hiddenCombat() ? slamGround(aim) : m_20182_();
            ring(center, slamRadius(),
                    center.f_82480_ + 0.1, WHITE, 40);
        }
        // Between launch and age 28 a hidden-fight slam steers toward the aim, covering the
        // remaining gap over max(4, 28 - age) ticks and capped at 1.2 per tick: 10 blocks left at
        // age 20 gives 10 / 8 = 1.25, cut to 1.2.
        if (hiddenCombat() && slamLaunched && !slamLanded && age < 28) {
            Vec3 drift = aim.m_82546_(m_20182_()).m_82542_(1, 0, 1);
            drift = drift.m_82490_(1.0 / Math.max(4, 28 - age));
            if (drift.m_82553_() > 1.2) drift = drift.m_82541_().m_82490_(1.2);
            m_20334_(drift.f_82479_, m_20184_().f_82480_, drift.f_82481_);
            f_19812_ = true;
        }
        // The jump at age 12 goes 1.05 upward and min(0.38, distance / 24) sideways, e.g. 0.25 for
        // a 6-block gap, with no sideways part within 0.01 blocks.
        if (age == 12) {
            Vec3 horizontal = aim.m_82546_(m_20182_()).m_82542_(1, 0, 1);
            double distance = horizontal.m_82553_();
            Vec3 travel = distance > 0.01
                    ? horizontal.m_82541_().m_82490_(Math.min(0.38, distance / 24)) : Vec3.f_82478_;
            m_20334_(travel.f_82479_, 1.05, travel.f_82481_);
            f_19812_ = true;
            slamLaunched = true;
            particles(ParticleTypes.f_123796_, m_20182_(), 24, 0.8);
        }
        if (slamLaunched && !slamLanded) {
            // From age 28 an airborne Netsha gets 0.15 more downward speed each tick and loses 20%
            // of its horizontal speed, so the fall ends quickly.
            if (age >= 28 && !m_20096_()) {
                m_20256_(m_20184_().m_82542_(0.8, 1, 0.8).m_82520_(0, -0.15, 0));
                f_19812_ = true;
            }
            // While airborne, rings every third tick mark the slamGround below the current
            // position.
            if (age % 3 == 0) {
                Vec3 center = slamGround(m_20182_());
                ring(center, slamRadius(),
                        center.f_82480_ + 0.1, WHITE, 40);
            }
            // Landing counts only after age 14 so the launch tick does not end the jump; the
            // landing age is synced for slamAnimationTime.
            if (age > 14 && m_20096_()) {
                slamLanded = true;
                f_19804_.m_135381_(SLAM_LAND_AGE, age);
                impact(true);
                m_20256_(Vec3.f_82478_);
                double reach = slamRadius();
                // Victims within slamRadius horizontally and under 3 blocks vertically that pass
                // m_142582_ take 44 when twisted, 34 in phase 2 or 26, are knocked back, lifted by
                // 0.65 and get f_19864_ set.
                for (LivingEntity victim : victims(m_20191_().m_82377_(reach, 2.5, reach))) {
                    Vec3 rel = victim.m_20182_().m_82546_(m_20182_());
                    if (rel.m_165924_() > reach || Math.abs(rel.f_82480_) >= 3 || !m_142582_(victim)) continue;
                    if (hit(victim, twisted() ? 44 : phase() == 2 ? 34 : 26, false)) {
                        victim.m_147240_(1.2, -rel.f_82479_, -rel.f_82481_);
                        victim.m_20256_(victim.m_20184_().m_82520_(0, 0.65, 0));
                        victim.f_19864_ = true;
                    }
                }
                // Chunks of the floor fly up around the landing point.
                for (int i = 0; i < 24; i++) {
                    // 24 points 15 degrees apart on four radii cycling with i % 4, for radius 7
                    // these are 1, 3, 5 and 7 blocks. Each point's floor block that passes the
                    // chunk check and the three state checks is spawned as a BossStoneEntity with
                    // 0f and true instead of the thrown stone's values.
                    double a = i * Math.PI / 12, r = 1 + (i % 4) * (reach - 1) / 3;
                    Vec3 p = slamGround(m_20182_().m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r));
                    BlockPos floor = BlockPos.m_274446_(p.m_82520_(0, -0.15, 0));
                    if (!m_9236_().m_46805_(floor)) continue;
                    BlockState floorBlock = m_9236_().m_8055_(floor);
                    if (!floorBlock.m_60795_() && !floorBlock.m_155947_()
                            && floorBlock.m_60804_(m_9236_(), floor)) {
                        BossStoneEntity.spawn(this, p.m_82520_(0, 0.35, 0),
                                new Vec3(Math.cos(a) * 0.12, 0.35 + (i % 3) * 0.08, Math.sin(a) * 0.12),
                                floorBlock, 0f, true);
                    }
                }
                particles(ParticleTypes.f_123813_, m_20182_().m_82520_(0, 0.3, 0), 8, reach * 0.35);
                ring(m_20182_(), reach, m_20186_() + 0.15, GREEN, 64);
                m_5496_(SoundEvents.f_11913_, 1.8f, 0.65f);
            }
        }
    }

    private void tickCharge(int age) {
        Vec3 dir = castDirection();
        // impact is the age at which movement stops, start + 18, not the impact method.
        int start = chargeStart();
        int impact = start + 18;
        // The locked lane is drawn before the charge begins.
        m_146922_(castYaw()); f_20883_ = castYaw(); f_20885_ = castYaw();
        // Navigation and horizontal velocity are cleared every tick, so m_6478_ below is the only
        // source of charge movement.
        m_21573_().m_26573_();
        m_20334_(0, m_20184_().f_82480_, 0);
        // Before the start age, every third tick draws two lines of marks 0.7 blocks (1.3 in phase
        // 2) to either side of the lane, ceil(chargeReach() + m_20205_() * 0.5 + 0.25) blocks
        // long.
        if (age < start && age % 3 == 0) {
            for (int i = 0; i <= Math.ceil(chargeReach() + m_20205_() * 0.5 + 0.25); i++) {
                for (int side : new int[]{-1, 1}) {
                    particles(WHITE, ground(castOrigin().m_82549_(dir.m_82490_(i))
                                    .m_82520_(-dir.f_82481_ * side * (phase() == 2 ? 1.3 : 0.7), 0,
                                            dir.f_82479_ * side * (phase() == 2 ? 1.3 : 0.7)))
                            .m_82520_(0, 0.12, 0), 1, 0);
                }
            }
        }
        // Movement runs only for ages from start to impact - 1 and stops for good once
        // chargeBlocked is set.
        if (age < start || age >= impact || chargeBlocked) return;
        // Move a quarter step at a time, breaking blocks in the path and stopping
        // at anything that still collides.
        double step = chargeSpeed();
        // Each quarter step first clears blocks in the swept box, with breakChargeBlocks or with
        // LiberatedCompanion.breakBlocks when friendly, then moves only if no collision shape
        // remains; otherwise the charge ends with a heavy impact.
        for (int sub = 0; sub < 4; sub++) {
            Vec3 move = dir.m_82490_(step / 4);
            AABB path = m_20191_().m_82369_(move).m_82406_(0.001);
            if (!friendly()) breakChargeBlocks(path);
            else LiberatedCompanion.breakBlocks(this, path);
            if (!m_9236_().m_186434_(this, m_20191_().m_82383_(move)).iterator().hasNext()) {
                m_6478_(MoverType.SELF, move);
            } else {
                chargeBlocked = true;
                impact(true);
                m_5496_(SoundEvents.f_11668_, 0.8f, 0.6f);
                break;
            }
            // Victims in the swept box are hit once per action because waveVictims.add returns
            // false for repeats; damage is 28 in phase 2 and 20 otherwise, with knockback along
            // the charge.
            for (LivingEntity victim : victims(path.m_82377_(0.25, 0.1, 0.25))) {
                if (waveVictims.add(victim.m_20148_()) && hit(victim, phase() == 2 ? 28 : 20, false)) {
                    victim.m_147240_(1.2, -dir.f_82479_, -dir.f_82481_);
                    impact(phase() == 2);
                }
            }
        }
        if (age % 2 == 0) {
            particles(ParticleTypes.f_123796_, m_20182_().m_82520_(0, 0.15, 0), 8, 0.65);
            particles(GREEN, m_20182_().m_82520_(0, 0.5, 0), 6, 0.6);
        }
    }

    private void breakChargeBlocks(AABB path) {
        // The lower corner is lifted 0.05 so the floor under a Netsha standing on a block boundary
        // stays out of the range, even though the path was inflated by 0.001.
        for (BlockPos position : BlockPos.m_121940_(
                BlockPos.m_274561_(path.f_82288_, path.f_82289_ + 0.05, path.f_82290_),
                BlockPos.m_274561_(path.f_82291_, path.f_82292_, path.f_82293_))) {
            BlockState state = m_9236_().m_8055_(position);
            // Skips states where m_60795_ holds, Blocks.f_50752_, CitadelStoneBlock and
            // RealmGateBlock; every other block goes through m_7740_ and is set to Blocks.f_50016_
            // with flag 3 if m_60795_ is still false afterward.
            if (state.m_60795_() || state.m_60713_(Blocks.f_50752_)
                    || state.m_60734_() instanceof CitadelStoneBlock
                    || state.m_60734_() instanceof RealmGateBlock) continue;
            m_9236_().m_7740_(position, false, this, 512);
            if (!m_9236_().m_8055_(position).m_60795_()) {
                m_9236_().m_7731_(position, Blocks.f_50016_.m_49966_(), 3);
            }
        }
    }

    private void warnArc(double reach, double halfAngle) {
        Vec3 direction = aim.m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_();
        double baseAngle = Math.atan2(direction.f_82481_, direction.f_82479_);
        // 25 marks along the arc at reach, from baseAngle - halfAngle to baseAngle + halfAngle.
        for (int i = 0; i <= 24; i++) {
            double angle = baseAngle - halfAngle + 2 * halfAngle * i / 24;
            Vec3 point = ground(m_20182_().m_82520_(
                    Math.cos(angle) * reach, 0, Math.sin(angle) * reach));
            particles(WHITE, point.m_82520_(0, 0.1, 0), 1, 0);
        }
        // Two edge lines from 0.6 blocks out toward reach in 0.6-block steps close off the arc.
        for (int side : new int[]{-1, 1}) {
            for (double radius = 0.6; radius < reach; radius += 0.6) {
                double angle = baseAngle + side * halfAngle;
                particles(WHITE, ground(m_20182_().m_82520_(
                        Math.cos(angle) * radius, 0, Math.sin(angle) * radius)).m_82520_(0, 0.1, 0), 1, 0);
            }
        }
    }

    // A released target cannot be swallowed again for 100 ticks.
    private void releaseSwallowed() {
        if (swallowed != null) {
            // remove(key, this) leaves the map alone if another captor holds that entry. Feedback
            // plays only on the server while the victim passes m_6084_ in the same level, and a
            // release during action 6 records the age in DEVOUR_RELEASE.
            CAPTORS.remove(swallowed.m_20148_(), this);
            swallowImmunity.put(swallowed.m_20148_(), m_9236_().m_46467_() + 100);
            if (!m_9236_().f_46443_ && swallowed.m_6084_()
                    && swallowed.m_9236_() == m_9236_()) {
                particles(ParticleTypes.f_123810_, swallowed.m_20182_().m_82520_(0, 0.8, 0), 14, 0.45);
                if (swallowed instanceof ServerPlayer victim) {
                    victim.m_5661_(ModText.component("藤蔓已断开，5 秒内不会再次被吞噬。"), true);
                }
                m_5496_(SoundEvents.f_144206_, 1.1f, 1.3f);
            }
            if (action() == 6) f_19804_.m_135381_(DEVOUR_RELEASE, actionAge());
        }
        // The reset runs even when nothing was held, so every caller can use this unconditionally.
        swallowed = null;
        swallowAnchor = null;
        escapeTicks = 0;
        swallowDamage = 0;
    }

    private void tickDevour(int age) {
        Vec3 facing = castDirection();
        // The mouth point is 1.05 blocks ahead along the cast direction and 0.9 up; it anchors the
        // particles and the tether drawn to the victim.
        Vec3 mouth = m_20182_().m_82549_(facing.m_82490_(1.05)).m_82520_(0, 0.9, 0);
        // Before age 20, every fourth tick shows the grab arc with half-angle acos(0.35), about
        // 69.5 degrees, matching the dot product above 0.35 required at the grab.
        if (age < 20 && age % 4 == 0) {
            particles(GREEN, mouth, 10, 0.4);
            warnArc(twisted() ? 3.3 : 2.6, Math.acos(0.35));
        }
        if (age == 20) {
            LivingEntity target = m_5448_();
            // The grab needs the current target to pass combatEnemy, have no swallow immunity, be
            // within 3.3 blocks when twisted or 2.6 otherwise, pass m_142582_ and stand inside
            // that arc.
            if (target != null && combatEnemy(target)
                    && !swallowImmunity.containsKey(target.m_20148_())
                    && m_20270_(target) < (twisted() ? 3.3 : 2.6)
                    && m_142582_(target)
                    && facing.m_82526_(target.m_20182_().m_82546_(m_20182_()).m_82541_()) > 0.35) {
                // A target already held by another Netsha cannot be taken.
                boolean held = !m_9236_().m_6443_(NetshaEntity.class,
                        target.m_20191_().m_82400_(8), captor ->
                        captor != this && captor.swallowing(target)).isEmpty();
                // No other Netsha within an 8-block box may already hold the target.
                if (!held) {
                    swallowed = target;
                    CAPTORS.put(target.m_20148_(), this);
                    swallowDamage = 0;
                    escapeTicks = 0;
                    target.m_8127_();
                    // Hold the target in front of Netsha unless blocks are in the way.
                    Vec3 desiredAnchor = m_20182_().m_82549_(facing.m_82490_(1.35));
                    swallowAnchor = m_9236_().m_186434_(target, target.m_20191_()
                                    .m_82383_(desiredAnchor.m_82546_(target.m_20182_()))).iterator().hasNext()
                            ? target.m_20182_() : desiredAnchor;
                    ThornProjectile.clearBindings(target);
                    // The victim is pinned immediately, and a player also gets an action-bar
                    // message about escaping.
                    lockSwallowed();
                    if (target instanceof ServerPlayer victim) {
                        victim.m_5661_(ModText.component(twisted()
                                ? "被扭曲荆棘固定！持续潜行 1 秒，或打掉 BOSS 18 点生命挣脱。"
                                : "被花苞固定！潜行半秒，或累计打掉 BOSS 6 点生命可挣脱；吞噬会为它回血。"), true);
                    }
                }
            }
            // A miss records age 20 as the release age; the bite sound plays either way.
            if (swallowed == null) f_19804_.m_135381_(DEVOUR_RELEASE, age);
            m_5496_(SoundEvents.f_11912_, 1.4f, 0.6f);
        }
        if (swallowed == null) return;
        // On each held tick the hold breaks if the victim has m_213877_ set, fails m_6084_, is in
        // another level, is no longer an enemy, is more than 3.5 blocks away, fails m_142582_, has
        // caused 6 (twisted 18) lost health, or the action reached age 44 (twisted 50).
        if (!swallowed.m_6084_() || swallowed.m_213877_()
                || swallowed.m_9236_() != m_9236_() || !combatEnemy(swallowed)
                || m_20270_(swallowed) > 3.5 || !m_142582_(swallowed)
                || swallowDamage >= (twisted() ? 18 : 6) || age >= (twisted() ? 50 : 44)) {
            releaseSwallowed();
            return;
        }
        // Sneaking without pause for half a second (one second when twisted) breaks free.
        escapeTicks = swallowed.m_6144_() ? escapeTicks + 1 : 0;
        // Example: a victim of a non-twisted Netsha who sneaks ten ticks in a row is freed; one
        // tick without sneaking resets escapeTicks to 0.
        if (escapeTicks >= (twisted() ? 20 : 10)) {
            releaseSwallowed();
            return;
        }
        lockSwallowed();
        // Every second tick a player sees the escape progress, and a tether of 9 points runs from
        // the mouth to the victim.
        if (age % 2 == 0) {
            if (swallowed instanceof ServerPlayer victim) {
                victim.m_5661_(ModText.component("持续潜行挣脱："
                        + escapeTicks + " / " + (twisted() ? 20 : 10)), true);
            }
            Vec3 victimMouth = swallowed.m_20182_().m_82520_(0, 0.8, 0);
            for (int i = 0; i <= 8; i++) {
                particles(GREEN, mouth.m_82549_(victimMouth.m_82546_(mouth)
                        .m_82490_(i / 8.0)), 1, 0);
            }
        }
        // Bites land at ages 30 and 42, or 26, 37 and 48 when twisted, for 6 or 12 damage; only
        // the non-twisted form heals, by the health the victim actually lost.
        if (twisted() ? age == 26 || age == 37 || age == 48 : age == 30 || age == 42) {
            m_5496_(SoundEvents.f_11912_, 1.2f, 0.75f);
            LivingEntity victim = swallowed;
            float before = victim.m_21223_();
            if (hit(victim, twisted() ? 12 : 6, false)) {
                float drained = Math.max(0, before - victim.m_21223_());
                if (drained > 0 && !twisted()) {
                    m_5634_(drained);
                    particles(ParticleTypes.f_123750_, mouth, 3, 0.25);
                }
                particles(ParticleTypes.f_123749_, mouth, 12, 0.3);
            }
        }
    }

    public void lockSwallowed() {
        // Called from enforceCaptures as well as tickDevour; does nothing until tickDevour has
        // chosen an anchor.
        if (swallowed == null || swallowAnchor == null) return;
        // Motion, m_183634_ and mob navigation are reset on every call so the victim cannot drift
        // from the anchor between calls.
        swallowed.m_8127_();
        swallowed.m_6862_(false);
        swallowed.m_20256_(Vec3.f_82478_);
        swallowed.m_183634_();
        if (swallowed instanceof Mob victim) victim.m_21573_().m_26573_();
        // Players are moved through their connection so the client follows.
        if (swallowed instanceof ServerPlayer victim) {
            victim.f_8906_.m_9774_(swallowAnchor.f_82479_, swallowAnchor.f_82480_, swallowAnchor.f_82481_,
                    victim.m_146908_(), victim.m_146909_());
        } else swallowed.m_6021_(swallowAnchor.f_82479_, swallowAnchor.f_82480_, swallowAnchor.f_82481_);
        swallowed.f_19864_ = true;
        swallowed.f_19812_ = true;
    }

    // Poison fields last 120 ticks and hurt once a second.
    private void tickFields() {
        // Example: a field born at f_19797_ = B hurts when f_19797_ is B + 20, 40, 60, 80 and 100
        // and is dropped at B + 120, giving five pulses.
        fields.removeIf(field -> f_19797_ - field.born >= 120);
        for (PoisonField field : fields) {
            // The ring and particles refresh every fifth tick independently of the damage
            // schedule.
            if (f_19797_ % 5 == 0) {
                ring(field.center, field.radius, field.center.f_82480_ + 0.12, GREEN, 40);
                particles(GREEN, field.center.m_82520_(0, 0.4, 0), 12, field.radius * 0.45);
            }
            if ((f_19797_ - field.born) % 20 != 0) continue;
            for (LivingEntity victim : victims(new AABB(field.center, field.center)
                    .m_82377_(field.radius, 2, field.radius))) {
                // Victims must be within the radius horizontally, under 2.5 blocks vertically and
                // pass m_142582_; magic damage is 10 when twisted, 8 in phase 2 and 6 otherwise,
                // landed hits add thorn infection, and twisted fields also apply f_19614_ for 80
                // ticks.
                if (victim.m_20182_().m_82546_(field.center).m_165924_() <= field.radius
                        && Math.abs(victim.m_20186_() - field.center.f_82480_) < 2.5
                        && m_142582_(victim) && hit(victim,
                        twisted() ? 10 : phase() == 2 ? 8 : 6, true)) {
                    ThornEffect.infect(victim, this, 160);
                    if (twisted()) {
                        victim.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 80, 0));
                    }
                }
            }
        }
    }

    // Finds solid ground at most seven blocks down from two blocks above the point.
    private Vec3 ground(Vec3 position) {
        // Scans from two blocks above the point down through seven blocks; the first one passing
        // m_60804_ gives a height 0.03 above its top face, so marks sit just on the floor. Without
        // a hit the point is returned unchanged.
        BlockPos pos = BlockPos.m_274561_(position.f_82479_, position.f_82480_ + 2, position.f_82481_);
        for (int i = 0; i < 7; i++, pos = pos.m_7495_()) {
            if (m_9236_().m_8055_(pos).m_60804_(m_9236_(), pos)) {
                return new Vec3(position.f_82479_, pos.m_123342_() + 1.03, position.f_82481_);
            }
        }
        return position;
    }

    private Vec3 slamGround(Vec3 position) {
        // Searches much deeper than ground, up to 96 blocks down from one above the point and
        // stopping at m_141937_, so a Netsha high in the air still finds its landing floor; with
        // no hit it falls back to ground.
        BlockPos pos = BlockPos.m_274561_(position.f_82479_, position.f_82480_ + 1, position.f_82481_);
        int min = m_9236_().m_141937_();
        for (int i = 0; i < 96 && pos.m_123342_() > min; i++, pos = pos.m_7495_()) {
            if (m_9236_().m_8055_(pos).m_60804_(m_9236_(), pos)) {
                return new Vec3(position.f_82479_, pos.m_123342_() + 1.03, position.f_82481_);
            }
        }
        return ground(position);
    }

    private List<LivingEntity> victims(AABB area) {
        // Every area query is filtered by combatEnemy, so effects never reach allies, tentacles or
        // excluded players.
        return m_9236_().m_6443_(LivingEntity.class, area, this::combatEnemy);
    }

    private boolean hit(LivingEntity victim, float amount, boolean magical) {
        // Re-checks combatEnemy, then uses the m_269104_ source with this as both entities for
        // magical hits or the m_269333_ source otherwise; returns whether the victim accepted the
        // damage.
        boolean damaged = combatEnemy(victim) && victim.m_6469_(magical
                ? m_269291_().m_269104_(this, this)
                : m_269291_().m_269333_(this), amount);
        return damaged;
    }

    private <T extends ParticleOptions> void particles(T particle, Vec3 position, int count, double spread) {
        // Sends only through a server level; the vertical spread is 0.6 of the horizontal one and
        // the speed 0.015.
        if (m_9236_() instanceof ServerLevel server) {
            server.m_8767_(particle, position.f_82479_, position.f_82480_, position.f_82481_, count,
                    spread, spread * 0.6, spread, 0.015);
        }
    }

    private void ring(Vec3 center, double radius, double y, DustParticleOptions color, int count) {
        // Places count dust points evenly around a horizontal circle at height y.
        for (int i = 0; i < count; i++) {
            double angle = i * Math.PI * 2 / count;
            particles(color, new Vec3(center.f_82479_ + Math.cos(angle) * radius, y,
                    center.f_82481_ + Math.sin(angle) * radius), 1, 0);
        }
    }

    private class RestGoal extends Goal {
        /**
         * Claims MOVE, LOOK and JUMP at priority -1, ahead of CombatGoal's MOVE and LOOK at
         * priority 1.
         */
        RestGoal() { m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP)); }
        @Override public boolean m_8036_() {
            // Runs while the encounter is not active, or while LiberatedCompanion.resting holds,
            // and each tick stops navigation and zeroes the movement inputs.
            return !active() || LiberatedCompanion.resting(NetshaEntity.this);
        }
        @Override public boolean m_183429_() { return true; }
        @Override public void m_8037_() {
            m_21573_().m_26573_();
            m_7910_(0);
            m_21570_(0);
            m_21564_(0);
            m_6862_(false);
        }
    }

    private Player resolveSummoner() {
        // Null when not friendly, no summoner is set, or the player is absent, fails m_6084_ or
        // passes m_5833_.
        if (!friendly() || summoner == null) return null;
        Player player = m_9236_().m_46003_(summoner);
        return player == null || !player.m_6084_() || player.m_5833_() ? null : player;
    }

    private class CombatGoal extends Goal {
        /**
         * following keeps chasing the summoner between the start and stop distances; repath spaces
         * path requests 10 ticks apart.
         */
        private boolean following;
        private int repath;

        CombatGoal() { m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override
        public boolean m_8036_() {
            // While active it runs for any action in progress, so look and turn handling continue;
            // when idle it needs a valid target or a summoner found by resolveSummoner.
            LivingEntity target = m_5448_();
            if (!active()) return false;
            if (action() != 0) return true;
            if (target != null && combatEnemy(target)
                    && !(target instanceof Player player
                    && (player.m_7500_() || player.m_5833_()))) return true;
            return resolveSummoner() != null;
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8041_() {
            // Stopping clears navigation, the unseen count and the follow state so a restart
            // begins fresh.
            m_21573_().m_26573_();
            unseenTicks = 0;
            following = false;
            repath = 0;
        }

        @Override
        public void m_8037_() {
            if (NightmareEvents.frozen(NetshaEntity.this)) return;
            LivingEntity target = m_5448_();
            if (action() != 0) {
                // During an action the goal only looks at the aim; waves, cleave and devour also
                // turn the body by at most 20 degrees per tick toward it while the age is below 9.
                m_21563_().m_24950_(aim.f_82479_, aim.f_82480_ + 1, aim.f_82481_, 35, 35);
                if (actionAge() < 9 && (action() == 3 || action() == 5 || action() == 6)) {
                    // Waves, cleave and devour turn toward the aim early in their wind-up.
                    Vec3 toAim = aim.m_82546_(m_20182_());
                    float desired = (float) (Math.toDegrees(Math.atan2(toAim.f_82481_, toAim.f_82479_)) - 90);
                    m_146922_(Mth.m_14094_(m_146908_(), desired, 20));
                    f_20883_ = m_146908_();
                }
                return;
            }
            if (target == null || !combatEnemy(target)) {
                // Without an enemy, a friendly Netsha follows its summoner.
                if (target != null) m_6710_(null);
                Player summoner = resolveSummoner();
                if (summoner == null) {
                    m_21573_().m_26573_();
                    return;
                }
                m_21563_().m_24960_(summoner, 25, 25);
                // Following starts beyond 6 blocks (squared 36) and stops within 3 (squared 9),
                // and the gap between avoids constant start-stop; phase 2 follows with speed 1.15,
                // phase 1 with 1.3.
                double distance = m_20280_(summoner);
                if (distance > 36) following = true;
                if (distance < 9) {
                    following = false;
                    m_21573_().m_26573_();
                }
                if (following && --repath <= 0) {
                    m_21573_().m_5624_(summoner, phase() == 2 ? 1.15 : 1.3);
                    repath = 10;
                }
                return;
            }
            following = false;
            m_21563_().m_24960_(target, 35, 35);
            double distance = m_20270_(target);
            boolean canSee = m_142582_(target);
            unseenTicks = canSee ? 0 : unseenTicks + 1;
            // The target is dropped beyond 56 blocks or after more than 100 updates failing
            // m_142582_.
            if (distance > 56 || unseenTicks > 100) {
                m_6710_(null);
                m_21573_().m_26573_();
                return;
            }

            // Meta fights cast on a shared schedule of 65 game ticks kept in persistent data:
            // HiddenCombat.metaAmbush goes first, then the sword array when MetaCastCursor is
            // even, then a wave or action 4. Each cast advances the cursor, so array and magic
            // casts tend to alternate.
            if (metaCombat() && canSee && m_9236_().m_46467_()
                    >= getPersistentData().m_128454_("MetaCastNext")) {
                if (HiddenCombat.metaAmbush(NetshaEntity.this, target)) return;
                if (swordArrayCooldown == 0 && distance < 12
                        && getPersistentData().m_128451_("MetaCastCursor") % 2 == 0) {
                    getPersistentData().m_128405_("MetaCastCursor",
                            getPersistentData().m_128451_("MetaCastCursor") + 1);
                    getPersistentData().m_128356_("MetaCastNext", m_9236_().m_46467_() + 65);
                    swordArrayCooldown = 48;
                    begin(4); f_19804_.m_135381_(ARRAY_CAST, true);
                    return;
                }
                // nextMagic sets the range: an even value means a wave within waveReach, an odd
                // one action 4 within 16 blocks.
                if (magicCooldown == 0 && distance < (nextMagic % 2 == 0 ? waveReach() : 16)) {
                    getPersistentData().m_128405_("MetaCastCursor",
                            getPersistentData().m_128451_("MetaCastCursor") + 1);
                    getPersistentData().m_128356_("MetaCastNext", m_9236_().m_46467_() + 65);
                    int choice = nextMagic++ % 2;
                    begin(choice == 0 ? 3 : 4);
                    magicCooldown = 18;
                    return;
                }
            }

            // From here choices are tried in priority order and the first that fits starts an
            // action and returns. Blocking needs an enemy hit within the last 80 ticks and a
            // visible target under 5 blocks.
            if (blockCooldown == 0 && distance < 5 && canSee
                    && f_19797_ - lastThreatTick < 80) {
                begin(2);
                blockCooldown = 80;
                return;
            }

            // Slam for visible targets within 12 blocks; its cooldown by form runs from 100 in
            // meta fights to 260 in phase 1.
            if (slamCooldown == 0 && distance < 12 && canSee && m_20096_()) {
                begin(10);
                slamCooldown = metaCombat() ? 100 : twisted() ? 150 : phase() == 2 ? 210 : 260;
                return;
            }

            // Sword throw for visible targets 7 to 28 blocks away.
            if (swordThrowCooldown == 0 && distance >= 7 && distance <= 28 && canSee && m_20096_()) {
                begin(11);
                swordThrowCooldown = metaCombat() ? 75 : twisted() ? 115 : phase() == 2 ? 155 : 190;
                return;
            }

            // Grab-throw only in phase 2, for visible targets 5 to 22 blocks away.
            if (phase() == 2 && throwCooldown == 0 && distance >= 5 && distance <= 22 && canSee && m_20096_()) {
                begin(9);
                throwCooldown = metaCombat() ? 85 : twisted() ? 130 : 200;
                return;
            }

            // Charging needs no sight check, only 4 to 20 blocks and m_20096_, and it also delays
            // melee by 65 ticks.
            if (chargeCooldown == 0 && distance >= 4 && distance <= 20 && m_20096_()) {
                begin(8);
                chargeCooldown = metaCombat() ? 60 : twisted() ? 85 : phase() == 2 ? 140 : 180;
                meleeCooldown = 65;
                return;
            }

            // Dash in when farther than 3 blocks, otherwise sidestep.
            if ((phase() == 1 || twisted()) && dodgeCooldown == 0 && distance < 7 && m_20096_()) {
                Vec3 forward = target.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_();
                Vec3 side = new Vec3(-forward.f_82481_, 0, forward.f_82479_).m_82490_(f_19796_.m_188499_() ? 1 : -1);
                Vec3 dashOffset = distance > 3 ? forward.m_82490_(0.65) : side.m_82490_(0.55);
                // The push is applied only if the box moved by twice the offset passes m_45756_;
                // the cooldown resets either way, and the goal goes on to the next choices in the
                // same tick.
                if (m_9236_().m_45756_(NetshaEntity.this, m_20191_().m_82383_(dashOffset.m_82490_(2)))) {
                    m_20256_(m_20184_().m_82549_(dashOffset));
                    f_19812_ = true;
                }
                dodgeCooldown = twisted() ? 25 : 40;
            }

            // Devour needs phase 2, free melee and devour cooldowns, the grab range, sight and a
            // target without swallow immunity.
            if (phase() == 2 && devourCooldown == 0 && meleeCooldown == 0
                    && distance < (twisted() ? 3.3 : 2.6) && canSee
                    && !swallowImmunity.containsKey(target.m_20148_())) {
                begin(6);
                devourCooldown = twisted() ? 90 : 180;
                meleeCooldown = twisted() ? 35 : 65;
                return;
            }

            // Array cast for visible targets within 12 blocks; its cooldown is 48 in meta fights,
            // 65 in other hidden fights, 90 twisted and 180 otherwise.
            if (swordArrayCooldown == 0 && distance < 12 && canSee) {
                swordArrayCooldown = metaCombat() ? 48 : hiddenCombat() ? 65
                        : twisted() ? 90 : 180;
                begin(4); f_19804_.m_135381_(ARRAY_CAST, true);
                return;
            }

            // Magic alternates between wave and action 4 via nextMagic; action 4's range is 16 in
            // phase 2 and 10 in phase 1.
            if (magicCooldown == 0 && distance < (nextMagic % 2 == 0 ? waveReach()
                    : phase() == 2 ? 16 : 10) && canSee) {
                int choice = nextMagic++ % 2;
                begin(choice == 0 ? 3 : 4);
                magicCooldown = hiddenCombat() ? 18 : twisted() ? 38 : phase() == 2 ? 70 : 140;
                return;
            }

            // Cleave needs no sword in flight, the target inside meleeReach, a free melee cooldown
            // and sight.
            if (!swordAway() && distance < meleeReach() && meleeCooldown == 0 && canSee) {
                begin(5);
                meleeCooldown = twisted() ? 24 : phase() == 2 ? 44 : 32;
                return;
            }

            // With nothing to start, a phase 2 Netsha on melee cooldown backs 4 blocks away from a
            // target under 1.6 blocks; otherwise it closes in beyond 3.5 blocks (phase 2) or 2.3
            // (phase 1) or when out of sight, and stands still in between.
            if (phase() == 2 && distance < 1.6 && meleeCooldown > 0) {
                Vec3 awayDir = m_20182_().m_82546_(target.m_20182_()).m_82542_(1, 0, 1).m_82541_();
                m_21573_().m_26519_(m_20185_() + awayDir.f_82479_ * 4, m_20186_(), m_20189_() + awayDir.f_82481_ * 4, 1.0);
            } else if (distance > (phase() == 2 ? 3.5 : 2.3) || !canSee) {
                double speed = twisted() ? 1.4 : phase() == 1 ? 1.35 : 0.85;
                m_21573_().m_5624_(target, speed);
            } else {
                m_21573_().m_26573_();
            }
        }
    }

    /** Stores the player's finale identity under their UUID. */
    void rememberBossNumber(ServerPlayer player) {
        // Echoes and archive watchers record nothing, and neither does a player without a
        // FinaleMemory.identity.
        if (echo() || getPersistentData().m_128471_("NetshaArchiveWatcher")) return;
        String id = FinaleMemory.identity(player);
        if (id == null) return;
        // Identities are kept in one compound under NetshaBossNumbers keyed by the player's UUID
        // string, put back under the same key after each update.
        CompoundTag all = getPersistentData().m_128469_("NetshaBossNumbers");
        all.m_128359_(player.m_20148_().toString(), id);
        getPersistentData().m_128365_("NetshaBossNumbers", all);
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        // Each player passed here joins trackingPlayers for the per-update bar check; one who can
        // already see the bar gets it at once and has their identity recorded.
        super.m_6457_(player);
        trackingPlayers.add(player);
        if (canSeeBossBar(player)) {
            rememberBossNumber(player);
            bossEvent.m_6543_(player);
        }
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        // The player leaves trackingPlayers and the bar regardless of canSeeBossBar.
        super.m_6452_(player);
        trackingPlayers.remove(player);
        bossEvent.m_6539_(player);
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Combat-only battles clear their echoes before anything else; the victory hooks below are
        // skipped for them.
        if (combatOnlyMeta() && m_9236_() instanceof ServerLevel) MetaBattle.clearEchoes(this);
        if (!m_9236_().f_46443_) m_5496_(ModSounds.NETSHA_DEATH.get(), 1.5f, 1.0f);
        super.m_6667_(source);
        // Cleanup and victory hooks run only when f_20890_ is true after super, the flag
        // farewellStrike also checks.
        if (!f_20890_) return;
        clearTentacles();
        releaseSwallowed();
        fields.clear();
        f_19804_.m_135381_(ACTION, 0);
        bossEvent.m_142711_(0);
        if (!m_9236_().f_46443_) {
            // On the server the four victory callbacks run in this order for each death outside
            // the combat-only battle.
            if (!combatOnlyMeta()) {
                AwakeningEvents.bossDeath(this, source);
                FinalDeparture.victory(this);
                HiddenEncounter.victory(this);
                NightmareEvents.bossVictory(this, source);
            }
        }
    }

    @Override
    protected void m_6153_() {
        // f_20919_ grows by one per call; at 60 the server calls m_7706_ on the bar, shows a burst
        // and removes the entity with RemovalReason.KILLED.
        ++f_20919_;
        if (f_20919_ >= 60 && !m_9236_().f_46443_) {
            bossEvent.m_7706_();
            particles(ParticleTypes.f_123810_, m_20182_().m_82520_(0, 1, 0), 35, 0.65);
            m_142687_(RemovalReason.KILLED);
        }
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        // Tentacles and any held victim are released before super so nothing stays attached to a
        // removed Netsha; on the server the bar gets m_7706_ and the tracking set is emptied.
        clearTentacles();
        releaseSwallowed();
        super.m_142687_(reason);
        if (!m_9236_().f_46443_) {
            bossEvent.m_7706_();
            trackingPlayers.clear();
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Writes the synced state, the tentacle memory, and top-level copies of the persistent
        // flags that m_7378_ reads back after super.
        tag.m_128379_("HiddenEcho", echo());
        tag.m_128379_("NetshaAwakened", awakened());
        tag.m_128405_("HiddenNextTentacle", nextTentacle);
        tag.m_128405_("HiddenGrowthClock", growthClock);
        // Extra slots are saved as a list of Id and Health entries in map order.
        ListTag extra = new ListTag();
        extraHealth.forEach((id, health) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128405_("Id", id);
            entry.m_128350_("Health", health);
            extra.add(entry);
        });
        tag.m_128365_("HiddenTentacles", extra);
        for (int i = 0; i < 4; i++) {
            tag.m_128350_("TentacleHealth" + i, tentacleHealth[i]);
            tag.m_128405_("TentacleWait" + i, tentacleWait[i]);
        }
        // 27 is written on every save, so these saves skip the defense reset in m_7378_, which
        // applies to stored values below 26.
        tag.m_128405_("NetshaDefenseVersion", 27);
        tag.m_128379_("NetshaFormalBoss",
                getPersistentData().m_128471_("NetshaFormalBoss"));
        tag.m_128379_("NetshaArchiveWatcher", getPersistentData().m_128471_("NetshaArchiveWatcher"));
        tag.m_128379_("NetshaCombatOnlyMeta", getPersistentData().m_128471_("NetshaCombatOnlyMeta"));
        if (getPersistentData().m_128403_("NetshaCombatOnlyOwner")) {
            tag.m_128362_("NetshaCombatOnlyOwner",
                    getPersistentData().m_128342_("NetshaCombatOnlyOwner"));
        }
        tag.m_128379_("NetshaTwisted", twisted());
        tag.m_128405_("NetshaTeleportCooldown", teleportDodgeCooldown);
        tag.m_128379_("NetshaFriendly", friendly());
        if (summoner != null) tag.m_128362_("NetshaSummoner", summoner);
        tag.m_128405_("NetshaEncounter", f_19804_.m_135370_(ENCOUNTER));
        tag.m_128350_("NetshaRestYaw", restYaw());
        tag.m_128405_("NetshaPhase", phase());
        tag.m_128405_("NetshaAction", action());
        tag.m_128405_("NetshaActionAge", actionAge());
        tag.m_128405_("NetshaUndamagedTicks", undamagedTicks);
        tag.m_128356_("NetshaLastDamageTime", lastDamageGameTime);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // ForgeData flags are read before super, so HIDDEN_MAX, ECHO and AWAKENED are set before
        // super.m_7378_ handles the rest of the tag.
        if (tag.m_128469_("ForgeData").m_128471_("NetshaFinalDeparture")) {
            getPersistentData().m_128379_("NetshaFinalDeparture", true);
        }
        if (tag.m_128469_("ForgeData").m_128471_("NetshaCombatOnlyMeta")) {
            getPersistentData().m_128379_("NetshaCombatOnlyMeta", true);
        }
        if (tag.m_128469_("ForgeData").m_128403_("NetshaCombatOnlyOwner")) {
            getPersistentData().m_128362_("NetshaCombatOnlyOwner",
                    tag.m_128469_("ForgeData").m_128342_("NetshaCombatOnlyOwner"));
        }
        f_19804_.m_135381_(HIDDEN_MAX, getPersistentData().m_128471_("NetshaFinalDeparture")
                || combatOnlyMeta() ? 10000f : 1000f);
        f_19804_.m_135381_(ECHO, tag.m_128471_("HiddenEcho"));
        // AWAKENED is restored only for a non-echo saved as awakened that is neither friendly nor
        // an archive watcher.
        f_19804_.m_135381_(AWAKENED, !echo() && tag.m_128471_("NetshaAwakened")
                && !tag.m_128471_("NetshaFriendly")
                && !tag.m_128471_("NetshaArchiveWatcher"));
        // nextTentacle is at least 4 and above every restored id; growthClock is wrapped into
        // 0..59, e.g. -5 becomes 55.
        nextTentacle = Math.max(4, tag.m_128451_("HiddenNextTentacle"));
        growthClock = Math.floorMod(tag.m_128451_("HiddenGrowthClock"), 60);
        extraHealth.clear();
        for (Tag raw : tag.m_128437_("HiddenTentacles", 10)) {
            CompoundTag entry = (CompoundTag) raw;
            float health = entry.m_128457_("Health");
            int id = entry.m_128451_("Id");
            // Only ids of 4 or more with finite, positive health are kept, clamped to 70.
            if (id >= 4 && Float.isFinite(health) && health > 0) {
                extraHealth.put(id, Math.min(70, health));
                nextTentacle = Math.max(nextTentacle, id + 1);
            }
        }
        super.m_7378_(tag);
        // Phase and twisted flag are set after super, with any phase other than 2 read as 1.
        f_19804_.m_135381_(PHASE, tag.m_128451_("NetshaPhase") == 2 ? 2 : 1);
        f_19804_.m_135381_(TWISTED, tag.m_128471_("NetshaTwisted"));
        getPersistentData().m_128379_("NetshaFormalBoss",
                tag.m_128471_("NetshaFormalBoss"));
        getPersistentData().m_128379_("NetshaArchiveWatcher", tag.m_128471_("NetshaArchiveWatcher"));
        getPersistentData().m_128379_("NetshaCombatOnlyMeta", tag.m_128471_("NetshaCombatOnlyMeta"));
        if (tag.m_128403_("NetshaCombatOnlyOwner")) {
            getPersistentData().m_128362_("NetshaCombatOnlyOwner",
                    tag.m_128342_("NetshaCombatOnlyOwner"));
        }
        if (tag.m_128451_("NetshaDefenseVersion") < 26) {
            // Saves from before defense version 26 get the current defense values.
            m_21051_(Attributes.f_22284_).m_22100_(ARMOR);
            m_21051_(Attributes.f_22285_).m_22100_(ARMOR_TOUGHNESS);
            m_21051_(Attributes.f_22278_).m_22100_(KNOCKBACK_RESISTANCE);
        }
        // Fixed slots are restored only when their key exists, clamped to 0..70 health and 0..400
        // wait.
        for (int i = 0; i < 4; i++) {
            if (tag.m_128441_("TentacleHealth" + i)) {
                tentacleHealth[i] = Math.max(0, Math.min(70, tag.m_128457_("TentacleHealth" + i)));
                tentacleWait[i] = Math.max(0, Math.min(400, tag.m_128451_("TentacleWait" + i)));
            }
        }
        // Counters are clamped: teleport cooldown 0..60, undamagedTicks 0..619; a missing damage
        // time means no damage yet.
        teleportDodgeCooldown = Math.max(0, Math.min(60, tag.m_128451_("NetshaTeleportCooldown")));
        undamagedTicks = Math.max(0, Math.min(619, tag.m_128451_("NetshaUndamagedTicks")));
        lastDamageGameTime = tag.m_128441_("NetshaLastDamageTime")
                ? tag.m_128454_("NetshaLastDamageTime") : Long.MIN_VALUE;
        // Four effects are removed on every load.
        m_21195_(MobEffects.f_19614_);
        m_21195_(MobEffects.f_19615_);
        m_21195_(GeneratedMod.THORN_EFFECT.get());
        m_21195_(GeneratedMod.CORRUPTION_EFFECT.get());
        // Saves without an encounter value count as active if they stored a phase.
        int encounter = tag.m_128441_("NetshaEncounter")
                ? Math.max(0, Math.min(2, tag.m_128451_("NetshaEncounter")))
                : tag.m_128441_("NetshaPhase") ? 2 : 0;
        f_19804_.m_135381_(ENCOUNTER, encounter);
        // Without NetshaRestYaw the loaded yaw is used and restYawCaptured stays false, so m_8119_
        // captures the yaw again while inactive.
        restYawCaptured = tag.m_128441_("NetshaRestYaw");
        f_19804_.m_135381_(REST_YAW, restYawCaptured
                ? tag.m_128457_("NetshaRestYaw") : m_146908_());
        // Resume an interrupted wake-up or phase-change animation.
        if (encounter == 1) {
            // A waking Netsha resumes action 7 at its saved age clamped to 0..51, with the cast
            // direction rebuilt from the rest yaw; an active one in mid phase change resumes
            // action 1 at age 0..39.
            f_19804_.m_135381_(ACTION, 7);
            f_19804_.m_135381_(ACTION_AGE, Math.max(0, Math.min(51,
                    tag.m_128451_("NetshaActionAge"))));
            double radians = Math.toRadians(restYaw() + 90);
            f_19804_.m_135381_(CAST_DIRECTION, new Vector3f((float) Math.cos(radians), 0,
                    (float) Math.sin(radians)));
        } else if (encounter == 2 && tag.m_128451_("NetshaAction") == 1) {
            f_19804_.m_135381_(ACTION, 1);
            f_19804_.m_135381_(ACTION_AGE, Math.max(0, Math.min(39,
                    tag.m_128451_("NetshaActionAge"))));
        }
        // Friendly state is rebuilt, keeping the saved health and name.
        Component loadedName = m_7770_();
        if (tag.m_128471_("NetshaFriendly")) {
            // Loaded health and maximum are kept: the twisted friendly form resets the maximum to
            // 1000, the other restores the saved one after makeFriendly, and health is then
            // clamped to the new maximum. The loaded custom name replaces the one these setups
            // assign.
            float health = m_21223_(), maximum = m_21233_();
            UUID loadedSummoner = tag.m_128403_("NetshaSummoner")
                    ? tag.m_128342_("NetshaSummoner") : null;
            if (tag.m_128471_("NetshaTwisted"))
                makeFriendlyTwisted(loadedSummoner);
            else {
                makeFriendly(loadedSummoner, tag.m_128451_("NetshaPhase"));
                m_21051_(Attributes.f_22276_).m_22100_(maximum);
            }
            m_21153_(Math.min(health, m_21233_()));
        }
        if (loadedName != null) m_6593_(loadedName);
        // Special companions get the liberated look, twisted forms their blade again, and awakened
        // forms a purple bar.
        if (LiberatedCompanion.special(this)) liberatedAppearance();
        if (twisted()) equipTwistedBlade();
        if (awakened()) bossEvent.m_6451_(BossEvent.BossBarColor.PURPLE);
        // Echoes are held at 500 max health with their health clamped to it.
        if (echo()) {
            m_21051_(Attributes.f_22276_).m_22100_(500);
            m_21153_(Math.min(500, m_21223_()));
            f_21364_ = 0;
        }
        // Same m_8321_ rule as m_8119_: false for echoes, friendly forms and a dormant encounter.
        bossEvent.m_8321_(!echo() && !friendly() && encounter != 0);
    }

}
