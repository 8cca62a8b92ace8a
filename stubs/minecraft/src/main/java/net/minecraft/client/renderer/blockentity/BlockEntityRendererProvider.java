// Stand-in for Minecraft's BlockEntityRendererProvider: makes a block entity type's renderer.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /** What renderers are made with (the stand-in's holds nothing). */
    class Context {
        public net.minecraft.client.model.geom.ModelPart bakeLayer(net.minecraft.client.model.geom.ModelLayerLocation location) {
            return net.minecraft.client.Minecraft.getInstance().getEntityModels().bakeLayer(location);
    }

        public net.minecraft.client.gui.Font getFont() {
            return net.minecraft.client.Minecraft.getInstance().font;
        }

        public net.minecraft.client.renderer.entity.ItemRenderer getItemRenderer() {
            return net.minecraft.client.Minecraft.getInstance().getItemRenderer();
        }
    }
}
