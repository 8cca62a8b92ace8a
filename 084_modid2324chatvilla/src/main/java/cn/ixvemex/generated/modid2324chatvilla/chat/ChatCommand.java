package cn.ixvemex.generated.modid2324chatvilla.chat;

/** 聊天栏喊口令识别出来的命令种类。 */
public enum ChatCommand {
    FOLLOW,       // 跟随
    FORMATION,    // 列队
    ATTACK,       // 攻击
    SHOOT,        // 射击
    SKY_STRIKE,   // 天基炮
    /**
     * The menu lists this after SUMMON, so button order does not follow this enum.
     */
    APOTHEOSIS,   // 神临
    SUMMON,       // 召唤村民
    DISMISS,      // 解散
}
