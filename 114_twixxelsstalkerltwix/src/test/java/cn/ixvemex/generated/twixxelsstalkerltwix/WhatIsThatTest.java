/*
 * Plays the stalker mod's events and mechanics on one shared client host: commands, the behind and
 * chaser jumpscares, the tormentor's catch, despair and bed hiding. Tests join or switch to their
 * own player and work at their own coordinates. No reset runs between tests, so each sets up the
 * blocks, position and state it needs. The run helper joins a command's output lines with
 * newlines, so one-line outputs compare as plain strings.
 */
package cn.ixvemex.generated.twixxelsstalkerltwix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.StalkerEntity;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.BehindLock;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Pose;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WhatIsThatTest {
    /**
     * Shared by every test; the world and its players persist between them.
     */
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    static String run(String line) {
        // Several lines become one string, so contains can match across them.
        return String.join("\n", host.run(line));
    }

    @Test
    void stalkerCommandCountsSpawnsAndClears() {
        run("join Ann");
        // Clears stalkers left by other tests so the count starts at 0.
        run("/stalker clear");
        assertEquals("[Ann] commands.what_is_that.count.result[0]", run("/stalker count"));
        assertTrue(run("/stalker event").contains("commands.what_is_that.event.menu.behind {click: /stalker event behind}"));
        // the behind event needs a wall at the player's back
        assertEquals("[Ann] commands.what_is_that.trigger.failed[Ann, behind]", run("/stalker event behind"));
        run("/summon what_is_that:stalker 3 0 3");
        run("/summon what_is_that:despair_culler 4 0 3");
        // The stalker and the despair culler both count.
        assertEquals("[Ann] commands.what_is_that.count.result[2]", run("/stalker count"));
        assertEquals("[Ann] commands.what_is_that.clear.success[2]", run("/stalker clear"));
    }

    @Test
    void stalkerIsToughAndCannotBeHurt() {
        run("join Bob");
        run("/summon what_is_that:stalker 2 0 0");
        assertTrue(run("inspect what_is_that:stalker").contains("health 500.0/500.0"));
        run("attack what_is_that:stalker");
        // Health stays at 500 after the attack, so it takes no damage.
        assertTrue(run("inspect what_is_that:stalker").contains("health 500.0/500.0"));
    }

    @Test
    void behindStalkerJumpscaresWhenThePlayerTurnsToTheWall() {
        run("join Cid");
        run("goto 10 0 10");
        run("place stone 10 -1 8");
        run("place stone 10 0 9");
        run("place stone 10 1 9");
        // Yaw 0 faces +z, leaving the stone wall at z 9 at the player's back.
        run("look 0 0");
        assertEquals("[Cid] commands.what_is_that.trigger.success[Cid, behind]", run("/stalker event behind"));
        // hidden while the player looks away
        run("ai what_is_that:stalker 2");
        run("tick 60");
        // Sixty ticks of its AI while the player faces away do nothing.
        assertTrue(host.player().isAlive());
        run("look 180 0");
        run("ai what_is_that:stalker 1");
        run("tick 49");
        assertTrue(host.player().isAlive());
        // It kills on the 50th tick after the player turns to the wall at yaw 180, not on the
        // 49th.
        run("tick 1");
        assertFalse(host.player().isAlive());
    }

    @Test
    void despairRisesWhenHurtShowsOnTheHudAndResetsOnDeath() {
        run("as Dev");
        // Read first, since Dev's despair may carry over from other tests; a 5-block fall adds
        // one.
        int before = DespairManager.get(host.player());
        run("fall 5");
        assertEquals(before + 1, DespairManager.get(host.player()));
        assertEquals("[hud] hud.what_is_that.despair[" + (before + 1) + "]", run("hud"));
        run("die");
        assertEquals(0, DespairManager.get(host.player()));
        // Respawns Dev so later tests using Dev have a live player.
        run("respawn");
    }

    @Test
    void bedHidingFollowsTheConfigScreenAndJumpComesOut() {
        run("as Dev");
        run("goto 0 0 0");
        run("place red_bed 2 0 -5");
        run("screen config what_is_that");
        // The click at 120 65 flips the bed hiding option: this first click turns it off and the
        // one at 568 turns it back on.
        assertTrue(run("click 120 65").contains("config.what_is_that.bed_hiding: options.off"));
        run("screen close");
        run("sneak on");
        assertFalse(run("use block 2 0 -5").contains("message.what_is_that.bed_hide"));
        run("screen config what_is_that");
        assertTrue(run("click 120 65").contains("config.what_is_that.bed_hiding: options.on"));
        run("screen close");
        assertTrue(run("use block 2 0 -5").contains("[Dev actionbar] message.what_is_that.bed_hide"));
        run("sneak off");
        // Hiding forces the swimming pose and turns gravity off; one tick of jump undoes both.
        assertEquals(Pose.SWIMMING, host.player().getForcedPose());
        assertTrue(host.player().isNoGravity());
        run("hold key.jump 1");
        run("hold none");
        assertEquals(null, host.player().getForcedPose());
        assertFalse(host.player().isNoGravity());
    }

    @Test
    void aPlayerHiddenUnderABedLogsOutStandingWithGravity() {
        run("join Fay");
        run("goto 20 0 20");
        run("place red_bed 22 0 20");
        run("sneak on");
        assertTrue(run("use block 22 0 20").contains("message.what_is_that.bed_hide"));
        run("sneak off");
        ServerPlayer fay = host.player();
        // fay still refers to the player after leaving, so the checks read what was saved.
        run("leave");
        // what is saved: the player back where they crept in, with gravity
        assertFalse(fay.isNoGravity());
        assertEquals(null, fay.getForcedPose());
        assertEquals(0.0, fay.getY());
        assertFalse(BedHide.isHiding(fay));
    }

    @Test
    void tormentorCatchesAPlayerUnderALowRoof() {
        run("join Gil");
        for (int y = 0; y <= 2; y++) {
            run("place stone 200 " + y + " 200"); // a pillar, out of its reach
        }
        for (int x = 203; x <= 208; x++) {
            run("place stone " + x + " 2 200"); // a shelter's roof, just above the head
        }
        // The player stands on the three-block pillar at 200, out of reach, with the roof starting
        // 3 blocks east.
        run("goto 200.5 3 200.5");
        // Fifteen blocks west of the pillar.
        run("/summon what_is_that:stalker 185.5 0 200.5");
        StalkerEntity tormentor = host.player().serverLevel().getEntitiesOfClass(StalkerEntity.class,
                host.player().getBoundingBox().inflate(20)).get(0);
        tormentor.setVariant(StalkerEntity.Variant.TORMENTOR); // what /stalker event tormentor puts
        tormentor.setOwner(host.player());
        run("ai what_is_that:stalker 200"); // stalled under the pillar, it charges
        run("goto 205.5 0 200.5"); // down and into the shelter
        boolean caught = false;
        // At most 40 single AI steps, stopping as soon as the player is locked.
        for (int i = 0; i < 40 && !caught; i++) {
            run("ai what_is_that:stalker 1");
            caught = BehindLock.isLocked(host.player());
        }
        assertTrue(caught);
        run("ai what_is_that:stalker 60"); // it hurts its catch down to half a heart, then leaves
        assertEquals(0.5F, host.player().getHealth());
    }

    @Test
    void chaserStrikesWithinThreeBlocksButNotUnderABed() {
        run("join Eve");
        run("goto -30 0 -30");
        assertEquals("[Eve] commands.what_is_that.trigger.success[Eve, chaser]", run("/stalker event chaser"));
        StalkerEntity chaser = host.player().serverLevel().getEntitiesOfClass(StalkerEntity.class,
                host.player().getBoundingBox().inflate(80)).get(0);
        // The bed goes two blocks east of the chaser, and the player stands one block south of it.
        int x = chaser.getBlockX() + 2;
        int y = chaser.getBlockY();
        int z = chaser.getBlockZ();
        run("place red_bed " + x + " " + y + " " + z);
        run("goto " + x + " " + y + " " + (z + 1));
        run("sneak on");
        assertTrue(run("use block " + x + " " + y + " " + z).contains("message.what_is_that.bed_hide"));
        run("sneak off");
        run("ai what_is_that:stalker 5");
        // Five AI steps pass without a jumpscare while the player is hidden.
        assertFalse(chaser.isJumpscaring());
        BedHide.requestExit(host.player()); // what the jump key's HideExitMessage does
        run("goto " + (chaser.getX() + 1.5) + " " + y + " " + (chaser.getZ() + 1.5)); // in the open, 2.1 blocks off
        run("ai what_is_that:stalker 1");
        assertTrue(chaser.isJumpscaring());
        run("tick 50");
        // Fifty ticks after the jumpscare starts, the player is dead.
        assertFalse(host.player().isAlive());
    }
}
