// Stand-in for Forge's ModelEvent: model loading on the client.
package net.minecraftforge.client.event;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public abstract class ModelEvent extends Event {
    /** Asks for models that no block state or item names to be loaded too. */
    public static class RegisterAdditional extends ModelEvent {
        /** The models asked for. */
        public static final Set<Object> MODELS = new LinkedHashSet<>();

        public void register(ModelResourceLocation model) {
            MODELS.add(model);
        }
    }

    /** The baked models, by location, which listeners may replace before they are used. */
    public static class ModifyBakingResult extends ModelEvent {
        private final java.util.Map<net.minecraft.resources.ResourceLocation, net.minecraft.client.resources.model.BakedModel> models;

        public ModifyBakingResult(java.util.Map<net.minecraft.resources.ResourceLocation, net.minecraft.client.resources.model.BakedModel> models) {
            this.models = models;
        }

        public java.util.Map<net.minecraft.resources.ResourceLocation, net.minecraft.client.resources.model.BakedModel> getModels() {
            return models;
        }
    }
}
