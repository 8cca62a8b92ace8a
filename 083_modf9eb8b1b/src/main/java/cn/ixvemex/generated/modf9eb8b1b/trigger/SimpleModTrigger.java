package cn.ixvemex.generated.modf9eb8b1b.trigger;

import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

/** A criterion trigger with no conditions: fired for a player, every criterion on it is met. */
public class SimpleModTrigger extends SimpleCriterionTrigger<SimpleModTrigger.TriggerInstance> {
    public void trigger(ServerPlayer player) {
        // The predicate accepts every instance, so each criterion listening on this trigger is met
        // for the player.
        trigger(player, instance -> true);
    }

    public record TriggerInstance() implements SimpleCriterionTrigger.SimpleInstance {
    }
}
