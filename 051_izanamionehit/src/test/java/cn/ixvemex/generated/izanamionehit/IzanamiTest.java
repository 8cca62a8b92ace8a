/*
 * Runs ordered tests on one host and one overworld, so each test starts where the previous one
 * left off. Dev gets the izanami in test 2, joined players stay, and the shield and slash
 * cooldowns carry from test to test. The HUD lines read shield first and slash second, each
 * showing either ready or the seconds left. The traced numbers rest on a 600-tick slash cooldown,
 * 100 ticks off per melee hit, a 30-second shield recharge and no countdown while the owner is
 * offline.
 */
package cn.ixvemex.generated.izanamionehit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class IzanamiTest {
    static Host host;
    static ServerLevel level;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
        level = host.server().overworld();
    }

    static ServerPlayer join(String name, String where) {
        // 'as' makes the following commands act for that player, so the goto moves the new player,
        // and 'as Dev' hands the commands back to Dev.
        ServerPlayer joined = host.join(name);
        host.run("as " + name);
        host.run("goto " + where);
        host.run("as Dev");
        return joined;
    }

    static List<String> hud() {
        return host.run("hud");
    }

    /** The sounds played, as "sound volume pitch". */
    static List<String> sounds() {
        // Kept as text so that a test can look for one sound with its exact volume and pitch.
        return level.playedSounds.stream().map(s -> s.sound() + " " + s.volume() + " " + s.pitch()).toList();
    }

    @Test
    @Order(1)
    void itemStacksToOneWithItsModifiersAndIsInTheCombatTab() {
        assertEquals(List.of("Tab combat: izanami:izanami"), host.run("tab combat"));
        assertEquals(1, GeneratedMod.IZANAMI.getMaxStackSize());
        // +89 attack damage and −2.4 attack speed in the main hand; with a player's base damage of
        // 1, a hit deals the 90 noted below.
        assertEquals(List.of(
            new ItemAttributeModifiers.Entry(Attributes.ATTACK_DAMAGE, new AttributeModifier(ResourceLocation.fromNamespaceAndPath("izanami", "izanami_damage"),
                89.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND),
            new ItemAttributeModifiers.Entry(Attributes.ATTACK_SPEED, new AttributeModifier(ResourceLocation.fromNamespaceAndPath("izanami", "izanami_speed"),
                -2.4, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)),
            GeneratedMod.IZANAMI.getDefaultAttributeModifiers().modifiers());
    }

    @Test
    @Order(2)
    void hudShowsBothReadyOnlyWithTheItemInTheMainHand() {
        // Before the give, Dev holds nothing and the HUD draws nothing.
        assertEquals(List.of("[hud] nothing drawn"), hud());
        host.run("give izanami:izanami");
        assertEquals(List.of("[hud] 护盾：就绪", "[hud] 剑气：就绪"), hud());
    }

    @Test
    @Order(3)
    void holdersArePinnedAtOneHealthAndShowTheRingWhileTheShieldIsReady() {
        ServerPlayer eve = join("Eve", "20 0 0");
        // Counted from here so that only the particles of these 10 ticks are measured.
        int before = level.sentParticles.size();
        host.run("tick 10");
        // Dev, the holder, is held at 1 health; Eve, without the item, keeps her full 20.
        assertEquals(1.0F, host.player().getHealth());
        assertEquals(20.0F, eve.getHealth());
        // one ring of 8 in 10 ticks, for the one holder
        assertEquals(8, level.sentParticles.size() - before);
    }

    @Test
    @Order(4)
    void slashWaveHitsEachOnceAlongTheLookAndStopsAtABlock() {
        ServerPlayer alex = join("Alex", "0 0 3");
        host.run("as Alex");
        // Alex holds the item only in the off hand, yet still has a shield ready.
        host.run("wear offhand izanami:izanami");
        host.run("as Dev");
        ServerPlayer bob = join("Bob", "0 0 6");
        ServerPlayer carl = join("Carl", "0 0 10");
        ServerPlayer steve = join("Steve", "5 0 0");
        // The stone at z 8 lies between Bob at z 6 and Carl at z 10.
        level.setBlock(new BlockPos(0, 1, 8), Blocks.STONE.defaultBlockState(), 3);
        host.run("tick");
        host.run("attack Steve");
        // the melee hit: 90 damage, and 100 ticks off the new 600 slash cooldown
        assertFalse(steve.isAlive());
        // The blaze-shoot sound at volume 0.9 and pitch 1.35 marks the launch of the slash wave.
        assertTrue(sounds().contains("minecraft:entity.blaze.shoot 0.9 1.35"));
        host.run("tick 16");
        // Alex's shield took the wave's first hit, and the wave hit Alex no second time
        assertTrue(alex.isAlive());
        // The glass-break sound marks Alex's shield taking the hit.
        assertTrue(sounds().contains("minecraft:block.glass.break 1.0 0.8"));
        assertFalse(bob.isAlive());
        // the stone at z 8 stopped it before Carl
        assertTrue(carl.isAlive());
        // 600 less the hit's 100 is 500 ticks, or 25.0 s; the 16 ticks since bring it to 24.2 s.
        assertEquals(List.of("[hud] 护盾：就绪", "[hud] 剑气：24.2s"), hud());
        assertTrue(host.player().getCooldowns().isOnCooldown(GeneratedMod.IZANAMI));
    }

    @Test
    @Order(5)
    void meleeHitTakesTicksOffAndNoSlashWhileCoolingDown() {
        int sounds = level.playedSounds.size();
        // While the slash cools down, a hit launches no wave, so no sound is played.
        host.run("attack Carl");
        assertEquals(sounds, level.playedSounds.size());
        // The HUD keeps the old value until the next tick sends the cooldowns; after that tick the
        // slash reads about 5 s, the hit's 100 ticks, lower.
        assertEquals(List.of("[hud] 护盾：就绪", "[hud] 剑气：24.2s"), hud());
        host.run("tick");
        assertEquals(List.of("[hud] 护盾：就绪", "[hud] 剑气：19.1s"), hud());
    }

    @Test
    @Order(6)
    void shieldCancelsOneHitThenHitsGoThroughWhileItRecharges() {
        ServerPlayer dev = host.player();
        host.run("as Eve");
        // Dev's ready shield cancels Eve's hit, so his health stays at 1.
        host.run("attack Dev");
        assertEquals(1.0F, dev.getHealth());
        host.run("as Dev");
        host.run("tick");
        // The spent shield now reads 30.0 s.
        assertEquals(List.of("[hud] 护盾：30.0s", "[hud] 剑气：19.1s"), hud());
        // no ring while recharging
        int before = level.sentParticles.size();
        host.run("tick 10");
        assertEquals(0, level.sentParticles.size() - before);
        host.run("as Eve");
        host.run("attack Dev");
        // Without the shield, the second hit kills Dev at 1 health.
        assertFalse(dev.isAlive());
    }

    @Test
    @Order(7)
    void cooldownsOfOfflinePlayersStayFrozenAndEveryPlayerIsSentThemEachTick() {
        host.run("as Dev");
        host.run("respawn");
        host.run("leave Dev");
        // These 100 ticks pass while Dev is offline and do not count against the cooldowns.
        host.run("tick 100");
        host.run("join Dev");
        host.run("give minecraft:snowball");
        host.run("tick 20");
        // not a holder all the while, but sent its values each tick
        host.run("give izanami:izanami");
        // Only the previous test's 10 ticks and these 20 count, so both cooldowns are 1.5 s lower;
        // they show at once after the give because the values were sent each tick.
        assertEquals(List.of("[hud] 护盾：28.5s", "[hud] 剑气：17.6s"), hud());
    }

    @Test
    @Order(8)
    void hitsPastZeroMakeTheSlashReadyAndAWaveEndsWhenItsOwnerLetsGoOfTheItem() {
        // Four hits take 400 ticks off a slash cooldown of 17.6 s (352 ticks), carrying it past
        // zero to ready; over the same hits and tick the shield falls from 28.5 to 8.4 s.
        for (String name : List.of("P1", "P2", "P3", "P4")) {
            join(name, "-5 0 0");
            host.run("attack " + name);
        }
        host.run("tick");
        assertEquals(List.of("[hud] 护盾：8.4s", "[hud] 剑气：就绪"), hud());
        ServerPlayer frank = join("Frank", "0 0 3");
        join("Gus", "5 0 0");
        int sounds = level.playedSounds.size();
        host.run("attack Gus");
        // One new sound: the ready slash launches a wave.
        assertEquals(sounds + 1, level.playedSounds.size());
        // The snowball takes the item out of Dev's hand, and the wave ends without hitting Frank
        // at z 3.
        host.run("give minecraft:snowball");
        host.run("tick 3");
        assertTrue(frank.isAlive());
    }
}
