/*
 * Defines a single-stack netherite-tier greatsword whose durability is disabled on every shown
 * path. Each hit infects the target through ThornEffect. Using it in the main hand runs one of two
 * server-side skills, chosen by player.m_6144_(): a thorn projectile or a wave. The wave and
 * cooldown helpers are shared with OathGreatswordItem.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.Level;

public final class NetshaGreatswordItem extends SwordItem {
    public NetshaGreatswordItem() {
        // SwordItem adds the 15 damage bonus to the netherite tier's own bonus, and the -2.4 speed
        // modifier applies to the base attack speed.
        super(Tiers.NETHERITE, 15, -2.4F, new Item.Properties().m_41487_(1).m_41486_());
    }

    @Override
    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    @Override
    public boolean m_41465_() {
        return false;
    }

    @Override
    public boolean m_142522_(ItemStack stack) {
        return false;
    }

    /**
     * Any damage written to the stack is replaced with 0, so the sword never wears down even if a
     * caller ignores isDamageable.
     */
    @Override
    public void setDamage(ItemStack stack, int damage) {
        super.setDamage(stack, 0);
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // 160 ticks is 8 seconds at 20 ticks per second. Returning true reports the hit as
        // handled.
        ThornEffect.infect(target, attacker, 160);
        return true;
    }

    @Override
    public void m_7373_(ItemStack itemStack, net.minecraft.world.level.Level level,
            java.util.List<net.minecraft.network.chat.Component> tooltip,
            net.minecraft.world.item.TooltipFlag context) {
        // Only translation keys are added; the tooltip text itself lives in language files.
        tooltip.add(net.minecraft.network.chat.Component.m_237115_(
                "tooltip.netsha_floral_boss.greatsword"));
        tooltip.add(net.minecraft.network.chat.Component.m_237115_(
                "tooltip.netsha_floral_boss.greatsword_skills"));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(
            Level level, Player player, InteractionHand usedHand) {
        ItemStack stack = player.m_21120_(usedHand);
        // Off-hand use, or use while this item's cooldown is running, passes without casting.
        if (usedHand != InteractionHand.MAIN_HAND || player.m_36335_().m_41519_(this)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        // Skills run only on the server. The result is built from level.m_5776_(), so both sides
        // return from the same path.
        if (level instanceof ServerLevel serverLevel) {
            if (player.m_6144_()) {
                // The thorn skill sets a 100-tick cooldown, longer than the wave's 60, and plays
                // its sound at the player's position.
                ThornProjectile.fire(player, player.m_20154_(), true);
                OathGreatswordItem.cooldown(player, 100);
                level.m_5594_(
                        null,
                        player.m_20183_(),
                        SoundEvents.f_11862_,
                        player.m_5720_(),
                        1.0F,
                        0.75F);
            } else {
                OathGreatswordItem.wave(
                        serverLevel,
                        player,
                        10.0,
                        20.0F,
                        true);
                OathGreatswordItem.cooldown(player, 60);
            }
        }
        return InteractionResultHolder.m_19092_(
                stack, level.m_5776_());
    }
}
