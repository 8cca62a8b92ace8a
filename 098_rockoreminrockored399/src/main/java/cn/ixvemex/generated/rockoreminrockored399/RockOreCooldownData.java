/*
 * Keeps a map, per level, from packed block positions to the tick at which each position's
 * cooldown ends, saved with the level's data under a fixed name. get loads or creates the instance
 * and prunes expired entries, and isCoolingDown also drops a single stale entry when it looks one
 * up. Each change marks the data dirty so the next save reflects it.
 */
package cn.ixvemex.generated.rockoreminrockored399;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** 持久化每个坐标上的特殊转化冷却到期 tick。 */
public final class RockOreCooldownData extends SavedData {
    private static final String DATA_NAME = "rockore_coordinate_cooldowns";

    /**
     * Keys are the long from BlockPos.m_121878_, and values are expiry ticks compared with the
     * level's m_46467_ value.
     */
    private final Map<Long, Long> expirations = new HashMap<>();

    public static RockOreCooldownData get(ServerLevel level) {
        RockOreCooldownData data = level.m_8895_().m_164861_(
                RockOreCooldownData::load, RockOreCooldownData::new, DATA_NAME);
        data.prune(level.m_46467_());
        return data;
    }

    public static RockOreCooldownData load(CompoundTag tag) {
        RockOreCooldownData data = new RockOreCooldownData();
        for (String key : tag.m_128431_()) {
            try {
                // NBT keys hold each position as decimal text, so a key that does not parse is
                // skipped instead of failing the load.
                data.expirations.put(Long.parseLong(key), tag.m_128454_(key));
            } catch (NumberFormatException ignored) {
            }
        }
        return data;
    }

    public boolean isCoolingDown(BlockPos pos, long now) {
        long key = pos.m_121878_();
        Long expiry = expirations.get(key);
        if (expiry == null) {
            return false;
        }
        // An entry expires at its exact expiry tick: a position marked to end at 1200 is cooling
        // at 1199 and free at 1200.
        if (expiry <= now) {
            expirations.remove(key);
            m_77762_();
            return false;
        }
        return true;
    }

    public void mark(BlockPos pos, long expiry) {
        expirations.put(pos.m_121878_(), expiry);
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        expirations.forEach((position, expiry) ->
                tag.m_128356_(Long.toString(position), expiry));
        return tag;
    }

    private void prune(long now) {
        // The data is marked dirty only when something was removed.
        if (expirations.entrySet().removeIf(entry -> entry.getValue() <= now)) {
            m_77762_();
        }
    }
}
