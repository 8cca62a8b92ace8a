// Stand-in for Iron's Spellbooks' RecastResult: how a spell's recast window closed.
package io.redspace.ironsspellbooks.capabilities.magic;

public enum RecastResult {
    TIMEOUT, USED_ALL_RECASTS, USER_CANCEL, COUNTERSPELL, DEATH
}
