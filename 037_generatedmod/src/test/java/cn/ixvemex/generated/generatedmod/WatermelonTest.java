/*
 * Ordered JUnit tests that drive one shared game host through console lines and check the
 * watermelon content end to end: the creative tab, the foods, brewing and negative resistance, the
 * shark melon's charge and shot, the mode key, the infinity melon, the energy infusion table and
 * the client registrations. The host starts once for the class, so the tests run in their @Order
 * sequence and each inherits the player Dev's effects, held items and world from earlier tests.
 * Test 6, for example, gives no item and works with what test 5 gave.
 */
package cn.ixvemex.generated.generatedmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.generatedmod.entity.WatermelonProjectile;
import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LootingLevelEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WatermelonTest {
    /**
     * Set once in start() and shared by every test, so state carries over from one test to the
     * next.
     */
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    /**
     * Joins the lines the host prints for one console line with newlines; no lines give the empty
     * string, which test 6 checks for.
     */
    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    /**
     * Looks a player up by name in the server's player list; test 4 uses it to see whether Alex is
     * still alive.
     */
    static ServerPlayer player(String name) {
        return host.server().getPlayerList().getPlayerByName(name);
    }

    @Test
    @Order(1)
    void tabListsTheContentWithoutTheInfinityMelon() {
        assertEquals("Tab watermelonmod:watermelonmod_tab: watermelonmod:energy_infusion_table, watermelonmod:golden_melon_slice,"
            + " watermelonmod:enchanted_golden_melon_slice, watermelonmod:enchanted_golden_carrot, watermelonmod:shark_melon,"
            + " watermelonmod:shark_melon_2, watermelonmod:shark_melon_3, watermelonmod:ultimate_shark_melon, minecraft:potion, minecraft:potion",
            run("tab watermelonmod:watermelonmod_tab"));
        assertEquals("potion.watermelonmod.negative_resistance",
            GeneratedMod.potionStack(GeneratedMod.NEGATIVE_RESISTANCE_POTION.get()).getHoverName().getString());
    }

    @Test
    @Order(2)
    void foodsGiveTheirEffectsAndTheCarrotFillsUp() {
        ServerPlayer dev = host.player();
        // Starting at 4 leaves room below 20 for the slice's gain to show: 4 becomes 14 after the
        // 32 ticks.
        dev.getFoodData().setFoodLevel(4);
        run("give watermelonmod:golden_melon_slice");
        run("use item");
        run("tick 32");
        assertEquals(14, dev.getFoodData().getFoodLevel());
        assertEquals(1, dev.getEffect(MobEffects.REGENERATION).getAmplifier());
        assertTrue(dev.getMainHandItem().isEmpty());
        // the carrot is eaten on a full stomach, then food and saturation are 20
        run("give watermelonmod:enchanted_golden_carrot");
        assertEquals("Dev use item: CONSUME", run("use item"));
        run("tick 32");
        assertEquals(20, dev.getFoodData().getFoodLevel());
        assertEquals(20.0F, dev.getFoodData().getSaturationLevel());
        // This night vision outlasts the test and is the beneficial effect test 3 expects to stay.
        assertEquals(4800, dev.getEffect(MobEffects.NIGHT_VISION).getDuration());
        assertTrue(new ItemStack(GeneratedMod.GOLDEN_MELON_SLICE.get()).hasFoil());
    }

    @Test
    @Order(3)
    void brewingAndStrongNegativeResistanceClearingHarm() {
        ServerPlayer dev = host.player();
        // Brewing leaves the potion in the main hand, where PotionUtils reads its potion from the
        // stack's tag.
        assertEquals("Dev brewed 1 minecraft:potion", run("brew watermelonmod:golden_melon_slice minecraft:water"));
        assertEquals(GeneratedMod.NEGATIVE_RESISTANCE_POTION.get(), PotionUtils.getPotion(dev.getMainHandItem().getTag()));
        run("effect minecraft:poison 30 1");
        // Amplifier 1 is level II: applying it clears the poison already on Dev while test 2's
        // night vision remains.
        run("effect watermelonmod:negative_resistance 60 1");
        assertNull(dev.getEffect(MobEffects.POISON));
        assertTrue(dev.getEffect(MobEffects.NIGHT_VISION) != null, "beneficial effects stay");
        // at II a new harmful effect is kept off; at I it comes one level lower, level I unchanged
        run("effect minecraft:wither 30 0");
        assertNull(dev.getEffect(MobEffects.WITHER));
        dev.removeEffect(GeneratedMod.NEGATIVE_RESISTANCE.get());
        run("effect watermelonmod:negative_resistance 60 0");
        run("effect minecraft:poison 30 2");
        assertEquals(1, dev.getEffect(MobEffects.POISON).getAmplifier());
        run("effect minecraft:weakness 30 0");
        assertEquals(0, dev.getEffect(MobEffects.WEAKNESS).getAmplifier());
        // Clearing everything here means later tests start without this test's effects.
        dev.removeAllEffects();
    }

    @Test
    @Order(4)
    void sharkMelonShootsAfterTwoTicksAndWears() {
        ServerPlayer dev = host.player();
        // Alex joins and is moved to 0 1.5 3 as the target; each "as" line switches which player
        // the following lines act for.
        host.join("Alex");
        run("as Alex");
        run("/tp 0 1.5 3");
        run("as Dev");
        run("give watermelonmod:shark_melon");
        run("use item");
        run("tick 1");
        // Released after a single tick, nothing is fired and the shark melon keeps full
        // durability, 100/100.
        assertEquals("Dev released 1 watermelonmod:shark_melon (durability 100/100)", run("release"));
        run("use item");
        run("tick 5");
        // After five ticks the release fires: one point of durability is spent (100 − 1 = 99 left)
        // and the item goes on cooldown.
        run("release");
        assertEquals(99, dev.getMainHandItem().getMaxDamage() - dev.getMainHandItem().getDamageValue());
        assertTrue(dev.getCooldowns().isOnCooldown(GeneratedMod.SHARK_MELON.get()));
        WatermelonProjectile shot = (WatermelonProjectile) dev.serverLevel().getAllEntities().stream()
            .filter(e -> e instanceof WatermelonProjectile).findFirst().orElseThrow();
        // The shot's speed is the length of its motion vector, checked to within 1e-4.
        assertEquals(1.05, shot.getDeltaMovement().length(), 1e-4);
        run("tick 3");
        assertFalse(player("Alex").isAlive());
        // Three more ticks carry the shot to Alex, who dies, and the level's explosions list holds
        // exactly one entry, 2.5 NONE at 0 2 2.
        assertEquals(List.of("2.5 NONE at 0 2 2"), dev.serverLevel().explosions);
    }

    @Test
    @Order(5)
    void modeKeyTogglesExplosionsAndCyclesTheInfinityMode() {
        // Dev still holds the shark melon from test 4; this first press switches it to explosion
        // mode, which isDestructiveMode then reports.
        assertEquals("[Dev actionbar] message.watermelonmod.shark_mode.explosion", run("key key.watermelonmod.toggle_shark_mode"));
        assertTrue(GeneratedMod.isDestructiveMode(host.player()));
        run("give watermelonmod:infinity_shark_melon");
        // With the infinity melon given, the same key now reports infinity mode 2 instead.
        assertEquals("[Dev actionbar] message.watermelonmod.shark_mode.infinity.2", run("key key.watermelonmod.toggle_shark_mode"));
        String tooltip = run("tooltip");
        assertTrue(tooltip.contains("[tooltip] attribute.name.generic.attack_damage +∞\n[tooltip] 远程伤害 +∞"), tooltip);
    }

    @Test
    @Order(6)
    void infinityMelonWithoutAvaritiaWarnsOnceDeletesAndLoots() {
        ServerPlayer dev = host.player();
        // The first tick with the infinity melon sends Dev one chat line; the second sends
        // nothing, so the warning comes once.
        assertEquals("[Dev] 需要无尽贪婪重生才能正常合成", run("tick"));
        assertEquals("", run("tick"));
        // Dev now carries negative resistance at amplifier 1 without it being given in this test.
        assertEquals(1, dev.getEffect(GeneratedMod.NEGATIVE_RESISTANCE.get()).getAmplifier());
        ServerPlayer bob = host.join("Bob");
        run("as Dev");
        run("attack Bob");
        assertEquals(0.0F, bob.getHealth());
        // The event is built by hand with a looting level of 1 and posted on the Forge bus; the
        // handlers raise it to 11.
        LootingLevelEvent looting = new LootingLevelEvent(bob, dev.level().damageSources().playerAttack(dev), 1);
        MinecraftForge.EVENT_BUS.post(looting);
        assertEquals(11, looting.getLootingLevel());
    }

    @Test
    @Order(7)
    void infusionTableInfusesForLapisThenLevels() {
        ServerPlayer dev = host.player();
        run("place watermelonmod:energy_infusion_table 4 0 0");
        run("use block 4 0 0");
        assertTrue(run("screen").contains("container.watermelonmod.energy_infusion_table"));
        var table = (cn.ixvemex.generated.generatedmod.block.EnergyInfusionBlockEntity) dev.level().getBlockEntity(new BlockPos(4, 0, 0));
        // With the menu open the block entity is filled directly: 3 golden melon slices in slot 0
        // and 9 lapis in Dev's inventory slot 5.
        table.setItem(0, new ItemStack(GeneratedMod.GOLDEN_MELON_SLICE.get(), 3));
        dev.getInventory().setItem(5, new ItemStack(Items.LAPIS_LAZULI, 9));
        // One press of button 2 puts 2 items into slot 1, takes 8 of the 9 lapis (leaving 1) and
        // grants the enchanted_botanist advancement.
        assertEquals("Button 2 taken", run("button 2"));
        assertEquals(2, table.getItem(1).getCount());
        assertEquals(1, dev.getInventory().getItem(5).getCount());
        assertTrue(dev.getAdvancements().isDone(dev.server.getAdvancements().getAdvancement(GeneratedMod.id("enchanted_botanist"))));
        // Button 1 leaves the table in mode 1, as the saved "Mode" key shows; with 7 levels,
        // button 2 then adds one item (2 to 3) and costs 3 levels (7 to 4).
        run("button 1");
        dev.experienceLevel = 7;
        run("button 2");
        assertEquals(3, table.getItem(1).getCount());
        assertEquals(4, dev.experienceLevel);
        assertEquals(1, table.saveWithoutMetadata().getInt("Mode"));
        // the client registered the projectile's renderer and the infinity melon's extra model
        var renderer = (net.minecraft.client.renderer.entity.ThrownItemRenderer<?>) net.minecraft.client.Minecraft.getInstance()
            .getEntityRenderDispatcher().getRenderer(GeneratedMod.WATERMELON_PROJECTILE.get().create(dev.level()));
        // The projectile renders through a ThrownItemRenderer at scale 0.65.
        assertEquals(0.65F, renderer.getScale());
        assertTrue(net.minecraftforge.client.event.ModelEvent.RegisterAdditional.MODELS
            .contains(cn.ixvemex.generated.generatedmod.client.InfinitySharkMelonRenderer.BASE_MODEL));
    }

    @Test
    @Order(8)
    void aBrewedNegativeResistancePotionGivesItsEffectWhenDrunk() {
        ServerPlayer dev = host.player();
        dev.removeAllEffects();
        // Effects are cleared first, so the negative resistance read afterwards comes only from
        // the drink.
        run("brew watermelonmod:golden_melon_slice minecraft:water");
        run("use item");
        run("tick 32");
        MobEffectInstance drunk = dev.getEffect(GeneratedMod.NEGATIVE_RESISTANCE.get());
        assertEquals(0, drunk.getAmplifier());
        // Drinking over 32 ticks gives level I (amplifier 0) for 3600 ticks and leaves a glass
        // bottle in the hand.
        assertEquals(3600, drunk.getDuration());
        assertTrue(dev.getMainHandItem().is(Items.GLASS_BOTTLE));
    }
}
