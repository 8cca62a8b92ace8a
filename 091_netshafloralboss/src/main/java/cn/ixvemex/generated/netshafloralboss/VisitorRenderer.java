/*
 * Draws visitors as player models, choosing per frame between wide and slim arm models and between
 * the bundled texture and a mimicked player's skin. Both choices look up the visitor's mimic UUID
 * in the client's player-info list; with no connection, no mimic or no entry, the wide model and
 * the bundled skin are used.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;

/** Renders visitors with the bundled skin, or the mimicked player's skin and arm model when known. */
public final class VisitorRenderer extends HumanoidMobRenderer<NetshaVisitor, PlayerModel<NetshaVisitor>> {
  public static final ResourceLocation SKIN = new ResourceLocation("netsha_floral_boss", "textures/entity/netsha_visitor.png");
  private final PlayerModel<NetshaVisitor> wideModel;
  private final PlayerModel<NetshaVisitor> slimModel;

  public VisitorRenderer(EntityRendererProvider.Context context) {
    super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), .5F);
    // The wide model is the one handed to the superclass; the slim one is built here so that
    // render can swap the superclass's model field.
    wideModel = this.f_115290_; slimModel = new PlayerModel<>(context.m_174023_(ModelLayers.f_171166_), true);
    m_115326_(new HumanoidArmorLayer<>(this, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)), new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_)), context.m_266367_()));
  }

  @Override public void m_7392_(NetshaVisitor entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int light) {
    PlayerInfo info = entity.mimicUuid() == null || Minecraft.m_91087_().m_91403_() == null ? null : Minecraft.m_91087_().m_91403_().m_104949_(entity.mimicUuid());
    // The field is reassigned before every render because one renderer instance serves all
    // visitors; without this, the previous visitor's arm model would carry over.
    this.f_115290_ = info != null && "slim".equals(info.m_105336_()) ? slimModel : wideModel;
    super.m_7392_(entity, yaw, partialTick, pose, buffer, light);
  }

  @Override public ResourceLocation m_5478_(NetshaVisitor entity) {
    if (entity.mimicUuid() != null && Minecraft.m_91087_().m_91403_() != null) {
      PlayerInfo info = Minecraft.m_91087_().m_91403_().m_104949_(entity.mimicUuid());
      // Falls back to the bundled skin when the mimicked player's entry fails this check.
      if (info != null && info.m_105335_()) return info.m_105337_();
    }
    return SKIN;
  }
}
