// Stand-in for Minecraft's VillagerData: a villager's level (1-5) and the experience each level takes.
package net.minecraft.world.entity.npc;

public class VillagerData {
    private static final int[] NEXT_LEVEL_XP_THRESHOLDS = {0, 10, 70, 150, 250};
    private final int level;
    private final VillagerProfession profession;

    public VillagerData(int level) {
        this(level, VillagerProfession.NONE);
    }

    /** A level and a job (part 081); the stand-in's villagers have none until given one. */
    public VillagerData(int level, VillagerProfession profession) {
        // The level is stored as given in this stub; the game's VillagerData raises it to at least
        // 1.
        this.level = level;
        this.profession = profession;
    }

    public VillagerProfession getProfession() {
        return profession;
    }

    public VillagerData setProfession(VillagerProfession profession) {
        return new VillagerData(level, profession);
    }

    public int getLevel() {
        return level;
    }

    public VillagerData setLevel(int level) {
        return new VillagerData(level, profession);
    }

    public static boolean canLevelUp(int level) {
        return level >= 1 && level < 5;
    }

    public static int getMaxXpPerLevel(int level) {
        return canLevelUp(level) ? NEXT_LEVEL_XP_THRESHOLDS[level] : 0;
    }
}
