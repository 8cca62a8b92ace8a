package cn.ixvemex.generated.re0mc1201forge4a4af;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.world.entity.LivingEntity;

/**
 * Player-geometry model for the Regulus NPCs. Both NPCs use the
 * {@link PlayerModel} layout, only the arm width toggled — {@code slim} for
 * Conyas, wide for the wife.
 */
public class RegulusNpcModel<T extends LivingEntity> extends PlayerModel<T> {

    public RegulusNpcModel(ModelPart root, boolean slim) {
        super(root, slim);
    }

    public static LayerDefinition createBodyLayer(boolean slim) {
        // 64x64 is the player skin texture size this geometry is laid out for; the slim flag must
        // match the one the model is constructed with.
        return LayerDefinition.m_171565_(PlayerModel.m_170825_(CubeDeformation.f_171458_, slim), 64, 64);
    }
}
