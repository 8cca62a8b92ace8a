/*
 * Exercises the chainsaw items in one started host: where they sit in the creative tabs, their
 * durability and stack rules, tooltip keys, grinding in a cone, off-hand use, the tier effects,
 * loot additions and the client grinding property. Before each test, reset puts the player back at
 * the origin with empty hands and full health. summon places a mob two blocks ahead of the player,
 * and grind then holds a saw and runs ticks. Expected health values follow from a grind every
 * second tick; for example, four ticks with the iron saw take 2 × 1.5 = 3 from an enderman's 40.
 */
package cn.ixvemex.generated.chainsawarsenal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.common.ToolActions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChainsawTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    /** Each test: the player back at the origin with empty hands, full health, not using anything. */
    @BeforeEach
    void reset() {
        // Stops use first, so a grind from the previous test does not go on into this test's
        // ticks.
        host.player().stopUsingItem();
        host.run("goto 0 0 0");
        // Air in the off-hand and air given to the main hand leave both hands empty.
        host.run("wear offhand minecraft:air");
        host.run("give minecraft:air");
        host.player().setHealth(20.0F);
    }

    /** Summons a mob of that type at the origin (the player stands 2 blocks behind it, facing it) and returns it. */
    static LivingEntity summon(String type) {
        // The mob appears where the player stands, so the player moves to the origin first and
        // then steps back to z -2.
        host.run("goto 0 0 0");
        host.run("/summon minecraft:" + type);
        host.run("goto 0 0 -2");
        // Takes the last entity in the list as the one just summoned, so this relies on new
        // entities being listed last.
        List<? extends Entity> all = host.player().serverLevel().getAllEntities();
        return (LivingEntity) all.get(all.size() - 1);
    }

    /** Lets go of what is in use, holds the saw, starts grinding and runs n ticks (a grind every second tick). */
    static void grind(String saw, int ticks) {
        host.player().stopUsingItem();
        host.run("give chainsaw_arsenal:" + saw);
        host.run("use item");
        // Two ticks give one grind and four ticks give two.
        host.run("tick " + ticks);
    }

    static List<String> tooltip(Item item) {
        List<Component> lines = new ArrayList<>();
        // A null level is accepted because the hover-text parameter is nullable.
        item.appendHoverText(new ItemStack(item), null, lines, TooltipFlag.NORMAL);
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void itemsSitInTheirTabsWithTierDurability() {
        assertEquals(List.of("Tab combat: chainsaw_arsenal:iron_chain_saw, chainsaw_arsenal:diamond_chain_saw, chainsaw_arsenal:netherite_chain_saw, "
            + "chainsaw_arsenal:lost_chain_saw, chainsaw_arsenal:lost_royalty, chainsaw_arsenal:apocalypse_slaughter"), host.run("tab combat"));
        assertEquals(List.of("Tab ingredients: chainsaw_arsenal:ancient_blueprint, chainsaw_arsenal:ancient_power_core, chainsaw_arsenal:magic_core"),
            host.run("tab ingredients"));
        // Giving the item also reports its durability, 1200 of 1200 for netherite.
        assertEquals(List.of("Dev holds 1 chainsaw_arsenal:netherite_chain_saw (durability 1200/1200)"), host.run("give chainsaw_arsenal:netherite_chain_saw"));
        assertTrue(ModItems.NETHERITE_CHAIN_SAW.get().isFireResistant());
        assertFalse(ModItems.DIAMOND_CHAIN_SAW.get().isFireResistant());
        assertEquals(3000, new ItemStack(ModItems.APOCALYPSE_SLAUGHTER.get()).getMaxDamage());
        assertFalse(ModItems.IRON_CHAIN_SAW.get().canPerformAction(new ItemStack(ModItems.IRON_CHAIN_SAW.get()), ToolActions.SWORD_SWEEP));
        assertEquals(16, ModItems.MAGIC_CORE.get().getMaxStackSize());
        assertEquals(Rarity.EPIC, ModItems.MAGIC_CORE.get().getRarity(ItemStack.EMPTY));
        assertEquals(List.of("tooltip.chainsaw_arsenal.magic_core_source"), tooltip(ModItems.MAGIC_CORE.get()));
    }

    @Test
    void tooltipsNameTheTierAbilities() {
        assertEquals(List.of("tooltip.chainsaw_arsenal.grind[1.5]", "tooltip.chainsaw_arsenal.offhand"), tooltip(ModItems.IRON_CHAIN_SAW.get()));
        assertEquals(List.of("tooltip.chainsaw_arsenal.grind[5.2]", "tooltip.chainsaw_arsenal.offhand", "tooltip.chainsaw_arsenal.erosion",
            "tooltip.chainsaw_arsenal.lifesteal", "tooltip.chainsaw_arsenal.execute[20%]", "tooltip.chainsaw_arsenal.frenzy",
            "tooltip.chainsaw_arsenal.magic", "tooltip.chainsaw_arsenal.soulrend"), tooltip(ModItems.APOCALYPSE_SLAUGHTER.get()));
    }

    @Test
    void grindingHitsTheConeEverySecondTickAndWearsTheSaw() {
        LivingEntity ahead = summon("enderman");
        grind("iron_chain_saw", 4);
        // Two grinds of 1.5 take an enderman from 40 to 37, and each grind wears the saw by one.
        assertEquals(37.0F, ahead.getHealth(), 1.0E-4);
        ItemStack saw = host.player().getMainHandItem();
        assertEquals(2, saw.getDamageValue());
        assertEquals(0, ahead.invulnerableTime);
        // behind the player: out of the cone
        host.run("goto 0 0 2");
        host.run("tick 2");
        assertEquals(37.0F, ahead.getHealth(), 1.0E-4);
        ahead.discard();
    }

    @Test
    void mainHandSawAddsTheOffHandWeaponsDamage() {
        LivingEntity ahead = summon("enderman");
        host.run("wear offhand minecraft:diamond_sword");
        grind("iron_chain_saw", 2);
        // 1.5 grind + the sword's 3 + 3 (diamond) attack damage
        assertEquals(40.0F - 7.5F, ahead.getHealth(), 1.0E-4);
        ahead.discard();
    }

    @Test
    void offHandSawStartsOnRightClickAndWoundsHealing() {
        LivingEntity ahead = summon("enderman");
        host.run("wear offhand chainsaw_arsenal:iron_chain_saw");
        host.run("give minecraft:diamond_sword");
        // With a sword in the main hand, use starts the saw in the off-hand.
        host.run("use item");
        assertEquals(InteractionHand.OFF_HAND, host.player().getUsedItemHand());
        host.run("tick 2");
        // the off-hand saw grinds with its own damage alone
        assertEquals(38.5F, ahead.getHealth(), 1.0E-4);
        assertNotNull(ahead.getEffect(ModEffects.GRIND_WOUND.get()));
        // Healing of 1.0 adds only 0.9 while the grind wound is on, 10% less.
        ahead.heal(1.0F);
        assertEquals(38.5F + 0.9F, ahead.getHealth(), 1.0E-4);
        ahead.discard();
    }

    @Test
    void lostSawErodesArmorAndLevelsUpEvery20Hits() {
        LivingEntity ahead = summon("enderman");
        grind("lost_chain_saw", 2);
        MobEffectInstance erosion = ahead.getEffect(ModEffects.LOST_EROSION.get());
        assertEquals(0, erosion.getAmplifier());
        assertEquals(399, erosion.getDuration());
        // 3.2 grind, +5% for erosion level one
        assertEquals(40.0F - 3.36F, ahead.getHealth(), 1.0E-4);
        ahead.setHealth(40.0F);
        // Seeds the persisted counter at 38, so the one grind from the next two ticks raises
        // erosion to amplifier 1 without needing 20 grinds.
        ahead.getPersistentData().putInt("ca_erosion_acc", 38);
        host.run("tick 2");
        assertEquals(1, ahead.getEffect(ModEffects.LOST_EROSION.get()).getAmplifier());
        ahead.discard();
    }

    @Test
    void lostSawErasesLowTargetsAndHealsFromErodedOnes() {
        LivingEntity low = summon("enderman");
        // 6 of 40 is 15% of max health. A 3.36 grind alone would leave 2.64, so the death shows
        // the erasing rule.
        low.setHealth(6.0F);
        grind("lost_chain_saw", 2);
        assertFalse(low.isAlive());
        LivingEntity healthy = summon("enderman");
        // Starting at 10 leaves room below the 20 set by reset for the heal to show.
        host.player().setHealth(10.0F);
        grind("lost_chain_saw", 2);
        // the hit lands on an eroded target (erosion comes first): the player heals by its damage
        assertEquals(10.0F + 3.36F, host.player().getHealth(), 1.0E-3);
        // a direct hit in the main hand executes at 15% or below
        host.player().stopUsingItem();
        // 5 of 40 is 12.5%, under the 15% mark, so one direct hit kills.
        healthy.setHealth(5.0F);
        host.run("attack minecraft:enderman");
        assertFalse(healthy.isAlive());
    }

    @Test
    void frenzyChargesWhileGrindingAndDrainsOtherwise() {
        LivingEntity ahead = summon("enderman");
        grind("lost_royalty", 2);
        ItemStack saw = host.player().getMainHandItem();
        assertEquals(3, ChainsawItem.getCharge(saw));
        assertTrue(saw.getItem().isBarVisible(saw));
        host.player().stopUsingItem();
        host.run("tick 2");
        // Two idle ticks take the charge from 3 down to 1.
        assertEquals(1, ChainsawItem.getCharge(saw));
        ahead.discard();
    }

    @Test
    void apocalypseRendsTheSoulAfterALandedGrind() {
        LivingEntity dragon = summon("ender_dragon");
        grind("apocalypse_slaughter", 2);
        // 5.2 magic grind, +5% erosion, then 1% of 200 max health
        assertEquals(200.0F - 5.46F - 2.0F, dragon.getHealth(), 1.0E-3);
        dragon.discard();
    }

    @Test
    void dragonDropsAMagicCoreAndLootTablesGainPools() {
        LivingEntity dragon = summon("ender_dragon");
        // Killing by a player attack lets the drop appear; the first item entity found is taken as
        // the core.
        dragon.die(host.player().damageSources().playerAttack(host.player()));
        ItemEntity core = (ItemEntity) host.player().serverLevel().getAllEntities().stream().filter(e -> e instanceof ItemEntity).findFirst().orElseThrow();
        assertEquals(ModItems.MAGIC_CORE.get(), core.getItem().getItem());
        assertEquals(List.of("Loot table minecraft:entities/warden: pool chainsaw_arsenal_blueprint rolls 1.0: "
            + "chainsaw_arsenal:ancient_blueprint weight 1 when chance 0.8 + 0.2 per looting"), host.run("loot minecraft:entities/warden"));
        assertEquals(List.of("Loot table minecraft:chests/ancient_city_ice_box: pool chainsaw_arsenal_power_core rolls 1.0: "
            + "chainsaw_arsenal:ancient_power_core weight 5 count 1.0..2.0, empty weight 3"), host.run("loot minecraft:chests/ancient_city_ice_box"));
        core.discard();
    }

    @Test
    void grindingPropertyIsOneForTheStackInUse() {
        host.run("give chainsaw_arsenal:diamond_chain_saw");
        ItemStack held = host.player().getMainHandItem();
        var property = ItemProperties.getProperty(held.getItem(), ChainsawClient.GRINDING);
        assertEquals(0.0F, property.call(held, null, host.player(), 0));
        host.run("use item");
        assertEquals(1.0F, property.call(held, null, host.player(), 0));
        // A copy reads 0, so the property follows the exact stack in use, not an equal one.
        assertEquals(0.0F, property.call(held.copy(), null, host.player(), 0));
    }
}
