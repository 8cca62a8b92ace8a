// Stand-in for Minecraft's Raid: a raid on a place, started with a raid omen of some level. Its waves come
// one after another, each once the last is beaten (vanilla's pauses between waves and its extra random
// raiders are left out); a raid whose every wave, with the bonus wave of an omen above 1, is beaten is won.
// Each wave is vanilla's default count of each raider type; the raiders stand at the raid's centre. The
// number of waves is fixed by the difficulty the raid begins on.
package net.minecraft.world.entity.raid;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;

public class Raid {
    /** Vanilla's default spawns per wave (index: the wave, from 1; the last: the bonus wave's). */
    private static final Object[][] WAVES = {
        {EntityType.VINDICATOR, new int[] {0, 0, 2, 0, 1, 4, 2, 5}},
        {EntityType.EVOKER, new int[] {0, 0, 0, 0, 0, 1, 1, 2}},
        {EntityType.PILLAGER, new int[] {0, 4, 3, 3, 4, 4, 4, 2}},
        {EntityType.WITCH, new int[] {0, 0, 0, 0, 3, 0, 0, 1}},
        {EntityType.RAVAGER, new int[] {0, 0, 0, 1, 0, 1, 0, 2}},
    };

    private ServerLevel level;
    private final BlockPos center;
    private int raidOmenLevel;
    /** How many waves it has (without the bonus wave), by the difficulty it began on. */
    private final int numGroups;
    private final List<Raider> raiders = new ArrayList<>();
    private int groupsSpawned;
    private Status status = Status.ONGOING;
    private static int nextId = 1;
    /**
     * One static counter for every level here; in Minecraft each level's Raids hands out the ids.
     */
    private final int id = nextId++;

    public Raid(ServerLevel level, BlockPos center, int raidOmenLevel) {
        this(center, level.getDifficulty());
        this.level = level;
        this.raidOmenLevel = raidOmenLevel;
    }

    /** 1.21.2's form: the raid's place and the difficulty it begins on (its level is where it is kept). */
    public Raid(BlockPos center, Difficulty difficulty) {
        this.center = center;
        this.numGroups = getNumGroups(difficulty);
    }

    public BlockPos getCenter() {
        return center;
    }

    public int getRaidOmenLevel() {
        return raidOmenLevel;
    }

    /** How many waves a raid has on that difficulty. */
    public int getNumGroups(Difficulty difficulty) {
        switch (difficulty) {
            case EASY:
                return 3;
            case NORMAL:
                return 5;
            case HARD:
                return 7;
            default:
                return 0;
        }
    }

    private boolean hasBonusWave() {
        return raidOmenLevel > 1;
    }

    private int totalGroups() {
        return numGroups + (hasBonusWave() ? 1 : 0);
    }

    public int getGroupsSpawned() {
        return groupsSpawned;
    }

    public List<Raider> getRaiders() {
        return raiders;
    }

    public boolean isOver() {
        return status != Status.ONGOING;
    }

    public int getId() {
        return id;
    }

    public boolean isStopped() {
        return status == Status.STOPPED;
    }

    public boolean isVictory() {
        return status == Status.VICTORY;
    }

    public boolean isLoss() {
        return status == Status.LOSS;
    }

    public void stop() {
        status = Status.STOPPED;
    }

    /** Each tick: once no raider of the last wave lives, the next wave comes, or the raid is won. */
    public void tick() {
        if (isOver()) {
            return;
        }
        raiders.removeIf(raider -> !raider.isAlive());
        if (!raiders.isEmpty()) {
            return;
        }
        if (totalGroups() == 0) {
            stop();
        } else if (groupsSpawned >= totalGroups()) {
            status = Status.VICTORY;
        } else {
            spawnGroup();
        }
    }

    @SuppressWarnings("unchecked")
    private void spawnGroup() {
        int wave = groupsSpawned + 1;
        boolean bonus = hasBonusWave() && groupsSpawned == numGroups;
        for (Object[] row : WAVES) {
            int[] counts = (int[]) row[1];
            int count = counts[Math.min(bonus ? counts.length - 1 : wave, counts.length - 1)];
            for (int i = 0; i < count; i++) {
                joinRaid(level, wave, ((EntityType<? extends Raider>) row[0]).create(level), center, false);
            }
        }
        groupsSpawned++;
    }

    /** The raider joins the wave; a new one is put at the place and added to the level. */
    public void joinRaid(ServerLevel level, int wave, Raider raider, BlockPos pos, boolean existing) {
        raider.setCurrentRaid(this);
        raider.setWave(wave);
        raiders.add(raider);
        if (!existing) {
            raider.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
            level.addFreshEntity(raider);
        }
    }

    enum Status {
        ONGOING, VICTORY, LOSS, STOPPED
    }
}
