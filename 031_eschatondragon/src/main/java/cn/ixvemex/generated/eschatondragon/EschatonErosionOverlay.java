/*
 * Adds an erosion percentage label above the name tag of each nearby living entity other than the
 * local player. It draws in the name tag's own pose stack, so the label follows the entity and
 * turns to face the camera.
 */
package cn.ixvemex.generated.eschatondragon;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityAttachment;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;

import org.joml.Matrix4f;

/**
 * 被侵蚀实体名称牌上方的侵蚀值标记，在一定距离内显示；本地玩家自身不显示。
 */
@EventBusSubscriber(modid = "eschaton_dragon", value = Dist.CLIENT)
public final class EschatonErosionOverlay {
    private static final int TEXT_COLOR = 0xFFD9C58A;
    /** 在名称牌锚点之上抬高的距离。 */
    private static final double HEIGHT_ABOVE_NAMEPLATE = 0.8;
    private static final float SCALE = 0.025F;
    private static final double MAX_DISTANCE = 32.0;

    private EschatonErosionOverlay() {
    }

    @SubscribeEvent
    public static void renderNameTag(RenderNameTagEvent event) {
        // 没有任何侵蚀数据时直接跳过。
        if (EschatonErosionSync.isEmpty()) return;
        if (!(event.getEntity() instanceof LivingEntity entity)) return;
        Minecraft minecraft = Minecraft.getInstance();
        // 不为本地玩家自身绘制。
        if (entity == minecraft.player) return;
        int percent = EschatonErosionSync.percent(entity.getId());
        if (percent <= 0) return;
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        // Compares squared distance against 32² = 1024, which avoids a square root.
        if (dispatcher.distanceToSqr(entity) > MAX_DISTANCE * MAX_DISTANCE) return;

        Vec3 anchor = entity.getAttachments().getNullable(
                EntityAttachment.NAME_TAG, 0, entity.getViewYRot(event.getPartialTick()));
        // When there is no name tag attachment, the entity's bounding-box height above its origin
        // is used instead.
        if (anchor == null) anchor = new Vec3(0, entity.getBoundingBox().getYsize(), 0);
        Component text = Component.translatable("eschaton_dragon.erosion.mark", percent);

        Font font = event.getEntityRenderer().getFont();
        PoseStack poseStack = event.getPoseStack();
        // The push/pop pair keeps these transforms out of the rest of the name tag rendering.
        poseStack.pushPose();
        poseStack.translate(anchor.x, anchor.y + HEIGHT_ABOVE_NAMEPLATE, anchor.z);
        // Turns the label to face the camera.
        poseStack.mulPose(dispatcher.cameraOrientation());
        // The negative y scale flips the text, because font coordinates grow downward. The factor
        // 0.025 shrinks font pixels to world size.
        poseStack.scale(SCALE, -SCALE, SCALE);
        Matrix4f matrix = poseStack.last().pose();
        // The background opacity setting, with 0.25 as fallback, becomes the alpha byte of a black
        // backdrop.
        int background = (int) (minecraft.options.getBackgroundOpacity(0.25F) * 255) << 24;
        // Centred horizontally. SEE_THROUGH draws the label through blocks, and FULL_BRIGHT
        // ignores world lighting.
        font.drawInBatch(
                text, -font.width(text) / 2.0F, 0, TEXT_COLOR, false, matrix,
                event.getMultiBufferSource(), Font.DisplayMode.SEE_THROUGH,
                background, LightTexture.FULL_BRIGHT);
        poseStack.popPose();
    }
}
