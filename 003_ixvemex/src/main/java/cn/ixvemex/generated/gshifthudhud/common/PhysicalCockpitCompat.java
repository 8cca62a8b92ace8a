/*
 * Finds, validates and removes physics sub-level structures that serve as cockpits.
 * findAimedStructure steps along the player's view ray through each server sub-level's padded
 * bounds and returns a block entity position from the nearest hit. validate scans that sub-level's
 * loaded chunks for exactly one linear seat and a cabin block entity, then asks the optional
 * display mod, through reflection, whether the seat lies inside the enclosure. seatWorldPose turns
 * the seat's plot coordinates into a world position and yaw, and the two removal helpers drop a
 * sub-level and process the removal right away.
 */
package cn.ixvemex.generated.gshifthudhud.common;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public final class PhysicalCockpitCompat {
    /**
     * Matched by class name against the block entity's class hierarchy, so the display mod is not
     * needed at compile time.
     */
    private static final String OMNI_CABIN_ENTITY = "dev.omnidisplay.CabinEntity";
    private static final String OMNI_TOPOLOGY = "dev.omnidisplay.ScreenTopologyCache";
    /**
     * With 0.25 steps over 12 blocks, the ray is sampled 49 times: at 0, 0.25, and so on up to
     * 12.0.
     */
    private static final double AIM_DISTANCE = 12.0D;
    private static final double AIM_STEP = 0.25D;

    private PhysicalCockpitCompat() {
    }

    /**
     * Returns null if there is no container, no structure is hit, or the hit structure's loaded
     * chunks hold no block entities. The result is the first block entity found in those chunks,
     * not the block the player looked at.
     */
    public static BlockPos findAimedStructure(ServerLevel level, Player player) {
        Vec3 start = player.getEyePosition();
        Vec3 direction = player.getLookAngle();
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            return null;
        }
        ServerSubLevel best = null;
        double bestDistance = Double.MAX_VALUE;
        for (SubLevel candidate : container.getAllSubLevels()) {
            // Client-side and already removed sub-levels are never candidates.
            if (!(candidate instanceof ServerSubLevel subLevel) || subLevel.isRemoved()) {
                continue;
            }
            var bounds = subLevel.boundingBox();
            // Padding each side by 0.35 makes every box at least 0.7 thick, which is wider than
            // one step, so the samples cannot skip over it.
            AABB aabb = new AABB(
                    bounds.minX(),
                    bounds.minY(),
                    bounds.minZ(),
                    bounds.maxX(),
                    bounds.maxY(),
                    bounds.maxZ()
            ).inflate(0.35D);
            // March along the view ray and keep the nearest structure hit
            for (double distance = 0.0D; distance <= AIM_DISTANCE; distance += AIM_STEP) {
                Vec3 point = start.add(direction.scale(distance));
                if (aabb.contains(point)) {
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = subLevel;
                    }
                    // Later samples only lie farther along the ray, so the first sample inside a
                    // box is that box's nearest distance.
                    break;
                }
            }
        }
        if (best == null) {
            return null;
        }
        return loadedChunks(best).stream()
                .flatMap(chunk -> chunk.getBlockEntitiesPos().stream())
                .findFirst()
                .orElse(null);
    }

    /**
     * The checks run in a fixed order, and the first failure decides the message. For example, two
     * seats and no display report multiple_seats.
     */
    public static Validation validate(ServerLevel level, BlockPos clickedPos) {
        SubLevel containing = Sable.HELPER.getContaining(level, clickedPos);
        if (!(containing instanceof ServerSubLevel subLevel)) {
            return Validation.failure("message.g_shift_hud_hud.not_physical_structure");
        }
        List<BlockPos> linearSeats = new ArrayList<>();
        BlockPos omniSeed = null;
        for (LevelChunk chunk : loadedChunks(subLevel)) {
            // Each position is copied, so the stored seats keep their values even if the scan
            // reuses a mutable position.
            chunk.findBlocks(state -> state.is(ModBlocks.LINEAR_SEAT.get()), (pos, state) -> linearSeats.add(pos.immutable()));
            for (BlockPos pos : chunk.getBlockEntitiesPos()) {
                BlockEntity blockEntity = chunk.getBlockEntity(pos);
                if (blockEntity != null && isOmniCabinEntity(blockEntity)) {
                    // If there are several cabin entities, the last one scanned becomes the seed.
                    omniSeed = pos.immutable();
                }
            }
        }
        if (linearSeats.isEmpty()) {
            return Validation.failure("message.g_shift_hud_hud.no_linear_seat");
        }
        if (linearSeats.size() > 1) {
            return Validation.failure("message.g_shift_hud_hud.multiple_seats");
        }
        BlockPos seatPos = linearSeats.getFirst();
        if (omniSeed == null) {
            return Validation.failure("message.g_shift_hud_hud.no_omni_display");
        }
        if (!seatInsideOmniEnclosure(subLevel.getLevel(), omniSeed, seatPos)) {
            return Validation.failure("message.g_shift_hud_hud.cockpit_not_closed");
        }
        // A null errorKey together with a set sub-level and seat marks success.
        return new Validation(subLevel, seatPos, null);
    }

    /**
     * Only chunks the plot currently has loaded are included, so blocks in unloaded parts of a
     * structure are never seen.
     */
    private static Collection<LevelChunk> loadedChunks(ServerSubLevel subLevel) {
        return subLevel.getPlot().getLoadedChunks().stream()
                .map(PlotChunkHolder::getChunk)
                .toList();
    }

    /**
     * Superclasses are checked as well, so subclasses of the cabin entity also count.
     */
    private static boolean isOmniCabinEntity(BlockEntity blockEntity) {
        Class<?> type = blockEntity.getClass();
        while (type != null) {
            if (OMNI_CABIN_ENTITY.equals(type.getName())) {
                return true;
            }
            type = type.getSuperclass();
        }
        return false;
    }

    // The display mod is optional, so its enclosure scan is reached through reflection
    private static boolean seatInsideOmniEnclosure(Level level, BlockPos omniSeed, BlockPos seatPos) {
        try {
            // Loaded without initialization. A ClassNotFoundException here means the display mod
            // is absent.
            Class<?> type = Class.forName(OMNI_TOPOLOGY, false, PhysicalCockpitCompat.class.getClassLoader());
            Method scan = type.getMethod("scan", Level.class, BlockPos.class);
            Object topology = scan.invoke(null, level, omniSeed);
            Method interior = topology.getClass().getMethod("interior");
            Set<?> cells = (Set<?>) interior.invoke(topology);
            for (Object cell : cells) {
                Class<?> cellType = cell.getClass();
                int x = (int) cellType.getMethod("x").invoke(cell);
                int y = (int) cellType.getMethod("y").invoke(cell);
                int z = (int) cellType.getMethod("z").invoke(cell);
                // The interior may hold the seat's own cell or the cell just above it. For
                // example, a seat at (3,5,7) matches interior cell (3,6,7).
                if (seatPos.getX() == x && (seatPos.getY() == y || seatPos.getY() + 1 == y) && seatPos.getZ() == z) {
                    return true;
                }
            }
            return false;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            return false;
        }
    }

    public static void removeAfterSummon(ServerLevel level, ServerSubLevel subLevel) {
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        // Does nothing if the sub-level has already been removed.
        if (container != null && !subLevel.isRemoved()) {
            container.removeSubLevel(subLevel, SubLevelRemovalReason.REMOVED);
            // Processing the queue at once makes the removal take effect now instead of at a later
            // pass.
            container.processSubLevelRemovals();
        }
    }

    /**
     * An unknown or already removed id is ignored.
     */
    public static void removeLegacyCockpit(ServerLevel level, UUID subLevelId) {
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            return;
        }
        SubLevel subLevel = container.getSubLevel(subLevelId);
        if (subLevel != null && !subLevel.isRemoved()) {
            container.removeSubLevel(subLevel, SubLevelRemovalReason.REMOVED);
            container.processSubLevelRemovals();
        }
    }

    public static Vec3Data seatWorldPose(ServerSubLevel subLevel, BlockPos seatPos) {
        // Places the rider at the horizontal centre of the seat block and 0.8 above its base, then
        // maps that point through the sub-level's pose.
        Vector3d local = new Vector3d(seatPos.getX() + 0.5D, seatPos.getY() + 0.8D, seatPos.getZ() + 0.5D);
        Vector3d world = subLevel.logicalPose().transformPosition(local, new Vector3d());
        Direction facing = subLevel.getLevel().getBlockState(seatPos).getValue(LinearSeatBlock.FACING);
        // Only the horizontal facing is used, so the resulting yaw ignores pitch.
        Vector3d localForward = new Vector3d(facing.getStepX(), 0.0D, facing.getStepZ());
        Vector3d worldForward = subLevel.logicalPose().orientation().transform(localForward);
        // With no rotation, a seat facing south (0,0,1) gives atan2(0,1) = 0°, and one facing east
        // (1,0,0) gives atan2(-1,0) = -90°.
        float yaw = (float) Math.toDegrees(Math.atan2(-worldForward.x, worldForward.z));
        return new Vec3Data(world.x, world.y, world.z, yaw);
    }

    public record Vec3Data(double x, double y, double z, float yaw) {
    }

    public record Validation(ServerSubLevel subLevel, BlockPos seatPos, String errorKey) {
        static Validation failure(String errorKey) {
            return new Validation(null, null, errorKey);
        }

        public boolean valid() {
            // A failure carries only an errorKey, so both fields being set is what marks a usable
            // result.
            return subLevel != null && seatPos != null;
        }
    }
}
