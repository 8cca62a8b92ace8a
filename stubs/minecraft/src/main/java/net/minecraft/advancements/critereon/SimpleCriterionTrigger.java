// Stand-in for Minecraft's SimpleCriterionTrigger: keeps each player's listeners; triggered for a
// player, the criteria whose conditions the predicate accepts are met.
package net.minecraft.advancements.critereon;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {
    private final Map<PlayerAdvancements, Set<Listener<T>>> players = new HashMap<>();

    @Override
    public void addPlayerListener(PlayerAdvancements advancements, Listener<T> listener) {
        players.computeIfAbsent(advancements, a -> new LinkedHashSet<>()).add(listener);
    }

    @Override
    public void removePlayerListener(PlayerAdvancements advancements, Listener<T> listener) {
        players.getOrDefault(advancements, new LinkedHashSet<>()).remove(listener);
    }

    /**
     * Only the given test decides a listener here, whereas the game's trigger also checks each
     * criterion's player conditions against the player.
     */
    protected void trigger(ServerPlayer player, Predicate<T> test) {
        PlayerAdvancements advancements = player.getAdvancements();
        for (Listener<T> listener : List.copyOf(players.getOrDefault(advancements, Set.of()))) {
            if (test.test(listener.trigger())) {
                listener.run(advancements);
            }
        }
    }

    public interface SimpleInstance extends CriterionTriggerInstance {
    }
}
