/*
 * Checks that wearing either badge item in a curio slot lets stone be dug, although another
 * listener cancels every BreakSpeed event. Both badge items are registered once, before the tests
 * run.
 */
package cn.ixvemex.generated.despairbadgemining;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The other mod's badges are registered here, and another handler cancels every BreakSpeed event. */
class BadgeMiningTest {
    private static final List<String> MINED = List.of("Dig speed on stone: 1.0");
    private static final List<String> NOT_MINED = List.of("Stone can't be mined (dig speed -1.0)");
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
        // With HIGH priority and receiveCancelled false, this listener runs before normal-priority
        // ones and cancels each event, giving NOT_MINED's -1.0 speed.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, false, PlayerEvent.BreakSpeed.class, event -> event.setCanceled(true));
        host.run("register item enigmaticaddons:adventure_charm");
        host.run("register item enigmaticaddons:despair_insignia");
    }

    @BeforeEach
    void takeOffCurios() {
        // Empties both slots before each test so no badge stays on from an earlier one.
        host.run("curio charm minecraft:air");
        host.run("curio belt minecraft:air");
    }

    @Test
    void eitherBadgeRestoresCancelledMining() {
        assertEquals(NOT_MINED, host.run("dig"));
        host.run("curio charm enigmaticaddons:adventure_charm");
        // adventure_charm in the charm slot is enough; despair_insignia works in the belt slot.
        assertEquals(MINED, host.run("dig"));
        host.run("curio charm minecraft:air");
        host.run("curio belt enigmaticaddons:despair_insignia");
        assertEquals(MINED, host.run("dig"));
    }

    @Test
    void otherCuriosOrABadgeHeldLeaveMiningCancelled() {
        // A curio that is not a badge does not lift the cancellation.
        host.run("curio charm minecraft:elytra");
        assertEquals(NOT_MINED, host.run("dig"));
        // A badge in the main hand does not count; only a worn one does.
        host.player().setItemSlot(EquipmentSlot.MAINHAND,
            new ItemStack(BuiltInRegistries.ITEM.get(new ResourceLocation("enigmaticaddons:adventure_charm"))));
        assertEquals(NOT_MINED, host.run("dig"));
    }
}
