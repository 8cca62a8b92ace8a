/*
 * Detects, lights and builds rectangular frames of trolley blocks, and sends players through them
 * between the Overworld and the terminal dimension. A Frame is FRAME_WIDTH blocks wide and 4 or 5
 * tall. findFrame tries every placement that would put a given block inside a frame, isFrame
 * checks the border and the interior, and fillPortal places portal blocks along the frame's axis
 * in the interior. tryIgnite and validPortalAt both use that search. handleEntrance applies a
 * cooldown kept in player persistent data before switching dimension. installLobbyReturnPortal
 * builds and lights one fixed 4×4 frame.
 */
package cn.ixvemex.generated.mode539c988.dimension;

import cn.ixvemex.generated.mode539c988.GeneratedMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class PortalMechanics {
    /**
     * Also serves as the height of the lobby return frame.
     */
    private static final int FRAME_WIDTH = 4;
    /**
     * Persistent-data key holding the Overworld game time before which handleEntrance ignores the
     * player.
     */
    private static final String PORTAL_COOLDOWN = "mod_e539c988_portal_until";

    // Bottom-left corner of the return frame in the terminal lobby.
    private static final BlockPos RETURN_FRAME = new BlockPos(11, 0, 0);

    private PortalMechanics() {
    }

    // A frame candidate: bottom-left corner, the axis it runs along, and its height.
    public record Frame(BlockPos bottomLeft, Direction.Axis axis, int height) {
        /**
         * The horizontal offset runs east for an X-axis frame and south for a Z-axis frame. For
         * example, a bottom-left corner at (0,64,0) on axis Z with position(3,2) gives (0,66,3).
         */
        BlockPos position(int horizontal, int vertical) {
            return bottomLeft.relative(axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH, horizontal)
                .above(vertical);
        }
    }

    private static boolean isFrame(LevelAccessor level, Frame frame) {
        // The border must be trolley blocks (corners optional for height 5); the inside may be air, fire or portal.
        int height = frame.height();
        for (int h = 0; h < FRAME_WIDTH; h++) {
            for (int v = 0; v < height; v++) {
                // The outermost column or row is border. The rest is interior: 2×2 for height 4,
                // 2×3 for height 5.
                boolean boundary = h == 0 || h == FRAME_WIDTH - 1 || v == 0 || v == height - 1;
                if (boundary) {
                    boolean corner = (h == 0 || h == FRAME_WIDTH - 1) && (v == 0 || v == height - 1);
                    // Only 5-tall frames may omit corners; a 4-tall frame needs all four corner
                    // blocks.
                    if (corner && height == 5) {
                        continue;
                    }
                    if (!level.getBlockState(frame.position(h, v)).is(GeneratedMod.TROLLEY_BLOCK.get())) {
                        return false;
                    }
                    continue;
                }
                BlockState inside = level.getBlockState(frame.position(h, v));
                if (!(inside.isAir()
                    || inside.is(Blocks.FIRE)
                    || inside.is(Blocks.SOUL_FIRE)
                    || inside.is(GeneratedMod.TROLLEY_PORTAL.get()))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static Frame findFrame(LevelAccessor level, BlockPos inside, Direction.Axis axis) {
        Direction along = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        // Heights are tried 4 before 5, and the first match wins, so a 4-tall frame is returned
        // when both fit. The column and row ranges place the inside block in every interior cell
        // in turn. For example, with inside at (10,65,0) on axis X, height 4, column 1 and row 1,
        // the candidate corner is (9,64,0).
        for (int height : new int[]{4, 5}) {
            for (int column = 1; column <= 2; column++) {
                for (int row = 1; row < height - 1; row++) {
                    Frame frame = new Frame(inside.relative(along, -column).below(row), axis, height);
                    if (isFrame(level, frame)) {
                        return frame;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Axis X is searched before Z, so a spot that fits both gets an X-axis portal.
     */
    public static boolean tryIgnite(ServerLevel level, BlockPos inside) {
        // Only an empty or burning space can start a portal.
        if (!level.getBlockState(inside).isAir()
            && !level.getBlockState(inside).is(Blocks.FIRE)
            && !level.getBlockState(inside).is(Blocks.SOUL_FIRE)) {
            return false;
        }
        for (Direction.Axis axis : new Direction.Axis[]{Direction.Axis.X, Direction.Axis.Z}) {
            Frame frame = findFrame(level, inside, axis);
            if (frame != null) {
                fillPortal(level, frame);
                level.playSound(null, inside, SoundEvents.END_PORTAL_SPAWN, SoundSource.BLOCKS, 0.9F, 1.3F);
                return true;
            }
        }
        return false;
    }

    private static void fillPortal(ServerLevel level, Frame frame) {
        BlockState portal = GeneratedMod.TROLLEY_PORTAL.get()
            .defaultBlockState()
            .setValue(TrolleyPortalBlock.AXIS, frame.axis());
        // Only the interior is written, which replaces any fire or air there; the border blocks
        // are left as they are.
        for (int y = 1; y < frame.height() - 1; y++) {
            for (int x = 1; x < FRAME_WIDTH - 1; x++) {
                level.setBlock(frame.position(x, y), portal, Block.UPDATE_ALL);
            }
        }
    }

    /**
     * Unlike tryIgnite, this does not require pos to be empty, so it also accepts a position that
     * already holds a portal block.
     */
    public static boolean validPortalAt(LevelAccessor level, BlockPos pos, Direction.Axis axis) {
        return findFrame(level, pos, axis) != null;
    }

    public static void handleEntrance(ServerLevel level, ServerPlayer player) {
        // Other dimensions return here without touching the cooldown.
        if (!TerminalDimension.is(level) && !level.dimension().equals(Level.OVERWORLD)) {
            return;
        }
        // A per-player cooldown keeps the portal from bouncing the player straight back.
        long tick = level.getServer().overworld().getGameTime();
        if (tick < player.getPersistentData().getLong(PORTAL_COOLDOWN)) {
            return;
        }
        // Blocks re-entry for 100 ticks; entering at tick 1000 ignores the portal until tick 1100.
        // A player without the key reads 0 and passes the check.
        player.getPersistentData().putLong(PORTAL_COOLDOWN, tick + 100L);
        if (TerminalDimension.is(level)) {
            TerminalDimension.leave(player);
        } else {
            TerminalDimension.enter(player);
        }
    }

    public static TerminalWorldData.Home findReturnLocation(ServerPlayer player) {
        // Look for a standing spot beside the portal; otherwise return the player's own position.
        Level level = player.level();
        BlockPos feet = player.blockPosition();
        BlockState state = level.getBlockState(feet);
        if (!state.is(GeneratedMod.TROLLEY_PORTAL.get())) {
            // Also checks the block above the feet, for a player whose lower body is outside the
            // portal and whose upper body is inside it.
            state = level.getBlockState(feet.above());
        }
        if (state.is(GeneratedMod.TROLLEY_PORTAL.get())) {
            Direction.Axis axis = state.getValue(TrolleyPortalBlock.AXIS);
            // Steps perpendicular to the portal plane: an X-axis portal runs east–west, so the
            // candidates lie south and north of it.
            Direction normal = axis == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;
            for (Direction side : new Direction[]{normal, normal.getOpposite()}) {
                // The first spot 2 to 4 blocks out, on either side, with two air blocks above a
                // non-air floor is used, centred by adding 0.5.
                for (int distance = 2; distance <= 4; distance++) {
                    BlockPos candidate = feet.relative(side, distance);
                    if (level.getBlockState(candidate).isAir() && level.getBlockState(candidate.above()).isAir() && !level.getBlockState(candidate.below()).isAir()) {
                        return new TerminalWorldData.Home(candidate.getX() + 0.5, candidate.getY(), candidate.getZ() + 0.5, player.getYRot(), player.getXRot());
                    }
                }
            }
        }
        return new TerminalWorldData.Home(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
    }

    public static boolean installLobbyReturnPortal(ServerLevel level) {
        // Build the frame only into loaded, empty space, then light it.
        Frame frame = new Frame(RETURN_FRAME, Direction.Axis.X, FRAME_WIDTH);
        // An already complete frame skips building and is only relit.
        boolean existing = isFrame(level, frame);
        if (!existing) {
            // All 16 positions are checked before any block is placed, so an unloaded or occupied
            // cell leaves the world unchanged.
            for (int x = 0; x < FRAME_WIDTH; x++) {
                for (int y = 0; y < FRAME_WIDTH; y++) {
                    BlockPos pos = frame.position(x, y);
                    if (!level.hasChunkAt(pos) || !level.getBlockState(pos).isAir()) {
                        return false;
                    }
                }
            }
            for (int x = 0; x < FRAME_WIDTH; x++) {
                for (int y = 0; y < FRAME_WIDTH; y++) {
                    if (x == 0 || x == FRAME_WIDTH - 1 || y == 0 || y == FRAME_WIDTH - 1) {
                        level.setBlock(frame.position(x, y), GeneratedMod.TROLLEY_BLOCK.get().defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
        }
        // Confirms that the frame just built, or the one already there, passes the same check used
        // for ignition.
        if (!isFrame(level, frame)) {
            return false;
        }
        fillPortal(level, frame);
        // Fill any missing floor tiles in front of the return portal.
        for (int x = 9; x <= 15; x++) {
            for (int z = 1; z <= 3; z++) {
                BlockPos tile = new BlockPos(x, 0, z);
                if (level.getBlockState(tile).isAir()) {
                    level.setBlock(tile, Blocks.SMOOTH_STONE.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
        return true;
    }
}
