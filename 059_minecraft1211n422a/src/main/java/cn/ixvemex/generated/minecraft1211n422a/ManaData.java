/*
 * Keeps each living entity's mana, battle qi, affinity and exhaustion counter in one compound
 * under ROOT_TAG in its persistent data. The compound is created on first access, and older aura
 * keys are migrated into it. Apart from copy, every method that touches the compound reaches it
 * through init, either via get or the private tag helper. The stored maxima are bases. For
 * players, get multiplies them by progression, amulet, casket and equipment factors and clamps
 * them to the global caps, and several setters write that result back into maxMana. Setting or
 * spending mana down to zero starts a 260-tick exhaustion, and emptying battle qi triggers a
 * collapse.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Stores magic state in the living entity's persistent NBT.
 */
public final class ManaData {
    /**
     * Every lookup here and copy use this key, so renaming it means saved data is no longer found
     * and init creates a fresh compound.
     */
    public static final String ROOT_TAG = "DimensionalMana";
    private static final String ROOT = ROOT_TAG;

    /**
     * get builds this as a one-time view: most fields are raw stored values, but maxMana and
     * maxBattleQi are the derived, capped maxima, so a snapshot is stale after any setter runs.
     */
    public record Snapshot(double mana, double maxMana, double affinity, int battleQi, int maxBattleQi, int permanentBattleQiBonus, int exhaustionTicks) {}

    /**
     * Example for a player with progression multiplier 1, two charm amulets, the casket and
     * equipment multiplier 1: base mana 100 becomes 100 × 1.3 × 1.16 = 150.8. Base qi 100 becomes
     * round(116) = 116, then a battle_qi skill level of 2 adds 20 for 136. Both results are then
     * clamped to the global caps.
     */
    public static Snapshot get(LivingEntity entity) {
        // Without init, getCompound on a missing key would hand back an empty compound and every
        // value would read as zero.
        init(entity);
        CompoundTag tag = entity.getPersistentData().getCompound(ROOT);
        double baseMaxMana = tag.getDouble("baseMaxMana");
        int baseMaxBattleQi = tag.getInt("baseMaxBattleQi");
        // Non-players skip all multipliers, so a mob's maxima are its stored bases, clamped.
        if (entity instanceof Player player) {
            int amulets = MagicAccessoryItem.equippedCount(player, "magic_amulet", "charm");
            double casket = cn.ixvemex.generated.minecraft1211n422a.MagicTrinketItem.isEquipped(player, "ancient_casket") ? 1.16D : 1.0D;
            baseMaxMana *= MagicProgression.maxManaMultiplier(player) * (1.0D + amulets * 0.15D) * casket;
            baseMaxMana *= cn.ixvemex.generated.minecraft1211n422a.MagicEquipment.maxManaMultiplier(player);
            // The casket scales qi as well, while amulets and equipment affect only mana.
            baseMaxBattleQi = (int) Math.round(baseMaxBattleQi * MagicProgression.maxBattleQiMultiplier(player) * casket);
            // The skill bonus is added after rounding, so neither the casket nor progression
            // scales it.
            baseMaxBattleQi += tag.getCompound("qiSkills").getInt("battle_qi") * 10;
        }
        // The caps apply last, so no multiplier can push a maximum past them.
        double maxMana = Math.min(baseMaxMana, ManaConfig.GLOBAL_MANA_CAP.get());
        int maxBattleQi = Math.min(baseMaxBattleQi, ManaConfig.GLOBAL_BATTLE_QI_CAP.get());
        return new Snapshot(
                tag.getDouble("mana"),
                maxMana,
                tag.getDouble("affinity"),
                tag.getInt("battleQi"),
                maxBattleQi,
                tag.getInt("permanentBattleQiBonus"),
                tag.getInt("exhaustionTicks")
        );
    }

    /**
     * An existing compound is migrated and back-filled, then returned. A missing one is built
     * fresh and only attached once it is complete.
     */
    public static void init(LivingEntity entity) {
        CompoundTag root = entity.getPersistentData();
        if (root.contains(ROOT)) {
            CompoundTag tag = root.getCompound(ROOT);
            migrateLegacyBattleQiKeys(tag);
            if (!tag.contains("baseMaxMana")) {
                // Compounds that predate the base keys take their current maxima as the base.
                tag.putDouble("baseMaxMana", tag.getDouble("maxMana"));
            }
            if (!tag.contains("baseMaxBattleQi")) {
                tag.putInt("baseMaxBattleQi", tag.getInt("maxBattleQi"));
            }
            if (!(entity instanceof Player)) {
                // This runs on every init of a mob that already has a compound, and init runs
                // inside get and every tag lookup.
                MobCombatSystem.stackOntoExisting(entity, tag);
            }
            return;
        }
        CompoundTag tag = new CompoundTag();
        if (entity instanceof Player) {
            // Affinity falls in [0.75, 1.25); for example, a roll of 0.5 gives 1.0.
            double affinity = 0.75D + entity.getRandom().nextDouble() * 0.5D;
            double baseMana = ManaConfig.PLAYER_INITIAL_MANA.get();
            fill(tag, baseMana, baseMana, affinity, 100, 100);
        } else {
            MobCombatSystem.initialize(entity, tag);
        }
        root.put(ROOT, tag);
    }

    /**
     * Writes the current and base maxima as equal values and zeroes the bonus and the exhaustion
     * counter.
     */
    static void fill(CompoundTag tag, double mana, double maxMana, double affinity, int battleQi, int maxBattleQi) {
        tag.putDouble("mana", mana);
        tag.putDouble("maxMana", maxMana);
        tag.putDouble("baseMaxMana", maxMana);
        tag.putDouble("affinity", affinity);
        tag.putInt("battleQi", battleQi);
        tag.putInt("maxBattleQi", maxBattleQi);
        tag.putInt("baseMaxBattleQi", maxBattleQi);
        tag.putInt("permanentBattleQiBonus", 0);
        tag.putInt("exhaustionTicks", 0);
    }

    private static void migrateLegacyBattleQiKeys(CompoundTag tag) {
        moveLegacyInt(tag, "aura", "battleQi");
        moveLegacyInt(tag, "maxAura", "maxBattleQi");
        moveLegacyInt(tag, "baseMaxAura", "baseMaxBattleQi");
        moveLegacyInt(tag, "permanentAuraBonus", "permanentBattleQiBonus");
        moveLegacyInt(tag, "auraBreakthroughs", "battleQiBreakthroughs");
        moveLegacyLong(tag, "auraBreakthroughDay", "battleQiBreakthroughDay");
    }

    private static void moveLegacyInt(CompoundTag tag, String legacy, String current) {
        // The legacy value is copied only when the current key is absent, so newer data wins. The
        // legacy key is removed either way, so migration happens at most once per key.
        if (tag.contains(legacy) && !tag.contains(current)) {
            tag.putInt(current, tag.getInt(legacy));
        }
        tag.remove(legacy);
    }

    private static void moveLegacyLong(CompoundTag tag, String legacy, String current) {
        if (tag.contains(legacy) && !tag.contains(current)) {
            tag.putLong(current, tag.getLong(legacy));
        }
        tag.remove(legacy);
    }

    /**
     * Returns the compound stored in the entity, so writes to it change the entity's data
     * directly.
     */
    private static CompoundTag tag(LivingEntity entity) {
        init(entity);
        return entity.getPersistentData().getCompound(ROOT);
    }

    public static void setMana(LivingEntity entity, double amount, boolean allowOvercharge) {
        CompoundTag tag = tag(entity);
        double previous = tag.getDouble("mana");
        double maximum = get(entity).maxMana();
        // With overcharge, only zero bounds the value; without it, the value is clamped to the
        // derived maximum.
        double cap = allowOvercharge ? Double.MAX_VALUE : maximum;
        double value = Math.max(0.0D, Math.min(amount, cap));
        tag.putDouble("mana", value);
        // Milestones are checked on every set, including decreases.
        if (entity instanceof ServerPlayer player) MagicProgression.checkManaMilestones(player, value);
        // For example, with a maximum of 200 and a ratio of 1.5, any overcharged value above 300
        // adds Poison III for 100 ticks.
        if (allowOvercharge && value > maximum * ManaConfig.OVERCHARGE_SAFE_RATIO.get()) {
            // Overcharging past the safe ratio poisons the entity.
            entity.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 2));
        }
        // Exhaustion starts only on the step from positive mana to about zero, on a living entity.
        // The 0.0001 margin catches floating-point leftovers.
        if (previous > 0.0D && value <= 0.0001D && entity.isAlive()) {
            enterExhaustion(entity);
        }
    }

    public static void restoreMana(LivingEntity entity, double amount, boolean allowOvercharge) {
        Snapshot data = get(entity);
        // A negative amount lowers mana through the same clamping, exhaustion and milestone logic
        // as setMana.
        setMana(entity, data.mana + amount, allowOvercharge);
    }

    public static void restoreManaToRatio(LivingEntity entity, double amount, double maximumRatio) {
        Snapshot data = get(entity);
        // Ratios below 1 count as 1, and negative amounts are ignored. There is no poison check
        // and no exhaustion.
        double maximum = data.maxMana() * Math.max(1.0D, maximumRatio);
        CompoundTag tag = tag(entity);
        // Example: maximum 100, ratio 1.2, mana 110, amount 20 gives min(120, 130) = 120. If mana
        // already exceeds the ceiling, it is lowered to the ceiling.
        double value = Math.max(0.0D, Math.min(maximum, data.mana() + Math.max(0.0D, amount)));
        tag.putDouble("mana", value);
        if (entity instanceof ServerPlayer player) MagicProgression.checkManaMilestones(player, value);
    }

    /** Sets both the current pools and their baselines for a mob. */
    public static void setMobPools(LivingEntity entity, double maxMana, int maxBattleQi) {
        CompoundTag tag = tag(entity);
        double mana = Math.max(0, Math.min(maxMana, ManaConfig.GLOBAL_MANA_CAP.get()));
        int qi = Math.max(0, Math.min(maxBattleQi, ManaConfig.GLOBAL_BATTLE_QI_CAP.get()));
        // Mobs owned by this system also record the clamped values as their intrinsic pools.
        if (MobCombatSystem.isOwnMob(entity)) {
            tag.putDouble("ownIntrinsicMana", mana);
            tag.putInt("ownIntrinsicQi", qi);
        }
        tag.putDouble("baseMaxMana", mana);
        tag.putDouble("maxMana", mana);
        tag.putDouble("mana", mana);
        tag.putInt("baseMaxBattleQi", qi);
        tag.putInt("maxBattleQi", qi);
        tag.putInt("battleQi", qi);
        // This runs after the base, maximum and current values are written, so the refresh sees
        // the new pools.
        if (MobCombatSystem.isOwnMob(entity)) MobCombatSystem.refreshOwnPools(entity, tag);
    }

    public static void setMaxMana(Player player, double amount) {
        CompoundTag tag = tag(player);
        // Only the progression multiplier is divided out, so amulet, casket and equipment factors
        // still scale the result. The 0.01 floor avoids dividing by zero. Example: amount 500 with
        // multiplier 2 stores a base of 250.
        double bodyMultiplier = Math.max(0.01D, MagicProgression.maxManaMultiplier(player));
        tag.putDouble("baseMaxMana", Math.max(1.0D, Math.min(amount, ManaConfig.GLOBAL_MANA_CAP.get())) / bodyMultiplier);
        tag.putDouble("maxMana", get(player).maxMana());
        // Re-setting current mana with overcharge allowed keeps mana above a lowered maximum
        // instead of cutting it. It can therefore add poison past the safe ratio.
        setMana(player, tag.getDouble("mana"), true);
    }

    public static void setMaxBattleQi(Player player, int amount) {
        CompoundTag tag = tag(player);
        int maximum = Math.max(1, Math.min(amount, ManaConfig.GLOBAL_BATTLE_QI_CAP.get()));
        double bodyMultiplier = Math.max(0.01D, MagicProgression.maxBattleQiMultiplier(player));
        // Example: amount 300 with multiplier 1.5 stores a base of 200 and a permanent bonus of
        // 200, counted above the starting 100.
        tag.putInt("baseMaxBattleQi", Math.max(1, (int) Math.round(maximum / bodyMultiplier)));
        tag.putInt("maxBattleQi", get(player).maxBattleQi());
        tag.putInt("permanentBattleQiBonus", Math.max(0, maximum - 100));
        // setBattleQi clamps only to the global cap, so current qi may exceed a lowered maximum.
        setBattleQi(player, tag.getInt("battleQi"));
    }

    public static void increaseMaxBattleQi(Player player, int amount) {
        if (amount <= 0) return;
        CompoundTag tag = tag(player);
        int previous = tag.getInt("baseMaxBattleQi");
        int cap = ManaConfig.GLOBAL_BATTLE_QI_CAP.get();
        // Only the part that fits under the cap counts. For example, with a cap of 1000, a base of
        // 980 and an amount of 50, the actual gain is 20, and both the bonus and current qi rise
        // by 20.
        int next = Math.min(cap, previous + amount);
        int actual = next - previous;
        if (actual <= 0) return;
        tag.putInt("baseMaxBattleQi", next);
        tag.putInt("permanentBattleQiBonus", tag.getInt("permanentBattleQiBonus") + actual);
        tag.putInt("maxBattleQi", get(player).maxBattleQi());
        setBattleQi(player, Math.min(cap, tag.getInt("battleQi") + actual));
        if (player instanceof ServerPlayer server) {
            // Pushes the refreshed values to the client. Each get call reruns init and recomputes
            // the multipliers.
            PacketDistributor.sendToPlayer(server, new ManaSyncPayload(get(player).mana(), get(player).maxMana(), get(player).battleQi(), get(player).maxBattleQi(), get(player).exhaustionTicks() > 0, ManaConfig.OVERCHARGE_SAFE_RATIO.get()));
        }
    }

    public static boolean spendMana(LivingEntity entity, double amount) {
        // When cheats disable costs, the spend succeeds without touching mana.
        if (!ManaCheats.manaCostEnabled(entity)) return true;
        amount = SpellAttributes.reducedManaCost(entity, Math.max(0, amount));
        Snapshot data = get(entity);
        if (data.mana >= amount) {
            double remaining = data.mana - amount;
            setMana(entity, remaining, true);
            // setMana may already have started exhaustion. The repeat call then returns at once
            // because the counter is set. A zero-cost spend at zero mana exhausts nothing.
            if (amount > 0.0D && remaining <= 0.0001D) {
                enterExhaustion(entity);
            }
            return true;
        }
        // At zero mana, setMana sees no positive-to-zero step. The explicit call makes a failed
        // spend start exhaustion anyway.
        setMana(entity, 0.0D, true);
        enterExhaustion(entity);
        return false;
    }
    /** Drains mana without exhaustion handling. */
    public static void drainMana(LivingEntity entity, double amount) {
        // Skips exhaustion, milestones and the overcharge check, and does nothing at zero or
        // below.
        if (!ManaCheats.manaCostEnabled(entity) || amount <= 0) return;
        CompoundTag tag = tag(entity);
        double current = tag.getDouble("mana");
        if (current <= 0) return;
        tag.putDouble("mana", Math.max(0, current - amount));
    }

    private static void enterExhaustion(LivingEntity entity) {
        CompoundTag tag = tag(entity);
        // While the counter is positive, the timer does not restart and no growth is rolled again.
        if (tag.getInt("exhaustionTicks") > 0) return;
        tag.putInt("exhaustionTicks", 260);
        entity.addEffect(new MobEffectInstance(GeneratedMod.MANA_EXHAUSTION, 260, 0, false, true));
        if (entity instanceof ServerPlayer player) {
            double gain = MagicProgression.rollExhaustionGrowth(player);
            if (gain > 0) {
                increaseBaseMaxMana(player, gain);
                // The message shows the gain truncated to a whole number.
                player.displayClientMessage(Component.translatable("message.dimensional_mana.exhaustion_growth", (int) gain), false);
                MagicProgression.awardAdvancement(player, "exhaustion_growth");
            }
        }
    }

    /**
     * Unlike setBattleQi, emptying qi here triggers no collapse or mob reaction.
     */
    public static void spendBattleQiQuiet(LivingEntity entity, int amount) {
        if (amount <= 0) return;
        CompoundTag tag = tag(entity);
        int qi = tag.getInt("battleQi");
        tag.putInt("battleQi", Math.max(0, qi - amount));
    }

    public static void setBattleQi(LivingEntity entity, int amount) {
        // Clamped only to zero and the global cap, not to the entity's own maximum.
        amount = Math.max(0, Math.min(amount, ManaConfig.GLOBAL_BATTLE_QI_CAP.get()));
        CompoundTag tag = tag(entity);
        int previous = tag.getInt("battleQi");
        tag.putInt("battleQi", amount);
        // The collapse fires only on the step from positive qi to zero on a living entity.
        if (previous > 0 && amount == 0 && entity.isAlive()) {
            cn.ixvemex.generated.minecraft1211n422a.BattleQiCollapseEffect.apply(entity);
            cn.ixvemex.generated.minecraft1211n422a.MobSkills.onBattleQiBroken(entity);
        }
    }

    /** 静立在地面时每 10 tick 以 1 点法力凝聚 1 点战气。 */
    public static boolean condenseBattleQi(ServerPlayer player) {
        Snapshot data = get(player);
        if (data.battleQi() >= data.maxBattleQi()) return false;
        // A horizontal speed squared above 0.01, that is more than 0.1 blocks per tick, counts as
        // moving.
        if (!player.onGround() || player.getDeltaMovement().horizontalDistanceSqr() > 0.01D) return false;
        CompoundTag tag = tag(player);
        long now = player.level().getGameTime();
        if (now < tag.getLong("nextCondenseTick")) return false;
        // The mana is spent before the cooldown is set. If mana is short, spendMana zeroes it,
        // starts exhaustion and leaves the cooldown unchanged.
        if (!spendMana(player, 1.0D)) return false;
        tag.putLong("nextCondenseTick", now + 10L);
        int gained = Math.min(data.maxBattleQi(), data.battleQi() + 1);
        // The room passed on is what remains after the guaranteed single point.
        int extra = condenseExtra(tag, player, Math.max(0, data.maxBattleQi() - gained));
        gained = Math.min(data.maxBattleQi(), gained + extra);
        setBattleQi(player, gained);
        condenseVisuals(player, gained, data.maxBattleQi());
        return true;
    }

    /**
     * 归元加成：每次凝聚累计加成值，小数部分留待下次；
     * 整数部分在法力足够时额外消耗等量法力换成战气，不足时不消耗。
     */
    private static int condenseExtra(CompoundTag tag, ServerPlayer player, int room) {
        double perPoint = QiProgression.condenseBonusPerPoint(player);
        if (perPoint <= 0.0D || room <= 0) return 0;
        // Example with 0.4 per call: carry goes 0.4, then 0.8, then 1.2, which yields 1 point and
        // leaves 0.2.
        double owed = tag.getDouble("qiCondenseCarry") + perPoint;
        double whole = Math.floor(owed);
        int points = Math.min((int) whole, room);
        // The whole part leaves the carry even when room or mana limits the points actually
        // granted, so the excess is lost.
        tag.putDouble("qiCondenseCarry", owed - whole);
        if (points <= 0 || !ManaCheats.hasMana(player, points)) return 0;
        // drainMana, not spendMana, so this extra cost never triggers exhaustion.
        drainMana(player, points);
        return points;
    }

    /** 归元粒子效果，以及按战气比例调高音调的音效。 */
    private static void condenseVisuals(ServerPlayer player, int battleQi, int maxBattleQi) {
        if (!(player.level() instanceof ServerLevel level)) return;
        double x = player.getX();
        double y = player.getY() + 1.0D;
        double z = player.getZ();
        level.sendParticles(ParticleTypes.END_ROD, x, y, z, 6, 0.55D, 0.8D, 0.55D, 0.015D);
        level.sendParticles(ParticleTypes.ENCHANT, x, y + 0.35D, z, 10, 0.85D, 0.6D, 0.85D, 0.4D);
        level.sendParticles(ParticleTypes.ENCHANTED_HIT, x, player.getY() + 0.15D, z, 8, 0.7D, 0.05D, 0.7D, 0.02D);
        // The sound plays only in alternate 10-tick windows of game time.
        if ((level.getGameTime() / 10L) % 2L != 0L) return;
        // Pitch runs from 1.1 when empty to 1.7 when full; for example, 50 of 100 qi gives 1.4.
        float fill = Math.max(0.0F, Math.min(1.0F, battleQi / (float) Math.max(1, maxBattleQi)));
        level.playSound(null, x, player.getY(), z, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.4F, 1.1F + fill * 0.6F);
    }

    public static void setExhaustion(LivingEntity entity, int ticks) {
        // Negative ticks are stored as zero.
        tag(entity).putInt("exhaustionTicks", Math.max(0, ticks));
    }

    public static void increaseMaxMana(Player player, double amount) { increaseBaseMaxMana(player, amount); }
    public static void increaseBaseMaxMana(Player player, double amount) {
        CompoundTag tag = tag(player);
        double previous = tag.getDouble("baseMaxMana");
        double cap = ManaConfig.GLOBAL_MANA_CAP.get();
        // Negative amounts are treated as zero, and the cap bounds the new base.
        double next = Math.min(cap, previous + Math.max(0, amount));
        tag.putDouble("baseMaxMana", next);
        tag.putDouble("maxMana", get(player).maxMana());
        if (previous >= 256.0D || next >= 256.0D) {
            // At a base of 256 or more, each whole point of amount gets a 1% chance of +1
            // permanent qi bonus, and there is at least one roll. The bonus stops at 1000. For
            // example, 5.7 gives 5 rolls.
            int chances = Math.max(1, (int) Math.floor(amount));
            int bonus = tag.getInt("permanentBattleQiBonus");
            for (int i = 0; i < chances && bonus < 1000; i++) if (player.getRandom().nextDouble() < 0.01D) bonus++;
            tag.putInt("permanentBattleQiBonus", bonus);
            // The qi base is rebuilt as 100 plus the bonus, replacing whatever base was stored.
            tag.putInt("baseMaxBattleQi", 100 + bonus);
            tag.putInt("maxBattleQi", get(player).maxBattleQi());
        }
        if (player instanceof ServerPlayer server) {
            MagicProgression.checkManaMilestones(server, get(player).maxMana());
        }
    }

    public static void copy(Player from, Player to) {
        if (from.getPersistentData().contains(ROOT)) {
            // The compound is deep-copied so later changes to either player stay separate. If the
            // source has none, the target keeps its own.
            to.getPersistentData().put(ROOT, from.getPersistentData().getCompound(ROOT).copy());
        }
    }

    /**
     * Static helpers only; the class is never instantiated.
     */
    private ManaData() {}
}
