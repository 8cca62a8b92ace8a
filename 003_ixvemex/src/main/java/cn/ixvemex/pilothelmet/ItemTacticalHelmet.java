/*
 * Defines the helmet armor item and keeps its open or closed visor in the stack's custom-data
 * component, inside a nested compound that isVisorClosed reads and setVisorClosed writes.
 * Right-click equipping goes through ArmorItem's own use, gated by a short item cooldown. The
 * tooltip always adds the same three translated lines.
 */
package cn.ixvemex.pilothelmet;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/**
 * The tactical helmet armor item, made of the {@link ModItems#TACTICAL} material.
 *
 * <p>The visor open/closed state is stored in a per-stack custom-data tag
 * ({@code TacticalHelmet.Visor}); default (no tag) is treated as closed.
 */
public class ItemTacticalHelmet extends ArmorItem {

    /**
     * Outer compound key; the visor byte sits inside it, so other custom-data keys on the stack
     * are left untouched.
     */
    private static final String NBT_SECTION = "TacticalHelmet";
    private static final String NBT_VISOR = "Visor";

    public ItemTacticalHelmet(Properties properties) {
        super(ModItems.TACTICAL, Type.HELMET, properties);
    }

    // ---- visor state ----

    /** Returns whether the visor on this stack is closed (default: closed; empty stack: false). */
    public static boolean isVisorClosed(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Falls back to CustomData.EMPTY, so a stack that never had custom data yields an empty
        // tag instead of failing.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // No section at all counts as closed, so a new helmet starts closed; a section that exists
        // but has no Visor byte reads 0 and counts as open.
        if (!tag.contains(NBT_SECTION, Tag.TAG_COMPOUND)) return true;
        // Any non-zero byte means closed; setVisorClosed only ever writes 1 or 0.
        return tag.getCompound(NBT_SECTION).getByte(NBT_VISOR) != 0;
    }

    public static void setVisorClosed(ItemStack stack, boolean closed) {
        // CustomData.update applies the lambda to the stack's tag and stores the result back as
        // the component, which is why the write must go through this call.
        CustomData.update(DataComponents.CUSTOM_DATA, stack,
                tag -> {
                    // Reuse an existing section so any other keys in it survive; otherwise start
                    // an empty one.
                    CompoundTag section = tag.contains(NBT_SECTION, Tag.TAG_COMPOUND)
                            ? tag.getCompound(NBT_SECTION) : new CompoundTag();
                    section.putByte(NBT_VISOR, (byte) (closed ? 1 : 0));
                    // Putting the section back is needed when it was newly created and is harmless
                    // when it was reused.
                    tag.put(NBT_SECTION, section);
                });
    }

    // ---- quick-equip on right click, with a short cooldown ----

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // While the cooldown runs, super is not called, so nothing is equipped or swapped.
        if (player.getCooldowns().isOnCooldown(this)) {
            return InteractionResultHolder.fail(player.getItemInHand(hand));
        }
        InteractionResultHolder<ItemStack> result = super.use(level, player, hand);
        // The cooldown is set after every unblocked use, whatever super returned. Six ticks is 0.3
        // seconds at 20 ticks per second.
        player.getCooldowns().addCooldown(this, 6);
        return result;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        // The lines do not depend on the stack, so the tooltip does not show the current visor
        // state.
        tooltip.add(Component.translatable("tooltip.pilot_helmet.quick_equip").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.pilot_helmet.night_vision").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.pilot_helmet.visor_key").withStyle(ChatFormatting.GRAY));
    }
}
