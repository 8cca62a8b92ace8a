/*
 * Loads both plate mods with the client and drives them through host commands. Before each test,
 * health is set to 20, both plates to 30, and the recorded sounds are cleared, so sounds() lists
 * only that test's sounds. The tests cover refill through the plate item, how damage is split
 * between the two plates and the player, the HUD state after a plate cell breaks, respawn
 * refilling, and the value sent to a player who joins.
 */
package cn.ixvemex.generated;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.blackopsarmorplate.PlateManager;
import cn.ixvemex.generated.blackopsarmorplate.client.PlateHudState;
import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Both mods loaded together, with the client: the Fabric plate (mixin on getDamageAfterMagicAbsorb)
 * soaks damage first, the NeoForge plate (LivingDamageEvent.Pre) what is left.
 */
class ArmorPlateTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    @BeforeEach
    void full() {
        host.player().setHealth(20.0F);
        PlateManager.set(host.player(), 30.0F);
        cn.ixvemex.generated.mod28daf3d7.PlateManager.set(host.player(), 30.0F);
        // Without this clear, sounds() would include sounds from earlier tests and the size checks
        // would fail.
        Minecraft.getInstance().getSoundManager().played.clear();
    }

    @Test
    void thePlateItemRefillsTenPointsUpToThirtyAndIsRefusedWhenFull() {
        assertEquals(List.of("Tab minecraft:combat: black_ops_armor_plate:bulletproof_plate, mod_28daf3d7:bulletproof_plate"), host.run("tab minecraft:combat"));
        assertEquals(64, BuiltInRegistries.ITEM.get(ResourceLocation.parse("mod_28daf3d7:bulletproof_plate")).getMaxStackSize());
        host.run("give black_ops_armor_plate:bulletproof_plate 3");
        // Both plates start full, so the use fails and plays the bass sound.
        assertEquals(List.of("Dev use item: FAIL"), host.run("use item"));
        assertEquals(List.of("block.note_block.bass"), sounds());
        // Refill adds 10 points but stops at 30: 25 becomes 30 and one of the three items is used
        // up.
        PlateManager.set(host.player(), 25.0F);
        host.run("use item");
        assertEquals(30.0F, PlateManager.get(host.player()));
        assertEquals(2, host.player().getMainHandItem().getCount());
        assertEquals("block.anvil.place", sounds().get(1));
        // The other mod's plate also caps at 30 (29 becomes 30) and uses up the single item it was
        // given.
        cn.ixvemex.generated.mod28daf3d7.PlateManager.set(host.player(), 29.0F);
        host.run("give mod_28daf3d7:bulletproof_plate 1");
        host.run("use item");
        assertEquals(30.0F, cn.ixvemex.generated.mod28daf3d7.PlateManager.get(host.player()));
        assertTrue(host.player().getMainHandItem().isEmpty());
    }

    @Test
    void damageAfterArmorGoesToThePlatesFirstAndTheRestToThePlayer() {
        // 12 damage: the Fabric plate holds 8 and passes 4 on, the NeoForge plate holds 3 and the player takes 1
        cn.ixvemex.generated.mod28daf3d7.PlateManager.set(host.player(), 8.0F);
        PlateManager.set(host.player(), 3.0F);
        // A 15-block fall deals 12 damage after the 3 free blocks, which gives the split described
        // above.
        host.run("fall 15");
        assertEquals(0.0F, cn.ixvemex.generated.mod28daf3d7.PlateManager.get(host.player()));
        assertEquals(0.0F, PlateManager.get(host.player()));
        assertEquals(19.0F, host.player().getHealth());
        assertEquals(2, sounds().size());
        // 2 points from 21 cross a cell: break, flash, break timer and sound; 1 more from 19 is a hit
        full();
        cn.ixvemex.generated.mod28daf3d7.PlateManager.set(host.player(), 0.0F);
        PlateManager.set(host.player(), 21.0F);
        host.run("fall 5");
        // 21 − 2 = 19 crosses the cell boundary at 20, which sets flash to 10 and the break timer
        // to 16.
        assertEquals(19.0F, PlateHudState.plateValue);
        assertEquals(List.of(10, 16), List.of(PlateHudState.flashTicks, PlateHudState.breakTicks));
        assertEquals(List.of("block.metal.break"), sounds());
        host.run("hold none 3");
        // Three idle ticks bring the break timer to 13. The 1 damage from this fall resets flash
        // to 10 with no second break sound, and the plate absorbs it, so health stays 20.
        host.run("fall 4");
        assertEquals(List.of(18.0F, 10, 13), List.of(PlateHudState.plateValue, PlateHudState.flashTicks, PlateHudState.breakTicks));
        assertEquals(1, sounds().size());
        assertEquals(20.0F, host.player().getHealth());
    }

    @Test
    void respawnRefillsThePlateAndTheHudShowsItsValue() {
        PlateManager.set(host.player(), 15.0F);
        PlateManager.sync(host.player(), PlateManager.EVENT_NONE);
        // The HUD prints one line for each mod's plate. Only the first has been synced to 15, so
        // the second still shows 30.
        assertEquals(List.of("[hud] 15/30", "[hud] 30/30"), host.run("hud"));
        Minecraft.getInstance().options.hideGui = true;
        // With hideGui set, nothing is drawn.
        assertEquals(List.of("[hud] nothing drawn"), host.run("hud"));
        Minecraft.getInstance().options.hideGui = false;
        cn.ixvemex.generated.mod28daf3d7.PlateManager.set(host.player(), 5.0F);
        host.run("die");
        host.run("respawn");
        assertEquals(30.0F, PlateManager.get(host.player()));
        assertEquals(30.0F, cn.ixvemex.generated.mod28daf3d7.PlateManager.get(host.player()));
        assertEquals(List.of("[hud] 30/30", "[hud] 30/30"), host.run("hud"));
    }

    @Test
    void aJoiningPlayerIsToldItsStoredValue() {
        // The value changes while the player is away; on rejoin it must reach the HUD as 12
        // without playing a sound.
        host.run("leave");
        PlateManager.set(host.player(), 12.0F);
        host.run("join Dev");
        assertEquals(12.0F, PlateHudState.plateValue);
        assertTrue(sounds().isEmpty());
    }

    private static List<String> sounds() {
        return Minecraft.getInstance().getSoundManager().played.stream().map(sound -> sound.getLocation().getPath()).toList();
    }
}
