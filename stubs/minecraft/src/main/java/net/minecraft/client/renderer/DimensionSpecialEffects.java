// Stand-in for Minecraft's DimensionSpecialEffects: how a dimension's sky, clouds and fog look, by
// the dimension's effects id (registered by the mods through Forge's
// RegisterDimensionSpecialEffectsEvent); drawing them is the engine's.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public abstract class DimensionSpecialEffects {
    /** The effects of each effects id. */
    public static final Map<ResourceLocation, DimensionSpecialEffects> EFFECTS = new HashMap<>();
    private final float cloudLevel;
    private final boolean hasGround;
    private final SkyType skyType;
    private final boolean forceBrightLightmap;
    private final boolean constantAmbientLight;

    public DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType, boolean forceBrightLightmap, boolean constantAmbientLight) {
        this.cloudLevel = cloudLevel;
        this.hasGround = hasGround;
        this.skyType = skyType;
        this.forceBrightLightmap = forceBrightLightmap;
        this.constantAmbientLight = constantAmbientLight;
    }

    public static DimensionSpecialEffects forType(ResourceLocation effectsId) {
        return EFFECTS.get(effectsId);
    }

    public float getCloudHeight() {
        return cloudLevel;
    }

    public boolean hasGround() {
        return hasGround;
    }

    public SkyType skyType() {
        return skyType;
    }

    public boolean forceBrightLightmap() {
        return forceBrightLightmap;
    }

    public boolean constantAmbientLight() {
        return constantAmbientLight;
    }

    /** The fog's colour at that daylight. */
    public abstract Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float daylight);

    /** Whether there is thick fog at that column. */
    public abstract boolean isFoggyAt(int x, int z);

    /** The sunrise or sunset band's colour at that time of day, null for none. */
    public float[] getSunriseColor(float timeOfDay, float partialTick) {
        // Always none here; the game's base class works out a band near sunrise and sunset.
        return null;
    }

    /** Forge's: draws the clouds itself; true when the vanilla ones are not to be drawn. */
    public boolean renderClouds(ClientLevel level, int ticks, float partialTick, com.mojang.blaze3d.vertex.PoseStack poseStack, double camX, double camY, double camZ, org.joml.Matrix4f projectionMatrix) {
        return false;
    }

    /** Forge's: draws the sky itself; true when the vanilla one is not to be drawn. */
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, com.mojang.blaze3d.vertex.PoseStack poseStack, Camera camera, org.joml.Matrix4f projectionMatrix, boolean isFoggy, Runnable setupFog) {
        return false;
    }

    /** Forge's: draws the rain and snow itself; true when the vanilla ones are not to be drawn. */
    public boolean renderSnowAndRain(ClientLevel level, int ticks, float partialTick, LightTexture lightTexture, double camX, double camY, double camZ) {
        return false;
    }

    /** Forge's: ticks the rain's splashes and sounds itself; true when the vanilla ones are not to be. */
    public boolean tickRain(ClientLevel level, int ticks, Camera camera) {
        return false;
    }

    public enum SkyType {
        NONE, NORMAL, END
    }
}
