/*
 * The cursed ring as an equippable curio whose tooltip, glint and right-click behaviour are all
 * read from the NBT that CurseRing and CurseRingTrial keep on the stack. While curses remain, the
 * tooltip lists curse states, trial progress, a warning and a shift hint. Once all curses are
 * reversed, it shows a completion line and the item glints. On the server, right-clicking finds
 * the first curse whose trial is done, checks that the player holds its offering, and lets
 * CurseRingTrial.offer take the item and reverse that curse.
 */
package com.brisarel;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * The cursed ring as a curio item. Its curses are lifted one at a time by completing a trial
 * and offering the matching item: see {@link CurseRing} and {@link CurseRingTrial}.
 */
public class CurseRingItem extends Item implements ICurioItem {

    public CurseRingItem() {
        // One ring per stack, with rare rarity.
        super(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE).m_41486_());
    }

    @Override
    public boolean canUnequip(SlotContext slotContext, ItemStack stack) {
        // Whether the ring can be taken off is decided by EndgameCurioGuard, the same check
        // DescribedCurioItem uses.
        return EndgameCurioGuard.mayUnequip();
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        // The per-curse lines come first, so the trial lines and hints below always follow them.
        tooltip.addAll(CurseRing.tooltip(stack));
        if (!CurseRing.isComplete(stack)) {
            // Screen is client-only; on a server the details stay collapsed
            boolean shift = FMLEnvironment.dist.isClient()
                    && Screen.m_96638_();
            // Expanded mode adds a "how" and an "avoid" line under each unreversed trial, and it
            // only applies while shift is held on the client.
            CurseRingTrial.appendTooltip(stack, tooltip, shift);
            tooltip.add(CurseRing.warning(stack));
            // The shift hint appears only while the details are collapsed.
            if (!shift) {
                tooltip.add(Component.m_237115_("tooltip.eternity.curse_ring.shift_hint")
                        .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
            }
        } else {
            tooltip.add(Component.m_237115_("tooltip.eternity.curse_ring.complete")
                    .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD));
        }
    }

    @Override // glints once every curse is reversed
    public boolean m_5812_(ItemStack stack) {
        // The glint follows the reversed bit mask: it is on only when every curse's bit is set.
        return CurseRing.isComplete(stack);
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
    }

    // Right-click offers the item for the first curse whose trial is complete.
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client returns at once, so inventory and NBT changes happen on the server side only.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        CurseRing.Curse ready = CurseRingTrial.firstReady(stack);
        // A null result means every curse is already reversed or no unreversed trial has reached
        // its target; this message is sent with the overlay flag set, unlike the chat messages
        // below.
        if (ready == null) {
            player.m_5661_(Component.m_237115_("message.eternity.curse_ring.nothing_ready")
                    .m_130940_(ChatFormatting.DARK_GRAY), true);
            return InteractionResultHolder.m_19090_(stack);
        }
        ItemStack payment = CurseRingTrial.offeringFor(ready);
        // Checking here lets the message name the count and item needed; offer repeats the check
        // but would simply return null.
        if (!player.m_150109_().m_36063_(payment)) {
            player.m_5661_(Component.m_237110_("message.eternity.curse_ring.need_offering",
                    payment.m_41613_(), payment.m_41786_(),
                    Component.m_237115_(CurseRingTrial.progressKey(ready)))
                    .m_130940_(ChatFormatting.RED), false);
            return InteractionResultHolder.m_19090_(stack);
        }
        // offer calls firstReady again and gets the same curse, because nothing changed in
        // between. It then removes the offering, sets the curse's bit, plays the sound and drops
        // the finished trial counter.
        CurseRing.Curse refused = CurseRingTrial.offer(player, stack);
        if (refused != null) {
            player.m_5661_(Component.m_237110_("message.eternity.curse_ring.reversed",
                    Component.m_237115_(refused.blessingKey()))
                    .m_130940_(ChatFormatting.GOLD), false);
            // 24 particles appear around a point one block above the player's position, with a
            // spread of 0.5 on each axis and a speed of 0.4.
            if (level instanceof ServerLevel sl)
                sl.m_8767_(ParticleTypes.f_123767_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                        24, 0.5, 0.5, 0.5, 0.4);
        }
        // Every path hands back the ring stack itself, since its changes are made in place.
        return InteractionResultHolder.m_19090_(stack);
    }
}
