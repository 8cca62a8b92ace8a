/*
 * Applies the effects of wearable relics that players equip in Curios slots, finding each relic by
 * looking up its id in GeneratedMod.MOD_ITEMS. Other code calls these static handlers from
 * NeoForge events. Damage a player takes is shielded or scaled in onIncomingDamage. Damage a
 * player deals is scaled in onDamagePre, and onDamagePost queues delayed extra hits in PENDING,
 * which onLevelTick settles; the resolvingExtra flag stops those extra hits from starting new
 * ones. Heal, effect, targeting, interaction and item-spawn handlers cover the rest, and
 * onPlayerTick runs the timers. Cooldowns and counters are stored as absolute game times in entity
 * persistent data, and item modes and charges in the CUSTOM_DATA component.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.registries.DeferredItem;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

/**
 * 圣物/宝具的效果引擎。按物品 id 在伤害、治疗、药水效果、交互和玩家 tick 等事件上分发，
 * 佩戴判定经 Curios 饰品栏。
 */
public final class RelicEffects {
    /**
     * Only static members are used, so the class is never instantiated.
     */
    private RelicEffects() {}

    public static final String CHARM_SLOT = "charm";
    public static final String UNIVERSAL_SLOT = "universal";

    // ===== 圣物 =====
    public static final String GREEN_AMBER_RING = "green_amber_ring";
    /**
     * Ids like this one are keys into GeneratedMod.MOD_ITEMS. If an id has no registered entry,
     * count, worn and firstEquipped return 0, false and EMPTY, so that relic's effect never fires.
     */
    public static final String SMUGGLER_RING = "smuggler_ring";
    public static final String VENOM_RING = "venom_ring";
    public static final String STRENGTH_CHARM = "strength_charm";
    public static final String MOONLIGHT_BLESSING = "moonlight_blessing";
    public static final String BLAZING_BLESSING = "blazing_blessing";
    public static final String RISK_BRACELET = "risk_bracelet";
    public static final String CHOICE_RING = "choice_ring";
    public static final String NAMELESS_CHARM = "nameless_charm";
    public static final String LOST_CHARM = "lost_charm";
    public static final String BLOODTHIRST_BROOCH = "bloodthirst_brooch";
    public static final String SERENE_BRACELET = "serene_bracelet";
    public static final String SERAPHIS_CHARM = "seraphis_charm";
    public static final String COSETAS_CHARM = "cosetas_charm";
    public static final String AURORA_CHARM = "aurora_charm";
    public static final String SEAL_BLINDFOLD = "seal_blindfold";
    public static final String MAGE_DELIGHT = "mage_delight";
    public static final String ELEMENT_ABSORPTION_CHARM = "element_absorption_charm";
    public static final String DETECTIVE_CHARM = "detective_charm";
    public static final String UNIVERSAL_BELT = "universal_belt";
    public static final String SCARLET_SPIRIT_CHARM = "scarlet_spirit_charm";
    // ===== 宝具 =====
    public static final String ANGEL_CROWN = "angel_crown";
    /**
     * The shard keeps its remaining charges in its own custom data under OMNISCIENT_KEY, not in
     * player data.
     */
    public static final String OMNISCIENT_SHARD = "omniscient_shard";

    // 数值
    private static final int SERAPHIS_ATTACK_COOLDOWN = 5; // tick
    /**
     * At 20 ticks per second this allows at most one venom proc per half second per attacker.
     */
    private static final int VENOM_COOLDOWN = 10; // tick
    /**
     * Duration in ticks of the Poison effect that onLevelTick applies, at amplifier 2, with each
     * delayed venom hit.
     */
    private static final int VENOM_POISON_TICKS = 4;
    private static final int SERENE_CLEANSE_TICKS = 300; // 每 300 tick 清除一个负面效果
    private static final int MAGE_MINUTE_TICKS = 1200; // 每 1 分钟回蓝
    /**
     * 144000 ticks at 20 ticks per second is two hours. onPlayerTick adds one to the counter for
     * each tick that qualifies.
     */
    public static final int BLAZING_SUNLIGHT_TICKS = 144_000; // 累计 2 小时高处阳光
    public static final int OMNISCIENT_CHARGES = 2;

    // 每次按基础最大生命的 10% 累加，上限为基础值的 100%。
    public static final double ANGEL_MAX_HEALTH_STEP = 0.1;
    /**
     * A cap of 1.0 means the accumulated bonus can at most equal the base maximum health, doubling
     * it.
     */
    public static final double ANGEL_MAX_HEALTH_CAP = 1.0;
    /**
     * Flat heal given by addAngelMaxHealth for each blocked beneficial effect once the bonus has
     * reached its cap.
     */
    public static final float ANGEL_CAPPED_HEAL = 2.0f;
    public static final int ANGEL_SHELTER_INVULNERABLE_TICKS = 200; // 10 秒
    /**
     * The cooldown starts counting when the shelter opens, so the 200 invulnerable ticks fall
     * inside these 4000.
     */
    public static final int ANGEL_SHELTER_COOLDOWN_TICKS = 4000; // 圣护 200 秒冷却

    // 持久化
    private static final String CHOICE_MODE_TAG = "dimensional_mana_aggressive";
    /**
     * Holds the game time before which another dealt-damage reroll is refused.
     */
    private static final String RISK_DEALT_KEY = "DimensionalManaRiskDealt";
    /**
     * Holds the game time before which another taken-damage reroll is refused.
     */
    private static final String RISK_TAKEN_KEY = "DimensionalManaRiskTaken";
    /**
     * Next game time at which the attacker's venom ring may queue another hit.
     */
    private static final String VENOM_KEY = "DimensionalManaVenom";
    private static final String SERAPHIS_ATTACK_KEY = "DimensionalManaSeraphisAttack";
    private static final String SERAPHIS_DEFEND_KEY = "DimensionalManaSeraphisDefend";
    /**
     * A value of 0 means no cleanse timer is armed. onPlayerTick arms the timer on the first worn
     * tick and clears it when the bracelet is removed.
     */
    private static final String SERENE_TICK_KEY = "DimensionalManaSereneTick";
    private static final String MAGE_MINUTE_KEY = "DimensionalManaMageMinute";
    /**
     * Integer count of qualifying sunlight ticks. It is never reset after the reward, only
     * clamped.
     */
    private static final String SUNLIGHT_KEY = "DimensionalManaSunlightTicks";
    private static final String SUNLIGHT_DONE_KEY = "DimensionalManaSunlightReward";
    /**
     * Written on the undead victim, not the player; holds the game time until which that mob may
     * target Lost Charm wearers.
     */
    private static final String LOST_AGGRO_KEY = "DimensionalManaLostCharmAggro";
    private static final String ANGEL_BONUS_KEY = "DimensionalManaAngelBonus"; // 已累计加成量（double）
    private static final String ANGEL_SHELTER_READY_KEY = "DimensionalManaAngelShelterReady";
    private static final String ANGEL_SHELTER_UNTIL_KEY = "DimensionalManaAngelShelterUntil";
    /**
     * A fixed modifier id, so applyAngelBonus can remove and re-add the bonus without stacking
     * duplicates.
     */
    private static final ResourceLocation ANGEL_BONUS_ID = ResourceLocation.fromNamespaceAndPath("dimensional_mana",
            "angel_crown_bonus");
    /**
     * Key for the remaining shard charges in the item's custom data. charges() reads a missing key
     * as 2.
     */
    private static final String OMNISCIENT_KEY = "dimensional_mana_charges";

    // ===== 走私戒指 =====
    private static final String SMUGGLER_APPLIED_KEY = "DimensionalManaSmugglerApplied";
    private static final String SMUGGLER_DIFFS_KEY = "DimensionalManaSmugglerDiffs"; // 记录每条交易的 (i,d) 以便撤销
    // 猪灵交易窗口：猪灵 persistent data 记录到期 gameTime。
    private static final String SMUGGLER_BARTER_KEY = "DimensionalManaSmugglerBarter";
    // 猪灵欣赏金锭 119 tick，第 120 tick 才抛出交易产物，窗口须等到那时。
    private static final int SMUGGLER_BARTER_WINDOW = 120;

    // 延迟到之后某个 tick 结算的附加伤害。
    private record PendingHit(net.minecraft.server.level.ServerLevel level, java.util.UUID caster,
            java.util.UUID target, String element, float amount, int poisonTicks, long at) {}
    /**
     * One static queue shared by every server level. onDamagePost adds entries, and onLevelTick
     * removes each entry once its level ticks at or after the entry's scheduled time.
     */
    private static final java.util.List<PendingHit> PENDING = new java.util.ArrayList<>();
    /** 递归守卫：结算附加伤害时跳过 onDamagePost，避免再次触发 */
    private static boolean resolvingExtra;

    // ===== 公共 =====

    public static int count(LivingEntity entity, String id) {
        // Counts matching slot results across the entity's Curios inventory, one per slot however
        // many items the stack holds. It returns 0 for a null entity or id, an unregistered id, or
        // an entity without a curios inventory.
        if (entity == null || id == null) return 0;
        DeferredItem<?> item = GeneratedMod.MOD_ITEMS.get(id);
        if (item == null) return 0;
        final Item target = item.get();
        return CuriosApi.getCuriosInventory(entity)
                .map(inv -> (int) inv.findCurios(stack -> stack.is(target)).stream().count())
                .orElse(0);
    }

    public static boolean worn(LivingEntity entity, String id) {
        // True as soon as one copy is equipped; callers never depend on how many copies there are.
        return count(entity, id) > 0;
    }

    public static ItemStack firstEquipped(LivingEntity entity, String id) {
        // Returns the stack from the first Curios slot result matching the item, or EMPTY under
        // the same conditions in which count returns 0.
        if (entity == null || id == null) return ItemStack.EMPTY;
        DeferredItem<?> item = GeneratedMod.MOD_ITEMS.get(id);
        if (item == null) return ItemStack.EMPTY;
        final Item target = item.get();
        return CuriosApi.getCuriosInventory(entity)
                .flatMap(inv -> inv.findCurios(stack -> stack.is(target)).stream().findFirst())
                .map(SlotResult::stack)
                .orElse(ItemStack.EMPTY);
    }

    // ===== 选择指环 =====
    // custom data 中一个布尔值：false=防御模式（默认），true=攻击模式。
    // 攻击模式：造成伤害 +25%，受到伤害 +35%；防御模式：造成伤害 -25%，受到伤害 -50%。

    public static boolean choiceAggressive(ItemStack stack) {
        // A stack with no custom data, or no mode key, reads as false (defensive mode), because
        // CompoundTag.getBoolean defaults to false.
        if (stack == null || stack.isEmpty()) return false;
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY)
                .copyTag().getBoolean(CHOICE_MODE_TAG);
    }

    public static boolean choiceAggressive(LivingEntity entity) {
        // Only the first equipped ring is consulted, so with several rings the first one's mode
        // decides for all of them.
        return choiceAggressive(firstEquipped(entity, CHOICE_RING));
    }

    /** 切换模式，返回切换后的模式（true=攻击）。 */
    public static boolean toggleChoiceMode(ItemStack stack) {
        // Reads the current mode and writes its negation back through CustomData.update. A stack
        // with no mode key therefore goes from defensive to aggressive.
        boolean next = !choiceAggressive(stack);
        net.minecraft.world.item.component.CustomData.update(DataComponents.CUSTOM_DATA, stack,
                tag -> tag.putBoolean(CHOICE_MODE_TAG, next));
        return next;
    }

    // ===== 风险手环：受伤/造成伤害各自独立冷却（14/7 tick）=====

    /** 手环持有 + 对应冷却到期 → 记下新冷却并返回 true。 */
    public static boolean riskReroll(LivingEntity entity, boolean taken) {
        // Only a player wearing the bracelet, with CriticalConfig enabled, can reroll. A true
        // result has already stored the new cooldown. For example, a taken-damage call at time 100
        // stores 114: calls at 101 through 113 return false, and a call at 114 succeeds again.
        if (!(entity instanceof Player player) || !worn(player, RISK_BRACELET)) return false;
        if (!CriticalConfig.ENABLED.get()) return false;
        long now = player.level().getGameTime();
        String key = taken ? RISK_TAKEN_KEY : RISK_DEALT_KEY;
        CompoundTag tag = player.getPersistentData();
        if (tag.getLong(key) > now) return false;
        tag.putLong(key, now + (taken ? 14 : 7));
        return true;
    }

    // ===== 近战暴击：元力护符给予力量 =====

    public static void onMeleeCritical(LivingEntity attacker, LivingEntity victim, float damage) {
        if (!(attacker instanceof Player player) || victim == null || damage <= 0) return;
        if (worn(player, STRENGTH_CHARM)) {
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 80, 0, false, true, true));
        }
    }

    // ===== 受到伤害 =====

    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide) return;
        // Hits that LethalDamage.isLethal flags skip every relic in this method, including the
        // crown shelter and the shard.
        if (LethalDamage.isLethal(event.getSource(), event.getAmount())) return;
        // Respects cancellation by an earlier listener, so no shield or scaling applies to a hit
        // that was already dropped.
        if (event.isCanceled()) return;
        float amount = event.getAmount();
        if (amount <= 0) return;
        // All modifiers in this method apply only when the damaged entity is a player.
        if (entity instanceof Player player) {
            // 天使王冠圣护 / 全知神格：拦截致死伤害
            if (tryAngelShelter(player, event)) return;
            // The shard is tried only when the crown did not handle the hit, so a ready crown
            // shelter saves the shard's charges. If either one handles the hit, the scaling below
            // is skipped, so the amount that leaves the player at 1 health is not reduced further.
            if (tryOmniscientShield(player, event)) return;
            // 真实伤害不受减伤影响
            if (MagicEtchingSystem.isTrueDamage(event.getSource())) return;
            // The factors multiply. A melee hit of 10 taken with the nameless charm, the serene
            // bracelet and a defensive choice ring becomes 10 × 0.75 × 0.95 × 0.5 = 3.5625.
            float out = amount;
            // The hit counts as melee when the direct entity is the attacker itself, for example
            // not a projectile that the attacker fired.
            boolean meleeLike = event.getSource().getDirectEntity() == event.getSource().getEntity()
                    && event.getSource().getEntity() != null;
            if (meleeLike && worn(player, NAMELESS_CHARM)) out *= 0.75f;
            if (worn(player, SERENE_BRACELET)) out *= 0.95f;
            if (worn(player, CHOICE_RING)) out *= choiceAggressive(player) ? 1.35f : 0.5f;
            // 塞拉菲斯护符·防御：每 tick 至多一次，随机 ±1%~15% 浮动
            if (worn(player, SERAPHIS_CHARM) && event.getSource().getEntity() != null) {
                long now = player.level().getGameTime();
                CompoundTag tag = player.getPersistentData();
                // Storing now + 1 means a second hit in the same tick sees a key greater than now
                // and is not rolled; the next tick allows a roll again.
                if (tag.getLong(SERAPHIS_DEFEND_KEY) <= now) {
                    tag.putLong(SERAPHIS_DEFEND_KEY, now + 1);
                    // The roll falls between 0.01 and just under 0.15. With a roll of 0.1 the hit
                    // is multiplied by 1.1 or by 0.9, each with equal chance.
                    float roll = 0.01f + player.getRandom().nextFloat() * 0.14f;
                    out *= player.getRandom().nextBoolean() ? 1 + roll : 1 - roll;
                }
            }
            // Writes the amount back only when some factor actually changed it.
            if (out != amount) event.setAmount(out);
        }
    }

    // 天使王冠：圣护期间免伤；致死伤害时开启圣护并保留 1 点生命。
    private static boolean tryAngelShelter(Player player, LivingIncomingDamageEvent event) {
        // While the shelter is active, every hit that reaches this point is reduced to 0. A hit
        // that would empty health plus absorption tries to open the shelter instead.
        if (!worn(player, ANGEL_CROWN)) return false;
        long now = player.level().getGameTime();
        if (player.getPersistentData().getLong(ANGEL_SHELTER_UNTIL_KEY) > now) {
            event.setAmount(0);
            return true;
        }
        // Absorption counts toward the pool, so a hit is treated as lethal only when it meets or
        // exceeds health plus absorption.
        float pool = player.getHealth() + player.getAbsorptionAmount();
        if (event.getAmount() < pool) return false;
        // While the shelter is on cooldown this returns false, so the shard is still tried for the
        // same hit.
        if (!startAngelShelter(player, now, true)) return false;
        // Leaves exactly 1 point. With health 6 and absorption 2, a hit of 20 becomes 7. Math.max
        // keeps the amount at least 0 when the pool is below 1.
        event.setAmount(Math.max(0, pool - 1.0f));
        return true;
    }

    /**
     * Opens the shelter and starts its cooldown. Both the lethal-hit path and the low-health check
     * in onPlayerTick call it, so they share one cooldown. It returns false, changing nothing,
     * while the cooldown runs.
     */
    private static boolean startAngelShelter(Player player, long now, boolean lethal) {
        CompoundTag tag = player.getPersistentData();
        if (tag.getLong(ANGEL_SHELTER_READY_KEY) > now) return false;
        tag.putLong(ANGEL_SHELTER_READY_KEY, now + ANGEL_SHELTER_COOLDOWN_TICKS);
        tag.putLong(ANGEL_SHELTER_UNTIL_KEY, now + ANGEL_SHELTER_INVULNERABLE_TICKS);
        if (player.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, player.getX(),
                    player.getY() + player.getBbHeight() * 0.5, player.getZ(), 40, 0.45, 0.6, 0.45, 0.25);
            server.playSound(null, player.blockPosition(), SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1.0f, 1.3f);
        }
        // The message key shows whether the shelter was triggered by a lethal hit or by low
        // health.
        player.displayClientMessage(Component.translatable(
                lethal ? "message.dimensional_mana.relic.angel_crown.shelter"
                        : "message.dimensional_mana.relic.angel_crown.ward"), true);
        return true;
    }

    // 全知神格：致死伤害时消耗一次充能免伤；最后一次充能用尽后碎片消耗并给予经验。
    private static boolean tryOmniscientShield(Player player, LivingIncomingDamageEvent event) {
        // Only the first equipped shard is used, and its stored charge count decides the outcome.
        ItemStack shard = firstEquipped(player, OMNISCIENT_SHARD);
        if (shard.isEmpty()) return false;
        float pool = player.getHealth() + player.getAbsorptionAmount();
        if (event.getAmount() < pool) return false;
        int charges = charges(shard);
        // Unlike the crown, the shard cancels the whole hit and the player keeps full health.
        event.setAmount(0);
        if (player.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.END_ROD, player.getX(),
                    player.getY() + player.getBbHeight() * 0.5, player.getZ(), 28, 0.4, 0.5, 0.4, 0.06);
            server.playSound(null, player.blockPosition(), SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1.0f, 1.15f);
        }
        // A stored count of 1 or lower consumes the shard and grants 1000 experience points. From
        // the default of 2, the first lethal hit leaves 1, and the second hit uses up the shard.
        if (charges <= 1) {
            shard.shrink(1); // 最后一次充能，碎片消耗
            player.giveExperiencePoints(1000);
            player.displayClientMessage(
                    Component.translatable("message.dimensional_mana.relic.omniscient_shard.spent"), true);
        } else {
            setCharges(shard, charges - 1);
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.relic.omniscient_shard.saved", charges - 1), true);
        }
        return true;
    }

    /**
     * Reads a copy of the custom data. A shard that never had its charges written reports 2.
     */
    public static int charges(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA,
                net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
        return tag.contains(OMNISCIENT_KEY) ? tag.getInt(OMNISCIENT_KEY) : 2;
    }

    /**
     * Writes the new count into the stack's custom data through CustomData.update.
     */
    private static void setCharges(ItemStack stack, int charges) {
        net.minecraft.world.item.component.CustomData.update(DataComponents.CUSTOM_DATA, stack,
                tag -> tag.putInt(OMNISCIENT_KEY, charges));
    }

    // ===== 造成伤害（结算前）=====

    public static void onDamagePre(LivingDamageEvent.Pre event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide) return;
        // Uses the causing entity, so damage from a player's projectiles is scaled here too.
        if (!(event.getSource().getEntity() instanceof Player attacker)) return;
        float amount = event.getNewDamage();
        if (amount <= 0) return;

        // Here a hit counts as melee only when the direct entity is the attacker; any other direct
        // entity gets no Strength Charm bonus.
        boolean meleeLike = event.getSource().getDirectEntity() == attacker;
        // The factors multiply. A melee hit of 10 at night with the strength charm, an aggressive
        // choice ring and the moonlight blessing becomes 10 × 1.15 × 1.25 × 1.15 ≈ 16.53.
        float out = amount;
        // 元力护符：近战 +15%
        if (meleeLike && worn(attacker, STRENGTH_CHARM)) out *= 1.15f;
        // 选择指环：攻击模式 +25%，防御模式 -25%
        if (worn(attacker, CHOICE_RING)) {
            out *= choiceAggressive(attacker) ? 1.25f : 0.75f;
        }
        // 月华祝福：夜晚 +15%
        if (worn(attacker, MOONLIGHT_BLESSING) && isNight(attacker.level())) out *= 1.15f;
        // 炎光祝福：白天 +15%
        if (worn(attacker, BLAZING_BLESSING) && isDay(attacker.level())) out *= 1.15f;
        // Writes the damage back only when some factor changed it.
        if (out != amount) event.setNewDamage(out);
    }

    // ===== 造成伤害（结算后）：附加伤害与回血 =====
    public static void onDamagePost(LivingDamageEvent.Post event) {
        LivingEntity victim = event.getEntity();
        // resolvingExtra is true while this class deals an extra hit. Returning early keeps that
        // hit from queuing or dealing further extra hits.
        if (victim.level().isClientSide || resolvingExtra) return;
        // Uses the final damage after reductions, so a fully absorbed or negated hit triggers
        // nothing.
        float amount = event.getNewDamage();
        if (amount <= 0) return;
        if (!(event.getSource().getEntity() instanceof Player attacker)) return;
        // Damage a player deals to themselves triggers no relic effects.
        if (attacker == victim) return;
        if (!(attacker.level() instanceof ServerLevel level)) return;
        long now = level.getGameTime();
        CompoundTag tag = attacker.getPersistentData();

        // 迷途护符：被玩家攻击的不死生物 10 秒内可正常索敌
        if (victim.getType().is(EntityTypeTags.UNDEAD)) {
            // Marks any undead mob hit by any player for 200 ticks, whether or not the player
            // wears a relic. onLivingChangeTarget reads this mark.
            victim.getPersistentData().putLong(LOST_AGGRO_KEY, now + 200);
        }
        // 毒液指环：最多每 0.5s 一次，下一 tick 追加 2% 毒元素伤害并施加中毒
        if (worn(attacker, VENOM_RING) && tag.getLong(VENOM_KEY) <= now) {
            // The cooldown is stored before queuing, so a hit in the next 10 ticks cannot queue a
            // second venom strike.
            tag.putLong(VENOM_KEY, now + VENOM_COOLDOWN);
            // The strike is due one tick later and deals 2% of the damage dealt. A 50-damage hit
            // queues 1.0 poison-element damage plus 4 ticks of Poison III.
            PENDING.add(new PendingHit(level, attacker.getUUID(), victim.getUUID(),
                    ElementType.POISON.id(), amount * 0.02f, VENOM_POISON_TICKS, now + 1));
        }
        // 塞拉菲斯护符·攻击：每 5 tick 至多一次，追加 1%~15% 的随机元素伤害
        if (worn(attacker, SERAPHIS_CHARM) && tag.getLong(SERAPHIS_ATTACK_KEY) <= now) {
            // The cooldown is stored before the extra hit is dealt, so even a hit that changes
            // nothing still uses the 5-tick window.
            tag.putLong(SERAPHIS_ATTACK_KEY, now + SERAPHIS_ATTACK_COOLDOWN);
            ElementType[] elements = ElementType.values();
            ElementType element = elements[attacker.getRandom().nextInt(elements.length)];
            // The variance falls between 0.01 and just under 0.15, and the element is chosen
            // uniformly from every ElementType.
            float variance = 0.01f + attacker.getRandom().nextFloat() * 0.14f;
            // The extra hit is dealt immediately, so the guard must wrap it; finally clears the
            // guard even if the hit throws.
            resolvingExtra = true;
            try {
                // Only a positive result from elementalDamage is dealt as a follow-up hit.
                float relayed = ElementReactionSystem.elementalDamage(attacker, victim, element, amount * variance);
                if (relayed > 0) SpellDamage.hitResolvedElement(level, attacker, victim, element.id(), relayed);
            } finally {
                resolvingExtra = false;
            }
        }
        // 嗜血胸针：吸血15%
        if (worn(attacker, BLOODTHIRST_BROOCH)) grantHealth(attacker, amount * 0.15f);
        // 科塞塔斯护符：生命低于 25% 时回复 8 点生命
        if (worn(attacker, COSETAS_CHARM) && attacker.getHealth() < attacker.getMaxHealth() * 0.25f) {
            // This check runs after the lifesteal, so brooch healing can lift health above the
            // threshold first. With max 20 and health 4 (below 5), the player is healed to 12.
            grantHealth(attacker, 8.0f);
        }
        // 猩红之神护符：击杀时回复等同本次伤害的生命
        if (worn(attacker, SCARLET_SPIRIT_CHARM) && victim.isDeadOrDying()) {
            // Uses the damage just dealt. It fires only when this hit left the victim dead or
            // dying.
            grantHealth(attacker, amount);
        }
    }

    /**
     * Outside the overworld, both isDay and isNight are false, so neither blessing's time-of-day
     * bonus applies there.
     */
    private static boolean isDay(Level level) {
        return level.dimension() == Level.OVERWORLD && level.isDay();
    }

    private static boolean isNight(Level level) {
        return level.dimension() == Level.OVERWORLD && !level.isDay();
    }

    /**
     * Runs after each level tick and settles only this level's entries whose time has come.
     * Entries for other levels stay queued.
     */
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level) || PENDING.isEmpty()) return;
        long now = level.getGameTime();
        java.util.Iterator<PendingHit> it = PENDING.iterator();
        while (it.hasNext()) {
            PendingHit hit = it.next();
            if (hit.level() != level || hit.at() > now) continue;
            // Each entry is removed before it is settled, so a hit whose target is gone is dropped
            // rather than retried.
            it.remove();
            LivingEntity target = hit.target() == null ? null
                    : level.getEntity(hit.target()) instanceof LivingEntity le ? le : null;
            // The caster may be missing, for example after leaving, in which case the hit is dealt
            // with a null attacker.
            LivingEntity attacker = level.getEntity(hit.caster()) instanceof LivingEntity le ? le : null;
            // Dead, missing or zero-amount entries are discarded without particles or poison.
            if (target == null || !target.isAlive() || hit.amount() <= 0) continue;
            // Besides blocking recursion, the guard makes onDamagePost return before it can add to
            // PENDING while this iterator is open.
            resolvingExtra = true;
            try {
                SpellDamage.hitResolvedElement(level, attacker, target, hit.element(), hit.amount());
            } finally {
                resolvingExtra = false;
            }
            if (hit.poisonTicks() > 0) {
                // Amplifier 2 is Poison III. It is reapplied with each venom strike.
                target.addEffect(new MobEffectInstance(MobEffects.POISON, hit.poisonTicks(), 2, false, true, true));
            }
            level.sendParticles(ParticleTypes.ITEM_SLIME, target.getX(),
                    target.getY() + target.getBbHeight() * 0.6, target.getZ(), 8, 0.3, 0.3, 0.3, 0.02);
        }
    }

    /**
     * Sets health directly, capped at maximum health. LivingHealEvent does not fire, so onHeal's
     * brooch and Scarlet Spirit factors never apply to lifesteal or kill healing.
     */
    private static void grantHealth(LivingEntity entity, float amount) {
        if (amount <= 0) return;
        entity.setHealth(Math.min(entity.getMaxHealth(), entity.getHealth() + amount));
    }

    // ===== 受到治疗：嗜血胸针 -50%，猩红之神护符 +15% =====

    public static void onHeal(LivingHealEvent event) {
        // Scales only the healing that players receive; for other entities, and on the client, the
        // event is left unchanged.
        LivingEntity entity = event.getEntity();
        if (!(entity instanceof Player player) || entity.level().isClientSide) return;
        float amount = event.getAmount();
        if (amount <= 0) return;
        // The factors multiply. With both relics, a heal of 4 becomes 4 × 0.5 × 1.15 = 2.3.
        if (worn(player, BLOODTHIRST_BROOCH)) amount *= 0.5f;
        // 猩红之神护符：受到的治疗量 +15%
        if (worn(player, SCARLET_SPIRIT_CHARM)) amount *= 1.15f;
        // Writes the amount back only when a relic changed it.
        if (amount != event.getAmount()) event.setAmount(amount);
    }

    // ===== 极光护符：免疫负面效果；天使王冠：拒绝正面效果并转为最大生命加成 =====

    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        // Runs before an effect is applied, for players on the server side only.
        LivingEntity entity = event.getEntity();
        if (!(entity instanceof Player player) || entity.level().isClientSide) return;
        MobEffectInstance candidate = event.getEffectInstance();
        if (candidate == null) return;
        MobEffectCategory category = candidate.getEffect().value().getCategory();
        // Neutral effects pass both relic checks untouched; only harmful or beneficial effects are
        // blocked.
        if (category == MobEffectCategory.HARMFUL && worn(player, AURORA_CHARM)) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        } else if (category == MobEffectCategory.BENEFICIAL && worn(player, ANGEL_CROWN)) {
            // Each beneficial effect the crown blocks raises the max-health bonus once, including
            // repeated applications of the same effect.
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
            addAngelMaxHealth(player);
        }
    }

    /*
     * 天使王冠：每次被拒绝的正面效果使最大生命加成增加基础值的 10%，上限为基础值的 100%，
     * 并回复等量生命；已达上限时改为回复 2 点生命。
     */
    private static void addAngelMaxHealth(Player player) {
        // Works out the base maximum by subtracting the stored bonus from the current maximum.
        // With a base of 20, each blocked effect adds 2, until ten effects have added 20 for a
        // maximum of 40.
        AttributeInstance max = player.getAttribute(Attributes.MAX_HEALTH);
        if (max == null) return;
        double acquired = player.getPersistentData().getDouble(ANGEL_BONUS_KEY);
        // Math.max keeps the base at least 1, so the step is never zero or negative.
        double base = Math.max(1, max.getValue() - acquired); // 扣除已累计加成即为基础值
        double cap = base * ANGEL_MAX_HEALTH_CAP;
        // The 1.0e-4 tolerance absorbs double rounding, so a bonus a hair below the cap counts as
        // capped.
        if (acquired >= cap - 1.0e-4) {
            grantHealth(player, ANGEL_CAPPED_HEAL);
            if (player.level() instanceof ServerLevel level) {
                level.sendParticles(ParticleTypes.HEART, player.getX(), player.getY() + player.getBbHeight() * 0.8,
                        player.getZ(), 3, 0.3, 0.3, 0.3, 0.02);
            }
            return;
        }
        double next = Math.min(cap, acquired + base * ANGEL_MAX_HEALTH_STEP);
        // Skips the update when the step would not raise the bonus past the tolerance.
        if (next <= acquired + 1.0e-4) return;
        // The total is stored before the modifier is applied, so onPlayerTick can rebuild the
        // modifier from it if it goes missing.
        player.getPersistentData().putDouble(ANGEL_BONUS_KEY, next);
        applyAngelBonus(player, next);
        // Heals by the amount the maximum just rose, clamped to the new maximum.
        player.setHealth(Math.min(player.getMaxHealth(), player.getHealth() + (float) (next - acquired)));
        if (player.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.HEART, player.getX(), player.getY() + player.getBbHeight() * 0.8,
                    player.getZ(), 4, 0.3, 0.3, 0.3, 0.02);
        }
    }

    // 先移除旧 modifier，再按 amount 重新添加。
    public static void applyAngelBonus(Player player, double amount) {
        // Removing the modifier first means calling this again with a new total replaces the bonus
        // instead of stacking it. An amount of 0 or less leaves no modifier.
        net.minecraft.world.entity.ai.attributes.AttributeInstance max = player.getAttribute(
                net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH);
        if (max == null) return;
        max.removeModifier(ANGEL_BONUS_ID);
        if (amount > 0) {
            max.addPermanentModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                    ANGEL_BONUS_ID, amount,
                    net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
        }
        // 上限降低后当前生命可能越界
        if (player.getHealth() > player.getMaxHealth()) player.setHealth(player.getMaxHealth());
    }

    // 清除累计加成：累计量归零并移除 modifier
    public static void clearAngelBonus(Player player) {
        // The stored total is zeroed first, so onPlayerTick finds nothing left to restore or
        // clear.
        player.getPersistentData().putDouble(ANGEL_BONUS_KEY, 0.0);
        applyAngelBonus(player, 0.0);
    }

    // ===== 宁静手环：负面效果持续时间 -15% =====

    public static void onEffectAdded(MobEffectEvent.Added event) {
        // Shortens harmful effects for bracelet wearers on the server side only.
        if (!(event.getEntity() instanceof Player player) || player.level().isClientSide) return;
        // 先移除再以缩短的时长重新添加；重新添加会再次触发本事件，用守卫去重。
        if (!worn(player, SERENE_BRACELET)) return;
        MobEffectInstance added = event.getEffectInstance();
        // Infinite effects have no duration to cut, so they are left alone.
        if (added == null || added.isInfiniteDuration()) return;
        if (added.getEffect().value().getCategory() != MobEffectCategory.HARMFUL) return;
        int duration = added.getDuration();
        // An effect of 1 tick cannot be shortened while keeping at least 1 tick.
        if (duration <= 1) return;
        // The key combines the player and the effect, or "?" when the effect has no registry key.
        // Two different effects on the same player never block each other.
        String guardKey = player.getUUID() + "|" + added.getEffect().unwrapKey()
                .map(key -> key.location().toString()).orElse("?");
        // The effect re-added inside this try fires this event again. Its key is already in the
        // set, so that nested call returns and the effect is not cut twice.
        if (!DURATION_GUARD.add(guardKey)) return;
        try {
            // Removes 15% rounded, but always at least 1 tick. 200 ticks becomes 170; 3 ticks
            // becomes 2, because 0.45 rounds to 0 and is raised to 1.
            int reduced = Math.max(1, duration - Math.max(1, Math.round(duration * 0.15f)));
            // The effect is removed and re-added with its amplifier and flags unchanged; only the
            // duration is shorter.
            player.removeEffect(added.getEffect());
            player.addEffect(new MobEffectInstance(added.getEffect(), reduced, added.getAmplifier(),
                    added.isAmbient(), added.isVisible(), added.showIcon()));
        } finally {
            // Clearing the key in finally keeps a throwing add from leaving it in the set.
            DURATION_GUARD.remove(guardKey);
        }
    }

    /**
     * Holds keys only while onEffectAdded re-adds an effect, so it is empty between events.
     */
    private static final java.util.Set<String> DURATION_GUARD = new java.util.HashSet<>();

    // ===== 迷途护符：未被攻击的不死生物不以持有者为目标 =====

    public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
        // Cancels an undead mob's switch to a Lost Charm wearer, unless a player hit that mob
        // within the last 200 ticks.
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide) return;
        if (!(event.getNewAboutToBeSetTarget() instanceof Player player)) return;
        if (!worn(player, LOST_CHARM)) return;
        if (!entity.getType().is(EntityTypeTags.UNDEAD)) return;
        // An unexpired mark from onDamagePost lets the mob target the wearer normally.
        if (entity.getPersistentData().getLong(LOST_AGGRO_KEY) > entity.level().getGameTime()) return;
        event.setCanceled(true);
    }

    // ===== 走私戒指：村民交易半价，猪灵交易产出翻倍 =====

    public static void onVillagerInteract(PlayerInteractEvent.EntityInteract event) {
        // The discount is stored per villager, so it follows the ring state of whichever player
        // interacted last.
        if (event.getLevel().isClientSide()) return;
        net.minecraft.world.entity.player.Player player = event.getEntity();
        // 与村民交互时按是否佩戴戒指应用或撤销折扣
        if (event.getTarget() instanceof net.minecraft.world.entity.npc.Villager villager) {
            // Applies the discount when the player wears the ring and removes it when they do not.
            applySmugglerDiscount(villager, worn(player, SMUGGLER_RING));
        }
        // 持戒并手持金锭与猪灵交互时，开启 120 tick 的交易窗口
        else if (event.getTarget() instanceof net.minecraft.world.entity.monster.piglin.Piglin piglin
                && worn(player, SMUGGLER_RING)
                && player.getMainHandItem().is(net.minecraft.world.item.Items.GOLD_INGOT)) {
            // The window lasts until 120 ticks after the interaction, long enough to cover the
            // piglin's admiring time before it throws its loot.
            piglin.getPersistentData().putLong(SMUGGLER_BARTER_KEY,
                    event.getLevel().getGameTime() + SMUGGLER_BARTER_WINDOW);
        }
    }

    /**
     * Changes villager prices only when the stored state differs from the one requested. Each
     * change is written as a per-trade delta and undone by subtracting that same delta.
     */
    private static void applySmugglerDiscount(net.minecraft.world.entity.npc.Villager villager, boolean own) {
        CompoundTag tag = villager.getPersistentData();
        boolean applied = tag.getBoolean(SMUGGLER_APPLIED_KEY);
        // Repeated calls with the same state do nothing, so the discount is never applied twice.
        if (applied == own) return;
        net.minecraft.world.item.trading.MerchantOffers trades = villager.getOffers();
        ListTag diffs = new ListTag();
        for (int i = 0; i < trades.size(); i++) {
            net.minecraft.world.item.trading.MerchantOffer trade = trades.get(i);
            // Prices are taken from the trade's base cost, not its current adjusted cost.
            int baseCost = trade.getBaseCostA().getCount();
            if (!own) {
                int old = 0;
                ListTag saved = tag.getList(SMUGGLER_DIFFS_KEY, 10);
                for (int j = 0; j < saved.size(); j++) {
                    CompoundTag entry = saved.getCompound(j);
                    if (entry.getInt("i") == i) { old = entry.getInt("d"); break; }
                }
                // When the discount is removed, each trade's saved delta is looked up by index and
                // subtracted; a trade with no saved entry is left alone.
                if (old != 0) trade.setSpecialPriceDiff(trade.getSpecialPriceDiff() - old);
            } else {
                // 按基础价格的半价定价（至少 1），并记录差值以便撤销
                int target = Math.max(1, (int) Math.ceil(baseCost * 0.5d));
                int delta = target - baseCost;
                trade.setSpecialPriceDiff(trade.getSpecialPriceDiff() + delta);
                CompoundTag entry = new CompoundTag();
                entry.putInt("i", i);
                entry.putInt("d", delta);
                diffs.add(entry);
            }
        }
        // On removal the delta list is dropped along with the flag, so the next discount starts a
        // fresh list.
        tag.putBoolean(SMUGGLER_APPLIED_KEY, own);
        if (own) tag.put(SMUGGLER_DIFFS_KEY, diffs); else tag.remove(SMUGGLER_DIFFS_KEY);
    }

    /**
     * 猪灵交易：交易窗口内的猪灵抛出的掉落物，若附近有佩戴走私戒指的玩家，则数量翻倍。
     */
    public static void onItemEntityJoin(EntityJoinLevelEvent event) {
        // Doubles loot only on the server.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof net.minecraft.world.entity.item.ItemEntity drop)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        ItemStack stack = drop.getItem();
        // A stack already at its maximum size gains nothing from doubling.
        if (stack.isEmpty() || stack.getCount() >= stack.getMaxStackSize()) return;
        long now = level.getGameTime();
        // Looks for adult piglins within 3 blocks that own this drop and whose window has not yet
        // ended.
        java.util.List<net.minecraft.world.entity.monster.piglin.Piglin> barterers = level.getEntitiesOfClass(
                net.minecraft.world.entity.monster.piglin.Piglin.class, drop.getBoundingBox().inflate(3),
                piglin -> !piglin.isBaby() && drop.getOwner() == piglin
                        && piglin.getPersistentData().getLong(SMUGGLER_BARTER_KEY) >= now);
        if (barterers.isEmpty()) return;
        // The nearest player within 8 blocks must wear the ring; it need not be the player who
        // handed over the gold.
        Player player = level.getNearestPlayer(drop, 8.0);
        if (player == null || !worn(player, SMUGGLER_RING)) return;
        // 窗口即刻关闭，每次交易只翻倍一次
        for (net.minecraft.world.entity.monster.piglin.Piglin piglin : barterers) {
            // Setting the window end to the current tick means drops that arrive on any later tick
            // no longer match.
            piglin.getPersistentData().putLong(SMUGGLER_BARTER_KEY, now);
        }
        ItemStack doubled = stack.copy();
        // Doubling is capped at the maximum stack size: 10 of a 16-stack becomes 16.
        doubled.setCount(Math.min(stack.getMaxStackSize(), stack.getCount() * 2));
        // A doubled copy replaces the item entity's stack.
        drop.setItem(doubled);
    }

    // ===== 周期 =====

    public static void onPlayerTick(Player player) {
        // Runs every server tick for each player, driving relic timers stored as absolute game
        // times.
        if (player.level().isClientSide) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        long now = level.getGameTime();
        CompoundTag tag = player.getPersistentData();

        // 天使王冠：佩戴时补回丢失的生命加成 modifier，生命低于 50% 时开启圣护；未佩戴时清除加成。
        if (worn(player, ANGEL_CROWN)) {
            // If the bonus modifier is missing from the attribute while a total is stored, it is
            // rebuilt from that total.
            double k = player.getPersistentData().getDouble(ANGEL_BONUS_KEY);
            if (k > 0.0 && player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH) != null
                    && player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH)
                            .getModifier(ANGEL_BONUS_ID) == null) applyAngelBonus(player, k);
            // Low health opens the shelter through startAngelShelter, which does nothing while on
            // cooldown, so this triggers at most once per 4000 ticks. Requiring health above 0
            // leaves out dead players.
            if (player.getHealth() > 0.0f
                    && player.getHealth() < player.getMaxHealth() * 0.5f) startAngelShelter(player, now, false);
        } else if (player.getPersistentData().getDouble(ANGEL_BONUS_KEY) > 0.0) clearAngelBonus(player);

        // 宁静手环：每 300 tick 清除剩余时间最长的负面效果
        if (worn(player, SERENE_BRACELET)) {
            // The first worn tick arms the timer, so the first cleanse comes 300 ticks after
            // equipping, not immediately.
            if (tag.getLong(SERENE_TICK_KEY) == 0) tag.putLong(SERENE_TICK_KEY, now + SERENE_CLEANSE_TICKS);
            if (now >= tag.getLong(SERENE_TICK_KEY)) {
                tag.putLong(SERENE_TICK_KEY, now + SERENE_CLEANSE_TICKS);
                cleanseOne(player);
            }
        } else {
            // Taking the bracelet off resets the timer, so putting it back on restarts the full
            // 300-tick wait.
            tag.putLong(SERENE_TICK_KEY, 0);
        }

        // 封魔眼罩：魔力高于上限时以 0 恢复量刷新魔力
        if (worn(player, SEAL_BLINDFOLD)) {
            // Checked every tick because maxManaMultiplier halves the mana cap while the blindfold
            // is worn, so stored mana can sit above the new maximum.
            ManaData.Snapshot manaSnap = ManaData.get(player);
            if (manaSnap.mana() > manaSnap.maxMana()) {
                ManaData.restoreMana(player, 0.0, false);
            }
        }

        // 法师之乐：每1分钟恢复1%最大魔力
        if (worn(player, MAGE_DELIGHT)) {
            // Armed and reset the same way as the bracelet timer.
            if (tag.getLong(MAGE_MINUTE_KEY) == 0) tag.putLong(MAGE_MINUTE_KEY, now + MAGE_MINUTE_TICKS);
            if (now >= tag.getLong(MAGE_MINUTE_KEY)) {
                tag.putLong(MAGE_MINUTE_KEY, now + MAGE_MINUTE_TICKS);
                // Restores 1% of maximum mana: with a maximum of 200, 2 mana every 1200 ticks.
                ManaData.restoreMana(player, ManaData.get(player).maxMana() * 0.01, false);
            }
        } else {
            tag.putLong(MAGE_MINUTE_KEY, 0);
        }

        // 炎光祝福：白天在 Y>200 露天累计 144000 tick 后颁发，仅一次
        if (!tag.getBoolean(SUNLIGHT_DONE_KEY)
                && level.isDay() && player.getY() > 200 && level.canSeeSky(player.blockPosition())) {
            // Counts one for each tick spent in daylight above Y 200 with open sky. The count
            // persists while the conditions lapse, so the two hours can be spread across many
            // sessions.
            int count = tag.getInt(SUNLIGHT_KEY) + 1;
            if (count >= BLAZING_SUNLIGHT_TICKS) {
                // Clamping the count and setting the done flag make the reward a one-time grant.
                tag.putInt(SUNLIGHT_KEY, BLAZING_SUNLIGHT_TICKS);
                tag.putBoolean(SUNLIGHT_DONE_KEY, true);
                ItemStack blessing = new ItemStack(GeneratedMod.MOD_ITEMS.get(BLAZING_BLESSING).get());
                // If the inventory has no room, the blessing is dropped at the player's feet
                // instead.
                if (!player.getInventory().add(blessing)) player.drop(blessing, false);
                player.displayClientMessage(Component.translatable("message.dimensional_mana.relic.blazing_blessing.forged"), false);
                level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0f, 1.2f);
            } else {
                tag.putInt(SUNLIGHT_KEY, count);
            }
        }
    }

    // 宁静手环：移除最长剩余时间的负面
    private static void cleanseOne(Player player) {
        // Picks the harmful effect with the longest remaining duration; ties keep the first one
        // found. An infinite effect reports -1, so it is chosen only when no finite harmful effect
        // exists.
        MobEffectInstance longest = null;
        for (MobEffectInstance instance : player.getActiveEffects()) {
            if (instance.getEffect().value().getCategory() != MobEffectCategory.HARMFUL) continue;
            if (longest == null || instance.getDuration() > longest.getDuration()) longest = instance;
        }
        if (longest == null) return;
        // Removes one effect per cleanse; other harmful effects wait for later cycles.
        player.removeEffect(longest.getEffect());
        if (player.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.HAPPY_VILLAGER, player.getX(),
                    player.getY() + player.getBbHeight() * 0.7, player.getZ(), 8, 0.3, 0.3, 0.3, 0.02);
        }
    }

    // ===== 数值钩子 =====

    /** 元素伤害乘区 */
    public static double elementDamageMultiplier(LivingEntity caster, String elementId) {
        // Returns a product of element bonuses for player casters and 1.0 otherwise. A fire spell
        // from a player with the blazing blessing and the absorption charm, who currently has the
        // fire element effect, gets 1.10 × 1.25 = 1.375.
        if (!(caster instanceof Player player) || elementId == null) return 1.0;
        double multiplier = 1.0;
        if ("ice".equals(elementId) && worn(player, MOONLIGHT_BLESSING)) multiplier *= 1.10;
        if ("light".equals(elementId) && worn(player, BLAZING_BLESSING)) multiplier *= 1.15;
        if ("fire".equals(elementId) && worn(player, BLAZING_BLESSING)) multiplier *= 1.10;
        if ("arcane".equals(elementId) && worn(player, MAGE_DELIGHT)) multiplier *= 1.15;
        // 元素吸收护符：身上有该元素的效果时 +25%
        if (worn(player, ELEMENT_ABSORPTION_CHARM)) {
            // An unknown element id gives null and adds no absorption bonus.
            ElementType absorbType = ElementType.byId(elementId);
            if (absorbType != null && player.hasEffect(GeneratedMod.elementEffect(absorbType))) multiplier *= 1.25;
        }
        return multiplier;
    }

    /** 最大魔力乘区：封魔眼罩减半 */
    public static double maxManaMultiplier(Player player) {
        // Factor that other mana code applies to the player's maximum mana; 0.5 while the
        // blindfold is worn.
        return worn(player, SEAL_BLINDFOLD) ? 0.5 : 1.0;
    }

    /** 每秒魔力回复加成：法师之乐为 1.0 */
    public static double manaRegenPerSecond(LivingEntity entity) {
        // Flat per-second regeneration bonus: 1.0 with Mage Delight, otherwise 0.
        return worn(entity, MAGE_DELIGHT) ? 1.0 : 0.0;
    }

    /** 神探护符：占卜系法术冷却减半。 */
    public static double divinationCooldownMultiplier(LivingEntity entity, SpellDefinition spell) {
        // Only spells whose school is "divination" are affected; any other spell, or null, returns
        // 1.0.
        if (spell == null || !"divination".equals(spell.school())) return 1.0;
        return worn(entity, DETECTIVE_CHARM) ? 0.5 : 1.0;
    }

    /** 神探护符：占卜系法术施法乘区，与冷却乘区相同。 */
    public static double divinationCastMultiplier(LivingEntity entity, SpellDefinition spell) {
        // Delegates so that the cast and cooldown factors for divination spells always match.
        return divinationCooldownMultiplier(entity, spell);
    }
}
