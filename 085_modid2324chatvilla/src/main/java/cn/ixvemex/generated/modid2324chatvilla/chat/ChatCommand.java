package cn.ixvemex.generated.modid2324chatvilla.chat;

/**
 * 7 个指令的中立枚举。键入指令 和 命令菜单按钮 都映射到这里。
 */
public enum ChatCommand {
    /**
     * Typed chat commands and menu buttons both resolve to these constants, so renaming or
     * reordering one affects both input paths.
     */
    FOLLOW,
    FORMATION,
    ATTACK,
    SHOOT,
    SKY_STRIKE,
    SUMMON,
    DISMISS
}
