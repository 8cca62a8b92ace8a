/*
 * Builds a diamond-tier sword that infects each target it hits for 100 ticks and is repaired with
 * the thorn_plate material. Right-click does a server-side sweep that damages, infects and knocks
 * back eligible entities around the player, then sets an 80-tick cooldown and costs 2 durability.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class ThornHalberdItem extends SwordItem {
    /**
     * Diamond tier with an attack damage bonus of 5 and an attack speed modifier of -3.0.
     */
    public ThornHalberdItem() { super(Tiers.DIAMOND, 5, -3.0F, new Properties()); }


    @Override public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity user) {
        // The infection runs before the normal hit handling; it uses 100 ticks with the wielder as
        // source, so a twisted boss holding it would apply corruption instead.
        ThornEffect.infect(target, user, 100);
        return super.m_7579_(stack, target, user);
    }

    @Override
    public boolean m_6832_(ItemStack stack, ItemStack repair) {
        return repair.m_150930_(WarEquipment.material("thorn_plate"));
    }

    // Sweeping strike that damages and infects nearby hostile entities.
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // While the cooldown runs, the use fails and the stack is left untouched.
        if (player.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19100_(stack);
        if (level instanceof ServerLevel server) {
            // The search box is the player's box grown by 3.5 horizontally and 1.0 vertically. The
            // filter drops the player, dead entities, spectators and allies in either direction,
            // and drops a player target if they are in creative mode or the user cannot harm them.
            for (LivingEntity target : level.m_6443_(LivingEntity.class,
                    player.m_20191_().m_82377_(3.5, 1.0, 3.5), entity ->
                            entity != player && entity.m_6084_() && !entity.m_5833_()
                                    && !entity.m_7307_(player) && !player.m_7307_(entity)
                                    && (!(entity instanceof Player hostile)
                                    || !hostile.m_7500_() && player.m_7099_(hostile)))) {
                // 12.25 is 3.5 squared, so a corner of the box at about 4.9 blocks is rejected.
                // Only targets in line of sight that actually took the 7 damage are then infected
                // and knocked back.
                if (player.m_20280_(target) <= 12.25 && player.m_142582_(target)
                        && target.m_6469_(level.m_269111_().m_269075_(player), 7.0F)) {
                    ThornEffect.infect(target, player, 100);
                    // The direction argument points from the target toward the player, which
                    // pushes the target away from the player with strength 0.5.
                    target.m_147240_(0.5, player.m_20185_() - target.m_20185_(), player.m_20189_() - target.m_20189_());
                }
            }
            server.m_8767_(ParticleTypes.f_123766_,
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 12, 2.0, 0.3, 2.0, 0.0);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, player.m_5720_(), 1.0F, 0.7F);
            // Cooldown and durability are applied only in the server branch. On the client the
            // method just reports the sided result.
            player.m_36335_().m_41524_(this, 80);
            // If the item breaks, the callback broadcasts the break for the hand that used it.
            stack.m_41622_(2, player, user -> user.m_21190_(hand));
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.netsha_floral_boss.halberd"));
    }

}
