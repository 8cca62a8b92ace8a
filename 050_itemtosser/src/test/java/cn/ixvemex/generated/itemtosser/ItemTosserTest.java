/*
 * Drives the item tosser through a Host harness that runs commands as text and returns their
 * output lines. One host is started for the whole class, so the world, its item entities and its
 * played-sound list persist between tests. Each test therefore puts its own tosser at a different
 * x, from 10 to 70, and counts thrown items or sounds from a size taken before it acts. The tests
 * cover registration, placement and sneak-use, redstone edges, the tossing rate and timer, the
 * item handler's 256 cap, saving and loading, the menu buttons and the screen.
 */
package cn.ixvemex.generated.itemtosser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.items.IItemHandler;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ItemTosserTest {
    /**
     * Used both as the registry key of the item, block entity type and menu, and as the block
     * argument of the host's place and insert commands.
     */
    static final String ID = "auto_tosser:auto_tosser";
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        // Static because @BeforeAll needs it; the temporary directory JUnit supplies holds the
        // host's files for this class only.
        host = Host.start(dir, true);
    }

    /** Places a tosser at x 64 z, the player turned that way, and stands the player next to it. */
    static ItemTosserBlockEntity place(int x, int z, String facing) {
        // The facing argument is the way the player is turned while placing; the block takes the
        // opposite facing, so east gives west.
        host.run("place " + ID + " " + x + " 64 " + z + " " + facing);
        // Standing one block to the west keeps the player within reach for later use, shift and
        // button commands.
        host.run("goto " + (x - 1) + " 64 " + z);
        // The entity is read back from the level, so setters called on it change the tosser in the
        // world.
        return (ItemTosserBlockEntity) level().getBlockEntity(new BlockPos(x, 64, z));
    }

    static Level level() {
        // Goes through the player so that reads see the same level the player and its tosser are
        // in.
        return host.player().level();
    }

    static ItemStack tossers(int count) {
        // Tosser items serve as contents; counts above 64, such as 200 or 999, are passed in to
        // exercise the 256 per-slot cap.
        return new ItemStack(GeneratedMod.ITEM_TOSSER_ITEM.get(), count);
    }

    static List<ItemEntity> thrown() {
        // Lists every item entity in the shared level, earlier tests' drops included; callers take
        // a subList from a size recorded beforehand, which yields only new items while
        // getAllEntities lists new entities last.
        return host.player().serverLevel().getAllEntities().stream().filter(e -> e instanceof ItemEntity).map(ItemEntity.class::cast).toList();
    }

    static List<SoundEvent> sounds() {
        // The level's record of played sounds in play order, so the last element is the most
        // recent sound.
        return host.player().serverLevel().playedSounds.stream().map(ServerLevel.PlayedSound::sound).toList();
    }

    @Test
    void registersOneIdAndListsTheItemInRedstoneBlocksOnly() {
        ResourceLocation id = ResourceLocation.parse(ID);
        // The BlockItem check proves that the item registered under ID places this block; the
        // block entity type and the menu share the same ID.
        assertSame(GeneratedMod.ITEM_TOSSER.get(), ((BlockItem) BuiltInRegistries.ITEM.get(id)).getBlock());
        assertSame(GeneratedMod.ITEM_TOSSER_ENTITY.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id));
        assertSame(GeneratedMod.ITEM_TOSSER_MENU.get(), BuiltInRegistries.MENU.get(id));
        // The item is listed in the redstone_blocks tab and absent from building_blocks.
        assertEquals(List.of("Tab redstone_blocks: " + ID), host.run("tab redstone_blocks"));
        assertEquals(List.of("Tab building_blocks: (empty)"), host.run("tab building_blocks"));
        // A fresh block faces north and is unpowered.
        assertEquals(ID + "[facing=north,powered=false]", GeneratedMod.ITEM_TOSSER.get().defaultBlockState().toString());
    }

    @Test
    void facesAwayFromThePlayerAndSneakUseRaisesPowerToFive() {
        // Placing with the player turned east yields facing=west.
        assertEquals(List.of("Dev placed " + ID + "[facing=west,powered=false] at 10 64 0"), host.run("place " + ID + " 10 64 0 east"));
        host.run("goto 9 64 0");
        // Closing any open menu first means the containerMenu checked below can only be the one
        // opened by the later plain use.
        host.player().closeContainer();
        host.run("sneak on");
        // Power starts at 2, shown as 40% on the screen, and each sneak-use raises it by one 20%
        // step: 3, 4 and 5 give 60, 80 and 100, and the fourth use stays at 100 because 5 is the
        // top.
        for (int percent : new int[] {60, 80, 100, 100}) {
            assertEquals("[Dev actionbar] block.auto_tosser.auto_tosser.power[" + percent + "]", host.run("use block 10 64 0").get(0));
        }
        host.run("sneak off");
        host.run("use block 10 64 0");
        // Without sneaking, the same use opens the menu instead of changing the power.
        ItemTosserMenu menu = assertInstanceOf(ItemTosserMenu.class, host.player().containerMenu);
        assertEquals(5, menu.getPower());
        // the client's menu, made from the buffer's position, shows the server's values
        ItemTosserMenu clientMenu = assertInstanceOf(ItemTosserMenu.class, Minecraft.getInstance().player.containerMenu);
        // 63 slots: 27 tosser slots followed by the player's 36 inventory slots.
        assertEquals(63, clientMenu.slots.size());
        // The percentage is power × 20, so 5 gives 100.
        assertEquals(100, clientMenu.getPowerPercent());
    }

    @Test
    void onlyARisingEdgeStartsTossingAndTheFallingEdgeLeavesItRunning() {
        ItemTosserBlockEntity tosser = place(20, 0, "east");
        BlockPos pos = new BlockPos(20, 64, 0);
        // A redstone block on top is a rising edge: the block becomes powered and auto tossing
        // turns on.
        host.run("place minecraft:redstone_block 20 65 0");
        assertTrue(level().getBlockState(pos).getValue(ItemTosserBlock.POWERED));
        assertTrue(tosser.isAutoEnabled());
        // Auto is switched off by hand so that the next steps show what each edge does on its own.
        tosser.setAutoEnabled(false);
        // Removing the power is a falling edge; it clears POWERED but does not turn auto back on.
        host.run("break 20 65 0");
        assertFalse(level().getBlockState(pos).getValue(ItemTosserBlock.POWERED));
        assertFalse(tosser.isAutoEnabled());
        // A brief power from below: its rising edge turns auto on, and the falling edge that
        // follows leaves it on.
        host.run("place minecraft:redstone_block 20 63 0");
        host.run("break 20 63 0");
        assertTrue(tosser.isAutoEnabled());
    }

    @Test
    void tossesRateItemsPerSecondOutOfTheFrontAndStopsWhenTheTimerRunsOut() {
        // Placed with the player turned west, so the block faces east and items leave towards +x.
        ItemTosserBlockEntity tosser = place(30, 0, "west");
        tosser.setItem(0, tossers(200));
        // At 64 per second, the 20 ticks below throw 64 items, leaving 200 − 64 = 136.
        tosser.setRate(64);
        tosser.setPower(5);
        // A two-second timer means the 40 ticks run here use it up.
        tosser.setShutdownSeconds(2);
        int before = thrown().size();
        tosser.setAutoEnabled(true);
        host.run("tick 20");
        List<ItemEntity> items = thrown().subList(before, thrown().size());
        assertEquals(64, items.size());
        assertEquals(136, tosser.getItem(0).getCount());
        ItemEntity last = items.get(63);
        // Items spawn 0.65 past the block centre at 30.5 on the facing axis.
        assertEquals(30.5 + 0.65, last.getX(), 1e-9);
        // The same random value is the whole y and z speed and is added to the 0.6 forward x
        // speed, so reading it from y lets x and z be checked exactly.
        double jitter = last.getDeltaMovement().y;
        assertEquals(0.6 + jitter, last.getDeltaMovement().x, 1e-9);
        assertEquals(jitter, last.getDeltaMovement().z, 1e-9);
        // Thrown items wait 10 ticks before they can be picked up.
        assertEquals(10, last.pickupDelay());
        assertTrue(sounds().contains(SoundEvents.DISPENSER_DISPENSE));
        // The second 20 ticks exhaust the two-second timer, which switches auto off and leaves 0
        // seconds.
        host.run("tick 20");
        assertFalse(tosser.isAutoEnabled());
        assertEquals(0, tosser.getRemainingSeconds());
        // With the slots emptied, a direct dispense plays the failure sound as the most recent
        // sound.
        tosser.clearContent();
        tosser.dispense();
        assertEquals(SoundEvents.DISPENSER_FAIL, sounds().get(sounds().size() - 1));
    }

    @Test
    void itemHandlerFillsTo256MergesEqualItemsAndBreakingDropsTheContents() {
        ItemTosserBlockEntity tosser = place(40, 0, "east");
        // Of 300 inserted items, slot 0 takes 256 and the other 44 go into slot 1, with none left
        // over.
        assertEquals(List.of("Inserted; 0 did not fit"), host.run("insert 40 64 0 " + ID + " 300"));
        assertEquals(256, tosser.getItem(0).getCount());
        assertEquals(44, tosser.getItem(1).getCount());
        IItemHandler handler = (IItemHandler) tosser.itemHandler();
        // A full slot 0 returns all 100 offered items.
        assertEquals(100, handler.insertItem(0, tossers(100), false).getCount());
        // A different item is not merged into slot 1's tossers and comes back whole.
        assertEquals(1, handler.insertItem(1, new ItemStack(Items.SNOWBALL), false).getCount());
        // A simulated extraction reports 10 but leaves the slot at 44.
        assertEquals(10, handler.extractItem(1, 10, true).getCount());
        assertEquals(44, tosser.getItem(1).getCount());
        // setItem clamps 999 to the 256 cap as well.
        tosser.setItem(3, tossers(999));
        assertEquals(256, tosser.getItem(3).getCount());
        // a state change keeps the contents; breaking drops them
        host.run("place minecraft:redstone_block 40 65 0");
        assertEquals(256, tosser.getItem(0).getCount());
        int before = thrown().size();
        // Breaking drops one entity per filled slot in slot order, with counts above 64 kept
        // whole, and removes the block entity.
        host.run("break 40 64 0");
        assertEquals(List.of(256, 44, 256), thrown().subList(before, thrown().size()).stream().map(e -> e.getItem().getCount()).toList());
        assertNull(level().getBlockEntity(new BlockPos(40, 64, 0)));
    }

    @Test
    void savedDataKeepsCountsOver127ClampsAndResumesTheCountdown() {
        ItemTosserBlockEntity tosser = place(50, 0, "east");
        tosser.setItem(0, tossers(200));
        tosser.setPower(4);
        tosser.setRate(10);
        tosser.setShutdownSeconds(30);
        tosser.setAutoEnabled(true);
        // At 10 per second, 10 ticks throw 5 items: 200 − 5 = 195.
        host.run("tick 10");
        assertEquals(195, tosser.getItem(0).getCount());
        CompoundTag tag = tosser.saveWithoutMetadata();
        // The Count byte is saved as 127 because 195 does not fit in it; the full count is
        // restored from ExtendedCounts.
        assertEquals(127, tag.getList("Items", 10).getCompound(0).getByte("Count"));
        BlockState state = level().getBlockState(tosser.getBlockPos());
        // A new entity at the same position and state loads the saved tag.
        ItemTosserBlockEntity loaded = new ItemTosserBlockEntity(tosser.getBlockPos(), state);
        loaded.load(tag);
        assertEquals(195, loaded.getItem(0).getCount());
        assertEquals(4, loaded.getPower());
        assertEquals(10, loaded.getRate());
        assertTrue(loaded.isAutoEnabled());
        // 30 s is 600 ticks; 10 have passed, leaving 590, and 590 / 20 + 1 = 30 seconds.
        assertEquals(590 / 20 + 1, loaded.getRemainingSeconds());
        // Out-of-range values are written into the tag: power 0 loads as 2, rate 99 is clamped to
        // 64, timer 90 to 60 and an extended count of 999 to 256.
        tag.putInt("Power", 0);
        tag.putInt("Rate", 99);
        tag.putInt("ShutdownSeconds", 90);
        tag.putIntArray("ExtendedCounts", new int[] {999});
        loaded.load(tag);
        assertEquals(2, loaded.getPower());
        assertEquals(64, loaded.getRate());
        assertEquals(60, loaded.getShutdownSeconds());
        assertEquals(256, loaded.getItem(0).getCount());
    }

    @Test
    void menuButtonsStepTheSettingsAndShiftClickMovesStacks() {
        ItemTosserBlockEntity tosser = place(60, 0, "east");
        host.run("give " + ID + " 64");
        host.run("use block 60 64 0");
        ItemTosserMenu menu = (ItemTosserMenu) host.player().containerMenu;
        // Menu slot 54 holds the player's main-hand stack; shift-clicking it moves the stack into
        // tosser slot 0.
        host.run("shift 54");
        assertEquals(64, tosser.getItem(0).getCount());
        assertTrue(host.player().getMainHandItem().isEmpty());
        // Shift-clicking tosser slot 0 sends the stack back to the player, where it lands in
        // hotbar slot 8.
        host.run("shift 0");
        assertEquals(64, host.player().getInventory().getItem(8).getCount());
        // Starting from rate 1, power 2 and timer 0, these eight presses leave auto on, rate 3,
        // power 1 and timer 2.
        for (String button : new String[] {"0", "1", "2", "2", "3", "5", "6", "6"}) {
            assertEquals(List.of("Button " + button + " taken"), host.run("button " + button));
        }
        assertTrue(tosser.isAutoEnabled());
        assertEquals(List.of(3, 1, 2), List.of(tosser.getRate(), tosser.getPower(), tosser.getShutdownSeconds()));
        assertEquals(List.of("Button 7 refused"), host.run("button 7"));
        // Ten blocks from the tosser, a valid button is refused and the rate stays at 3.
        host.run("goto 50 64 0");
        assertEquals(List.of("Button 2 refused"), host.run("button 2"));
        assertEquals(3, menu.getRate());
    }

    @Test
    void screenShowsTheValuesAndSendsItsClicksAsMenuButtons() {
        ItemTosserBlockEntity tosser = place(70, 0, "east");
        host.run("use block 70 64 0");
        // A fresh tosser shows rate 1 of 64, power 40%, the timer off and auto off.
        List<String> drawn = host.run("screen");
        assertTrue(drawn.containsAll(List.of("[screen] gui.auto_tosser.rate.value[1, 64]", "[screen] gui.auto_tosser.power.value[40]",
            "[screen] gui.auto_tosser.timer.off", "[screen] gui.auto_tosser.auto_off")), drawn.toString());
        // Widget 5 is inactive while the timer is 0, so clicking it leaves the timer at 0.
        assertFalse(Minecraft.getInstance().screen.children().get(5).active);
        host.run("click widget 5");
        assertEquals(0, tosser.getShutdownSeconds());
        // Widget 6 raises the timer to one second and widget 0 turns auto on; both clicks reach
        // the block entity as menu buttons.
        host.run("click widget 6");
        host.run("click widget 0");
        assertTrue(tosser.isAutoEnabled());
        assertEquals(1, tosser.getShutdownSeconds());
        host.run("hold none");
        // With auto on, the timer shows as running, with both values at 1.
        assertTrue(host.run("screen").containsAll(List.of("[screen] gui.auto_tosser.timer.running[1, 1]", "[screen] gui.auto_tosser.auto_on")));
        // After 21 ticks the one-second timer has run out: the set value shows again and auto is
        // off.
        host.run("tick 21");
        host.run("hold none");
        assertTrue(host.run("screen").containsAll(List.of("[screen] gui.auto_tosser.timer.value[1]", "[screen] gui.auto_tosser.auto_off")));
        assertEquals(Direction.WEST, level().getBlockState(tosser.getBlockPos()).getValue(ItemTosserBlock.FACING));
    }
}
