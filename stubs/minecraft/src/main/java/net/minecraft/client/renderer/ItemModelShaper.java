// Stand-in for Minecraft's ItemModelShaper: the item models, kept by the model manager.
package net.minecraft.client.renderer;

import net.minecraft.client.resources.model.ModelManager;

public class ItemModelShaper {
    private final ModelManager modelManager = new ModelManager();

    public ModelManager getModelManager() {
        return modelManager;
    }
}
