/*
 * Keeps one boss's running total of damage dealt and a list of kills grouped by entity type and
 * name. Saturating arithmetic keeps every total from going negative, NaN or infinite. damage and
 * killed update the ledger, save and load move it to and from NBT, and the static helpers are
 * shared with the tracking and inspector code.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/** Per-boss combat ledger of damage dealt and kills. */
public final class MyriadDamageStats {
	public record Kill(String type, String name, long count, double damage) {}
	private record Key(String type, String name) {}

	/**
	 * Insertion order is kept, so kills() lists entries in the order each type and name pair was
	 * first recorded.
	 */
	private final Map<Key, Kill> kills = new LinkedHashMap<>();
	private double totalDamage;
	private long totalKills;

	public double totalDamage() { return totalDamage; }
	public long totalKills() { return totalKills; }
	public List<Kill> kills() { return new ArrayList<>(kills.values()); }

	public static double valid(double value) {
		// NaN, infinities, zero and negatives all count as 0.
		return Double.isFinite(value) && value > 0.0D ? value : 0.0D;
	}

	public static double add(double current, double addition) {
		double result = valid(current) + valid(addition);
		// A sum that overflows to infinity saturates: Double.MAX_VALUE plus itself returns
		// Double.MAX_VALUE.
		return Double.isFinite(result) ? result : Double.MAX_VALUE;
	}

	/** Counts only the actual health reduction, never below zero health. */
	public static double healthLost(float before, float after) {
		if (!Float.isFinite(before) || !Float.isFinite(after) || before <= 0.0F) return 0.0D;
		// Overkill is not counted: 20 before and -5 after gives 20; healing (20 to 25) or a
		// non-positive starting health gives 0.
		return Math.max(0.0D, (double)before - Math.max(0.0F, after));
	}

	public static int page(int stored, boolean sameTarget, boolean advance,
			int total, int pageSize) {
		int pages = Math.max(1, (total + pageSize - 1) / pageSize);
		// Advancing from stored page 2 of 3 gives (2 + 1) % 3 = 0, wrapping to the first page; a
		// negative stored value is treated as 0.
		return advance && sameTarget ? (int)((Math.max(0L, stored) + 1L) % pages) : 0;
	}

	public void damage(double amount) {
		totalDamage = add(totalDamage, amount);
	}

	public void killed(String type, String name, double killerDamage) {
		merge(type, name, 1L, killerDamage);
	}

	private void merge(String type, String name, long count, double killerDamage) {
		// Blank types and non-positive counts are ignored, and load drops such entries the same
		// way.
		if (type.isBlank() || count <= 0L) return;
		Key key = new Key(type, name);
		Kill old = kills.get(key);
		kills.put(key, new Kill(type, name, plus(old == null ? 0L : old.count(), count),
				add(old == null ? 0.0D : old.damage(), killerDamage)));
		totalKills = plus(totalKills, count);
	}

	private static long plus(long current, long addition) {
		// Saturates at Long.MAX_VALUE instead of wrapping; callers only pass positive additions.
		return current > Long.MAX_VALUE - addition ? Long.MAX_VALUE : current + addition;
	}

	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.m_128347_("TotalDamage", totalDamage);
		ListTag list = new ListTag();
		for (Kill kill : kills.values()) {
			CompoundTag entry = new CompoundTag();
			entry.m_128359_("Type", kill.type());
			entry.m_128359_("Name", kill.name());
			entry.m_128356_("Count", kill.count());
			entry.m_128347_("Damage", kill.damage());
			list.add(entry);
		}
		tag.m_128365_("Kills", list);
		return tag;
	}

	public void load(CompoundTag tag) {
		totalDamage = valid(tag.m_128459_("TotalDamage"));
		// totalKills is not saved; load rebuilds it by merging each entry, so entries with the
		// same type and name combine.
		totalKills = 0L;
		kills.clear();
		// 10 is the compound tag type id
		ListTag list = tag.m_128437_("Kills", 10);
		for (int i = 0; i < list.size(); i++) {
			CompoundTag entry = list.m_128728_(i);
			merge(entry.m_128461_("Type"), entry.m_128461_("Name"),
					entry.m_128454_("Count"), entry.m_128459_("Damage"));
		}
	}
}
