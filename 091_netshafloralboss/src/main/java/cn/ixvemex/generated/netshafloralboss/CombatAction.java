package cn.ixvemex.generated.netshafloralboss;

/**
 * Lists the boss's combat actions, each carrying a duration and an animation name. fromId turns an
 * ordinal back into a constant; zero, negative and out-of-range ids all yield IDLE, so a bad id
 * never throws.
 */
public enum CombatAction {
    IDLE(0, "idle"),
    TRANSFORM(40, "transform"),
    BLOCK(24, "block"),
    THORNS(28, "thorns"),
    FIELD(32, "poison"),
    SLASH(20, "slash"),
    DEVOUR(52, "devour"),
    AWAKEN(52, "awaken"),
    CHARGE(62, "charge"),
    GRAB_THROW(50, "grab_throw"),
    SLAM(64, "slam"),
    SWORD_THROW(44, "sword_throw");

    private final int duration;
    private final String animationName;

    CombatAction(int duration, String animationName) {
        this.duration = duration;
        this.animationName = animationName;
    }

    public int duration() {
        return duration;
    }

    public String animationName() {
        return animationName;
    }

    public static CombatAction fromId(int id) {
        return id > 0 && id < values().length ? values()[id] : IDLE;
    }
}
