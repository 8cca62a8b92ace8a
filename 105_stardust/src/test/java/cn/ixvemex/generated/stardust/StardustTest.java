/*
 * Runs the stardust features end to end against one shared Host started once in a temporary
 * directory. Tests use console lines, direct calls on game objects, and messages sent on the mod's
 * network channel. Before each test the player is switched to Dev, moved to 0 64 0 and given an
 * empty inventory. Block-based tests use separate coordinates, and some tests remove what they
 * place or reset the time. The run helper joins the host's output lines so a test can search them
 * with contains.
 */
package cn.ixvemex.generated.stardust;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of stardust, from the console, the host verbs and the messages the client sends. */
class StardustTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    @BeforeEach
    void asDev() {
        // Resetting to the same player and spot before every test keeps state that one test leaves
        // behind from affecting the next, since all tests share a single host.
        run("as Dev");
        run("goto 0 64 0");
        host.player().getInventory().clearContent();
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    static ServerPlayer player() {
        return host.player();
    }

    @Test
    void theTabsHoldTheContent() {
        String tools = run("tab stardust:stardust_tools");
        assertTrue(tools.contains("stardust:star_iron_axe") && tools.contains("stardust:star_iron_hoe"), tools);
        assertTrue(run("tab stardust:stardust_blocks").contains("stardust:star_infusion_table"));
    }

    @Test
    void theCommandSetsAndReportsTheLevel() {
        assertTrue(run("/stardust level 5").contains("msg.stardust.level_set"));
        assertTrue(run("/stardust level").contains("msg.stardust.level_query[Dev, 5]"));
        // Level 12 is refused, so no level_set message appears.
        assertFalse(run("/stardust level 12").contains("level_set"));
        // After joining Ann the host acts as Ann, so it switches back to Dev before querying Ann's
        // level, which a new player reports as 1.
        run("join Ann");
        run("as Dev");
        assertTrue(run("/stardust level Ann").contains("msg.stardust.level_query[Ann, 1]"));
        // At level 5, resetting skills refunds 12 points, and the stored point count matches the
        // number reported.
        assertTrue(run("/stardust reset_skills").contains("msg.stardust.skills_reset[12]"));
        assertEquals(12, StardustData.points(player()));
    }

    @Test
    void thePureMixtureMakesAMageAndTheUnbindingUndoesIt() {
        run("join Mia");
        run("give stardust:pure_mixture");
        // The mixture takes effect only after ticks pass. The test then checks the starting values
        // for a new mage (level 1, 2 points, 10 dust) and that the used mixture leaves a glass
        // bottle in hand.
        run("use item");
        assertTrue(run("tick 40").contains("msg.stardust.become_mage"));
        assertTrue(StardustData.isMage(player()));
        assertEquals(1, StardustData.level(player()));
        assertEquals(2, StardustData.points(player()));
        assertEquals(10, StardustData.dust(player()));
        assertTrue(player().getMainHandItem().is(Items.GLASS_BOTTLE));
        run("give stardust:astral_unbinding");
        assertTrue(run("use item").contains("msg.stardust.class_removed"));
        assertFalse(StardustData.isMage(player()));
    }

    @Test
    void learningASkillCostsAPointAndNeedsTheLevel() {
        run("/stardust level 1");
        // Level 1 with a fresh reset gives 2 points. Action 3 with skill index 0 spends one point,
        // leaving 1. The same action with index 21 learns nothing and leaves that point unspent.
        run("/stardust reset_skills");
        Network.CHANNEL.sendToServer(new Network.ActionMessage(3, 0, 0));
        assertEquals(1, StardustData.points(player()));
        assertEquals(1, StardustData.learned(player())[0]);
        Network.CHANNEL.sendToServer(new Network.ActionMessage(3, 21, 0));
        assertEquals(0, StardustData.learned(player())[21]);
        assertEquals(1, StardustData.points(player()));
    }

    @Test
    void theStarshotCostsDustAndMarksWhatItHits() {
        run("/stardust level 1");
        run("/stardust reset_skills");
        // The skill is learned and then action 5 is sent before casting with action 0.
        Network.CHANNEL.sendToServer(new Network.ActionMessage(3, 0, 0));
        Network.CHANNEL.sendToServer(new Network.ActionMessage(5, 0, 0));
        // The caster is moved away from the shared spot, and the husk is summoned 4 blocks along z
        // from it in the area searched below.
        run("goto 30 64 30");
        run("/summon minecraft:husk 30 64 34");
        int dust = StardustData.dust(player());
        Network.CHANNEL.sendToServer(new Network.ActionMessage(0, 0, 0));
        assertEquals(dust - 2, StardustData.dust(player()));
        net.minecraft.world.entity.monster.Zombie husk = player().level().getEntitiesOfClass(net.minecraft.world.entity.monster.Zombie.class,
            new net.minecraft.world.phys.AABB(28, 60, 28, 32, 70, 40)).get(0);
        assertTrue(husk.hasEffect(net.minecraft.world.effect.MobEffects.GLOWING));
        // An immediate second cast leaves dust where the first cast left it, 2 below the start.
        Network.CHANNEL.sendToServer(new Network.ActionMessage(0, 0, 0));
        assertEquals(dust - 2, StardustData.dust(player()));
    }

    @Test
    void aMageMinesWithDustInsteadOfDurability() {
        run("join Ike");
        run("give stardust:star_iron_shovel");
        ItemStack shovel = player().getMainHandItem();
        // The star iron shovel mines dirt at speed 8 but stone only at base speed 1.
        assertEquals(8.0F, shovel.getDestroySpeed(net.minecraft.world.level.block.Blocks.DIRT.defaultBlockState()));
        assertEquals(1.0F, shovel.getDestroySpeed(net.minecraft.world.level.block.Blocks.STONE.defaultBlockState()));
        run("place farmland 3 64 3");
        // Before the player is a mage, breaking farmland wears the shovel by 1.
        run("break 3 64 3");
        assertEquals(1, shovel.getDamageValue());
        run("/stardust level 1");
        int dust = StardustData.dust(player());
        run("place farmland 3 64 3");
        // Once level 1 is set, the same break costs 1 dust and the damage stays at 1.
        run("break 3 64 3");
        assertEquals(1, shovel.getDamageValue());
        assertEquals(dust - 1, StardustData.dust(player()));
    }

    @Test
    void theFlaskCoversAnIronVeinWithDust() {
        run("place iron_ore 5 64 5");
        run("place iron_ore 6 64 5");
        run("give stardust:stardust_flask");
        // Using the flask on one ore block also converts the touching ore block at 6 64 5.
        run("use block 5 64 5");
        assertTrue(run("block 5 64 5").contains("stardust:dust_covered_iron_ore"));
        assertTrue(run("block 6 64 5").contains("stardust:dust_covered_iron_ore"));
    }

    @Test
    void theFurnaceTurnsIronIntoStarIronOnAFlasksDust() {
        run("place stardust:star_energy_furnace 8 64 8");
        run("give stardust:stardust_flask");
        run("use block 8 64 8");
        assertTrue(player().containerMenu instanceof StarEnergyFurnaceMenu);
        StarEnergyFurnaceBlockEntity furnace = (StarEnergyFurnaceBlockEntity) player().level().getBlockEntity(new BlockPos(8, 64, 8));
        // Slot 1 takes the flask and slot 0 the iron. After one tick the flask has given 8 dust
        // and left a bottle in slot 2.
        furnace.setItem(1, new ItemStack(StardustItems.STARDUST_FLASK.get()));
        furnace.setItem(0, new ItemStack(Items.IRON_INGOT, 2));
        run("tick 1");
        assertEquals(8, furnace.dust());
        assertTrue(furnace.getItem(2).is(Items.GLASS_BOTTLE));
        // After 160 ticks a star iron ingot is in slot 3 and dust has dropped from 8 to 7, so that
        // ingot cost one dust. The block state also shows the furnace lit.
        run("tick 160");
        assertTrue(furnace.getItem(3).is(StardustItems.STAR_IRON_INGOT.get()));
        assertEquals(7, furnace.dust());
        assertTrue(run("block 8 64 8").contains("lit=true"));
    }

    @Test
    void theInfusionTableCraftsWithDustAndConsumesTheGrid() {
        run("place stardust:star_infusion_table 10 64 10");
        run("use block 10 64 10");
        StarInfusionTableMenu menu = (StarInfusionTableMenu) player().containerMenu;
        StarInfusionTableBlockEntity table = (StarInfusionTableBlockEntity) player().level().getBlockEntity(new BlockPos(10, 64, 10));
        // Two ingots in every grid slot are enough for one block, and the result appears as soon
        // as the grid is filled, before any tick.
        for (int slot = 0; slot < 9; slot++) {
            table.setItem(slot, new ItemStack(StardustItems.STAR_IRON_INGOT.get(), 2));
        }
        assertTrue(table.getItem(StarInfusionTableBlockEntity.RESULT_SLOT).is(StardustItems.STAR_IRON_BLOCK.get()));
        // Shift-moving the result crafts it. One ingot is used from each slot, so slot 0 goes from
        // 2 to 1.
        menu.quickMoveStack(player(), StarInfusionTableBlockEntity.RESULT_SLOT);
        assertTrue(player().getInventory().items.stream().anyMatch(s -> s.is(StardustItems.STAR_IRON_BLOCK.get())));
        assertEquals(1, table.getItem(0).getCount());
        run("tick 1");
        // After one tick the single ingots left in all nine slots show the block again.
        assertTrue(table.getItem(StarInfusionTableBlockEntity.RESULT_SLOT).is(StardustItems.STAR_IRON_BLOCK.get()));
    }

    @Test
    void aBrokenInfusionTableDropsItsGridButNotTheCraftItOnlyShows() {
        run("place stardust:star_infusion_table 14 64 14");
        StarInfusionTableBlockEntity table = (StarInfusionTableBlockEntity) player().level().getBlockEntity(new BlockPos(14, 64, 14));
        for (int slot = 0; slot < 9; slot++) {
            table.setItem(slot, new ItemStack(StardustItems.STAR_IRON_INGOT.get()));
        }
        assertTrue(table.getItem(StarInfusionTableBlockEntity.RESULT_SLOT).is(StardustItems.STAR_IRON_BLOCK.get()));
        run("break 14 64 14");
        List<ItemEntity> drops = player().level().getEntitiesOfClass(ItemEntity.class, new AABB(13, 63, 13, 16, 66, 16));
        // Breaking the table drops the nine grid ingots, one per slot, but not the block that was
        // only shown in the result slot.
        assertEquals(9, drops.stream().filter(e -> e.getItem().is(StardustItems.STAR_IRON_INGOT.get())).mapToInt(e -> e.getItem().getCount()).sum());
        assertFalse(drops.stream().anyMatch(e -> e.getItem().is(StardustItems.STAR_IRON_BLOCK.get())), drops.toString());
    }

    @Test
    void aShiftClickedCraftThatOnlyPartlyFitsDropsTheRest() {
        run("place stardust:star_infusion_table 16 64 16");
        run("use block 16 64 16");
        StarInfusionTableMenu menu = (StarInfusionTableMenu) player().containerMenu;
        StarInfusionTableBlockEntity table = (StarInfusionTableBlockEntity) player().level().getBlockEntity(new BlockPos(16, 64, 16));
        // Inventory slots 1 to 35 are filled with full dirt stacks so that only slot 0, holding 60
        // ingots, has room for 4 more.
        for (int slot = 1; slot < 36; slot++) {
            player().getInventory().setItem(slot, new ItemStack(Items.DIRT, 64));
        }
        player().getInventory().setItem(0, new ItemStack(StardustItems.STAR_IRON_INGOT.get(), 60));
        player().dropped.clear();
        // A single block in the grid crafts back into ingots. Four reach slot 0 and the other 5
        // are recorded as dropped.
        table.setItem(4, new ItemStack(StardustItems.STAR_IRON_BLOCK.get()));
        menu.quickMoveStack(player(), StarInfusionTableBlockEntity.RESULT_SLOT);
        assertEquals(64, player().getInventory().getItem(0).getCount());
        assertEquals(5, player().dropped.stream().filter(s -> s.is(StardustItems.STAR_IRON_INGOT.get())).mapToInt(ItemStack::getCount).sum());
        // The menu is closed so later tests do not start with it still open.
        run("screen close");
    }

    @Test
    void theHudShowsTheDust() {
        run("/stardust level 3");
        run("tick 10");
        assertTrue(run("hud").contains("hud.stardust.dust"));
    }

    @Test
    void nightglowWaterMakesThoseInItGlow() {
        // The water is placed at the spot where every test starts. It is broken again so later
        // tests do not begin inside it and pick up glowing.
        run("place stardust:nightglow_water 0 64 0");
        run("tick 6");
        assertTrue(player().hasEffect(net.minecraft.world.effect.MobEffects.GLOWING));
        run("break 0 64 0");
    }

    @Test
    void theHorseshoeTurnsAFallIntoDust() {
        run("join Hoy");
        run("/stardust level 1");
        // Dust is spent first so the charm's effect on dust can be seen.
        StardustData.spend(player(), 5);
        float health = player().getHealth();
        run("curio charm stardust:stardust_horseshoe");
        // A 10-block fall leaves health unchanged and brings dust back above 5.
        run("fall 10");
        assertEquals(health, player().getHealth());
        assertTrue(StardustData.dust(player()) > 5);
    }

    @Test
    void theLampMarksEnemiesAtAClearNight() {
        // Time 18000 makes it night for the lamp. The test sets time 1000 at the end so the night
        // does not carry into other tests.
        run("/time set 18000");
        run("place stardust:star_lamp 20 64 20");
        run("/summon minecraft:zombie 23 64 20");
        run("tick 21");
        net.minecraft.world.entity.monster.Zombie zombie = player().level().getEntitiesOfClass(net.minecraft.world.entity.monster.Zombie.class,
            new net.minecraft.world.phys.AABB(18, 60, 18, 26, 70, 26)).get(0);
        assertTrue(zombie.hasEffect(net.minecraft.world.effect.MobEffects.GLOWING));
        assertTrue(zombie.hasEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN));
        run("/time set 1000");
    }

    @Test
    void theKeysAndBlocksOpenTheScreens() {
        run("screen close");
        // Level 3 and ten ticks come before the key press, after which the panel screen shows its
        // equip-slot label.
        run("/stardust level 3");
        run("tick 10");
        run("key key.stardust.open_panel");
        assertTrue(run("screen").contains("gui.stardust.equip_slots"));
        run("screen close");
        run("place stardust:star_energy_furnace 12 64 12");
        run("use block 12 64 12");
        assertTrue(run("screen").contains("gui.stardust.dust_label"));
        run("screen close");
    }
}
