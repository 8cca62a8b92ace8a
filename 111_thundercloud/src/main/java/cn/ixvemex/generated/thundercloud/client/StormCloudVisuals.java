/*
 * Draws nearby thunder clouds in two render stages of each frame. After cutout blocks it draws the
 * solid bodies of clouds whose animation is solid. After weather it draws the remaining bodies,
 * the translucent fringes, and the eye and arc glow. Candidate entities are queried and sorted
 * once per game tick. The culled, budget-limited visible list is rebuilt only when level, config,
 * tick, partial tick, camera or frustum change, so both stages of a frame normally share it.
 * Meshes are cached per cloud, detail and radius, and render state changed for drawing is restored
 * in a finally block.
 */
package cn.ixvemex.generated.thundercloud.client;

import cn.ixvemex.generated.thundercloud.animation.CloudLifecycle;
import cn.ixvemex.generated.thundercloud.config.CloudTypeSpec;
import cn.ixvemex.generated.thundercloud.config.StormConfig;
import cn.ixvemex.generated.thundercloud.config.StormConfigManager;
import cn.ixvemex.generated.thundercloud.entity.ThunderCloudCoreEntity;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

public final class StormCloudVisuals {
    /**
     * Upper bound on the configured total budget: a budgetTotal of 5000 becomes 2048, and a
     * negative value becomes 0, which disables drawing.
     */
    private static final int HARD_GLOBAL_MAX = 2048;
    /**
     * Cap on the visible list that applies even when budget remains.
     */
    private static final int MAX_CLOUDS = 16;
    /**
     * One buffer source shared by every pass, backed by a builder of initial capacity 1 << 21 =
     * 2,097,152.
     */
    private static final MultiBufferSource.BufferSource BUFFERS =
            MultiBufferSource.m_109898_(new BufferBuilder(1 << 21));
    /**
     * Meshes keyed by cloud, detail and radius. Cleared when the config object changes or the
     * level has no clouds, and pruned every 20 ticks to the keys in ACTIVE_MESHES.
     */
    private static final Map<MeshKey, VortexCloudMesh> MESHES = new HashMap<>();
    /**
     * Config instance the cached meshes were built from, compared by identity.
     */
    private static StormConfig flowConfig;
    /**
     * Nearby entities, nearest storm center first; refilled only when queryLevel or queryGameTime
     * differ from the current level and tick.
     */
    private static final List<ThunderCloudCoreEntity> QUERY_CACHE = new ArrayList<>();
    private static final List<VisibleCloud> VISIBLE_CLOUDS = new ArrayList<>(MAX_CLOUDS);
    private static final Set<MeshKey> ACTIVE_MESHES = new HashSet<>();
    private static net.minecraft.client.multiplayer.ClientLevel queryLevel;
    /**
     * Long.MIN_VALUE never equals a real game time, so the first call always queries.
     */
    private static long queryGameTime = Long.MIN_VALUE;

    /**
     * Inputs the visible list was last built from; the list is reused only when every one matches
     * and visibleCacheValid is set.
     */
    private static net.minecraft.client.multiplayer.ClientLevel visibleLevel; private static StormConfig visibleConfig; private static long visibleGameTime = Long.MIN_VALUE;
    private static float visiblePartial = Float.NaN; private static Vec3 visibleCamera; private static Frustum visibleFrustum;
    /**
     * Cleared whenever the config object changes or the level has no clouds, forcing the next call
     * to rebuild.
     */
    private static boolean visibleCacheValid;
    private StormCloudVisuals() {
    }
    /**
     * Acts only in the two stages it draws in, and does nothing while either client field it reads
     * is null.
     */
    public static void onRenderStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS
                && event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }
        renderAll(mc.f_91073_, event);
    }
    private static void renderAll(net.minecraft.client.multiplayer.ClientLevel level, RenderLevelStageEvent event) {
        if (!ThunderCloudCoreEntity.hasClouds(level)) {
            // With no clouds in the level every cache is dropped, so stale meshes are not kept
            // until clouds return.
            visibleCacheValid = false; QUERY_CACHE.clear(); VISIBLE_CLOUDS.clear(); ACTIVE_MESHES.clear(); MESHES.clear(); queryLevel = null; queryGameTime = Long.MIN_VALUE;
            return;
        }
        StormConfig config = StormConfigManager.get();
        StormConfig.RenderOptions options = config.render;
        int budget = Math.max(0, Math.min(options.budgetTotal, HARD_GLOBAL_MAX));
        if (budget == 0) return;
        if (flowConfig != config) { MESHES.clear(); flowConfig = config; visibleCacheValid = false; }
        Vec3 camera = event.getCamera().m_90583_();
        Frustum frustum = event.getFrustum();
        // Render distance is clamped to 32..512, so a configured 1000 becomes 512.
        double maxDistance = Math.max(32.0, Math.min(512.0, options.maxRenderDistance));
        long gameTime = level.m_46467_(); float partialTick = event.getPartialTick();
        // The entity search is done once per tick. Its box reaches 160 blocks beyond maxDistance
        // because the later distance test uses getStormCenter rather than the entity's box.
        if (queryLevel != level || queryGameTime != gameTime) {
            QUERY_CACHE.clear();
            QUERY_CACHE.addAll(level.m_45976_(ThunderCloudCoreEntity.class,
                    new AABB(camera, camera).m_82400_(maxDistance + 160.0)));
            // Nearest first, so that when MAX_CLOUDS or the budget runs out the kept clouds are
            // the closest. The order uses the camera of the first call in the tick.
            QUERY_CACHE.sort(Comparator.comparingDouble(cloud -> cloud.getStormCenter().m_82557_(camera)));
            queryLevel = level; queryGameTime = gameTime;
        }
        List<VisibleCloud> clouds = VISIBLE_CLOUDS; Set<MeshKey> activeMeshes = ACTIVE_MESHES;
        // Both render stages of a frame share the same visible set when nothing affecting culling changed.
        boolean reuseVisible = visibleCacheValid && visibleLevel == level && visibleConfig == config
                && visibleGameTime == gameTime && Float.compare(visiblePartial, partialTick) == 0
                && visibleCamera != null && visibleCamera.equals(camera) && visibleFrustum == frustum;
        if (!reuseVisible) {
            List<ThunderCloudCoreEntity> candidates = QUERY_CACHE; clouds.clear(); activeMeshes.clear();
            for (ThunderCloudCoreEntity cloud : candidates) {
                // The break relies on the sort: every later candidate is farther.
                if (clouds.size() >= MAX_CLOUDS || budget <= 0) break;
                CloudLifecycle.Frame animation = cloud.getAnimationFrame(partialTick);
                if (!animation.visible()) continue;
                CloudTypeSpec spec = cloud.getVisualSpec(); Vec3 center = cloud.getStormCenter();
                double distance = Math.sqrt(center.m_82557_(camera));
                if (distance > maxDistance) continue;
                // Culling box half-sizes: radius 100 and thickness 10 give 123 horizontally and 18
                // vertically.
                double extent = spec.clampedRadius() * 1.23, vertical = spec.clampedThickness() * 1.5 + 3.0;
                if (frustum != null && !frustum.m_113029_(new AABB(center.f_82479_ - extent, center.f_82480_ - vertical,
                        center.f_82481_ - extent, center.f_82479_ + extent, center.f_82480_ + vertical,
                        center.f_82481_ + extent))) continue;
                // Each cloud takes its per-cloud share from what remains. With a budget of 2048
                // and 600 per cloud, four clouds receive 600, 600, 600 and 248, and the loop then
                // stops.
                int count = Math.min(budget, spec.clampedBudget(options.budgetPerCloud));
                if (count == 0) continue;
                // The fade is AlphaBaker.smoothstep with edges maxDistance and 0.76 × maxDistance;
                // for maxDistance 256 these are 256 and 194.56. Clouds whose fade is below 0.004
                // are skipped.
                double fade = AlphaBaker.smoothstep(maxDistance, maxDistance * 0.76, distance);
                if (fade < 0.004) continue;
                // XOR of the two UUID halves gives each entity a seed that stays the same across
                // frames, so its patterns do not jump.
                long seed = cloud.m_20148_().getMostSignificantBits() ^ cloud.m_20148_().getLeastSignificantBits();
                VortexCloudMesh.Detail detail = detailFor(distance, spec.clampedRadius());
                MeshKey meshKey = new MeshKey(cloud.m_20148_(), detail, spec.clampedRadius());
                // Recording the key here keeps its mesh out of the 20-tick pruning.
                activeMeshes.add(meshKey);
                // A shape is built only for non-steady frames, because VisibleCloud.consumer wraps
                // the target only then.
                CloudAnimationShape shape = animation.steady() ? null
                        : new CloudAnimationShape(animation, spec.clampedRadius(), spec.clampedThickness(), seed);
                clouds.add(new VisibleCloud(spec, center, fade, seed, animation, meshKey, detail, shape));
                budget -= count;
            }
            visibleLevel = level; visibleConfig = config; visibleGameTime = gameTime;
            visiblePartial = partialTick; visibleCamera = camera; visibleFrustum = frustum; visibleCacheValid = true;
        }
        // Pruning runs only in the cutout stage and only on ticks divisible by 20. It keeps the
        // meshes used by the most recent visible list.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS && level.m_46467_() % 20L == 0L) {
            MESHES.keySet().removeIf(key -> !activeMeshes.contains(key));
        }
        if (clouds.isEmpty()) return;
        // Prepared before any CloudMaterialAtlas render type is requested below.
        CloudMaterialAtlas.prepare();
        PoseStack modelView = RenderSystem.getModelViewStack();
        // Projection, vertex sorting and a copy of the shader color are saved so the finally block
        // can put them back even if drawing throws.
        Matrix4f previousProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting previousSorting = RenderSystem.getVertexSorting();
        float[] previousColor = RenderSystem.getShaderColor().clone();
        // The pushed model-view is loaded from the event pose and the event projection is
        // installed, so vertices can be given relative to the camera with an identity matrix.
        modelView.m_85836_();
        try {
            modelView.m_166856_();
            modelView.m_252931_(event.getPoseStack().m_85850_().m_252922_());
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(event.getProjectionMatrix(),
                    com.mojang.blaze3d.vertex.VertexSorting.f_276450_);
            RenderSystem.setShaderColor(1, 1, 1, 1);
            // Identity matrix, because each draw call already receives the center minus the camera
            // position as its offset.
            Matrix4f matrix = new Matrix4f();
            // Animation time in seconds at 20 ticks per second: game time 24000 with partial 0.5
            // gives 1200.025.
            double seconds = (level.m_46467_() + event.getPartialTick()) / 20.0;
            if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) {
                VertexConsumer solid = BUFFERS.m_6299_(CloudMaterialAtlas.solidType());
                for (VisibleCloud cloud : clouds) {
                    if (!cloud.animation.solid()) continue;
                    meshFor(cloud).drawSolid(cloud.consumer(solid, camera), matrix,
                            cloud.center.f_82479_ - camera.f_82479_, cloud.center.f_82480_ - camera.f_82480_,
                            cloud.center.f_82481_ - camera.f_82481_, seconds, cloud.seed);
                }
                BUFFERS.m_109911_();
            } else {
                VertexConsumer fringe = BUFFERS.m_6299_(CloudMaterialAtlas.type(false));
                for (VisibleCloud cloud : clouds) {
                    VortexCloudMesh mesh = meshFor(cloud);
                    VertexConsumer animated = cloud.consumer(fringe, camera);
                    if (!cloud.animation.solid()) {
                        mesh.drawSolid(animated, matrix, cloud.center.f_82479_ - camera.f_82479_,
                                cloud.center.f_82480_ - camera.f_82480_, cloud.center.f_82481_ - camera.f_82481_,
                                seconds, cloud.seed);
                    }
                    mesh.drawFringe(animated, matrix,
                            cloud.center.f_82479_ - camera.f_82479_, cloud.center.f_82480_ - camera.f_82480_,
                            cloud.center.f_82481_ - camera.f_82481_, seconds, cloud.seed, cloud.fade);
                }
                BUFFERS.m_109911_();
                VertexConsumer glow = BUFFERS.m_6299_(CloudMaterialAtlas.type(true));
                for (VisibleCloud cloud : clouds) {
                    // Glow strength is fade × smooth(formation) × (1 − smooth(dissipation)); below
                    // 0.02 the eye and arcs are skipped.
                    double energy = cloud.fade * CloudLifecycle.smooth(cloud.animation.formation())
                            * (1.0 - CloudLifecycle.smooth(cloud.animation.dissipation()));
                    if (energy < 0.02) continue;
                    VertexConsumer animated = cloud.consumer(glow, camera);
                    VortexCloudMesh mesh = meshFor(cloud);
                    StormEyeVisuals.draw(animated, matrix, cloud.spec, mesh.flow(), cloud.seed,
                            cloud.center.f_82479_ - camera.f_82479_, cloud.center.f_82480_ - camera.f_82480_,
                            cloud.center.f_82481_ - camera.f_82481_, seconds, energy, cloud.detail, camera.f_82480_);
                    StormArcVisuals.draw(animated, matrix, cloud.spec, mesh.flow(),
                            cloud.center.f_82479_ - camera.f_82479_, cloud.center.f_82480_ - camera.f_82480_,
                            cloud.center.f_82481_ - camera.f_82481_, cloud.seed, seconds, energy,
                            camera.f_82480_ >= cloud.center.f_82480_ ? 1 : -1);
                }
                BUFFERS.m_109911_();
            }
        } finally {
            // The pop matches the push before the try; the matrix is re-applied so later rendering
            // sees the previous model-view.
            modelView.m_85849_(); RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(previousProjection, previousSorting);
            RenderSystem.setShaderColor(previousColor[0], previousColor[1], previousColor[2], previousColor[3]);
        }
    }

    /**
     * Distance is measured in cloud radii, with radii under 16 treated as 16. Radius 100 at
     * distance 80 gives HIGH, at 150 gives MEDIUM and at 250 gives LOW; radius 5 at distance 20
     * gives 1.25, which is MEDIUM.
     */
    private static VortexCloudMesh.Detail detailFor(double distance, double radius) {
        double apparentDistance = distance / Math.max(16.0, radius);
        if (apparentDistance <= 1.0) return VortexCloudMesh.Detail.HIGH;
        if (apparentDistance <= 2.0) return VortexCloudMesh.Detail.MEDIUM;
        return VortexCloudMesh.Detail.LOW;
    }

    /**
     * Meshes are built on first use. Because the key holds detail and radius, a change in either
     * builds a new mesh, and the old one is pruned later.
     */
    private static VortexCloudMesh meshFor(VisibleCloud cloud) {
        return MESHES.computeIfAbsent(cloud.meshKey, ignored -> new VortexCloudMesh(cloud.spec, cloud.detail));
    }

    private record MeshKey(java.util.UUID cloudId, VortexCloudMesh.Detail detail, double radius) {}

    /**
     * Per-frame snapshot of one visible cloud, shared by both stages while the visible list is
     * reused.
     */
    private record VisibleCloud(CloudTypeSpec spec, Vec3 center, double fade, long seed,
            CloudLifecycle.Frame animation, MeshKey meshKey, VortexCloudMesh.Detail detail,
            CloudAnimationShape shape) {
        /**
         * Steady clouds write straight to the target. Others go through an AnimatedCloudConsumer
         * with the shape and the center's offset from the camera.
         */
        VertexConsumer consumer(VertexConsumer target, Vec3 camera) {
            return animation.steady() ? target
                    : new AnimatedCloudConsumer(target, shape,
                    center.f_82479_ - camera.f_82479_, center.f_82480_ - camera.f_82480_,
                    center.f_82481_ - camera.f_82481_);
        }
    }
}
