// Stand-in for Minecraft's AdvancementProgress: which of an advancement's criteria a player has met
// (each criterion a requirement of its own).
package net.minecraft.advancements;

import java.util.Set;
import net.minecraft.network.chat.Component;

public class AdvancementProgress {
    private final Set<String> criteria;
    private final Set<String> met;

    public AdvancementProgress(Set<String> criteria, Set<String> met) {
        this.criteria = criteria;
        this.met = met;
    }

    public boolean isDone() {
        return !criteria.isEmpty() && met.containsAll(criteria);
    }

    public float getPercent() {
        return criteria.isEmpty() ? 0.0F : (float) countMet() / criteria.size();
    }

    /** "advancements.progress" with the met and the total count; null for one requirement or none. */
    public Component getProgressText() {
        return criteria.size() <= 1 ? null : Component.translatable("advancements.progress", countMet(), criteria.size());
    }

    private int countMet() {
        return (int) criteria.stream().filter(met::contains).count();
    }

    /** The criteria not met yet. */
    public Iterable<String> getRemainingCriteria() {
        return criteria.stream().filter(c -> !met.contains(c)).toList();
    }
}
