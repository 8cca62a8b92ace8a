/*
 * A server-side fake player that stands in for a MyriadSwordBoss so the blade mod's items,
 * capabilities and events can run as if a real player held them. Callers drive it through prepare,
 * tickEquipment and tickBlade, which copy pose, gear, attribute modifiers and health from the
 * boss, then turn the chosen move into the blade's InputCommand set through applyInput. After the
 * blade acts, effects, motion, position and arm swings are copied back onto the boss. Combo moves
 * come either from MyriadComboDirector (automatic native combos) or from configured step
 * sequences, with the fields below tracking step, hold and retry state. Damage, death, healing and
 * alliance checks are forwarded to the boss, and close must be called to unregister and discard
 * the avatar.
 */
package cn.ixvemex.generated.mod0694cbb6;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.mojang.authlib.GameProfile;

import java.util.ConcurrentModificationException;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import mods.flammpfeil.slashblade.capability.inputstate.CapabilityInputState;
import mods.flammpfeil.slashblade.event.handler.InputCommandEvent;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.util.AttackManager;
import mods.flammpfeil.slashblade.util.InputCommand;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public final class MyriadBossPlayer extends FakePlayer {
    private final MyriadSwordBoss boss;
    private final MyriadPlayerEvents playerEvents = new MyriadPlayerEvents(this);
    /**
     * Modifier multimap currently added to this player's attributes; kept so exactly this set can
     * be removed before a changed set is added.
     */
    private Multimap<Attribute, AttributeModifier> appliedModifiers = ImmutableMultimap.of();
    /**
     * Value snapshot of appliedModifiers (attribute, id, amount, operation). A freshly rebuilt
     * multimap holds new objects each call, so comparing values stops an unchanged set from being
     * removed and re-added every tick.
     */
    private Set<ModifierValue> appliedValues = Set.of();
    /**
     * Counts consecutive scripted inputs the blade did not accept; combo gives up at 40. It is
     * zeroed on acceptance and by resetSequence.
     */
    private int pendingComboTicks;
    /**
     * Tick, on this player's f_19797_ counter, before which inRapidSlash reports true; rapidSlash
     * sets it 12 ticks ahead.
     */
    private int rapidSlashUntilTick;
    /**
     * Scripted sequences are skipped until this tick; set 40 ticks ahead after the blade rejected
     * inputs for 40 tries.
     */
    private int basicComboUntilTick;
    /**
     * Set once a scripted "jump" step has jumped, so retries of the same step keep holding JUMP
     * without jumping again.
     */
    private boolean pendingJump;
    /**
     * Limits the effect-list warning in releaseArt to one per avatar.
     */
    private boolean warnedEffectMutation;
    private LivingEntity duelTarget;
    /**
     * True between lockOpeningTarget and endOpeningLock; passed to
     * MyriadTargetRetention.sendsLockInput when deciding whether SNEAK is sent.
     */
    private boolean openingLock;
    /**
     * World game time of the last tickBlade pass. Long.MIN_VALUE never equals a real game time, so
     * the first call always runs.
     */
    private long lastBladeTick = Long.MIN_VALUE;
    private long lastOmegaStartTick = Long.MIN_VALUE;
    /**
     * Combo id and last action time of the most recent omega slash art, compared in
     * readyOmegaAction to recognise that art still running.
     */
    private long lastOmegaArtTime = Long.MIN_VALUE;
    private ResourceLocation lastOmegaArtCombo;
    /**
     * Combo id, action time and game time recorded whenever a start frame has run (in tickBlade or
     * tickOmegaStartFrame), so the same frame is not run twice in one tick.
     */
    private ResourceLocation omegaTickedCombo;
    private long omegaTickedActionTime = Long.MIN_VALUE;
    private long omegaFrameTick = Long.MIN_VALUE;
    private final MyriadComboDirector comboDirector = new MyriadComboDirector();
    /**
     * Number of director routes that finished. Under automatic combos allowCombatWeave needs at
     * least one; rapidSlash and beginArt set it back to zero.
     */
    private int completedComboRoutes;
    /**
     * Compared by reference with the held stack; any different stack object, even an equal one,
     * resets the sequence.
     */
    private ItemStack comboBlade = ItemStack.f_41583_;
    /**
     * When true, WAIT actions keep the held input and holdUntilTick is set 160 ticks ahead instead
     * of 1.
     */
    private boolean holdTechnique;
    private List<MyriadComboStep> sequence = List.of();
    /**
     * sequenceIndex picks the next configured sequence and is never reset; sequenceCursor is the
     * step within the current sequence.
     */
    private int sequenceIndex;
    private int sequenceCursor;
    /**
     * sequenceEndTick is when the current step's recovery ends; holdUntilTick is when prepare
     * releases the held input.
     */
    private int sequenceEndTick;
    private int holdUntilTick;
    /**
     * Commands kept pressed across ticks; prepare merges them into every input it sends unless the
     * boss is charging.
     */
    private final EnumSet<InputCommand> heldCombo = EnumSet.noneOf(InputCommand.class);

    public MyriadBossPlayer(ServerLevel level, MyriadSwordBoss boss) {
        // A random UUID gives each avatar its own profile identity.
        super(level, new GameProfile(UUID.randomUUID(), "MyriadAvatar"));
        this.boss = boss;
        // Each attribute of this player is written from the boss's attribute of the same key.
        m_21051_(Attributes.f_22276_).m_22100_(boss.m_21051_(Attributes.f_22276_).m_22115_());
        m_21051_(Attributes.f_22281_).m_22100_(boss.m_21051_(Attributes.f_22281_).m_22115_());
        // The null check allows for this attribute being absent from the player's attribute map.
        if (m_21051_(Attributes.f_22282_) != null) {
            m_21051_(Attributes.f_22282_).m_22100_(0);
        }
        // Reach is one more than the configured REACH, e.g. REACH 5 gives 6; the attribute is
        // skipped if the entity has none.
        var reach = m_21051_(ForgeMod.ENTITY_REACH.get());
        if (reach != null) {
            reach.m_22100_(MyriadBossConfig.REACH.get() + 1.0);
        }
        MyriadEquipment.restoreCurios(this, boss.curiosSnapshot());
        // Registered only for bosses with domain powers, while close removes it in every case.
        if (boss.hasDomainPowers()) {
            MyriadDomainActors.add(this);
        }
    }

    public MyriadSwordBoss boss() {
        return boss;
    }

    /**
     * Per-tick setup before an action: pose, gear and health are synced first so the combo checks
     * below use current values, then stale combo state is dropped and the input for this tick is
     * sent.
     */
    public void prepare(LivingEntity target) {
        duelTarget = target;
        f_19797_ = boss.f_19797_;
        f_36078_ = boss.bossLevel();
        syncPose();
        m_7911_(boss.m_6103_());
        prepareEquipment();
        if (comboBlade != m_21205_()) {
            resetSequence();
            comboBlade = m_21205_();
        }
        // The avatar's health tracks the boss but never below 1, e.g. a boss at 0.4 gives 1.0.
        m_21153_(Math.max(1.0F, boss.m_21223_()));
        // The director is abandoned when automatic combos are off, the target is gone or unseen,
        // or it is beyond REACH + 8 blocks; distances are compared squared, so REACH 5 allows up
        // to 169.
        if (comboDirector.active()
                && (!automaticCombos() || target == null
                        || !boss.m_142582_(target)
                        || boss.m_20280_(target)
                                > Math.pow(MyriadBossConfig.REACH.get() + 8.0, 2))) {
            comboDirector.clear();
            holdTechnique = false;
            holdUntilTick = 0;
        }
        // Once the boss is not charging and the hold deadline has passed, held commands are
        // released.
        if (!boss.charging() && f_19797_ >= holdUntilTick) {
            holdTechnique = false;
            heldCombo.clear();
            m_5810_();
        }
        // A scripted sequence is dropped when techniques are disabled, 20 ticks have passed since
        // its last step's recovery, or the target is lost or beyond REACH + 4 blocks.
        if (!sequence.isEmpty()
                && ((!MyriadBossConfig.COMBO_TECHNIQUES.get())
                        || f_19797_ >= sequenceEndTick + 20
                        || target == null
                        || !boss.m_142582_(target)
                        || boss.m_20280_(target)
                                > Math.pow(MyriadBossConfig.REACH.get() + 4.0, 2))) {
            resetSequence();
        }
        var commands = baseInput();
        // While charging, only R_DOWN is kept pressed and heldCombo is ignored.
        if (boss.charging()) {
            commands.add(InputCommand.R_DOWN);
        } else {
            commands.addAll(heldCombo);
        }
        applyInput(commands);
    }

    /**
     * Copies every equipment slot from the boss and gathers the modifiers each stack grants for
     * its slot.
     */
    private void prepareEquipment() {
        MyriadBladeProtection.protectHeld(boss);
        var allModifiers = HashMultimap.<Attribute, AttributeModifier>create();
        for (var slot : EquipmentSlot.values()) {
            var equipped = boss.m_6844_(slot);
            m_8061_(slot, equipped);
            allModifiers.putAll(equipped.m_41638_(slot));
        }
        var modifiers = ImmutableMultimap.copyOf(allModifiers);
        var values = modifiers.entries().stream()
                .map(entry -> new ModifierValue(
                        entry.getKey(),
                        entry.getValue().m_22209_(),
                        entry.getValue().m_22218_(),
                        entry.getValue().m_22217_()))
                .collect(Collectors.toUnmodifiableSet());
        // The old set is removed before the new one is added, so modifiers from gear that was
        // taken off do not stay on the avatar.
        if (!values.equals(appliedValues)) {
            m_21204_().m_22161_(appliedModifiers);
            m_21204_().m_22178_(modifiers);
            appliedModifiers = modifiers;
            appliedValues = values;
        }
    }

    /**
     * Like prepare's sync, but it then ticks this player and its curios and writes slots, curio
     * modifiers, effects and the last value back to the boss, so changes made while ticking reach
     * it.
     */
    public void tickEquipment() {
        f_19797_ = boss.f_19797_;
        f_36078_ = boss.bossLevel();
        syncPose();
        prepareEquipment();
        if (comboBlade != m_21205_()) {
            resetSequence();
            comboBlade = m_21205_();
        }
        m_21153_(Math.max(1.0F, boss.m_21223_()));
        m_7911_(boss.m_6103_());
        m_21217_();
        MyriadEquipment.tick(this);
        // The write-back below is skipped when the boss check fails.
        if (!boss.m_6084_() || boss.m_213877_()) {
            return;
        }
        for (var slot : EquipmentSlot.values()) {
            boss.m_8061_(slot, m_6844_(slot));
        }
        boss.syncCurioModifiers(MyriadEquipment.curioModifiers(this));
        for (var effect : m_21220_()) {
            // Each effect is copied as a new instance, so the boss does not share the avatar's
            // objects.
            boss.m_147207_(new MobEffectInstance(effect), this);
        }
        boss.m_7911_(m_6103_());
    }

    /**
     * Copies the boss's position, rotations, ground state, motion and the other listed fields onto
     * this player.
     */
    public void syncPose() {
        m_146884_(boss.m_20182_());
        m_146922_(boss.m_146908_());
        m_146926_(boss.m_146909_());
        m_5616_(boss.m_6080_());
        f_20883_ = boss.f_20883_;
        m_146867_();
        // Both extra fields on each axis are set to the current coordinate, so they match the new
        // position instead of an older one.
        f_19854_ = f_19790_ = m_20185_();
        f_19855_ = f_19791_ = m_20186_();
        f_19856_ = f_19792_ = m_20189_();
        f_20886_ = f_20885_;
        f_20884_ = f_20883_;
        m_6853_(boss.m_20096_());
        m_20256_(boss.m_20184_());
        f_19789_ = boss.f_19789_;
        f_19862_ = boss.f_19862_;
        f_19863_ = boss.f_19863_;
        f_20900_ = boss.f_20900_;
        f_20902_ = boss.f_20902_;
    }

    /**
     * Succeeds only for a fightable, visible target within SA_RANGE (compared squared, e.g. 10
     * gives 100) while the held blade is usable and m_41793_ holds. It returns whether the blade
     * state really took the target's id.
     */
    public boolean lockOpeningTarget(LivingEntity target) {
        if (!boss.canFight(target)
                || !boss.m_142582_(target)
                || boss.m_20280_(target)
                        > Math.pow(MyriadBossConfig.SA_RANGE.get(), 2.0)) {
            return false;
        }
        var state = BladeCompat.state(m_21205_()).orElse(null);
        if (state == null || state.isBroken() || state.isSealed() || !m_21205_().m_41793_()) {
            return false;
        }
        // openingLock is set before applyInput so that baseInput's lock check already sees it.
        duelTarget = target;
        openingLock = true;
        state.setTargetEntityId(target);
        applyInput(baseInput());
        return state.getTargetEntityId() == target.m_19879_();
    }

    /**
     * Returns duelTarget only when it can be fought, is in this level and MyriadTargetRetention
     * keeps it at the current squared distance; otherwise null, which clears the blade's target
     * when written.
     */
    private LivingEntity bladeTarget() {
        if (!boss.canFight(duelTarget) || duelTarget.m_9236_() != m_9236_()) {
            return null;
        }
        double distance = boss.m_20280_(duelTarget);
        boolean retained = MyriadTargetRetention.retains(distance);
        return retained ? duelTarget : null;
    }

    /**
     * Decides whether SNEAK, the lock input, goes into the base command set.
     */
    private boolean mayLock() {
        var target = bladeTarget();
        if (target == null) {
            return false;
        }
        return MyriadTargetRetention.sendsLockInput(
                openingLock,
                MyriadBossConfig.LOCK_ON.get(),
                boss.m_142582_(target),
                boss.m_20280_(target),
                MyriadBossConfig.LOCK_RANGE.get(),
                MyriadBossConfig.SA_RANGE.get());
    }

    private EnumSet<InputCommand> baseInput() {
        var commands = EnumSet.<InputCommand>noneOf(InputCommand.class);
        if (mayLock()) {
            commands.add(InputCommand.SNEAK);
        }
        return commands;
    }

    private void writeBladeTarget() {
        var target = bladeTarget();
        BladeCompat.state(m_21205_()).ifPresent(state -> state.setTargetEntityId(target));
    }

    /** Writes the currently retained duel target into the held blade's state. */
    void refreshSwordTarget() {
        writeBladeTarget();
    }

    LivingEntity swordTarget() {
        return bladeTarget();
    }

    /**
     * Replaces the capability's command set with the given commands. Only when the set changes
     * does it stamp press times for newly pressed commands and post one InputCommandEvent.
     * Example: old {SNEAK}, new {SNEAK, R_DOWN} stamps R_DOWN alone.
     */
    private void applyInput(EnumSet<InputCommand> commands) {
        m_20260_(commands.contains(InputCommand.SNEAK));
        // The boss copies the avatar's flag so both entities agree.
        boss.m_20260_(m_6144_());
        writeBladeTarget();
        getCapability(CapabilityInputState.INPUT_STATE)
                .ifPresent(
                        cap -> {
                            var input = cap;
                            // The old set is cloned before clearing, because clear mutates the
                            // same set that the event and the comparison need.
                            var old = input.getCommands().clone();
                            input.getCommands().clear();
                            input.getCommands().addAll(commands);
                            if (!old.equals(commands)) {
                                for (var command : commands) {
                                    if (!old.contains(command)) {
                                        input.getLastPressTimes()
                                                .put(command, m_9236_().m_46467_());
                                    }
                                }
                                playerEvents.post(
                                        new InputCommandEvent(
                                                this, input, old, commands.clone()));
                            }
                        });
        // The retained target is written again after listeners ran, so the blade ends each input
        // change holding it.
        writeBladeTarget();
    }

    /**
     * Runs the blade's per-tick work for this avatar: start-tick event, item use tick, inventory
     * tick, mod tick services, end-tick event, then copies effects and movement onto the boss.
     */
    public void tickBlade() {
        if (!boss.m_6084_() || boss.m_213877_()) {
            return;
        }
        long now = m_9236_().m_46467_();
        // Tick the blade at most once per game tick.
        if (lastBladeTick == now) {
            return;
        }
        lastBladeTick = now;
        playerEvents.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        var blade = m_21205_();
        // While the item is in use and the counter is positive, the counter drops by one and the
        // stack's use tick runs with the new value.
        if (m_6117_() && f_20936_ > 0) {
            f_20936_--;
            blade.m_41731_(m_9236_(), this, f_20936_);
        }
        blade.m_41666_(m_9236_(), this, 0, true);
        // Records which combo node and action time this tick has run, so tickOmegaStartFrame will
        // not run the same start frame again.
        BladeCompat.state(blade)
                .ifPresent(
                        state -> {
                            omegaTickedCombo = state.getComboSeq();
                            omegaTickedActionTime = state.getLastActionTime();
                            omegaFrameTick = now;
                        });
        GameEvents.tickAfterEvents(this);
        // Checked again because the blade tick and event handlers above can change the boss's
        // state.
        if (!boss.m_6084_() || boss.m_213877_()) {
            return;
        }
        SwordSpiritService.tick(this);
        SwordSpiritShurikenService.tick(this);
        SwordSpiritSawService.tick(this);
        playerEvents.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
        for (var effect : m_21220_()) {
            boss.m_147207_(new MobEffectInstance(effect), this);
        }
        boss.m_7911_(m_6103_());
        syncBladeMovement();
    }

    /**
     * Moves the boss to where the blade put the avatar, but only for a shift above 1e-4 and at
     * most 4096 squared (64 blocks) that MyriadBossMovement accepts; its navigation is stopped so
     * it does not walk back.
     */
    private void syncBladeMovement() {
        var shift = m_20182_().m_82546_(boss.m_20182_());
        if (shift.m_82556_() > 1.0e-4
                && shift.m_82556_() <= 4096.0
                && MyriadBossMovement.acceptsBladePosition(boss, m_20182_())) {
            boss.m_146884_(m_20182_());
            boss.m_21573_().m_26573_();
        }
        // The limited motion is applied to the avatar too. The boss takes it only if finite, under
        // 16 squared (speed below 4) and different from its own; upward motion also clears the
        // boss's flag via m_6853_(false).
        var motion = MyriadBossMovement.limitOmegaMotion(boss, m_20184_());
        m_20256_(motion);
        if (Double.isFinite(motion.m_82556_())
                && motion.m_82556_() < 16.0
                && motion.m_82546_(boss.m_20184_()).m_82556_() > 1.0e-4) {
            boss.m_20256_(motion);
            if (motion.f_82480_ > 0.0) {
                boss.m_6853_(false);
            }
        }
    }

    public boolean inComboSequence() {
        // && binds tighter than ||, so a scripted sequence counts only while steps remain or its
        // last recovery is still running.
        return comboDirector.active()
                || !sequence.isEmpty()
                        && (sequenceCursor < sequence.size() || f_19797_ < sequenceEndTick);
    }

    /**
     * Clears all director and scripted step state and held input. sequenceIndex is kept, so the
     * next scripted sequence continues the rotation; completedComboRoutes is also kept.
     */
    private void resetSequence() {
        comboDirector.clear();
        holdTechnique = false;
        sequence = List.of();
        sequenceCursor = 0;
        sequenceEndTick = 0;
        heldCombo.clear();
        holdUntilTick = 0;
        pendingComboTicks = 0;
        pendingJump = false;
        rapidSlashUntilTick = 0;
        m_5810_();
    }

    private boolean automaticCombos() {
        return MyriadBossConfig.COMBO_TECHNIQUES.get()
                && MyriadBossConfig.ALL_NATIVE_COMBOS.get();
    }

    public boolean poweredCombo() {
        return automaticCombos() && comboDirector.powered();
    }

    /** New optional technique entry is withheld until the active combo has ended. */
    public boolean allowCombatWeave() {
        // Requires no running combo, a blade ready for input and, under automatic combos, at least
        // one finished route.
        return !inComboSequence()
                && readyNativeAction()
                && (!automaticCombos() || completedComboRoutes > 0);
    }

    public boolean continuingCombo() {
        return automaticCombos() && comboDirector.active();
    }

    /**
     * Returns the combo path only for ids in the "slashblade" namespace, otherwise the empty
     * string.
     */
    private String nativeComboPath() {
        return BladeCompat.state(m_21205_())
                .map(
                        state -> {
                            var id = state.getComboSeq();
                            return "slashblade".equals(id.m_135827_()) ? id.m_135815_() : "";
                        })
                .orElse("");
    }

    /** Whether the blade's current combo node accepts a new input now. */
    public boolean readyNativeAction() {
        var state = BladeCompat.state(m_21205_()).orElse(null);
        if (state == null || state.isBroken() || state.isSealed()) {
            return false;
        }
        var id = state.resolvCurrentComboState(this);
        var current = ComboStateRegistry.REGISTRY.get().getValue(id);
        if (current == null) {
            return false;
        }
        // A node whose next node is itself is reported as locked, except the NONE node.
        boolean none = ComboStateRegistry.NONE.getId().equals(id);
        return MyriadComboDirector.accepts(
                state.getElapsedTime(this),
                nativeComboPath(),
                !none && Objects.equals(id, current.getNext(this)));
    }

    /**
     * Asks the director for the next input and applies it. It always returns 1, so the caller
     * comes back next tick and the director does its own timing.
     */
    private int nativeCombo(LivingEntity target, ItemSlashBlade blade) {
        var state = BladeCompat.state(m_21205_()).orElse(null);
        if (state == null || state.isBroken() || state.isSealed()) {
            return 1;
        }
        boolean ready = readyNativeAction();
        boolean wasActive = comboDirector.active();
        var action =
                comboDirector.next(
                        f_19797_, m_20096_(),
                        nativeComboPath(),
                        state.getElapsedTime(this),
                        ready,
                        m_21252_(),
                        state.getFullChargeTicks(this));
        // A route that ended during this call is counted and releases any long hold.
        if (wasActive && !comboDirector.active()) {
            completedComboRoutes++;
            holdTechnique = false;
            holdUntilTick = 0;
        }
        if (action == MyriadComboDirector.Input.HOLD) {
            // Keep the input that is already held.
            return 1;
        }
        if (action == MyriadComboDirector.Input.WAIT) {
            if (!holdTechnique) {
                m_5810_();
                heldCombo.clear();
                applyInput(baseInput());
            }
            return 1;
        }
        // Both art actions release the charge already built up, measured by m_21252_().
        if (action == MyriadComboDirector.Input.QUICK_ART
                || action == MyriadComboDirector.Input.JUST_ART) {
            releaseArt(m_21252_());
            return 1;
        }
        // All other actions start from a released state, so each press is sent as a new press.
        m_5810_();
        heldCombo.clear();
        holdTechnique = false;
        applyInput(baseInput());
        if (action == MyriadComboDirector.Input.CHARGE) {
            heldCombo.add(InputCommand.R_DOWN);
            holdTechnique = true;
        } else {
            // A jump needs headroom 0.6 above the boss; if that spot is not safe the route is
            // ended and counted instead of jumping.
            if (action == MyriadComboDirector.Input.JUMP && m_20096_()) {
                if (!MyriadBossMovement.safe(
                        boss, boss.m_20182_().m_82520_(0.0, 0.6, 0.0), false)) {
                    comboDirector.clear();
                    completedComboRoutes++;
                    return 1;
                }
                m_6135_();
                // The jump's motion is given to the boss, and the ground flag is cleared on both
                // entities.
                boss.m_20256_(m_20184_());
                boss.m_6853_(false);
                m_6853_(false);
                heldCombo.add(InputCommand.JUMP);
            }
            if (action == MyriadComboDirector.Input.BACK
                    || action == MyriadComboDirector.Input.HOLD_BACK) {
                heldCombo.addAll(EnumSet.of(InputCommand.SNEAK, InputCommand.BACK));
            }
            if (action == MyriadComboDirector.Input.HOLD_FORWARD) {
                heldCombo.addAll(EnumSet.of(InputCommand.SNEAK, InputCommand.FORWARD));
            }
            heldCombo.add(InputCommand.R_DOWN);
            // Only the two HOLD directional actions, plus CHARGE above, keep their input through
            // WAIT.
            holdTechnique =
                    action == MyriadComboDirector.Input.HOLD_BACK
                            || action == MyriadComboDirector.Input.HOLD_FORWARD;
        }
        var commands = baseInput();
        commands.addAll(heldCombo);
        applyInput(commands);
        long beforeTime = state.getLastActionTime();
        var beforeCombo = state.getComboSeq();
        if (action == MyriadComboDirector.Input.CHARGE) {
            m_6672_(InteractionHand.MAIN_HAND);
        } else {
            blade.m_7203_(m_9236_(), this, InteractionHand.MAIN_HAND);
        }
        // Held techniques keep their input up to 160 ticks; others release after 1.
        holdUntilTick = f_19797_ + (holdTechnique ? 160 : 1);
        // The blade took the input if its last action time or combo id changed; only then does the
        // boss swing and the start frame run.
        if (beforeTime != state.getLastActionTime() || !Objects.equals(beforeCombo, state.getComboSeq())) {
            boss.m_6674_(InteractionHand.MAIN_HAND);
            tickOmegaStartFrame();
        }
        return 1;
    }

    /**
     * Runs one basic or scripted combo step and returns the ticks until the next call: the boss's
     * combo interval for a non-blade, 1 while retrying or after giving up, otherwise the step's
     * recovery delay.
     */
    public int combo(LivingEntity target) {
        if (!(m_21205_().m_41720_() instanceof ItemSlashBlade blade)) {
            return boss.comboInterval();
        }
        if (automaticCombos()) {
            return nativeCombo(target, blade);
        }
        // Default step: a left attack at COMBO_INTERVAL, used when no scripted sequence applies.
        var step = new MyriadComboStep("left", MyriadBossConfig.COMBO_INTERVAL.get());
        var state = BladeCompat.state(m_21205_()).orElse(null);
        if (state == null) {
            return boss.comboInterval();
        }
        var configured = (List<? extends String>) MyriadBossConfig.COMBO_SEQUENCES.get();
        boolean scripted = f_19797_ >= basicComboUntilTick
                && MyriadBossConfig.COMBO_TECHNIQUES.get()
                && !configured.isEmpty();
        if (scripted) {
            if (sequence.isEmpty() || sequenceCursor >= sequence.size()) {
                // Sequences are taken in rotation; floorMod keeps the index in range even after
                // sequenceIndex overflows, e.g. index 5 with 3 sequences picks entry 2.
                sequence =
                        MyriadComboStep.parse(
                                configured.get(
                                        Math.floorMod(sequenceIndex++, configured.size())),
                                MyriadBossConfig.COMBO_INTERVAL.get());
                sequenceCursor = 0;
            }
            step = sequence.get(sequenceCursor);
            sequenceEndTick = f_19797_ + boss.recoveryDelay(step.delay());
        }
        // The combo state is resolved before the before values are read, so the comparison
        // afterwards only sees this input's effect.
        state.resolvCurrentComboState(this);
        long beforeTime = state.getLastActionTime();
        var beforeCombo = state.getComboSeq();
        m_5810_();
        heldCombo.clear();
        var commands = baseInput();
        applyInput(commands);
        switch (step.action()) {
            case "forward" -> heldCombo.add(InputCommand.FORWARD);
            case "back" -> heldCombo.add(InputCommand.BACK);
            case "jump" -> {
                // A jump happens once per step, only on ground with headroom 0.6 above the boss;
                // JUMP is held either way.
                if (!pendingJump
                        && m_20096_()
                        && MyriadBossMovement.safe(
                                boss, boss.m_20182_().m_82520_(0.0, 0.6, 0.0), false)) {
                    pendingJump = true;
                    m_6135_();
                    boss.m_20256_(m_20184_());
                    boss.m_6853_(false);
                    m_6853_(false);
                }
                heldCombo.add(InputCommand.JUMP);
            }
            default -> {}
        }
        boolean left = "left".equals(step.action());
        boolean wait = "wait".equals(step.action());
        if (!wait) {
            heldCombo.add(left ? InputCommand.L_DOWN : InputCommand.R_DOWN);
        }
        commands.addAll(heldCombo);
        applyInput(commands);
        boolean directAttack = false;
        if (left) {
            // If the blade does not handle the left click, a melee attack is made directly and
            // counts as accepted.
            if (!blade.onLeftClickEntity(m_21205_(), this, target)) {
                AttackManager.doMeleeAttack(this, target, true, false);
                directAttack = true;
            }
        } else if (!wait) {
            blade.m_7203_(m_9236_(), this, InteractionHand.MAIN_HAND);
        }
        boolean accepted =
                wait
                        || directAttack
                        || beforeTime != state.getLastActionTime()
                        || !Objects.equals(beforeCombo, state.getComboSeq());
        // A rejected input is retried every 2 ticks; with the limit 40 that is up to 39 retries
        // before giving up.
        if (!accepted && ++pendingComboTicks < 40) {
            // Retry briefly until the blade accepts the input; give up after the bounded wait below.
            holdUntilTick = f_19797_ + 2;
            sequenceEndTick = f_19797_ + 2;
            return 1;
        }
        if (!accepted) {
            // After giving up, scripted sequences are paused for 40 ticks so basic steps run
            // instead.
            resetSequence();
            basicComboUntilTick = f_19797_ + 40;
            applyInput(baseInput());
            return 1;
        }
        pendingComboTicks = 0;
        pendingJump = false;
        // Only scripted steps advance the cursor; the default left step has no position.
        if (scripted) {
            sequenceCursor++;
        }
        // The input is held for the recovery delay but at most 10 ticks.
        holdUntilTick = f_19797_ + Math.min(boss.recoveryDelay(step.delay()), 10);
        if (!wait && accepted) {
            boss.m_6674_(InteractionHand.MAIN_HAND);
            tickOmegaStartFrame();
        }
        return boss.recoveryDelay(step.delay());
    }

    /**
     * Tries a rapid slash (SNEAK + FORWARD + R_DOWN) from the ground when the blade is ready. On
     * acceptance it opens a 12-tick window, resets finished routes and stops the boss's
     * navigation; on rejection everything is released and it returns false.
     */
    public boolean rapidSlash() {
        if (!m_20096_() || boss.charging() || inRapidSlash()) {
            return false;
        }
        if (!(m_21205_().m_41720_() instanceof ItemSlashBlade blade)) {
            return false;
        }
        var state = BladeCompat.state(m_21205_()).orElse(null);
        if (state == null || state.isBroken() || state.isSealed()) {
            return false;
        }
        if (!readyNativeAction()) {
            return false;
        }
        state.resolvCurrentComboState(this);
        long beforeTime = state.getLastActionTime();
        var beforeCombo = state.getComboSeq();
        resetSequence();
        applyInput(baseInput());
        heldCombo.addAll(EnumSet.of(InputCommand.SNEAK, InputCommand.FORWARD, InputCommand.R_DOWN));
        var commands = baseInput();
        commands.addAll(heldCombo);
        applyInput(commands);
        blade.m_7203_(m_9236_(), this, InteractionHand.MAIN_HAND);
        boolean accepted = beforeTime != state.getLastActionTime()
                || !Objects.equals(beforeCombo, state.getComboSeq());
        if (!accepted) {
            resetSequence();
            applyInput(baseInput());
            return false;
        }
        holdUntilTick = f_19797_ + 1;
        completedComboRoutes = 0;
        rapidSlashUntilTick = f_19797_ + 12;
        boss.m_21573_().m_26573_();
        boss.m_6674_(InteractionHand.MAIN_HAND);
        tickOmegaStartFrame();
        return true;
    }

    public boolean inRapidSlash() {
        return f_19797_ < rapidSlashUntilTick;
    }

    /**
     * Sends three input changes in one call: base, base plus SNEAK, FORWARD and SPRINT, then base
     * again, so listeners see a press followed by a release.
     */
    public void specialMove() {
        var commands = baseInput();
        applyInput(commands);
        commands.add(InputCommand.SNEAK);
        commands.add(InputCommand.FORWARD);
        commands.add(InputCommand.SPRINT);
        applyInput(commands);
        applyInput(baseInput());
    }

    public void endOpeningLock() {
        openingLock = false;
    }

    /** Whether the held blade can start its slash art now. */
    public boolean readyOmegaAction() {
        var state = BladeCompat.state(m_21205_()).orElse(null);
        if (state == null || state.isBroken() || state.isSealed()) {
            return false;
        }
        var id = state.resolvCurrentComboState(this);
        var collection = ComboStateRegistry.REGISTRY.get();
        var current = collection.getValue(id);
        boolean none = ComboStateRegistry.NONE.getId().equals(id);
        boolean sameArt = !none
                && Objects.equals(id, lastOmegaArtCombo)
                && state.getLastActionTime() == lastOmegaArtTime;
        boolean locked = current != null && !none && Objects.equals(id, current.getNext(this));
        return readyNativeAction()
                && MyriadOmegaRules.mayRepeat(locked || sameArt, state.getElapsedTime(this));
    }

    /** Runs the current combo node's start frame when it has not been ticked yet. */
    private void tickOmegaStartFrame() {
        // Runs the node's action only when MyriadOmegaRules says this tick still needs its start
        // frame, then records it so neither this path nor tickBlade runs it twice.
        long now = m_9236_().m_46467_();
        if (!boss.m_6084_() || boss.m_213877_()) {
            return;
        }
        var state = BladeCompat.state(m_21205_()).orElse(null);
        if (state == null || !MyriadOmegaRules.needsStartFrame(
                now,
                lastBladeTick,
                lastOmegaStartTick,
                state.getLastActionTime(),
                omegaFrameTick == now
                        && omegaTickedActionTime == now
                        && Objects.equals(omegaTickedCombo, state.getComboSeq()))) {
            return;
        }
        var current = ComboStateRegistry.REGISTRY.get().getValue(state.getComboSeq());
        if (current == null) {
            return;
        }
        lastOmegaStartTick = now;
        omegaFrameTick = now;
        omegaTickedCombo = state.getComboSeq();
        omegaTickedActionTime = now;
        current.tickAction(this);
        if (boss.m_6084_() && !boss.m_213877_()) {
            syncBladeMovement();
        }
    }

    /** Locks the target, then charges and releases the blade's slash art. */
    public boolean omegaArt(LivingEntity target, int chargeTicks) {
        if (!readyOmegaAction() || !lockOpeningTarget(target)) {
            return false;
        }
        try {
            beginArt();
            releaseArt(chargeTicks);
            return true;
        } finally {
            endOpeningLock();
        }
    }

    /**
     * Presses R_DOWN on a cleared sequence and starts using the main hand item, which begins the
     * charge releaseArt later ends.
     */
    public void beginArt() {
        completedComboRoutes = 0;
        resetSequence();
        var commands = baseInput();
        commands.add(InputCommand.R_DOWN);
        applyInput(commands);
        m_6672_(InteractionHand.MAIN_HAND);
    }

    /**
     * Releases the used item with a used time derived from chargeTicks. A
     * ConcurrentModificationException from the effect list aborts this release with one warning;
     * any other is rethrown. Input is released in every case.
     */
    public void releaseArt(int chargeTicks) {
        var stack = m_21205_();
        try {
            stack.m_41674_(m_9236_(), this, stack.m_41779_() - chargeTicks);
        } catch (ConcurrentModificationException error) {
            if (!LegendRelicCompat.isEffectListMutation(error)) {
                throw error;
            }
            if (!warnedEffectMutation) {
                warnedEffectMutation = true;
                RepeatedWarnings.warn(
                        RepeatedWarnings.Kind.EFFECT_MUTATION,
                        "万剑化身的传世遗产库SE列表在SA中改变，已中止本次释放且不重试；刀={}，SA={}",
                        stack.m_41786_().getString(),
                        BladeCompat.state(stack).map(s -> s.getSlashArtsKey()).orElse(null),
                        error);
            }
        } finally {
            m_5810_();
            heldCombo.clear();
            applyInput(baseInput());
        }
        // Only the omega boss records the art, which readyOmegaAction uses for its same-art check.
        if (boss.isOmega()) {
            BladeCompat.state(stack)
                    .ifPresent(
                            state -> {
                                lastOmegaArtCombo = state.getComboSeq();
                                lastOmegaArtTime = state.getLastActionTime();
                            });
        }
        tickOmegaStartFrame();
        boss.m_6674_(InteractionHand.MAIN_HAND);
    }

    /**
     * Sends an empty set rather than baseInput, so even the lock input is released, and drops the
     * duel target.
     */
    public void clearCombatInput() {
        openingLock = false;
        resetSequence();
        duelTarget = null;
        applyInput(EnumSet.noneOf(InputCommand.class));
    }

    @Override
    public void m_5634_(float amount) {
        if (boss == null) {
            super.m_5634_(amount);
            return;
        }
        // Healing is passed to the boss, and the avatar's health is refreshed from it with the
        // same floor of 1.
        if (!boss.m_6084_() || boss.m_213877_()) {
            return;
        }
        boss.m_5634_(amount);
        m_21153_(Math.max(1.0F, boss.m_21223_()));
    }

    @Override
    public boolean m_7099_(Player target) {
        return boss.canDuel(target);
    }

    @Override
    public boolean m_7307_(Entity entity) {
        // Same null guard as healing, for calls made during superclass construction.
        return boss != null ? boss.m_7307_(entity) : super.m_7307_(entity);
    }

    @Override
    public boolean m_6779_(LivingEntity target) {
        return boss.canFight(target) && super.m_6779_(target);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return boss.m_6469_(source, amount);
    }

    @Override
    protected void m_6475_(DamageSource source, float amount) {
        if (!MyriadBossCombat.rejectsDamage(boss, source)) {
            super.m_6475_(source, amount);
        }
    }

    /** Void recovery is delegated to the boss. */
    protected void m_6088_() {
        MyriadBossMovement.recoverFromVoid(boss);
    }

    @Override
    public void m_6667_(DamageSource source) {
        boss.m_6667_(source);
    }

    public boolean m_6673_(DamageSource source) {
        return boss.m_6673_(source);
    }

    public float m_36403_(float partialTick) {
        return 1.0F;
    }

    @Override
    public void m_21011_(InteractionHand hand, boolean updateSelf) {
        boss.m_6674_(hand);
    }

    /**
     * Unregisters the actor and posts a logout event; the finally block still clears listeners,
     * passengers and the main hand and discards the entity if a listener throws.
     */
    public void close() {
        MyriadDomainActors.remove(this);
        try {
            playerEvents.post(new PlayerEvent.PlayerLoggedOutEvent(this));
        } finally {
            playerEvents.clear();
            MyriadSwordFlight.discardPassengers(this);
            m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
            m_142687_(Entity.RemovalReason.DISCARDED);
        }
    }

    /**
     * Value form of a modifier, so sets of them compare by content.
     */
    private record ModifierValue(
            Attribute attribute, UUID id, double amount, AttributeModifier.Operation operation) {}
}
