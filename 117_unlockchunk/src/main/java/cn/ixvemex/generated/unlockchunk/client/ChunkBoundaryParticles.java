/*
 * Draws particle fences around unlocked chunks in the overworld, running on every third client
 * tick. It takes the owned-chunk keys from ClientUnlocks and keeps those within 7 chunks of the
 * player whose chunk is loaded. It sorts them nearest first and outlines at most 32. Chunks in the
 * player's own set are gold and the rest are cyan, and sides touching any other owned chunk are
 * left open so joined land gets one outline. When the player is underground, the fence is drawn
 * around the player's height instead of at the ground. Logging out clears the ClientUnlocks cache.
 */
package cn.ixvemex.generated.unlockchunk.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.joml.Vector3f;

/** Client-only boundary particles for owned unlocked chunks. */
@EventBusSubscriber(modid = "unlockchunk", value = Dist.CLIENT)
public final class ChunkBoundaryParticles {
    private ChunkBoundaryParticles() {
    }

    /**
     * Dust colours and sizes: EDGE for fence lines, POST for corners, the DEEP variants for larger
     * underground line particles, and SPARK for occasional white specks.
     */
    private static final ParticleOptions OWN_EDGE = new DustParticleOptions(new Vector3f(1.0F, 0.80F, 0.20F), 1.30F);
    private static final ParticleOptions OWN_POST = new DustParticleOptions(new Vector3f(1.0F, 0.90F, 0.45F), 2.00F);
    private static final ParticleOptions SHARED_EDGE = new DustParticleOptions(new Vector3f(0.30F, 0.75F, 1.0F), 1.30F);
    private static final ParticleOptions SHARED_POST = new DustParticleOptions(new Vector3f(0.65F, 0.90F, 1.0F), 2.00F);
    private static final ParticleOptions OWN_EDGE_DEEP = new DustParticleOptions(new Vector3f(1.0F, 0.85F, 0.30F), 1.90F);
    private static final ParticleOptions SHARED_EDGE_DEEP = new DustParticleOptions(new Vector3f(0.40F, 0.80F, 1.0F), 1.90F);
    private static final ParticleOptions SPARK = new DustParticleOptions(new Vector3f(1.0F, 1.0F, 1.0F), 0.70F);

    /**
     * This is a square (Chebyshev) radius, so up to a 15 by 15 area of chunks is considered.
     */
    private static final int VIEW_CHUNK_RADIUS = 7;
    private static final int MAX_CHUNKS = 32;
    private static final int EVERY_N_TICKS = 3;
    /**
     * Blocks between fence particles along an edge; drawEdge rounds the step count up.
     */
    private static final int EDGE_STEP = 4;
    /** How far below the surface the player must be to count as underground. */
    private static final double UNDERGROUND_DEPTH = 3.0;

    private static int tickCounter;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // With EVERY_N_TICKS at 3, drawing happens on counter values 3, 6, 9 and so on.
        if (++tickCounter % EVERY_N_TICKS != 0) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        LocalPlayer player = mc.player;
        if (level == null || player == null || mc.isPaused()) {
            return;
        }
        if (level.dimension() != Level.OVERWORLD) {
            return;
        }
        Set<Long> owned = ClientUnlocks.snapshotAll();
        if (owned.isEmpty()) {
            return;
        }
        Set<Long> mine = ClientUnlocks.snapshotMine();
        ChunkPos center = player.chunkPosition();

        List<ChunkPos> visible = new ArrayList<>();
        for (long key : owned) {
            ChunkPos chunk = new ChunkPos(key);
            int distance = Math.max(Math.abs(chunk.x - center.x), Math.abs(chunk.z - center.z));
            // Chunks that are not loaded are skipped because their heightmap cannot give a ground
            // height.
            if (distance <= VIEW_CHUNK_RADIUS && level.hasChunk(chunk.x, chunk.z)) {
                visible.add(chunk);
            }
        }
        if (visible.isEmpty()) {
            return;
        }
        // Sorts by squared distance, so the 32-chunk cap keeps the nearest ones. For example, a
        // chunk 3 east and 4 south scores 25.
        visible.sort(Comparator.comparingInt(chunk -> {
            int dx = chunk.x - center.x;
            int dz = chunk.z - center.z;
            return dx * dx + dz * dz;
        }));

        // One anchor height and pulse phase shared by every chunk drawn this tick.
        boolean underground = isUnderground(level, player);
        double anchorY = clampY(level, player.getY());
        // The pulse flips every 12 game ticks, so game time 0 to 11 is one phase and 12 to 23 the
        // other. At one draw per 3 ticks, each phase lasts four draws.
        boolean pulse = (level.getGameTime() / 12L) % 2L == 0L;

        int limit = Math.min(visible.size(), MAX_CHUNKS);
        for (int i = 0; i < limit; i++) {
            drawChunkOutline(level, visible.get(i), owned, mine, pulse, underground, anchorY);
        }
    }

    /**
     * Counts as underground only when the player is more than 3 blocks below the MOTION_BLOCKING
     * height of their column. For example, with a surface of 70, Y 66.9 counts and Y 67 does not.
     */
    private static boolean isUnderground(ClientLevel level, LocalPlayer player) {
        int surface = level.getHeight(
                Heightmap.Types.MOTION_BLOCKING,
                Mth.floor(player.getX()),
                Mth.floor(player.getZ()));
        return player.getY() < surface - UNDERGROUND_DEPTH;
    }

    private static void drawChunkOutline(ClientLevel level, ChunkPos chunk, Set<Long> owned,
                                         Set<Long> mine, boolean pulse, boolean underground,
                                         double anchorY) {
        // Own land = gold; land owned by others = cyan. Edges facing another
        // owned chunk are skipped, so connected land gets a single outline.
        boolean isMine = mine.contains(chunk.toLong());
        ParticleOptions edge = underground
                ? (isMine ? OWN_EDGE_DEEP : SHARED_EDGE_DEEP)
                : (isMine ? OWN_EDGE : SHARED_EDGE);
        ParticleOptions post = isMine ? OWN_POST : SHARED_POST;
        int minX = chunk.getMinBlockX();
        int maxX = chunk.getMaxBlockX();
        int minZ = chunk.getMinBlockZ();
        int maxZ = chunk.getMaxBlockZ();
        // A side is drawn only when the neighbour is absent from the set of all owned chunks. So a
        // border between my land and another player's land is open too.
        boolean north = !owned.contains(ChunkPos.asLong(chunk.x, chunk.z - 1));
        boolean south = !owned.contains(ChunkPos.asLong(chunk.x, chunk.z + 1));
        boolean west = !owned.contains(ChunkPos.asLong(chunk.x - 1, chunk.z));
        boolean east = !owned.contains(ChunkPos.asLong(chunk.x + 1, chunk.z));

        if (north) {
            // maxZ is the last block inside the chunk, so maxZ + 0.95 and minZ + 0.05 both sit
            // just inside the chunk border. The line runs from minX + 0.5 to maxX + 0.5.
            drawEdge(level, edge, minX + 0.5, minZ + 0.05, maxX + 0.5, minZ + 0.05, pulse, underground, anchorY);
        }
        if (south) {
            drawEdge(level, edge, minX + 0.5, maxZ + 0.95, maxX + 0.5, maxZ + 0.95, pulse, underground, anchorY);
        }
        if (west) {
            drawEdge(level, edge, minX + 0.05, minZ + 0.5, minX + 0.05, maxZ + 0.5, pulse, underground, anchorY);
        }
        if (east) {
            drawEdge(level, edge, maxX + 0.95, minZ + 0.5, maxX + 0.95, maxZ + 0.5, pulse, underground, anchorY);
        }

        // A corner gets a post when either side meeting there is exposed. For example, a chunk
        // open only to the north gets posts at its north-west and north-east corners.
        if (north || west) {
            drawPost(level, post, minX + 0.10, minZ + 0.10, isMine, underground, anchorY);
        }
        if (north || east) {
            drawPost(level, post, maxX + 0.90, minZ + 0.10, isMine, underground, anchorY);
        }
        if (south || west) {
            drawPost(level, post, minX + 0.10, maxZ + 0.90, isMine, underground, anchorY);
        }
        if (south || east) {
            drawPost(level, post, maxX + 0.90, maxZ + 0.90, isMine, underground, anchorY);
        }
    }

    /**
     * Spreads particles evenly between the two endpoints, with random jitter. A 15-block edge
     * gives ceil(15 / 4) = 4 steps, which is 5 points 3.75 blocks apart, since i runs from 0 to
     * steps inclusive.
     */
    private static void drawEdge(ClientLevel level, ParticleOptions edge,
                                 double x0, double z0, double x1, double z1,
                                 boolean pulse, boolean underground, double anchorY) {
        double dx = x1 - x0;
        double dz = z1 - z0;
        double length = Math.sqrt(dx * dx + dz * dz);
        int steps = Math.max(1, Mth.ceil(length / EDGE_STEP));
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            double x = x0 + dx * t + jitter(level);
            double z = z0 + dz * t + jitter(level);
            if (underground) {
                // Underground the fence floats around the player's height
                // instead of sitting on the surface.
                level.addParticle(edge, x, clampY(level, anchorY - 1.2), z, 0, 0, 0);
                level.addParticle(edge, x, clampY(level, anchorY + 0.8), z, 0, 0, 0);
                if (i % 2 == 0) {
                    double ry = anchorY + (pulse ? 2.8 : 2.0);
                    level.addParticle(edge, x, clampY(level, ry), z, 0, 0.006, 0);
                }
                // On average one point in eight also gets a spark.
                if (level.random.nextInt(8) == 0) {
                    level.addParticle(SPARK, x, clampY(level, anchorY + 3.4), z, 0, 0.02, 0);
                }
            } else {
                // This is the MOTION_BLOCKING height of the column, so particles sit just above
                // the top blocking block.
                int y = groundY(level, x, z);
                // Line at ground level, with rising particles above it.
                level.addParticle(edge, x, y + 0.12, z, 0, 0, 0);
                if (i % 2 == 0) {
                    double rise = pulse ? 1.20 : 0.75;
                    level.addParticle(edge, x, y + rise, z, 0, 0.008, 0);
                }
                if (level.random.nextInt(8) == 0) {
                    level.addParticle(SPARK, x, y + 1.55, z, 0, 0.025, 0);
                }
            }
        }
    }

    /**
     * Underground, a post is a column of five particles at anchor -6, -3, 0, +3 and +6. Above
     * ground, it is three particles at 0.25, 1.15 and 2.05 with faster upward drift the higher
     * they are. Only the player's own land gets the topping spark.
     */
    private static void drawPost(ClientLevel level, ParticleOptions post, double x, double z,
                                 boolean isMine, boolean underground, double anchorY) {
        if (underground) {
            for (int k = -2; k <= 2; k++) {
                level.addParticle(post, x, clampY(level, anchorY + k * 3.0), z, 0, 0.006, 0);
            }
            if (isMine) {
                level.addParticle(SPARK, x, clampY(level, anchorY + 7.0), z, 0, 0.025, 0);
            }
            return;
        }
        int y = groundY(level, x, z);
        level.addParticle(post, x, y + 0.25, z, 0, 0.012, 0);
        level.addParticle(post, x, y + 1.15, z, 0, 0.016, 0);
        level.addParticle(post, x, y + 2.05, z, 0, 0.020, 0);
        if (isMine) {
            level.addParticle(SPARK, x, y + 2.80, z, 0, 0.025, 0);
        }
    }

    /** Surface Y of a world-space column from the MOTION_BLOCKING heightmap. */
    private static int groundY(ClientLevel level, double x, double z) {
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(x), Mth.floor(z));
    }

    /**
     * Keeps a Y one block inside the world's build limits, so particles near the bottom or top of
     * the world stay in range.
     */
    private static double clampY(ClientLevel level, double y) {
        return Mth.clamp(y, level.getMinBuildHeight() + 1.0, level.getMaxBuildHeight() - 1.0);
    }

    private static double jitter(ClientLevel level) {
        // Gives an offset in the range -0.11 to +0.11.
        return (level.random.nextDouble() - 0.5) * 0.22;
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientUnlocks.clear();
    }
}
