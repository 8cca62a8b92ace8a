/*
 * Keeps every player's PlayerSkillState in one saved-data object keyed by player UUID. get fetches
 * or creates it through the overworld's data storage under DATA_NAME, using load for existing data
 * and the constructor otherwise. m_7176_ nests each player's save output under the UUID string
 * inside a players compound, and load reverses that. Changing fields on a PlayerSkillState does
 * not mark this object dirty, so callers use markDirty after mutating state.
 */
package cn.ixvemex.generated.roguelikesskills1bos.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 持久化全量肉鸽技能树状态；实例随存档持久化。
 *
 * <p>它作为 {@link SavedData} 保存于 overworld，数据片键 {@value #DATA_NAME}。单条玩家
 * 状态由 {@link PlayerSkillState} 管理，并以 {@link UUID} 作为 key。
 */
public final class SkillTreeData extends SavedData {
    private static final String DATA_NAME = "rogue_likes_skills";
    private final Map<UUID, PlayerSkillState> players = new HashMap<>();

    public static SkillTreeData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                SkillTreeData::load, SkillTreeData::new, DATA_NAME);
    }

    public PlayerSkillState getOrCreate(UUID id) {
        // Creating a new entry flags the data dirty so the fresh state is written at the next
        // save; returning an existing entry does not.
        return players.computeIfAbsent(id, k -> {
            m_77762_();
            return new PlayerSkillState();
        });
    }

    /**
     * Public wrapper so code outside the class can request a save after changing a player's
     * fields.
     */
    public void markDirty() {
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag list = new CompoundTag();
        for (Map.Entry<UUID, PlayerSkillState> e : players.entrySet()) {
            // UUID.toString produces the key format that load parses back with UUID.fromString.
            list.m_128365_(e.getKey().toString(), e.getValue().save());
        }
        tag.m_128365_("players", list);
        return tag;
    }

    public static SkillTreeData load(CompoundTag tag) {
        SkillTreeData data = new SkillTreeData();
        CompoundTag list = tag.m_128469_("players");
        for (String key : list.m_128431_()) {
            try {
                UUID id = UUID.fromString(key);
                data.players.put(id, PlayerSkillState.load(list.m_128469_(key)));
            } catch (IllegalArgumentException ignored) {
                // 损坏的 uuid key：跳过而不崩溃 —— 其余行仍可加载
            }
        }
        return data;
    }
}
