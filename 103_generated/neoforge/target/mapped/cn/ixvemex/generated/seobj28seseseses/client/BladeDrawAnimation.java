package cn.ixvemex.generated.seobj28seseseses.client;

/** 刀在背后扇形与收束飞行之间的平滑过渡时钟。 */
public final class BladeDrawAnimation {
	private double from;
	private double to;
	private double changedAt;

	public void target(boolean attacking, double now) {
		double desired = attacking ? 1.0 : 0.0;
		if (desired == to) return;
		// Starting from the current interpolated value instead of the old target lets a reversal
		// mid-transition continue without a jump.
		from = value(now);
		to = desired;
		changedAt = now;
	}

	public double value(double now) {
		// Rising toward 1 takes 6 time units and falling takes 10, so retracting is slower than
		// drawing out.
		double duration = to > from ? 6.0 : 10.0;
		// Clamping keeps t in [0,1] before the changeover and after the duration ends; smoothstep
		// 3t²-2t³ then eases both ends, so t=0.5 gives 0.5.
		double t = Math.max(0.0, Math.min(1.0, (now - changedAt) / duration));
		double eased = t * t * (3.0 - 2.0 * t);
		return from + (to - from) * eased;
	}

	/** 展开超过 0.45 后才平滑进入紧凑编队飞行。 */
	public static double flightWeight(double drawn) {
		// Example: drawn 0.725 maps to t=0.5 and weight 0.5; at 0.45 or below the weight stays 0.
		double t = Math.max(0.0, Math.min(1.0, (drawn - 0.45) / 0.55));
		return t * t * (3.0 - 2.0 * t);
	}
}
