// Stand-in for Iron's Spellbooks' RecastInstance: an open recast window of a spell (casts left, ticks left).
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.ICastData;

/**
 * Keeps the total recasts and the time to live but has no getters for them, unlike Iron's
 * Spellbooks' RecastInstance, which offers getTotalRecasts and getTicksToLive.
 */
public class RecastInstance {
    protected String spellId;
    protected int spellLevel;
    protected int remainingRecasts;
    protected int totalRecasts;
    protected int ticksToLive;
    protected int remainingTicks;
    protected CastSource castSource;
    protected ICastData castData;

    public RecastInstance(String spellId, int spellLevel, int remainingRecasts, int ticksToLive, CastSource castSource, ICastData castData) {
        this.spellId = spellId;
        this.spellLevel = spellLevel;
        this.remainingRecasts = remainingRecasts;
        this.totalRecasts = remainingRecasts;
        this.ticksToLive = ticksToLive;
        this.remainingTicks = ticksToLive;
        this.castSource = castSource;
        this.castData = castData;
    }

    public String getSpellId() {
        return spellId;
    }

    public int getSpellLevel() {
        return spellLevel;
    }

    public int getRemainingRecasts() {
        return remainingRecasts;
    }

    public int getTicksRemaining() {
        return remainingTicks;
    }

    public CastSource getCastSource() {
        return castSource;
    }

    public ICastData getCastData() {
        return castData;
    }
}
