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


    /** Fired once the models are baked: a mod may replace or wrap any of them by id (the
     * stand-in keys them by ModelResourceLocation, a record here, where 1.20's is a ResourceLocation). */
    public static class ModifyBakingResult extends ModelEvent {
        private final java.util.Map<ModelResourceLocation, net.minecraft.client.resources.model.BakedModel> models;

        public ModifyBakingResult(java.util.Map<ModelResourceLocation, net.minecraft.client.resources.model.BakedModel> models) {
            this.models = models;
        }

        public java.util.Map<ModelResourceLocation, net.minecraft.client.resources.model.BakedModel> getModels() {
            return models;
        }
    }
}
