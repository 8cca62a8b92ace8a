package cn.ixvemex.generated.roguelikesskills1bos.skill;

/** Skill rarities with their GUI colors and shard KP values. */
public enum SkillRarity {
    /**
     * AWAKENING uses the one-argument constructor, so it gives no shard KP.
     */
    COMMON(0xFFD8B24C, 3), RARE(0xFF7C6CD8, 5), LEGENDARY(0xFFE08A3C, 8), AWAKENING(0xFFB45AE0);

    public final int guiColor;
    public final int shardKp;

    SkillRarity(int guiColor, int shardKp) {
        this.guiColor = guiColor;
        this.shardKp = shardKp;
    }

    /**
     * Rarities built this way have a shardKp of 0.
     */
    SkillRarity(int guiColor) {
        this(guiColor, 0);
    }
}
