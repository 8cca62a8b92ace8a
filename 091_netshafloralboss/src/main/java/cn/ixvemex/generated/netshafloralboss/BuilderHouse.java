/*
 * Holds a fixed build plan for a small house, made of relative offsets and block states, created
 * once and exposed as an unmodifiable list. Each Step places one block. The bed and the door also
 * carry a partner offset and state for their second half; every other step leaves both partner
 * fields null. The list order is floor, entry stair, walls, furnishings, roof, gable fill, then
 * door.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

final class BuilderHouse {
    record Step(BlockPos offset, BlockState state, BlockPos partner, BlockState partnerState) {}
    static final List<Step> PLAN = create();

    private static void add(List<Step> out, int x, int y, int z, BlockState state) {
        out.add(new Step(new BlockPos(x, y, z), state, null, null));
    }

    private static List<Step> create() {
        List<Step> out = new ArrayList<>();
        for (int z = 1; z <= 5; z++) for (int x = 1; x <= 5; x++) add(out, x, 0, z, Blocks.f_50705_.m_49966_());
        add(out, 3, 0, 0, Blocks.f_50086_.m_49966_().m_61124_(StairBlock.f_56841_, Direction.SOUTH));
        for (int y = 1; y <= 3; y++) for (int z = 1; z <= 5; z++) for (int x = 1; x <= 5; x++) {
            if (x == 1 || x == 5 || z == 1 || z == 5) {
                // This skips (3,1,1) and (3,2,1), leaving the doorway in the front wall; the door
                // step fills it last.
                if (x != 3 || z != 1 || y > 2) {
                    // Corner columns use one block, the middle of each side at height 2 uses
                    // another, and the rest of the wall uses f_50705_, like the floor.
                    Block block = (x == 1 || x == 5) && (z == 1 || z == 5) ? Blocks.f_49999_ : y == 2 && (x == 3 || z == 3) ? Blocks.f_50058_ : Blocks.f_50705_;
                    add(out, x, y, z, block.m_49966_());
                }
            }
        }
        add(out, 4, 1, 4, Blocks.f_50091_.m_49966_());
        add(out, 4, 1, 3, Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, Direction.WEST));
        BlockState bed = Blocks.f_50028_.m_49966_().m_61124_(BedBlock.f_54117_, Direction.SOUTH);
        out.add(new Step(new BlockPos(2, 1, 3), bed, new BlockPos(2, 1, 4), bed.m_61124_(BedBlock.f_49440_, BedPart.HEAD)));
        add(out, 4, 2, 4, Blocks.f_50681_.m_49966_());
        // Roof rows go from the ridge outward and overhang one block past the walls on every side,
        // covering x and z from 0 to 6. Height is 4 + min(x, 6 - x) / 2, so x = 2, 3 and 4 sit at
        // 5 and the rest at 4.
        for (int x : new int[] { 3, 2, 4, 1, 5, 0, 6 }) for (int z = 0; z <= 6; z++) {
            int y = 4 + Math.min(x, 6 - x) / 2;
            // Off the ridge, stairs face east on the low-x side and west on the high-x side.
            BlockState roof = x == 3 ? Blocks.f_50398_.m_49966_() : Blocks.f_50086_.m_49966_().m_61124_(StairBlock.f_56841_, x < 3 ? Direction.EAST : Direction.WEST);
            add(out, x, y, z, roof);
        }
        // This fills the front and back gables under the raised rows. Only x = 2, 3 and 4 have a
        // gap, and each is filled at y = 4.
        for (int z : new int[] { 1, 5 }) for (int x = 1; x <= 5; x++) for (int y = 4; y < 4 + Math.min(x, 6 - x) / 2; y++) add(out, x, y, z, Blocks.f_50705_.m_49966_());
        BlockState door = Blocks.f_50154_.m_49966_().m_61124_(DoorBlock.f_52726_, Direction.SOUTH);
        out.add(new Step(new BlockPos(3, 1, 1), door, new BlockPos(3, 2, 1), door.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER)));
        // List.copyOf gives an unmodifiable list, so the shared PLAN cannot be changed through it.
        return List.copyOf(out);
    }
}
