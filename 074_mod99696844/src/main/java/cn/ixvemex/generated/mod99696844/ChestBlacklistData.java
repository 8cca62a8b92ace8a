/*
 * Keeps a server-side set of chest positions, each a string of dimension plus coordinates, and
 * saves it with the level's data. Callers fetch the instance through get, query it with
 * isBlacklisted and change it with blacklist or clear; load rebuilds the set from a string list,
 * and m_7176_ writes the set back in that form.
 */
package cn.ixvemex.generated.mod99696844;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists the set of blacklisted chest positions (per dimension). Client-side levels get a
 * shared empty instance that is never saved.
 */
public final class ChestBlacklistData extends SavedData {

	private static final String DATA_NAME = "ratplague_chest_blacklist";
	private static final String KEY = "Blacklisted";
	private static final ChestBlacklistData EMPTY = new ChestBlacklistData();

	private final Set<String> keys = new HashSet<>();

	public static ChestBlacklistData get(Level level) {
		if (level instanceof ServerLevel serverLevel) {
			// Server levels find or create the instance under DATA_NAME, with load for stored data
			// and the constructor otherwise; any other level gets EMPTY.
			return serverLevel.m_8895_().m_164861_(ChestBlacklistData::load, ChestBlacklistData::new, DATA_NAME);
		}

		return EMPTY;
	}

	public static ChestBlacklistData load(CompoundTag tag) {
		ChestBlacklistData data = new ChestBlacklistData();
		ListTag list = tag.m_128437_(KEY, 8); // 8 = string tag type

		for (int i = 0; i < list.size(); i++) {
			data.keys.add(list.m_128778_(i));
		}

		return data;
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		ListTag list = new ListTag();

		for (String key : keys) {
			list.add(StringTag.m_129297_(key));
		}

		tag.m_128365_(KEY, list);
		return tag;
	}

	public boolean isBlacklisted(Level level, BlockPos pos) {
		return keys.contains(key(level, pos));
	}

	public void blacklist(Level level, BlockPos pos) {
		// m_77762_ runs only when the set changes, so a duplicate add or clearing an absent key
		// does nothing.
		if (keys.add(key(level, pos))) {
			m_77762_();
		}
	}

	public void clear(Level level, BlockPos pos) {
		if (keys.remove(key(level, pos))) {
			m_77762_();
		}
	}

	private static String key(Level level, BlockPos pos) {
		return level.m_46472_().m_135782_().toString() + ';' + pos.m_123341_() + ',' + pos.m_123342_() + ',' + pos.m_123343_();
	}
}
