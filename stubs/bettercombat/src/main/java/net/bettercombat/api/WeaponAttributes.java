// Stand-in for Better Combat's WeaponAttributes: how a weapon attacks (two-handed or not, its attacks in
// combo order, each with its animation and the share of the attack spent winding up).
package net.bettercombat.api;

public final class WeaponAttributes {
    private final boolean twoHanded;
    private final Attack[] attacks;

    public WeaponAttributes(boolean twoHanded, Attack[] attacks) {
        this.twoHanded = twoHanded;
        this.attacks = attacks;
    }

    public boolean isTwoHanded() {
        return twoHanded;
    }

    public Attack[] attacks() {
        return attacks;
    }

    public static final class Attack {
        private final String animation;
        private final double upswing;

        public Attack(String animation, double upswing) {
            this.animation = animation;
            this.upswing = upswing;
        }

        public String animation() {
            return animation;
        }

        public double upswing() {
            return upswing;
        }
    }
}
