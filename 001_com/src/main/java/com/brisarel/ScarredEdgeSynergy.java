package com.brisarel;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Links the Scarred Edge sword to the golden-ring Harvest system. Each sword stage opens another link:
 *
 * <ul>
 *   <li>Stage 1 — a share of every carved Harvest flows back into the ring's pool.</li>
 *   <li>Stage 2 — the Devour's carved health also banks as Harvest.</li>
 *   <li>Stage 3 — the Absorb's healed HP banks as Harvest.</li>
 *   <li>Stage 4 — part of the Rend's bonus damage banks as Harvest.</li>
 *   <li>Stage 5 — every {@link #HARVEST_PER_ATTACK} Harvest in the pool adds +1 attack.</li>
 * </ul>
 *
 * Every link is gated on {@link #active(Player)} (armour worn AND sword held).
 */
public final class ScarredEdgeSynergy {

    /** Stage 1+: share of every carved Harvest that flows back into the golden ring's pool. */
    public static final double HARVEST_BONUS = 0.10;

    /** Stage 3+: how much of the Absorb's healed HP also banks as Harvest. */
    public static final double ABSORB_TO_HARVEST = 1.00;

    /** Stage 4+: how much of the Rend's bonus damage also banks as Harvest. */
    public static final double REND_TO_HARVEST = 0.30;

    /** Stage 5+: Harvest needed per +1 sword attack. */
    public static final double HARVEST_PER_ATTACK = 50.0;

    private ScarredEdgeSynergy() {}

    /** True when the Scarred Edge is being actively commanded (armour worn, sword in hand). */
    public static boolean active(Player player) {
        // The empty-stack check means an empty main hand fails the gate even with the armour worn;
        // a null player is always inactive.
        return player != null && GuixuItem.isWearing(player) && !ScarredEdgeAbilities.heldBlade(player).m_41619_();
    }

    /** The sword's current stage, or 0 if the set is not being commanded. */
    public static int stageOf(Player player) {
        // Stage 0 here closes every gate below, so each conversion returns 0 whenever the set is
        // not commanded.
        if (!active(player)) return 0;
        return ScarredEdgeItem.stageOf(ScarredEdgeAbilities.heldBlade(player));
    }

    public static boolean flowsBack(int stage) { return stage >= 1; }
    public static boolean devourFeedsHarvest(int stage) { return stage >= 2; }
    public static boolean absorbFeedsHarvest(int stage) { return stage >= 3; }
    public static boolean rendFeedsHarvest(int stage) { return stage >= 4; }
    public static boolean harvestFeedsAttack(int stage) { return stage >= 5; }

    /* Per-system conversions — each a pure function of (player, amount). */

    /** Extra Harvest to bank alongside a carve (stage 1+). */
    public static double extraHarvest(Player player, double carved) {
        // Zero or negative amounts short-circuit before the stage lookup; the same rule holds in
        // every conversion below.
        if (carved <= 0) return 0;
        int stage = stageOf(player);
        // Example: carving 40 Harvest at stage 1 or higher banks 40 * 0.10 = 4 extra.
        return flowsBack(stage) ? carved * HARVEST_BONUS : 0;
    }

    /** Extra Harvest the Devour's carved health should bank (stage 2+). */
    public static double devourToHarvest(Player player, double devoured) {
        if (devoured <= 0) return 0;
        // Devoured health converts one to one; 12 devoured banks 12 Harvest at stage 2 or higher.
        return devourFeedsHarvest(stageOf(player)) ? devoured * 1 : 0;
    }

    /** Extra Harvest the Absorb's healed HP should bank (stage 3+). */
    public static double absorbToHarvest(Player player, double healed) {
        if (healed <= 0) return 0;
        return absorbFeedsHarvest(stageOf(player)) ? healed * ABSORB_TO_HARVEST : 0;
    }

    /** Extra Harvest the Rend's bonus damage should bank (stage 4+). */
    public static double rendToHarvest(Player player, double bonusDamage) {
        if (bonusDamage <= 0) return 0;
        // Example: 20 bonus damage from the Rend banks 20 * 0.30 = 6 Harvest at stage 4 or higher.
        return rendFeedsHarvest(stageOf(player)) ? bonusDamage * REND_TO_HARVEST : 0;
    }

    /** Stage 5: attack points earned from the golden total Harvest (0 below the gate). */
    public static double attackBonusFrom(Player player) {
        if (!harvestFeedsAttack(stageOf(player))) return 0;
        double pool = GuixuItem.harvestOf(player);
        // Floored, so partial steps add nothing: a pool of 149 gives floor(149 / 50) = 2 attack.
        return Math.floor(pool / HARVEST_PER_ATTACK);
    }

    /** The part of the stage-5 bonus that fits under the attack attribute ceiling. */
    public static double attributePortion(Player player) {
        // With the ceiling at 2048, a bonus of 3000 splits into 2048 here and 952 in the overflow
        // portion.
        return Math.min(attackBonusFrom(player), ATTACK_ATTRIBUTE_CEILING);
    }

    /** The part of the stage-5 bonus above the attack attribute ceiling. */
    public static double overflowPortion(Player player) {
        // Clamped at zero so a bonus below the ceiling yields no overflow rather than a negative
        // value.
        return Math.max(0, attackBonusFrom(player) - ATTACK_ATTRIBUTE_CEILING);
    }

    /** The ceiling used to split the attack bonus into attribute and overflow portions. */
    public static final double ATTACK_ATTRIBUTE_CEILING = 2048.0;

    /** Localised stage-synergy name key. */
    public static String nameKey(int stage) {
        // Any stage outside 1 to 4, including 0 and anything above 5, falls through to the stage-5
        // key.
        return switch (stage) {
            case 1 -> "item.eternity.scarred_edge.synergy1";
            case 2 -> "item.eternity.scarred_edge.synergy2";
            case 3 -> "item.eternity.scarred_edge.synergy3";
            case 4 -> "item.eternity.scarred_edge.synergy4";
            default -> "item.eternity.scarred_edge.synergy5";
        };
    }

    /**
     * Tooltip append. Only while active — otherwise nothing is added. Adds the stack's stage link
     * plus, at stage 5, the pool and the attack it currently grants.
     */
    public static void appendTooltip(ItemStack stack, Player player, List<Component> tooltip) {
        if (!active(player)) return;
        // The stage comes from the stack being described, not the held blade, while the gate still
        // checks the held blade.
        int stage = ScarredEdgeItem.stageOf(stack);
        // An empty line separates the synergy block from the rest of the tooltip.
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237115_("item.eternity.scarred_edge.synergy_header")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        // The key is resolved to a plain string so it can carry the two-space indent.
        tooltip.add(Component.m_237113_("  " + Component.m_237115_(nameKey(stage)).getString())
                .m_130940_(ChatFormatting.AQUA));
        if (harvestFeedsAttack(stage)) {
            double bonus = attackBonusFrom(player);
            // The pool is shown rounded to a whole number and the bonus with one decimal, although
            // the bonus is already floored.
            tooltip.add(Component.m_237110_("item.eternity.scarred_edge.synergy_pool",
                            String.format("%.0f", GuixuItem.harvestOf(player)), String.format("%.1f", bonus))
                    .m_130940_(ChatFormatting.DARK_AQUA));
        }
    }
}
