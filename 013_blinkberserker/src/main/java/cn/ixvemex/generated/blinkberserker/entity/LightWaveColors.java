/*
 * Fixed seven-colour palette; rgb wraps any index with floorMod, so -1 maps to the last entry and
 * 7 back to the first.
 */
package cn.ixvemex.generated.blinkberserker.entity;

/**
 * 七色光波配色表，按索引循环取色。
 */
public final class LightWaveColors {

	/**
	 * Must equal the row count of RGB, or rgb would skip rows or index out of bounds.
	 */
	public static final int COUNT = 7;

	/** {@code [r,g,b]}，取值 0–1。 */
	private static final float[][] RGB = {
			{1.0F, 0.16F, 0.12F},   // 赤
			{1.0F, 0.52F, 0.1F},    // 橙
			{1.0F, 0.9F, 0.28F},    // 黄
			{0.22F, 1.0F, 0.38F},   // 绿
			{0.2F, 0.62F, 1.0F},    // 蓝
			{0.72F, 0.28F, 1.0F},   // 紫
			{1.0F, 0.36F, 0.8F},    // 粉
	};

	public static float[] rgb(int color) { return RGB[Math.floorMod(color, COUNT)]; }

	private LightWaveColors() {}
}
