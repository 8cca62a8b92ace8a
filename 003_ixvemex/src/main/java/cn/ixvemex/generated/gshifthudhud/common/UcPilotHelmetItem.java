/*
 * A leather-material helmet with a visor flag kept in the stack's custom data under a nested
 * compound. Using it is rate-limited by a short cooldown, and its tooltip keys are built from a
 * prefix given at construction.
 */
package cn.ixvemex.generated.gshifthudhud.common;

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
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public final class UcPilotHelmetItem extends ArmorItem {
    private static final String DATA_SECTION = "UcPilotHelmet";
    private static final String DATA_VISOR = "Visor";
    private final String tooltipPrefix;

    public UcPilotHelmetItem(Item.Properties properties, String tooltipPrefix) {
        super(ArmorMaterials.LEATHER, Type.HELMET, properties);
        this.tooltipPrefix = tooltipPrefix;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // While the cooldown runs, use fails and the stack stays in hand; otherwise the normal
        // armor use runs and a 6-tick cooldown is set, even when that use did nothing.
        if (player.getCooldowns().isOnCooldown(this)) {
            return InteractionResultHolder.fail(player.getItemInHand(hand));
        }
        InteractionResultHolder<ItemStack> result = super.use(level, player, hand);
        player.getCooldowns().addCooldown(this, 6);
        return result;
    }

    public static boolean isVisorClosed(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Reading works on a copy of the tag, so this check never changes the stack.
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // A stack with no section yet counts as closed; only a stored byte of 0 means open.
        if (!root.contains(DATA_SECTION, Tag.TAG_COMPOUND)) return true;
        return root.getCompound(DATA_SECTION).getByte(DATA_VISOR) != 0;
    }

    public static void setVisorClosed(ItemStack stack, boolean closed) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, root -> {
            // The existing section is reused so other keys inside it survive, and the update
            // writes the result back into the stack.
            CompoundTag section = root.contains(DATA_SECTION, Tag.TAG_COMPOUND) ? root.getCompound(DATA_SECTION) : new CompoundTag();
            section.putByte(DATA_VISOR, (byte) (closed ? 1 : 0));
            root.put(DATA_SECTION, section);
        });
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // With a prefix P the keys are P.quick_equip, P.night_vision and P.visor_key, while the
        // protection line uses one fixed key for every instance.
        tooltip.add(Component.translatable(tooltipPrefix + ".quick_equip").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable(tooltipPrefix + ".night_vision").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable(tooltipPrefix + ".visor_key").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.g_shift_hud_hud.pilot_protection").withStyle(ChatFormatting.YELLOW));
    }
}
