// Stand-in for Forge's RenderLevelStageEvent: posted at each stage of drawing the world.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraftforge.eventbus.api.Event;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final PoseStack poseStack;
    private final Camera camera;
    private final float partialTick;

    public RenderLevelStageEvent(Stage stage, PoseStack poseStack, Camera camera, float partialTick) {
        this.stage = stage;
        this.poseStack = poseStack;
        this.camera = camera;
        this.partialTick = partialTick;
    }

    /** What the camera sees (the stand-in's camera sees everything). */
    public net.minecraft.client.renderer.culling.Frustum getFrustum() {
        return frustum;
    }

    private final net.minecraft.client.renderer.culling.Frustum frustum = new net.minecraft.client.renderer.culling.Frustum();

    public Stage getStage() {
        return stage;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public Camera getCamera() {
        return camera;
    }

    public float getPartialTick() {
        return partialTick;
    }

    /**
     * Forge's Stage is a class of stage constants and has more of them, such as
     * AFTER_SOLID_BLOCKS. This enum has only these seven.
     */
    public enum Stage {
        AFTER_SKY, AFTER_CUTOUT_BLOCKS, AFTER_ENTITIES, AFTER_TRANSLUCENT_BLOCKS, AFTER_PARTICLES, AFTER_WEATHER, AFTER_LEVEL
    }

    /** The frame's tick counter (the client's ticks here). */
    public int getRenderTick() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Gives 0 while there is no local player. Forge's event returns the render tick it was
        // posted with.
        return mc.player == null ? 0 : mc.player.tickCount;
    }

    public org.joml.Matrix4f getProjectionMatrix() {
        return new org.joml.Matrix4f(com.mojang.blaze3d.systems.RenderSystem.getProjectionMatrix());
    }

}
