/*
 * Runs the dual-wield mod in one host, with the local player Dev attacking a second joined player,
 * Alex. Before each test Dev holds diamond swords in both hands and aims at Alex, 20 ticks pass
 * and then 20 ticks pass with nothing held, and Alex is healed to 20. A test that changes a
 * DualWieldConfig value sets it back itself, usually before it asserts, so the defaults read by
 * the config-file test hold for the others. Damage figures follow vanilla weapon damage and the
 * configured offhand ratio of 0.5.
 */
package cn.ixvemex.generated.mod28dd4a60;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.mod28dd4a60.client.OffhandDelaySyncClient;
import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The dual-wield mod on the client and server, driven by the host's verbs; the tag data comes from the test resources. */
class DualWieldTest {
    static Host host;
    static Path dir;
    static ServerPlayer alex;

    @BeforeAll
    static void start(@TempDir Path tmp) {
        dir = tmp;
        host = Host.start(dir, true);
        host.run("join Alex");
        host.run("as Dev");
        // Alex is fetched from the server's player list so tests can read and set its health and
        // invulnerability directly.
        alex = host.server().getPlayerList().getPlayerByName("Alex");
    }

    @BeforeEach
    void arm() {
        host.run("give minecraft:diamond_sword");
        host.run("wear offhand minecraft:diamond_sword");
        host.run("aim Alex");
        host.run("tick 20");
        host.run("hold none 20");
        alex.setHealth(20.0F);
    }

    @Test
    void theConfigFileHoldsEachKeyWithItsDefault() throws Exception {
        // The config is registered as COMMON, so its file is mod_28dd4a60-common.toml.
        String file = Files.readString(dir.resolve("config/mod_28dd4a60-common.toml"));
        for (String line : List.of("melee_ignore_invulnerability_frames = false", "offhand_damage_ratio = 0.5", "mainhand_required_charge = 0.0",
                "auto_attack = false", "disable_blocked_hand_render = true", "disable_blocked_hand_attributes = true", "whitelist = []")) {
            assertTrue(file.contains(line), line);
        }
        assertTrue(file.contains("\"minecraft:spyglass\""));
    }

    @Test
    void tagsThenBlacklistThenWhitelistDecideTheOffhand() {
        // Stick, shield and bow are decided by the tag data alone, because the whitelist is empty.
        assertFalse(WeaponPolicy.canUseInOffhand(new ItemStack(Items.STICK)));
        assertTrue(WeaponPolicy.canUseInOffhand(new ItemStack(Items.SHIELD)));
        assertFalse(WeaponPolicy.canUseInOffhand(new ItemStack(Items.BOW)));
        assertFalse(WeaponPolicy.canUseInOffhand(ItemStack.EMPTY));
        // A non-empty whitelist overrides the tags: the diamond sword is refused and only the
        // listed axe is allowed.
        DualWieldConfig.OFFHAND_WHITELIST.set(List.of("minecraft:diamond_axe"));
        assertFalse(WeaponPolicy.canUseInOffhand(new ItemStack(Items.DIAMOND_SWORD)));
        assertTrue(WeaponPolicy.canUseInOffhand(new ItemStack(Items.DIAMOND_AXE)));
        DualWieldConfig.OFFHAND_WHITELIST.set(List.of());
        // With a trident in the main hand, the offhand cannot attack.
        host.run("give minecraft:trident");
        assertFalse(WeaponPolicy.canAttackWithOffhand(host.player()));
    }

    @Test
    void theOffhandKeyHitsTheAimedPlayerForHalfTheMainHandDamage() {
        host.run("key key.dualwield.attack_offhand");
        // The diamond sword deals 7, so the offhand hit takes 3.5: 20 - 3.5 = 16.5.
        assertEquals(16.5F, alex.getHealth());
        // too early for the offhand's cooldown: nothing
        host.run("key key.dualwield.attack_offhand");
        assertEquals(16.5F, alex.getHealth());
        // The main hand is not held back by the offhand cooldown: 16.5 - 7 = 9.5.
        host.run("attack Alex");
        assertEquals(9.5F, alex.getHealth());
    }

    @Test
    void anOffhandIronSwordHitsForHalfItsSix() {
        host.run("wear offhand minecraft:iron_sword");
        host.run("key key.dualwield.attack_offhand");
        // The iron sword deals 6, half of which is 3: 20 - 3 = 17.
        assertEquals(17.0F, alex.getHealth());
    }

    @Test
    void aDamageRatioOfZeroCancelsTheOffhandHit() {
        DualWieldConfig.OFFHAND_DAMAGE_RATIO.set(0.0);
        host.run("key key.dualwield.attack_offhand");
        DualWieldConfig.OFFHAND_DAMAGE_RATIO.set(0.5);
        // A ratio of 0 skips the hit altogether, so health stays at 20.
        assertEquals(20.0F, alex.getHealth());
    }

    @Test
    void aMissSwingsTheServersOffhand() {
        host.run("aim none");
        host.run("key key.dualwield.attack_offhand");
        // With nothing aimed at, the key still swings the offhand of Dev's server-side player.
        assertEquals(InteractionHand.OFF_HAND, host.player().swingingArm);
    }

    @Test
    void aOneHandWeaponInTheOffhandBlocksTheMainHandOnBothSides() {
        host.run("wear offhand minecraft:trident");
        host.run("attack Alex");
        assertEquals(20.0F, alex.getHealth());
        host.run("key key.attack");
        // consumeClick is false because the client swallowed the attack press while the main hand
        // was blocked.
        assertFalse(Minecraft.getInstance().options.keyAttack.consumeClick());
    }

    @Test
    void aNoFrameWeaponClearsTheTargetsInvulnerability() {
        DualWieldConfig.MELEE_IGNORE_INVULNERABILITY.set(true);
        alex.invulnerableTime = 10;
        host.run("give minecraft:iron_sword");
        host.run("attack Alex");
        // With the option on, the iron sword leaves the frames at 10, while the diamond axe clears
        // them to 0; the tag data decides which weapons do this.
        assertEquals(10, alex.invulnerableTime);
        host.run("give minecraft:diamond_axe");
        host.run("attack Alex");
        DualWieldConfig.MELEE_IGNORE_INVULNERABILITY.set(false);
        assertEquals(0, alex.invulnerableTime);
    }

    @Test
    void theServerPullsTheClientsChargeBackAndSendsTheOffhandDelay() {
        host.player().resetAttackStrengthTicker();
        Minecraft.getInstance().player.attackStrengthTicker = 100;
        host.run("tick");
        assertTrue(Minecraft.getInstance().player.attackStrengthTicker < 3);
        // Diamond sword attack speed is 1.6, so the offhand delay is 20 / 1.6 = 12.5 ticks.
        assertEquals(12.5F, OffhandDelaySyncClient.value(Minecraft.getInstance().player), 0.01F);
    }

    @Test
    void aBlockedHandLosesItsItemsModifiersUntilFreed() {
        // 1.6 is the main-hand diamond sword's attack speed. When the trident blocks that hand,
        // the sword's modifier is dropped and the base 4.0 shows through.
        assertEquals(1.6, host.player().getAttributeValue(Attributes.ATTACK_SPEED), 1e-6);
        host.run("wear offhand minecraft:trident");
        host.run("tick");
        assertEquals(4.0, host.player().getAttributeValue(Attributes.ATTACK_SPEED), 1e-6);
        host.run("wear offhand minecraft:air");
        host.run("tick");
        assertEquals(1.6, host.player().getAttributeValue(Attributes.ATTACK_SPEED), 1e-6);
    }

    @Test
    void aChargeDropWhileMiningIsUndone() {
        host.run("attack block 0 -1 0");
        host.player().resetAttackStrengthTicker();
        host.run("tick");
        // The reset during block attacking is undone, so the ticker keeps counting past 20.
        assertTrue(host.player().attackStrengthTicker > 20);
        host.run("break 0 -1 0");
        host.run("tick 5");
        host.player().resetAttackStrengthTicker();
        host.run("tick");
        // Once the block is broken and 5 ticks pass, a reset holds: one tick later the ticker
        // reads 1.
        assertEquals(1, host.player().attackStrengthTicker);
    }

    @Test
    void holdingTheOffhandKeyCancelsARightClickOnTheTarget() {
        host.run("hold key.dualwield.attack_offhand 0");
        assertEquals(InteractionResult.FAIL, Minecraft.getInstance().player.interactOn(alex, InteractionHand.MAIN_HAND));
    }

    @Test
    void autoAttackHitsWithTheMainHandWhileTheAttackKeyIsHeld() {
        DualWieldConfig.AUTO_ATTACK.set(true);
        host.run("hold attack");
        DualWieldConfig.AUTO_ATTACK.set(false);
        // Holding the key lands one main-hand hit: 20 - 7 = 13.
        assertEquals(13.0F, alex.getHealth());
    }

    @Test
    void aBlockedHandIsNotDrawnAndGetsItsItemBack() {
        host.run("give minecraft:trident");
        assertTrue(host.run("hands").contains("[hands] cancelled"));
        host.run("draw Dev");
        // After the draw, the offhand still holds its diamond sword.
        assertEquals(Items.DIAMOND_SWORD, host.player().getOffhandItem().getItem());
    }
}
