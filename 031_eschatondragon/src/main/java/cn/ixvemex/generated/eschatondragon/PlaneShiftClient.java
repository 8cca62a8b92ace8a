package cn.ixvemex.generated.eschatondragon;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Client side of the plane shift. While a player has PLANE_SHIFT this samples their
 * position into a short recent-history deque (newest first), and the local camera mode is
 * managed while the local player is inside blocks.
 */
@EventBusSubscriber(modid = "eschaton_dragon", value = Dist.CLIENT)
public final class PlaneShiftClient {
    /** 记录的相机模式 — 第一人称且身处方块内时切回它。 */
    private static CameraType preferred = CameraType.FIRST_PERSON;

    /**
     * Squared-distance threshold: a new sample is added only once the player has moved at least
     * 0.22 blocks from the newest sample.
     */
    private static final double TRAIL_MIN_STEP = 0.22;
    private static final int TRAIL_MAX_SAMPLES = 28;
    /**
     * A sample older than 44 ticks is pruned; a full deque of 28 samples drops its oldest first.
     */
    public static final int TRAIL_LIFE_TICKS = 44;

    /** A sampled position; {@code born} is the game time it was taken. */
    public record TrailSample(double x, double y, double z, long born) {
    }

    /**
     * Keyed by UUID so the trails of other players are kept too; client-only, and not cleared on
     * level change except by ageing.
     */
    private static final Map<UUID, Deque<TrailSample>> TRAILS = new HashMap<>();

    @Nullable
    public static Deque<TrailSample> trail(UUID playerId) {
        return TRAILS.get(playerId);
    }

    /**
     * Runs before each frame. Without the shift, or outside first person, the current
     * camera mode is remembered. In first person while shifting, if the player's bounding
     * box overlaps blocks, the remembered mode is restored.
     */
    @SubscribeEvent
    public static void beforeFrame(RenderFrameEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            return;
        }
        CameraType current = mc.options.getCameraType();
        if (!mc.player.hasEffect(GeneratedMod.PLANE_SHIFT)) {
            // Remembers the last mode chosen outside the shift or outside first person; first
            // person is what the restore switches away from.
            preferred = current;
            return;
        }
        if (current != CameraType.FIRST_PERSON) {
            preferred = current;
            return;
        }
        boolean insideBlock = !mc.level.noCollision(
                mc.player, mc.player.getBoundingBox());
        // Leaves first person only when a non-first-person mode was remembered; if the player
        // never left first person, nothing changes.
        if (insideBlock && preferred != CameraType.FIRST_PERSON) {
            mc.options.setCameraType(preferred);
        }
    }

    @SubscribeEvent
    public static void clientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        long now = mc.level.getGameTime();
        // Drop samples older than the trail lifetime, and empty trails.
        var it = TRAILS.entrySet().iterator();
        while (it.hasNext()) {
            Deque<TrailSample> samples = it.next().getValue();
            // The deque is newest first, so the oldest samples are at the tail and pruning stops
            // at the first young one.
            while (!samples.isEmpty() && now - samples.peekLast().born() > TRAIL_LIFE_TICKS) {
                samples.removeLast();
            }
            if (samples.isEmpty()) {
                // Empty deques are dropped so players who left or stopped shifting free their
                // entry; the iterator's remove avoids a concurrent modification.
                it.remove();
            }
        }
        // Sample every player that currently has the shift (local + other players).
        for (Player player : mc.level.players()) {
            if (!player.hasEffect(GeneratedMod.PLANE_SHIFT)) {
                continue;
            }
            Deque<TrailSample> samples = TRAILS.computeIfAbsent(player.getUUID(), k -> new ArrayDeque<>());
            TrailSample head = samples.peekFirst();
            if (head != null) {
                double dx = player.getX() - head.x();
                double dy = player.getY() - head.y();
                double dz = player.getZ() - head.z();
                if (dx * dx + dy * dy + dz * dz < TRAIL_MIN_STEP * TRAIL_MIN_STEP) {
                    continue;
                }
            }
            // Samples use the level game time, the same clock the pruning compares against.
            samples.addFirst(new TrailSample(player.getX(), player.getY(), player.getZ(), now));
            while (samples.size() > TRAIL_MAX_SAMPLES) {
                samples.removeLast();
            }
        }
    }

    private PlaneShiftClient() {
    }
}
