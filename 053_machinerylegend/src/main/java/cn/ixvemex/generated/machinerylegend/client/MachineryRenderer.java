package cn.ixvemex.generated.machinerylegend.client;

import cn.ixvemex.generated.machinerylegend.entity.MachineryEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * One renderer for every machine: its texture is textures/entity/&lt;entity type name&gt;.png of this
 * mod, with a 0.5 shadow.
 */
public class MachineryRenderer extends EntityRenderer<MachineryEntity> {
    public MachineryRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.5F;
    }

    @Override
    public ResourceLocation getTextureLocation(MachineryEntity entity) {
        ResourceLocation type = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        // Built from the registry path alone: a type named machinery_legend:foo looks for
        // machinery_legend:textures/entity/foo.png.
        return ResourceLocation.fromNamespaceAndPath("machinery_legend", "textures/entity/" + type.getPath() + ".png");
    }
}
