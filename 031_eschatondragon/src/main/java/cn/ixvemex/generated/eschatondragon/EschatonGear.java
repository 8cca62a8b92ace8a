/*
 * Applies the server-side effects of each wearable gear kind: attribute modifiers per kind,
 * NeoForge event handlers for harvesting, block drops, critical hits, attacks, incoming and
 * outgoing damage, kills and effect application, and per-tick upkeep dispatched by kind. Almost
 * every path first asks `wearing`, which resolves the item for a kind from the item registry,
 * caches it in ITEMS and defers to EschatonSlots. Timed state lives in each entity's persistent
 * NBT as absolute game ticks (fury stacks and window, erosion stacks, orb cooldown, last
 * sacrifice), beside a few static lookup caches and the `collapsing` guard. Handlers run only
 * after `register`; `tick`, `onUnequip`, `attributeModifiers`, `outgoingMultiplier` and
 * `essenceGear` are entry points for callers elsewhere.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class EschatonGear {
    /**
     * Ability-damage amounts go through putAbilityDamage as ADD_VALUE, so 0.3 adds 0.3 to that
     * attribute; the melee and speed amounts here are ADD_MULTIPLIED_TOTAL, so -0.05 scales the
     * final attack damage by 0.95.
     */
    private static final double DRAGON_ABILITY_BONUS = 0.3;
    private static final double RING_MELEE_PENALTY = -0.05;
    private static final double AMULET_MELEE_BONUS = 0.1;
    private static final double AMULET_MINING_BONUS = 0.2;
    /**
     * Added to the crit damage multiplier rather than multiplied in, so a multiplier of 1.5
     * becomes 3.0.
     */
    private static final float CRIT_DAMAGE_BONUS = 1.5f;
    private static final double HEAVY_STRIKE_SPEED_PENALTY = -0.2;
    private static final double HEAVY_STRIKE_MELEE_PENALTY = -0.05;
    /**
     * Incoming damage is scaled by 1 - 0.12, so a 10 point hit becomes 8.8.
     */
    private static final float DAMAGE_REDUCTION = 0.12f;
    private static final double MAX_HEALTH_BONUS = 4.0;
    private static final double MOVEMENT_PENALTY = -0.05;

    /**
     * Rain is checked before heat, so a raining spot halves damage even where the biome also
     * counts as hot; otherwise heat scales it by 1.1.
     */
    private static final float TIDE_RAIN_MULTIPLIER = 0.5f;
    private static final float TIDE_HOT_MULTIPLIER = 1.1f;
    private static final float HOT_TEMPERATURE = 1.0f;
    /**
     * Stored on the wearer as the absolute game tick when the next water orb may spawn.
     */
    private static final int TIDE_BALL_COOLDOWN_TICKS = 200;
    private static final String TIDE_BALL_COOLDOWN_KEY = "eschaton_tide_ball_cooldown";

    private static final double DELVER_MINING_BONUS = 0.05;
    /**
     * Added to the Fortune level the tool already has, on a copy of the tool.
     */
    private static final int FORTUNE_BONUS = 1;

    /**
     * Worn together these give +2.0 flat ability damage, final melee damage ×0.1 and final max
     * health ×0.85.
     */
    private static final double EXTREME_ABILITY_BONUS = 2.0;
    private static final double EXTREME_MELEE_PENALTY = -0.9;
    private static final double EXTREME_HEALTH_PENALTY = -0.15;

    /**
     * Taken and dealt damage are each ×1.2 (fire taken becomes ×2.4); the Strength amplifier 2 is
     * shown as level III.
     */
    private static final float SELF_DESTRUCT_TAKEN = 0.2f;
    private static final float SELF_DESTRUCT_DEALT = 0.2f;
    private static final int SELF_DESTRUCT_STRENGTH = 2;

    private static final double CLAW_MELEE_BONUS = 0.15;
    private static final double CLAW_ABILITY_PENALTY = -0.2;
    private static final double GAUNTLET_ABILITY_PENALTY = -0.3;

    private static final double RELIC_ABILITY_BONUS = 0.1;
    private static final float ESSENCE_REGEN_BONUS = 0.1f;
    // 骨爪：攻速 +5%。
    private static final double CLAW_ATTACK_SPEED_BONUS = 0.05;
    // 灾厄掠夺护符：每级不祥之兆 -10% 受到伤害、+10% 造成伤害。
    private static final float OMEN_BONUS_PER_LEVEL = 0.1f;

    /**
     * Each fury stack adds 1% to final attack damage and attack speed, so the 100-stack cap gives
     * +100%; a stack lapses 20 ticks after the last attack, and expiry applies Weakness amplifier
     * 1 for 40 ticks.
     */
    private static final double GAUNTLET_ATTACK_SPEED_BONUS = 0.1;
    private static final int FURY_MAX_STACKS = 100;
    private static final long FURY_WINDOW_TICKS = 20L;
    private static final int FURY_WEAKNESS_TICKS = 40;
    private static final double FURY_PER_STACK = 0.01;
    private static final String FURY_STACKS = "eschaton_fury_stacks";
    private static final String FURY_WINDOW = "eschaton_fury_window";
    /**
     * Fixed ids let addOrUpdateTransientModifier replace the previous fury modifier instead of
     * stacking a new one per attack.
     */
    private static final ResourceLocation FURY_DAMAGE_MOD = ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "fury_stack_damage");
    private static final ResourceLocation FURY_SPEED_MOD = ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "fury_stack_speed");

    /**
     * Collapse reaches entities in a box 3 blocks out on each axis from the victim; those under
     * 10% of max health get an execute hit of 100× max health, others take 10 flat plus 5% of max
     * health as true damage.
     */
    private static final double MAGIC_GOLD_ARMOR = 1.0;
    private static final double COLLAPSE_RADIUS = 3.0;
    private static final double COLLAPSE_PULL = 0.85;
    private static final float COLLAPSE_FLAT_DAMAGE = 10.0f;
    private static final float COLLAPSE_HEALTH_RATIO = 0.05f;
    private static final float COLLAPSE_EXECUTE_THRESHOLD = 0.1f;
    private static final float COLLAPSE_EXECUTE_MULTIPLIER = 100.0f;

    // === Sands of Time === 时间侵蚀：最多 10 层
    static final int SANDS_MAX_STACKS = 10;
    /** 每层累积间隔至少 1 秒（20 tick）。 */
    private static final int SANDS_STACK_COOLDOWN = 20;
    /** 层间隔过 3 秒（60 tick）重置。 */
    private static final int SANDS_MARK_TICKS = 60;
    /** 满 10 层：真伤 = 目标最大生命值的 10%。 */
    private static final float SANDS_MAX_HEALTH_DAMAGE = 0.10f;
    /** 满 10 层附加禁疗 5 秒。 */
    private static final int SANDS_HEALING_BLOCK_TICKS = 100;
    /** 攻速 -50%。 */
    private static final double SANDS_ATTACK_SPEED_PENALTY = -0.5;
    /** 触发后 6 秒不可再累层。 */
    private static final int SANDS_COOLDOWN_TICKS = 120;
    /**
     * These keys are written on the struck target, so erosion stacks belong to the victim and are
     * shared across every attacker wearing the hourglass.
     */
    private static final String SANDS_STACKS_KEY = "eschaton_sands_stacks";
    private static final String SANDS_LAST_STACK_KEY = "eschaton_sands_last_stack";
    private static final String SANDS_COOLDOWN_KEY = "eschaton_sands_cooldown";

    // === Purification Amulet === 净化：攻速 -2%、近战伤害 -5%、最大生命 +2；免疫禁疗并每 5 秒清除有害效果。
    private static final double PURIFY_ATTACK_SPEED_PENALTY = -0.02;
    private static final double PURIFY_MELEE_PENALTY = -0.05;
    private static final double PURIFY_MAX_HEALTH = 2.0;
    /**
     * In ticks: cleansing runs when tickCount is a multiple of 100.
     */
    private static final int PURIFY_CLEANSE_INTERVAL = 100;
    // === Life Erosion Scroll === +1% outgoing damage per point of max health.
    private static final float SCROLL_DAMAGE_PER_HEALTH = 0.01f;
    // === Life Erosion Scroll on-hit sacrifice === spend 5% of max health as true damage and add the same amount to the hit,
    // at most once per tick and only while health stays above 10% of max health.
    private static final float SCROLL_SACRIFICE_RATIO = 0.05f;
    private static final float SCROLL_SACRIFICE_FLOOR = 0.10f;
    /**
     * Holds the game tick of the wearer's last sacrifice, which limits it to one per tick.
     */
    private static final String SCROLL_LAST_SACRIFICE = "eschaton_scroll_sacrifice";
    /**
     * Regeneration fires when tickCount is a multiple of 40, healing 1 HP scaled by the scroll's
     * damage bonus.
     */
    private static final int SCROLL_REGEN_INTERVAL = 40;
    private static final float SCROLL_REGEN_BASE = 1.0f;
    /**
     * Kept effects are given 600 ticks and re-applied once fewer than 300 remain, so while worn
     * they keep between 300 and 600 ticks.
     */
    static final int EFFECT_DURATION = 600;
    static final int EFFECT_REFRESH = 300;
    /**
     * Points into another mod's namespace; the effect is looked up lazily and skipped if that
     * registry has no such entry.
     */
    private static final ResourceLocation HUNTER_OMEN = ResourceLocation.fromNamespaceAndPath("dragonsurvival", "hunter_omen");

    /**
     * Filled lazily by `wearing`, one entry per kind that has been resolved.
     */
    private static final Map<EschatonGearItem.Kind, Item> ITEMS = new EnumMap<>(EschatonGearItem.Kind.class);
    private static Holder<Enchantment> fortune;
    /**
     * Remembers which RegistryAccess `fortune` came from, compared by identity to spot a new
     * world.
     */
    private static RegistryAccess fortuneRegistries;
    /**
     * Null means not yet looked up; an empty Optional means looked up and absent, which stops
     * later lookups.
     */
    private static Optional<Holder.Reference<MobEffect>> hunterOmen;
    /**
     * Set while collapse damages its targets, so any death those hits cause does not start a
     * nested collapse.
     */
    private static boolean collapsing;

    private EschatonGear() {
    }

    /**
     * Handlers are inert until this runs once; a second call would register a second instance and
     * double every effect.
     */
    public static void register() {
        NeoForge.EVENT_BUS.register(new EschatonGear());
    }

    /**
     * Builds a fresh insertion-ordered map per call; each modifier id is the given id plus an
     * attribute suffix, so one item's entries for different attributes never clash. Kinds that act
     * only through events or ticks return an empty map, and ability-damage entries drop out when
     * that attribute is unavailable.
     */
    static Map<Holder<Attribute>, AttributeModifier> attributeModifiers(EschatonGearItem.Kind kind, ResourceLocation id) {
        Map<Holder<Attribute>, AttributeModifier> modifiers = new LinkedHashMap<>();
        switch (kind) {
            case DRAGON_TONGUE_RING -> {
                putAbilityDamage(modifiers, id, DRAGON_ABILITY_BONUS);
                modifiers.put(Attributes.ATTACK_DAMAGE, new AttributeModifier(id.withSuffix("/melee"), RING_MELEE_PENALTY, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
            case CLAW_FANG_AMULET -> {
                modifiers.put(Attributes.ATTACK_DAMAGE, new AttributeModifier(id.withSuffix("/melee"), AMULET_MELEE_BONUS, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                modifiers.put(Attributes.BLOCK_BREAK_SPEED, new AttributeModifier(id.withSuffix("/mining"), AMULET_MINING_BONUS, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
            case HEAVY_STRIKE_AMULET -> {
                modifiers.put(Attributes.ATTACK_SPEED, new AttributeModifier(id.withSuffix("/attack_speed"), HEAVY_STRIKE_SPEED_PENALTY, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                modifiers.put(Attributes.ATTACK_DAMAGE, new AttributeModifier(id.withSuffix("/melee"), HEAVY_STRIKE_MELEE_PENALTY, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
            case TENACITY_RING -> {
                modifiers.put(Attributes.MAX_HEALTH, new AttributeModifier(id.withSuffix("/max_health"), MAX_HEALTH_BONUS, AttributeModifier.Operation.ADD_VALUE));
                modifiers.put(Attributes.MOVEMENT_SPEED, new AttributeModifier(id.withSuffix("/movement"), MOVEMENT_PENALTY, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
            case CAVE_DELVER_RING -> modifiers.put(Attributes.BLOCK_BREAK_SPEED, new AttributeModifier(id.withSuffix("/mining"), DELVER_MINING_BONUS, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            case EXTREME_MAGIC_RING -> {
                putAbilityDamage(modifiers, id, EXTREME_ABILITY_BONUS);
                modifiers.put(Attributes.ATTACK_DAMAGE, new AttributeModifier(id.withSuffix("/melee"), EXTREME_MELEE_PENALTY, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                modifiers.put(Attributes.MAX_HEALTH, new AttributeModifier(id.withSuffix("/max_health"), EXTREME_HEALTH_PENALTY, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
            case MAGIC_GOLD_RING, MAGIC_GOLD_NECKLACE -> modifiers.put(Attributes.ARMOR, new AttributeModifier(id.withSuffix("/armor"), MAGIC_GOLD_ARMOR, AttributeModifier.Operation.ADD_VALUE));
            case BONE_CLAW -> {
                modifiers.put(Attributes.ATTACK_DAMAGE, new AttributeModifier(id.withSuffix("/melee"), CLAW_MELEE_BONUS, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                modifiers.put(Attributes.ATTACK_SPEED, new AttributeModifier(id.withSuffix("/attack_speed"), CLAW_ATTACK_SPEED_BONUS, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                putAbilityDamage(modifiers, id, CLAW_ABILITY_PENALTY);
            }
            case FURY_GAUNTLET -> {
                modifiers.put(Attributes.ATTACK_SPEED, new AttributeModifier(id.withSuffix("/attack_speed"), GAUNTLET_ATTACK_SPEED_BONUS, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                putAbilityDamage(modifiers, id, GAUNTLET_ABILITY_PENALTY);
            }
            case SINGULARITY_CORE -> putAbilityDamage(modifiers, id, RELIC_ABILITY_BONUS);
            case SANDS_OF_TIME -> {
                modifiers.put(Attributes.ATTACK_SPEED, new AttributeModifier(id.withSuffix("/attack_speed"), SANDS_ATTACK_SPEED_PENALTY, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                putAbilityDamage(modifiers, id, RELIC_ABILITY_BONUS);
            }
            case PURIFICATION_AMULET -> {
                modifiers.put(Attributes.ATTACK_SPEED, new AttributeModifier(id.withSuffix("/attack_speed"), PURIFY_ATTACK_SPEED_PENALTY, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                modifiers.put(Attributes.ATTACK_DAMAGE, new AttributeModifier(id.withSuffix("/melee"), PURIFY_MELEE_PENALTY, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                modifiers.put(Attributes.MAX_HEALTH, new AttributeModifier(id.withSuffix("/max_health"), PURIFY_MAX_HEALTH, AttributeModifier.Operation.ADD_VALUE));
            }
            case WARRIOR_SOUL_CRANE -> {
                // ADD_MULTIPLIED_TOTAL of 1.0 doubles the final attack damage; the speed entry
                // scales it by 0.95.
                modifiers.put(Attributes.ATTACK_DAMAGE, new AttributeModifier(id.withSuffix("/melee"), 1.0D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                modifiers.put(Attributes.ATTACK_SPEED, new AttributeModifier(id.withSuffix("/attack_speed"), -0.05D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
            // Listed so every kind is handled; these kinds work only through events and ticks.
            case TIDE_GUARDIAN_NECKLACE, SELF_DESTRUCTOR_AMULET, CALAMITY_PLUNDER_AMULET, LIFE_EROSION_SCROLL, GL_OMNI_CHARM -> {
            }
        }
        return modifiers;
    }

    /**
     * SkillDamageBonus.dragonAbilityDamage returns null when the attribute is unavailable, and
     * then the entry is left out and the other modifiers still apply. The amount is flat, so the
     * negative claw and gauntlet values lower ability damage by that many points.
     */
    private static void putAbilityDamage(final Map<Holder<Attribute>, AttributeModifier> modifiers, final ResourceLocation id, final double amount) {
        Holder.Reference<Attribute> abilityDamage = SkillDamageBonus.dragonAbilityDamage();
        if (abilityDamage == null) {
            return;
        }

        modifiers.put(abilityDamage, new AttributeModifier(
            id.withSuffix("/dragon_ability_damage"),
            amount,
            AttributeModifier.Operation.ADD_VALUE
        ));
    }

    @SubscribeEvent
    public void harvestCheck(final PlayerEvent.HarvestCheck event) {
        // A block that is already harvestable needs nothing from the amulet.
        if (event.canHarvest()) {
            return;
        }

        // Makes any block the wearer could not harvest drop as if the right tool were used.
        if (wearing(event.getEntity(), EschatonGearItem.Kind.CLAW_FANG_AMULET)) {
            event.setCanHarvest(true);
        }
    }

    @SubscribeEvent
    public void blockDrops(final BlockDropsEvent event) {
        // Only player breakers wearing the delver ring are affected.
        if (!(event.getBreaker() instanceof Player player) || !wearing(player, EschatonGearItem.Kind.CAVE_DELVER_RING)) {
            return;
        }

        ItemStack tool = event.getTool();
        // An empty hand has nothing to enchant, so bare-hand breaks keep their normal drops.
        if (tool.isEmpty()) {
            return;
        }

        ServerLevel level = event.getLevel();
        Holder<Enchantment> enchantment = fortuneEnchantment(level);
        if (enchantment == null) {
            return;
        }

        // Works on a copy so the held tool never gains the extra level; a Fortune III tool is
        // treated as Fortune IV, and one without Fortune as Fortune I.
        ItemStack boosted = tool.copy();
        boosted.enchant(enchantment, EnchantmentHelper.getItemEnchantmentLevel(enchantment, tool) + FORTUNE_BONUS);
        // Drops are recomputed from the block state with the boosted copy, then replace the
        // event's whole drop list.
        List<ItemStack> recomputed = Block.getDrops(event.getState(), level, event.getPos(), event.getBlockEntity(), player, boosted);
        event.getDrops().clear();
        for (ItemStack stack : recomputed) {
            if (!stack.isEmpty()) {
                // Each non-empty stack spawns at the centre of the broken block.
                event.getDrops().add(new ItemEntity(level, event.getPos().getX() + 0.5D, event.getPos().getY() + 0.5D, event.getPos().getZ() + 0.5D, stack));
            }
        }
    }

    private static Holder<Enchantment> fortuneEnchantment(final ServerLevel level) {
        // Fortune is looked up once per registry access (a newly loaded world brings a new one)
        // and kept in a static field for later calls.
        if (fortune == null || fortuneRegistries != level.registryAccess()) {
            fortuneRegistries = level.registryAccess();
            fortune = level.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(Enchantments.FORTUNE);
        }
        return fortune;
    }

    @SubscribeEvent
    public void criticalHit(final CriticalHitEvent event) {
        // Non-critical hits are left unchanged.
        if (!event.isCriticalHit()) {
            return;
        }

        Player player = event.getEntity();
        if (player != null && wearing(player, EschatonGearItem.Kind.HEAVY_STRIKE_AMULET)) {
            event.setDamageMultiplier(event.getDamageMultiplier() + CRIT_DAMAGE_BONUS);
        }
    }

    @SubscribeEvent
    public void attackEntity(final AttackEntityEvent event) {
        Player player = event.getEntity();
        // Stacks are counted on the server only, so the client never writes its own fury state.
        if (player.level().isClientSide()) {
            return;
        }

        if (!wearing(player, EschatonGearItem.Kind.FURY_GAUNTLET)) {
            return;
        }
        // Clears the target's post-hit immunity so rapid gauntlet hits all land.
        if(event.getTarget() instanceof LivingEntity livingEntity) livingEntity.invulnerableTime = 0;

        CompoundTag data = player.getPersistentData();
        long now = player.level().getGameTime();
        int stacks = data.getInt(FURY_STACKS);
        // A stack is added only while the window is still open; with 3 stacks, window 1010 and now
        // 1000 it becomes 4, but at now 1015 it starts over at 1. The cap keeps it at 100.
        stacks = stacks > 0 && now <= data.getLong(FURY_WINDOW) ? Math.min(FURY_MAX_STACKS, stacks + 1) : 1;
        data.putInt(FURY_STACKS, stacks);
        // Every attack pushes the window 20 ticks past the current tick.
        data.putLong(FURY_WINDOW, now + FURY_WINDOW_TICKS);
        applyFury(player, stacks);
    }

    @SubscribeEvent
    public void damageDealt(final LivingDamageEvent.Pre event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) {
            return;
        }

        if (!(event.getSource().getEntity() instanceof Player attacker) || attacker == victim) {
            return;
        }

        if (wearing(attacker, EschatonGearItem.Kind.SANDS_OF_TIME)) {
            markTimeErosion(attacker, victim);
        }
        if (wearing(attacker, EschatonGearItem.Kind.LIFE_EROSION_SCROLL)) sacrifice(attacker, event);
    }

    /** 消耗 5% 最大生命的真伤，并把等量伤害加到本次命中；每 tick 至多一次。 */
    private static void sacrifice(final Player attacker, final LivingDamageEvent.Pre event) {
        // With 20 max health the cost is 1; at 4 health the hit goes ahead (4 - 1 = 3, not below
        // the floor of 2), but at 2.5 it is skipped (1.5 < 2).
        float maxHealth = attacker.getMaxHealth();
        if (attacker.getHealth() - maxHealth * SCROLL_SACRIFICE_RATIO < maxHealth * SCROLL_SACRIFICE_FLOOR) return;// keep at least 10% health
        long now = attacker.level().getGameTime();
        CompoundTag data = attacker.getPersistentData();
        // Using `>=` blocks a second sacrifice in the same tick, such as one sweep striking
        // several targets.
        if (data.getLong(SCROLL_LAST_SACRIFICE) >= now) return;
        data.putLong(SCROLL_LAST_SACRIFICE, now);
        // The self-damage goes through the eschaton damage source with the wearer as its own
        // attacker.
        GeneratedMod.trueDamageByMaxHealth(attacker, GeneratedMod.eschatonDamage((ServerLevel) attacker.level(), attacker), SCROLL_SACRIFICE_RATIO);
        // The spent amount is added to the hit, and EschatonBalance.finite is given 0 as its
        // fallback.
        event.setNewDamage(EschatonBalance.finite(event.getNewDamage() + maxHealth * SCROLL_SACRIFICE_RATIO, 0f));
    }

    /** 时间侵蚀：命中至多每秒累一层，3 秒未累层则重置；满 SANDS_MAX_STACKS 层时造成最大生命 10% 的真伤
     *  并禁疗 5 秒，之后 6 秒内不可再累层（cooldown）。 */
    private static void markTimeErosion(final Player attacker, final LivingEntity target) {
        // Trace for hits at ticks 100, 110, 125 and 200: at 100 there is no last stack, so the
        // count starts at 1; 110 is 10 ticks after 100 and is ignored; 125 gives 2; 200 is 75
        // ticks later, past the 60-tick window, so it restarts at 1. A hit that would reach 10
        // instead clears everything and fires the burst.
        CompoundTag data = target.getPersistentData();
        long now = target.level().getGameTime();
        // During the 120-tick cooldown after a burst, hits add no stacks.
        if (now < data.getLong(SANDS_COOLDOWN_KEY)) return;
        int stacks = data.getInt(SANDS_STACKS_KEY);
        long last = data.getLong(SANDS_LAST_STACK_KEY);
        // A stored tick of 0 means no stack is held, so the count restarts.
        if (last == 0L || now - last > SANDS_MARK_TICKS) stacks = 0;// 层间隔 3 秒重置
        else if (now - last < SANDS_STACK_COOLDOWN) return;// 每 1 秒最多累一层
        int next = stacks + 1;
        if (next < SANDS_MAX_STACKS) {
            data.putInt(SANDS_STACKS_KEY, next);
            data.putLong(SANDS_LAST_STACK_KEY, now);
            // The effect lasts as long as the reset window, and its amplifier is stacks - 1, so
            // one stack shows as level I.
            target.addEffect(new MobEffectInstance(GeneratedMod.TIME_EROSION, SANDS_MARK_TICKS, next - 1, false, false, true));
            // Tracking clients and the target itself get the new amplifier; the burst branch sends
            // -1 to clear the display.
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(target, new EschatonErosionPayload(target.getId(), next - 1));
            return;
        }
        data.putInt(SANDS_STACKS_KEY, 0);
        data.putLong(SANDS_LAST_STACK_KEY, 0L);
        // Stacks and the last-stack tick are zeroed before the damage is dealt, so the next hit
        // after the cooldown starts again from 1.
        data.putLong(SANDS_COOLDOWN_KEY, now + SANDS_COOLDOWN_TICKS);
        target.removeEffect(GeneratedMod.TIME_EROSION);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(target, new EschatonErosionPayload(target.getId(), -1));
        GeneratedMod.trueDamageByMaxHealth(target, GeneratedMod.eschatonDamage((ServerLevel) target.level(), attacker), SANDS_MAX_HEALTH_DAMAGE);
        HealingBlock.apply(target, SANDS_HEALING_BLOCK_TICKS);
    }

    /**
     * Clamps the request to 1..10 and marks it as stacked now, ignoring any cooldown; from 10
     * stored stacks the next counted hit computes 11 and fires the burst.
     */
    static void debugSetErosion(final LivingEntity target, final int stacks) {
        int clamped = Math.max(1, Math.min(stacks, SANDS_MAX_STACKS));
        CompoundTag data = target.getPersistentData();
        data.putInt(SANDS_STACKS_KEY, clamped);
        data.putLong(SANDS_LAST_STACK_KEY, target.level().getGameTime());
        target.addEffect(new MobEffectInstance(GeneratedMod.TIME_EROSION, SANDS_MARK_TICKS, clamped - 1, false, false, true));
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(target, new EschatonErosionPayload(target.getId(), clamped - 1));
    }

    @SubscribeEvent
    public void livingDeath(final LivingDeathEvent event) {
        // Ignores deaths caused by collapse's own damage.
        if (collapsing) {
            return;
        }

        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) {
            return;
        }

        // The killer is the damage source's entity, so indirect kills also count when that entity
        // is a wearing player.
        if (event.getSource().getEntity() instanceof Player killer && wearing(killer, EschatonGearItem.Kind.SINGULARITY_CORE)) {
            collapse(((ServerLevel) victim.level()), killer, victim);
        }
    }

    private static void collapse(final ServerLevel level, final Player killer, final LivingEntity victim) {
        Vec3 center = victim.position();
        DamageSource source = GeneratedMod.eschatonDamage(level, killer);
        // Targets are gathered before the guard is set; the killer, the victim, dead entities,
        // spectators and invulnerable entities are left out.
        List<LivingEntity> pulled = level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(COLLAPSE_RADIUS), candidate -> candidate != killer
            && candidate != victim && candidate.isAlive() && !candidate.isSpectator() && !candidate.isInvulnerable());

        collapsing = true;
        try {
            for (LivingEntity target : pulled) {
                Vec3 toward = center.subtract(target.position());
                // A target sitting on the centre has no direction to normalize, so it is hurt but
                // not pulled.
                if (toward.lengthSqr() > 1.0E-6) {
                    Vec3 dir = toward.normalize().scale(COLLAPSE_PULL);
                    // Pulls 0.85 blocks per tick toward the centre with half the vertical part
                    // plus a 0.25 lift; hurtMarked makes the server send the new velocity to
                    // clients.
                    target.push(dir.x, dir.y * 0.5 + 0.25, dir.z);
                    target.hurtMarked = true;
                }
                // Clearing the immunity timer lets the collapse hit land even on a target hurt
                // this tick.
                target.invulnerableTime = 0;
                if (target.getHealth() < target.getMaxHealth() * COLLAPSE_EXECUTE_THRESHOLD) {
                    // With 40 max health and 3 health (under the 4 threshold) the raw execute is
                    // 4000, passed through EschatonBalance.clampHit with the max health.
                    target.hurt(source, EschatonBalance.clampHit(target.getMaxHealth() * COLLAPSE_EXECUTE_MULTIPLIER, target.getMaxHealth()));
                } else {
                    target.hurt(source, COLLAPSE_FLAT_DAMAGE);
                    GeneratedMod.trueDamageByMaxHealth(target, source, COLLAPSE_HEALTH_RATIO);
                }
            }
        } finally {
            // Runs even if a hurt call throws, so one failure cannot leave collapse disabled.
            collapsing = false;
        }
    }

    @SubscribeEvent
    public void damagePre(final LivingDamageEvent.Pre event) {
        // Warrior Soul Crane 先处理本次受伤。
        WarriorSoulCrane.onDamage(event);
        LivingEntity victim = event.getEntity();
        // Read after WarriorSoulCrane.onDamage, so any change it made is the base here.
        float damage = event.getNewDamage();
        float original = damage;
        if (victim instanceof Player player) {
            if (wearing(player, EschatonGearItem.Kind.TENACITY_RING)) damage *= 1.0f - DAMAGE_REDUCTION;
            if (wearing(player, EschatonGearItem.Kind.TIDE_GUARDIAN_NECKLACE)) {
                if (isRaining(player)) damage *= TIDE_RAIN_MULTIPLIER;
                else if (isHot(player)) damage *= TIDE_HOT_MULTIPLIER;
                // An orb is tried on each hit from another living attacker, but tideBall's
                // cooldown limits it to one per 200 ticks.
                if (event.getSource().getEntity() instanceof LivingEntity attacker && attacker != player) tideBall(player, attacker);
            }

            if (wearing(player, EschatonGearItem.Kind.SELF_DESTRUCTOR_AMULET)) {
                damage *= 1.0f + SELF_DESTRUCT_TAKEN;
                // Fire damage is doubled on top of the 1.2, giving 2.4 in total.
                if (event.getSource().is(DamageTypeTags.IS_FIRE)) damage *= 2.0f;
            }
            if (wearing(player, EschatonGearItem.Kind.CALAMITY_PLUNDER_AMULET)) {
                int level = omenLevel(player);
                // Bad Omen amplifier 2 is level 3, scaling damage by 1 - 0.3 = 0.7.
                if (level > 0) damage *= 1.0f - OMEN_BONUS_PER_LEVEL * level;
            }
            if (wearing(player, EschatonGearItem.Kind.GL_OMNI_CHARM)) GlOmniCharm.hurtBuffs(player);
        }
        // A non-finite result falls back to the unmodified value, and the event is written only
        // when the value changed.
        if (!Float.isFinite(damage)) damage = original;
        if (damage != original) event.setNewDamage(damage);
    }

    /**
     * Reads and sets the cooldown before spawning, so a hit that lands while it is active spawns
     * nothing and leaves it as is.
     */
    private static void tideBall(final Player wearer, final LivingEntity attacker) {
        if (!(wearer.level() instanceof ServerLevel level)) return;
        CompoundTag data = wearer.getPersistentData();
        long now = level.getGameTime();
        if (now < data.getLong(TIDE_BALL_COOLDOWN_KEY)) return;
        data.putLong(TIDE_BALL_COOLDOWN_KEY, now + TIDE_BALL_COOLDOWN_TICKS);
        WaterOrbEntity orb = new WaterOrbEntity(GeneratedMod.WATER_ORB.get(), level);
        orb.trap(attacker);
        // The orb is placed at the attacker's mid-height after trap has bound it to that attacker,
        // then added to the level.
        orb.setPos(attacker.getX(), attacker.getY() + attacker.getBbHeight() * 0.5D, attacker.getZ());
        level.addFreshEntity(orb);
    }

    /**
     * Returns a factor for callers to apply to a player's outgoing damage; a self-destructor
     * wearer with the scroll and 20 max health gets 1.2 × 1.2 = 1.44, and the crane adds ×1.3 only
     * while the main hand holds the hoggeni spear.
     */
    public static float outgoingMultiplier(final Player attacker) {
        float multiplier = 1.0f;
        if (wearing(attacker, EschatonGearItem.Kind.SELF_DESTRUCTOR_AMULET)) multiplier *= 1.0f + SELF_DESTRUCT_DEALT;
        if (wearing(attacker, EschatonGearItem.Kind.CALAMITY_PLUNDER_AMULET)) {
            int level = omenLevel(attacker);
            if (level > 0) multiplier *= 1.0f + OMEN_BONUS_PER_LEVEL * level;
        }
        if (wearing(attacker, EschatonGearItem.Kind.LIFE_EROSION_SCROLL)) multiplier *= 1f + scrollBonus(attacker);
        if (wearing(attacker, EschatonGearItem.Kind.WARRIOR_SOUL_CRANE) && attacker.getMainHandItem().is(GeneratedMod.HOGGENI_SPEAR.get())) multiplier *= 1.30f;
        return multiplier;
    }
    /**
     * One percent per point of max health, so 20 max health gives 0.2.
     */
    private static float scrollBonus(final Player player) { return player.getMaxHealth() * SCROLL_DAMAGE_PER_HEALTH; }
    private static void scrollRegen(final Player player) {// 每 2 秒回复 1 HP，再乘以（1 + 卷轴伤害加成）
        // With 20 max health this heals 1.2 HP each time tickCount is a multiple of 40.
        if (player.tickCount % SCROLL_REGEN_INTERVAL != 0) return;
        player.heal(SCROLL_REGEN_BASE * (1f + scrollBonus(player)));
    }
    private static void purifyTick(final Player player) {
        // Runs every tick, so healing block is cleared even between cleanses.
        HealingBlock.clear(player);// 净化护符持续清除禁疗
        if (player.tickCount % PURIFY_CLEANSE_INTERVAL != 0) return;// 每 5 秒清除一次有害效果
        // Iterates over a copy because removing an effect changes the active-effect collection
        // being read.
        for (MobEffectInstance effect : List.copyOf(player.getActiveEffects())) if (effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) player.removeEffect(effect.getEffect());
    }
    @SubscribeEvent
    public void effectApplicable(final MobEffectEvent.Applicable event) {
        if (!(event.getEntity() instanceof Player player) || event.getEffectInstance().getEffect().value() != GeneratedMod.HEALING_BLOCK.value()) return;
        if (wearing(player, EschatonGearItem.Kind.PURIFICATION_AMULET)) event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
    }

    private static int omenLevel(final Player player) {
        MobEffectInstance omen = player.getEffect(MobEffects.BAD_OMEN);
        // Amplifier 0 is level 1, so any active Bad Omen gives at least 1.
        return omen == null ? 0 : omen.getAmplifier() + 1;
    }

    private static boolean isRaining(final Player player) {
        return player.level().isRainingAt(player.blockPosition());
    }

    private static boolean isHot(final Player player) {
        // The Nether always counts as hot whatever its biomes' temperatures.
        if (player.level().dimension() == Level.NETHER) {
            return true;
        }
        Biome biome = player.level().getBiome(player.blockPosition()).value();
        // Uses the biome's base temperature, so local height and weather do not change the result.
        return biome.getBaseTemperature() >= HOT_TEMPERATURE;
    }

    /**
     * Server-only upkeep for one worn kind; kinds with nothing to keep fall through to the empty
     * default.
     */
    static void tick(final Player player, final EschatonGearItem.Kind kind) {
        if (player.level().isClientSide()) {
            return;
        }

        switch (kind) {
            case CAVE_DELVER_RING -> keepEffect(player, MobEffects.NIGHT_VISION, 0);
            case SELF_DESTRUCTOR_AMULET -> keepEffect(player, MobEffects.DAMAGE_BOOST, SELF_DESTRUCT_STRENGTH);
            case CALAMITY_PLUNDER_AMULET -> {
                // The hunter omen is kept only when that effect is registered; Bad Omen is kept
                // either way.
                Holder.Reference<MobEffect> omen = hunterOmen();
                if (omen != null) {
                    keepEffect(player, omen, 0);
                }
                keepBadOmen(player);
            }
            case FURY_GAUNTLET -> furyTick(player);
            case TIDE_GUARDIAN_NECKLACE -> {
                keepEffect(player, MobEffects.CONDUIT_POWER, 0);
                keepEffect(player, MobEffects.DOLPHINS_GRACE, 0);
            }
            case PURIFICATION_AMULET -> purifyTick(player);
            case LIFE_EROSION_SCROLL -> scrollRegen(player);
            case GL_OMNI_CHARM -> GlOmniCharm.passiveTick(player);
            case WARRIOR_SOUL_CRANE -> {
                if (player instanceof ServerPlayer serverPlayer) WarriorSoulCrane.tick(serverPlayer);
            }
            default -> {
            }
        }
    }

    /**
     * The crane hands off to WarriorSoulCrane; taking off the gauntlet drops its stacks and
     * modifiers at once, without the Weakness that a lapsed window gives.
     */
    static void onUnequip(final Player player, final EschatonGearItem.Kind kind) {
        if (kind == EschatonGearItem.Kind.WARRIOR_SOUL_CRANE) { WarriorSoulCrane.onUnequip(player); return; }
        if (kind != EschatonGearItem.Kind.FURY_GAUNTLET) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        data.putInt(FURY_STACKS, 0);
        data.putLong(FURY_WINDOW, 0L);
        applyFury(player, 0);
    }

    /**
     * Does nothing while stacks are held and the window is still open; once it has passed, stacks
     * and modifiers reset and Weakness II is applied for 40 ticks.
     */
    private static void furyTick(final Player player) {
        CompoundTag data = player.getPersistentData();
        int stacks = data.getInt(FURY_STACKS);
        if (stacks <= 0) {
            return;
        }

        if (player.level().getGameTime() <= data.getLong(FURY_WINDOW)) {
            return;
        }

        data.putInt(FURY_STACKS, 0);
        data.putLong(FURY_WINDOW, 0L);
        applyFury(player, 0);
        player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, FURY_WEAKNESS_TICKS, 1, false, true, true));
    }

    private static void applyFury(final Player player, final int stacks) {
        // 37 stacks give 0.37, raising final attack damage and speed by 37%.
        double amount = stacks * FURY_PER_STACK;
        setStackModifier(player, Attributes.ATTACK_DAMAGE, FURY_DAMAGE_MOD, amount);
        setStackModifier(player, Attributes.ATTACK_SPEED, FURY_SPEED_MOD, amount);
    }

    private static void setStackModifier(final Player player, final Holder<Attribute> attribute, final ResourceLocation id, final double amount) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) {
            return;
        }

        // Zero removes the modifier instead of keeping a 0% one; modifiers are transient, so they
        // are not saved with the player.
        if (amount <= 0.0) {
            instance.removeModifier(id);
        } else {
            instance.addOrUpdateTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /**
     * Adds the effect as ambient with hidden particles and a visible icon; below 300 ticks left it
     * is re-applied for 600, keeping the higher of the requested and current amplifier.
     */
    static void keepEffect(final Player player, final Holder<MobEffect> effect, final int amplifier) {
        MobEffectInstance current = player.getEffect(effect);
        if (current == null) {
            player.addEffect(new MobEffectInstance(effect, EFFECT_DURATION, amplifier, true, false, true));
        } else if (current.getDuration() < EFFECT_REFRESH) {
            player.addEffect(new MobEffectInstance(effect, EFFECT_DURATION, Math.max(amplifier, current.getAmplifier()), true, false, true));
        }
    }

    /**
     * Keeps Bad Omen at whatever level it already has, or adds level 1 when absent, so a calamity
     * wearer always counts at least one omen level.
     */
    private static void keepBadOmen(final Player player) {
        MobEffectInstance current = player.getEffect(MobEffects.BAD_OMEN);
        if (current == null) {
            player.addEffect(new MobEffectInstance(MobEffects.BAD_OMEN, EFFECT_DURATION, 0, true, false, true));
        } else if (current.getDuration() < EFFECT_REFRESH) {
            player.addEffect(new MobEffectInstance(MobEffects.BAD_OMEN, EFFECT_DURATION, current.getAmplifier(), true, false, true));
        }
    }

    private static Holder.Reference<MobEffect> hunterOmen() {
        // The Optional is cached even when empty, so a missing effect is looked up only once.
        if (hunterOmen == null) {
            hunterOmen = BuiltInRegistries.MOB_EFFECT.getHolder(HUNTER_OMEN);
        }

        return hunterOmen.orElse(null);
    }

    /**
     * True while the extreme magic ring is worn, for callers that decide whether food may heal the
     * player.
     */
    public static boolean blocksFoodRegeneration(final Player player) {
        return wearing(player, EschatonGearItem.Kind.EXTREME_MAGIC_RING);
    }

    /** 饰品提供的龙能上限与回复加成。max=0 不授予。 */
    public record EssenceGear(float max, float regenBonus) {
        /**
         * Returned for a null player and whenever no worn kind adds to the maximum.
         */
        static final EssenceGear NONE = new EssenceGear(0f, 0f);

        public boolean grants() {
            return max > 0f;
        }
    }

    /** 各饰品提供的龙能上限加成。 */
    private static float essenceBonusOf(final EschatonGearItem.Kind kind) {
        return switch (kind) {
            case DRAGON_TONGUE_RING -> 50f;
            case EXTREME_MAGIC_RING -> 250f;
            case SINGULARITY_CORE, SANDS_OF_TIME -> 100f;
            case WARRIOR_SOUL_CRANE -> 150f;
            case TIDE_GUARDIAN_NECKLACE -> 25f;
            case SELF_DESTRUCTOR_AMULET -> 25f;
            default -> 0f;
        };
    }

    public static EssenceGear essenceGear(final Player player) {
        if (player == null) {
            return EssenceGear.NONE;
        }

        float max = 0f;
        float regen = 0f;
        // Sums over every kind the player wears; the dragon tongue ring plus the tide necklace
        // gives max 75 and regen 0.1, the necklace being the only source of regen.
        for (EschatonGearItem.Kind kind : EschatonGearItem.Kind.values()) {
            float bonus = essenceBonusOf(kind);
            if (bonus != 0f && wearing(player, kind)) {
                max += bonus;
                // 潮汐守护项链额外提供龙能回复加成
                if (kind == EschatonGearItem.Kind.TIDE_GUARDIAN_NECKLACE) {
                    regen += ESSENCE_REGEN_BONUS;
                }
            }
        }

        // 未佩戴任何提供加成的饰品时返回 NONE。
        return max == 0f ? EssenceGear.NONE : new EssenceGear(max, regen);
    }

    /**
     * A null player wears nothing; the item for a kind is resolved once from the mod's namespace
     * and kind id, then taken from the cache on later calls.
     */
    public static boolean wearing(final Player player, final EschatonGearItem.Kind kind) {
        if (player == null) {
            return false;
        }

        Item item = ITEMS.get(kind);
        if (item == null) {
            item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("eschaton_dragon", kind.id()));
            if (item == null) {
                return false;
            }

            ITEMS.put(kind, item);
        }

        return EschatonSlots.isWearing(player, item);
    }
}
