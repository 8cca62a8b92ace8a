package cn.ixvemex.generated.slashbladecasket.client;

public final class BladeDrawAnimation {
    private double from, to, changedAt;

    public void target(boolean attacking, double now) {
        double desired = attacking ? 1D : 0D;
        // A repeat target keeps the running easing from restarting.
        if (desired == to) return;
        // Starts from the current eased value, so a reversal mid-way has no jump.
        from = value(now);
        to = desired;
        changedAt = now;
    }

    public double value(double now) {
        // Drawing takes 6 ticks, sheathing 10, both with a smoothstep curve.
        double t = Math.max(0D, Math.min(1D, (now - changedAt) / (to > from ? 6D : 10D)));
        return from + (to - from) * t * t * (3D - 2D * t);
    }

    public static double flightWeight(double drawn) {
        // Flight weight stays zero until the draw passes 0.45 and reaches 1 at full draw.
        double t = Math.max(0D, Math.min(1D, (drawn - 0.45D) / 0.55D));
        return t * t * (3D - 2D * t);
    }
}
