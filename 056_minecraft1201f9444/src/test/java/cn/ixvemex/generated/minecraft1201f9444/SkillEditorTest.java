/*
 * Starts one shared client-side host, joins a second player named Alex and then acts as Dev. The
 * tests drive the skill debug stick, the /skilleditor commands and the skill engine through
 * console lines. They check chat output, the open screen, JSON profile files under
 * config/visual_entity_skill_edit, and the health of mobs. A profile is sent as a
 * Networking.SaveProfile packet holding a GSON-serialised EntitySkillSet and is written to disk
 * once a tick has run. Every test shares the host, its game mode and the global entity registry.
 * For that reason each test sets creative mode itself and registers its own entity type under its
 * own id.
 */
package cn.ixvemex.generated.minecraft1201f9444;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.minecraft1201f9444.client.SkillEditorScreen;
import cn.ixvemex.generated.minecraft1201f9444.skill.ConditionType;
import cn.ixvemex.generated.minecraft1201f9444.skill.EntitySkillSet;
import cn.ixvemex.generated.minecraft1201f9444.skill.SkillEffect;
import cn.ixvemex.generated.minecraft1201f9444.skill.SkillNode;
import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The skill debug stick, the /skilleditor commands and the skill engine, with the client side loaded. */
class SkillEditorTest {
    /**
     * One host for the whole class, started once in start.
     */
    static Host host;
    @TempDir
    static Path dir;

    /** A boss whose skill shows in an int attackState field, as the engine probes it. */
    static class Caster extends Zombie {
        /**
         * Left package-visible so that a test can set it directly. Moving it from 0 to N is what
         * starts the skill whose id is state:N, as the tests below show.
         */
        int attackState;

        Caster(EntityType<? extends Zombie> type, Level level) {
            super(type, level);
        }
    }

    @BeforeAll
    static void start() {
        host = Host.start(dir, true);
        // Alex is the player the stick is used on; every line after this one runs as Dev.
        host.run("join Alex");
        host.run("as Dev");
    }

    @Test
    void theStickOpensTheEditorInCreativeOnlyAndItsSaveWritesTheProfile() {
        // Survival mode comes first, so that the refusal is seen before the same use in creative
        // opens the editor.
        host.run("/gamemode survival");
        host.run("give visual_entity_skill_edit:skill_debug_stick");
        assertTrue(String.join("\n", host.run("use entity Alex")).contains("only works in Creative mode"));
        host.run("/gamemode creative");
        host.run("use entity Alex");
        SkillEditorScreen screen = assertInstanceOf(SkillEditorScreen.class, Minecraft.getInstance().screen);
        // The screen dump names minecraft:player, which is Alex's type. Its profile is saved as
        // minecraft_player.json, with the colon turned into an underscore.
        assertTrue(String.join("\n", host.run("screen")).contains("minecraft:player"));
        // Clicking widget 10 is what writes the profile, as the file check that follows shows.
        host.run("click widget 10");
        assertTrue(Files.exists(dir.resolve("config/visual_entity_skill_edit/profiles/minecraft_player.json")));
    }

    @Test
    void commandsListAndClearTemplates() {
        assertTrue(host.run("/skilleditor give").toString().contains("Skill Debug Stick given"));
        // Clearing an id that has no template prints a message instead of failing.
        assertTrue(host.run("/skilleditor clear minecraft:nothing").toString().contains("No template found: minecraft:nothing"));
    }

    @Test
    void clearDeletesTheFileOfATemplateSavedThisSession() {
        host.run("/gamemode creative");
        // The packet goes out on the client channel, and the server handles it only on the
        // following tick, so the file is checked after tick 1.
        Networking.CHANNEL.sendToServer(new Networking.SaveProfile(Networking.GSON.toJson(new EntitySkillSet("test:gone", "Gone"))));
        host.run("tick 1");
        Path file = dir.resolve("config/visual_entity_skill_edit/profiles/test_gone.json");
        assertTrue(Files.exists(file));
        // A single clear both reports the removal and deletes the JSON file that this session
        // wrote.
        assertTrue(host.run("/skilleditor clear test:gone").toString().contains("Template removed: test:gone"));
        assertFalse(Files.exists(file));
    }

    @Test
    void aSavedCastEffectRunsItsCommandAsTheMobWhenItsSkillStarts() throws Exception {
        EntityType<Caster> type = EntityType.Builder.<Caster>of(Caster::new, MobCategory.MONSTER).build("caster");
        // Registering under test:caster makes the profile id match this entity type.
        BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.parse("test:caster"), type);
        SkillNode skill = new SkillNode("state:1", "Slam", "");
        // The CAST condition must be enabled as well as given an effect; the 0 passed to
        // SkillEffect is its delay.
        skill.condition(ConditionType.CAST).enabled = true;
        skill.condition(ConditionType.CAST).effects.add(new SkillEffect("kill @s", 0, 60));
        host.run("/gamemode creative");
        Networking.CHANNEL.sendToServer(new Networking.SaveProfile(Networking.GSON.toJson(new EntitySkillSet("test:caster", "Caster").with(skill))));
        host.run("tick 1");
        assertTrue(Files.readString(dir.resolve("config/visual_entity_skill_edit/profiles/test_caster.json")).contains("kill @s"));
        assertTrue(host.run("/skilleditor list").toString().contains("test:caster"));
        Caster caster = new Caster(type, host.player().serverLevel());
        host.player().serverLevel().addFreshEntity(caster);
        // A tick with attackState still at 0 leaves the mob alive, which shows that the effect
        // waits for the state change.
        host.run("tick 1");
        assertTrue(caster.isAlive());
        caster.attackState = 1;
        host.run("tick 1");
        // @s resolves to the mob itself, so the cast kills the caster.
        assertFalse(caster.isAlive());
    }

    @Test
    void hitAndHurtEffectsTargetTheOtherMobAfterTheirDelay() throws Exception {
        EntityType<Caster> type = EntityType.Builder.<Caster>of(Caster::new, MobCategory.MONSTER).build("brute");
        BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.parse("test:brute"), type);
        SkillNode skill = new SkillNode("state:2", "Smash", "");
        skill.condition(ConditionType.HIT).enabled = true;
        // %target% becomes the other mob of the event. For HIT that is the zombie the brute
        // strikes; for HURT it is the zombie that strikes the brute.
        skill.condition(ConditionType.HIT).effects.add(new SkillEffect("kill %target%", 0, 60));
        skill.condition(ConditionType.HURT).enabled = true;
        // The HURT effect has a delay of 2. After the hurt, that zombie is still alive after tick
        // 1 and is dead once tick 2 has run as well.
        skill.condition(ConditionType.HURT).effects.add(new SkillEffect("kill %target%", 2, 60));
        host.run("/gamemode creative");
        Networking.CHANNEL.sendToServer(new Networking.SaveProfile(Networking.GSON.toJson(new EntitySkillSet("test:brute", "Brute").with(skill))));
        ServerLevel level = host.player().serverLevel();
        Caster brute = new Caster(type, level);
        Zombie victim = new Zombie(EntityType.ZOMBIE, level);
        Zombie attacker = new Zombie(EntityType.ZOMBIE, level);
        level.addFreshEntity(brute);
        level.addFreshEntity(victim);
        level.addFreshEntity(attacker);
        // No tick follows the SaveProfile send in this test, so this tick also stores the profile
        // before attackState changes.
        host.run("tick 1");
        brute.attackState = 2;
        host.run("tick 1");
        // A mob-attack damage source from the brute is what counts as the brute's hit on the
        // victim.
        victim.hurt(level.damageSources().mobAttack(brute), 1);
        host.run("tick 1");
        assertFalse(victim.isAlive());
        brute.hurt(level.damageSources().mobAttack(attacker), 1);
        host.run("tick 1");
        assertTrue(attacker.isAlive());
        host.run("tick 2");
        assertFalse(attacker.isAlive());
        // After 200 more ticks the engine has written state:2 into learned.json.
        host.run("tick 200");
        assertTrue(Files.readString(dir.resolve("config/visual_entity_skill_edit/learned.json")).contains("state:2"));
    }
}
