package cn.ixvemex.generated.moda119c52d;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * The dream melon's 2x2x2 assembly: one master block whose block entity stores the offsets of
 * the structure's min corner, and seven {@link MelonSliceBlock}s filling the other cells.
 */
public final class MelonStructure {
    private MelonStructure() {}

    /** Builds the structure around an already placed master, trying the coverings that extend
     *  away from the placer first; if none fits, the master is removed and dropped as an item. */
    public static void tryBuild(Level level, BlockPos anchor, @Nullable LivingEntity placer) {
        // A placer east of the anchor's center makes the structure extend west (-1), and likewise
        // for z; with no placer both signs are +1.
        int sx = placer != null && placer.getX() > anchor.getX() + 0.5 ? -1 : 1;
        int sz = placer != null && placer.getZ() > anchor.getZ() + 0.5 ? -1 : 1;
        // Tries the preferred x and z direction first and the mirrored ones after, each with the
        // top layer going up before down.
        int[][] combos = {{sx, sz}, {sx, -sz}, {-sx, sz}, {-sx, -sz}};
        int[] ys = {1, -1};
        for (int[] c : combos) {
            for (int sy : ys) {
                int[] off = cellOffsets(c[0], sy, c[1]);
                List<BlockPos> cells = cells(anchor, off);
                if (fits(level, anchor, cells, placer)) {
                    assemble(level, anchor, off);
                    return;
                }
            }
        }
        level.removeBlock(anchor, false);
        Block.popResource(level, anchor, new ItemStack(GeneratedMod.DREAM_MELON_ITEM.get()));
    }

    /** Places the whole structure with its min corner at {@code minCorner}. The bottom layer must
     *  hold melon plants and the top layer must be replaceable; returns false otherwise. */
    public static boolean placeAt(Level level, BlockPos minCorner, Direction facing) {
        // Checks all eight cells before changing anything, so a failed check leaves the world as
        // it was.
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                for (int k = 0; k < 2; k++) {
                    BlockPos cell = minCorner.offset(i, j, k);
                    if (!level.isLoaded(cell) || !level.isInWorldBounds(cell)) {
                        return false;
                    }
                    BlockState state = level.getBlockState(cell);
                    if (j == 0) {
                        if (!(state.getBlock() instanceof MelonPlantBlock)) {
                            return false;
                        }
                    } else if (!(state.isAir() || state.canBeReplaced())) {
                        return false;
                    }
                }
            }
        }
        BlockState master = GeneratedMod.DREAM_MELON.get().defaultBlockState()
                .setValue(DreamMelonBlock.FACING, facing);
        level.setBlockAndUpdate(minCorner, master);
        // The master sits at the min corner, so its stored offsets are zero; the update sends them
        // to clients.
        if (level.getBlockEntity(minCorner) instanceof DreamMelonBlockEntity be) {
            be.setOffsets(0, 0, 0);
            level.sendBlockUpdated(minCorner, master, master, 3);
        }
        BlockState slice = GeneratedMod.DREAM_MELON_SLICE.get().defaultBlockState();
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                for (int k = 0; k < 2; k++) {
                    // Skips the min corner, which already holds the master.
                    if (i != 0 || j != 0 || k != 0) {
                        level.setBlockAndUpdate(minCorner.offset(i, j, k), slice);
                    }
                }
            }
        }
        return true;
    }

    /** Min-corner offset per axis: 0 for a positive extent, the extent itself for a negative one. */
    private static int[] cellOffsets(int extX, int extY, int extZ) {
        // Example: extents (-1, 1, 1) give offsets (-1, 0, 0), so cells span x-1..x, y..y+1 and
        // z..z+1.
        return new int[]{Math.min(0, extX), Math.min(0, extY), Math.min(0, extZ)};
    }

    /** All 8 cells of the covering, x outermost, then y, then z. */
    private static List<BlockPos> cells(BlockPos anchor, int[] offsets) {
        List<BlockPos> out = new ArrayList<>(8);
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                for (int k = 0; k < 2; k++) {
                    out.add(anchor.offset(offsets[0] + i, offsets[1] + j, offsets[2] + k));
                }
            }
        }
        return out;
    }

    /** The cells covered by the structure of the given master. */
    public static List<BlockPos> cellsOf(DreamMelonBlockEntity master) {
        return cells(master.getBlockPos(), new int[]{master.getOffsetX(), master.getOffsetY(), master.getOffsetZ()});
    }

    public static boolean contains(DreamMelonBlockEntity master, BlockPos pos) {
        // Compares against an immutable copy so a mutable position still matches by value.
        return cellsOf(master).contains(pos.immutable());
    }

    /** A covering fits if every cell besides the anchor is loaded, replaceable and free of
     *  living entities. */
    private static boolean fits(Level level, BlockPos anchor, List<BlockPos> cells,
                                 @Nullable LivingEntity placer) {
        for (BlockPos cell : cells) {
            // The anchor already holds the master, so it is not checked.
            if (cell.equals(anchor)) {
                continue;
            }
            if (!level.isLoaded(cell) || !level.isInWorldBounds(cell)) {
                return false;
            }
            BlockState state = level.getBlockState(cell);
            if (!(state.isAir() || state.canBeReplaced())) {
                return false;
            }
            // Any living entity in the cell, the placer included, blocks this covering.
            if (!level.getEntitiesOfClass(LivingEntity.class, new AABB(cell)).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** Commit a pre-validated covering. */
    private static void assemble(Level level, BlockPos anchor, int[] offsets) {
        BlockState slice = GeneratedMod.DREAM_MELON_SLICE.get().defaultBlockState();
        for (BlockPos cell : cells(anchor, offsets)) {
            if (!cell.equals(anchor)) {
                level.setBlockAndUpdate(cell, slice);
            }
        }
        if (level.getBlockEntity(anchor) instanceof DreamMelonBlockEntity be) {
            be.setOffsets(offsets[0], offsets[1], offsets[2]);
            // Sync the new offsets to clients.
            level.sendBlockUpdated(anchor, level.getBlockState(anchor), level.getBlockState(anchor), 3);
        }
    }

    /** Finds the master whose structure contains {@code pos}, searching the positions around it
     *  where a master may stand. */
    @Nullable
    public static DreamMelonBlockEntity findMaster(Level level, BlockPos pos) {
        // The master is the anchor it was placed at (the min corner only for the ritual's
        // structure), so it lies at most one step away on each axis from any of its cells.
        for (int ox = -1; ox <= 1; ox++) {
            for (int oy = -1; oy <= 1; oy++) {
                for (int oz = -1; oz <= 1; oz++) {
                    if (level.getBlockEntity(pos.offset(ox, oy, oz)) instanceof DreamMelonBlockEntity be
                            && contains(be, pos)) {
                        return be;
                    }
                }
            }
        }
        return null;
    }

    /** Slice→air removal, master last. */
    public static void disassemble(Level level, DreamMelonBlockEntity master) {
        BlockPos masterPos = master.getBlockPos();
        for (BlockPos cell : cellsOf(master)) {
            // Only cells that still hold slices are cleared, leaving other blocks untouched.
            if (!cell.equals(masterPos) && level.getBlockState(cell).is(GeneratedMod.DREAM_MELON_SLICE.get())) {
                level.setBlockAndUpdate(cell, Blocks.AIR.defaultBlockState());
            }
        }
        if (level.getBlockState(masterPos).is(GeneratedMod.DREAM_MELON.get())) {
            level.setBlockAndUpdate(masterPos, Blocks.AIR.defaultBlockState());
        }
    }
}
