// Stand-in for Minecraft's CombatTracker: the hits an entity took lately (what its death message tells).
package net.minecraft.world.damagesource;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

public class CombatTracker {
    private final LivingEntity mob;
    private final List<Entry> entries = new ArrayList<>();

    public CombatTracker(LivingEntity mob) {
        this.mob = mob;
    }

    /** One hit: its source, the damage, and the health before it. */
    public record Entry(DamageSource source, float damage, float healthBefore) {
    }

    public void recordDamage(DamageSource source, float damage) {
        entries.add(new Entry(source, damage, mob.getHealth()));
    }

    public List<Entry> getEntries() {
        return entries;
    }
}
