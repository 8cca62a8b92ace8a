/*
 * Grants the mod's advancements from server events by completing each one's single criterion named
 * "trigger". A world-tick handler, throttled by CHECK_TIMER to a 20-tick interval, grants
 * ENTER_END to players in one dimension. In another dimension it grants COMPLETE_RAID to players
 * standing in a qualifying raid. A death handler grants DEFEAT_WITHER to players within 128 blocks
 * of a dying class_1528. Whenever grant() awards one of the four prerequisites,
 * tryGrantTrialMaster() checks whether COMPLETE_TRIAL is now due.
 */
package cn.ixvemex.generated.ultimatedifficulty300.advancement;

import cn.ixvemex.generated.ultimatedifficulty300.AbyssTrialMod;
import cn.ixvemex.generated.ultimatedifficulty300.util.WorldTick;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1528;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3765;
import net.minecraft.class_8779;
import net.minecraft.server.MinecraftServer;

public final class AbyssAdvancements {
    public static final class_2960 ENTER_END = AbyssTrialMod.id("enter_abyss_end");
    public static final class_2960 DEFEAT_PHASE_ONE = AbyssTrialMod.id("defeat_phase_one");
    public static final class_2960 DEFEAT_PHASE_TWO = AbyssTrialMod.id("defeat_phase_two");
    public static final class_2960 DEFEAT_WITHER = AbyssTrialMod.id("defeat_abyss_wither");
    public static final class_2960 COMPLETE_RAID = AbyssTrialMod.id("complete_abyss_raid");
    public static final class_2960 COMPLETE_TRIAL = AbyssTrialMod.id("complete_abyss_trial");

    /**
     * Every grant and every completion check goes through this one criterion name.
     */
    private static final String CRITERION = "trigger";

    private static final int CHECK_INTERVAL = 20;
    private static final int LEVEL_FIVE_RAID = 5;
    private static final WorldTick CHECK_TIMER = new WorldTick();

    private AbyssAdvancements() {
    }

    public static void register() {
        ServerTickEvents.END_WORLD_TICK.register(AbyssAdvancements::tick);
        ServerLivingEntityEvents.AFTER_DEATH.register(AbyssAdvancements::onDeath);
    }

    private static void tick(class_3218 world) {
        // Ticks that CHECK_TIMER.every does not report for the 20-tick interval return
        // immediately, so the player scans below stay occasional.
        if (!CHECK_TIMER.every(world, CHECK_INTERVAL)) {
            return;
        }

        if (world.method_27983().equals(class_1937.field_25181)) {
            for (class_3222 player : world.method_18766(candidate -> true)) {
                grant(player, ENTER_END);
                // This periodic call lets a player who already holds all four prerequisites
                // receive COMPLETE_TRIAL even when nothing new was granted.
                tryGrantTrialMaster(player);
            }
        } else if (world.method_27983().equals(class_1937.field_25179)) {
            for (class_3222 player : world.method_18766(candidate -> true)) {
                class_3765 raid = world.method_19502(player.method_24515());
                // A grant needs a raid at the player's block position, method_20023() true and
                // method_16493() of at least 5. A value of 4 grants nothing.
                if (raid != null && raid.method_20023() && raid.method_16493() >= LEVEL_FIVE_RAID) {
                    grant(player, COMPLETE_RAID);
                }
            }
        }
    }

    private static void onDeath(class_1309 entity, class_1282 source) {
        // The pattern both filters for a server world and binds it for the range search. The
        // damage source is not used.
        if (!(entity instanceof class_1528) || !(entity.method_73183() instanceof class_3218 world)) {
            return;
        }

        // Every player in range gets credit, not only the one who landed the final hit.
        grantToAllInRange(world, entity.method_73189(), 128.0D, DEFEAT_WITHER);
    }

    public static void grantToAllInRange(class_3218 world, class_243 pos, double range, class_2960 id) {
        // Squared distances avoid square roots. A range of 128 becomes 16384, so a player 100
        // blocks away (10000) qualifies and one 130 away (16900) does not.
        double squared = range * range;
        for (class_3222 player : world.method_18766(candidate -> candidate.method_5707(pos) <= squared)) {
            grant(player, id);
        }
    }

    public static void grant(class_3222 player, class_2960 id) {
        MinecraftServer server = player.method_51469().method_8503();
        if (server == null) {
            return;
        }
        // An id with no loaded advancement is skipped without error, but the prerequisite check
        // below still runs.
        class_8779 entry = server.method_3851().method_12896(id);
        if (entry != null) {
            player.method_14236().method_12878(entry, CRITERION);
        }

        // COMPLETE_TRIAL is not in this list, so the grant() call made from tryGrantTrialMaster
        // does not recurse further.
        if (id.equals(DEFEAT_PHASE_ONE)
            || id.equals(DEFEAT_PHASE_TWO)
            || id.equals(DEFEAT_WITHER)
            || id.equals(COMPLETE_RAID)) {
            tryGrantTrialMaster(player);
        }
    }

    private static void tryGrantTrialMaster(class_3222 player) {
        // The early exit keeps the repeated 20-tick passes from awarding COMPLETE_TRIAL again.
        if (isCompleted(player, COMPLETE_TRIAL)) {
            return;
        }
        if (isCompleted(player, COMPLETE_RAID)
            && isCompleted(player, DEFEAT_PHASE_ONE)
            && isCompleted(player, DEFEAT_PHASE_TWO)
            && isCompleted(player, DEFEAT_WITHER)) {
            grant(player, COMPLETE_TRIAL);
        }
    }

    private static boolean isCompleted(class_3222 player, class_2960 id) {
        MinecraftServer server = player.method_51469().method_8503();
        if (server == null) {
            return false;
        }
        class_8779 entry = server.method_3851().method_12896(id);
        // A null server or a missing advancement reads as not completed, which keeps
        // COMPLETE_TRIAL from being granted.
        return entry != null && player.method_14236().method_12882(entry).method_740();
    }
}
