/*
 * Builds the combo line: the hit count plus a bonus of 0.08 per hit, capped at 20 hits (1.6).
 */
package cn.ixvemex.generated.roguelikearoguelikear;

import net.minecraft.class_2561;

final class TextCombo {
	private TextCombo() {
	}

	static class_2561 text(int combo) {
		return class_2561.method_43470(TrialLang.tr("§b连击 ×") + combo + TrialLang.tr("§7（每击 +") + String.format("%.1f", Math.min(combo, 20) * 0.08) + "）");
	}
}
