/*
 * usesSoulFlame picks which entities get the soul flare, and render draws the flare as stacked
 * textured quads. firstPersonSoulFireSprite supplies the sprite for first-person use. Sprites are
 * looked up in the block atlas on every call, so these run on the client once the atlas is loaded.
 */
package cn.ixvemex.generated.netherarmy;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.joml.Quaternionf;

/**
 * Draws soul-fire flames around an entity. The sprites are the vanilla soul
 * fire textures from the block atlas, and the flare is sized to the entity's
 * bounding box.
 */
public final class SoulFireFlareRenderer {

    private static final ResourceLocation SOUL_FIRE_0 =
            ResourceLocation.withDefaultNamespace("block/soul_fire_0");
    private static final ResourceLocation SOUL_FIRE_1 =
            ResourceLocation.withDefaultNamespace("block/soul_fire_1");

    private SoulFireFlareRenderer() {
    }

    public static boolean usesSoulFlame(Entity entity) {
        // Apostles only while charging and Emberbones only in soul fire form; any entity
        // SoulFireBurn marks also qualifies.
        return entity instanceof ShadowApostle apostle && apostle.isCharging()
                || entity instanceof WitherCharge || entity instanceof SoulMeteorite
                || entity instanceof Emberbone emberbone && emberbone.isSoulFireForm()
                || SoulFireBurn.isSoulFlame(entity);
    }

    public static TextureAtlasSprite firstPersonSoulFireSprite() {
        return blockSprite(SOUL_FIRE_0);
    }

    public static void render(PoseStack poseStack, MultiBufferSource buffers,
                              Entity entity, Quaternionf orientation) {
        TextureAtlasSprite fire0 = blockSprite(SOUL_FIRE_0);
        TextureAtlasSprite fire1 = blockSprite(SOUL_FIRE_1);
        poseStack.pushPose();
        // After scaling by 1.4 times the width, the height is measured in those units. A 0.6-wide,
        // 1.8-tall entity gets a scale of 0.84 and a height of about 2.14.
        float width = entity.getBbWidth() * 1.4F;
        poseStack.scale(width, width, width);
        float halfWidth = 0.5F;
        float height = entity.getBbHeight() / width;
        float rise = 0.0F;
        poseStack.mulPose(orientation);
        // The cast truncates the height, so the push is 0.3 per whole unit minus 0.02; a height of
        // 2.14 gives 0.58.
        poseStack.translate(0.0F, 0.0F, 0.3F * (int) height - 0.02F);
        float depth = 0.0F;
        VertexConsumer consumer = buffers.getBuffer(Sheets.cutoutBlockSheet());
        PoseStack.Pose pose = poseStack.last();

        int layer = 0;
        // One quad per 0.45 of height, so a height of 2.14 draws five layers.
        while (height > 0.0F) {
            TextureAtlasSprite sprite = layer % 2 == 0 ? fire0 : fire1;
            float u0 = sprite.getU0();
            float v0 = sprite.getV0();
            float u1 = sprite.getU1();
            float v1 = sprite.getV1();
            // Sprites alternate every layer and are mirrored every second pair: layers 0 and 1 are
            // normal, 2 and 3 are flipped.
            if (layer / 2 % 2 != 0) {
                float swap = u0;
                u0 = u1;
                u1 = swap;
            }

            // Each quad spans 1.4 units upward from -rise. Because rise keeps falling, each layer
            // sits 0.45 higher, 10% narrower and 0.03 further back.
            flareVertex(pose, consumer, -halfWidth, -rise, depth, u1, v1);
            flareVertex(pose, consumer, halfWidth, -rise, depth, u0, v1);
            flareVertex(pose, consumer, halfWidth, 1.4F - rise, depth, u0, v0);
            flareVertex(pose, consumer, -halfWidth, 1.4F - rise, depth, u1, v0);
            height -= 0.45F;
            rise -= 0.45F;
            halfWidth *= 0.9F;
            depth -= 0.03F;
            layer++;
        }
        poseStack.popPose();
    }

    private static void flareVertex(PoseStack.Pose pose, VertexConsumer consumer,
                                    float x, float y, float z, float u, float v) {
        // Opaque white color keeps the texture's own colors, and light 240 draws the flames at
        // full block light whatever the surroundings.
        consumer.addVertex(pose, x, y, z).setColor(-1).setUv(u, v)
                .setUv1(0, 10).setLight(240)
                .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }

    private static TextureAtlasSprite blockSprite(ResourceLocation spriteId) {
        return Minecraft.getInstance().getModelManager()
                .getAtlas(TextureAtlas.LOCATION_BLOCKS).getSprite(spriteId);
    }
}
