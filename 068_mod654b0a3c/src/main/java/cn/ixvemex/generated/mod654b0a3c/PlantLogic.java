/*
 * Handles server-side right clicks that act on many blocks at once. Holding a hoe tills the
 * tillable blocks on the clicked layer, and holding a block item whose block is a BushBlock plants
 * it on the layer above. Each handler first asks tillSpots or plantSpots for candidate positions
 * within the configured X/Z radius, nearest first and capped at the configured maximum. It then
 * walks that list and checks every spot again, because each action changes the world or the held
 * stack. If anything succeeded, the handler cancels the item's own use, swings the arm and shows
 * an action-bar count.
 */
package cn.ixvemex.generated.mod654b0a3c;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.PitcherCropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.LogicalSide;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * 右键批量操作 (server-side only):
 *   - 「种植」: 手持可种植物 (BushBlock 方块物品)
 *   - 「耕地」: 手持锄头, 把范围内可耕的方块翻成耕地
 *
 * 范围取 plantRadiusX/Z, 数量上限取 plant.max; require-shift 沿用 plant.requireShift。
 */
@EventBusSubscriber(modid = "better_chain_destruction_north_grass")
public final class PlantLogic {
    private PlantLogic() {}

    // ============================ 种植 ============================

    public static boolean isPlantable(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (stack.getItem() instanceof BlockItem bi) {
            Block block = bi.getBlock();
            return block instanceof BushBlock;
        }
        return false;
    }

    /** 在点击方块上方一层扫水平范围找可种植空位, 按距中心的水平距离平方升序, plant.max 截断 */
    public static List<BlockPos> plantSpots(Level level, BlockPos clicked, Player player, ItemStack stack) {
        List<BlockPos> spots = new ArrayList<>();
        if (!isPlantable(stack)) return spots;
        Block block = ((BlockItem) stack.getItem()).getBlock();
        BlockState plant = block.defaultBlockState();

        int rx = VeinConfig.plantRadiusX();
        int rz = VeinConfig.plantRadiusZ();
        int max = VeinConfig.plantMax();

        // Scans a (2*rx+1) by (2*rz+1) rectangle; with rx = rz = 2 that is 25 candidates, each one
        // block above a block on the clicked layer.
        for (int dx = -rx; dx <= rx; dx++) {
            for (int dz = -rz; dz <= rz; dz++) {
                BlockPos spot = clicked.offset(dx, 0, dz).above();
                // A spot qualifies only if it is air, the plant's default state can survive there,
                // and the level reports no collision for this player inside the full cube built by
                // box.
                if (!level.getBlockState(spot).isAir()) continue;
                if (!plant.canSurvive(level, spot)) continue;
                if (!level.noCollision(player, box(spot))) continue;
                spots.add(spot);
            }
        }

        // Ties in horizontal distance are broken by the packed position, so the order is the same
        // every time and so is the set of spots that survive the cap.
        spots.sort(Comparator.<BlockPos>comparingInt(p -> distSq(p, clicked))
                .thenComparingLong(BlockPos::asLong));
        // Copying the sublist gives an independent list; for example, 25 valid spots with a max of
        // 9 keep the 9 closest.
        if (spots.size() > max) spots = new ArrayList<>(spots.subList(0, max));
        return spots;
    }

    /** 耕地: 手持锄头, 把点到的那块 + 周围同一层可耕的方块翻成耕地 */
    public static List<BlockPos> tillSpots(Level level, BlockPos clicked, Player player, ItemStack stack) {
        List<BlockPos> spots = new ArrayList<>();
        if (!isHoe(stack)) return spots;
        if (!VeinConfig.plantTillEnabled()) return spots;

        int rx = VeinConfig.plantRadiusX();
        int rz = VeinConfig.plantRadiusZ();
        int max = VeinConfig.plantMax();

        // Same rectangle as plantSpots, but on the clicked layer itself, because tilling changes
        // the ground block instead of filling the space above it.
        for (int dx = -rx; dx <= rx; dx++) {
            for (int dz = -rz; dz <= rz; dz++) {
                BlockPos spot = clicked.offset(dx, 0, dz);
                if (!isTillable(level, spot, player, stack)) continue;
                spots.add(spot);
            }
        }

        spots.sort(Comparator.<BlockPos>comparingInt(p -> distSq(p, clicked))
                .thenComparingLong(BlockPos::asLong));
        if (spots.size() > max) spots = new ArrayList<>(spots.subList(0, max));
        return spots;
    }

    /** 判定锄头: 物品为 HoeItem */
    public static boolean isHoe(ItemStack stack) {
        if (stack.isEmpty()) return false;
        return stack.getItem() instanceof HoeItem;
    }

    /**
     * A null from tillResult means the block has no tilled form for this hoe.
     */
    private static boolean isTillable(Level level, BlockPos pos, Player player, ItemStack hoe) {
        return tillResult(level, pos, player, hoe) != null;
    }

    /** 通过 getToolModifiedState (HOE_TILL, 仅模拟) 拿耕地后的目标状态 */
    private static BlockState tillResult(Level level, BlockPos pos, Player player, ItemStack hoe) {
        if (!isHoe(hoe)) return null;
        BlockState state = level.getBlockState(pos);
        UseOnContext ctx = dummyContext(level, player, pos, hoe);
        // The final true asks for a simulation, so this only reports the resulting state and
        // leaves the world untouched.
        return state.getToolModifiedState(ctx, ItemAbilities.HOE_TILL, true);
    }

    /**
     * Builds a main-hand use that clicks the top face of the block at its center, the same shape
     * the real till in onRightClickBlockTill uses.
     */
    private static UseOnContext dummyContext(Level level, Player player, BlockPos pos, ItemStack hoe) {
        return new UseOnContext(level, player, InteractionHand.MAIN_HAND, hoe,
                new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5),
                        Direction.UP, pos, false));
    }

    @SubscribeEvent
    public static void onRightClickBlockTill(PlayerInteractEvent.RightClickBlock event) {
        if (event.isCanceled()) return;
        if (event.getSide() != LogicalSide.SERVER) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.isSpectator()) return;

        ItemStack stack = event.getItemStack();
        if (!isHoe(stack)) return;
        if (!VeinConfig.plantTillEnabled()) return;

        if (VeinConfig.PLANT_REQUIRE_SHIFT.get() && !player.isShiftKeyDown()) return;

        Level levelRaw = event.getLevel();
        if (!(levelRaw instanceof ServerLevel level)) return;

        List<BlockPos> spots = tillSpots(level, event.getPos(), player, stack);
        if (spots.isEmpty()) return;

        boolean creative = player.isCreative();
        int tilled = 0;
        for (BlockPos spot : spots) {
            // The hand is read again on every pass because useOn damages the hoe; once it breaks,
            // the hand no longer holds a HoeItem and the loop stops.
            ItemStack current = player.getItemInHand(InteractionHand.MAIN_HAND);
            if (!isHoe(current)) break; // 锄头碎了
            // Checked again because tilling earlier spots may have changed the world since
            // tillSpots ran.
            if (!isTillable(level, spot, player, current)) continue;

            UseOnContext ctx = new UseOnContext(level, player, InteractionHand.MAIN_HAND, current,
                    new BlockHitResult(new Vec3(spot.getX() + 0.5, spot.getY() + 0.5, spot.getZ() + 0.5),
                            Direction.UP, spot, false));
            // A spot counts as tilled only when the use consumes the action; HoeItem.useOn does
            // the block change and the item damage itself.
            if (((HoeItem) current.getItem()).useOn(ctx).consumesAction()) {
                tilled++;
                if (!creative && current.isEmpty()) break;
            }
        }
        if (tilled <= 0) return;

        // Denying the item use keeps the game from running its normal single till on top of the
        // batch.
        event.setUseItem(TriState.FALSE);
        player.swing(InteractionHand.MAIN_HAND, true);

        // The partial key is used when some spots failed; for example, 9 spots with 7 tilled send
        // 7 and 2 as the message arguments.
        String key = tilled == spots.size() ? "msg.chainminer.tilled" : "msg.chainminer.tilled_part";
        player.displayClientMessage(Component.translatable(key, tilled, spots.size() - tilled)
                .withStyle(ChatFormatting.GREEN), true);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.isCanceled()) return;
        if (!VeinConfig.PLANT_ENABLE.get()) return;
        if (event.getSide() != LogicalSide.SERVER) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.isSpectator()) return;

        if (VeinConfig.PLANT_REQUIRE_SHIFT.get() && !player.isShiftKeyDown()) return;

        ItemStack stack = event.getItemStack();
        if (!isPlantable(stack)) return;

        Level levelRaw = event.getLevel();
        if (!(levelRaw instanceof ServerLevel level)) return;

        List<BlockPos> spots = plantSpots(level, event.getPos(), player, stack);
        if (spots.isEmpty()) return;

        Block block = ((BlockItem) stack.getItem()).getBlock();
        BlockState plant = block.defaultBlockState();
        boolean creative = player.isCreative();

        int planted = 0;
        for (BlockPos spot : spots) {
            // In survival the loop ends once the stack runs out; creative players place without
            // using up items.
            if (!creative && stack.isEmpty()) break;
            // Checked again because plants placed earlier in this loop may now occupy or affect
            // this spot.
            if (!level.getBlockState(spot).isAir()) continue;
            if (!plant.canSurvive(level, spot)) continue;
            // A pitcher pod plants one block, as vanilla does; its crop grows the upper half itself.
            boolean tall = block instanceof DoublePlantBlock && !(block instanceof PitcherCropBlock);
            // A two-block plant also needs the block above to be inside build height and air,
            // otherwise the spot is skipped.
            if (tall && (level.isOutsideBuildHeight(spot.above()) || !level.getBlockState(spot.above()).isAir())) continue;
            boolean ok;
            if (tall) {
                DoublePlantBlock.placeAt(level, plant, spot, Block.UPDATE_ALL);
                // placeAt returns nothing, so success is judged by whether the lower block is now
                // this plant.
                ok = level.getBlockState(spot).is(block);
            } else {
                ok = level.setBlockAndUpdate(spot, plant);
            }
            if (ok) {
                planted++;
                if (!creative) consumeOne(player, stack);
                // A null player makes the place sound play for every nearby player, including the
                // one planting.
                level.playSound(null, spot, plant.getSoundType().getPlaceSound(),
                        SoundSource.BLOCKS, 1.0f, plant.getSoundType().getPitch());
            }
        }
        if (planted <= 0) return;

        event.setUseItem(TriState.FALSE);
        player.swing(InteractionHand.MAIN_HAND, true);

        String key = planted == spots.size() ? "msg.chainminer.planted" : "msg.chainminer.planted_part";
        player.displayClientMessage(Component.translatable(key, planted, spots.size() - planted)
                .withStyle(ChatFormatting.GREEN), true);
    }

    /**
     * Removes one item from the held stack; when it reaches zero, the selected hotbar slot is set
     * to the empty stack.
     */
    private static void consumeOne(ServerPlayer player, ItemStack stack) {
        stack.shrink(1);
        if (stack.isEmpty()) {
            Inventory inv = player.getInventory();
            inv.items.set(inv.selected, ItemStack.EMPTY);
        }
    }

    private static AABB box(BlockPos p) {
        return new AABB(p.getX(), p.getY(), p.getZ(),
                p.getX() + 1, p.getY() + 1, p.getZ() + 1);
    }

    /**
     * Horizontal squared distance with Y ignored; a spot at dx=2, dz=-1 from the clicked block
     * scores 4 + 1 = 5.
     */
    private static int distSq(BlockPos a, BlockPos b) {
        int dx = a.getX() - b.getX();
        int dz = a.getZ() - b.getZ();
        return dx * dx + dz * dz;
    }
}
