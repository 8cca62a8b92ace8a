/*
 * Runs a server-side witch mob that fights by casting spells from a fixed combat list and pays for
 * them with mana. finalizeSpawn fills the spell loadout and sets the mana pools. After that, each
 * AI step either drinks a mana potion, advances a charge locked onto one target, or, once the
 * cooldown ends, picks an affordable spell and starts charging it. When the charge runs out,
 * finishSpell spends the mana, sends the release visual, deals damage or applies the element, and
 * adds any status effects. The spell list, loadout version and cooldown are kept in entity NBT.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

public final class WanderingWitch extends Witch {
    /**
     * The full loadout that rollSpells copies into knownSpells; this order is also the order in
     * which spell ids are saved.
     */
    private static final SpellDefinition[] COMBAT_SPELLS = {
            SpellDefinition.FIREBALL,
            SpellDefinition.WATER_BOLT,
            SpellDefinition.ICE_SPIKE,
            SpellDefinition.ELECTRIC_SHOCK,
            SpellDefinition.WIND_BLADE,
            SpellDefinition.ROCKFALL,
            SpellDefinition.THORNS,
            SpellDefinition.SHARP_EDGE,
            SpellDefinition.LIGHT_BOLT,
            SpellDefinition.POISON_BOLT,
            SpellDefinition.SONIC_WAVE,
            SpellDefinition.STATIC_FIELD,
            SpellDefinition.CORROSION,
            SpellDefinition.RESONANCE
    };
    /**
     * rollSpells rebuilds the loadout whenever the stored version is below this, so raising it
     * refreshes the spells of already-saved witches on their next AI step.
     */
    private static final int SPELL_LOADOUT_VERSION = 2;

    private final List<SpellDefinition> knownSpells = new ArrayList<>();
    /**
     * Per-spell cast counts read by chooseFairly; only spells that have been cast appear here.
     */
    private final Map<SpellDefinition, Integer> spellUses = new EnumMap<>(SpellDefinition.class);
    /**
     * chargingSpell and chargingTarget are set together when a charge starts and cleared together
     * by finishSpell or cancelCharge.
     */
    private SpellDefinition chargingSpell;
    private SpellDefinition lastSpell;
    /**
     * The target is held as a UUID and resolved again each tick, so the charge follows that entity
     * rather than whatever the AI targets later.
     */
    private UUID chargingTarget;
    /**
     * A value above zero means a charge is in progress, and that branch takes over the AI step.
     */
    private int chargeTicks;
    private int lostSightTicks;
    /**
     * Gives a fresh witch 30 ticks before its first cast.
     */
    private int spellCooldown = 30;
    private int manaPotionTicks;
    /**
     * Stays 0 until rollSpells runs or a save is read, which forces the first roll.
     */
    private int spellLoadoutVersion;

    public WanderingWitch(EntityType<? extends Witch> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Raises the witch's base attributes to 50 maximum health.
        return Witch.createAttributes().add(Attributes.MAX_HEALTH, 50.0D);
    }

    @Override
    protected float getDamageAfterMagicAbsorb(DamageSource source, float damage) {
        return super.getDamageAfterMagicAbsorb(source, damage);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level,
                                              DifficultyInstance difficulty,
                                              MobSpawnType reason,
                                              SpawnGroupData spawnData) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, spawnData);
        rollSpells();
        ManaData.setMobPools(this, 1500.0D, 300);
        // Runs after the attributes are applied, so the witch starts at its full 50 health.
        setHealth(getMaxHealth());
        // Structure spawns are kept from despawning; WorldgenSpawnQueue passes this reason for the
        // witches it places.
        if (reason == MobSpawnType.STRUCTURE) {
            setPersistenceRequired();
        }
        return result;
    }

    private void rollSpells() {
        // Example: a witch loaded with version 1, or with an empty list because none of its saved
        // ids resolved, gets the whole COMBAT_SPELLS list; a current, non-empty loadout is left
        // alone.
        if (!knownSpells.isEmpty() && spellLoadoutVersion >= SPELL_LOADOUT_VERSION) {
            return;
        }
        knownSpells.clear();
        knownSpells.addAll(List.of(COMBAT_SPELLS));
        spellLoadoutVersion = SPELL_LOADOUT_VERSION;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // readAdditionalSaveData does not roll spells, so calling this every step is what upgrades
        // or refills the loadout of loaded witches.
        rollSpells();

        // While casting is blocked, any charge is dropped, which also resets the cooldown to 20.
        if (NewSpellSystem.cannotCast(this)) {
            if (chargeTicks > 0) {
                cancelCharge();
            }
            if (NewSpellSystem.immobilized(this)) {
                getNavigation().stop();
            }
            return;
        }

        tickManaPotion(serverLevel);
        // A potion in progress blocks both charging and new casts until it finishes.
        if (manaPotionTicks > 0) {
            return;
        }

        LivingEntity target = lockedTarget(serverLevel);
        if (chargeTicks > 0) {
            if (!validTarget(target)) {
                cancelCharge();
                return;
            }
            // Counts consecutive ticks without line of sight; the 13th such tick cancels the
            // charge.
            lostSightTicks = hasLineOfSight(target) ? 0 : lostSightTicks + 1;
            if (lostSightTicks > 12) {
                cancelCharge();
                return;
            }
            getNavigation().stop();
            getLookControl().setLookAt(target, 30.0F, 30.0F);
            // The spell fires on the tick the counter reaches zero, so chargeTicks is already 0
            // when finishSpell runs.
            if (--chargeTicks == 0) {
                finishSpell(serverLevel, target);
            }
            return;
        }

        target = getTarget();
        // The cooldown only counts down on steps where the witch can cast, is not drinking and is
        // not charging.
        if (spellCooldown > 0) {
            spellCooldown--;
            return;
        }
        if (validTarget(target) && hasLineOfSight(target)) {
            LivingEntity spellTarget = target;
            double mana = ManaData.get(this).mana();
            List<SpellDefinition> affordable = knownSpells.stream()
                    .filter(spell -> mana >= spell.manaCost())
                    .toList();
            // If no spell is affordable, the witch checks again after 20 ticks instead of on every
            // tick.
            if (affordable.isEmpty()) {
                spellCooldown = 20;
                return;
            }
            // Spells whose element would react with the target are preferred; if none would react,
            // any affordable spell may be chosen.
            List<SpellDefinition> reactions = affordable.stream()
                    .filter(spell -> ElementReactionSystem.wouldReact(spellTarget, spell.element()))
                    .toList();
            SpellDefinition spell = chooseFairly(reactions.isEmpty() ? affordable : reactions);
            chargingSpell = spell;
            chargingTarget = target.getUUID();
            lostSightTicks = 0;
            // Example: castTicks 20 gives 10, clamped up to 16; castTicks 100 gives 50, clamped
            // down to 42.
            chargeTicks = Mth.clamp(spell.castTicks() / 2, 16, 42);
            // Stage 0 marks the start of a charge; finishSpell sends stage 1 and cancelCharge
            // sends stage 3.
            SpellVisualPayload.send(this, spell, 0,
                    getId(), getEyePosition(), getEyePosition(), chargeTicks);
        }
    }

    /**
     * Avoids repeating lastSpell when there is another choice, then picks at random among the
     * spells cast least often. Example: choices A, B and C with uses 3, 1 and 1 and lastSpell B
     * leave only C; with lastSpell A, the pick is B or C at random.
     */
    private SpellDefinition chooseFairly(List<SpellDefinition> choices) {
        List<SpellDefinition> usable = choices.size() > 1
                ? choices.stream().filter(spell -> spell != lastSpell).toList()
                : choices;
        // Fallback for the case where every choice equals lastSpell.
        if (usable.isEmpty()) {
            usable = choices;
        }
        int leastUses = usable.stream()
                .mapToInt(spell -> spellUses.getOrDefault(spell, 0))
                .min()
                .orElse(0);
        List<SpellDefinition> leastUsed = usable.stream()
                .filter(spell -> spellUses.getOrDefault(spell, 0) == leastUses)
                .toList();
        return leastUsed.get(getRandom().nextInt(leastUsed.size()));
    }

    /**
     * Returns null when there is no charge, or when the UUID no longer resolves to a living entity
     * in this level.
     */
    private LivingEntity lockedTarget(ServerLevel level) {
        if (chargingTarget == null) {
            return null;
        }
        return level.getEntity(chargingTarget) instanceof LivingEntity living ? living : null;
    }

    private boolean validTarget(LivingEntity target) {
        // Distance is compared squared, so valid targets are alive and within 14 blocks (196
        // squared).
        return target != null && target.isAlive() && distanceToSqr(target) <= 14.0D * 14.0D;
    }

    /**
     * Charge state is cleared and a cooldown of 45 to 90 ticks is set before any checks, so a cast
     * that fails still costs the full cooldown.
     */
    private void finishSpell(ServerLevel level, LivingEntity target) {
        SpellDefinition spell = chargingSpell;
        chargingSpell = null;
        chargingTarget = null;
        lostSightTicks = 0;
        spellCooldown = 45 + getRandom().nextInt(46);
        // Short-circuit order: mana is spent first, and the target is checked only if spending
        // succeeds.
        if (spell == null || !ManaData.spendMana(this, spell.manaCost()) || !validTarget(target)) {
            return;
        }

        lastSpell = spell;
        spellUses.merge(spell, 1, Integer::sum);
        // Once every recorded count reaches 20, all counts drop by 20. This keeps the numbers
        // bounded without changing which spell is used least.
        if (spellUses.values().stream().mapToInt(Integer::intValue).min().orElse(0) >= 20) {
            spellUses.replaceAll((known, uses) -> uses - 20);
        }
        // The effect starts just in front of the eyes and ends at the centre of the target's
        // bounding box.
        Vec3 start = getEyePosition().add(getLookAngle().scale(0.35D));
        Vec3 end = target.getBoundingBox().getCenter();
        int duration = switch (spell) {
            case ROCKFALL -> 36;
            case STATIC_FIELD -> 44;
            case CORROSION, RESONANCE -> 80;
            default -> 24;
        };
        // The lingering spells anchor their visual to the target's entity id; all others send -1.
        int anchor = switch (spell) {
            case STATIC_FIELD, CORROSION, RESONANCE, THORNS -> target.getId();
            default -> -1;
        };
        SpellVisualPayload.send(this, spell, 1,
                anchor, start, end, duration);

        // STATIC_FIELD, CORROSION and RESONANCE deal no direct damage and only apply their element
        // through the reaction system.
        float damage = switch (spell) {
            case FIREBALL -> 8.0F;
            case WATER_BOLT, SONIC_WAVE -> 6.0F;
            case ICE_SPIKE, LIGHT_BOLT -> 7.0F;
            case ELECTRIC_SHOCK -> 10.0F;
            case WIND_BLADE -> 5.0F;
            case ROCKFALL -> 12.0F;
            case SHARP_EDGE -> 9.0F;
            case POISON_BOLT -> 4.0F;
            case THORNS -> 6.0F;
            default -> 0.0F;
        };
        ElementType element = spell.element();
        if (damage > 0.0F) {
            NewSpellSystem.damage(this, target, damage, element);
        } else {
            ElementReactionSystem.apply(this, target, element);
        }
        // Effect amplifiers count from zero, so amplifier 2 is Slowness III.
        switch (spell) {
            case FIREBALL -> target.setRemainingFireTicks(60);
            case WATER_BOLT, SONIC_WAVE -> knockAway(target, spell == SpellDefinition.SONIC_WAVE ? 1.5D : 0.9D);
            case ICE_SPIKE -> target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 2));
            case ROCKFALL, STATIC_FIELD, RESONANCE -> {
                // Slowness and mining slowdown last 80 ticks for RESONANCE, 44 for STATIC_FIELD
                // and 20 for ROCKFALL.
                int ticks = spell == SpellDefinition.RESONANCE ? 80
                        : spell == SpellDefinition.STATIC_FIELD ? 44 : 20;
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 4));
                target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, ticks, 3));
            }
            case CORROSION, POISON_BOLT -> target.addEffect(new MobEffectInstance(MobEffects.POISON,
                    spell == SpellDefinition.CORROSION ? 160 : 120, 0));
            case THORNS -> target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 50, 1));
            default -> {
            }
        }
    }

    /**
     * Pushes the target horizontally away from the witch. If the two are almost on top of each
     * other (squared distance under 0.001), the witch's look direction is used instead. The
     * direction is normalised, scaled by power and given a 0.18 upward push. Setting hurtMarked
     * sends the new velocity to clients.
     */
    private void knockAway(LivingEntity target, double power) {
        Vec3 horizontal = target.position().subtract(position()).multiply(1.0D, 0.0D, 1.0D);
        if (horizontal.lengthSqr() < 0.001D) {
            horizontal = getLookAngle().multiply(1.0D, 0.0D, 1.0D);
        }
        horizontal = horizontal.normalize().scale(power);
        target.push(horizontal.x, 0.18D, horizontal.z);
        target.hurtMarked = true;
    }

    private void tickManaPotion(ServerLevel level) {
        ManaData.Snapshot mana = ManaData.get(this);
        // Below 300 mana there is a 1-in-20 chance per tick to start a 32-tick drink while holding
        // the potion.
        if (manaPotionTicks <= 0 && mana.mana() < 300.0D && getRandom().nextInt(20) == 0) {
            manaPotionTicks = 32;
            setItemInHand(InteractionHand.MAIN_HAND,
                    new ItemStack((ItemLike) GeneratedMod.MOD_ITEMS.get("lesser_mana_potion").get()));
            setUsingItem(true);
        }
        if (manaPotionTicks <= 0) {
            return;
        }
        getNavigation().stop();
        if (--manaPotionTicks == 0) {
            // Restores 2.5 percent of max mana plus 64; for example, a 1500 max gives 37.5 + 64 =
            // 101.5.
            ManaData.restoreMana(this, ManaData.get(this).maxMana() * 0.025D + 64.0D, true);
            setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            setUsingItem(false);
            level.broadcastEntityEvent(this, (byte) 9);
            // Ensures at least 20 ticks pass before the next cast.
            spellCooldown = Math.max(spellCooldown, 20);
        }
    }

    private void cancelCharge() {
        if (chargingSpell != null) {
            // Sends the cancel visual at the witch's own position for 1 tick.
            SpellVisualPayload.send(this, chargingSpell, 3,
                    -1, position(), position(), 1);
        }
        chargingSpell = null;
        chargingTarget = null;
        chargeTicks = 0;
        lostSightTicks = 0;
        spellCooldown = 20;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Charge and potion progress are not written, so a reloaded witch starts idle with its
        // saved cooldown.
        tag.putString("DimensionalManaSpells", knownSpells.stream()
                .map(SpellDefinition::id)
                .collect(Collectors.joining(",")));
        tag.putInt("DimensionalManaSpellLoadoutVersion", spellLoadoutVersion);
        tag.putInt("DimensionalManaSpellCooldown", spellCooldown);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        knownSpells.clear();
        // Unknown ids are skipped. A blank or missing string leaves the list empty, and a missing
        // version reads as 0, so the next AI step refills the loadout.
        String saved = tag.getString("DimensionalManaSpells");
        if (!saved.isBlank()) {
            for (String id : saved.split(",")) {
                SpellDefinition spell = SpellDefinition.byId(id);
                if (spell != null) {
                    knownSpells.add(spell);
                }
            }
        }
        spellLoadoutVersion = tag.getInt("DimensionalManaSpellLoadoutVersion");
        spellCooldown = Math.max(0, tag.getInt("DimensionalManaSpellCooldown"));
    }
}
