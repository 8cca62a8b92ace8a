package cn.ixvemex.generated.machinerylegend.client;

import cn.ixvemex.generated.machinerylegend.entity.SoulforgeFireballEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

/**
 * A soulforge fireball, drawn at its own render scale (split fireballs are smaller).
 */
public class SoulforgeFireballRenderer extends AbstractFireballRenderer<SoulforgeFireballEntity> {
    public SoulforgeFireballRenderer(EntityRendererProvider.Context context) {
        super(context, "soulforge_fireball.png");
    }

    @Override
    protected float scale(SoulforgeFireballEntity entity) {
        // Scales the whole quad, and with it the quarter-block lift above the entity origin.
        return entity.getRenderScale();
    }
}
