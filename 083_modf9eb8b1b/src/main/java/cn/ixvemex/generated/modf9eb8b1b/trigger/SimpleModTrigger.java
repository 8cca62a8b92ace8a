package cn.ixvemex.generated.modf9eb8b1b.trigger;

import com.mojang.serialization.Codec;
import java.util.Optional;
import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

/** A criterion trigger with no conditions: fired for a player, every criterion on it is met. */
public class SimpleModTrigger extends SimpleCriterionTrigger<SimpleModTrigger.TriggerInstance> {
    public void trigger(ServerPlayer player) {
        trigger(player, instance -> true);
    }

    /** How a criterion's conditions are read: there are none, any player meets them. */
    public Codec<TriggerInstance> codec() {
        return TriggerInstance.CODEC;
    }

    public record TriggerInstance(Optional<ContextAwarePredicate> player) implements SimpleCriterionTrigger.SimpleInstance {
        public static final Codec<TriggerInstance> CODEC = Codec.unit(new TriggerInstance(Optional.empty()));
    }
}
