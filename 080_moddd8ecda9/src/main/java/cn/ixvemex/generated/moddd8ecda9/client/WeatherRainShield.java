package cn.ixvemex.generated.moddd8ecda9.client;

import cn.ixvemex.generated.moddd8ecda9.GeneratedMod;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-only helper that keeps rain off entities.
 *
 * <p>Each frame ({@link #beginFrame}) we snapshot the bounding boxes of nearby
 * entities into a horizontal-cell hash grid, so the per-vertex queries are a
 * single hash lookup instead of an entity scan. {@link #vertex} lifts rain
 * vertices that fall under a box to just above its top and spawns a landing
 * splash there, at most one per grid cell per interval.
 */
public final class WeatherRainShield {

    private static final Logger LOGGER = LoggerFactory.getLogger(GeneratedMod.MOD_ID);

    /** Half the size of the cube around the camera that is searched for entities. */
    private static final double QUERY_HALF_SPAN = 32.0;

    private static final Map<Long, List<AABB>> BOXES = new HashMap<>();
    private static boolean boxesEmpty = true;

    private static boolean announced = false;

    private static double camX;
    private static double camY;
    private static double camZ;

    /** Per-cell game time of the last emitted landing splash. */
    private static final Map<Long, Long> LAST_SPLASH = new HashMap<>();
    /**
     * Minimum ticks between two splashes at the same horizontal cell. Shrinks
     * with the rain level in {@link #beginFrame}.
     */
    private static int splashIntervalTicks = 9;
    private static final int MAX_SPLASH_CACHE = 4096;

    private WeatherRainShield() {
    }

    /** Rebuilds the box grid around the camera. */
    public static void beginFrame(Minecraft mc, double cameraX, double cameraY, double cameraZ) {
        camX = cameraX;
        camY = cameraY;
        camZ = cameraZ;

        ClientLevel level = mc.f_91073_;
        if (level == null) {
            BOXES.clear();
            boxesEmpty = true;
            return;
        }

        BOXES.clear();
        boxesEmpty = true;

        // One query over the camera range. In first person the camera entity
        // is left out so rain is not lifted over the viewer's own head.
        Entity excluded = mc.f_91066_.m_92176_().m_90612_() ? mc.m_91288_() : null;
        // A zero-size box at the camera inflated by 32 on every axis gives a 64-block cube.
        AABB queryRange = new AABB(cameraX, cameraY, cameraZ, cameraX, cameraY, cameraZ)
                .m_82400_(QUERY_HALF_SPAN);
        List<Entity> entities = level.m_6249_(excluded, queryRange,
                WeatherRainShield::blocksWeather);
        for (Entity entity : entities) {
            // Entities flagged removed are skipped so stale boxes from despawning entities do not
            // lift rain.
            if (entity.m_213877_()) {
                continue;
            }
            addBox(entity.m_20191_());
        }
        // Cached so the per-vertex path can skip all map lookups when nothing blocks rain.
        boxesEmpty = BOXES.isEmpty();

        // Heavier rain means shorter intervals, never below 3 ticks.
        float rainLevel = Math.max(level.m_46722_(1.0F), 0.01F);
        // With full rain (1.0) this gives ceil(8.82) = 9 ticks; at 0.5 it gives 36; the 0.01 floor
        // keeps a dry level from dividing by zero.
        splashIntervalTicks = Math.max(3,
                (int) Math.ceil(882.0 / (100.0 * rainLevel * rainLevel)));

        // The splash cache is wiped wholesale rather than trimmed once it passes 4096 cells, so a
        // few splashes may repeat early after a clear.
        if (LAST_SPLASH.size() > MAX_SPLASH_CACHE) {
            LAST_SPLASH.clear();
        }
    }

    /**
     * Entities filtered by the first check, and any with zero width or height, never enter the
     * grid.
     */
    public static boolean blocksWeather(Entity entity) {
        if (entity.m_5833_()) {
            return false;
        }
        return entity.m_20205_() > 0.0F && entity.m_20206_() > 0.0F;
    }

    /**
     * Called per rain vertex. Lifts the vertex to just above the highest
     * blocking box over it and emits a landing splash there.
     */
    public static VertexConsumer vertex(BufferBuilder buffer, double relX, double relY, double relZ) {
        // Logged once, on the first rain vertex, to show the vertex hook is active.
        if (!announced) {
            announced = true;
            LOGGER.info("[" + GeneratedMod.MOD_ID
                    + "] 雨丝顶点钩子已生效，降水面片将在实体头顶被钳住。");
        }
        // Coordinates arrive camera-relative; the grid is keyed in world space, so the camera
        // offset is added before lookup and removed after.
        if (!boxesEmpty) {
            double wx = relX + camX;
            double wz = relZ + camZ;
            double top = blockTopAt(wx, relY + camY, wz);
            if (top != Double.NEGATIVE_INFINITY) {
                // The 0.02 lift keeps the vertex just above the box top.
                relY = top + 0.02 - camY;
                spawnLandingSplash(wx, top, wz);
            }
        }
        return buffer.m_5483_(relX, relY, relZ);
    }

    /**
     * Emits a landing splash on top of a box, at most once per cell per
     * {@link #splashIntervalTicks}.
     */
    private static void spawnLandingSplash(double wx, double topY, double wz) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) {
            return;
        }
        long key = cellKey(wx, wz);
        long now = level.m_46467_();
        Long last = LAST_SPLASH.get(key);
        // Game time is compared per cell, so every vertex in one column shares a single splash
        // budget per interval.
        if (last != null && now - last < splashIntervalTicks) {
            return;
        }
        LAST_SPLASH.put(key, now);
        level.m_7106_(ParticleTypes.f_123769_, wx, topY + 0.06, wz, 0.0, 0.1, 0.0);
    }

    /** True if the point lies inside any blocking box of its cell. */
    public static boolean blocksPoint(double wx, double wy, double wz) {
        if (boxesEmpty) {
            return false;
        }
        List<AABB> list = BOXES.get(cellKey(wx, wz));
        if (list == null) {
            return false;
        }
        for (AABB box : list) {
            // Horizontal edges are inclusive but the top is exclusive, so a point exactly on a box
            // top is not inside it.
            if (wx >= box.f_82288_ && wx <= box.f_82291_ && wz >= box.f_82290_ && wz <= box.f_82293_
                    && wy >= box.f_82289_ && wy < box.f_82292_) {
                return true;
            }
        }
        return false;
    }

    /**
     * Highest top of the boxes over the point's column whose top lies above
     * {@code wy}, or {@link Double#NEGATIVE_INFINITY} if there is none.
     */
    private static double blockTopAt(double wx, double wy, double wz) {
        List<AABB> list = BOXES.get(cellKey(wx, wz));
        if (list == null) {
            return Double.NEGATIVE_INFINITY;
        }
        double top = Double.NEGATIVE_INFINITY;
        for (AABB box : list) {
            // Only boxes whose top is above the vertex count; the box bottom is ignored, so rain
            // below a box is also lifted.
            if (wx >= box.f_82288_ && wx <= box.f_82291_ && wz >= box.f_82290_ && wz <= box.f_82293_
                    && wy < box.f_82292_) {
                top = Math.max(top, box.f_82292_);
            }
        }
        return top;
    }

    private static long cellKey(double wx, double wz) {
        // Floor of X in the high 32 bits and floor of Z in the low 32; the mask stops a negative Z
        // from sign-extending over X. For example X = 1, Z = -1 gives 0x00000001_FFFFFFFF.
        return (((long) Mth.m_14107_(wx)) << 32) | (Mth.m_14107_(wz) & 0xFFFFFFFFL);
    }

    private static void addBox(AABB box) {
        int minX = Mth.m_14107_(box.f_82288_);
        int maxX = Mth.m_14107_(box.f_82291_);
        int minZ = Mth.m_14107_(box.f_82290_);
        int maxZ = Mth.m_14107_(box.f_82293_);
        // A box is added to every unit cell its horizontal extent touches, so a 0.6-wide box
        // straddling a boundary lands in up to four cells and lookups only need the vertex's own
        // cell.
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                BOXES.computeIfAbsent(((long) x << 32) | (z & 0xFFFFFFFFL), k -> new ArrayList<>(2)).add(box);
            }
        }
    }
}
