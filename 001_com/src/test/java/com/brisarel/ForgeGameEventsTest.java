/*
 * Drives one shared host through text commands to check how event handlers react: a pinned player
 * fails to mount, a timebound item stops nether travel, an ascended bow draws faster, closing a
 * chest returns a bound sword, and an unlocked title is prefixed to chat. The host starts once for
 * the class in a temporary directory. Before each test Dev's inventory is cleared. Each test
 * undoes what it changed before asserting, so later tests see a plain player.
 */
package com.brisarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Part 001's handlers of the game events that Forge's stand-in posts: mounting, travel, a bow's draw, a closed menu, the display name. */
class ForgeGameEventsTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    @BeforeEach
    void emptyHands() {
        run("as Dev");
        host.player().getInventory().clearContent();
    }

    static String run(String line) {
        // Joins the host's reply lines with newlines so a whole reply can be compared as one
        // string.
        return String.join("\n", host.run(line));
    }

    @Test
    void aPinnedPlayerCannotMount() {
        run("/summon minecraft:pig ~ ~ ~2");
        cn.ixvemex.generated.bossboss5f6f.BlackSpearState.applyPin(host.player(), 60, host.player().position());
        String ride = run("ride minecraft:pig");
        // The pin tag is dropped right after the ride attempt so later tests can move and mount.
        host.player().getPersistentData().remove("ConvergenceBlackSpearPin");
        assertEquals("Dev could not ride minecraft:pig", ride);
    }

    @Test
    void aTimeboundPlayerStaysInItsDimension() {
        run("give minecraft:iron_sword");
        run("/enchant eternity:timebound 1");
        String travel = run("dimension the_nether");
        run("dimension overworld");
        // A refused trip carries the timebound message and still reports Dev in the overworld.
        assertTrue(travel.contains("message.eternity.timebound") && travel.endsWith("Dev is in minecraft:overworld"), travel);
    }

    @Test
    void anAscendedBowDrawsTwiceAsFast() {
        run("give minecraft:bow");
        host.player().getMainHandItem().getOrCreateTag().putBoolean("EternityFinaleAscended", true);
        run("/gamemode creative"); // the stand-in's arrows are plain items: a creative player needs none
        run("use item");
        run("tick 10");
        // Use time counts down from 72000, so this is ticks drawn; 20 after ten ticks means two
        // per tick.
        int drawn = 72000 - host.player().getUseItemRemainingTicks();
        run("release");
        run("/gamemode survival");
        assertEquals(20, drawn);
    }

    @Test
    void closingAChestPullsTheBoundItemBack() {
        EternityConfig.CONTAINER_PULL_BACK.set(true);
        run("give minecraft:diamond_sword");
        run("/enchant eternity:eternity 1");
        ItemStack sword = host.player().getMainHandItem();
        // Emptying the hand means the sword can only return through the pull-back.
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        run("chest");
        host.player().containerMenu.getSlot(0).set(sword);
        host.player().closeContainer(); // the client's close packet (the part's client doesn't start here)
        String menu = run("menu");
        EternityConfig.CONTAINER_PULL_BACK.set(false);
        assertEquals("Dev has no menu open", menu);
        // On failure the message lists the whole inventory.
        assertTrue(host.player().getInventory().getItem(0).is(Items.DIAMOND_SWORD), String.valueOf(host.player().getInventory().items));
    }

    @Test
    void theStarEclipseTitleStandsBeforeTheName() {
        EternityTitles.unlock(host.player(), EternityTitles.STAR_ECLIPSE);
        String said = run("say hi");
        host.player().getPersistentData().getCompound("PlayerPersisted").remove("EternityTitles");
        // Refreshing drops the cached name so later chat has no title prefix.
        host.player().refreshDisplayName();
        assertTrue(said.contains(cn.ixvemex.generated.mod4209bf2d.TitlePresentation.prefix().getString() + "Dev, hi"), said);
    }
}
