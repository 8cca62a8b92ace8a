// Stand-in for Minecraft's EntityRendererProvider: makes an entity type's renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What renderers are made with (the stand-in's holds nothing). */
    class Context {
        public net.minecraft.client.model.geom.EntityModelSet getModelSet() {
            return new net.minecraft.client.model.geom.EntityModelSet();
        }

        public net.minecraft.client.renderer.entity.ItemRenderer getItemRenderer() {
            return net.minecraft.client.Minecraft.getInstance().getItemRenderer();
        }

        public net.minecraft.client.gui.Font getFont() {
            return net.minecraft.client.Minecraft.getInstance().font;
        }

        public net.minecraft.client.renderer.ItemInHandRenderer getItemInHandRenderer() {
            return net.minecraft.client.Minecraft.getInstance().gameRenderer.itemInHandRenderer;
        }

        /** The client's resources (part 081). */
        public net.minecraft.server.packs.resources.ResourceManager getResourceManager() {
            return net.minecraft.client.Minecraft.getInstance().getResourceManager();
        }

        public net.minecraft.client.resources.model.ModelManager getModelManager() {
            return net.minecraft.client.Minecraft.getInstance().getModelManager();
        }

        public net.minecraft.client.model.geom.ModelPart bakeLayer(net.minecraft.client.model.geom.ModelLayerLocation location) {
            return net.minecraft.client.Minecraft.getInstance().getEntityModels().bakeLayer(location);
        }
    }
}
