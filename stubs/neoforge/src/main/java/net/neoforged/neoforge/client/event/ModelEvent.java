// Stand-in for NeoForge's ModelEvent: the client's model loading (RegisterAdditional: mods name models
// to load beside those the items and blocks use).
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.bus.api.Event;

public abstract class ModelEvent extends Event {
    public static class RegisterAdditional extends ModelEvent {
        /** Every model named so far. */
        public static final Set<ModelResourceLocation> MODELS = new LinkedHashSet<>();

        public void register(ModelResourceLocation model) {
            MODELS.add(model);
        }
    }

    /** The baked models, by location, which mods may change before they are used. */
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
