/*
 * Fixed stat values for Dao manifestations and the combo step interval they use.
 */
package cn.ixvemex.generated.mod0694cbb6;

public final class MyriadDaoRules {
	public static final int LEVEL = 10_000;
	/**
	 * Short.MAX_VALUE as a double, so base health is 32767.0.
	 */
	public static final double BASE_HEALTH = Short.MAX_VALUE;
	public static final int PROUD_SOUL = 10_000_000;
	public static final int KILLS = 100_000;
	public static final int REFINE = 10_000;

	public static int comboDelay(boolean dao, int ordinaryDelay) {
		// A Dao manifestation steps its combo every tick.
		return dao ? 1 : ordinaryDelay;
	}

	private MyriadDaoRules() {}
}
