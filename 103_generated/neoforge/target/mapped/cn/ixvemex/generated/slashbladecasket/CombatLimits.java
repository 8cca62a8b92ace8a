package cn.ixvemex.generated.slashbladecasket;

/** Central combat tuning kept out of the config file. */
public final class CombatLimits {
    /**
     * All values are in ticks unless noted otherwise.
     */
    public static final int ATTACK_INTERVAL = 16;
    public static final int SA_COOLDOWN = 200;
    public static final int SA_GAP = 60;
    public static final int SCAN_INTERVAL = 10;
    public static final int MAX_CASTERS = 64;
    public static final int MAX_PROJECTILES = 128;
    public static final int SPAWNS_PER_SECOND = 48;
    public static final int HITS_PER_TICK = 24;
    /**
     * Example: a 20 damage source becomes 7; a 200 source would be 70 and is capped at 40.
     */
    public static final float DAMAGE_SCALE = 0.35F;
    public static final float MAX_DAMAGE = 40F;

    /** Scales damage down and caps it; non-finite or non-positive input yields zero. */
    public static float scaledDamage(float source) {
        return !Float.isFinite(source) || source <= 0F
                ? 0F
                : Math.min(MAX_DAMAGE, source * DAMAGE_SCALE);
    }

    /** Caps the final damage; zero if either value is non-finite or non-positive. */
    public static float finalDamage(float modified, float original) {
        return !Float.isFinite(original) || original <= 0F || !Float.isFinite(modified) || modified <= 0F
                ? 0F
                : Math.min(modified, MAX_DAMAGE);
    }

    /**
     * Fixed-window rate limiter. A window starts on first use, after the interval passes, or if
     * time moves backwards, and allows up to limit claims in it.
     */
    public static final class Budget {
        private long window = Long.MIN_VALUE;
        private int used;

        public boolean claim(long now, int interval, int limit) {
            if (window == Long.MIN_VALUE || now < window || now - window >= interval) {
                window = now;
                used = 0;
            }
            if (used >= limit) return false;
            used++;
            return true;
        }
    }

    /** Staggers units by slot; specials also wait for a shared ready time. */
    public static final class Schedule {
        private long nextAttack;
        private long nextSpecial;

        /**
         * Example at slot 2: first attack at now+6, first special at now+240.
         */
        public Schedule(long now, int slot) {
            nextAttack = now + slot * 3L;
            nextSpecial = now + SA_COOLDOWN + slot * 20L;
        }

        public boolean attackReady(long now) {
            return now >= nextAttack;
        }

        public boolean specialReady(long now, long sharedReady) {
            return now >= nextSpecial && now >= sharedReady;
        }

        /**
         * Called when an attack starts; a special also pushes back this unit's own special
         * cooldown.
         */
        public void started(long now, boolean special) {
            nextAttack = now + ATTACK_INTERVAL;
            if (special) nextSpecial = now + SA_COOLDOWN;
        }
    }

    private CombatLimits() {
    }
}
