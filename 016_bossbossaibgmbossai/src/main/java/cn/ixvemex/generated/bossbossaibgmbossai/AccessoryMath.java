/*
 * Pure helpers for per-slot cooldowns and orbit geometry. Each slot's cooldown is kept as the tick
 * at which it becomes ready again.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

final class AccessoryMath {
    private AccessoryMath() {}

    /**
     * Bit i is set when slot i is ready. While now is before pauseUntil the result is 0, so no
     * slot can fire.
     */
    static long mask(long[] readyAt, long now, long pauseUntil) {
        if (now < pauseUntil) return 0L;
        long mask = 0L;
        for (int i = 0; i < readyAt.length; i++) if (readyAt[i] <= now) mask |= 1L << i;
        return mask;
    }

    static int consume(long[] readyAt, long now, long pauseUntil, int interval) {
        long mask = mask(readyAt, now, pauseUntil);
        if (mask == 0L) return -1;
        // Takes the lowest ready slot, so mask 0b0110 gives slot 1, and pushes that slot interval
        // ticks into the future.
        int slot = Long.numberOfTrailingZeros(mask);
        readyAt[slot] = now + interval;
        return slot;
    }

    static long volley(long[] readyAt, long now, long pauseUntil, int pauseTicks, int interval) {
        long ready = mask(readyAt, now, pauseUntil);
        if (ready == 0L) return 0L;
        // Only fires if some slot is ready. Then every slot is rescheduled in a stagger, with slot
        // i ready at now + pauseTicks + i * interval. The returned mask lists the slots that were
        // ready beforehand.
        for (int i = 0; i < readyAt.length; i++) readyAt[i] = now + pauseTicks + (long) i * interval;
        return ready;
    }

    static boolean approaching(double relX, double relY, double relZ,
                               double velX, double velY, double velZ) {
        // A positive dot product means the velocity points along the relative vector. The small
        // threshold treats perpendicular or zero velocity as not approaching.
        return relX * velX + relY * velY + relZ * velZ > 1.0E-6D;
    }

    static double orbitAngle(double age, int slot, int count) {
        return age * 0.065D + slot * Math.PI * 2D / count;
    }

    static double orbitHeight(double age, int slot, int count, double ownerYawDegrees) {
        double yaw = Math.toRadians(ownerYawDegrees);
        double angle = orbitAngle(age, slot, count) - yaw - Math.PI / 2D;
        double passFront = Math.cos(angle);
        double side = Math.sin(angle);
        double bobRate = 0.1D + (slot % 5) * 0.007D;
        return 1.1D - 0.7D * passFront + 0.14D * side * side * Math.sin(age * bobRate + 2.3999632297D * slot);
    }

    /**
     * Smoothstep easing over 12 ticks. At age 6, t is 0.5 and the result is 0.5; the value stays
     * at 1 after tick 12.
     */
    static double reformation(double age) {
        double t = Math.max(0D, Math.min(1D, age / 12D));
        return t * t * (3D - 2D * t);
    }
}
