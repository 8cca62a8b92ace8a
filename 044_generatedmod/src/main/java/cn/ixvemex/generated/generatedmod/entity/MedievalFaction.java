/*
 * Factions that FactionRelations assigns to entities; isHolyAlliance groups the four that vampire
 * roles attack.
 */
package cn.ixvemex.generated.generatedmod.entity;

public enum MedievalFaction {
    VILLAGE,
    KNIGHT_ORDER,
    HOLY_CHURCH,
    NEUTRAL,
    HUNTER,
    VAMPIRE,
    CORRUPTED_CHURCH;

    public boolean isHolyAlliance() {
        return this == VILLAGE || this == KNIGHT_ORDER || this == HOLY_CHURCH || this == HUNTER;
    }
}
