/*
 * Holds mutable per-player run state in a static map keyed by player UUID; get creates entries
 * lazily, and nothing here removes them. nextRound moves to the next round and clears room and
 * round fields, while keeping run totals such as kills and runCoins. reset returns to an inactive
 * round-1 state and also clears those totals. startRoom marks a room started and uncleared and
 * empties the monster set. Other classes read and write the public fields directly; TrialQuests,
 * for example, reads round and active.
 */
package cn.ixvemex.generated.roguelikearoguelikear;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_3222;

/** 一个玩家的试炼运行状态。 */
public final class TrialRun {
    /**
     * Plain HashMap; entries are added by get and are not removed anywhere in this class.
     */
    public static final Map<UUID, TrialRun> ALL = new HashMap<>();

    public final UUID owner;
    public boolean active;
    public boolean roomStarted;
    public boolean roomCleared;

    /**
     * Starts at 1 and is raised only by nextRound; TrialQuests compares it with round-quest
     * targets.
     */
    public int round = 1;
    public int room = 1;
    // 当前路线，换轮时重置为「战斗」
    public String route = "战斗";
    public int enhance;
    public int kills;

    public class_2338 altarPos;
    public String altarKind = "none";
    public class_2338 sacrificePos;
    public boolean rewardTaken;
    /** 是否为精英挑战（换轮时清除）。 */
    public boolean eliteChallenge;
    /** 本轮是否已受诅咒（换轮时清除）。 */
    public boolean cursed;

    /** 主动技能临时加成：攻击、生命。 */
    public int abilityAtk;
    public int abilityHp;

    public double checkpointX = 0.5;
    public double checkpointZ = 2.5;
    public long skillReadyAt;
    public long spawnCheckAt;
    public long enterPendingAt;

    /** 当前房间的刷怪情况：应刷只数与存活怪物。 */
    public int totalSpawns = 1;
    /**
     * Emptied by startRoom, nextRound and reset.
     */
    public final Set<UUID> monsters = new HashSet<>();
    public UUID bossId;
    public int bossPhase;
    public long bossSkillAt;
    public boolean skillAnnounced;
    public boolean awaitNext;
    public long nextRoomAt;

    public class_2338 gatePos;
    public long roomStartAt;
    // 本轮的箱子
    public class_2338 chestPos;
    public boolean chestOpened;

    /** 本局开始时间（0=未记录） */
    public long startedAt;
    public int runCoins;
    public int lootGained;
    public int fastRooms;
    public class_2338 gravePos;
    public int graveCoins;
    public boolean graveLooted;
    public class_2338 bossNextPos;
    public class_2338 bossLeavePos;

    /**
     * Private, so get is the only way to create a run.
     */
    private TrialRun(UUID owner) {
        this.owner = owner;
    }

    /**
     * computeIfAbsent returns the same instance for a player on every call, so the state persists
     * between calls.
     */
    public static TrialRun get(class_3222 player) {
        return ALL.computeIfAbsent(player.method_5667(), TrialRun::new);
    }

    /**
     * Leaves active, kills, runCoins, startedAt and the timers untouched, so run totals carry
     * across rounds.
     */
    public void nextRound() {
        round++;
        room = 1;
        route = "战斗";
        roomStarted = false;
        roomCleared = false;
        monsters.clear();
        altarPos = null;
        altarKind = "none";
        sacrificePos = null;
        rewardTaken = false;
        cursed = false;
        eliteChallenge = false;
        bossId = null;
        awaitNext = false;
        nextRoomAt = 0;
        gatePos = null;
        chestPos = null;
        chestOpened = false;
        gravePos = null;
        graveCoins = 0;
        graveLooted = false;
        bossNextPos = null;
        bossLeavePos = null;
    }

    /**
     * Clears run totals as well as round state, but leaves route, enhance, the checkpoint and the
     * ability bonuses as they were.
     */
    public void reset() {
        active = false;
        roomStarted = false;
        roomCleared = false;
        round = 1;
        room = 1;
        monsters.clear();
        altarPos = null;
        altarKind = "none";
        sacrificePos = null;
        rewardTaken = false;
        cursed = false;
        eliteChallenge = false;
        bossId = null;
        skillReadyAt = 0L;
        awaitNext = false;
        nextRoomAt = 0;
        gatePos = null;
        chestPos = null;
        chestOpened = false;
        gravePos = null;
        graveCoins = 0;
        graveLooted = false;
        bossNextPos = null;
        bossLeavePos = null;
        startedAt = 0;
        runCoins = 0;
        lootGained = 0;
        fastRooms = 0;
        kills = 0;
        skillAnnounced = false;
    }

    /**
     * Empties the monster set so only monsters spawned for this room are tracked.
     */
    public void startRoom() {
        roomStarted = true;
        roomCleared = false;
        monsters.clear();
    }
}
