/*
 * Checks the patch mod's config and each patched behaviour through one shared host. reload
 * optionally writes JSON to the config file, sets the Fabric loader up with the given mod ids, and
 * clears BugFixConfig's cached instance by reflection, so the next BugFixConfig call loads again.
 * After each test the file is deleted, the config reloaded with only this mod present, and any
 * screen closed. The remaining tests reach the game through host commands, reflective calls into
 * vanilla methods or direct entity calls.
 */
package cn.ixvemex.generated.minecraft1211fa8fc6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import host.Host;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The six fixes as the mixins apply them to the stand-ins, and the config with its conflict avoidance. */
class WjysFixPatchTest {
    static Host host;
    static Path config;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
        config = dir.resolve("config/wjys-fix-patch.json");
    }

    /** The config is read again from the file, with these mods loaded. */
    static void reload(String json, String... mods) throws Exception {
        // A null json leaves the file as it is, so a deleted file stays absent and the next load
        // writes the defaults.
        if (json != null) {
            Files.writeString(config, json);
        }
        FabricLoader.getInstance().setUp(Host.gameDir(), EnvType.CLIENT, Set.of(mods));
        Field instance = BugFixConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the static field drops the cached config; nothing is read here, the file is read
        // on the next BugFixConfig access.
        instance.set(null, null);
    }

    @AfterEach
    void defaults() throws Exception {
        // Deleting the file before reloading makes every test begin as on a first start.
        Files.deleteIfExists(config);
        reload(null, "wjys_fix_patch");
        // Closes any screen a test opened, such as the chat screen that blocks swinging.
        Minecraft.getInstance().setScreen(null);
    }

    @Test
    void theFirstStartWritesEveryFixOnWithAvoidance() throws Exception {
        BugFixConfig.get(); // the first start's load, again after an earlier test removed the file
        JsonObject root = JsonParser.parseString(Files.readString(config)).getAsJsonObject();
        assertTrue(root.get("autoAvoidConflicts").getAsBoolean());
        assertEquals(Set.of("mc219981_zombie_leader_health", "mc302687_gui_drop_use_animation", "mc267023_dried_kelp_burn_time",
            "mc306614_offhand_fire_aspect", "mc310787_villager_level_up_delay", "mc265423_villager_experience_overflow"), root.getAsJsonObject("fixes").keySet());
        assertTrue(root.getAsJsonObject("fixes").entrySet().stream().allMatch(e -> e.getValue().getAsBoolean()));
    }

    @Test
    void aConflictingModTurnsOffItsFixesUnlessSetByHand() throws Exception {
        // With BetterCombat_Extra loaded and avoidance on by default: MC302687 goes off, MC306614
        // stays on because the file sets it by hand, MC219981 is off only because the file says
        // false, and MC310787 is left on.
        reload("{\"fixes\": {\"mc306614_offhand_fire_aspect\": true, \"mc219981_zombie_leader_health\": false}}", "wjys_fix_patch", "BetterCombat_Extra");
        assertFalse(BugFixConfig.isEnabled(BugFix.MC302687));
        assertTrue(BugFixConfig.isEnabled(BugFix.MC306614));
        assertFalse(BugFixConfig.isEnabled(BugFix.MC219981));
        assertTrue(BugFixConfig.isEnabled(BugFix.MC310787));
        // With avoidance off, laziervillagers leaves MC310787 on.
        reload("{\"autoAvoidConflicts\": false, \"fixes\": {}}", "wjys_fix_patch", "laziervillagers");
        assertTrue(BugFixConfig.isEnabled(BugFix.MC310787));
        // an unreadable file: every fix on, avoidance on
        reload("{", "wjys_fix_patch", "laziervillagers");
        assertTrue(BugFixConfig.isEnabled(BugFix.MC219981));
        // The unreadable file still avoids conflicts, so laziervillagers turns MC265423 off.
        assertFalse(BugFixConfig.isEnabled(BugFix.MC265423));
    }

    @Test
    void aLeaderZombieIsHealedByWhatItsMaxHealthGained() throws Exception {
        host.run("/summon minecraft:zombie");
        // reduce keeps the last zombie in the entity list, meant to be the one just summoned
        // rather than one left earlier.
        Zombie zombie = (Zombie) host.player().serverLevel().getAllEntities().stream().filter(Zombie.class::isInstance).reduce((a, b) -> b).orElseThrow();
        zombie.setHealth(15.0F);
        // handleAttributes is not public, so it is called by reflection with 20.0; afterwards max
        // health must be at least 40.
        Method handleAttributes = Zombie.class.getDeclaredMethod("handleAttributes", float.class);
        handleAttributes.setAccessible(true);
        handleAttributes.invoke(zombie, 20.0F);
        float max = zombie.getMaxHealth();
        assertTrue(max >= 40.0F);
        // Health rises by what max health gained over 20: with max 40, 15 + 40 - 20 = 35, capped
        // at the new max.
        assertEquals(Math.min(max, 15.0F + max - 20.0F), zombie.getHealth(), 0.001F);
    }

    @Test
    void aDriedKelpBlockBurns4000Ticks() {
        // An anonymous subclass exposes the protected getBurnDuration, so fuel times can be read
        // without a furnace in the world.
        var furnace = new AbstractFurnaceBlockEntity() {
            int burn(ItemStack fuel) {
                return getBurnDuration(fuel);
            }
        };
        assertEquals(4000, furnace.burn(new ItemStack(Items.DRIED_KELP_BLOCK)));
        // A diamond is not fuel and gives 0, showing the 4000 belongs to the kelp block.
        assertEquals(0, furnace.burn(new ItemStack(Items.DIAMOND)));
    }

    @Test
    void noSwingWhileAScreenIsOpen() {
        assertEquals(List.of("Dev swings"), host.run("swing"));
        Minecraft.getInstance().setScreen(new ChatScreen(""));
        assertEquals(List.of("Dev does not swing (a screen is open)"), host.run("swing"));
    }

    @Test
    void fireAspectInTheOffHandSetsOnFireOnlyWhatTheOffHandItemHits() {
        host.run("/summon minecraft:zombie");
        host.run("give minecraft:shield");
        host.run("/enchant minecraft:fire_aspect 1");
        // The shield was enchanted while in the main hand; swap moves it to the off hand and
        // leaves the main hand empty.
        host.run("swap");
        // a blow of the (empty) main hand: the off-hand item did not hit
        host.run("attack minecraft:zombie");
        // One damage from the empty hand, and no fire.
        assertEquals(List.of("minecraft:zombie: health 19.0/20.0, armor 0, effects []"), host.run("inspect minecraft:zombie"));
        // the off-hand item in use hits, as a spear's charge does
        host.run("/summon minecraft:zombie");
        // Using the off-hand item makes it the one that strikes the second zombie.
        host.player().startUsingItem(net.minecraft.world.InteractionHand.OFF_HAND);
        host.run("attack minecraft:zombie");
        assertEquals(List.of("minecraft:zombie: health 19.0/20.0, armor 0, effects [], on fire"), host.run("inspect minecraft:zombie"));
        // Stopping use and emptying the off hand keep the burning shield out of later tests.
        host.player().stopUsingItem();
        host.player().setItemInHand(net.minecraft.world.InteractionHand.OFF_HAND, ItemStack.EMPTY);
    }

    @Test
    void aVillagerLevelsUpAtOnceAndCarriesItsExperienceOver() {
        // Villagers from earlier tests are removed, and a tick lets the removal take effect before
        // the new villager is summoned.
        host.player().serverLevel().getAllEntities().stream().filter(Villager.class::isInstance).forEach(e -> e.discard());
        host.run("tick");
        host.run("/summon minecraft:villager");
        host.run("trade 10");
        // One tick after the trade is all the level-up gets before it is checked.
        host.run("tick");
        assertEquals(List.of("Villager level 2, xp 10, effects [effect.minecraft.regeneration x 1, Duration: 200]"), host.run("trade 0"));
        // 150 experience at level 2, no level-up pending: up to level 4 in one tick, with regeneration
        Villager villager = (Villager) host.player().serverLevel().getAllEntities().stream().filter(Villager.class::isInstance).findFirst().orElseThrow();
        Villager fresh = new Villager(net.minecraft.world.entity.EntityType.VILLAGER, villager.level());
        fresh.setVillagerXp(150);
        fresh.tick();
        assertEquals(4, fresh.getVillagerData().getLevel());
        assertEquals(200, fresh.getEffect(MobEffects.REGENERATION).getDuration());
    }
}
