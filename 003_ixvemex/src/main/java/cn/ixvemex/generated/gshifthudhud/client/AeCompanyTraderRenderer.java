/*
 * Renders this entity type exactly as the vanilla wandering trader does, passing the renderer
 * context straight to the superclass.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.WanderingTraderRenderer;

public final class AeCompanyTraderRenderer extends WanderingTraderRenderer {
    public AeCompanyTraderRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
