// Stand-in for Minecraft's PlayerAdvancements: the criteria a player has met, per advancement.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

public class PlayerAdvancements {
    private final Map<ResourceLocation, Set<String>> met = new HashMap<>();
    private final net.minecraft.server.level.ServerPlayer player;

    public PlayerAdvancements() {
        this(null);
    }

    /** The player's, who earns each advancement whose last criterion is met (the loaders hear of it). */
    public PlayerAdvancements(net.minecraft.server.level.ServerPlayer player) {
        this.player = player;
    }

    /** Meets the criterion; true when it was not met before. */
    public boolean award(Advancement advancement, String criterion) {
        return advancement.getCriteria().contains(criterion) && met.computeIfAbsent(advancement.getId(), id -> new HashSet<>()).add(criterion);
    }

    /** The later form, by the holder. */
    public boolean award(net.minecraft.advancements.AdvancementHolder holder, String criterion) {
        boolean wasDone = isDone(holder.value());
        boolean awarded = award(holder.value(), criterion);
        // Unlike Minecraft, completing an advancement here grants no rewards and announces nothing
        // in chat.
        if (awarded && !wasDone && isDone(holder.value()) && player != null) {
            standin.GameEvents.fire(l -> l.advancementEarned(player, holder));
        }
        return awarded;
    }

    /** The player's progress on the advancement. */
    public net.minecraft.advancements.AdvancementProgress getOrStartProgress(net.minecraft.advancements.AdvancementHolder holder) {
        return new net.minecraft.advancements.AdvancementProgress(holder.value().getCriteria(), met.getOrDefault(holder.value().getId(), Set.of()));
    }

    /** The 1.20 form, by the advancement. */
    public net.minecraft.advancements.AdvancementProgress getOrStartProgress(Advancement advancement) {
        return new net.minecraft.advancements.AdvancementProgress(advancement.getCriteria(), met.getOrDefault(advancement.getId(), Set.of()));
    }

    /** Whether every criterion of the advancement is met. */
    public boolean isDone(Advancement advancement) {
        return met.getOrDefault(advancement.getId(), Set.of()).containsAll(advancement.getCriteria());
    }

    /** Sends the player the advancements that changed (the stand-in's client reads them from the server). */
    public void flushDirty(net.minecraft.server.level.ServerPlayer player) {
    }
}
