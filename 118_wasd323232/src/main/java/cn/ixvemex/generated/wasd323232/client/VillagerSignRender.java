/*
 * Static helper that draws an oak sign board with up to four text lines, in a pose the caller has
 * already placed on the villager. The board's model part is baked on first use and cached in a
 * static field; if baking fails, nothing is drawn and the bake is tried again on the next call.
 * The text colour comes from a dye name, with unknown names falling back to black. Glowing text is
 * drawn full-bright, with an outline when the colour is black, the viewer is within 16 blocks, or
 * the viewer is scoping in first person. Each line is cut to its first wrapped segment 90 font
 * pixels wide.
 */
package cn.ixvemex.generated.wasd323232.client;

import cn.ixvemex.generated.wasd323232.SignTextData;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws an oak sign board with up to four lines of text on the villager,
 * using the baked vanilla oak sign model, glowing light and the 8-direction
 * outline for glowing text.
 */
public final class VillagerSignRender {

    // Board offset on the villager, in pixels.
    private static final float BOARD_X_PX = 0.0F;
    private static final float BOARD_Y_PX = 17.0F;
    private static final float BOARD_Z_PX = -6.0F;
    /**
     * Every offset and scale below this point is applied inside this 2/3 shrink.
     */
    private static final float SIGN_SCALE = 2.0F / 3.0F;
    private static final float BOARD_THICKNESS_SCALE = 2.0F;
    private static final float BOARD_CENTER_PX = -8.0F;
    private static final float BOARD_CENTER_Y = 1.0F;
    /**
     * Pushes the text plane slightly forward of the board's front face.
     */
    private static final float TEXT_Z = 0.1325F;
    /**
     * One font pixel becomes 1/64 of a block before the 2/3 sign scale is applied.
     */
    private static final float TEXT_SCALE = 0.25F / 16.0F;
    private static final int TEXT_LINE_HEIGHT = 10;
    private static final int MAX_TEXT_WIDTH = 90;
    /**
     * Packed light with both block and sky light at the maximum.
     */
    private static final int GLOWING_LIGHT = 0x00F000F0;
    /**
     * 16 blocks, squared to 256 so it can be compared directly against distanceToSqr.
     */
    private static final int OUTLINE_RENDER_DISTANCE_SQ = Mth.square(16);

    /**
     * Stays null until a bake succeeds.
     */
    private static ModelPart signRoot;

    private VillagerSignRender() {
    }

    public static void render(PoseStack pose, MultiBufferSource bufferSource, int packedLight,
                              BlockPos originPos, SignTextData data) {
        // With no sign data, neither the board nor any text is drawn.
        if (data == null) {
            return;
        }
        ModelPart root = signRoot();
        // A failed bake skips only this frame, because signRoot is left null and the bake is
        // retried on the next call.
        if (root == null) {
            return;
        }

        pose.pushPose();
        // The caller's pose already holds the villager's facing and tilt;
        // only flip the sign upright here.
        pose.mulPose(Axis.XP.rotationDegrees(180.0F));

        // Move to the board's spot on the villager and shrink to sign size.
        pose.translate(BOARD_X_PX * 0.0625F, -BOARD_Y_PX * 0.0625F,
                -BOARD_Z_PX * 0.0625F);
        pose.scale(SIGN_SCALE, SIGN_SCALE, SIGN_SCALE);

        // Flip and stretch the board part the way the sign model expects.
        pose.pushPose();
        pose.scale(1.0F, -1.0F, -1.0F);
        pose.translate(0.0F, -0.5F, 0.0F);
        // Doubles the board's depth only; the text is drawn after this pose is popped and is not
        // stretched.
        pose.scale(1.0F, 1.0F, BOARD_THICKNESS_SCALE);
        VertexConsumer boardVertices = Sheets.getSignMaterial(WoodType.OAK)
                .buffer(bufferSource, RenderType::entityCutoutNoCull);
        root.getChild("sign").render(pose, boardVertices, packedLight, OverlayTexture.NO_OVERLAY);
        pose.popPose();

        // Invisible text hides only the lines, and the board is still drawn.
        if (!data.isInvisible()) {
            renderText(pose, bufferSource, packedLight, originPos, data);
        }

        pose.popPose();
    }

    private static void renderText(PoseStack pose, MultiBufferSource bufferSource, int packedLight,
                                   BlockPos pos, SignTextData data) {
        pose.pushPose();
        pose.translate(0.0F, BOARD_CENTER_Y, TEXT_Z);
        pose.scale(TEXT_SCALE, -TEXT_SCALE, TEXT_SCALE);
        Matrix4f matrix = pose.last().pose();
        Font font = Minecraft.getInstance().font;
        // Any colour name that does not match a dye falls back to black.
        DyeColor dye = DyeColor.byName(data.getColorName(), DyeColor.BLACK);
        int color = dye.getTextColor();
        int outlineColor = darkColor(color);
        boolean glowing = data.isGlowing();
        // An outline is only ever drawn for glowing text.
        boolean outlined = glowing && isOutlineVisible(pos, color);

        for (int line = 0; line < 4; line++) {
            String lineText = data.getLine(line);
            // A skipped empty line keeps its slot, because each line's y comes from its index.
            if (lineText.isEmpty()) {
                continue;
            }
            FormattedCharSequence text = firstLine(font, lineText);
            // The width is an int, so halving it rounds toward zero.
            float x = -font.width(text) / 2;
            float y = line * TEXT_LINE_HEIGHT - (4 * TEXT_LINE_HEIGHT) / 2;
            // Glowing text uses its true colour at full light, with or without an outline; plain
            // text is drawn in the darkened colour under the world's light.
            if (glowing) {
                if (outlined) {
                    font.drawInBatch8xOutline(text, x, y, color, outlineColor, matrix, bufferSource, GLOWING_LIGHT);
                } else {
                    font.drawInBatch(text, x, y, color, false, matrix, bufferSource, Font.DisplayMode.POLYGON_OFFSET, 0, GLOWING_LIGHT);
                }
            } else {
                font.drawInBatch(text, x, y, outlineColor, false, matrix, bufferSource, Font.DisplayMode.POLYGON_OFFSET, 0, packedLight);
            }
        }
        pose.popPose();
    }

    private static FormattedCharSequence firstLine(Font font, String text) {
        // Only the first wrapped line is drawn on the board.
        List<FormattedCharSequence> split = font.split(Component.literal(text), MAX_TEXT_WIDTH);
        // If the split yields nothing, an empty sequence is drawn instead.
        return split.isEmpty() ? FormattedCharSequence.EMPTY : split.get(0);
    }

    private static int darkColor(int color) {
        // Black text gets a near-white outline colour, because darkening black would leave it
        // unchanged.
        if (color == DyeColor.BLACK.getTextColor()) {
            return 0xFFF0F0F4;
        }
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;
        // Each channel drops to 2/5 of its value, so pure red 0xFF0000 gives 255 * 2 / 5 = 102,
        // which is 0x660000; no alpha bits are set in the result.
        return (red * 2 / 5 << 16) | (green * 2 / 5 << 8) | (blue * 2 / 5);
    }

    private static boolean isOutlineVisible(BlockPos pos, int color) {
        // Black glowing text is always outlined.
        if (color == DyeColor.BLACK.getTextColor()) {
            return true;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null && minecraft.options.getCameraType().isFirstPerson() && minecraft.player.isScoping()) {
            return true;
        }
        Entity camera = minecraft.getCameraEntity();
        // Measures from the centre of the block; a null camera entity gives no outline.
        return camera != null && camera.distanceToSqr(Vec3.atCenterOf(pos)) < OUTLINE_RENDER_DISTANCE_SQ;
    }

    /**
     * Synchronised so that only one caller bakes at a time; an IllegalStateException from the bake
     * is swallowed and null is returned without caching anything.
     */
    private static synchronized ModelPart signRoot() {
        if (signRoot == null) {
            try {
                signRoot = Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.createSignModelName(WoodType.OAK));
            } catch (IllegalStateException ignored) {
                return null;
            }
        }
        return signRoot;
    }
}
