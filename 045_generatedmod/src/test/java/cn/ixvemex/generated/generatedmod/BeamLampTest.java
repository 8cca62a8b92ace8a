/*
 * Runs the expansion and shrinking lamps through one shared host in a fixed @Order, because each
 * test builds on the item in hand, the cooldowns and the entities the earlier ones left. Tests
 * that use a lamp tick first so the earlier cooldown has run out. join and summonAhead place each
 * target at 0 0 5, in the beam. The checks cover stack and durability limits, beam sound and
 * particles, staged scale with health kept as a fraction, mode locking, melee reach, drops, and
 * recipe unlocks on join.
 */
package cn.ixvemex.generated.generatedmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The lamps through the host: Dev stands at 0 0 0 facing +z, targets 5 blocks ahead. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BeamLampTest {
    static Host host;
    /**
     * Kept to read the level's playedSounds and sentParticles lists and to list entities.
     */
    static ServerLevel level;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
        level = host.server().overworld();
    }

    /**
     * Commands are pointed back at Dev after the join, and the new player is placed in the beam's
     * path.
     */
    static ServerPlayer join(String name) {
        ServerPlayer joined = host.join(name);
        joined.setPos(0, 0, 5);
        host.run("as Dev");
        return joined;
    }

    static double scale(LivingEntity entity) {
        return entity.getAttributeValue(Attributes.SCALE);
    }

    @Test
    @Order(1)
    void lampsStackToOneWithThirtyUsesInTheToolsTabAndPassOnBlocks() {
        assertEquals(List.of("Tab tools_and_utilities: generated_mod:expansion_lamp, generated_mod:shrinking_lamp"), host.run("tab tools_and_utilities"));
        assertEquals(1, GeneratedMod.SHRINKING_LAMP.getMaxStackSize());
        // Thirty uses means a max damage of 30, and each use costs one, as the 29 in the next test
        // shows.
        assertEquals(30, new ItemStack(GeneratedMod.SHRINKING_LAMP).getMaxDamage());
        host.run("place minecraft:stone 0 -1 0");
        host.run("give generated_mod:expansion_lamp");
        // the block use passes, so the client goes on to the item's own use
        assertEquals(List.of("Dev use block 0 -1 0: PASS"), host.run("use block 0 -1 0"));
    }

    @Test
    @Order(2)
    void aUseRunsTwentyTicksThenCoolsDownAndCostsOneDurability() {
        host.run("tick 200");
        host.run("give generated_mod:expansion_lamp");
        // Cleared so only this use's sound and particles are counted.
        level.playedSounds.clear();
        level.sentParticles.clear();
        host.run("use item");
        host.run("tick 20");
        ItemStack lamp = host.player().getMainHandItem();
        assertTrue(host.player().getCooldowns().isOnCooldown(GeneratedMod.EXPANSION_LAMP));
        assertEquals(29, lamp.getMaxDamage() - lamp.getDamageValue());
        assertEquals(1, level.playedSounds.size());
        assertEquals(SoundEvents.BEACON_POWER_SELECT, level.playedSounds.get(0).sound());
        assertEquals(0.8F, level.playedSounds.get(0).pitch());
        // 21 beam draws (the start and 20 ticks), 46 points along 15 blocks, each with a ring of 6
        assertEquals(21 * 46 * 7, level.sentParticles.size());
        // on cooldown, a use does nothing
        host.run("use item");
        // The use is refused outright, so the player never enters the using state.
        assertFalse(host.player().isUsingItem());
    }

    @Test
    @Order(3)
    void theBeamGrowsItsTargetByStageKeepingTheHealthFractionAndLocksTheOtherMode() {
        host.run("tick 200");
        ServerPlayer alex = join("Alex");
        alex.setHealth(10.0F);
        host.run("use item");
        // At stage 1, scale 2.5 gives max health 2.5 × 20 = 50 and health 25, the same half of max
        // as 10 of 20.
        assertEquals(2.5, scale(alex), 1e-9);
        assertEquals(50.0F, alex.getMaxHealth());
        assertEquals(25.0F, alex.getHealth());
        assertEquals(Set.of("generated_mod:beam_hit", "generated_mod:beam_mode_expand", "generated_mod:beam_stage_1"), alex.getTags());
        host.run("tick 16");
        // After 16 more ticks, at stage 4: scale 10, max 200, health 100 (still half), and attack
        // damage 10.
        assertEquals(10.0, scale(alex), 1e-9);
        assertEquals(200.0F, alex.getMaxHealth());
        assertEquals(100.0F, alex.getHealth(), 1e-3);
        assertEquals(10.0, alex.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
        // The last 4 ticks finish the 20-tick use.
        host.run("tick 4");
        // the shrinking beam leaves a target under a live expansion alone
        host.run("give generated_mod:shrinking_lamp");
        host.run("use item");
        host.run("tick 5");
        assertEquals(10.0, scale(alex), 1e-9);
        // 1200 ticks after the last hit the effect ends: health back by fraction, tags gone
        host.run("tick 1200");
        assertEquals(1.0, scale(alex), 1e-9);
        // Health comes back by fraction: half of 20 is 10.
        assertEquals(10.0F, alex.getHealth(), 1e-3);
        assertEquals(Set.of(), alex.getTags());
        host.run("leave Alex");
    }

    @Test
    @Order(4)
    void aShrinkingBeamOnAMobWidensNoAttackBoxAndAKillDropsOneOfEach() {
        // The previous test's 1200 ticks already outlasted the cooldown, and the shrinking lamp is
        // still in hand.
        EnderMan enderman = summonAhead();
        host.run("use item");
        host.run("tick 20");
        assertEquals(0.1, scale(enderman), 1e-9);
        assertFalse(enderman.isWithinMeleeAttackRange(host.player()));
        // Health 1 lets a single attack kill it.
        enderman.setHealth(1.0F);
        host.run("attack minecraft:enderman");
        host.run("tick");
        // stage 4 rolls the copper block at chance 1: shrink drops one
        assertTrue(drops().contains("1 minecraft:copper_block"), drops().toString());
        // Every drop is a single item.
        assertTrue(drops().stream().allMatch(d -> d.startsWith("1 ")), drops().toString());
        assertEquals(Set.of(), enderman.getTags());
    }

    @Test
    @Order(5)
    void anExpandedMobReachesFarAndDropsStacksWhenAPlayerKillsIt() {
        host.run("tick 200");
        // Items from the previous kill are removed, so drops() lists only this kill's items.
        level.getAllEntities().stream().filter(e -> e instanceof ItemEntity).forEach(e -> e.discard());
        host.run("give generated_mod:expansion_lamp");
        Mob plain = summonAhead();
        // This enderman is moved behind Dev to 0 0 -5, out of the beam, to serve as the unscaled
        // comparison.
        plain.setPos(0, 0, -5);
        EnderMan enderman = summonAhead();
        host.run("use item");
        host.run("tick 20");
        // 5 blocks apart: the stage 4 box reaches about 8.3 blocks sideways, vanilla's 0.83
        assertTrue(enderman.isWithinMeleeAttackRange(host.player()));
        // The unscaled enderman, also 5 blocks away, stays out of reach.
        assertFalse(plain.isWithinMeleeAttackRange(host.player()));
        enderman.setHealth(1.0F);
        host.run("attack minecraft:enderman");
        // An expanded mob killed by a player drops a full stack of 64.
        assertTrue(drops().contains("64 minecraft:copper_block"), drops().toString());
    }

    @Test
    @Order(6)
    void joiningUnlocksTheLampRecipesThatExist() {
        // A single expansion_lamp recipe replaces the manager's list, so Bea's known recipes must
        // be exactly that one.
        RecipeHolder<?> recipe = new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("generated_mod", "expansion_lamp"), "lamp");
        host.server().getRecipeManager().replaceRecipes(List.of(recipe));
        assertEquals(Set.of(recipe.id()), join("Bea").knownRecipes);
    }

    static EnderMan summonAhead() {
        host.run("/summon minecraft:enderman");
        // reduce((a, b) -> b) keeps the last live enderman in iteration order, which is expected
        // to be the one just summoned.
        EnderMan enderman = (EnderMan) level.getAllEntities().stream().filter(e -> e instanceof EnderMan && e.isAlive()).reduce((a, b) -> b).orElseThrow();
        enderman.setPos(0, 0, 5);
        return enderman;
    }

    static List<String> drops() {
        // Each drop is written as its count and item id, such as "1 minecraft:copper_block".
        return level.getAllEntities().stream().filter(e -> e instanceof ItemEntity).map(e -> ((ItemEntity) e).getItem().toString()).toList();
    }
}
