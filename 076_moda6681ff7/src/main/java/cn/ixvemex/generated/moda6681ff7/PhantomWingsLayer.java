/*
 * Draws the phantom wings on living entities through the ElytraLayer machinery, but with this
 * mod's own texture. It stays generic over entity and model types, so any renderer with a matching
 * parent can add it.
 */
package cn.ixvemex.generated.moda6681ff7;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.ElytraLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

@SuppressWarnings("null")
public class PhantomWingsLayer<T extends LivingEntity, M extends EntityModel<T>> extends ElytraLayer<T, M> {
  private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("monster_gear", "textures/entity/phantom_wings.png");

  public PhantomWingsLayer(RenderLayerParent<T, M> parent, EntityModelSet models) {
    super(parent, models);
  }

  @Override
  public boolean shouldRender(ItemStack stack, T entity) {
    // True only for a PHANTOM_WINGS stack, so this layer draws nothing for any other chest item,
    // including vanilla elytra.
    return stack.m_150930_(ModItems.PHANTOM_WINGS.get());
  }

  @Override
  public ResourceLocation getElytraTexture(ItemStack stack, T entity) {
    // The same texture is returned whatever the stack or entity.
    return TEXTURE;
  }
}
