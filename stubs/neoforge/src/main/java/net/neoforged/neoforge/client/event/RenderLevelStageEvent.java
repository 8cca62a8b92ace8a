// Stand-in for NeoForge's RenderLevelStageEvent: posted on the client at each stage of drawing the
// world, with that frame's matrices and camera.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.neoforged.bus.api.Event;
import org.joml.Matrix4f;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final Matrix4f modelViewMatrix;
    private final Matrix4f projectionMatrix;
    private final Camera camera;
    private final com.mojang.blaze3d.vertex.PoseStack poseStack;
    private final net.minecraft.client.DeltaTracker partialTick;

    public RenderLevelStageEvent(Stage stage, Matrix4f modelViewMatrix, Matrix4f projectionMatrix, Camera camera) {
        // This constructor gives a new, empty pose stack and a partial tick fixed at 1.0 for any
        // argument, while NeoForge passes the frame's own pose stack and delta tracker.
        this(stage, new com.mojang.blaze3d.vertex.PoseStack(), modelViewMatrix, projectionMatrix, runsNormally -> 1.0F, camera);
    }

    public RenderLevelStageEvent(Stage stage, com.mojang.blaze3d.vertex.PoseStack poseStack, Matrix4f modelViewMatrix, Matrix4f projectionMatrix,
            net.minecraft.client.DeltaTracker partialTick, Camera camera) {
        this.stage = stage;
        this.poseStack = poseStack;
        this.modelViewMatrix = modelViewMatrix;
        this.projectionMatrix = projectionMatrix;
        this.partialTick = partialTick;
        this.camera = camera;
    }

    public com.mojang.blaze3d.vertex.PoseStack getPoseStack() {
        return poseStack;
    }

    public net.minecraft.client.DeltaTracker getPartialTick() {
        return partialTick;
    }

    public Stage getStage() {
        return stage;
    }

    public Matrix4f getModelViewMatrix() {
        return modelViewMatrix;
    }

    public Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    /**
     * This frustum is made here without the frame's matrices or camera, while NeoForge hands over
     * the frustum the level renderer culls with.
     */
    private net.minecraft.client.renderer.culling.Frustum frustum = new net.minecraft.client.renderer.culling.Frustum();

    /** What the camera sees this frame (the stand-in's frustum sees everything). */
    public net.minecraft.client.renderer.culling.Frustum getFrustum() {
        return frustum;
    }

    public Camera getCamera() {
        return camera;
    }

    public static final class Stage {
        /** Every stage, in the order the level is drawn. */
        public static final java.util.List<Stage> ALL = new java.util.ArrayList<>();
        public static final Stage AFTER_SKY = new Stage("after_sky");
        public static final Stage AFTER_SOLID_BLOCKS = new Stage("after_solid_blocks");
        public static final Stage AFTER_CUTOUT_BLOCKS = new Stage("after_cutout_blocks");
        public static final Stage AFTER_ENTITIES = new Stage("after_entities");
        public static final Stage AFTER_BLOCK_ENTITIES = new Stage("after_block_entities");
        public static final Stage AFTER_TRANSLUCENT_BLOCKS = new Stage("after_translucent_blocks");
        public static final Stage AFTER_PARTICLES = new Stage("after_particles");
        public static final Stage AFTER_WEATHER = new Stage("after_weather");
        public static final Stage AFTER_LEVEL = new Stage("after_level");
        private final String name;

        private Stage(String name) {
            this.name = name;
            ALL.add(this);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
