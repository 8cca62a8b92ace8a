/*
 * Drives the slashblade_casket mod through one shared Host with text commands. It checks the
 * action-bar messages, screens and stored item data that each step leaves. All tests share the
 * host and world, so each uses its own hotbar slots and block positions, and tests that place
 * cabinets break them at the end. Blades go into a cabinet through its screen by clicks at fixed
 * coordinates, and a placed cabinet is awakened with a cabinet spirit.
 */
package cn.ixvemex.generated.seobj28seseseses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.seobj28seseseses.block.SwordCabinetBlockEntity;
import cn.ixvemex.generated.seobj28seseseses.data.CabinetData;
import cn.ixvemex.generated.seobj28seseseses.logic.VirtualMainHandContext;
import host.Host;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Forge sword cabinet (slashblade_casket), started with its client side. */
class SwordCabinetTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    /**
     * The lines are joined with newlines so a test can search everything one command printed with
     * a single contains.
     */
    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    @Test
    void placedCabinetIsAwakenedOnceAndDropsWhenBroken() {
        // This is a second player; the other tests switch back to Dev with "as Dev".
        run("join Ann");
        run("place stone 4 64 3");
        run("give slashblade_casket:sword_cabinet");
        run("sneak on");
        run("use block 4 64 3");
        run("sneak off");
        // The cabinet stands two blocks tall on the stone, with its lower half at y 65 and its
        // upper half at 66.
        assertEquals("Block at 4 65 3: slashblade_casket:sword_cabinet[facing=north,half=lower]", run("block 4 65 3"));
        assertEquals("Block at 4 66 3: slashblade_casket:sword_cabinet[facing=north,half=upper]", run("block 4 66 3"));
        run("give slashblade_casket:cabinet_spirit 2");
        // The first spirit awakens the cabinet and the second is refused without being spent, so 1
        // of the 2 stays in hand.
        assertTrue(run("use block 4 65 3").contains("[Ann actionbar] se_cabinet.spirit.upgraded"));
        assertTrue(run("use block 4 65 3").contains("[Ann actionbar] se_cabinet.spirit.already"));
        assertEquals(1, host.player().getMainHandItem().getCount());
        // Breaking the lower half also removes the upper one and drops a single cabinet item.
        run("break 4 65 3");
        assertEquals("Block at 4 66 3: minecraft:air", run("block 4 66 3"));
        assertTrue(run("items").contains("1 slashblade_casket:sword_cabinet"));
    }

    @Test
    void upgradeButtonTakesTheTierMaterial() {
        run("as Dev"); // the client plays as Dev
        // The iron block goes to slot 1 and the cabinet to slot 0, which stays selected while the
        // screen is open.
        run("select 1");
        run("give minecraft:iron_block");
        run("select 0");
        run("give slashblade_casket:sword_cabinet");
        run("use item");
        // Tier 1 costs an iron block, which is taken from the inventory.
        assertTrue(run("screen").contains("se_cabinet.gui.upgrade[1, item.minecraft.iron_block]"));
        assertTrue(run("click widget 2").contains("[Dev actionbar] se_cabinet.msg.upgraded"));
        assertEquals(1, CabinetData.tier(host.player().getMainHandItem()));
        assertTrue(host.player().getInventory().items.get(1).isEmpty());
        // With the block spent, a second click finds no material and is refused.
        assertTrue(run("click widget 2").contains("[Dev actionbar] se_cabinet.msg.need_material"));
    }

    @Test
    void aBladeIsStoredFromTheScreenAndRetrieved() {
        run("as Dev");
        run("screen close");
        run("select 3");
        run("give slashblade:slashblade_wood");
        run("select 4");
        run("give slashblade_casket:sword_cabinet");
        run("use item");
        run("click 300 80"); // the first candidate: the blade in slot 3, into the selected empty slot 0
        // The blade now sits in blade slot 0 of the held cabinet, and its old inventory slot is
        // empty.
        assertEquals("slashblade:slashblade_wood", id(CabinetData.loadBlades(host.player().getMainHandItem()).get(0)));
        assertTrue(host.player().getInventory().items.get(3).isEmpty());
        run("click 240 84"); // the row's retrieve button
        // Retrieving empties the blade slot and puts the blade back into the player's inventory.
        assertTrue(CabinetData.loadBlades(host.player().getMainHandItem()).get(0).isEmpty());
        assertTrue(host.player().getInventory().items.stream().anyMatch(stack -> id(stack).equals("slashblade:slashblade_wood")));
    }

    @Test
    void aKillCountsOnTheStoredBlades() {
        run("as Dev");
        run("screen close");
        run("select 6");
        run("give slashblade:slashblade_wood");
        run("select 7");
        run("give slashblade_casket:sword_cabinet");
        run("use item");
        run("click 300 80");
        run("screen close");
        run("select 8");
        // The zombie is struck with a diamond sword from slot 8, not with the stored blade.
        run("give minecraft:diamond_sword");
        run("/summon minecraft:zombie 1 64 1");
        // Four hits, each followed by 12 ticks, leave the zombie dead.
        for (int hit = 0; hit < 4; hit++) {
            run("attack minecraft:zombie");
            run("tick 12");
        }
        // The cabinet in slot 7 still holds the blade, and the kill is counted in that blade's
        // bladeState tag even though another item struck.
        ItemStack blade = CabinetData.loadBlades(host.player().getInventory().items.get(7)).get(0);
        assertEquals(1, blade.getTag().getCompound("bladeState").getInt("killCount"));
    }

    static String id(ItemStack stack) {
        // Returns the registry key, such as slashblade:slashblade_wood, so items can be compared
        // by id.
        return net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    @Test
    void summonKeyAsksForAnAwakenedCabinet() {
        run("as Dev");
        run("screen close");
        run("select 5");
        run("give slashblade_casket:sword_cabinet");
        // Slot 5's cabinet never received a spirit, so the key answers with this literal message
        // instead of a translation key like the other messages.
        assertTrue(run("key key.slashblade_casket.summon_mode").contains("[Dev actionbar] 没有可切换的已唤醒剑匣，请先用剑匣之灵唤醒"));
    }

    @Test
    void summonKeyOnAnAwakenedPlacedCabinetSendsItsBladeAtAZombie() {
        run("as Dev");
        run("screen close");
        run("select 0");
        run("give slashblade:slashblade_wood"); // the screen's first candidate
        run("select 2");
        run("give slashblade_casket:free_sword_heart");
        run("select 1");
        run("give slashblade_casket:sword_cabinet");
        run("use item");
        run("click 300 80"); // stored in blade slot 0
        // The inject button spends the heart from slot 2 on the stored blade's slot.
        assertTrue(run("click 30 85").contains("[Dev actionbar] se_cabinet.heart.injected[1]")); // the slot's inject button
        run("screen close");
        // The cabinet now stands at 20 65 3, with the stone beneath it.
        placeHeldCabinet(20, 64, 3);
        run("select 3");
        run("give slashblade_casket:cabinet_spirit");
        // The spirit awakens the placed cabinet; the summon key needs an awakened cabinet.
        run("use block 20 65 3");
        run("goto 20 65 1");
        run("aim block 20 65 3");
        run("tick 6"); // the server takes one mode request in 6 ticks (another test's V may have come just before)
        assertTrue(run("key key.slashblade_casket.summon_mode").contains("[Dev actionbar] 召剑：自动连招（前8槽中已注入自在剑心的槽位）"));
        run("/summon minecraft:zombie 22 65 3");
        run("tick 40");
        // three strikes of combo A, each the wooden blade's 3 x 0.35
        assertTrue(run("inspect minecraft:zombie").contains("health 16.85"));
        // The cabinet is removed and the player moved away so later tests start clear of both.
        run("break 20 65 3");
        run("goto 0 0 0");
    }

    @Test
    void theClientKeepsItsOwnPlacedCabinetFilledByTheUpdatePacket() {
        run("as Dev");
        run("screen close");
        run("select 1");
        run("give slashblade_casket:sword_cabinet");
        placeHeldCabinet(26, 64, 3);
        BlockPos pos = new BlockPos(26, 65, 3);
        // This is the client's own block entity, read from the client level rather than the
        // server's.
        var client = (SwordCabinetBlockEntity) Minecraft.getInstance().level.getBlockEntity(pos);
        assertFalse(CabinetData.hasSpirit(client.cabinet()));
        run("select 3");
        run("give slashblade_casket:cabinet_spirit");
        run("use block 26 65 3");
        run("/summon minecraft:zombie 28 65 3");
        run("tick 20"); // the spirits' packet goes to the client's cabinet, which sends nothing back
        // The client kept the same object and never received the server's instance, yet the packet
        // still filled it with the spirit.
        assertSame(client, Minecraft.getInstance().level.getBlockEntity(pos));
        assertNotSame(host.player().level().getBlockEntity(pos), client);
        assertTrue(CabinetData.hasSpirit(client.cabinet()));
        run("break 26 65 3");
    }

    @Test
    void aVirtualMainHandBladeLeavesTheArmourSlotsAlone() {
        run("as Dev");
        run("screen close");
        run("wear chest minecraft:iron_chestplate");
        // A fresh wooden blade that sits in no inventory slot.
        ItemStack blade = new ItemStack(net.minecraft.core.registries.BuiltInRegistries.ITEM.get(new net.minecraft.resources.ResourceLocation("slashblade:slashblade_wood")));
        java.util.List<ItemStack> armour = new java.util.ArrayList<>();
        java.util.List<ItemStack> hands = new java.util.ArrayList<>();
        // While the blade stands in as the main hand, the lambda records what the armour and hand
        // slots report.
        VirtualMainHandContext.run(host.player(), blade, () -> {
            host.player().getArmorSlots().forEach(armour::add);
            host.player().getHandSlots().forEach(hands::add);
        });
        // The chestplate is removed after the lists are collected, so the other tests see bare
        // armour.
        run("wear chest minecraft:air");
        // Armour slots run feet, legs, chest, head, so index 2 is the chestplate, which the swap
        // left untouched.
        assertEquals("minecraft:iron_chestplate", id(armour.get(2)));
        // The main hand reports the very blade instance passed in.
        assertSame(blade, hands.get(0));
    }

    /** The held cabinet, sneak-used on a stone placed there, stands on it. */
    static void placeHeldCabinet(int x, int y, int z) {
        // Sneak is turned off right after the use, so the caller's later commands are not
        // sneaking.
        run("place stone " + x + " " + y + " " + z);
        run("sneak on");
        run("use block " + x + " " + y + " " + z);
        run("sneak off");
    }

    @Test
    void tooltipShowsCapacity() {
        run("join Cid");
        run("give slashblade_casket:sword_cabinet");
        // The first argument matches slotCount(0) = 1 for a new cabinet.
        assertTrue(run("tooltip").contains("[tooltip] se_cabinet.tt.capacity[1, 0]"));
    }

    @Test
    void tiersGiveSlotsAndLegacyTiersKeepTheirSlotCount() {
        // Tier 8 and above all give 64 slots, so 20 gives the same as 8.
        assertEquals(1, CabinetData.slotCount(0));
        assertEquals(8, CabinetData.slotCount(7));
        assertEquals(64, CabinetData.slotCount(8));
        assertEquals(64, CabinetData.slotCount(20));
        ItemStack legacy = new ItemStack(ModItems.SWORD_CABINET.get());
        CompoundTag root = new CompoundTag();
        // A byte "Tier" of 1 inside the cabinet tag is read back as tier 3.
        root.putByte("Tier", (byte) 1);
        legacy.getOrCreateTag().put(CabinetData.TAG, root);
        assertEquals(3, CabinetData.tier(legacy));
        // setTier caps at 8, so 12 reads back as 8.
        CabinetData.setTier(legacy, 12);
        assertEquals(8, CabinetData.tier(legacy));
    }
}
