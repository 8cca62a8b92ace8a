/*
 * Draws a goblin's worn armour on top of its parent model. For each filled slot among head, chest,
 * legs and feet it picks a texture, opens an armour cutout buffer for that texture, and has the
 * model draw the slot's two armour meshes. The texture depends on the goblin variant's shape and
 * on whether the item is cloth-style or iron-style. A fixed adult cloth texture is used when the
 * variant has no shape.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class GoblinArmorLayer extends RenderLayer<Goblin, GoblinModel> {
    /**
     * Returned whenever goblin.variant().shape() is null, so a variant without a shape still shows
     * armour, always as adult cloth whatever the item's material.
     */
    private static final ResourceLocation CLOTH_FALLBACK = GoblinShape.ADULT.armorTexture("cloth");

    public GoblinArmorLayer(RenderLayerParent<Goblin, GoblinModel> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, Goblin goblin, float swing, float swingAmount, float partial, float age, float yaw, float headPitch) {
        GoblinModel model = this.getParentModel();
        ItemStack head = goblin.getItemBySlot(EquipmentSlot.HEAD);
        ItemStack chest = goblin.getItemBySlot(EquipmentSlot.CHEST);
        ItemStack legs = goblin.getItemBySlot(EquipmentSlot.LEGS);
        ItemStack feet = goblin.getItemBySlot(EquipmentSlot.FEET);

        // Returns early for an unarmoured goblin, so no texture lookups or buffer fetches happen;
        // the per-slot checks below would draw nothing in that case anyway.
        if (head.isEmpty() && chest.isEmpty() && legs.isEmpty() && feet.isEmpty()) return;

        // 每个槽位的盔甲件挂在对应的身体部件上渲染。
        if (!head.isEmpty()) {
            ResourceLocation texture = textureFor(goblin, head);
            // Each slot gets its own consumer because helmet, chest, leggings and boots can each
            // resolve to a different texture.
            VertexConsumer consumer = buffers.getBuffer(RenderType.armorCutoutNoCull(texture));
            model.renderArmorPart(model.head, model.helmet, pose, consumer, light, OverlayTexture.NO_OVERLAY);
            model.renderArmorPart(model.head, model.helmetRim, pose, consumer, light, OverlayTexture.NO_OVERLAY);
        }
        if (!chest.isEmpty()) {
            ResourceLocation texture = textureFor(goblin, chest);
            VertexConsumer consumer = buffers.getBuffer(RenderType.armorCutoutNoCull(texture));
            model.renderArmorPart(model.body, model.chestPlate, pose, consumer, light, OverlayTexture.NO_OVERLAY);
            model.renderArmorPart(model.body, model.bellyPlate, pose, consumer, light, OverlayTexture.NO_OVERLAY);
        }
        if (!legs.isEmpty()) {
            ResourceLocation texture = textureFor(goblin, legs);
            VertexConsumer consumer = buffers.getBuffer(RenderType.armorCutoutNoCull(texture));
            // Leggings and boots are both drawn on the leg parts; only the mesh passed differs.
            model.renderArmorPart(model.rightLeg, model.rightLeggings, pose, consumer, light, OverlayTexture.NO_OVERLAY);
            model.renderArmorPart(model.leftLeg, model.leftLeggings, pose, consumer, light, OverlayTexture.NO_OVERLAY);
        }
        if (!feet.isEmpty()) {
            ResourceLocation texture = textureFor(goblin, feet);
            VertexConsumer consumer = buffers.getBuffer(RenderType.armorCutoutNoCull(texture));
            model.renderArmorPart(model.rightLeg, model.rightBoot, pose, consumer, light, OverlayTexture.NO_OVERLAY);
            model.renderArmorPart(model.leftLeg, model.leftBoot, pose, consumer, light, OverlayTexture.NO_OVERLAY);
        }
    }

    /**
     * Any item that is not a RoughArmorItem, vanilla armour included, counts as "iron". A
     * RoughArmorItem maps the CLOTH set to "cloth" and every other set to "iron". For example, a
     * rough cloth chest on a goblin whose shape is S gives S.armorTexture("cloth").
     */
    private static ResourceLocation textureFor(Goblin goblin, ItemStack stack) {
        String material = "iron";
        if (stack.getItem() instanceof RoughArmorItem rough) {
            material = rough.set() == RoughSet.CLOTH ? "cloth" : "iron";
        }
        GoblinShape shape = goblin.variant().shape();
        return shape == null ? CLOTH_FALLBACK : shape.armorTexture(material);
    }
}
