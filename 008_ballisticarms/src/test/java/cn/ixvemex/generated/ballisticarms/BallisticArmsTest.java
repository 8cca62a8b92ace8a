/*
 * Drives the ballistic_arms gun mod through one shared Host session, issuing console-style
 * commands as Dev and reading back the lines each command prints, while checking Dev, the target
 * Alex and the server level directly. The host starts once for the whole class, so state carries
 * over between tests. Each test therefore calls arm() first, which puts Dev back in survival with
 * an empty inventory, spent cooldowns, ammo in slot 0 and the gun in slot 1, and heals Alex and
 * returns him to z = 5. mag() reads the magazine count the mod keeps in the gun's custom data, so
 * tests can follow reloads and shots without the HUD.
 */
package cn.ixvemex.generated.ballisticarms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.core.component.DataComponents;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The gun mod on the client: Dev at the origin looks along +z, Alex stands 5 blocks ahead. */
class BallisticArmsTest {
    static Host host;
    /**
     * The target player. The logout test rejoins Alex and reassigns this field, so later tests
     * must read the field rather than keep an older reference.
     */
    static ServerPlayer alex;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
        alex = host.join("Alex");
        // Alex joins first, and later commands are then sent as Dev, the player that holds and
        // fires the guns.
        host.run("as Dev");
    }

    /** Dev holds the gun in slot 1 with that much ammo in slot 0, in survival, off cooldown. */
    ItemStack arm(String gun, int ammo) {
        // Releases any input a previous test left held, so the reset does not fire or aim the old
        // gun.
        host.run("hold none");
        host.run("/gamemode survival");
        host.run("sneak off");
        host.run("look 0 0");
        // Replaces every main-inventory stack with EMPTY, so reserve ammo left by an earlier test
        // cannot feed a reload here.
        host.player().getInventory().items.replaceAll(s -> ItemStack.EMPTY);
        // Waits out cooldowns left by earlier tests, such as the 28-tick reload cooldown traced
        // below.
        host.run("tick 60");
        host.run("select 0");
        // With ammo 0 nothing is given, which leaves Dev with no reserve for the no_ammo cases.
        if (ammo > 0) {
            host.run("give ballistic_arms:ammo " + ammo);
        }
        host.run("select 1");
        // The gun lands in slot 1, which is selected, so the main-hand stack returned below is the
        // gun the tests later read for magazine and durability changes.
        host.run("give ballistic_arms:" + gun);
        alex.setHealth(20);
        // knockback pushed him away
        alex.setPos(0, 0, 5);
        alex.setDeltaMovement(0, 0, 0);
        return host.player().getMainHandItem();
    }

    static int mag(ItemStack gun) {
        // Gives -1 when the gun has no BallisticMag tag yet; after one shot from a new gun the tag
        // reads 29, so the first shot also loads the magazine.
        return gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getIntOr("BallisticMag", -1);
    }

    @Test
    void registersGunsAmmoSoundsEntitiesAndTheCombatTab() {
        ItemStack awp = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("ballistic_arms:awp")));
        assertEquals(90, awp.getMaxDamage());
        assertEquals(64, BallisticArms.AMMO.get().getMaxStackSize());
        assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(ResourceLocation.parse("ballistic_arms:dry_fire")));
        assertTrue(EntityRenderersEvent.RegisterRenderers.PROVIDERS.containsKey(BallisticArms.SHELL_ENTITY_TYPE.get()));
        // The combat tab lists the eight guns in this order, followed by ammo, bullet and shell.
        assertEquals(List.of("Tab combat: ballistic_arms:ak47, ballistic_arms:m4a1, ballistic_arms:scar, ballistic_arms:desert_eagle, "
            + "ballistic_arms:glock18, ballistic_arms:rpg, ballistic_arms:awp, ballistic_arms:m24, ballistic_arms:ammo, ballistic_arms:bullet, "
            + "ballistic_arms:shell"), host.run("tab combat"));
    }

    @Test
    void reloadKeyFillsTheMagazineFromReserveAndSetsTheReloadCooldown() {
        ItemStack ak = arm("ak47", 40);
        // Reloading from 40 reserve rounds fills the 30-round magazine and leaves 40 - 30 = 10 in
        // slot 0.
        assertEquals(List.of("[Dev actionbar] message.ballistic_arms.reload_done[30]"), host.run("key key.ballistic_arms.reload"));
        assertEquals(10, host.player().getInventory().getItem(0).getCount());
        assertEquals(30, mag(ak));
        // 18 ticks x 1.6 = 28 ticks of cooldown
        host.run("tick 27");
        assertTrue(host.player().getCooldowns().isOnCooldown(ak));
        host.run("tick 1");
        assertFalse(host.player().getCooldowns().isOnCooldown(ak));
        // A second reload against a full magazine only reports reload_full.
        assertEquals(List.of("[Dev actionbar] message.ballistic_arms.reload_full"), host.run("key key.ballistic_arms.reload"));
    }

    @Test
    void reloadWithoutAmmoAndInCreative() {
        ItemStack glock = arm("glock18", 0);
        assertEquals(List.of("[Dev actionbar] message.ballistic_arms.no_ammo"), host.run("key key.ballistic_arms.reload"));
        host.run("/gamemode creative");
        host.run("sneak on");
        // sneak-use reloads; use itself fails
        assertEquals(List.of("[Dev actionbar] message.ballistic_arms.reload_done[17]", "Dev use item: FAIL"), host.run("use item"));
        assertEquals(17, mag(glock));
    }

    @Test
    void firingLoadsTheFirstMagazineHitsAndTakesDurability() {
        ItemStack ak = arm("ak47", 40);
        // One held attack fires once. Alex drops from 20 to 12, the 8 named in the hit message,
        // and the gun keeps 419 durability.
        List<String> out = host.run("hold attack");
        assertTrue(out.contains("[Dev actionbar] message.ballistic_arms.hit[Alex, 8]"), out.toString());
        assertEquals(12.0F, alex.getHealth());
        // the hit pushes him on along the shot (+z), away from Dev
        assertTrue(alex.getDeltaMovement().z > 0, alex.getDeltaMovement().toString());
        assertEquals(29, mag(ak));
        assertEquals(10, host.player().getInventory().getItem(0).getCount());
        assertEquals(419, ak.getMaxDamage() - ak.getDamageValue());
        // a visible bullet and a shell fly; the ray already hit Alex, so the bullet deals nothing more
        host.run("hold none");
        host.run("tick 5");
        assertEquals(12.0F, alex.getHealth());
        // One shell entity is ejected per shot. After another 100 ticks, the check below shows
        // that both shells and bullets have despawned.
        long shells = host.player().serverLevel().getAllEntities().stream().filter(e -> e instanceof GunItem.ShellEntity).count();
        assertEquals(1, shells);
        host.run("tick 100");
        assertTrue(host.player().serverLevel().getAllEntities().stream().noneMatch(e -> e instanceof GunItem.ShellEntity || e instanceof GunItem.BulletEntity));
    }

    @Test
    void emptyMagazineDryFiresAndNoReserveRefuses() {
        // A single round for the awp, so the first shot leaves the magazine at 0 with no reserve
        // left.
        ItemStack awp = arm("awp", 1);
        // shoots away from Alex: 30 damage would kill him
        host.run("look 180 0");
        host.run("hold attack");
        host.run("hold none");
        assertEquals(0, mag(awp));
        // Waits out the shot cooldown so that the next attack reaches the dry-fire path instead of
        // being blocked.
        host.run("tick 45");
        assertEquals(List.of("[Dev actionbar] message.ballistic_arms.mag_empty"), host.run("hold attack").subList(0, 1));
        host.run("hold none");
        ItemStack m24 = arm("m24", 0);
        // With neither a magazine nor a reserve, the m24 refuses, yet it still goes on a cooldown
        // that ends within 10 ticks.
        assertEquals(List.of("[Dev actionbar] message.ballistic_arms.no_ammo"), host.run("hold attack").subList(0, 1));
        assertTrue(host.player().getCooldowns().isOnCooldown(m24));
        host.run("tick 10");
        assertFalse(host.player().getCooldowns().isOnCooldown(m24));
    }

    @Test
    void rpgExplodesAtTheFirstEntityOnTheRay() {
        arm("rpg", 1);
        // Clears the explosions the level recorded earlier, so the list holds only this shot's
        // blast. Its 5.0 power matches the rpg tooltip's explosive value.
        host.player().serverLevel().explosions.clear();
        host.run("hold attack");
        assertEquals(List.of("5.0 MOB at 0 2 4"), host.player().serverLevel().explosions);
    }

    @Test
    void aimingSlowsAndShortensTheCooldownUntilReleased() {
        ItemStack m4 = arm("m4a1", 30);
        host.run("hold use");
        // Holding use starts aiming, which adds the aim movement-speed modifier.
        assertTrue(host.player().getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(GunItem.AIM_MODIFIER_ID));
        assertTrue(GunItem.isAiming(host.player()));
        // Firing while aiming sets the shorter cooldown traced in the comment below.
        host.run("hold both");
        // aiming: 10 ticks x 0.85 = 9 (8.5 rounded)
        host.run("hold none");
        assertFalse(GunItem.isAiming(host.player()));
        assertFalse(host.player().getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(GunItem.AIM_MODIFIER_ID));
        // The aimed cooldown of 9 ticks is still running after 8 ticks and ends on the 9th.
        host.run("tick 8");
        assertTrue(host.player().getCooldowns().isOnCooldown(m4));
        host.run("tick 1");
        assertFalse(host.player().getCooldowns().isOnCooldown(m4));
    }

    @Test
    void aimIsRefusedWhileGlidingAndClearedOnLogout() {
        arm("scar", 0);
        // While Dev is gliding, holding use does not start aiming.
        host.player().setFallFlying(true);
        host.run("hold use");
        assertFalse(GunItem.isAiming(host.player()));
        host.run("hold none");
        host.player().setFallFlying(false);
        // Alex is marked as aiming directly, and leaving the server must clear that mark.
        GunItem.setAiming(alex, true);
        assertTrue(GunItem.isAiming(alex));
        host.run("leave Alex");
        assertFalse(GunItem.isAiming(alex));
        // Alex rejoins and Dev gets control back, so that later tests find the same two players.
        alex = host.join("Alex");
        host.run("as Dev");
    }

    @Test
    void tooltipShowsMagazineStatsAndExplosive() {
        arm("rpg", 0);
        // The rpg's magazine line reads 1 of 1, and an explosive line with its power follows the
        // stats.
        assertEquals(List.of("[tooltip] item.ballistic_arms.rpg", "[tooltip] tooltip.ballistic_arms.controls", "[tooltip] tooltip.ballistic_arms.mag[1, 1]",
            "[tooltip] tooltip.ballistic_arms.stats[45.0, 45]", "[tooltip] tooltip.ballistic_arms.explosive[5.0]"), host.run("tooltip"));
    }
}
