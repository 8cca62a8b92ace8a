/*
 * Lets a player open a copied blueprint from the item, whether they use it in the air or on a
 * block. Both use paths go through `open`, which splits the work by side: the server only warns
 * about a blank item, and the client opens `BlueprintScreen` on a copy of the stack. Whether
 * `VehicleBlueprintData.hasBlueprint` finds data in the stack also decides the item's name, its
 * glint and its tooltip lines.
 */
package cn.ixvemex.generated.wasd323232.item;

import cn.ixvemex.generated.wasd323232.client.BlueprintScreen;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * 村民复印蓝图：右键打开已复印的蓝图。
 */
public class VillagerBlueprintItem extends Item {

    public VillagerBlueprintItem(Properties properties) {
        super(properties);
    }

    /** 对着方块也能打开。 */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // `UseOnContext` can carry no player; returning PASS does nothing and leaves the use to
        // other handlers.
        if (player == null) {
            return InteractionResult.PASS;
        }
        open(context.getLevel(), player, context.getHand(), context.getItemInHand());
        // This reports success on both sides, even when `open` found the blueprint blank and only
        // sent a message.
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack blueprint = player.getItemInHand(hand);
        open(level, player, hand, blueprint);
        return InteractionResultHolder.sidedSuccess(blueprint, level.isClientSide);
    }

    private static void open(Level level, Player player, InteractionHand hand, ItemStack blueprint) {
        // The blank check runs on both sides, but the message is sent only from the server, so the
        // player sees it once.
        if (!VehicleBlueprintData.hasBlueprint(blueprint)) {
            if (!level.isClientSide) {
                player.sendSystemMessage(Component.translatable("message.villager_vehicle.blueprint.blank"));
            }
            return;
        }
        // The screen exists only on the client; on the server a filled blueprint does nothing
        // here.
        if (level.isClientSide) {
            // 界面拿的是副本，不直接引用手上的 stack
            ItemStack snapshot = blueprint.copy();
            BlueprintScreen.open(snapshot, hand);
        }
    }

    @Override
    public Component getName(ItemStack stack) {
        if (!VehicleBlueprintData.hasBlueprint(stack)) {
            return super.getName(stack);
        }
        // A filled stack swaps in a separate translated name; a blank one keeps the default item
        // name.
        return Component.translatable("item.villager_vehicle.villager_blueprint.copied");
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return VehicleBlueprintData.hasBlueprint(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        if (!VehicleBlueprintData.hasBlueprint(stack)) {
            tooltip.add(Component.translatable("tooltip.villager_vehicle.villager_blueprint.blank")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        // The number of entries read from the stack fills the count argument of the "recorded"
        // tooltip line.
        int size = VehicleBlueprintData.read(stack).size();
        tooltip.add(Component.translatable(
                        "tooltip.villager_vehicle.villager_blueprint.recorded", size)
                .withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.villager_vehicle.villager_blueprint.open")
                .withStyle(ChatFormatting.GRAY));
    }
}
