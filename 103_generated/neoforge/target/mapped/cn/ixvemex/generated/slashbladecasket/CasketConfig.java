package cn.ixvemex.generated.slashbladecasket;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Server config for summoned-blade rules. */
public final class CasketConfig {
    /**
     * Name of the server-side config file.
     */
    public static final String FILE_NAME = "slashblade_casket-server.toml";
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.BooleanValue ATTACK_FRIENDLY_MOBS;
    public static final ModConfigSpec.BooleanValue ATTACK_PLAYERS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // Comment text is written into the config file; keys live under the summoned_blades
        // section.
        builder.comment("召剑攻击规则：仅影响剑匣召剑，不修改玩家手持刀；两个开关默认关闭。")
                .translation("slashblade_casket.configuration.summoned_blades")
                .push("summoned_blades");
        ENABLED = builder.comment("召剑总开关：关闭后同时停用自动战斗和御剑展示，不影响原刀和手持攻击。")
                .translation("slashblade_casket.configuration.enabled").define("enabled", true);
        ATTACK_FRIENDLY_MOBS = builder.comment("开启后，召剑可自动选择并攻击动物、村民和未主动攻击主人的中立生物。",
                        "始终保护主人、盟友和已驯服或已有主人的生物；关闭时仍可反击正在攻击主人的中立生物。")
                .translation("slashblade_casket.configuration.attack_friendly_mobs")
                .define("attack_friendly_mobs", false);
        ATTACK_PLAYERS = builder.comment("开启后，召剑可自动选择并攻击其他生存或冒险模式玩家。",
                        "仍遵守服务器 PvP 与队伍规则，不攻击主人、盟友、创造模式、旁观模式或假玩家。",
                        "多人游戏以服务端配置为准，客户端不能自行放开限制。")
                .translation("slashblade_casket.configuration.attack_players")
                .define("attack_players", false);
        builder.pop();
        SPEC = builder.build();
    }

    /**
     * Each getter returns false until the spec has loaded, so early calls see every switch off
     * rather than a read of an unloaded value.
     */
    public static boolean enabled() {
        return SPEC.isLoaded() && ENABLED.get();
    }

    public static boolean attackFriendlyMobs() {
        return SPEC.isLoaded() && ATTACK_FRIENDLY_MOBS.get();
    }

    public static boolean attackPlayers() {
        return SPEC.isLoaded() && ATTACK_PLAYERS.get();
    }

    private CasketConfig() {
    }
}
