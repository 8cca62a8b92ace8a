/*
 * Draws the cockpit seat model once per frame, after entities, while the local player rides a
 * gundam in first person, unless the compatibility hook asks to yield. The cockpit frame gives the
 * seat position and yaw for the current partial tick. The position is offset by the camera
 * position, so the pose stack is placed relative to the camera. Unicorn gundams use their own seat
 * mesh and all others use the default one.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import cn.ixvemex.generated.gshifthudhud.entity.UnicornGundamEntity;
import cn.ixvemex.generated.gshifthudhud.entity.XiGundamEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * 第一人称骑乘高达时，在座舱帧给出的位置与航向上渲染座椅模型。
 */
public final class FirstPersonCockpitSeatRenderer
{
    public static void render(final RenderLevelStageEvent event)
    {
        // Other stages are ignored, so the seat is drawn only once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES)
            return;
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null || !minecraft.options.getCameraType().isFirstPerson())
            return;
        if (!(minecraft.player.getVehicle() instanceof final XiGundamEntity gundam))
            return;
        // 兼容模组要求让出第一人称渲染时跳过。
        if (OmniDisplayCompat.shouldYieldFirstPersonRendering())
            return;
        // Partial tick lets the cockpit frame interpolate the seat between game ticks.
        final float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        final Camera camera = event.getCamera();
        final Vec3 cameraPosition = camera.getPosition();
        final XiGundamEntity.CockpitRenderFrame cockpitFrame = gundam.getCockpitRenderFrame(minecraft.player, partialTick);
        final Vec3 seatPosition = cockpitFrame.seatPosition();
        final float seatYaw = cockpitFrame.yaw();
        final PoseStack stack = event.getPoseStack();
        final MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        stack.pushPose();
        stack.translate(seatPosition.x - cameraPosition.x, seatPosition.y - cameraPosition.y, seatPosition.z - cameraPosition.z);
        // This yaw turn is applied before the mesh's own 180 degree turn inside the draw methods.
        stack.mulPose(Axis.YP.rotationDegrees(-seatYaw));
        // 独角兽骑乘时改用它自己的专属座椅模型（独立模型/贴图）。
        if (gundam instanceof UnicornGundamEntity)
            CockpitSeatMesh.drawUnicorn(stack, buffers, Vec3.ZERO);
        else CockpitSeatMesh.draw(stack, buffers, Vec3.ZERO);
        stack.popPose();
        // Flushes the buffered seat geometry now so it is drawn during this stage.
        buffers.endBatch();
    }

    private FirstPersonCockpitSeatRenderer()
    {
    }
}
