/*
 * Keeps commander state in world saved data: a global enabled flag, a level-limit flag and an
 * insertion-ordered map from commander UUIDs to player names. get returns the stored instance
 * under DATA_NAME, either decoded by load or freshly constructed. Each mutator calls m_77762_
 * after changing a field, and m_7176_ encodes the state back into a tag. hasCommanderInTeam
 * resolves teams through scoreboard lookups by the stored player name.
 */
package cn.ixvemex.generated.nbt6commandervotesta.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.scores.PlayerTeam;

public class CommanderSavedData extends SavedData {
    /**
     * Name under which this data is stored and looked up. Changing it leaves existing saves
     * unread.
     */
    public static final String DATA_NAME = "commander_system";

    // UUID -> name，用名字做队伍推导，避免依赖在线玩家对象
    private final Map<UUID, String> commanders = new LinkedHashMap<>();
    /**
     * Both flags default to true, and load keeps that default when a key is missing.
     */
    private boolean enabled = true;
    private boolean levelLimitEnabled = true;

    public static CommanderSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(CommanderSavedData::load,
                CommanderSavedData::new, DATA_NAME);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean v) {
        this.enabled = v;
        this.m_77762_();
    }

    public boolean isLevelLimitEnabled() {
        return levelLimitEnabled;
    }

    public void setLevelLimitEnabled(boolean v) {
        this.levelLimitEnabled = v;
        this.m_77762_();
    }

    public boolean isCommander(UUID id) {
        return commanders.containsKey(id);
    }

    /**
     * put replaces the name for an existing UUID but keeps its original position in the
     * LinkedHashMap order.
     */
    public void addCommander(UUID id, String name) {
        commanders.put(id, name);
        this.m_77762_();
    }

    public void removeCommander(UUID id) {
        commanders.remove(id);
        this.m_77762_();
    }

    public void clearCommanders() {
        commanders.clear();
        this.m_77762_();
    }

    /**
     * Returns a view backed by the map, not a copy, so it reflects later additions and clears.
     */
    public Set<UUID> commanders() {
        return commanders.keySet();
    }

    /**
     * 队伍约束：exclude 之外是否已有同队指挥官。
     * 通过指挥官的玩家名查所在队伍（名字缺失时取在线玩家的名字），再比对队伍名。
     */
    public boolean hasCommanderInTeam(MinecraftServer server, String teamId, UUID exclude) {
        // A null team can never match, so a player without a team is never blocked.
        if (teamId == null) {
            return false;
        }
        for (Map.Entry<UUID, String> e : commanders.entrySet()) {
            // Skips the exclude UUID so a player is not counted against their own team.
            if (exclude != null && e.getKey().equals(exclude)) {
                continue;
            }
            String name = e.getValue();
            // When the stored name is missing, the online player's name is used. Offline
            // commanders with no stored name are skipped below.
            if (name == null || name.isEmpty()) {
                ServerPlayer p = server.m_6846_().m_11259_(e.getKey());
                if (p != null) {
                    name = p.m_6302_();
                }
            }
            if (name == null || name.isEmpty()) {
                continue;
            }
            // Team membership is looked up by player name. Example: a commander stored as "Alex"
            // whose scoreboard team has id "red" blocks a grant when teamId is "red".
            PlayerTeam team = server.m_129896_().m_83500_(name);
            if (team != null && teamId.equals(team.m_5758_())) {
                return true;
            }
        }
        return false;
    }

    public static CommanderSavedData load(CompoundTag tag) {
        CommanderSavedData data = new CommanderSavedData();
        // A missing key yields true; a present key yields its stored boolean.
        data.enabled = !tag.m_128441_("Enabled") || tag.m_128471_("Enabled");
        data.levelLimitEnabled = !tag.m_128441_("LevelLimit") || tag.m_128471_("LevelLimit");
        // Type 8 is the NBT string tag, so only string entries are read from the list.
        ListTag list = tag.m_128437_("Commanders", 8);
        for (int i = 0; i < list.size(); i++) {
            String entry = list.m_128778_(i);
            // Each entry is "uuid|name", split at the first bar; without a bar the name is null.
            // An invalid UUID throws IllegalArgumentException, and that entry is dropped silently.
            try {
                int sep = entry.indexOf('|');
                if (sep >= 0) {
                    data.commanders.put(UUID.fromString(entry.substring(0, sep)), entry.substring(sep + 1));
                } else {
                    data.commanders.put(UUID.fromString(entry), null);
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("Enabled", enabled);
        tag.m_128379_("LevelLimit", levelLimitEnabled);
        ListTag list = new ListTag();
        for (Map.Entry<UUID, String> e : commanders.entrySet()) {
            // A null or empty name is written as the bare UUID, which load reads back with a null
            // name.
            list.add(StringTag.m_129297_(e.getValue() == null || e.getValue().isEmpty()
                    ? e.getKey().toString()
                    : e.getKey() + "|" + e.getValue()));
        }
        tag.m_128365_("Commanders", list);
        return tag;
    }
}
