// Stand-in for Minecraft's CombatTracker: the hits an entity took lately, as they were recorded.
package net.minecraft.world.damagesource;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.LivingEntity;

public class CombatTracker {
    /** One hit: its source and damage, and the tick it came on. */
    public record CombatEntry(DamageSource source, float damage, int tick) {
    }

    private final LivingEntity mob;
    private final List<CombatEntry> entries = new ArrayList<>();

    public CombatTracker(LivingEntity mob) {
        this.mob = mob;
    }

    public void recordDamage(DamageSource source, float damage) {
        entries.add(new CombatEntry(source, damage, mob.tickCount));
    }

    public List<CombatEntry> getEntries() {
        return entries;
    }
}
