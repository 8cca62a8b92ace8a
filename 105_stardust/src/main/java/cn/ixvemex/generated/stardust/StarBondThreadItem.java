/*
 * A toggleable item that lets a mage with a qualifying skill auto-cast skills. Using it flips an
 * NBT flag on the stack, and an active copy counts when found in the main inventory, armor,
 * offhand or a curio slot. The server calls tick per player and onAttackedByMob on hits to fire
 * the casts. A player-data flag, StardustBondGuardAuto, records that shift was switched on by the
 * bond, so only that case is switched off when the bond or its conditions go away.
 */
package cn.ixvemex.generated.stardust;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class StarBondThreadItem extends Item
{
    public static final String TAG_ACTIVE = "StardustBondActive";

    public StarBondThreadItem(Properties properties)
    {
        super(properties);
    }

    public static boolean isActive(ItemStack stack)
    {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_(TAG_ACTIVE);
    }

    /**
     * Searches main inventory, then armor, then offhand, then curios, and returns the first active
     * thread or the empty stack.
     */
    public static ItemStack findActive(Player player)
    {
        for (ItemStack stack : player.m_150109_().f_35974_) if (stack.m_150930_(StardustItems.STAR_BOND_THREAD.get()) && isActive(stack)) return stack;
        for (ItemStack stack : player.m_150109_().f_35975_) if (stack.m_150930_(StardustItems.STAR_BOND_THREAD.get()) && isActive(stack)) return stack;
        for (ItemStack stack : player.m_150109_().f_35976_) if (stack.m_150930_(StardustItems.STAR_BOND_THREAD.get()) && isActive(stack)) return stack;
        ItemStack curio = CuriosCompat.findFirstEquippedStack(player, StardustItems.STAR_BOND_THREAD.get(), StarBondThreadItem::isActive);
        if (!curio.m_41619_()) return curio;
        return ItemStack.f_41583_;
    }

    public static boolean isActiveOnPlayer(Player player)
    {
        return !findActive(player).m_41619_();
    }

    /**
     * Qualifies when any of the learned entries at indices 2, 4, 11, 9, 8 or 15 is nonzero.
     */
    public static boolean hasAnyRequiredSkill(Player player)
    {
        int[] learned = StardustData.learned(player);
        return learned[2] != 0 || learned[4] != 0 || learned[11] != 0
                || learned[9] != 0 || learned[8] != 0 || learned[15] != 0;
    }

    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand)
    {
        ItemStack stack = player.m_21120_(hand);
        // Only the server toggles and messages; both sides return a sided success holding the
        // stack.
        if (!level.f_46443_)
        {
            if (StardustData.isMage(player) && hasAnyRequiredSkill(player))
            {
                boolean active = !isActive(stack);
                stack.m_41784_().m_128379_(TAG_ACTIVE, active);
                // Turning the thread off drops any shift that the bond switched on.
                if (!active && player instanceof ServerPlayer serverPlayer)
                {
                    releaseAutoGuard(serverPlayer);
                }
                player.m_5661_(Component.m_237115_(active ? "msg.stardust.bond_on" : "msg.stardust.bond_off"), true);
                player.m_5496_(SoundEvents.f_144243_, 0.8F, active ? 1.45F : 0.85F);
            }
            else
            {
                player.m_5661_(Component.m_237115_("msg.stardust.bond_need_skill"), true);
            }
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag)
    {
        tooltip.add(Component.m_237115_("tooltip.stardust.star_bond_thread"));
        tooltip.add(Component.m_237115_(isActive(stack) ? "tooltip.stardust.star_bond_thread.on" : "tooltip.stardust.star_bond_thread.off")
                .m_130940_(isActive(stack) ? ChatFormatting.GREEN : ChatFormatting.GRAY));
    }

    /**
     * Active threads render with the enchantment glint.
     */
    @Override public boolean m_5812_(ItemStack stack) { return isActive(stack); }

    public static void tick(ServerPlayer player)
    {
        CompoundTag tag = StardustData.data(player);
        boolean bondPresent = !findActive(player).m_41619_();
        boolean autoGuard = tag.m_128471_("StardustBondGuardAuto");
        int[] learned = StardustData.learned(player);
        // Runs before the early returns so that a lost condition still clears bond-set shift, e.g.
        // dropping the active thread makes bondPresent false, turns shift off, removes the flag,
        // syncs, then returns.
        if (autoGuard && (!bondPresent || !StardustData.isMage(player) || !hasAnyRequiredSkill(player)
                || learned[11] == 0))
        {
            StardustData.setShiftActive(player, false);
            tag.m_128473_("StardustBondGuardAuto");
            Network.sync(player);
        }
        if (!bondPresent) return;
        if (!StardustData.isMage(player) || !hasAnyRequiredSkill(player)) return;

        if (learned[11] != 0)
        {
            // Syncs only when shift actually changes; the flag is set every tick even if shift was
            // already on, so a later loss of conditions turns shift off in either case.
            if (!StardustData.shiftActive(player))
            {
                StardustData.setShiftActive(player, true);
                Network.sync(player);
            }
            tag.m_128379_("StardustBondGuardAuto", true);
        }
        ServerLevel level = player.m_284548_();
        // Casts when raw light at the player's position is below 6 and that block is air.
        if (learned[2] != 0 && level.m_45524_(player.m_20183_(), 0) < 6
                && level.m_8055_(player.m_20183_()).m_60795_())
        {
            Network.castTracer(player, true);
        }
        if (learned[8] != 0)
        {
            // The break makes one cleanse cast per tick however many listed effects are present.
            for (MobEffect effect : Network.CLEANSE_EFFECTS)
            {
                if (player.m_21023_(effect))
                {
                    Network.autoCastCleanse(player, player);
                    break;
                }
            }
        }
        // Casts below 90% of max health, e.g. under 18 for a max of 20.
        if (learned[15] != 0 && player.m_21223_() < player.m_21233_() * 0.9f)
        {
            Network.castStarBlessing(player, player, true);
        }
        // Casts while sprinting and not already under the speed effect, so it does not recast
        // while that effect lasts.
        if (learned[9] != 0
                && player.m_20142_() && !player.m_21023_(MobEffects.f_19596_))
        {
            Network.castStarSpeed(player, true);
        }
    }

    public static void onAttackedByMob(ServerPlayer player, LivingEntity attacker)
    {
        // Needs the same active thread and mage checks as tick before casting stillness on the
        // attacker.
        if (findActive(player).m_41619_()) return;
        if (!StardustData.isMage(player) || !hasAnyRequiredSkill(player)) return;
        Network.autoCastStillness(player, attacker);
    }

    private static void releaseAutoGuard(ServerPlayer player)
    {
        CompoundTag tag = StardustData.data(player);
        // Acts only if the bond set shift, so a shift the player turned on otherwise is left
        // alone.
        if (tag.m_128471_("StardustBondGuardAuto"))
        {
            StardustData.setShiftActive(player, false);
            tag.m_128473_("StardustBondGuardAuto");
            Network.sync(player);
        }
    }
}
