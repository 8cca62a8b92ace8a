/*
 * Lists the elemental reactions, each carrying a string id and an ARGB colour. The id builds
 * translation keys and is sent as reactionId in ReactionVisualPayload. priorityOrder hands out one
 * shared unmodifiable list holding all 17 constants, in the same order as they are declared.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.List;

public enum Reaction {
    VAPORIZE("vaporize", 0xFF8FDBFF),
    MELT("melt", 0xFFFFB45C),
    OVERLOAD("overload", 0xFFFF7043),
    ELECTRO_CHARGED("electro_charged", 0xFFB6A1FF),
    SUPERCONDUCT("superconduct", 0xFFA9E8FF),
    CATALYZE("catalyze", 0xFFB7F45D),
    FREEZE("freeze", 0xFFD8FAFF),
    CHARGE("charge", 0xFFE46CFF),
    BURNING("burning", 0xFFFF7B36),
    CORRUPTION("corruption", 0xFFA3C63A),
    SWIRL("swirl", 0xFFA8FFE1),
    MIRE("mire", 0xFF8A6B4D),
    SPREAD("spread", 0xFF75D867),
    SMELT("smelt", 0xFFFFC25C),
    PURIFY("purify", 0xFFFFF2A6),
    SHOCKWAVE("shockwave", 0xFFEFB1FF),
    BLIND("blind", 0xFFFFFFC9);

    /**
     * List.of makes the list immutable, so callers of priorityOrder cannot reorder or change it.
     */
    private static final List<Reaction> PRIORITY_ORDER = List.of(VAPORIZE, MELT, OVERLOAD, ELECTRO_CHARGED,
            SUPERCONDUCT, CATALYZE, FREEZE, CHARGE, BURNING, CORRUPTION, SWIRL, MIRE, SPREAD, SMELT, PURIFY,
            SHOCKWAVE, BLIND);

    private final String id;
    private final int color;

    Reaction(String id, int color) {
        this.id = id;
        this.color = color;
    }

    public String id() {
        return this.id;
    }

    public int color() {
        return this.color;
    }

    public String translationKey() {
        // Example: MELT gives "reaction.dimensional_mana.melt".
        return "reaction.dimensional_mana." + this.id;
    }

    public static List<Reaction> priorityOrder() {
        return PRIORITY_ORDER;
    }
}
