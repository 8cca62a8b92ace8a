/*
 * Rates how strong an ItemStack is and turns that rating into a Profile of beam, canyon, crater,
 * blast and damage values plus a durability cost. profile() decides whether the item is exempt and
 * whether it counts as a sword, gets a score from computeScore, picks the durability outcome, and
 * hands everything to buildProfile. computeScore takes the highest of several estimates (item
 * class and tier, armour material, description-id keywords, attack modifiers, durability) and then
 * adds sword and enchantment bonuses. buildProfile caps the beam length and per-hit damage against
 * the current ExcaliburCinematicManager values, so the results depend on that manager's state at
 * call time.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.Locale;

import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TridentItem;

public final class RemoteVictoryStrength {
    /** 武器强度分数上限 */
    public static final float MAX_SCORE_CAP = 0.78F;
    private RemoteVictoryStrength() {}
    /**
     * Immutable result; score holds the clamped value from buildProfile, and tierName is derived
     * from that same clamped score.
     */
    public record Profile(
            float score, boolean isSword, boolean exempt, boolean destroysOnCast,
            int durabilityCost, float vfxScale, double beamLength, double canyonHalfWidth,
            int craterRadius, double blastDamageRadius, float beamDamagePerHit,
            float finalBurstDamage, float damageScale, float sizeScale,
            float lengthScale, float intensity, String tierName) {}
    /**
     * 计算武器配置文件。
     * <p>
     * 武器强度 score 限定在下限 0.08 / 上限 0.78 之间；光束长度与单次伤害的上限
     * 取自神剑当前的有效参数（{@link ExcaliburCinematicManager#effectiveBeamLength()} 等）。
     */
    public static Profile profile(ItemStack stack) {
        // A null or empty stack gets the floor score, counts as a non-sword, is not exempt, and is
        // marked as destroyed with no durability cost.
        if (stack == null || stack.isEmpty()) return buildProfile(0.08F, false, false, true, 0);
        Item item = stack.getItem();
        boolean exempt = item == GeneratedMod.EA_SWORD.get() || item == GeneratedMod.EA_KEY.get();
        boolean isSword = detectSword(stack);
        float score = computeScore(stack, isSword);
        int durabilityCost;
        boolean destroysOnCast;
        // Exempt items never lose durability; undamageable items cannot pay a cost, so they are
        // destroyed instead.
        if (exempt) { durabilityCost = 0; destroysOnCast = false; }
        else if (!stack.isDamageableItem()) { durabilityCost = 0; destroysOnCast = true; }
        else {
            int maxDur = stack.getMaxDamage();
            // Weak or fragile items are destroyed: a cost of maxDur + 10 always exceeds the total
            // durability.
            if (maxDur <= 200 || score < 0.28F) {
                destroysOnCast = true;
                durabilityCost = maxDur + 10;
            } else {
                destroysOnCast = false;
                float ratio = isSword ? 0.35F : 0.55F;
                int minCost = isSword ? 160 : 220;
                int maxCost = isSword ? 720 : 960;
                // Example: a sword with 1000 durability costs round(350) = 350, inside [160, 720];
                // a non-sword with 300 durability gives 165, which is raised to 220.
                durabilityCost = Mth.clamp(Math.round(maxDur * ratio), minCost, maxCost);
            }
        }
        return buildProfile(score, isSword, exempt, destroysOnCast, durabilityCost);
    }
    /**
     * 核心：将武器强度分数映射到基于当前神剑等级的真实威力值上。
     */
    private static Profile buildProfile(float score, boolean isSword, boolean exempt, boolean destroysOnCast, int durabilityCost) {
        float s = Mth.clamp(score, 0.08F, MAX_SCORE_CAP);
        // 归一化：分数除以上限 0.78
        float norm = s / MAX_SCORE_CAP;
        // Example: score 0.39 gives norm 0.5; a sword then gets beamLength (24 + 34) * 1.12 =
        // 64.96 when trueLen * 0.70 is at least that.
        float swordBoost = isSword ? 1.12F : 0.94F;
        double trueLen = ExcaliburCinematicManager.effectiveBeamLength();
        float trueDmg = ExcaliburCinematicManager.effectivePerHitDamage();

        float vfxScale = Mth.clamp((0.28F + norm * 0.48F) * (isSword ? 1.08F : 0.94F), 0.32F, 0.82F);
        // 光束长度：最多达到当前神剑光束长度的 70%，且绝对上限 102
        double maxAllowedLen = Math.min(102.0D, trueLen * 0.70D);
        double beamLength = Mth.clamp((24.0D + norm * 68.0D) * swordBoost, 28.0D, maxAllowedLen);
        // 峡谷半宽：上限 22.2
        double maxAllowedCanyon = 22.2D;
        double canyonHalfWidth = Mth.clamp((2.2D + Math.pow(norm, 1.15D) * 17.5D) * swordBoost, 2.8D, maxAllowedCanyon);
        // 坑洞半径：上限 27
        int maxAllowedCrater = (int) Math.floor(27.839999999999996D);
        // With norm 0.5 and a sword: 0.5^1.12 ≈ 0.46, so (4.5 + 9.89) * 1.12 ≈ 16.1, which rounds
        // to 16 and gives a blast radius of 28.48.
        int craterRadius = Mth.clamp((int) Math.round((4.5D + Math.pow(norm, 1.12D) * 21.5D) * swordBoost), 5, maxAllowedCrater);
        // 爆炸伤害半径：坑洞半径的 178%，限定在 14 到 49.88 之间
        double maxAllowedBlastR = 49.879999999999995D;
        double blastDamageRadius = Mth.clamp(craterRadius * 1.78D, 14.0D, maxAllowedBlastR);
        // 单次光束伤害：最多达到当前单次伤害的 62%，且绝对上限 200
        float maxAllowedPerHit = Math.min(200.0F, trueDmg * 0.62F);
        float beamDamagePerHit = (float) Mth.clamp((22.0D + Math.pow(norm, 1.20D) * 158.0D) * swordBoost, 24.0D, maxAllowedPerHit);
        // 回响终章：上限约 1820
        float maxAllowedBurst = 1819.9999F;
        float finalBurstDamage = (float) Mth.clamp((95.0D + Math.pow(norm, 1.35D) * 1520.0D) * swordBoost, 105.0D, maxAllowedBurst);
        // ---- 以下为比例缩放参数 ----
        float damageScale = Mth.clamp(0.10F + norm * 0.52F, 0.10F, 0.62F);
        float sizeScale = Mth.clamp(0.18F + norm * 0.54F, 0.18F, 0.72F);
        // 视觉比例：光束长度相对于当前神剑光束长度的比例
        float lengthScale = Mth.clamp((float) (beamLength / Math.max(1.0D, trueLen)), 0.18F, 0.70F);
        float intensity = Mth.clamp(vfxScale, 0.32F, 0.82F);
        return new Profile(s, isSword, exempt, destroysOnCast, durabilityCost, vfxScale, beamLength,
                canyonHalfWidth, craterRadius, blastDamageRadius, beamDamagePerHit, finalBurstDamage,
                damageScale, sizeScale, lengthScale, intensity, tierName(s));
    }
    /**
     * Matches on the lowercased description id, so modded blades count as swords even when they
     * are not SwordItem subclasses.
     */
    private static boolean detectSword(ItemStack stack) {
        Item item = stack.getItem();
        if (item instanceof SwordItem || item == GeneratedMod.EA_SWORD.get()) return true;
        // Locale.ROOT keeps the lowercasing independent of the server's default locale.
        String id = item.getDescriptionId().toLowerCase(Locale.ROOT);
        return id.contains("sword") || id.contains("blade") || id.contains("katana")
                || id.contains("claymore") || id.contains("rapier") || id.contains("saber")
                || id.contains("greatsword") || id.contains("calibur");
    }
    /**
     * Each estimate can only raise base through Math.max until the sword and enchantment additions
     * at the end, and the final clamp keeps the result within [0.08, 0.78].
     */
    private static float computeScore(ItemStack stack, boolean isSword) {
        if (stack.isEmpty()) return 0.08F;
        if (stack.is(GeneratedMod.EA_SWORD.get())) return 0.76F;
        if (stack.is(GeneratedMod.EA_KEY.get())) return 0.54F;
        Item item = stack.getItem();
        float base = 0.08F;
        // SwordItem and DiggerItem are tested before the general TieredItem branch so that swords
        // get their extra 0.04.
        if (item instanceof SwordItem sw) base = tierScore(sw.getTier()) + 0.04F;
        else if (item instanceof DiggerItem dg) base = tierScore(dg.getTier());
        else if (item instanceof net.minecraft.world.item.TieredItem ti) base = tierScore(ti.getTier());
        else if (item instanceof TridentItem) base = 0.46F;
        else if (item instanceof BowItem || item instanceof CrossbowItem) base = 0.26F;
        else if (item instanceof ArmorItem ar) base = materialScore(ar.getMaterial().getRegisteredName()) - 0.04F;
        String id = item.getDescriptionId().toLowerCase(Locale.ROOT);
        base = Math.max(base, keywordScore(id));
        // A one-element array lets the lambda add to the total, because a captured local would
        // have to be effectively final.
        final double[] attackBonusHolder = {0.0D};
        stack.getAttributeModifiers().forEach(EquipmentSlot.MAINHAND, (attr, mod) -> {
            // Only flat ADD_VALUE attack-damage modifiers in the main hand count; multiplier
            // modifiers are ignored.
            if (attr.equals(Attributes.ATTACK_DAMAGE) && mod.operation() == AttributeModifier.Operation.ADD_VALUE) {
                attackBonusHolder[0] += mod.amount();
            }
        });
        double attackBonus = attackBonusHolder[0];
        if (attackBonus >= 12.0D) base = Math.max(base, 0.58F);
        else if (attackBonus >= 8.0D) base = Math.max(base, 0.46F);
        else if (attackBonus >= 5.0D) base = Math.max(base, 0.32F);
        if (stack.isDamageableItem() && stack.getMaxDamage() >= 1500) base = Math.max(base, 0.46F);
        if (isSword) base += 0.14F;
        int enchantLevels = 0;
        net.minecraft.world.item.enchantment.ItemEnchantments enchants =
                stack.getOrDefault(DataComponents.ENCHANTMENTS,
                        net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY);
        for (var entry : enchants.entrySet()) enchantLevels += entry.getIntValue();
        // Each enchantment level adds 0.018, up to 0.12, so seven or more total levels reach the
        // cap (7 * 0.018 = 0.126).
        base += Math.min(0.12F, enchantLevels * 0.018F);
        // Example: a diamond-tier sword with Sharpness V and a main-hand attack bonus under 12
        // gives 0.44 + 0.04 = 0.48, plus 0.14 = 0.62, plus 0.09 = 0.71.
        return Mth.clamp(base, 0.08F, MAX_SCORE_CAP);
    }
    private static float tierScore(Tier tier) {
        // Bands are checked from highest to lowest, so a modded tier lands in the first band its
        // attack-damage bonus reaches.
        if (tier == Tiers.NETHERITE || tier.getAttackDamageBonus() >= 4.0F) return 0.56F;
        if (tier == Tiers.DIAMOND || tier.getAttackDamageBonus() >= 3.0F) return 0.44F;
        if (tier == Tiers.IRON || tier.getAttackDamageBonus() >= 2.0F) return 0.30F;
        if (tier == Tiers.STONE || tier.getAttackDamageBonus() >= 1.0F) return 0.16F;
        return 0.09F;
    }
    private static float materialScore(String name) {
        String value = name.toLowerCase(Locale.ROOT);
        // Substring checks run in this order; a material name that matches none of them scores
        // 0.14.
        if (value.contains("netherite")) return 0.54F;
        if (value.contains("diamond")) return 0.42F;
        if (value.contains("iron")) return 0.28F;
        if (value.contains("gold")) return 0.18F;
        if (value.contains("chain")) return 0.20F;
        if (value.contains("leather")) return 0.09F;
        return 0.14F;
    }
    private static float keywordScore(String id) {
        // The first matching band wins, so "enchanted_golden_apple" scores 0.40 before the generic
        // "golden_apple" and "gold" checks are reached.
        if (id.contains("netherite") || id.contains("ancient_debris") || id.contains("dragon_egg")) return 0.54F;
        if (id.contains("nether_star") || id.contains("beacon")) return 0.52F;
        if (id.contains("diamond") || id.contains("elytra") || id.contains("trident")) return 0.44F;
        if (id.contains("totem") || id.contains("enchanted_golden_apple") || id.contains("dragon_breath")) return 0.40F;
        if (id.contains("golden_apple") || id.contains("blaze_rod") || id.contains("ender_pearl") || id.contains("enchanted_book")) return 0.30F;
        if (id.contains("gold") || id.contains("emerald") || id.contains("obsidian") || id.contains("amethyst")) return 0.24F;
        if (id.contains("iron") || id.contains("redstone") || id.contains("lapis") || id.contains("shield")) return 0.21F;
        if (id.contains("stone") || id.contains("copper") || id.contains("coal")) return 0.14F;
        if (id.contains("wood") || id.contains("stick") || id.contains("dirt") || id.contains("paper")
                || id.contains("feather") || id.contains("flower") || id.contains("sapling")) return 0.09F;
        return 0.09F;
    }
    /**
     * Maps the clamped score to one of six labels using the thresholds 0.18, 0.32, 0.46, 0.60 and
     * 0.72.
     */
    private static String tierName(float score) {
        if (score < 0.18F) return "\u5fae\u5f31";
        if (score < 0.32F) return "\u666e\u901a";
        if (score < 0.46F) return "\u7cbe\u826f";
        if (score < 0.60F) return "\u540d\u5668";
        if (score < 0.72F) return "\u8056\u907a";
        return "\u6975\u9650\u64ec\u528d";
    }
}
