/*
 * Tests the mob spellcasting of GeneratedMod through a host started from a config file in an older
 * form. It drives casts with server commands, direct damage, heals and effects, and reads the
 * persistent data the mod writes on each mob. The file is written before the host starts, so the
 * mod reads and completes it at start. The tests check the filled-in keys and converted fields,
 * casting at an attacker on the shared cooldown, dropping mobs no longer listed, and the filters
 * that keep spell damage, heals and buffs off the wrong side. After each test, non-player entities
 * are discarded and the player healed.
 */
package cn.ixvemex.generated.minecraftforge1201;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Mobs cast Iron's Spellbooks spells (its stand-in) as GeneratedMod's config says, started from an old config file. */
class MobSpellcastingTest {
    static Host host;
    static Path config;

    @BeforeAll
    static void start(@TempDir Path dir) throws IOException {
        // an old file: only the tick key (40 = 2 s) and a 4-field mob entry (60 ticks, target required)
        config = dir.resolve("config/minecraft_forge1_20_1-common.toml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "castIntervalTicks = 40\nentitySpellConfigs = [\"minecraft:skeleton|irons_spellbooks:healing_circle@2|60|true\"]\n");
        // The host starts only after the old file is in place, so the mod reads that file instead
        // of writing a new one.
        host = Host.start(dir, false);
    }

    @AfterEach
    void clear() {
        // summon takes the last entity in the level, so mobs left over from a previous test must
        // be gone.
        host.player().serverLevel().getAllEntities().stream().filter(e -> !(e instanceof Player)).forEach(Entity::discard);
        host.run("tick");
        // Each test compares against full health of 20.
        host.player().setHealth(20.0F);
    }

    @Test
    void theConfigFileIsCompletedAndItsOldFormsRead() throws IOException {
        String file = Files.readString(config);
        // Keys the old file lacked, including the default spell list, must now be written into it.
        for (String line : List.of("enableAllMobs = false", "disadvantagedHealthPercent = 60", "requireTarget = true", "targetScanRange = 24.0",
                "\"irons_spellbooks:magic_missile@1\", \"irons_spellbooks:firebolt@1\", \"irons_spellbooks:ray_of_frost@1\"")) {
            assertTrue(file.contains(line), line);
        }
        GeneratedMod.GlobalSettings settings = GeneratedMod.loadSettings();
        // 40 ticks are read as 2.0 seconds, that is at 20 ticks per second.
        assertEquals(2.0, settings.castIntervalSeconds);
        GeneratedMod.EntitySpellConfig skeleton = settings.entityConfigs.get("minecraft:skeleton");
        // The 60-tick field becomes 3.0 seconds, and the old boolean true becomes TriState.ON.
        assertEquals(3.0, skeleton.intervalSeconds());
        assertEquals(GeneratedMod.TriState.ON, skeleton.requireTarget());
        // The spell entry keeps its id@level form when serialized.
        assertEquals("irons_spellbooks:healing_circle@2", skeleton.spells().get(0).serialize());
    }

    @Test
    void aListedMobCastsAtItsAttackerOnTheSharedRhythm() {
        Mob zombie = summon("zombie", "~3 ~ ~");
        host.run("tick 5");
        // Not yet attacked, the zombie has no target, so no attack spell lands in 5 ticks.
        assertEquals(20.0F, host.player().getHealth(), "no target, no attack spell");
        host.run("attack minecraft:zombie");
        host.run("tick 2");
        CompoundTag state = zombie.getPersistentData().getCompound("minecraft_forge1_20_1.spellcaster");
        assertTrue(host.player().getHealth() < 20.0F);
        // The cooldown is set to 40 ticks, the shared 2 s interval.
        assertEquals(40, state.getInt("cooldownTicks"));
        assertTrue(state.getString("lastSpell").startsWith("irons_spellbooks:"));
        // The value 1 under managedCaster marks the zombie as a caster the mod is running.
        assertEquals(1, zombie.getPersistentData().getInt("minecraft_forge1_20_1.managedCaster"));
        float health = host.player().getHealth();
        host.run("tick 39");
        // 39 ticks after the cast the player has taken no further hit.
        assertEquals(health, host.player().getHealth());
        host.run("tick 2");
        // The next 2 ticks bring the second hit, in line with the 40-tick cooldown.
        assertTrue(host.player().getHealth() < health);
    }

    @Test
    void otherMobsAndMobsNoLongerListedDoNotCast() {
        Mob creeper = summon("creeper", "~ ~ ~3");
        Mob zombie = summon("zombie", "~3 ~ ~");
        CompoundTag old = new CompoundTag();
        // State in the older countdown form, planted on the zombie to check that it is converted.
        old.putInt("nextCastTicks", 30);
        zombie.getPersistentData().put("minecraft_forge1_20_1.spellcaster", old);
        host.run("attack minecraft:creeper");
        host.run("attack minecraft:zombie");
        host.run("tick");
        // One tick later the countdown is replaced by an absolute nextCastGameTime, and the old
        // key is dropped.
        assertTrue(zombie.getPersistentData().getCompound("minecraft_forge1_20_1.spellcaster").getLong("nextCastGameTime") > 0, "old timer converted");
        assertFalse(zombie.getPersistentData().getCompound("minecraft_forge1_20_1.spellcaster").contains("nextCastTicks"));
        host.run("tick 30");
        // 30 ticks on, the remaining countdown, the zombie is casting.
        assertTrue(MagicData.getPlayerMagicData(zombie).isCasting());
        GeneratedMod.GlobalSettings settings = GeneratedMod.loadSettings();
        settings.entityTypes.remove("minecraft:zombie");
        // Removing the zombie from the type list and saving stops its cast on the next tick and
        // removes its managedCaster mark.
        GeneratedMod.saveFromClient(settings);
        host.run("tick");
        assertFalse(MagicData.getPlayerMagicData(zombie).isCasting());
        assertFalse(zombie.getPersistentData().contains("minecraft_forge1_20_1.managedCaster"));
        assertFalse(creeper.getPersistentData().contains("minecraft_forge1_20_1.spellcaster"));
        settings.entityTypes.add("minecraft:zombie");
        // The zombie is listed again so later tests on the shared host still find it enabled.
        GeneratedMod.saveFromClient(settings);
    }

    @Test
    void spellDamageSparesVictimsWithNoHostility() {
        Mob zombie = summon("zombie", "~3 ~ ~");
        Mob villager = summon("villager", "~ ~ ~20");
        host.run("attack minecraft:zombie");
        host.run("tick");
        villager.hurt(new SpellDamageSource(zombie, SpellRegistry.getSpell("irons_spellbooks:firebolt")), 4.0F);
        // Spell damage from the zombie to a villager that bears it no hostility is dropped
        // entirely.
        assertEquals(20.0F, villager.getHealth());
        host.player().hurt(new SpellDamageSource(zombie, SpellRegistry.getSpell("irons_spellbooks:firebolt")), 4.0F);
        assertTrue(host.player().getHealth() < 20.0F);
        villager.hurt(zombie.damageSources().mobAttack(zombie), 4.0F);
        // Ordinary mob-attack damage on the same villager is not filtered: 20 drops to 16.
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
        // With the player at half health, the attacked skeleton takes the support role.
        assertEquals("support", skeleton.getPersistentData().getCompound("minecraft_forge1_20_1.spellcaster").getString("castRole"));
        assertEquals(20.0F, skeleton.getHealth());
        // The heal raises the zombie from 10 to 13, while the player, its target, is not healed.
        assertEquals(13.0F, zombie.getHealth());
        assertEquals(10.0F, host.player().getHealth());
        // a spell heal seen by its event is refused within its tick
        MinecraftForge.EVENT_BUS.post(new SpellHealEvent(skeleton, host.player()));
        host.player().heal(4.0F);
        assertEquals(10.0F, host.player().getHealth());
    }

    @Test
    void aSupportCastersBuffIsKeptOffAHostileRecipient() {
        Mob skeleton = summon("skeleton", "~ ~ ~3");
        Mob zombie = summon("zombie", "~ ~ ~4");
        host.player().addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 600));
        host.run("attack minecraft:skeleton");
        host.run("tick 2");
        // within the filter's grace: the player (its target) keeps its old speed, the zombie gets the new one
        host.player().addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100, 2));
        zombie.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100, 2));
        assertEquals(0, host.player().getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
        // The player, as the skeleton's target, keeps amplifier 0, while the zombie takes the new
        // amplifier 2.
        assertEquals(2, zombie.getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
        host.player().removeAllEffects();
    }

    /**
     * Returns the last entity in the level, taken to be the one just summoned; the cast fails if
     * it is not a Mob.
     */
    private static Mob summon(String type, String at) {
        host.run("/summon minecraft:" + type + " " + at);
        List<? extends Entity> all = host.player().serverLevel().getAllEntities();
        return (Mob) all.get(all.size() - 1);
    }
}
