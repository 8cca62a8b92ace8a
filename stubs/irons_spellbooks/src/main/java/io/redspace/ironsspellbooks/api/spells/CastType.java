// Stand-in for Iron's Spellbooks' CastType: how a spell is cast (at once, after a wind-up, or held).
package io.redspace.ironsspellbooks.api.spells;

public enum CastType {
    NONE, INSTANT, LONG, CONTINUOUS
}
