/*
 * Indicator shapes; config stores the name, and styleEnum maps unknown names to ARC.
 */
package cn.ixvemex.generated.mod6848baf7;

/** 耐久度指示器的显示样式。 */
public enum DurabilityStyle {
	ARC,
	BAR,
	VERTICAL,
	RING,
	TEXT,
	CUSTOM
}
