/*
 * Parses a comma-separated combo string such as "right@3,jump,wait@10" into immutable steps of an
 * action and a delay in ticks; validSequence reports whether a value parses with a default delay
 * of 4.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public record MyriadComboStep(String action, int delay) {
	private static final Set<String> ACTIONS = Set.of("left", "right", "forward", "back", "jump", "wait");

	/** Validates the authoring format. */
	public static boolean validSequence(Object value) {
		if (!(value instanceof String sequence)) return false;
		try {
			// Integer.parseInt throws NumberFormatException, an IllegalArgumentException, so a
			// non-numeric delay also yields false here.
			parse(sequence, 4);
			return true;
		} catch (IllegalArgumentException ignored) {
			return false;
		}
	}

	/** Parses actions and optional positive per-step intervals. */
	public static List<MyriadComboStep> parse(String sequence, int defaultDelay) {
		String[] raw = sequence.split(",", -1);
		if (raw.length == 0 || raw.length > 64) throw new IllegalArgumentException("连招应含1到64步");
		List<MyriadComboStep> result = new ArrayList<>();
		for (String source : raw) {
			// Entries are trimmed and lowercased with the root locale, so " Jump@5 " is accepted,
			// while an empty entry from a doubled or trailing comma fails the action check.
			String[] parts = source.trim().toLowerCase(Locale.ROOT).split("@", -1);
			if (parts.length > 2 || !ACTIONS.contains(parts[0])) throw new IllegalArgumentException("无效连招动作");
			int delay = parts.length == 2 ? Integer.parseInt(parts[1].trim()) : defaultDelay;
			if (delay < 1 || delay > 200) throw new IllegalArgumentException("连招间隔应为1到200刻");
			result.add(new MyriadComboStep(parts[0], delay));
		}
		return List.copyOf(result);
	}
}
