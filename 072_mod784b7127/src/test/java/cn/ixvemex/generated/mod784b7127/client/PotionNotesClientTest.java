/*
 * Drives one host through console-style commands to test the potion notes feature end to end. A
 * freshly applied effect shows up in ClientNotesCache, and using the notes item opens
 * PotionNotesScreen. Clicking a grid slot and then the feed button spends emeralds into that
 * effect's server-side pool, and the new values appear in the screen's text. A server-side sync
 * fills the client cache, which names each effect's mod, drops effects that are no longer
 * registered and gives unmapped effects an icon. Both tests share the host, its player and the
 * cache, so their order is fixed.
 */
package cn.ixvemex.generated.mod784b7127.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.mod784b7127.NotesService;
import cn.ixvemex.generated.mod784b7127.PotionNotesData;
import host.Host;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The host, the player's records and the client cache carry over between tests, so the order
 * annotations decide which state each test starts from.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PotionNotesClientTest {
    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void start() {
        host = Host.start(dir, true);
    }

    /**
     * The output lines are joined with newlines so that a single contains check can search every
     * line the command printed.
     */
    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    @Test
    @Order(1)
    void theBookOpensTheNotesWhoseButtonsAct() {
        // Speed for 30 seconds at amplifier 0, then 10 ticks for it to reach the client cache; no
        // screen should open by itself.
        run("effect minecraft:speed 30 0");
        run("tick 10");
        assertNull(Minecraft.getInstance().screen);
        ClientNotesCache.Entry speed = ClientNotesCache.entries.get(0);
        assertEquals("minecraft:speed", speed.effectId);
        assertEquals("Minecraft", speed.modName);
        // Speed is held by a potion, so the entry is mapped; haste in the second test is the
        // counter-case.
        assertTrue(speed.hasMappedPotion);

        // The emeralds pay for the feed below, and the notes item is then used from the hand.
        run("give minecraft:emerald 2");
        run("select 1");
        run("give mod_784b7127:potion_notes");
        run("use item");
        assertInstanceOf(PotionNotesScreen.class, Minecraft.getInstance().screen);
        // the first slot of the grid, then the feed button
        run("click 100 60");
        // The grid click selects the speed entry and this click feeds it. After the feed the
        // player has no emeralds left and the pool reads 1, and the screen lines must show the
        // same values.
        run("click 223 134");
        ServerPlayer dev = host.player();
        assertEquals(1, PotionNotesData.get(dev.serverLevel()).record(dev.getUUID(), "minecraft:speed").poolSeconds);
        assertEquals(0, NotesService.countItem(dev, Items.EMERALD));
        String screen = run("screen");
        assertTrue(screen.contains("[screen] gui.mod_784b7127.pool[1, 30]"), screen);
        assertTrue(screen.contains("[screen] gui.mod_784b7127.emeralds[0]"), screen);
    }

    @Test
    @Order(2)
    void notesNameTheModAndLeaveOutEffectsThatAreGone() {
        // One effect is in this mod's namespace and one in a foreign namespace. The expected names
        // are the mod's display name for the first and the bare namespace "othermod" for the
        // second.
        Registry.register(BuiltInRegistries.MOB_EFFECT, "mod_784b7127:focus", new MobEffect(MobEffectCategory.BENEFICIAL, 0) { });
        Registry.register(BuiltInRegistries.MOB_EFFECT, "othermod:calm", new MobEffect(MobEffectCategory.BENEFICIAL, 0) { });
        ServerPlayer dev = host.player();
        PotionNotesData data = PotionNotesData.get(dev.serverLevel());
        // "gone:effect" is never registered, so it exists only as a stored record.
        for (String id : new String[] {"mod_784b7127:focus", "othermod:calm", "gone:effect", "minecraft:haste"}) {
            data.addRecord(dev.getUUID(), id);
        }
        // Pushes the player's records to the client cache, which is rebuilt from them.
        NotesService.sync(dev, false);
        Map<String, ClientNotesCache.Entry> entries = ClientNotesCache.entries.stream().collect(Collectors.toMap(e -> e.effectId, e -> e));
        assertEquals("Potion Notes", entries.get("mod_784b7127:focus").modName);
        assertEquals("othermod", entries.get("othermod:calm").modName);
        assertFalse(entries.containsKey("gone:effect"));
        // Leaving an effect out of the cache does not delete it: the server record stays.
        assertTrue(data.recordsOf(dev.getUUID()).containsKey("gone:effect"));
        // no potion holds haste: the icon carries the effect for 600 ticks
        assertFalse(entries.get("minecraft:haste").hasMappedPotion);
        // List type 10 is the NBT compound tag, so this reads the Duration of the first custom
        // effect on the icon stack.
        assertEquals(600, entries.get("minecraft:haste").icon.getTag().getList("CustomPotionEffects", 10).getCompound(0).getInt("Duration"));
    }
}
