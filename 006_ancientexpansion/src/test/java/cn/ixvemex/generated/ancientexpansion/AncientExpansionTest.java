/*
 * Tests the mod against a host started with false as its second argument: creative tab contents,
 * drinking the fixed potion items, brewing recipes, the time flow bottle's charge and overflow,
 * using an overflowed bottle on sand and a sniffer egg, the time flow brush, and the gluttony
 * effect. Tests run verbs such as give, use, tick and brew, then read the player and level
 * directly. Before each test, emptyHands clears only the off hand and active effects. Inventory,
 * placed blocks and position carry over, so tests use distinct x positions and move the player
 * back.
 */
package cn.ixvemex.generated.ancientexpansion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AncientExpansionTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    @BeforeEach
    void emptyHands() {
        player().setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        player().removeAllEffects();
    }

    static ServerPlayer player() {
        return host.player();
    }

    static ServerLevel level() {
        return player().serverLevel();
    }

    @Test
    void tabListsTheModItemsAndThePotionTabHidesItsPotions() {
        // The mod tab must list exactly these seven items, in this order.
        assertEquals(List.of("Tab ancient_expansion:ancient_expansion: ancient_expansion:time_flow_bottle, ancient_expansion:overflowed_time_flow_bottle, "
            + "ancient_expansion:time_flow_brush, ancient_expansion:treasure_potion, ancient_expansion:long_treasure_potion, "
            + "ancient_expansion:gluttony_potion, ancient_expansion:long_gluttony_potion"), host.run("tab ancient_expansion:ancient_expansion"));
        String potions = host.run("tab food_and_drinks").get(0);
        assertTrue(potions.contains("minecraft:potion"), potions);
        // the stand-in's 24 vanilla potions (empty, water, awkward, poison...; thick and both healings came with 059), each as three kinds of bottle
        assertEquals(72, potions.split(", ").length, potions);
        assertEquals(72, net.minecraft.core.registries.BuiltInRegistries.CREATIVE_MODE_TAB.get(net.minecraft.resources.ResourceLocation.parse("food_and_drinks"))
            .getSearchTabDisplayItems().size());
    }

    @Test
    void drinkingAFixedPotionGivesItsEffect() {
        host.run("give ancient_expansion:long_gluttony_potion");
        // Vanilla drinking takes 32 ticks, so after 31 ticks there is no effect and on the 32nd
        // the long potion's 72000-tick effect is applied and a glass bottle is left.
        host.run("use item");
        host.run("tick 31");
        assertFalse(player().hasEffect(GeneratedMod.GLUTTONY));
        host.run("tick");
        assertEquals(72000, player().getEffect(GeneratedMod.GLUTTONY).getDuration());
        assertEquals("1 minecraft:glass_bottle", player().getMainHandItem().toString());
    }

    @Test
    void brewingMakesTheFixedItemsAndOnlyThoseExtend() {
        // Each brew works on the result of the one before: water and torchflower give treasure,
        // redstone lengthens it, awkward and pitcher plant give gluttony, and redstone lengthens
        // that too.
        assertEquals(List.of("Dev brewed 1 ancient_expansion:treasure_potion"), host.run("brew minecraft:torchflower minecraft:water"));
        assertEquals(List.of("Dev brewed 1 ancient_expansion:long_treasure_potion"), host.run("brew minecraft:redstone"));
        assertEquals(List.of("Dev brewed 1 ancient_expansion:gluttony_potion"), host.run("brew minecraft:pitcher_plant minecraft:awkward"));
        assertEquals(List.of("Dev brewed 1 ancient_expansion:long_gluttony_potion"), host.run("brew minecraft:redstone"));
        // A long potion does not brew further with redstone, and a plain minecraft:potion does not
        // brew with torchflower.
        assertEquals(List.of("Nothing brews from 1 ancient_expansion:long_gluttony_potion with minecraft:redstone"), host.run("brew minecraft:redstone"));
        host.run("give minecraft:potion");
        assertTrue(host.run("brew minecraft:torchflower").get(0).startsWith("Nothing brews"));
    }

    @Test
    void aHeldBottleOverflowsAfter1200TicksAndLosesItsChargeWhenPutAway() {
        host.run("give ancient_expansion:time_flow_bottle 3");
        // After 1200 held ticks the stack still carries CHARGE_UNTIL; on tick 1201 the whole stack
        // of 3 becomes overflowed bottles without the component.
        host.run("tick 1200");
        assertTrue(player().getMainHandItem().has(GeneratedMod.CHARGE_UNTIL));
        host.run("tick");
        ItemStack held = player().getMainHandItem();
        assertEquals("3 ancient_expansion:overflowed_time_flow_bottle", held.toString());
        assertFalse(held.has(GeneratedMod.CHARGE_UNTIL));

        host.run("give ancient_expansion:time_flow_bottle 2");
        host.run("tick");
        ItemStack charged = player().getMainHandItem();
        // One charged copy goes into inventory slot 5 and another into the off hand. After a tick
        // only the held one keeps its charge, so holding in either hand counts and putting away
        // does not.
        player().getInventory().items.set(5, charged);
        player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player().setItemInHand(InteractionHand.OFF_HAND, charged.copy());
        host.run("tick");
        assertFalse(player().getInventory().items.get(5).has(GeneratedMod.CHARGE_UNTIL));
        assertTrue(player().getItemInHand(InteractionHand.OFF_HAND).has(GeneratedMod.CHARGE_UNTIL));
        // Cleared by hand, since emptyHands does not reset inventory slots.
        player().getInventory().items.set(5, ItemStack.EMPTY);
    }

    @Test
    void anOverflowedBottleBuriesLootInSandAndHurriesAnEgg() {
        host.run("place minecraft:sand 0 -1 0");
        host.run("give ancient_expansion:overflowed_time_flow_bottle 2");
        // With a stack of 2, one bottle is used: the sand turns suspicious with one of six
        // archaeology loot tables, one overflowed bottle stays in hand, and a plain time flow
        // bottle lands in the inventory.
        assertEquals(List.of("Dev use block 0 -1 0: CONSUME"), host.run("use block 0 -1 0"));
        BlockPos sand = new BlockPos(0, -1, 0);
        assertTrue(level().getBlockState(sand).is(Blocks.SUSPICIOUS_SAND));
        String loot = ((BrushableBlockEntity) level().getBlockEntity(sand)).lootTable.location().toString();
        assertTrue(loot.matches("minecraft:archaeology/(desert_pyramid|desert_well|ocean_ruin_cold|ocean_ruin_warm|trail_ruins_common|trail_ruins_rare)"), loot);
        assertEquals("1 ancient_expansion:overflowed_time_flow_bottle", player().getMainHandItem().toString());
        assertTrue(player().getInventory().items.stream().anyMatch(s -> s.toString().equals("1 ancient_expansion:time_flow_bottle")));

        BlockPos egg = new BlockPos(3, -1, 0);
        host.run("place minecraft:sniffer_egg 3 -1 0");
        // The egg's hatch tick is set 24000 ticks ahead; using the bottle must leave it as the
        // only scheduled tick, due one game tick from now.
        level().scheduleTick(egg, Blocks.SNIFFER_EGG, 24000);
        host.run("use block 3 -1 0");
        assertEquals(Map.of(egg, level().getGameTime() + 1), level().getBlockTicks().scheduled);
        assertEquals("1 ancient_expansion:time_flow_bottle", player().getMainHandItem().toString());

        host.run("give ancient_expansion:overflowed_time_flow_bottle");
        // At a position where nothing was placed the use returns PASS.
        assertEquals(List.of("Dev use block 5 -1 0: PASS"), host.run("use block 5 -1 0"));
    }

    @Test
    void theBrushUncoversSuspiciousSandInTenStrokesTwoTicksApart() {
        host.run("goto 10 0 0");
        host.run("place minecraft:suspicious_sand 10 -1 0");
        host.run("look 0 90");
        host.run("give ancient_expansion:time_flow_brush");
        host.run("use block 10 -1 0");
        // 18 ticks give 9 brush strokes, one every two ticks, so the 19th tick makes the tenth
        // stroke and the sand is uncovered.
        host.run("tick 18");
        BrushableBlockEntity sand = (BrushableBlockEntity) level().getBlockEntity(new BlockPos(10, -1, 0));
        assertEquals(9, sand.brushCount);
        assertTrue(level().playedSounds.stream().anyMatch(s -> s.sound() == net.minecraft.sounds.SoundEvents.BRUSH_SAND));
        host.run("tick");
        assertTrue(level().getBlockState(new BlockPos(10, -1, 0)).is(Blocks.SAND));
        // Looking up turns the player off the block, which must end item use; the player is then
        // moved back to the origin for other tests.
        host.run("look 0 -90");
        host.run("tick");
        assertFalse(player().isUsingItem());
        host.run("goto 0 0 0");
    }

    @Test
    void gluttonyTakesAnExtraTickOffEating() {
        host.run("give minecraft:golden_apple");
        host.run("use item");
        host.run("tick");
        // A golden apple has 31 ticks left after one tick; with gluttony it has 30, two ticks
        // taken per tick, so 15 more ticks finish it and empty the hand.
        assertEquals(31, player().getUseItemRemainingTicks());
        player().stopUsingItem();
        host.run("effect ancient_expansion:gluttony 60 0");
        host.run("use item");
        host.run("tick");
        assertEquals(30, player().getUseItemRemainingTicks());
        host.run("tick 15");
        assertTrue(player().getMainHandItem().isEmpty());
        host.run("give ancient_expansion:time_flow_brush");
        // The brush is checked to carry no food component.
        assertNull(player().getMainHandItem().get(net.minecraft.core.component.DataComponents.FOOD));
    }
}
