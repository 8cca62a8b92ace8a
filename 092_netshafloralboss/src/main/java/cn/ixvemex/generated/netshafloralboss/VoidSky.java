/*
 * Client-side sky and weather effects for the VoidEnding dimension, registered on the mod bus
 * under the dimension's location. renderSky draws six copies of one texture as the faces of a cube
 * around the camera. The cloud, rain and weather-tick overrides return true to tell the renderer
 * they were handled, so the game's own versions are not drawn.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/** 永恒虚空的天空：六面贴图的天空盒，不渲染云和雨雪。 */
@Mod.EventBusSubscriber(modid = "netsha_floral_boss", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class VoidSky extends DimensionSpecialEffects {
    private static final ResourceLocation TEXTURE = new ResourceLocation("netsha_floral_boss",
            "textures/environment/eternal_void_sky.png");

    public VoidSky() {
        // Passes cloud height NaN, no ground, no sky type, no forced bright lightmap, and constant
        // ambient light.
        super(Float.NaN, false, SkyType.NONE, false, true);
    }

    @SubscribeEvent
    public static void register(RegisterDimensionSpecialEffectsEvent event) {
        event.register(VoidEnding.DIMENSION.m_135782_(), new VoidSky());
    }

    @Override
    public Vec3 m_5927_(Vec3 sun, float daylight) {
        // Always returns a fixed, very dark violet fog color, ignoring the sun color and daylight
        // passed in.
        return new Vec3(.008, .004, .016);
    }

    @Override
    public boolean m_5781_(int x, int z) {
        // Reports no position as foggy, so no thick fog is applied anywhere.
        return false;
    }

    @Override
    public boolean renderSky(ClientLevel level, int ticks, float partial, PoseStack pose, Camera camera,
            Matrix4f projection, boolean foggy, Runnable fog) {
        // Depth writes are turned off so the sky never hides world geometry. Culling is turned off
        // so the quads show from inside the cube whatever their winding.
        RenderSystem.disableBlend();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderTexture(0, TEXTURE);
        // Tints the texture slightly dark and blue. This is reset to white afterwards, along with
        // culling and depth writes, so later rendering is not affected.
        RenderSystem.setShaderColor(.65F, .65F, .7F, 1);
        // Face 0 is the quad at y = -100 below the camera. X rotations of 90, -90 and 180 degrees
        // and Z rotations of 90 and -90 degrees turn the same quad into the other five faces.
        for (int i = 0; i < 6; i++) {
            // Each face is pushed and popped so its rotation does not carry over to the next face.
            pose.m_85836_();
            if (i == 1) {
                pose.m_252781_(Axis.f_252529_.m_252977_(90));
            }
            if (i == 2) {
                pose.m_252781_(Axis.f_252529_.m_252977_(-90));
            }
            if (i == 3) {
                pose.m_252781_(Axis.f_252529_.m_252977_(180));
            }
            if (i == 4) {
                pose.m_252781_(Axis.f_252403_.m_252977_(90));
            }
            if (i == 5) {
                pose.m_252781_(Axis.f_252403_.m_252977_(-90));
            }
            Matrix4f m = pose.m_85850_().m_252922_();
            BufferBuilder b = Tesselator.m_85913_().m_85915_();
            b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
            // Each corner is 100 units out on every axis, and the UV spans 0 to 1, so each face
            // shows the whole texture.
            b.m_252986_(m, -100, -100, -100).m_7421_(0, 0).m_5752_();
            b.m_252986_(m, -100, -100, 100).m_7421_(0, 1).m_5752_();
            b.m_252986_(m, 100, -100, 100).m_7421_(1, 1).m_5752_();
            b.m_252986_(m, 100, -100, -100).m_7421_(1, 0).m_5752_();
            BufferUploader.m_231202_(b.m_231175_());
            pose.m_85849_();
        }
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        // Returning true tells the renderer the sky is done, so the default sky is skipped.
        return true;
    }

    @Override
    public boolean renderClouds(ClientLevel level, int ticks, float partial, PoseStack pose, double x, double y,
            double z, Matrix4f projection) {
        // Returns true without drawing, so this dimension shows no clouds.
        return true;
    }

    @Override
    public boolean renderSnowAndRain(ClientLevel level, int ticks, float partial, LightTexture light, double x,
            double y, double z) {
        // Returns true without drawing, so this dimension shows no rain or snow.
        return true;
    }

    @Override
    public boolean tickRain(ClientLevel level, int ticks, Camera camera) {
        return true;
    }
}
