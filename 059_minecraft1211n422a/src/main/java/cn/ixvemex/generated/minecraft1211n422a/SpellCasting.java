/*
 * Runs player spells on the server. A cast request first goes through a chain of release and stop
 * checks, then eligibility and mana checks, and then either opens a targeting session or starts a
 * timed cast. A targeting session lives in TARGETING until confirmTarget hands the picked UUIDs to
 * beginCast, which spends mana and stores a CastState in CASTS; tick counts it down each player
 * tick, and finishCast re-checks targets and calls apply. Static maps keyed by entity UUID (stuns,
 * no-fall windows, flame blessings, thorns) and two queues of pending heals and delayed hits are
 * shared by the casting code, tickLiving and modifyIncomingAttack. All nine maps and lists are
 * emptied by onServerStopped, while attribute-modifier expiry ticks live in each entity's
 * persistent data.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Server-authoritative spell execution.
 */
public final class SpellCasting {
    /**
     * Running timed casts, at most one per player UUID; an entry here is what stops startSelected
     * and beginCast from starting a second cast.
     */
    private static final java.util.Map<UUID, CastState> CASTS = new HashMap<>();
    /**
     * Per-player map from spell to the absolute game tick at which its cooldown ends; lapsed
     * entries are not pruned, because cooldownRemaining clamps the difference at zero.
     */
    private static final java.util.Map<UUID, java.util.Map<SpellDefinition, Long>>
            COOLDOWNS = new HashMap<>();
    /**
     * Open target-selection sessions, one per player, each holding the spell, the UUIDs picked so
     * far and an absolute expiry tick.
     */
    private static final java.util.Map<UUID, TargetState> TARGETING =
            new HashMap<>();
    /**
     * 20 ticks per second times 15 gives 300 ticks; adding targets does not extend this, because
     * withAdded copies expiresAt unchanged.
     */
    private static final int TARGETING_TIMEOUT_TICKS = 20 * 15;
    /**
     * Entity UUID to the game tick when its stun ends; tickLiving reads it to freeze movement, and
     * modifyIncomingAttack reads it to cancel the stunned entity's own attacks.
     */
    private static final java.util.Map<UUID, Long> STUNNED = new HashMap<>();
    /**
     * Entity UUID to the tick until which tickLiving keeps resetting fall distance; only the dash
     * spell writes it.
     */
    private static final java.util.Map<UUID, Long> NO_FALL = new HashMap<>();
    /**
     * Caster UUID to a blessing that names one victim; modifyIncomingAttack drops it lazily once
     * expired, and nothing else removes it apart from clearTransientState and server stop.
     */
    private static final java.util.Map<UUID, FlameBlessingState> FLAME_BLESSED =
            new HashMap<>();
    /**
     * Keyed by the UUID of the entity struck by the thorn spell, not by the caster; while the
     * entry is active, every attack that entity makes reflects damage back onto it.
     */
    private static final java.util.Map<UUID, ThornState> THORNED = new HashMap<>();
    /**
     * Pending periodic heals shared by all players and levels; tickHeals handles an entry only
     * while its caster is ticking in the same level.
     */
    private static final List<HealState> HEALS = new ArrayList<>();
    /**
     * Pending one-shot delayed hits queued by some projectile spells; like HEALS, each entry is
     * handled only during its caster's tick in the matching level.
     */
    private static final List<SecondaryDamageState> SECONDARY_DAMAGE =
            new ArrayList<>();

    /**
     * Each modifier id is also the suffix of the persistent-data key that stores its expiry tick,
     * so every id here needs a distinct path.
     */
    private static final ResourceLocation STONE_ARMOR = id("stone_armor");
    private static final ResourceLocation STONE_TOUGHNESS = id("stone_toughness");
    private static final ResourceLocation STONE_SLOW = id("stone_slow");
    private static final ResourceLocation IRON_ARMOR = id("iron_armor");
    private static final ResourceLocation IRON_SLOW = id("iron_slow");
    private static final ResourceLocation CORROSION_ARMOR = id("corrosion_armor");
    private static final ResourceLocation CORROSION_TOUGHNESS =
            id("corrosion_toughness");

    /**
     * Cast view sent to the client; an idle player is reported with an empty spell id and zero
     * ticks.
     */
    public record CastSnapshot(String spellId, int remainingTicks, int totalTicks) {}

    private SpellCasting() {}

    /**
     * Handles a cast press for the selected spell. The first eight checks let the same press end
     * an already running channel or field instead, and the first one that returns true uses up the
     * press. After them come the seal, selection, learning, element, cooldown and duplicate-effect
     * checks, each of which also drops any open targeting session before it reports. Targeted
     * spells toggle a targeting session; every other spell goes straight to beginCast.
     */
    public static void startSelected(ServerPlayer player) {
        if (!player.isAlive() || player.isSpectator() || CASTS.containsKey(player.getUUID())) {
            return;
        }
        if (NewSpellSystem.cancelDragonBeam(player)) {
            cancelTargetSilently(player);
            return;
        }
        if (NewSpellSystem.releaseSubzeroDomain(player)) {
            cancelTargetSilently(player);
            return;
        }
        if (NewSpellSystem.releaseBlazingSun(player)) {
            cancelTargetSilently(player);
            return;
        }
        if (NewSpellSystem.endBarrierField(player)) {
            cancelTargetSilently(player);
            return;
        }
        if (WindSpells.releaseCrossSlash(player)) {
            cancelTargetSilently(player);
            return;
        }
        if (EarthSpells.stopMyriadMeteors(player)) {
            cancelTargetSilently(player);
            return;
        }
        if (MetalSpells.cancelRift(player)) {
            cancelTargetSilently(player);
            return;
        }
        // The mist stop is tried only while the spell that makes the mist is selected, whereas the
        // release checks above run whatever spell is selected.
        if (SpellData.get(player).selected() == SpellDefinition.VENOM_NIGHT
                && PoisonSpells.stopMistSpread(player)) {
            cancelTargetSilently(player);
            return;
        }
        if (NewSpellSystem.cannotCast(player)) {
            cancelTargetSilently(player);
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.spell_sealed"), true);
            return;
        }
        UUID playerId = player.getUUID();
        SpellData.Snapshot data = SpellData.get(player);
        SpellDefinition spell = data.selected();
        if (spell == null) {
            cancelTargetSilently(player);
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.no_selected_spell"), true);
            return;
        }
        // A spell that is still being learned may be cast; finishCast later rolls the learning
        // chance.
        if (!data.learned(spell) && data.learning() != spell) {
            cancelTargetSilently(player);
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.spell_not_learned"), true);
            return;
        }
        if (!ElementTalentData.canAccess(player, spell)) {
            cancelTargetSilently(player);
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.element_locked"), true);
            return;
        }
        int cooldown = cooldownRemaining(player, spell);
        if (cooldown > 0) {
            cancelTargetSilently(player);
            // Remaining ticks are shown as seconds with one decimal, so 30 ticks reads as 1.5.
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.spell_cooldown",
                    String.format("%.1f", cooldown / 20.0D)), true);
            return;
        }
        if (spell == SpellDefinition.ENDLESS_BANKAI && WoodSpells.hasBankai(player)) {
            cancelTargetSilently(player);
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.endless_bankai_active"), true);
            return;
        }
        if (spell == SpellDefinition.VENOM_NIGHT && PoisonSpells.hasMist(player)) {
            cancelTargetSilently(player);
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.venom_night_active_hint"), true);
            return;
        }
        // Affordability is judged against the reduced cost, but when it fails a spend of the base
        // cost is still attempted before the failure feedback.
        if (ManaCheats.manaCostEnabled(player)
                && ManaData.get(player).mana() < SpellAttributes.reducedManaCost(
                player, spell)) {
            ManaData.spendMana(player, SpellAttributes.baseManaCost(player, spell));
            failInsufficientMana(player, spell);
            return;
        }
        // Pressing again while a session for the same spell is open cancels it with a message; a
        // session for another spell is replaced by a fresh empty one. The cast itself happens only
        // later, through confirmTarget.
        if (spell.requiresTarget()) {
            TargetState old = TARGETING.get(playerId);
            if (old == null || old.spell() != spell) {
                // The expiry is the current tick plus 300, so a session opened at tick 1000 is
                // dropped by validTargetingState on the first check at or after tick 1300.
                TARGETING.put(playerId, new TargetState(spell, List.of(), player.level().getGameTime()
                        + TARGETING_TIMEOUT_TICKS));
                player.displayClientMessage(Component.translatable(
                        spell.maxTargets() > 1 ? "message.dimensional_mana.targeting_started_multi"
                                : "message.dimensional_mana.targeting_started"), true);
                SpellSyncPayload.send(player);
            } else {
                cancelTarget(player);
            }
            return;
        }
        cancelTargetSilently(player);
        beginCast(player, spell, null);
    }

    /**
     * Adds the entity under the crosshair to the open session. The view ray accepts only living,
     * alive entities other than the player, within the spell's target range. On a miss, friendly
     * spells fall back to the player's own UUID, and hostile spells report a missing target.
     */
    public static void selectTarget(ServerPlayer player) {
        TargetState state = validTargetingState(player);
        if (state == null) {
            return;
        }
        HitResult hit = ProjectileUtil.getHitResultOnViewVector(player, entity ->
                        entity instanceof LivingEntity candidate && candidate.isAlive()
                                && candidate != player,
                state.spell().targetRange());
        UUID selected = hit instanceof EntityHitResult entityHit
                && entityHit.getEntity() instanceof LivingEntity living
                ? living.getUUID() : state.spell().friendlyTarget()
                ? player.getUUID() : null;
        if (selected == null) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.target_missing"), true);
            return;
        }
        // Friendly spells refuse living picks that NewSpellSystem counts as enemies; the caster
        // passes because of the other != player test.
        Entity picked = player.serverLevel().getEntity(selected);
        if (picked instanceof LivingEntity other && other != player
                && state.spell().friendlyTarget() && NewSpellSystem.enemy(player, other)) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.target_not_friendly"), true);
            return;
        }
        // Duplicate and capacity checks apply only to multi-target spells; for a single-target
        // spell withAdded replaces the earlier pick instead.
        int max = state.spell().maxTargets();
        if (max > 1) {
            if (state.selected().contains(selected)) {
                player.displayClientMessage(Component.translatable(
                        "message.dimensional_mana.target_duplicate"), true);
                return;
            }
            if (state.selected().size() >= max) {
                player.displayClientMessage(Component.translatable(
                        "message.dimensional_mana.target_full", max), true);
                return;
            }
        }
        TARGETING.put(player.getUUID(), state.withAdded(selected));
        if (picked instanceof LivingEntity pickedLiving) {
            // Three seconds of glowing, with the ambient and visible flags off so that no effect
            // particles show.
            pickedLiving.addEffect(new MobEffectInstance(MobEffects.GLOWING, 60, 0,
                    false, false));
        }
        player.playNotifySound(SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS,
                0.7F, 1.5F);
        if (max > 1) {
            // state still refers to the record before withAdded, so its size plus one is the new
            // count; picking the second of four shows 2 of 4.
            player.displayClientMessage(Component.translatable(
                            "message.dimensional_mana.target_selected_multi",
                            state.selected().size() + 1, max,
                            picked == null ? player.getDisplayName() : picked.getDisplayName()),
                    true);
        } else {
            player.displayClientMessage(Component.translatable(
                            "message.dimensional_mana.target_selected",
                            picked == null ? player.getDisplayName() : picked.getDisplayName()),
                    true);
        }
        SpellSyncPayload.send(player);
    }

    /**
     * Ends the session and passes the picks to beginCast. A missing, expired or invalid session,
     * or one with no picks, only gets the missing-target message. The session is removed before
     * beginCast runs, so a cast refused there cannot be retried from the same picks.
     */
    public static void confirmTarget(ServerPlayer player) {
        TargetState state = validTargetingState(player);
        if (state == null || state.selected().isEmpty()) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.target_missing"), true);
            return;
        }
        TARGETING.remove(player.getUUID());
        beginCast(player, state.spell(), state.selected());
    }

    /**
     * Removes the session with a chat message and a sync; does nothing when no session is open.
     */
    public static void cancelTarget(ServerPlayer player) {
        if (TARGETING.remove(player.getUUID()) != null) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.target_cancelled"), true);
            SpellSyncPayload.send(player);
        }
    }

    /**
     * The same removal without a message, syncing only when something was removed, so the many
     * early returns in startSelected send no packet for players who were not targeting.
     */
    private static void cancelTargetSilently(ServerPlayer player) {
        if (TARGETING.remove(player.getUUID()) != null) {
            SpellSyncPayload.send(player);
        }
    }

    /**
     * Removes the session with neither a message nor a sync, leaving any client update to the
     * caller.
     */
    static void discardTarget(ServerPlayer player) {
        TARGETING.remove(player.getUUID());
    }

    /**
     * Returns the session only while it is unexpired, its spell is still selected, learned or
     * being learned, and element-accessible; otherwise it removes the session, syncs and returns
     * null. tick calls this every tick, so sessions lapse even without input.
     */
    private static TargetState validTargetingState(ServerPlayer player) {
        TargetState state = TARGETING.get(player.getUUID());
        if (state == null) {
            return null;
        }
        SpellData.Snapshot data = SpellData.get(player);
        if (state.expiresAt() <= player.level().getGameTime()
                || data.selected() != state.spell()
                || (!data.learned(state.spell()) && data.learning() != state.spell())
                || !ElementTalentData.canAccess(player, state.spell())) {
            TARGETING.remove(player.getUUID());
            SpellSyncPayload.send(player);
            return null;
        }
        return state;
    }

    /**
     * Last gate before a timed cast. It repeats checks whose result may have changed since
     * targeting began, filters the target UUIDs again, spends mana, and records a CastState whose
     * length is the adjusted cast time plus 20 ticks per retort stack; for example, 40 adjusted
     * ticks and 2 stacks give 80. Clients then get a start visual and a sync.
     */
    private static void beginCast(ServerPlayer player, SpellDefinition spell,
                                  List<UUID> targets) {
        if (!player.isAlive() || player.isSpectator()
                || CASTS.containsKey(player.getUUID())) {
            return;
        }
        if (NewSpellSystem.cannotCast(player)) {
            cancelTargetSilently(player);
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.spell_sealed"), true);
            return;
        }
        SpellData.Snapshot data = SpellData.get(player);
        // Failures here only resync; unlike startSelected, no reason is shown.
        if ((!data.learned(spell) && data.learning() != spell)
                || !ElementTalentData.canAccess(player, spell)
                || cooldownRemaining(player, spell) > 0) {
            SpellSyncPayload.send(player);
            return;
        }
        List<UUID> chosen = new ArrayList<>();
        // targets is read only for targeted spells; the untargeted path in startSelected passes
        // null.
        if (spell.requiresTarget()) {
            for (UUID id : targets) {
                LivingEntity candidate = living(player.serverLevel().getEntity(id));
                // Range is compared squared (a range of 12 allows 144), and dead entities,
                // non-enemies of hostile spells and targets out of sight are skipped.
                if (candidate == null || !candidate.isAlive()
                        || candidate.distanceToSqr(player) > spell.targetRange()
                        * spell.targetRange()
                        || (!spell.friendlyTarget()
                        && !NewSpellSystem.enemy(player, candidate))
                        || !player.hasLineOfSight(candidate)) {
                    continue;
                }
                chosen.add(id);
                if (chosen.size() >= spell.maxTargets()) {
                    break;
                }
            }
            // A multi-target spell proceeds with any survivor, while a single-target spell needs
            // every supplied UUID to survive.
            boolean enough = spell.maxTargets() > 1 ? !chosen.isEmpty()
                    : chosen.size() == targets.size() && !chosen.isEmpty();
            if (!enough) {
                player.displayClientMessage(Component.translatable(
                        "message.dimensional_mana.target_missing"), true);
                SpellSyncPayload.send(player);
                return;
            }
        }
        // Mana is charged at the base cost only after every check has passed; if the spend reports
        // failure, the cast is abandoned with the shatter feedback.
        if (!ManaData.spendMana(player, SpellAttributes.baseManaCost(player, spell))) {
            failInsufficientMana(player, spell);
            return;
        }
        syncMana(player);
        // nextFloat lies in [0, 1), so a chance of 0 never summons an orb and a chance of 1 always
        // does.
        if (player.getRandom().nextFloat() < MagicEquipment.manaOrbChance(player)) {
            ManaOrb.summon(player);
        }
        CastingGloveItem.onCast(player);
        int total = spell.adjustedCastTicks(player) + MobSkills.retortStacks(player) * 20;
        // Both counters start at the same total, and the target list is stored as an unmodifiable
        // copy.
        CASTS.put(player.getUUID(), new CastState(spell, List.copyOf(chosen), total, total));
        // Only these spells announce their charge, and two of them also start spell-specific
        // charge state here.
        if (spell == SpellDefinition.MULTI_BARRIER_RAY) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.barrier_charging"), true);
        } else if (spell == SpellDefinition.BLAZING_SUN) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.blazing_sun_charging"), true);
        } else if (spell == SpellDefinition.ABYSS_DRAGON_STRIKE) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.abyss_dragon_charging"), true);
        } else if (spell == SpellDefinition.SPRING_RETURN) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.spring_return_charging",
                    chosen.size()), true);
        } else if (spell == SpellDefinition.SUBZERO_DOMAIN) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.subzero_charging"), true);
        } else if (spell == SpellDefinition.THUNDER_TEMPEST) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.thunder_tempest_charging"), true);
            NewSpellSystem.beginTempestCharge(player);
        } else if (spell == SpellDefinition.THORN_IMPALE) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.thorn_impale_charging"), true);
        } else if (spell == SpellDefinition.ENDLESS_BANKAI) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.endless_bankai_charging"), true);
        } else if (spell == SpellDefinition.GOLDEN_BELL) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.golden_bell_charging"), true);
        } else if (spell == SpellDefinition.TEN_THOUSAND_SWORDS) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.ten_thousand_swords_charging"), true);
        } else if (spell == SpellDefinition.LIGHT_SHELTER) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.light_shelter_charging"), true);
        } else if (spell == SpellDefinition.RADIANT_RIFT) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.radiant_rift_charging"), true);
        } else if (spell == SpellDefinition.VENOM_HEART) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.venom_heart_charging"), true);
        } else if (spell == SpellDefinition.VENOM_NIGHT) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.venom_night_charging"), true);
        } else if (spell == SpellDefinition.INFRASOUND) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.infrasound_charging"), true);
        } else if (spell == SpellDefinition.SOUL_CHORD) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.soul_chord_charging"), true);
            SonicSpells.beginCharge(player);
        }
        // Start visual, anchored to the player's entity id and lasting the whole cast; this
        // argument is 0 here, 1 in visual, 2 in shatter and 3 in clearTransientState.
        SpellVisualPayload.send(player, spell, 0,
                player.getId(), player.getEyePosition(), player.getEyePosition(),
                total);
        SpellSyncPayload.send(player);
    }

    /**
     * Common path for a cast that lacks mana: it drops targeting, plays the shatter visual,
     * reports the reduced cost with one decimal in a fixed locale, and resyncs mana so the client
     * shows any amount spent.
     */
    private static void failInsufficientMana(ServerPlayer player,
                                             SpellDefinition spell) {
        TARGETING.remove(player.getUUID());
        shatter(player, spell);
        player.displayClientMessage(Component.translatable(
                "message.dimensional_mana.spell_no_mana",
                Component.translatable(spell.translationKey()),
                String.format(Locale.ROOT, "%.1f",
                        SpellAttributes.reducedManaCost(player, spell))), true);
        syncMana(player);
        SpellSyncPayload.send(player);
    }

    /**
     * A 16-tick failure visual that starts 0.65 blocks ahead of the eyes along the look direction,
     * with no anchor entity (-1).
     */
    private static void shatter(ServerPlayer player, SpellDefinition spell) {
        SpellVisualPayload.send(player, spell, 2,
                -1, player.getEyePosition().add(player.getLookAngle().scale(0.65D)),
                player.getEyePosition(), 16);
    }

    /**
     * Effect visual between two points, with an optional entity anchor (-1 for none).
     */
    private static void visual(ServerPlayer player, SpellDefinition spell,
                               Vec3 start, Vec3 end, int anchor, int duration) {
        SpellVisualPayload.send(player, spell, 1,
                anchor, start, end, duration);
    }

    /**
     * Sends current and maximum mana and battle qi, an exhausted flag (true while exhaustion ticks
     * remain) and the configured overcharge ratio to this player alone.
     */
    public static void syncMana(ServerPlayer player) {
        ManaData.Snapshot mana = ManaData.get(player);
        PacketDistributor.sendToPlayer(player, new ManaSyncPayload(mana.mana(),
                mana.maxMana(), mana.battleQi(), mana.maxBattleQi(),
                mana.exhaustionTicks() > 0, ManaConfig.OVERCHARGE_SAFE_RATIO.get()));
    }

    /**
     * Per-player server tick. It expires targeting, advances or ends the cast, then runs
     * NewSpellSystem, the heal queue and the delayed-hit queue, in that order. Death or a seal
     * shatters the cast with no refund. The cast entry is removed before finishCast runs, so
     * nothing that finishCast triggers can see a stale cast.
     */
    public static void tick(ServerPlayer player) {
        UUID id = player.getUUID();
        if (TARGETING.containsKey(id)) {
            validTargetingState(player);
        }
        CastState cast = CASTS.get(id);
        if (cast != null) {
            if (!player.isAlive() || NewSpellSystem.cannotCast(player)) {
                CASTS.remove(id);
                shatter(player, cast.spell());
                SpellSyncPayload.send(player);
            } else if (cast.remainingTicks() <= 1) {
                CASTS.remove(id);
                finishCast(player, cast.spell(), cast.targets());
            } else {
                CASTS.put(id, cast.tick());
                // The test uses the value before the decrement. The pulse plays every 40 ticks,
                // and its pitch rises by 0.1 per 40 ticks elapsed; with a total of 200, at
                // remaining 120 the elapsed time is 80 and the pitch is 0.75.
                if (cast.spell() == SpellDefinition.THUNDER_TEMPEST
                        && cast.remainingTicks() % 40 == 0) {
                    ServerLevel level = player.serverLevel();
                    Vec3 at = player.position().add(0.0D,
                            player.getBbHeight() + 2.15D, 0.0D);
                    level.playSound(null, at.x, at.y, at.z,
                            SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS,
                            0.85F, 0.55F + 0.1F * ((cast.totalTicks()
                                    - cast.remainingTicks()) / 40.0F));
                    level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                            at.x, at.y, at.z, 10, 0.8D, 0.5D, 0.8D, 0.22D);
                }
                // The client cast bar is resynced every 10 ticks rather than every tick.
                if (cast.remainingTicks() % 10 == 0) {
                    SpellSyncPayload.send(player);
                }
            }
        }
        NewSpellSystem.tickPlayer(player);
        tickHeals(player);
        tickSecondaryDamage(player);
    }

    /**
     * Per-tick upkeep for any living entity: it enforces stuns, cancels fall distance during
     * no-fall windows, removes expired timed attribute modifiers and ticks element reactions. Stun
     * and no-fall entries are removed on the first tick they are found lapsed, and a dead stunned
     * entity also loses its entry.
     */
    public static void tickLiving(LivingEntity living) {
        long now = living.level().getGameTime();
        Long stunUntil = STUNNED.get(living.getUUID());
        if (stunUntil != null) {
            if (now < stunUntil && living.isAlive()) {
                // Horizontal motion is zeroed and upward motion clamped to zero, so a stunned
                // entity can still fall but cannot move or jump; hurtMarked flags the velocity
                // change for sending to clients.
                living.setDeltaMovement(0, Math.min(0, living.getDeltaMovement().y), 0);
                living.hurtMarked = true;
                // Every fifth tick, a ring of particles just above the head marks the stun.
                if (living.level() instanceof ServerLevel level && now % 5 == 0) {
                    ring(level, living.position().add(0, living.getBbHeight() + 0.2,
                            0), 0.45, 10, 0xEBCBFF);
                }
            } else {
                STUNNED.remove(living.getUUID());
            }
        }
        Long noFallUntil = NO_FALL.get(living.getUUID());
        if (noFallUntil != null) {
            if (now >= noFallUntil) {
                NO_FALL.remove(living.getUUID());
            } else {
                living.resetFallDistance();
            }
        }
        // All seven modifier ids are checked every tick, because their expiry ticks live in
        // persistent data rather than in a map.
        cleanupModifier(living, STONE_ARMOR, now);
        cleanupModifier(living, STONE_TOUGHNESS, now);
        cleanupModifier(living, STONE_SLOW, now);
        cleanupModifier(living, IRON_ARMOR, now);
        cleanupModifier(living, IRON_SLOW, now);
        cleanupModifier(living, CORROSION_ARMOR, now);
        cleanupModifier(living, CORROSION_TOUGHNESS, now);
        ElementReactionSystem.tick(living);
    }

    /**
     * Resolves a cast that ran its full length. The cooldown starts first, except for the five
     * spells listed below. Then a learning roll can fail the cast, targets are checked again at
     * the moment of release, and only then does apply run, followed by staff wear, progression and
     * learning progress.
     */
    private static void finishCast(ServerPlayer player, SpellDefinition spell,
                                   List<UUID> targetIds) {
        // The cooldown starts before the learning roll, so a failed learning attempt still
        // triggers it.
        if (spell != SpellDefinition.ABYSS_DRAGON_STRIKE
                && spell != SpellDefinition.WIND_BURIAL_CORRIDOR
                && spell != SpellDefinition.MYRIAD_METEORS
                && spell != SpellDefinition.ENDLESS_BANKAI
                && spell != SpellDefinition.VENOM_NIGHT) {
            startCooldown(player, spell);
        }
        SpellData.Snapshot data = SpellData.get(player);
        boolean learning = !data.learned(spell) && data.learning() == spell;
        // nextDouble lies in [0, 1) and the test fails on rolls at or above the chance, so a
        // chance of 0.4 succeeds 40% of the time.
        if (learning && player.getRandom().nextDouble() >= SpellData.learningChance(player, spell)) {
            shatter(player, spell);
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.learning_failed",
                    Component.translatable(spell.translationKey())), true);
            SpellSyncPayload.send(player);
            return;
        }
        List<LivingEntity> targets = new ArrayList<>();
        if (spell.requiresTarget()) {
            for (UUID id : targetIds) {
                LivingEntity candidate = id == null ? null
                        : living(player.serverLevel().getEntity(id));
                // Uses the same filters as beginCast, keeping up to maxTargets survivors in list
                // order.
                if (candidate == null || !candidate.isAlive()
                        || candidate.distanceToSqr(player) > spell.targetRange()
                        * spell.targetRange()
                        || !player.hasLineOfSight(candidate)
                        || (!spell.friendlyTarget()
                        && !NewSpellSystem.enemy(player, candidate))) {
                    continue;
                }
                targets.add(candidate);
                if (targets.size() >= spell.maxTargets()) {
                    break;
                }
            }
        }
        // If every target became invalid during the cast, the mana spent in beginCast and the
        // cooldown started above both remain.
        if (spell.requiresTarget() && targets.isEmpty()) {
            shatter(player, spell);
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.target_missing"), true);
            SpellSyncPayload.send(player);
            return;
        }
        apply(player, spell, targets);
        MagicStaffItem.damageHeldStaff(player);
        MagicProgression.recordSpellCast(player);
        if (learning) {
            int progress = SpellData.recordLearningSuccess(player, spell);
            // A progress value of 3 or more grants 800 magic experience, the first-spell
            // advancement and a title; lower values show progress out of 3, with a chime whose
            // pitch rises by 0.15 per step.
            if (progress >= 3) {
                MagicProgression.addMagicExperience(player, 800L);
                MagicProgression.awardAdvancement(player, "first_spell");
                showLearnedTitle(player, spell);
                player.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS,
                        0.9F, 1.35F);
            } else {
                player.playNotifySound(SoundEvents.AMETHYST_BLOCK_CHIME,
                        SoundSource.PLAYERS, 0.85F, 0.9F + progress * 0.15F);
                player.displayClientMessage(Component.translatable(
                        "message.dimensional_mana.learning_success",
                        Component.translatable(spell.translationKey()), progress,
                        3,
                        (int) Math.round(SpellData.learningChance(player, spell) * 100.0D)),
                        false);
            }
        }
        ProgressSyncPayload.send(player);
        SpellSyncPayload.send(player);
    }

    /**
     * Calls the spell's effect. Spells flagged as new go to NewSpellSystem and skip the lasting
     * visual below. The rest map to local helpers with fixed numbers, and each castLine call
     * passes range in blocks, base damage before scaling, the most targets it may pierce, and an
     * optional per-hit action.
     */
    private static void apply(ServerPlayer player, SpellDefinition spell,
                              List<LivingEntity> targets) {
        // Only the first target is used by these effects.
        LivingEntity target = targets.isEmpty() ? null : targets.get(0);
        if (spell.isNewSpell()) {
            NewSpellSystem.cast(player, spell, targets);
            return;
        }
        switch (spell) {
            case ARCANE_RAY -> castLine(player, spell, 12.0D, 16.0F, 3, null);
            case ARCANE_WARD -> castAbsorption(player, spell, 20 * 15, 2, 0xD9B2FF);
            case ARCANE_SURGE -> castSurge(player);

            // Fireball sets the victim burning for 60 ticks and queues a delayed staff hit 20
            // ticks later.
            case FIREBALL -> castLine(player, spell, 10.0D, 8.0F, 1, hit -> {
                hit.setRemainingFireTicks(20 * 3);
                queueSecondaryDamage(player, hit, 20);
            });
            case FLAME_BLESSING -> {
                // The blessing lasts 400 ticks and captures the held staff's spell damage at cast
                // time; the fire element is applied to the caster.
                FLAME_BLESSED.put(player.getUUID(), new FlameBlessingState(
                        target.getUUID(), player.level().getGameTime() + 20 * 20,
                        MagicStaffItem.heldStats(player).spellDamage(), true));
                ElementReactionSystem.apply(player, player, ElementType.FIRE);
            }

            case WATER_BOLT -> castLine(player, spell, 9.0D, 6.0F, 1,
                    hit -> knockAway(player, hit, 2.0D));
            // Heals the chosen target, or the caster when there is none.
            case MOISTURE -> castMoisture(player, target == null ? player : target);
            // Slowness with amplifier 2 for 60 ticks on each victim.
            case ICE_SPIKE -> castLine(player, spell, 10.0D, 7.0F, 1,
                    hit -> hit.addEffect(new MobEffectInstance(
                            MobEffects.MOVEMENT_SLOWDOWN, 20 * 3, 2)));
            case ICE_SHIELD -> castAbsorption(player, spell, 20 * 12, 1, 0xA8ECFF);

            case ELECTRIC_SHOCK -> castElectric(player);
            case STATIC_FIELD -> {
                // validEnemyTarget drops targets beyond 12 blocks, and stun accepts null, so a
                // lost target simply makes the spell do nothing.
                LivingEntity enemy = validEnemyTarget(player, target);
                stun(enemy, 20 * 2 + 4);
                if (enemy != null) {
                    ElementReactionSystem.apply(player, enemy,
                            ElementType.LIGHTNING);
                }
            }
            case WIND_BLADE -> castLine(player, spell, 8.0D, 5.0F, 3, null);
            case GALE_DASH -> castDash(player);

            case ROCKFALL -> castRockfall(player, target);
            // Caster gains 10 armor and 2 toughness, and speed drops by 10% of its total, for 400
            // ticks.
            case STONE_ARMOR -> applyArmor(player, STONE_ARMOR, 10.0D, STONE_TOUGHNESS,
                    2.0D, STONE_SLOW, -0.10D, 20 * 20);
            // Each victim is marked for 100 ticks under its own UUID, so its later attacks reflect
            // damage through modifyIncomingAttack.
            case THORNS -> castLine(player, spell, 9.0D, 6.0F, 1,
                    hit -> THORNED.put(hit.getUUID(), new ThornState(player.getUUID(),
                            hit.level().getGameTime() + 20 * 5,
                            MagicStaffItem.heldStats(player).spellDamage(), true)));
            case REJUVENATION -> castRejuvenation(player);

            case SHARP_EDGE -> castSharpEdge(player);
            // Iron wall has no toughness part, so null is passed for its id.
            case IRON_WALL -> applyArmor(player, IRON_ARMOR, 12.0D, null, 0.0D,
                    IRON_SLOW, -0.15D, 20 * 15);
            case LIGHT_BOLT -> castLine(player, spell, 10.0D, 7.0F, 1, null);
            case PURIFYING_LIGHT -> castPurifyingLight(player);

            // Poison for 120 ticks, plus a delayed staff hit after 25 ticks.
            case POISON_BOLT -> castLine(player, spell, 9.0D, 4.0F, 1, hit -> {
                hit.addEffect(new MobEffectInstance(MobEffects.POISON, 20 * 6, 0));
                queueSecondaryDamage(player, hit, 25);
            });
            case CORROSION -> {
                LivingEntity enemy = validEnemyTarget(player, target);
                castCorrosion(player, enemy);
                if (enemy != null) {
                    ElementReactionSystem.apply(player, enemy,
                            ElementType.POISON);
                }
            }
            case SONIC_WAVE -> castSonicWave(player);
            case RESONANCE -> {
                LivingEntity enemy = validEnemyTarget(player, target);
                stun(enemy, 20 * 4);
                if (enemy != null) {
                    ElementReactionSystem.apply(player, enemy, ElementType.SOUND);
                }
            }
            default -> {
            }
        }
        // Lasting visual length in ticks; 0 sends none, as with the projectile spells, whose
        // visual castLine has already sent.
        int duration = switch (spell) {
            case FIREBALL, ICE_SPIKE, WATER_BOLT, ELECTRIC_SHOCK -> 0;
            case STATIC_FIELD -> 44;
            case MOISTURE, REJUVENATION, PURIFYING_LIGHT -> 60;
            case ARCANE_WARD, ICE_SHIELD, STONE_ARMOR, IRON_WALL -> 60;
            case FLAME_BLESSING, ARCANE_SURGE -> 80;
            case CORROSION, RESONANCE -> 80;
            default -> 0;
        };
        if (duration > 0) {
            // Self spells and the blessing anchor to the caster, other targeted spells to the
            // first target, and nothing is sent when that target is missing.
            LivingEntity anchor = spell == SpellDefinition.FLAME_BLESSING ? player
                    : spell.requiresTarget() ? target : player;
            if (anchor != null) {
                visual(player, spell, player.getEyePosition(),
                        anchor.getBoundingBox().getCenter(), anchor.getId(), duration);
            }
        }
    }

    /**
     * Returns null for a missing target, the caster, a dead entity, or one beyond 12 blocks (144
     * squared); enemy status is not checked here.
     */
    private static LivingEntity validEnemyTarget(ServerPlayer player,
                                                 LivingEntity target) {
        return target == null || target == player || !target.isAlive()
                || target.distanceToSqr(player) > 144.0D ? null : target;
    }

    /**
     * Instant ray starting 0.35 blocks in front of the eyes and cut short by the first solid
     * block, ignoring fluids. Candidates come from the segment's box grown by 1.3, sorted by
     * distance along the ray, and are hit nearest-first while they lie within the segment and near
     * it, up to maxTargets. When the limit is reached the ray ends at the last victim, so the
     * environment effect and the visual stop there too.
     */
    private static void castLine(ServerPlayer player, SpellDefinition spell,
                                 double range, float damage, int maxTargets,
                                 TargetAction action) {
        ServerLevel level = player.serverLevel();
        Vec3 start = player.getEyePosition().add(player.getLookAngle().scale(0.35D));
        Vec3 intendedEnd = start.add(player.getLookAngle().scale(range));
        HitResult blockHit = level.clip(new ClipContext(start, intendedEnd,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 end = blockHit.getType() == HitResult.Type.MISS ? intendedEnd
                : blockHit.getLocation();
        Vec3 direction = end.subtract(start);
        double length = direction.length();
        int visualAnchor = -1;
        if (length > 0.01D) {
            Vec3 normal = direction.normalize();
            List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(start, end).inflate(1.3D),
                    candidate -> candidate != player && candidate.isAlive()
                            && player.canAttack(candidate));
            // Sorting by distance along the ray makes piercing stop at the closest victims rather
            // than in the list's arbitrary order.
            targets.sort(Comparator.comparingDouble(sortTarget ->
                    projection(start, normal, sortTarget.getBoundingBox().getCenter())));
            int hitCount = 0;
            for (LivingEntity target : targets) {
                Vec3 center = target.getBoundingBox().getCenter();
                double along = projection(start, normal, center);
                // A negative projection means the entity is behind the start, and one beyond
                // length means it is past the blocking surface.
                if (along < 0.0D || along > length) {
                    continue;
                }
                Vec3 nearest = start.add(normal.scale(along));
                // The box is grown by 0.55 and compared against 1 squared, so a ray point within
                // about 1.55 blocks of the real box counts as a hit.
                if (target.getBoundingBox().inflate(0.55D).distanceToSqr(nearest) > 1.0D) {
                    continue;
                }
                magicDamage(player, target, damage, spell.element());
                if (action != null) {
                    action.apply(target);
                }
                // Thorns anchor their visual to the last victim hit.
                if (spell == SpellDefinition.THORNS) {
                    visualAnchor = target.getId();
                }
                hitCount++;
                if (hitCount >= maxTargets) {
                    end = nearest;
                    break;
                }
            }
        }
        // Fire rays ignite and ice rays freeze along the final, possibly shortened, segment.
        if (spell.element() == ElementType.FIRE) {
            SpellEnvironmentSystem.igniteAlong(player, level, start, end);
        } else if (spell.element() == ElementType.ICE) {
            SpellEnvironmentSystem.freezeAlong(level, start, end);
        }
        visual(player, spell, start, end, visualAnchor,
                spell == SpellDefinition.THORNS ? 40 : 24);
    }

    /**
     * Chain lightning. The first attackable entity under the crosshair within 11 blocks takes 10,
     * then the nearest other attackable entity within 3 blocks of the first one's box takes 5.
     * With no crosshair target it falls back to a plain ray with the same range and damage.
     */
    private static void castElectric(ServerPlayer player) {
        LivingEntity first = firstTarget(player, 11.0D);
        if (first == null) {
            castLine(player, SpellDefinition.ELECTRIC_SHOCK, 11.0D, 10.0F, 1, null);
            return;
        }
        magicDamage(player, first, 10.0F, ElementType.LIGHTNING);
        visual(player, SpellDefinition.ELECTRIC_SHOCK, player.getEyePosition(),
                first.getBoundingBox().getCenter(), -1, 18);
        LivingEntity second = player.serverLevel().getEntitiesOfClass(
                        LivingEntity.class, first.getBoundingBox().inflate(3.0D),
                        entity -> entity != player && entity != first
                                && entity.isAlive() && player.canAttack(entity))
                .stream()
                .min(Comparator.comparingDouble(entity -> entity.distanceToSqr(first)))
                .orElse(null);
        if (second != null) {
            magicDamage(player, second, 5.0F, ElementType.LIGHTNING);
            visual(player, SpellDefinition.ELECTRIC_SHOCK,
                    first.getBoundingBox().getCenter(),
                    second.getBoundingBox().getCenter(), -1, 18);
        }
    }

    /**
     * Returns the living entity picked along the view vector within range, or null when no living
     * entity is hit.
     */
    private static LivingEntity firstTarget(ServerPlayer player, double range) {
        HitResult hit = ProjectileUtil.getHitResultOnViewVector(player,
                entity -> entity instanceof LivingEntity living
                        && living.isAlive() && living != player && player.canAttack(living),
                range);
        return hit instanceof EntityHitResult result ? living(result.getEntity()) : null;
    }

    /**
     * An immediate 8 health, then 1 every 25 ticks until 100 ticks have passed. With the queue
     * ticked every tick, heals land at +25, +50, +75 and +100, four in all.
     */
    private static void castMoisture(ServerPlayer player, LivingEntity target) {
        target.heal(8.0F);
        ElementReactionSystem.apply(player, target, ElementType.WATER);
        long now = player.level().getGameTime();
        HEALS.add(new HealState(player.getUUID(), target.getUUID(), player.serverLevel(),
                1.0F, 25, now + 25L, now + 20L * 5));
        ring(player.serverLevel(), target.getBoundingBox().getCenter(), 0.7D, 20,
                0x4BA7FF);
    }

    /**
     * An immediate 10 health, then 1 every 20 ticks up to +160, which gives eight more heals if
     * the queue runs every tick.
     */
    private static void castRejuvenation(ServerPlayer player) {
        player.heal(10.0F);
        ElementReactionSystem.apply(player, player, ElementType.NATURE);
        long now = player.level().getGameTime();
        HEALS.add(new HealState(player.getUUID(), player.getUUID(),
                player.serverLevel(), 1.0F, 20, now + 20L, now + 160L));
        ring(player.serverLevel(), player.getBoundingBox().getCenter(), 0.8D, 24,
                0x67C653);
    }

    /**
     * Removes one randomly chosen harmful effect, if the caster has any.
     */
    private static void castPurifyingLight(ServerPlayer player) {
        player.heal(8.0F);
        ElementReactionSystem.apply(player, player, ElementType.LIGHT);
        List<MobEffectInstance> harmful = player.getActiveEffects().stream()
                .filter(effect -> !effect.getEffect().value().isBeneficial()).toList();
        if (!harmful.isEmpty()) {
            player.removeEffect(harmful.get(
                    player.getRandom().nextInt(harmful.size())).getEffect());
        }
        ring(player.serverLevel(), player.getBoundingBox().getCenter(), 1.0D, 28,
                0xFFF4A8);
    }

    /**
     * Gives absorption for the given duration, with ambient off and particles and icon on. The
     * ice-shield colour also applies the ice element and sustains ice, and its amplifier of 1 is
     * what modifyIncomingAttack checks to slow direct attackers.
     */
    private static void castAbsorption(ServerPlayer player, SpellDefinition spell,
                                       int duration, int amplifier, int color) {
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, duration,
                amplifier, false, true, true));
        if (color == 0xA8ECFF) {
            ElementReactionSystem.apply(player, player, ElementType.ICE);
            SpellEnvironmentSystem.sustainIce(player, duration);
        }
        // Three stacked rings, 0.55 blocks apart, starting 0.35 above the feet.
        for (int layer = 0; layer < 3; layer++) {
            ring(player.serverLevel(), player.position().add(0,
                    0.35D + layer * 0.55D, 0), 0.65D, 18, color);
        }
    }

    /**
     * Launches the caster at 1.55 blocks per tick along the look direction, with vertical speed at
     * least 0.12 so a downward look does not drive them into the ground, and cancels fall damage
     * for 80 ticks.
     */
    private static void castDash(ServerPlayer player) {
        Vec3 motion = player.getLookAngle().normalize().scale(1.55D);
        player.setDeltaMovement(motion.x, Math.max(0.12D, motion.y), motion.z);
        player.hurtMarked = true;
        player.resetFallDistance();
        NO_FALL.put(player.getUUID(), player.level().getGameTime() + 80L);
        ElementReactionSystem.apply(player, player, ElementType.WIND);
        visual(player, SpellDefinition.GALE_DASH,
                player.position().add(0, 0.8D, 0), targetPoint(player, 6.0D), -1, 24);
    }

    /**
     * Every attackable entity in a 6-block cube centred on the target's position takes 12 earth
     * damage and a 20-tick stun, the target included. Without a target the spell does nothing.
     */
    private static void castRockfall(ServerPlayer player, LivingEntity selectedTarget) {
        if (selectedTarget == null) {
            return;
        }
        Vec3 center = selectedTarget.position();
        ServerLevel level = player.serverLevel();
        level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(3.0D),
                target -> target != player && target.isAlive()
                        && player.canAttack(target)).forEach(target -> {
            magicDamage(player, target, 12.0F, ElementType.EARTH);
            stun(target, 20);
        });
        visual(player, SpellDefinition.ROCKFALL, player.getEyePosition(), center,
                selectedTarget.getId(), 36);
    }

    /**
     * The point range blocks ahead of the eyes, or the first solid block hit before it.
     */
    private static Vec3 targetPoint(ServerPlayer player, double range) {
        Vec3 start = player.getEyePosition();
        Vec3 end = start.add(player.getLookAngle().scale(range));
        HitResult hit = player.serverLevel().clip(
                new ClipContext(start, end, ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, player));
        return hit.getType() == HitResult.Type.MISS ? end : hit.getLocation();
    }

    /**
     * Split hit: 3 fixed metal damage plus 6 scaled by spell attributes. The element multiplier
     * found on the sum is applied to both parts; with 4 armoured and a combined 8.4, the
     * multiplier is 1.2, giving 3.6 metal and 4.8 player-attack damage. The max guards the
     * division.
     */
    private static void castSharpEdge(ServerPlayer player) {
        LivingEntity target = firstTarget(player, 10.0D);
        if (target == null) {
            castLine(player, SpellDefinition.SHARP_EDGE, 10.0D, 9.0F, 1, null);
            return;
        }
        float armored = SpellAttributes.calculateSpellDamage(player, target, 6.0F);
        float combined = ElementReactionSystem.elementalDamage(player, target,
                ElementType.METAL, 3.0F + armored);
        float multiplier = combined / Math.max(0.001F, 3.0F + armored);
        SpellDamage.hitSplitElement(player.serverLevel(), player, target,
                ElementType.METAL.id(), 3.0F * multiplier,
                player.serverLevel().damageSources().playerAttack(player),
                armored * multiplier);
        visual(player, SpellDefinition.SHARP_EDGE, player.getEyePosition(),
                target.getBoundingBox().getCenter(), -1, 22);
    }

    /**
     * Lowers armor and toughness by 30% of their totals for 160 ticks; targets that the golden
     * bell makes immune only trigger a message to the caster.
     */
    private static void castCorrosion(ServerPlayer caster,
                                      LivingEntity target) {
        if (target == null) {
            return;
        }
        if (MetalSpells.immuneToArmorBreak(target)) {
            caster.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.golden_bell_block_break"), true);
            return;
        }
        addTimedModifier(target, Attributes.ARMOR, CORROSION_ARMOR, -0.30D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 20 * 8);
        addTimedModifier(target, Attributes.ARMOR_TOUGHNESS, CORROSION_TOUGHNESS,
                -0.30D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 20 * 8);
    }

    /**
     * Ends corrosion early on the server by removing its modifiers and expiry keys, so
     * cleanupModifier has nothing left to do for them.
     */
    public static void clearArmorBreaks(LivingEntity target) {
        if (target == null) {
            return;
        }
        if (target.level().isClientSide) {
            return;
        }
        // The ids are removed from every syncable attribute instance rather than only from armor
        // and toughness.
        for (AttributeInstance instance : target.getAttributes().getSyncableAttributes()) {
            instance.removeModifier(CORROSION_ARMOR);
            instance.removeModifier(CORROSION_TOUGHNESS);
        }
        target.getPersistentData().remove("DimensionalManaModifier_corrosion_armor");
        target.getPersistentData().remove("DimensionalManaModifier_corrosion_toughness");
    }

    /**
     * Every attackable entity within 4 blocks of the caster's box takes 6 sound damage and is
     * pushed away with power 4.
     */
    private static void castSonicWave(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(4.0D),
                candidate -> candidate != player && candidate.isAlive()
                        && player.canAttack(candidate));
        for (LivingEntity target : targets) {
            magicDamage(player, target, 6.0F, ElementType.SOUND);
            knockAway(player, target, 4.0D);
        }
        visual(player, SpellDefinition.SONIC_WAVE,
                player.position().add(0, 1.0D, 0),
                player.position().add(0, 1.0D, 0), -1, 36);
    }

    /**
     * Adds timed modifiers to the target; addOrUpdate replaces an existing one with the same id,
     * and the expiry is reset, so recasting refreshes rather than stacks. Armor and toughness are
     * flat additions, while slow is a fraction of the total speed.
     */
    private static void applyArmor(LivingEntity target, ResourceLocation armorId,
                                   double armor, ResourceLocation toughnessId,
                                   double toughness, ResourceLocation slowId,
                                   double slow, int duration) {
        addTimedModifier(target, Attributes.ARMOR, armorId, armor,
                AttributeModifier.Operation.ADD_VALUE, duration);
        if (toughnessId != null) {
            addTimedModifier(target, Attributes.ARMOR_TOUGHNESS, toughnessId,
                    toughness, AttributeModifier.Operation.ADD_VALUE, duration);
        }
        addTimedModifier(target, Attributes.MOVEMENT_SPEED, slowId, slow,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, duration);
        // Reference equality against the shared constants decides which element is applied.
        if (armorId == STONE_ARMOR) {
            ElementReactionSystem.apply(target, target, ElementType.EARTH);
        } else if (armorId == IRON_ARMOR) {
            ElementReactionSystem.apply(target, target, ElementType.METAL);
        }
    }

    /**
     * Adds a transient modifier and records its expiry under "DimensionalManaModifier_" plus the
     * id path, where cleanupModifier later finds it. An entity without the attribute gets neither
     * the modifier nor an expiry key.
     */
    private static void addTimedModifier(LivingEntity target,
                                         Holder<Attribute> attribute,
                                         ResourceLocation id, double amount,
                                         AttributeModifier.Operation operation,
                                         int duration) {
        AttributeInstance instance = target.getAttribute(attribute);
        if (instance == null) {
            return;
        }
        instance.addOrUpdateTransientModifier(new AttributeModifier(id, amount,
                operation));
        target.getPersistentData().putLong("DimensionalManaModifier_" + id.getPath(),
                target.level().getGameTime() + duration);
    }

    /**
     * A missing key reads as 0, so only a positive stored tick means a modifier is scheduled. Once
     * it lapses, the id is removed from every syncable attribute and the key is deleted.
     */
    private static void cleanupModifier(LivingEntity living, ResourceLocation id,
                                        long now) {
        String key = "DimensionalManaModifier_" + id.getPath();
        long until = living.getPersistentData().getLong(key);
        if (until > 0 && now >= until) {
            for (AttributeInstance instance : living.getAttributes().getSyncableAttributes()) {
                instance.removeModifier(id);
            }
            living.getPersistentData().remove(key);
        }
    }

    /**
     * Records the stun end and adds hidden slowness and mining fatigue with amplifier 9 for the
     * same ticks. A new stun overwrites the stored end tick, even with an earlier one.
     */
    private static void stun(LivingEntity target, int ticks) {
        if (target == null) {
            return;
        }
        STUNNED.put(target.getUUID(), target.level().getGameTime() + ticks);
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,
                ticks, 9, false, false));
        target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN,
                ticks, 9, false, false));
    }

    /**
     * Arcane surge effect for 560 ticks.
     */
    private static void castSurge(ServerPlayer player) {
        player.addEffect(new MobEffectInstance(GeneratedMod.ARCANE_SURGE,
                20 * 28, 0, false, true, true));
    }

    /**
     * Handles at most one due heal for this caster per call. A fired entry is removed and, if
     * another step fits before expiry, re-added with the next time; the loop must break after that
     * add, because continuing an ArrayList iterator after an add throws. Entries of other casters
     * or levels are skipped, and a dead or missing target, or a lapsed entry, is dropped.
     */
    private static void tickHeals(ServerPlayer owner) {
        ServerLevel level = owner.serverLevel();
        long now = level.getGameTime();
        Iterator<HealState> iterator = HEALS.iterator();
        while (iterator.hasNext()) {
            HealState state = iterator.next();
            if (state.level() != level || !state.caster().equals(owner.getUUID())) {
                continue;
            }
            Entity entity = level.getEntity(state.target());
            if (!(entity instanceof LivingEntity target) || !target.isAlive()
                    || now > state.expiresAt()) {
                iterator.remove();
                continue;
            }
            if (now < state.nextAt()) {
                continue;
            }
            target.heal(state.amountPerTick());
            iterator.remove();
            // The next step is queued only when it lands at or before expiry; with interval 25 and
            // expiry +100, the step at +100 is the last.
            if (now + state.interval() <= state.expiresAt()) {
                HEALS.add(new HealState(state.caster(), state.target(), level,
                        state.amountPerTick(), state.interval(),
                        now + state.interval(), state.expiresAt()));
            }
            ring(level, target.getBoundingBox().getCenter(), 0.55D, 12, 0x67DFA0);
            break;
        }
    }

    /**
     * Queues a hit only when the held staff has positive spell damage. nextAt and expiresAt are
     * both now plus delay, so the entry is due on exactly one tick and is removed as lapsed on any
     * later one.
     */
    private static void queueSecondaryDamage(ServerPlayer caster,
                                             LivingEntity target, int delay) {
        double staffDamage = MagicStaffItem.heldStats(caster).spellDamage();
        if (staffDamage <= 0.0D) {
            return;
        }
        long now = caster.level().getGameTime();
        SECONDARY_DAMAGE.add(new SecondaryDamageState(caster.getUUID(), target.getUUID(),
                caster.serverLevel(), delay, now + delay, now + delay, staffDamage, true));
    }

    /**
     * Lands at most one due delayed hit per call, dealing half the stored staff damage as fire to
     * the target; entries of other casters or levels are skipped, and dead or lapsed ones are
     * dropped.
     */
    private static void tickSecondaryDamage(ServerPlayer owner) {
        ServerLevel level = owner.serverLevel();
        long now = level.getGameTime();
        Iterator<SecondaryDamageState> iterator = SECONDARY_DAMAGE.iterator();
        while (iterator.hasNext()) {
            SecondaryDamageState state = iterator.next();
            if (state.level() != level || !state.caster().equals(owner.getUUID())) {
                continue;
            }
            Entity entity = level.getEntity(state.target());
            if (!(entity instanceof LivingEntity target) || !target.isAlive()
                    || now > state.expiresAt()) {
                iterator.remove();
                continue;
            }
            if (now < state.nextAt()) {
                continue;
            }
            iterator.remove();
            if (state.staffBonusAvailable()) {
                SpellDamage.hitElement(level, owner, target, ElementType.FIRE.id(),
                        (float) (state.staffDamage() * 0.5D));
                break;
            }
        }
    }

    /**
     * Adjusts damage about to be dealt to victim, based on the attacker's state; only sources with
     * a living attacker are affected. Returns -1 to cancel the attack when the attacker is stunned
     * or an element reaction makes it miss; otherwise it returns the adjusted amount after the
     * blessing, thorn and ice-shield effects.
     */
    public static float modifyIncomingAttack(LivingEntity victim, DamageSource source,
                                             float incomingDamage) {
        long now = victim.level().getGameTime();
        float adjustedDamage = incomingDamage;
        if (source.getEntity() instanceof LivingEntity attacker) {
            if (STUNNED.getOrDefault(attacker.getUUID(), 0L) > now
                    || ElementReactionSystem.attackMisses(attacker)) {
                return -1.0F;
            }
            FlameBlessingState flameBlessing = FLAME_BLESSED.get(attacker.getUUID());
            if (flameBlessing != null && flameBlessing.expiresAt() <= now) {
                FLAME_BLESSED.remove(attacker.getUUID());
                flameBlessing = null;
            }
            // The bonus applies only to direct hits on the blessed victim, so projectiles do not
            // count. With 6 incoming and staff damage 4, the first hit deals 6 + 0.6 + 2 + 2 =
            // 10.6 and later hits 8.6, once the staff bonus has been used.
            if (flameBlessing != null && flameBlessing.target().equals(victim.getUUID())
                    && source.getDirectEntity() == attacker) {
                adjustedDamage += incomingDamage * 0.10F + 2.0F
                        + (flameBlessing.staffBonusAvailable() ? (float)
                        (flameBlessing.staffDamage() * 0.5D) : 0.0F);
                if (flameBlessing.staffBonusAvailable()) {
                    FLAME_BLESSED.put(attacker.getUUID(), flameBlessing.useStaffBonus());
                }
                victim.setRemainingFireTicks(20 * 3);
                ElementReactionSystem.apply(attacker, victim, ElementType.FIRE);
            }
            ThornState thorn = THORNED.get(attacker.getUUID());
            if (thorn != null && thorn.expiresAt() <= now) {
                THORNED.remove(attacker.getUUID());
                thorn = null;
            }
            // Reflects 2 damage, plus half the staff damage the first time only, back onto the
            // attacker. The damage is attributed to the thorn caster if loaded, otherwise to the
            // victim.
            if (thorn != null) {
                Entity thornCaster = victim.level() instanceof ServerLevel level
                        ? level.getEntity(thorn.caster()) : null;
                LivingEntity caster = thornCaster instanceof LivingEntity living
                        ? living : victim;
                float damage = 2.0F + (thorn.staffBonusAvailable() ? (float)
                        (thorn.staffDamage() * 0.5D) : 0.0F);
                SpellDamage.hit(victim.level(), caster, attacker, damage);
                if (thorn.staffBonusAvailable()) {
                    THORNED.put(attacker.getUUID(), thorn.useStaffBonus());
                }
            }
            MobEffectInstance absorption = victim.getEffect(MobEffects.ABSORPTION);
            // Only absorption with amplifier 1, as the ice shield gives, slows a direct attacker
            // for 40 ticks and applies ice from the victim.
            if (absorption != null && absorption.getAmplifier() == 1
                    && source.getDirectEntity() == attacker) {
                attacker.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,
                        40, 1));
                ElementReactionSystem.apply(victim, attacker, ElementType.ICE);
            }
        }
        return adjustedDamage;
    }

    /**
     * Cancels the caster's running cast when another living entity damages it, returning true only
     * if a cast was cancelled; self-inflicted damage and damage with no living source never
     * interrupt. Mana is not refunded, and since finishCast never runs, no cooldown starts.
     */
    public static boolean interruptByAttack(LivingEntity caster, DamageSource source) {
        if (!(source.getEntity() instanceof LivingEntity attacker)
                || attacker == caster) {
            return false;
        }
        CastState interrupted = CASTS.remove(caster.getUUID());
        if (interrupted == null) {
            return false;
        }
        if (caster instanceof ServerPlayer player) {
            shatter(player, interrupted.spell());
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.cast_interrupted",
                    Component.translatable(interrupted.spell().translationKey())), true);
            SpellSyncPayload.send(player);
        }
        return true;
    }

    /**
     * Unconditional version of the interruption above, with the same feedback for players and no
     * result.
     */
    public static void interruptCast(LivingEntity caster) {
        CastState interrupted = CASTS.remove(caster.getUUID());
        if (interrupted == null) {
            return;
        }
        if (caster instanceof ServerPlayer player) {
            shatter(player, interrupted.spell());
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.cast_interrupted",
                    Component.translatable(interrupted.spell().translationKey())), true);
            SpellSyncPayload.send(player);
        }
    }

    /**
     * Drops a player's transient spell state and resyncs. Heals and delayed hits are removed when
     * the player is either their caster or their target; cooldowns and thorn marks are left in
     * place.
     */
    public static void clearTransientState(ServerPlayer player) {
        NewSpellSystem.clear(player);
        UUID id = player.getUUID();
        CastState cast = CASTS.remove(id);
        if (cast != null) {
            // The cancel visual is sent only when a cast was running.
            SpellVisualPayload.send(player, cast.spell(), 3,
                    -1, player.position(), player.position(), 1);
        }
        TARGETING.remove(id);
        HEALS.removeIf(heal -> heal.caster().equals(id) || heal.target().equals(id));
        SECONDARY_DAMAGE.removeIf(damage -> damage.caster().equals(id)
                || damage.target().equals(id));
        FLAME_BLESSED.remove(id);
        NO_FALL.remove(id);
        STUNNED.remove(id);
        SpellSyncPayload.send(player);
    }

    /**
     * Empties every map and list in this class and asks the other spell systems to clear theirs,
     * so nothing carries over into the next server run in the same process.
     */
    public static void onServerStopped(ServerStoppedEvent event) {
        CASTS.clear();
        COOLDOWNS.clear();
        TARGETING.clear();
        STUNNED.clear();
        ManaCheats.clear();
        NO_FALL.clear();
        FLAME_BLESSED.clear();
        THORNED.clear();
        HEALS.clear();
        SECONDARY_DAMAGE.clear();
        ElementReactionSystem.clearAll();
        MobSkills.clearAll();
        MobCombatSystem.clearAll();
        NewSpellSystem.clearAll();
        SpellEnvironmentSystem.clearAll();
    }

    public static boolean isTargeting(ServerPlayer player) {
        return TARGETING.containsKey(player.getUUID());
    }

    /**
     * True only when a session exists and holds at least one pick.
     */
    public static boolean hasSelectedTarget(ServerPlayer player) {
        TargetState state = TARGETING.get(player.getUUID());
        return state != null && !state.selected().isEmpty();
    }

    /**
     * Remaining ticks are clamped at zero for display.
     */
    public static CastSnapshot snapshot(ServerPlayer player) {
        CastState cast = CASTS.get(player.getUUID());
        return cast == null ? new CastSnapshot("", 0, 0) : new CastSnapshot(
                cast.spell().id(), Math.max(0, cast.remainingTicks()), cast.totalTicks());
    }

    /**
     * Returns 0 when cooldowns are disabled for the player; otherwise returns the ticks until the
     * stored end, clamped at zero, so an end at 1200 seen at tick 1150 gives 50.
     */
    public static int cooldownRemaining(ServerPlayer player, SpellDefinition spell) {
        if (!ManaCheats.cooldownEnabled(player)) {
            return 0;
        }
        long until = COOLDOWNS.getOrDefault(player.getUUID(), java.util.Map.of())
                .getOrDefault(spell, 0L);
        return (int) Math.max(0L, until - player.level().getGameTime());
    }

    public static void startCooldown(ServerPlayer player, SpellDefinition spell) {
        startCooldown(player, spell, spell.cooldownTicks());
    }

    /**
     * Negative ticks count as 0, and the length is scaled by the equipment and relic multipliers
     * and rounded; 100 ticks × 0.8 × 0.9 gives 72. With cooldowns disabled, any stored cooldown
     * for the spell is removed instead.
     */
    public static void startCooldown(ServerPlayer player, SpellDefinition spell,
                                     int ticks) {
        java.util.Map<SpellDefinition, Long> mine = COOLDOWNS.computeIfAbsent(
                player.getUUID(), ignored -> new HashMap<>());
        if (!ManaCheats.cooldownEnabled(player)) {
            mine.remove(spell);
            return;
        }
        int adjusted = (int) Math.round(Math.max(0, ticks)
                * MagicEquipment.cooldownMultiplier(player)
                * RelicEffects.divinationCooldownMultiplier(player, spell));
        mine.put(spell, player.level().getGameTime() + Math.max(0, adjusted));
    }

    public static void clearCooldowns(ServerPlayer player) {
        COOLDOWNS.remove(player.getUUID());
    }

    /**
     * Damage pipeline: attribute scaling first, then the element reaction (arcane when element is
     * null), then the hit; the target becomes the player's last hurt mob only when the hit reports
     * success.
     */
    private static void magicDamage(ServerPlayer player, LivingEntity target,
                                    float damage, ElementType element) {
        float calculated = SpellAttributes.calculateSpellDamage(player, target, damage);
        calculated = element == null ? ElementReactionSystem.arcaneDamage(
                player, target, calculated) : ElementReactionSystem.elementalDamage(
                player, target, element, calculated);
        String elementId = element == null ? "arcane" : element.id();
        if (SpellDamage.hitElement(player.serverLevel(), player, target, elementId,
                calculated)) {
            player.setLastHurtMob(target);
        }
    }

    /**
     * Pushes target directly away from source horizontally, with the power halved, so 4 becomes 2.
     * knockback takes the direction toward the attacker, hence the negated components. When the
     * two overlap horizontally, the source's look direction is used instead.
     */
    private static void knockAway(LivingEntity source, LivingEntity target, double power) {
        Vec3 delta = target.position().subtract(source.position());
        if (delta.horizontalDistanceSqr() < 0.001D) {
            delta = source.getLookAngle();
        }
        Vec3 horizontal = new Vec3(delta.x, 0, delta.z).normalize();
        target.knockback(power * 0.5D, -horizontal.x, -horizontal.z);
    }

    private static void ring(ServerLevel level, Vec3 center, double radius, int points,
                             int color) {
        circle(level, center, radius, points, color, 0.0D);
    }

    /**
     * Spreads points evenly around the circle at the centre's height, starting at phase radians.
     */
    private static void circle(ServerLevel level, Vec3 center, double radius, int points,
                               int color, double phase) {
        DustParticleOptions dust = dust(color);
        for (int i = 0; i < points; i++) {
            double angle = phase + (Math.PI * 2.0D * i / points);
            level.sendParticles(dust, center.x + Math.cos(angle) * radius, center.y,
                    center.z + Math.sin(angle) * radius, 1, 0, 0, 0, 0);
        }
    }

    /**
     * Signed distance of point along direction from start; direction must be normalized for this
     * to be in blocks.
     */
    private static double projection(Vec3 start, Vec3 direction, Vec3 point) {
        return point.subtract(start).dot(direction);
    }

    private static LivingEntity living(Entity entity) {
        return entity instanceof LivingEntity value ? value : null;
    }

    /**
     * Unpacks 0xRRGGBB into 0 to 1 channels, so 0xFF8000 gives red 1.0, green about 0.5 and blue
     * 0.
     */
    private static DustParticleOptions dust(int rgb) {
        return dust(((rgb >> 16) & 255) / 255.0F, ((rgb >> 8) & 255) / 255.0F,
                (rgb & 255) / 255.0F);
    }

    private static DustParticleOptions dust(float red, float green, float blue) {
        return new DustParticleOptions(new Vector3f(red, green, blue), 1.0F);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("dimensional_mana", path);
    }

    /**
     * The title fades in over 5 ticks, stays for 60 and fades out over 5.
     */
    private static void showLearnedTitle(ServerPlayer player, SpellDefinition spell) {
        player.connection.send(new ClientboundSetTitlesAnimationPacket(5, 60, 5));
        player.connection.send(new ClientboundSetTitleTextPacket(
                Component.translatable("message.dimensional_mana.spell_learned_title",
                        Component.translatable(spell.translationKey()))));
    }

    /**
     * Per-victim callback that castLine runs after dealing damage.
     */
    @FunctionalInterface
    private interface TargetAction {
        void apply(LivingEntity target);
    }

    /**
     * Immutable cast progress; tick returns a copy with one tick fewer, which the caller stores
     * back into CASTS.
     */
    private record CastState(SpellDefinition spell, List<UUID> targets,
                             int remainingTicks, int totalTicks) {
        CastState tick() {
            return new CastState(spell, targets, remainingTicks - 1, totalTicks);
        }
    }

    /**
     * Immutable session; for single-target spells withAdded replaces the previous pick instead of
     * appending.
     */
    private record TargetState(SpellDefinition spell, List<UUID> selected,
                               long expiresAt) {
        TargetState withAdded(UUID target) {
            List<UUID> list = new ArrayList<>(selected);
            if (spell.maxTargets() <= 1) {
                list.clear();
            }
            list.add(target);
            return new TargetState(spell, List.copyOf(list), expiresAt);
        }
    }

    /**
     * The staff bonus is a one-shot flag, which useStaffBonus clears while keeping the target and
     * expiry.
     */
    private record FlameBlessingState(UUID target, long expiresAt,
                                      double staffDamage,
                                      boolean staffBonusAvailable) {
        FlameBlessingState useStaffBonus() {
            return new FlameBlessingState(target, expiresAt, staffDamage, false);
        }
    }

    /**
     * Stored under the marked attacker's UUID; caster is used only to attribute the reflected
     * damage.
     */
    private record ThornState(UUID caster, long expiresAt, double staffDamage,
                              boolean staffBonusAvailable) {
        ThornState useStaffBonus() {
            return new ThornState(caster, expiresAt, staffDamage, false);
        }
    }

    /**
     * nextAt and expiresAt are absolute game ticks; each fired step is replaced by a new record
     * rather than changed in place.
     */
    private record HealState(UUID caster, UUID target, ServerLevel level,
                             float amountPerTick, int interval, long nextAt,
                             long expiresAt) {}

    /**
     * A single pending hit, due at nextAt, that carries the staff damage captured when it was
     * queued.
     */
    private record SecondaryDamageState(UUID caster, UUID target, ServerLevel level,
                                        int interval, long nextAt, long expiresAt,
                                        double staffDamage,
                                        boolean staffBonusAvailable) {}
}
