/*
 * Renders the soul furnace fireball through AbstractFireballRenderer, passing only a texture file
 * name; the base class turns it into a location.
 */
package cn.ixvemex.generated.machinerylegend.client;

import cn.ixvemex.generated.machinerylegend.entity.SoulFurnaceFireballEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class SoulFurnaceFireballRenderer extends AbstractFireballRenderer<SoulFurnaceFireballEntity> {
    public SoulFurnaceFireballRenderer(EntityRendererProvider.Context context) {
        super(context, "soul_furnace_fireball.png");
    }
}
