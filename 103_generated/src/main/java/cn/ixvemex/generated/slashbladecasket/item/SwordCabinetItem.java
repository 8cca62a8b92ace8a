/*
 * Makes the sword cabinet item usable in three ways. Sneak-using it on a block places the cabinet
 * block and gives the block entity a single-count copy of the stack, including its cabinet data. A
 * plain use opens the cabinet menu on the server for the inventory slot holding the item. The
 * tooltip reads CabinetContents to show fill level, tier, awakening and mode, plus a Curios line
 * when that mod is loaded.
 */
package cn.ixvemex.generated.slashbladecasket.item;

import cn.ixvemex.generated.slashbladecasket.CabinetData;
import cn.ixvemex.generated.slashbladecasket.ModBlocks;
import cn.ixvemex.generated.slashbladecasket.block.SwordCabinetBlockEntity;
import cn.ixvemex.generated.slashbladecasket.compat.CuriosCompat;
import cn.ixvemex.generated.slashbladecasket.data.CabinetContents;
import cn.ixvemex.generated.slashbladecasket.menu.CabinetMenu;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;

public final class SwordCabinetItem extends Item {
    public SwordCabinetItem(Properties properties) { super(properties); }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Without sneaking the interaction passes, so the normal use path can open the menu
        // instead.
        if (player == null || !player.isShiftKeyDown()) return InteractionResult.PASS;
        // Spectators are refused outright before any placement checks run.
        if (player.isSpectator()) return InteractionResult.FAIL;

        Level level = context.getLevel();
        // BlockPlaceContext resolves the target to the adjacent block unless the clicked block can
        // be replaced, and canPlace then checks that position.
        BlockPlaceContext placement = new BlockPlaceContext(context);
        BlockPos pos = placement.getClickedPos();
        BlockState state = ModBlocks.SWORD_CABINET.get().defaultBlockState();
        // Every check runs on both sides so the client predicts the same failure, covering world
        // height, world border, interaction permissions, block survival and entity collisions.
        if (!placement.canPlace() || !level.isInWorldBounds(pos) || !level.getWorldBorder().isWithinBounds(pos)
                || !level.mayInteract(player, pos) || !player.mayUseItemAt(pos, context.getClickedFace(), context.getItemInHand())
                || !state.canSurvive(level, pos) || !level.isUnobstructed(state, pos, CollisionContext.of(player))) {
            return InteractionResult.FAIL;
        }
        if (!level.isClientSide) {
            // The block entity is fetched only after a successful setBlock, and the type check
            // guards against a different entity at that position.
            if (!level.setBlock(pos, state, Block.UPDATE_ALL)) return InteractionResult.FAIL;
            if (!(level.getBlockEntity(pos) instanceof SwordCabinetBlockEntity entity)) return InteractionResult.FAIL;
            // The copy is taken before the shrink, because shrinking a single stack first would
            // leave an empty stack to copy.
            entity.setCabinet(context.getItemInHand().copyWithCount(1));
            // Creative players keep the item.
            if (!player.getAbilities().instabuild) context.getItemInHand().shrink(1);
            // A null player makes the sound play for every nearby player, including the one
            // placing the block.
            level.playSound(null, pos, SoundEvents.WOOD_PLACE, player.getSoundSource(), 0.8F, 0.9F);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack cabinet = player.getItemInHand(hand);
        // The menu opens only on the server; the client just reports success so the hand swings.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            // 40 is the offhand slot index in the player inventory
            CabinetMenu.open(serverPlayer, hand == InteractionHand.OFF_HAND ? 40 : player.getInventory().selected);
        }
        return InteractionResultHolder.sidedSuccess(cabinet, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        CabinetContents data = CabinetData.get(stack);
        // Empty slots are padded entries, so only non-empty stacks count as filled.
        long filled = data.blades().stream().filter(blade -> !blade.isEmpty()).count();
        lines.add(Component.translatable("tooltip.slashblade_casket.capacity", filled, data.slotCount()).withStyle(ChatFormatting.GRAY));
        // The tier is shown starting from 1, so index 7 appears as 8 and the creative tier appears
        // as 9.
        lines.add(Component.translatable("tooltip.slashblade_casket.tier", data.tier() + 1).withStyle(ChatFormatting.GOLD));
        lines.add(Component.translatable(data.awakened() ? "tooltip.slashblade_casket.awakened" : "tooltip.slashblade_casket.dormant")
                .withStyle(data.awakened() ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.DARK_GRAY));
        // The mode key relies on the constructor keeping summonMode within 0 to 2.
        lines.add(Component.translatable("tooltip.slashblade_casket.mode." + data.summonMode()).withStyle(ChatFormatting.AQUA));
        lines.add(Component.translatable("tooltip.slashblade_casket.controls").withStyle(ChatFormatting.DARK_GRAY));
        // Adds the Curios line only when that compat check reports the mod is loaded.
        if (CuriosCompat.loaded()) {
            lines.add(Component.translatable("tooltip.slashblade_casket.curios").withStyle(ChatFormatting.AQUA));
        }
    }
}
