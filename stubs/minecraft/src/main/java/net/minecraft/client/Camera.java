// Stand-in for Minecraft's Camera: where the client's view is, the entity it views from and how it is turned.
package net.minecraft.client;

import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private Entity entity;
    /** Whether the last setup placed the view away from the entity (third person). */
    private boolean detached;

    /** How far back a detached camera may go, at most that far (blocks in the way are the engine's: none here). */
    protected double getMaxZoom(double startingDistance) {
        return startingDistance;
    }

    /** The fluid at the camera's position in its entity's level (water or lava), else none. */
    public net.minecraft.world.level.material.FogType getFluidInCamera() {
        if (entity == null) {
            return net.minecraft.world.level.material.FogType.NONE;
        }
        net.minecraft.world.level.material.FluidState fluid = entity.level().getFluidState(net.minecraft.core.BlockPos.containing(position));
        if (fluid.is(net.minecraft.tags.FluidTags.WATER)) {
            return net.minecraft.world.level.material.FogType.WATER;
        }
        return fluid.is(net.minecraft.tags.FluidTags.LAVA) ? net.minecraft.world.level.material.FogType.LAVA : net.minecraft.world.level.material.FogType.NONE;
    }

    public Vec3 getPosition() {
        return position;
    }

    /** 1.21.9's name for getPosition. */
    public Vec3 position() {
        return position;
    }

    /** Whether the camera was set up for a frame (placed at an entity). */
    public boolean isInitialized() {
        return entity != null;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    /** The view's rotation (the stand-in's looks straight ahead). */
    public org.joml.Quaternionf rotation() {
        return new org.joml.Quaternionf();
    }

    /** Where the view looks, from its yaw and pitch. */
    public org.joml.Vector3f getLookVector() {
        float pitch = xRot * ((float) Math.PI / 180.0F);
        float yaw = -yRot * ((float) Math.PI / 180.0F);
        return new org.joml.Vector3f((float) (Math.sin(yaw) * Math.cos(pitch)), (float) -Math.sin(pitch), (float) (Math.cos(yaw) * Math.cos(pitch)));
    }

    /** The view's left, from its yaw (part 003). */
    public org.joml.Vector3f getLeftVector() {
        float yaw = yRot * ((float) Math.PI / 180.0F);
        return new org.joml.Vector3f((float) Math.cos(yaw), 0.0F, (float) Math.sin(yaw));
    }

    public org.joml.Vector3f getUpVector() {
        return new org.joml.Vector3f(0.0F, 1.0F, 0.0F);
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** Whether the view is from behind or in front of the entity (not first person). */
    public boolean isDetached() {
        // Reads the current camera type; the game returns the flag the last setup stored.
        return !Minecraft.getInstance().options.getCameraType().isFirstPerson();
    }

    /** The entity the view is from. */
    public Entity getEntity() {
        return entity;
    }

    /** Forge's: turns the camera as its camera angles event left it. */
    public void setAnglesInternal(float yRot, float xRot) {
        setRotation(yRot, xRot);
    }

    /** The frame's first step (later versions): the camera takes the camera entity's eyes and rotation. */
    public void alignWithEntity(float partialTicks) {
        entity = Minecraft.getInstance().getCameraEntity();
        if (entity != null) {
            setRotation(entity.getYRot(), entity.getXRot());
            setPosition(entity.getEyePosition(partialTicks));
        }
    }

    /** What the frame's drawing takes from the camera (later versions). */
    public void extractRenderState(CameraRenderState state, float partialTicks) {
        state.pos = position;
        state.smartCull = Minecraft.getInstance().smartCull;
    }

    /** The frame's set-up (1.21): the camera takes the entity's eyes and rotation (blocks that would push a third-person view in are the engine's: none here). */
    public void setup(net.minecraft.world.level.BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        this.entity = entity;
        this.detached = detached;
        // thirdPersonReverse is ignored and a detached view stays at the eyes; the game turns it
        // round for the front view and moves it back.
        setRotation(entity.getViewYRot(partialTick), entity.getXRot());
        setPosition(entity.getEyePosition(partialTick));
    }

    protected void setPosition(double x, double y, double z) {
        setPosition(new Vec3(x, y, z));
    }
}
