/*
 * Writes an older-form config file into a temporary directory before the host starts, so every
 * test runs against settings the mod first read from that file. Tests then summon mobs with
 * console lines, advance ticks, and read three things: the caster's persistent compound
 * "minecraft_neoforge1_21_1.spellcaster", the player's health, and the Iron's Spellbooks casting
 * state. All tests share one host and one config file. Any test that changes settings (for
 * example, removing the zombie or altering the interval) saves them back before it ends. After
 * each test, every non-player entity is discarded and the player is reset to 20 health.
 */
package cn.ixvemex.generated.neoforge1211;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import io.redspace.ironsspellbooks.api.events.SpellHealEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.damage.SpellDamageSource;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Mobs cast Iron's Spellbooks spells (its stand-in) as GeneratedMod's config says, started from an old config file. */
class MobSpellcastingTest {
    /**
     * Started once for the whole class and shared by every test; nothing resets the world between
     * tests apart from the cleanup after each one.
     */
    static Host host;
    /**
     * Kept so tests can read back what the mod wrote, both after startup and after a screen save.
     */
    static Path config;

    @BeforeAll
    static void start(@TempDir Path dir) throws IOException {
        // an old file: the tick key only (40 = 2 s), a 4-field, a v2 and a broken mob line, and a legacy override
        config = dir.resolve("config/minecraft_neoforge1_21_1-common.toml");
        // The parent config directory has to exist before Files.writeString, which does not create
        // directories.
        Files.createDirectories(config.getParent());
        Files.writeString(config, "castIntervalTicks = 40\nentitySpellConfigs = [\"minecraft:skeleton|irons_spellbooks:healing_circle@2|60|true\", "
            + "\"minecraft:zombie_villager|v2|irons_spellbooks:fireball@9~self#2.5,irons_spellbooks:heal|4|on|off|yes|no\", \"minecraft:husk|v4|irons_spellbooks:heal|x|0|0|0|0|0\"]\n"
            + "entitySpellOverrides = [\"minecraft:spider=irons_spellbooks:fireball\"]\n");
        host = Host.start(dir, true);
    }

    @AfterEach
    void clear() {
        // Summoned mobs would otherwise linger and keep casting at the player in later tests; only
        // players are kept.
        host.player().serverLevel().getAllEntities().stream().filter(e -> !(e instanceof Player)).forEach(Entity::discard);
        host.run("tick");
        // Several tests assert that the player starts at exactly 20 health, so damage taken by
        // spells in one test must not carry over.
        host.player().setHealth(20.0F);
    }

    @Test
    void theConfigFileIsCompletedAndItsOldFormsRead() throws IOException {
        String file = Files.readString(config);
        for (String line : List.of("enableAllMobs = false", "disadvantagedHealthPercent = 60", "requireTarget = true", "targetScanRange = 24.0",
                "\"irons_spellbooks:magic_missile@1\", \"irons_spellbooks:firebolt@1\", \"irons_spellbooks:ray_of_frost@1\"")) {
            assertTrue(file.contains(line), line);
        }
        GeneratedMod.GlobalSettings settings = GeneratedMod.loadSettings();
        // The old tick key alone sets the interval: 40 ticks / 20 = 2.0 seconds.
        assertEquals(2.0, settings.castIntervalSeconds);
        assertEquals("minecraft:skeleton|v4|irons_spellbooks:healing_circle@2|3|1|0|0|0|0", settings.entityConfigs.get("minecraft:skeleton").serialize());
        // The v2 zombie villager line keeps its fireball entry as written, gives the bare "heal"
        // an explicit level of 1, and turns the on/off/yes/no words into the numbers 1|2|1|2.
        assertEquals("minecraft:zombie_villager|v4|irons_spellbooks:fireball@9~self#2.5,irons_spellbooks:heal@1|4|1|2|1|2|0",
            settings.entityConfigs.get("minecraft:zombie_villager").serialize());
        assertNull(settings.entityConfigs.get("minecraft:husk"), "a bad number drops the line");
    }

    @Test
    void aListedMobCastsAtItsAttackerOnTheSharedRhythm() {
        Mob zombie = summon("zombie", "~3 ~ ~");
        host.run("tick 5");
        assertEquals(20.0F, host.player().getHealth(), "no target, no attack spell");
        host.run("attack minecraft:zombie");
        host.run("tick 2");
        CompoundTag state = zombie.getPersistentData().getCompound("minecraft_neoforge1_21_1.spellcaster");
        assertTrue(host.player().getHealth() < 20.0F);
        // 40 is the 2.0-second interval in ticks, so the cooldown is stored in ticks even though
        // the setting is in seconds.
        assertEquals(40, state.getInt("cooldownTicks"));
        assertTrue(state.getString("lastSpell").startsWith("irons_spellbooks:"));
        assertEquals(1, zombie.getPersistentData().getInt("minecraft_neoforge1_21_1.managedCaster"));
        float health = host.player().getHealth();
        // 39 ticks stay inside the 40-tick cooldown, so health must be unchanged. Two more ticks
        // (41 in all since the first cast) pass it, and a second cast lands.
        host.run("tick 39");
        assertEquals(health, host.player().getHealth());
        host.run("tick 2");
        assertTrue(host.player().getHealth() < health);
    }

    @Test
    void otherMobsAndMobsNoLongerListedDoNotCast() {
        Mob creeper = summon("creeper", "~ ~ ~3");
        Mob zombie = summon("zombie", "~3 ~ ~");
        CompoundTag old = new CompoundTag();
        old.putInt("nextCastTicks", 30);
        zombie.getPersistentData().put("minecraft_neoforge1_21_1.spellcaster", old);
        host.run("attack minecraft:creeper");
        host.run("attack minecraft:zombie");
        host.run("tick");
        // After one tick the relative 30-tick timer must have become an absolute game time
        // ("nextCastGameTime"), and the old key must be gone.
        assertTrue(zombie.getPersistentData().getCompound("minecraft_neoforge1_21_1.spellcaster").getLong("nextCastGameTime") > 0, "old timer converted");
        assertFalse(zombie.getPersistentData().getCompound("minecraft_neoforge1_21_1.spellcaster").contains("nextCastTicks"));
        // Thirty ticks later the converted timer has run out, so the zombie must be mid-cast.
        host.run("tick 30");
        assertTrue(MagicData.getPlayerMagicData(zombie).isCasting());
        GeneratedMod.GlobalSettings settings = GeneratedMod.loadSettings();
        settings.entityTypes.remove("minecraft:zombie");
        // Saving the settings without the zombie must, on the next tick, stop its cast and remove
        // its "managedCaster" mark.
        GeneratedMod.saveFromClient(settings);
        host.run("tick");
        assertFalse(MagicData.getPlayerMagicData(zombie).isCasting());
        assertFalse(zombie.getPersistentData().contains("minecraft_neoforge1_21_1.managedCaster"));
        assertFalse(creeper.getPersistentData().contains("minecraft_neoforge1_21_1.spellcaster"));
        // The zombie is put back and saved because later tests summon zombies and expect them to
        // cast.
        settings.entityTypes.add("minecraft:zombie");
        GeneratedMod.saveFromClient(settings);
    }

    @Test
    void aLongSpellLandsAtTheEndOfItsCastAndTakesItsOwnTimer() {
        Mob villagerZombie = summon("zombie_villager", "~3 ~ ~");
        villagerZombie.setTarget(host.player());
        host.run("tick");
        // The caster is at full health, so it is not disadvantaged and picks the attack spell over
        // the heal.
        assertEquals("irons_spellbooks:fireball", MagicData.getPlayerMagicData(villagerZombie).getCastingSpellId(), "not disadvantaged: no heal");
        host.run("tick 29");
        assertEquals(20.0F, host.player().getHealth());
        host.run("tick");
        assertEquals(7.0F, host.player().getHealth(), "fireball, level 9 clamped to 5: 8 + 5");
        CompoundTag state = villagerZombie.getPersistentData().getCompound("minecraft_neoforge1_21_1.spellcaster");
        // After the fireball lands, its own per-spell timer is set 50 ticks ahead in
        // "spellNextCastGameTime", keyed by the spell id.
        assertEquals(50, state.getCompound("spellNextCastGameTime").getLong("irons_spellbooks:fireball") - host.player().level().getGameTime());
        assertFalse(state.contains("nextCastGameTime"), "the shared timer is untouched");
    }

    @Test
    void aLegacyOverrideGivesAListedMobItsOwnSpells() {
        Mob spider = summon("spider", "~3 ~ ~");
        spider.setTarget(host.player());
        host.run("tick");
        assertEquals("irons_spellbooks:fireball", MagicData.getPlayerMagicData(spider).getCastingSpellId());
    }

    @Test
    void spellDamageSparesVictimsWithNoHostility() {
        Mob zombie = summon("zombie", "~3 ~ ~");
        Mob villager = summon("villager", "~ ~ ~20");
        host.run("attack minecraft:zombie");
        host.run("tick");
        villager.hurt(new SpellDamageSource(zombie, SpellRegistry.getSpell("irons_spellbooks:firebolt")), 4.0F);
        assertEquals(20.0F, villager.getHealth());
        host.player().hurt(new SpellDamageSource(zombie, SpellRegistry.getSpell("irons_spellbooks:firebolt")), 4.0F);
        assertTrue(host.player().getHealth() < 20.0F);
        // An ordinary mob attack of 4 on the same villager goes through, 20 - 4 = 16, so the
        // filter only affects spell damage sources.
        villager.hurt(zombie.damageSources().mobAttack(zombie), 4.0F);
        assertEquals(16.0F, villager.getHealth(), "other damage is not filtered");
    }

    @Test
    void aSupportCastHealsNoHostileRecipient() {
        Mob skeleton = summon("skeleton", "~ ~ ~3");
        Mob zombie = summon("zombie", "~ ~ ~4");
        zombie.setHealth(10.0F);
        host.run("attack minecraft:skeleton");
        host.player().setHealth(10.0F);
        host.run("tick 2");
        // "castRole" records the role chosen for the last cast; "support" shows the heal path was
        // taken instead of an attack.
        assertEquals("support", skeleton.getPersistentData().getCompound("minecraft_neoforge1_21_1.spellcaster").getString("castRole"));
        assertEquals(20.0F, skeleton.getHealth());
        assertEquals(13.0F, zombie.getHealth());
        assertEquals(10.0F, host.player().getHealth());
        // a spell heal seen by its event is refused within its tick
        NeoForge.EVENT_BUS.post(new SpellHealEvent(skeleton, host.player()));
        host.player().heal(4.0F);
        assertEquals(10.0F, host.player().getHealth());
    }

    @Test
    void theConfigScreenSavesItsSwitchesAndNumbers() throws IOException {
        host.run("screen config minecraft_neoforge1_21_1");
        assertTrue(host.run("click widget 0").contains("[screen] enableAllMobs: On"));
        ((EditBox) Minecraft.getInstance().screen.children().get(8)).setValue("0.5");
        ((EditBox) Minecraft.getInstance().screen.children().get(10)).setValue("500");
        host.run("click widget 12");
        // Cancel must leave the file as it was, including the enableAllMobs switch that widget 0
        // turned on.
        assertTrue(Files.readString(config).contains("enableAllMobs = false"), "Cancel writes nothing");
        host.run("screen config minecraft_neoforge1_21_1");
        host.run("click widget 6");
        ((EditBox) Minecraft.getInstance().screen.children().get(8)).setValue("0.5");
        ((EditBox) Minecraft.getInstance().screen.children().get(10)).setValue("500");
        // The screen is reopened, widget 0 is left alone this time, the cooldown switch is flipped
        // and the numbers are entered again before saving.
        host.run("click widget 11");
        String file = Files.readString(config);
        // 0.5 seconds is also written as 10 ticks (0.5 × 20). The range of 500 is written back as
        // 128.0, the highest value the screen accepts. The zombie villager's line must come
        // through the save unchanged.
        for (String line : List.of("respectSpellCooldown = true", "castIntervalSeconds = 0.5", "castIntervalTicks = 10", "targetScanRange = 128.0",
                "minecraft:zombie_villager|v4|irons_spellbooks:fireball@9~self#2.5")) {
            assertTrue(file.contains(line), line);
        }
        GeneratedMod.GlobalSettings settings = GeneratedMod.loadSettings();
        // The settings are put back to the startup values so later tests keep the 2-second rhythm
        // and a range of 24.
        settings.respectSpellCooldown = false;
        settings.castIntervalSeconds = 2.0;
        settings.targetScanRange = 24.0;
        GeneratedMod.saveFromClient(settings);
    }

    @Test
    void aSupportCastersBuffIsKeptOffAHostileRecipient() {
        Mob skeleton = summon("skeleton", "~ ~ ~3");
        Mob zombie = summon("zombie", "~ ~ ~4");
        host.player().addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 600));
        host.run("attack minecraft:skeleton");
        host.run("tick 2");
        // within the filter's grace: the player (its target) keeps its old speed, the zombie gets the new one
        host.player().addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100, 2), skeleton);
        zombie.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100, 2), skeleton);
        assertEquals(0, host.player().getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
        assertEquals(2, zombie.getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
        // Removes the speed effect so it does not carry into later tests that measure movement or
        // effects.
        host.player().removeAllEffects();
    }

    /**
     * Takes the last entity in the level's list to be the one just summoned; this holds only if
     * the summon appends the new entity at the end.
     */
    private static Mob summon(String type, String at) {
        host.run("/summon minecraft:" + type + " " + at);
        List<? extends Entity> all = host.player().serverLevel().getAllEntities();
        return (Mob) all.get(all.size() - 1);
    }
}
