/*
 * Exercises the EMC network mod in a client-enabled host. It covers the access rune, NetworkStore
 * deposits and withdrawals across the local list, ProjectE and the Beyond net through
 * OptionalBridges, packets sent over ModNetwork.CHANNEL, the ClientState mirror, and the mod's
 * screens. Stored contents are compared as "count id@source" strings from snapshot. In these tests
 * @0 is ProjectE knowledge, @1 the net and @2 a local entry. The host is shared across tests, so
 * helpers reset the player they reuse, and other tests join new players.
 */
package cn.ixvemex.generated.emcemcnbtemc8emcem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.emcemcnbtemc8emcem.client.ClientState;
import cn.ixvemex.generated.emcemcnbtemc8emcem.client.NetworkScreen;
import host.Host;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The part as ./run 027_emcemcnbtemc8emcem --client starts it, with the ProjectE and Beyond Dimensions stand-ins beside it. */
class EmcNetworkTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        // true starts a client too, so ClientState, screens and sounds can be checked.
        host = Host.start(dir, true);
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    /** Dev (the client's player) with no network data and an empty inventory. */
    static ServerPlayer dev() {
        host.run("as Dev");
        // The network data lives under PlayerPersisted, so removing it returns the reused client
        // player to the defaults.
        host.player().getPersistentData().remove("PlayerPersisted");
        host.player().getInventory().clearContent();
        host.player().getInventory().selected = 0;
        // Closes any screen left open by an earlier test.
        Minecraft.getInstance().setScreen(null);
        return host.player();
    }

    /** A new player, unlocked: no Beyond net, no ProjectE knowledge. */
    static ServerPlayer unlocked(String name) {
        host.run("join " + name);
        // Unlocks directly, without using a rune.
        NetworkStore.unlock(host.player());
        return host.player();
    }

    static ItemStack stack(net.minecraft.world.item.Item item, int count) {
        return new ItemStack(item, count);
    }

    static List<String> snapshot(ServerPlayer player) {
        // For example, three iron in a local entry appear as "3 minecraft:iron_ingot@2".
        return NetworkStore.snapshot(player).stream().map(e -> e.stack() + "@" + e.source()).toList();
    }

    /** The player's Beyond net, made as its screen makes it. */
    static void makeNet(ServerPlayer player) throws Exception {
        // Looked up by name through reflection and invoked as a static method with a null
        // receiver, so the test needs no compile-time link to that class.
        Class.forName("com.wintercogs.beyonddimensions.api.dimensionnet.DimensionsNet")
            .getMethod("getOrCreateNet", net.minecraft.world.entity.player.Player.class).invoke(null, player);
    }

    /**
     * The first use consumes one of two runes, unlocks, and turns on all flags. Later uses only
     * toggle enabled and cost nothing.
     */
    @Test
    void runeUnlocksOnceThenTogglesEnabled() {
        dev();
        run("give emc_emc_nbt_emc_8_emc_em:access_rune 2");
        List<?> sounds = Minecraft.getInstance().getSoundManager().played;
        // Cleared so that only the sounds of the three uses are recorded. They are, in order:
        // unlock, disable, enable.
        sounds.clear();
        assertEquals("[Dev actionbar] message.emc_network.unlocked\nDev use item: CONSUME", run("use item"));
        assertEquals(1, host.player().getMainHandItem().getCount());
        assertTrue(ClientState.unlocked && ClientState.enabled && ClientState.networkFirst && ClientState.nbtFilter);
        assertTrue(run("use item").startsWith("[Dev actionbar] message.emc_network.disabled"));
        assertFalse(ClientState.enabled);
        assertTrue(run("use item").startsWith("[Dev actionbar] message.emc_network.enabled"));
        assertEquals(1, host.player().getMainHandItem().getCount());
        assertEquals("[minecraft:block.beacon.activate (volume 0.8, pitch 1.4), minecraft:block.note_block.bass (volume 0.7, pitch 0.7), "
            + "minecraft:block.note_block.chime (volume 0.7, pitch 1.3)]", sounds.toString());
        assertEquals("[tooltip] item.emc_emc_nbt_emc_8_emc_em.access_rune\n[tooltip] item.emc_emc_nbt_emc_8_emc_em.access_rune.tooltip\n"
            + "[tooltip] item.emc_emc_nbt_emc_8_emc_em.access_rune.tooltip2", run("tooltip"));
        // in creative the rune is kept
        host.run("join Cleo");
        run("/gamemode creative");
        run("give emc_emc_nbt_emc_8_emc_em:access_rune");
        run("use item");
        assertEquals(1, host.player().getMainHandItem().getCount());
    }

    @Test
    void eachRuneUseSyncsProjectEIntoTheNet() throws Exception {
        ServerPlayer dev = dev();
        makeNet(dev);
        NetworkStore.unlock(dev);
        NetworkStore.togglePriority(dev);
        NetworkStore.deposit(dev, stack(Items.REDSTONE, 3));
        assertFalse(OptionalBridges.beyondItems(dev).toString().contains("redstone"));
        run("give emc_emc_nbt_emc_8_emc_em:access_rune");
        run("use item");
        run("use item");
        assertTrue(OptionalBridges.beyondItems(dev).toString().contains("3 minecraft:redstone"), OptionalBridges.beyondItems(dev).toString());
    }

    @Test
    void defaultsAreWrittenUnderPlayerPersisted() {
        host.run("join Dana");
        assertFalse(NetworkStore.isUnlocked(host.player()));
        // Only the lengths are compared, so the test does not depend on the order of keys in the
        // compound's text.
        assertEquals("{unlocked=0b, enabled=1b, nbt_filter=1b, priority=\"network\"}".length(),
            host.player().getPersistentData().getCompound("PlayerPersisted").getCompound("emc_network_access").toString().length());
        assertTrue(NetworkStore.isEnabled(host.player()) && NetworkStore.isNbtFilter(host.player()) && NetworkStore.networkFirst(host.player()));
    }

    @Test
    void depositGoesToProjectEOnlyInTableModeAndNotTaggedUnderTheFilter() {
        ServerPlayer ed = unlocked("Ed");
        assertTrue(NetworkStore.deposit(ed, stack(Items.IRON_INGOT, 3)).isEmpty());
        // Network-first, but no net exists yet, so the deposit is fully accepted into a local
        // entry.
        assertEquals(List.of("3 minecraft:iron_ingot@2"), snapshot(ed));
        // Switches from network-first to table mode, where deposits go to ProjectE.
        NetworkStore.togglePriority(ed);
        NetworkStore.deposit(ed, stack(Items.IRON_INGOT, 2));
        ItemStack tagged = stack(Items.GOLD_INGOT, 1);
        tagged.getOrCreateTag().putString("mark", "x");
        NetworkStore.deposit(ed, tagged);
        // ProjectE now knows iron (listed once, first); the tagged gold stayed local
        assertEquals(List.of("1 minecraft:iron_ingot@0", "1 minecraft:gold_ingot@2"), snapshot(ed));
        // Asked for 9, ProjectE returns only the 2 iron deposited in table mode.
        assertEquals(2, NetworkStore.withdraw(ed, stack(Items.IRON_INGOT, 9), NetworkStore.SOURCE_PROJECTE).getCount());
        NetworkStore.toggleEnabled(ed);
        // While disabled, the whole stack of 5 comes back untouched.
        assertEquals(5, NetworkStore.deposit(ed, stack(Items.IRON_INGOT, 5)).getCount());
    }

    @Test
    void localEntriesHoldOneStackEachAndAtMost128() {
        ServerPlayer finn = unlocked("Finn");
        NetworkStore.deposit(finn, stack(Items.STICK, 50));
        NetworkStore.deposit(finn, stack(Items.STICK, 20));
        assertEquals(70, NetworkStore.totalCount(finn));
        // 50 fill one entry. The next 20 top it up to 64 and put the remaining 6 into a new entry.
        assertEquals(List.of("64 minecraft:stick@2", "6 minecraft:stick@2"), snapshot(finn));
        // 128 entries × 64 = 8192. With 70 stored, offering 8192 − 70 + 8 leaves 8 over.
        assertEquals(8, NetworkStore.deposit(finn, stack(Items.STICK, 128 * 64 - 70 + 8)).getCount());
        assertEquals(128 * 64, NetworkStore.totalCount(finn));
    }

    @Test
    void localWithdrawTakesFromTheFirstMatchingEntryOnly() {
        ServerPlayer gus = unlocked("Gus");
        NetworkStore.deposit(gus, stack(Items.STICK, 100));
        // 100 are held as 64 + 36. Asking for 80 empties only the first entry, so 64 are returned.
        assertEquals(64, NetworkStore.withdraw(gus, stack(Items.STICK, 80), NetworkStore.SOURCE_LOCAL).getCount());
        assertEquals(List.of("36 minecraft:stick@2"), snapshot(gus));
        // ProjectE knows no sticks, so nothing comes from it.
        assertEquals(0, NetworkStore.withdraw(gus, stack(Items.STICK, 1), NetworkStore.SOURCE_PROJECTE).getCount());
        // an unknown source takes the priority order: here the local list
        assertEquals(36, NetworkStore.withdraw(gus, stack(Items.STICK, 40), 7).getCount());
        assertEquals(List.of(), snapshot(gus));
    }

    @Test
    void actionsToggleAndEveryActionEndsWithAStatus() {
        ServerPlayer dev = dev();
        NetworkStore.unlock(dev);
        // Actions 0, 1 and 2 toggle enabled, priority and filter in turn.
        ClientState.action(0);
        assertFalse(ClientState.enabled);
        ClientState.action(1);
        assertFalse(ClientState.networkFirst);
        ClientState.action(2);
        assertFalse(ClientState.nbtFilter);
        // unlocked is cleared locally, and even unknown action 99 still gets a status back that
        // sets it again.
        ClientState.unlocked = false;
        ClientState.action(99);
        assertTrue(ClientState.unlocked);
        // 130 entries are sent, but the client keeps only 128.
        ModNetwork.sendStatus(dev, true, true, true, true, Collections.nCopies(130, new NetworkStore.Entry(stack(Items.STICK, 1), 2)));
        assertEquals(128, ClientState.items.size());
    }

    @Test
    void depositAndWithdrawActionsMoveInventoryItems() {
        ServerPlayer dev = dev();
        NetworkStore.unlock(dev);
        Inventory inventory = dev.getInventory();
        inventory.setItem(3, stack(Items.EMERALD, 5));
        inventory.setItem(4, stack(Items.DIAMOND, 2));
        // The second packet names slot 99 and leaves the diamonds alone. The third names slot 4
        // and empties it.
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.ActionPacket(3, 0, stack(Items.EMERALD, 1)));
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.ActionPacket(6, 99, stack(Items.DIAMOND, 1)));
        assertTrue(inventory.getItem(3).isEmpty());
        assertEquals(2, inventory.getItem(4).getCount());
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.ActionPacket(6, 4, stack(Items.DIAMOND, 1)));
        assertTrue(inventory.getItem(4).isEmpty());
        // The client list shows the emeralds, so the status after the actions reached the client.
        assertTrue(ClientState.items.toString().contains("5 minecraft:emerald"), ClientState.items.toString());
        // Three emeralds are withdrawn into slot 0, which is empty.
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.ActionPacket(4, -1, stack(Items.EMERALD, 3)));
        assertEquals(3, inventory.getItem(0).getCount());
    }

    @Test
    void loginSendsTheStatus() {
        NetworkStore.unlock(dev());
        run("leave Dev");
        // Cleared so that only the status sent on joining can set it again.
        ClientState.unlocked = false;
        run("join Dev");
        assertTrue(ClientState.unlocked);
    }

    @Test
    void theNetIsSyncedEveryTwentyTicks() throws Exception {
        ServerPlayer ida = unlocked("Ida");
        makeNet(ida);
        NetworkStore.togglePriority(ida);
        NetworkStore.deposit(ida, stack(Items.ENDER_PEARL, 4));
        // In table mode the pearls go to ProjectE. They reach the net only at the sync after 20
        // ticks.
        assertEquals(List.of(), OptionalBridges.beyondItems(ida));
        run("tick 20");
        assertEquals("[4 minecraft:ender_pearl]", OptionalBridges.beyondItems(ida).toString());
    }

    @Test
    void cloneKeepsTheNetworkData() {
        ServerPlayer jo = unlocked("Jo");
        // An extra key placed under PlayerPersisted must survive death and respawn together with
        // the unlock flag.
        jo.getPersistentData().getCompound("PlayerPersisted").put("emc_virtual_items", new net.minecraft.nbt.ListTag());
        run("die");
        run("respawn");
        assertTrue(NetworkStore.isUnlocked(host.player()));
        assertTrue(host.player().getPersistentData().getCompound("PlayerPersisted").contains("emc_virtual_items"));
    }

    @Test
    void projectEWithdrawNeedsKnowledgeAndPaysValueEach() {
        ServerPlayer kim = unlocked("Kim");
        NetworkStore.togglePriority(kim);
        // With no EMC and no knowledge, nothing comes back.
        assertEquals(0, OptionalBridges.withdrawProjectE(kim, stack(Items.IRON_INGOT, 1)).getCount());
        NetworkStore.deposit(kim, stack(Items.GOLD_INGOT, 1));
        // 2048 EMC buys eight iron once iron is known
        assertEquals(0, OptionalBridges.withdrawProjectE(kim, stack(Items.IRON_INGOT, 1)).getCount());
        NetworkStore.deposit(kim, stack(Items.IRON_INGOT, 1));
        // The gold's 2048 EMC plus the deposited iron's 256 make 2304, which pays for 9 iron at
        // 256 each, not the 20 asked for.
        assertEquals(9, OptionalBridges.withdrawProjectE(kim, stack(Items.IRON_INGOT, 20)).getCount());
        // All the EMC is spent.
        assertEquals(0, OptionalBridges.withdrawProjectE(kim, stack(Items.IRON_INGOT, 1)).getCount());
    }

    @Test
    void beyondTakesDepositsInNetworkModeAndGivesThemBack() throws Exception {
        ServerPlayer lou = unlocked("Lou");
        makeNet(lou);
        NetworkStore.deposit(lou, stack(Items.IRON_INGOT, 7));
        // Network mode with a net: the deposit goes into the net, not a local entry.
        assertEquals(List.of("7 minecraft:iron_ingot@1"), snapshot(lou));
        assertEquals(5, NetworkStore.withdraw(lou, stack(Items.IRON_INGOT, 5), NetworkStore.SOURCE_BEYOND).getCount());
        assertEquals(List.of("2 minecraft:iron_ingot@1"), snapshot(lou));
    }

    @Test
    void virtualItemsTakenFromTheNetCostEmc() throws Exception {
        ServerPlayer max = unlocked("Max");
        makeNet(max);
        NetworkStore.togglePriority(max);
        NetworkStore.deposit(max, stack(Items.DIAMOND, 3));
        // The sync puts the 3 known diamonds into the net as virtual items.
        OptionalBridges.syncProjectEIntoBeyond(max);
        // two of the three virtual diamonds leave the net: ProjectE pays 2 x 8192
        assertEquals(2, OptionalBridges.withdrawBeyond(max, stack(Items.DIAMOND, 2)).getCount());
        OptionalBridges.syncProjectEIntoBeyond(max);
        assertEquals("[1 minecraft:diamond]", OptionalBridges.beyondItems(max).toString());
        // 3 × 8192 EMC minus the 2 × 8192 paid leaves one diamond's worth.
        assertEquals(1, OptionalBridges.withdrawProjectE(max, stack(Items.DIAMOND, 5)).getCount());
    }

    @Test
    void inTableModeAnInsertIntoTheNetBecomesEmc() throws Exception {
        ServerPlayer nia = unlocked("Nia");
        makeNet(nia);
        // Still network-first, so the emerald goes into the net.
        NetworkStore.deposit(nia, stack(Items.EMERALD, 1));
        NetworkStore.togglePriority(nia);
        OptionalBridges.registerBeyondRoutingHandler();
        // With the routing handler and table mode, the lapis is fully accepted, yet the net still
        // holds only the emerald.
        assertTrue(OptionalBridges.depositBeyond(nia, stack(Items.LAPIS_LAZULI, 2)).isEmpty());
        assertEquals("[1 minecraft:emerald]", OptionalBridges.beyondItems(nia).toString());
        // The 2 lapis became EMC and can be withdrawn from ProjectE.
        assertEquals(2, OptionalBridges.withdrawProjectE(nia, stack(Items.LAPIS_LAZULI, 9)).getCount());
    }

    @Test
    void theNetScreenGetsAnEButtonWhosePanelSendsTheToggles() {
        NetworkStore.unlock(dev());
        NetworkStore.sendStatus(host.player());
        run("key key.beyonddimensions.open_net");
        // The click at 90,155 opens the mod's panel from the net screen.
        String screen = run("click 90 155");
        assertTrue(screen.contains("screen.emc_network.native_title"), screen);
        run("click 10 63");
        assertFalse(ClientState.enabled);
        // The clicks at 10,83 and 10,99 toggle priority and filter.
        run("click 10 83");
        run("click 10 99");
        assertFalse(ClientState.networkFirst || ClientState.nbtFilter);
        // shift-click on an own slot deposits it; a plain click does not
        run("click 10 63");
        run("click 10 83");
        run("give minecraft:egg 6");
        run("click 141 187");
        // A plain click on the slot holding the eggs leaves all 6 in hand.
        assertEquals(6, host.player().getMainHandItem().getCount());
        assertTrue(run("click 141 187 shift").contains("minecraft:egg x6"));
        assertTrue(host.player().getMainHandItem().isEmpty());
    }

    /** A net screen with three side buttons: the E button goes left of the middle one. */
    static final class SideButtonsDimensionsNetGUI extends AbstractContainerScreen<ChestMenu> {
        SideButtonsDimensionsNetGUI() {
            super(ChestMenu.threeRows(0, host.player().getInventory(), new net.minecraft.world.SimpleContainer(27)), host.player().getInventory(), Component.literal("net"));
        }

        @Override
        protected void init() {
            super.init();
            // Buttons are added out of y order, so the middle one is at 80 even though it is added
            // last.
            for (int y : new int[] {60, 100, 80}) {
                addRenderableWidget(Button.builder(Component.literal("s" + y), b -> { }).bounds(leftPos - 18, y, 16, 16).build());
            }
        }

        @Override
        protected void renderBg(net.minecraft.client.gui.GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        }
    }

    @Test
    void theEButtonSitsLeftOfTheSecondLowestSideButton() {
        NetworkStore.unlock(dev());
        NetworkStore.sendStatus(host.player());
        Minecraft.getInstance().setScreen(new SideButtonsDimensionsNetGUI());
        // The fourth child is the E button, added after the three side buttons.
        var button = Minecraft.getInstance().screen.children().get(3);
        // x is 24 left of the side buttons at leftPos − 18, with leftPos 125 here. y is 2 above
        // the middle button at 80.
        assertEquals(List.of(125 - 18 - 24, 78), List.of(button.getX(), button.getY()));
        ClientState.unlocked = false;
        Minecraft.getInstance().setScreen(new SideButtonsDimensionsNetGUI());
        // While locked, no E button is added, leaving only the three side buttons.
        assertEquals(3, Minecraft.getInstance().screen.children().size());
    }

    @Test
    void networkScreenTogglesDepositsTheHeldSlotAndDoesNotPause() {
        NetworkStore.unlock(dev());
        NetworkStore.sendStatus(host.player());
        run("select 2");
        run("give minecraft:gold_ingot 3");
        Minecraft.getInstance().setScreen(new NetworkScreen());
        assertFalse(Minecraft.getInstance().screen.isPauseScreen());
        run("click 30 50");
        run("type " + "x".repeat(50));
        // 50 characters are typed, but the box keeps 48.
        assertEquals(48, ((net.minecraft.client.gui.components.EditBox) Minecraft.getInstance().screen.children().get(0)).getValue().length());
        // Widget 4 deposits the gold held in selected slot 2.
        run("click widget 4");
        assertTrue(host.player().getMainHandItem().isEmpty());
        assertTrue(run("click widget 1").contains("screen.emc_network.disabled"));
        // Widget 5 closes the screen.
        run("click widget 5");
        assertEquals(null, Minecraft.getInstance().screen);
    }
}
