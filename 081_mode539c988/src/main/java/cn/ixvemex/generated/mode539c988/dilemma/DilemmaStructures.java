/*
 * Lays out and builds a rail junction scene from a stored origin and facing. Every position is
 * written as a (right, forward) offset that local turns into world coordinates, so footprint,
 * build and the entity placement all share one frame. resolveSite comes first: it checks the
 * footprint's columns against the terrain, picks a height and returns a new scenario whose origin
 * carries that height. build then uses that scenario to place foundations, rails, the lever, the
 * marker blocks, the captives and one extra villager.
 */
package cn.ixvemex.generated.mode539c988.dilemma;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.RailBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class DilemmaStructures {
    private DilemmaStructures() {}

    // Maps scene-relative (right, forward) offsets to a world position based on the scene's facing.
    public static BlockPos local(DilemmaWorldData.Scenario s, int right, int forward) {
        // from2DDataValue maps 0..3 to south, west, north, east, and right runs toward the
        // clockwise side of forward. Example: facing 0 (south, +Z) with right 2 and forward -3
        // gives offset (-2, 0, -3), since the clockwise side of south is west (-X). Y is kept from
        // the origin, so results follow the origin's height.
        Direction f = Direction.from2DDataValue(s.facing);
        return s.origin.offset(-right * f.getStepZ() + forward * f.getStepX(), 0,
                right * f.getStepX() + forward * f.getStepZ());
    }

    public static Vec3 point(DilemmaWorldData.Scenario s, int right, int forward) {
        // Bottom centre of the block raised by 0.12, used as the standing point for spawned mobs.
        return Vec3.atBottomCenterOf(local(s, right, forward)).add(0, .12, 0);
    }

    public static BlockPos switchPos(DilemmaWorldData.Scenario s) {
        // Two to the right and three back, which lies inside the platform area at u 1..3, v
        // -5..-1.
        return local(s, 2, -3);
    }

    /**
     * Lists every column the scene touches: the rear spine, the cross rail, the two forward
     * tracks, the platform, the lever, four marker blocks and the villager spot at (9, -3), 73
     * entries in all. The lever position also lies in the platform, so it appears twice; the
     * checks on this list can be repeated, so the duplicate only costs a second lookup.
     */
    private static List<BlockPos> footprint(DilemmaWorldData.Scenario scene) {
        List<BlockPos> positions = new ArrayList<>();
        for (int v = -11; v < 0; v++) positions.add(local(scene, 0, v));
        for (int u = -4; u <= 4; u++) positions.add(local(scene, u, 0));
        for (int v = 1; v <= 16; v++) { positions.add(local(scene, -4, v)); positions.add(local(scene, 4, v)); }
        for (int u = 1; u <= 3; u++) for (int v = -5; v <= -1; v++) positions.add(local(scene, u, v));
        positions.add(switchPos(scene));
        positions.add(local(scene, -6, 11)); positions.add(local(scene, 6, 11));
        positions.add(local(scene, -6, 13)); positions.add(local(scene, 6, 13));
        positions.add(local(scene, 9, -3));
        return positions;
    }

    public static DilemmaWorldData.Scenario resolveSite(ServerLevel level,
                                                        DilemmaWorldData.Scenario request,
                                                        boolean manual) {
        // The first column that fails returns null, so a partly loaded or unsuitable site yields
        // no scenario at all.
        List<BlockPos> columns = footprint(request);
        int max = Integer.MIN_VALUE;
        int min = Integer.MAX_VALUE;
        for (BlockPos column : columns) {
            if (!level.hasChunkAt(column)) return null;
            // The heightmap gives the first Y above the highest motion-blocking non-leaf block, so
            // floor is the surface block itself.
            int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    column.getX(), column.getZ());
            BlockPos floor = new BlockPos(column.getX(), top - 1, column.getZ());
            // Keeps the surface off the world's bottom and at least 12 below the build limit,
            // leaving room for the lifts tried below.
            if (top <= level.getMinBuildHeight() + 2 || top >= level.getMaxBuildHeight() - 12) return null;
            // Automatic placement also needs a dry, natural ground block; manual placement skips
            // this and the relief limit.
            if (!manual && (!level.getFluidState(floor).isEmpty()
                    || !naturalFloor(level.getBlockState(floor)))) return null;
            min = Math.min(min, top);
            max = Math.max(max, top);
        }
        // Example: column tops from 64 to 71 differ by 7 and reject an automatic site, while 64 to
        // 70 passes.
        if (!manual && max - min > 6) return null;
        // Candidate heights are tried in order above the highest column: automatic tries max and
        // max+2, manual tries max+1, max+4 and max+9.
        for (int lift : manual ? new int[]{1, 4, 9} : new int[]{0, 2}) {
            int y = max + lift;
            if (y > level.getMaxBuildHeight() - 5) continue;
            // A new scenario is needed because local takes Y from the origin, so the footprint
            // must be recomputed at the candidate height; it keeps facing and variant but starts
            // with no captives and in WAITING.
            DilemmaWorldData.Scenario ready = new DilemmaWorldData.Scenario(
                    new BlockPos(request.origin.getX(), y, request.origin.getZ()),
                    request.facing, request.variant);
            // The first height where each footprint block and the one above it can be cleared is
            // returned.
            if (clearAtHeight(level, footprint(ready))) return ready;
        }
        return null;
    }

    /**
     * Ground accepted under an automatic site; logs are included, so a column whose top is a tree
     * trunk still qualifies.
     */
    private static boolean naturalFloor(BlockState state) {
        return state.is(BlockTags.DIRT) || state.is(BlockTags.BASE_STONE_OVERWORLD)
                || state.is(BlockTags.SAND) || state.is(Blocks.GRAVEL)
                || state.is(Blocks.TERRACOTTA) || state.is(Blocks.CLAY)
                || state.is(Blocks.MUD) || state.is(Blocks.SNOW_BLOCK)
                || state.is(Blocks.MOSS_BLOCK) || state.is(BlockTags.LOGS);
    }

    private static boolean clearAtHeight(ServerLevel level, List<BlockPos> footprint) {
        for (BlockPos at : footprint) {
            // Two blocks per position are checked, matching the two blocks foundation sets to air.
            if (!level.hasChunkAt(at) || !canClear(level, at) || !canClear(level, at.above()))
                return false;
        }
        return true;
    }

    private static boolean canClear(ServerLevel level, BlockPos pos) {
        // Block entities and fluids rule a spot out, so build's air placement there will not
        // remove them; air, replaceable blocks such as tall grass, and leaves may be overwritten.
        if (level.getBlockEntity(pos) != null || !level.getFluidState(pos).isEmpty()) return false;
        BlockState state = level.getBlockState(pos);
        return state.isAir() || state.canBeReplaced() || state.is(BlockTags.LEAVES);
    }

    public static void build(ServerLevel level, DilemmaWorldData.Scenario scene) {
        Direction forward = Direction.from2DDataValue(scene.facing);
        Direction right = forward.getClockWise();
        // along follows the forward axis for the spine and both tracks; across follows the right
        // axis for the cross rail.
        RailShape along = forward.getAxis() == Direction.Axis.Z ? RailShape.NORTH_SOUTH : RailShape.EAST_WEST;
        RailShape across = right.getAxis() == Direction.Axis.Z ? RailShape.NORTH_SOUTH : RailShape.EAST_WEST;
        for (int u = 1; u <= 3; u++) for (int v = -5; v <= -1; v++) foundation(level, local(scene, u, v));
        for (int v = -11; v < 0; v++) rail(level, scene, 0, v, along);
        for (int u = -3; u <= 3; u++) rail(level, scene, u, 0, across);
        // The cross rail's ends turn into the forward tracks: u -4 joins its right-hand neighbour
        // and forward, u 4 its left-hand neighbour and forward. Example: facing south, right is
        // west, so u -4 gets corner(WEST, SOUTH) = SOUTH_WEST.
        rail(level, scene, -4, 0, corner(right, forward));
        rail(level, scene, 4, 0, corner(right.getOpposite(), forward));
        for (int v = 1; v <= 16; v++) { rail(level, scene, -4, v, along); rail(level, scene, 4, v, along); }
        BlockPos lever = switchPos(scene);
        foundation(level, lever);
        // Floor lever facing forward, unpowered; flag 3 updates neighbours and sends the change to
        // clients.
        level.setBlock(lever, Blocks.LEVER.defaultBlockState()
                .setValue(LeverBlock.FACE, AttachFace.FLOOR)
                .setValue(LeverBlock.FACING, forward)
                .setValue(LeverBlock.POWERED, false), 3);
        // Red and lime wool sit beside the left and right tracks at forward 11, level with the
        // captives; the two lights sit two blocks further on.
        marker(level, local(scene, -6, 11), Blocks.RED_WOOL.defaultBlockState());
        marker(level, local(scene, 6, 11), Blocks.LIME_WOOL.defaultBlockState());
        marker(level, local(scene, -6, 13), Blocks.REDSTONE_LAMP.defaultBlockState());
        marker(level, local(scene, 6, 13), Blocks.SEA_LANTERN.defaultBlockState());
        foundation(level, local(scene, 9, -3));
        // Entities are spawned only after every block is placed; the captives' UUIDs are added to
        // scene.captives.
        scene.variant.createCaptives(level, scene);
        spawnPhilosopher(level, scene);
    }

    private static RailShape corner(Direction a, Direction b) {
        // Expects one north/south and one east/west direction. Example: corner(EAST, NORTH) gives
        // NORTH_EAST; with no north/south input the result is a south shape.
        boolean n = a == Direction.NORTH || b == Direction.NORTH;
        boolean s = a == Direction.SOUTH || b == Direction.SOUTH;
        boolean e = a == Direction.EAST || b == Direction.EAST;
        if (n) return e ? RailShape.NORTH_EAST : RailShape.NORTH_WEST;
        return e ? RailShape.SOUTH_EAST : RailShape.SOUTH_WEST;
    }

    private static void rail(ServerLevel level, DilemmaWorldData.Scenario scene,
                             int u, int v, RailShape shape) {
        BlockPos pos = local(scene, u, v);
        foundation(level, pos);
        // The rail takes the cell foundation just cleared, resting on the bricks or existing
        // ground beneath.
        level.setBlock(pos, Blocks.RAIL.defaultBlockState().setValue(RailBlock.SHAPE, shape), 3);
    }

    // Fills the open space below the position with stone bricks and clears two blocks of headroom.
    private static void foundation(ServerLevel level, BlockPos pos) {
        // Scans at most 24 blocks down and stops at the first solid block, fluid or the world's
        // bottom, so only the gap between the site and the ground is filled.
        for (int i = 1; i <= 24; i++) {
            BlockPos support = pos.below(i);
            if (support.getY() <= level.getMinBuildHeight()) break;
            BlockState existing = level.getBlockState(support);
            if (!(existing.isAir() || existing.canBeReplaced() || existing.is(BlockTags.LEAVES))
                    || !level.getFluidState(support).isEmpty()) break;
            level.setBlock(support, Blocks.STONE_BRICKS.defaultBlockState(), 3);
        }
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(pos.above(), Blocks.AIR.defaultBlockState(), 3);
    }

    private static void marker(ServerLevel level, BlockPos pos, BlockState state) {
        // foundation's air is replaced by the marker block, so it stands at rail level with air
        // above it.
        foundation(level, pos);
        level.setBlock(pos, state, 3);
    }

    private static void spawnPhilosopher(ServerLevel level, DilemmaWorldData.Scenario scene) {
        Villager villager = EntityType.VILLAGER.create(level);
        // create can return null; then no villager is spawned.
        if (villager == null) return;
        Vec3 pos = point(scene, 9, -3);
        villager.moveTo(pos.x, pos.y, pos.z, 0, 0);
        // This villager is marked by a flag in its persistent data and is not added to
        // scene.captives, so it is tracked apart from the captives.
        villager.getPersistentData().putBoolean("mod_e539c988_bioethicist", true);
        // With no AI and persistence it stays on its pad and does not despawn.
        villager.setNoAi(true);
        villager.setPersistenceRequired();
        villager.setCustomName(Component.translatable("entity.mod_e539c988.bioethicist"));
        villager.setCustomNameVisible(true);
        level.addFreshEntity(villager);
    }
}
