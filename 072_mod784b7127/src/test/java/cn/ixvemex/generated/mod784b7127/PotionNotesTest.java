/*
 * Starts a server-only Host and tests the potion notes mod without a client. Players join by name,
 * records are seeded straight into PotionNotesData, and NotesService.handleAction is called
 * directly with a NoteAction. Results are read from the player's messages, inventory, effects and
 * record fields, and one test reloads the saved world data from disk. Each test joins its own
 * player, so records held per UUID in the shared world do not cross between tests.
 */
package cn.ixvemex.generated.mod784b7127;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.DimensionDataStorage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PotionNotesTest {
    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void start() {
        // false runs the host without a client side.
        host = Host.start(dir, false);
    }

    static String run(String line) {
        // Joins output lines with newlines; no output gives "", which the tick asserts rely on.
        return String.join("\n", host.run(line));
    }

    /** A player with a record of the effect, as if discovered. */
    static ServerPlayer playerWith(String name, String effectId) {
        run("join " + name);
        // Relies on host.player() being the player just joined; the record is added straight to
        // the level's data, without the discovery tick.
        PotionNotesData.get(host.player().serverLevel()).addRecord(host.player().getUUID(), effectId);
        return host.player();
    }

    static PotionNotesData.Record record(ServerPlayer player, String effectId) {
        return PotionNotesData.get(player.serverLevel()).record(player.getUUID(), effectId);
    }

    static String act(ServerPlayer player, String action, String effectId) {
        // Cleared first, so only this action's messages are returned.
        player.messages.clear();
        NotesService.handleAction(player, new ModNetworking.NoteAction(action, effectId));
        return String.join("\n", player.messages);
    }

    @Test
    void tabShowsTheBook() {
        assertEquals("Tab mod_784b7127:potion_notes_tab: mod_784b7127:potion_notes", run("tab mod_784b7127:potion_notes_tab"));
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(new ResourceLocation("mod_784b7127:potion_notes_tab"));
        assertEquals("itemGroup.mod_784b7127", tab.getDisplayName().getString());
        assertTrue(tab.getIconItem().is(ModItems.POTION_NOTES.get()));
    }

    @Test
    void effectsAreDiscoveredOnceEveryTenTicksAndKeptWithTheWorld() {
        run("join Ann");
        ServerLevel level = host.player().serverLevel();
        // A 30-second speed effect. Discovery runs every 10 ticks, so tick 9 is silent and tick 10
        // reports the effect with an 18-particle burst.
        run("effect minecraft:speed 30 0");
        assertEquals("", run("tick 9"));
        // Remembers the particle count, so the next entry is this discovery's burst.
        int particles = level.sentParticles.size();
        assertEquals("[Ann actionbar] message.mod_784b7127.discovered[effect.minecraft.speed]", run("tick 1"));
        assertEquals(18, level.sentParticles.get(particles).count());
        // Ten more ticks report nothing, because a known effect is not discovered twice.
        assertEquals("", run("tick 10"));

        // Saves the world and reads the potion_notes file back through a fresh
        // DimensionDataStorage; the record keeps an empty pool and a positive acquiredAt.
        assertTrue(host.server().saveEverything(false, true, true));
        PotionNotesData read = new DimensionDataStorage(dir.resolve("world/data").toFile())
            .computeIfAbsent(PotionNotesData::load, PotionNotesData::new, "potion_notes");
        PotionNotesData.Record record = read.record(host.player().getUUID(), "minecraft:speed");
        assertEquals(0, record.poolSeconds);
        assertTrue(record.acquiredAt > 0);
    }

    @Test
    void feedTakesTwoEmeraldsForASecondUpToThirty() {
        ServerPlayer bea = playerWith("Bea", "minecraft:speed");
        bea.getInventory().add(new ItemStack(Items.EMERALD, 4));
        // Each feed costs 2 emeralds for 1 pool second, so 4 emeralds give 2 seconds and leave
        // none.
        act(bea, "feed", "minecraft:speed");
        act(bea, "feed", "minecraft:speed");
        assertEquals(2, record(bea, "minecraft:speed").poolSeconds);
        assertEquals(0, NotesService.countItem(bea, Items.EMERALD));

        // One emerald is not enough for a feed.
        bea.getInventory().add(new ItemStack(Items.EMERALD, 1));
        assertEquals("[Bea actionbar] message.mod_784b7127.no_emerald", act(bea, "feed", "minecraft:speed"));
        bea.getInventory().add(new ItemStack(Items.EMERALD, 1));
        // At the 30-second cap the feed is refused before payment, so both emeralds stay.
        record(bea, "minecraft:speed").poolSeconds = 30;
        assertEquals("[Bea actionbar] message.mod_784b7127.pool_full", act(bea, "feed", "minecraft:speed"));
        assertEquals(2, NotesService.countItem(bea, Items.EMERALD));
    }

    @Test
    void activateSpendsThePoolAsTheEffect() {
        ServerPlayer cid = playerWith("Cid", "minecraft:haste");
        // Activating an empty pool is refused.
        assertEquals("[Cid actionbar] message.mod_784b7127.pool_empty", act(cid, "activate", "minecraft:haste"));
        record(cid, "minecraft:haste").poolSeconds = 3;
        // A pool of 3 seconds becomes haste for 60 ticks (3 x 20) at amplifier 0 and empties the
        // pool.
        assertEquals("[Cid actionbar] message.mod_784b7127.activated[effect.minecraft.haste]", act(cid, "activate", "minecraft:haste"));
        assertEquals(60, cid.getEffect(MobEffects.DIG_SPEED).getDuration());
        assertEquals(0, cid.getEffect(MobEffects.DIG_SPEED).getAmplifier());
        assertEquals(0, record(cid, "minecraft:haste").poolSeconds);
    }

    @Test
    void redeemTradesAStarForAPotion() {
        ServerPlayer dan = playerWith("Dan", "minecraft:speed");
        PotionNotesData.get(dan.serverLevel()).addRecord(dan.getUUID(), "minecraft:haste");
        // With no nether star, the redeem is refused.
        assertEquals("[Dan actionbar] message.mod_784b7127.no_star", act(dan, "redeem", "minecraft:speed"));
        dan.getInventory().add(new ItemStack(Items.NETHER_STAR, 2));
        record(dan, "minecraft:speed").poolSeconds = 5;
        // Each redeem takes one star and leaves the pool seconds alone: two redeems use both stars
        // and the pool stays at 5.
        assertEquals("[Dan actionbar] message.mod_784b7127.redeemed[effect.minecraft.speed]", act(dan, "redeem", "minecraft:speed"));
        act(dan, "redeem", "minecraft:haste");
        assertEquals(0, NotesService.countItem(dan, Items.NETHER_STAR));
        assertEquals(5, record(dan, "minecraft:speed").poolSeconds);
        // speed has registered potions, haste none: a potion with the effect for 30 seconds
        // (the emptied star slot takes the second potion)
        List<ItemStack> potions = dan.getInventory().items.stream().filter(s -> s.is(Items.POTION)).toList();
        // Speed gives the registered swiftness potion; haste gives a plain potion with a custom
        // haste effect of 600 ticks, 30 x 20.
        assertEquals("minecraft:swiftness", potions.get(1).getTag().getString("Potion"));
        CompoundTag custom = potions.get(0).getTag().getList("CustomPotionEffects", 10).getCompound(0);
        assertEquals("minecraft:haste", custom.getString("forge:id"));
        assertEquals(600, custom.getInt("Duration"));
    }

    @Test
    void deleteAndOtherActionsOnlyTouchOwnRecords() {
        ServerPlayer eve = playerWith("Eve", "minecraft:speed");
        // An unknown action and a delete for an effect without a record both do nothing and send
        // no message.
        assertEquals("", act(eve, "fly", "minecraft:speed"));
        assertEquals("", act(eve, "delete", "minecraft:poison"));
        assertEquals("[Eve actionbar] message.mod_784b7127.deleted[effect.minecraft.speed]", act(eve, "delete", "minecraft:speed"));
        // The delete removes the record itself.
        assertNull(record(eve, "minecraft:speed"));
        // a record whose effect is gone is dropped by any action
        PotionNotesData.get(eve.serverLevel()).addRecord(eve.getUUID(), "othermod:gone");
        // Any action, feed here, on a record for an unregistered effect drops that record without
        // a message.
        assertEquals("", act(eve, "feed", "othermod:gone"));
        assertFalse(PotionNotesData.get(eve.serverLevel()).recordsOf(eve.getUUID()).containsKey("othermod:gone"));
    }

    @Test
    void potionLookupPrefersFirstListedPlainPotions() {
        // Speed maps to swiftness, the plain potion that lists it.
        assertEquals("minecraft:swiftness", PotionLookup.potionNameKey(PotionLookup.findPotionFor(MobEffects.MOVEMENT_SPEED)));
        // turtle_master also lists slowness first without a prefix: the first registered wins
        assertEquals("minecraft:slowness", PotionLookup.potionNameKey(PotionLookup.findPotionFor(MobEffects.MOVEMENT_SLOWDOWN)));
        // Resistance is found only in turtle_master; haste is in no registered potion, so the
        // lookup returns null.
        assertEquals("minecraft:turtle_master", PotionLookup.potionNameKey(PotionLookup.findPotionFor(MobEffects.DAMAGE_RESISTANCE)));
        assertNull(PotionLookup.findPotionFor(MobEffects.DIG_SPEED));
    }
}
