/*
 * Checks the Abyssal Trials rules on a host started with false, reaching straight into the
 * ServerLevel and ServerPlayer: creative tabs and item stats, the golden apple, mob stats and the
 * hard difficulty lock, raids, creepers, evoker fangs, the wither, the dragon's phases and head
 * hit, whole-tree breaking and the starter chest. Before each test, reset respawns a dead player
 * and discards every other entity. It then returns to the overworld, sets 100 health, clears
 * effects and moves to the origin, so each test starts from the same state. The last helper is how
 * tests get hold of what a /summon just made.
 */
package cn.ixvemex.generated.abyssaltrials;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Abyssal Trials as the host starts it: items, the apple, mobs, raids, evokers, the wither, the dragon's two phases, trees, the starter chest. */
class AbyssalTrialsTest {
    static Host host;
    static ServerPlayer dev;
    static ServerLevel level;

    @BeforeAll
    static void start(@TempDir Path dir) {
        // Started once with false for all tests. dev and level are cached here, and dev is
        // refreshed before each test.
        host = Host.start(dir, false);
        dev = host.player();
        level = dev.serverLevel();
    }

    @BeforeEach
    void reset() {
        if (!host.player().isAlive()) {
            // A test may leave the player dead. Respawning yields a new ServerPlayer, so dev is
            // read again below.
            host.run("respawn");
        }
        dev = host.player();
        // Discards every non-player entity, then ticks once so the removals are processed before
        // the test starts.
        level.getAllEntities().stream().filter(e -> !(e instanceof ServerPlayer)).forEach(Entity::discard);
        host.run("tick");
        // The end tests switch with the dimension command but keep using this same level object,
        // so its dimension field is put back here.
        level.dimension = Level.OVERWORLD;
        // Max health is set to 100 first, because setHealth cannot go above the maximum.
        dev.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
        dev.setHealth(100.0F);
        dev.removeAllEffects();
        host.run("goto 0 0 0");
    }

    @Test
    void itemsInTheVanillaTabs() {
        assertTrue(host.run("tab ingredients").get(0).contains("abyssal_trials:dragon_bone_fragment"));
        assertTrue(host.run("tab combat").get(0).contains("abyssal_trials:abyss_dragon_blade"));
        assertEquals(2600, GeneratedMod.ABYSS_DRAGON_BLADE.getDefaultInstance().getMaxDamage());
        assertEquals(16, GeneratedMod.CHALLENGE_CORE.getMaxStackSize());
    }

    @Test
    void theEnchantedGoldenApple() {
        host.run("give minecraft:enchanted_golden_apple");
        assertEquals(9.6F, dev.getMainHandItem().get(DataComponents.FOOD).saturation());
        host.run("use item");
        // 32 ticks finish eating. Amplifier 4 is Regeneration V, and the durations are counted in
        // ticks.
        host.run("tick 32");
        assertEquals(4, dev.getEffect(MobEffects.REGENERATION).getAmplifier());
        assertEquals(2400, dev.getEffect(MobEffects.ABSORPTION).getDuration());
        assertEquals(6000, dev.getEffect(MobEffects.FIRE_RESISTANCE).getDuration());
    }

    @Test
    void mobsOnLoadAndTheHardLock() {
        // Asking for easy still leaves the level on HARD.
        host.run("/difficulty easy");
        assertEquals(Difficulty.HARD, level.getDifficulty());
        host.run("/summon minecraft:zombie 3 0 0");
        assertEquals(List.of("minecraft:zombie: health 80.0/80.0, armor 0, effects []"), host.run("inspect minecraft:zombie"));
        assertTrue(last(Zombie.class).getItemBySlot(EquipmentSlot.CHEST).is(Items.IRON_CHESTPLATE));
        host.run("/summon minecraft:blaze 3 0 0");
        assertEquals(List.of("minecraft:blaze: health 30.0/30.0, armor 0, effects [effect.minecraft.resistance x 1, Duration: 240]"),
            host.run("inspect minecraft:blaze"));
        host.run("/summon minecraft:enderman 1 0 0");
        // One hit from the enderman gives 60 ticks of blindness.
        last(net.minecraft.world.entity.monster.EnderMan.class).doHurtTarget(level, dev);
        assertEquals(60, dev.getEffect(MobEffects.BLINDNESS).getDuration());
    }

    @Test
    void raidersAndCreepers() {
        host.run("raid 5");
        Raid raid = level.getRaidAt(BlockPos.ZERO);
        // Seven groups even when the count is asked for EASY.
        assertEquals(7, raid.getNumGroups(Difficulty.EASY));
        // Kills every raider each tick, for up to 20 ticks, until a vindicator shows up in a later
        // wave. last returns null until then.
        for (int i = 0; i < 20 && last(Vindicator.class) == null; i++) {
            raid.getRaiders().forEach(r -> r.hurt(r.damageSources().generic(), 1000.0F));
            host.run("tick");
        }
        Vindicator vindicator = last(Vindicator.class);
        assertTrue(vindicator.getMainHandItem().is(Items.DIAMOND_AXE));
        assertEquals(1, vindicator.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        // The raid is stopped before the creeper check. The creeper must ignite within one tick of
        // getting the player as its target.
        raid.stop();
        host.run("/summon minecraft:creeper 2 0 0");
        Creeper creeper = last(Creeper.class);
        creeper.setTarget(dev);
        host.run("tick");
        assertTrue(creeper.isIgnited());
    }

    @Test
    void evokersCastFangsThatHitHarder() {
        host.run("/summon minecraft:evoker 20 0 0");
        Evoker evoker = last(Evoker.class);
        assertTrue(evoker.getOffhandItem().is(Items.TOTEM_OF_UNDYING));
        host.run("tick 20");
        List<EvokerFangs> line = level.getEntities(EntityType.EVOKER_FANGS, f -> true);
        // The evoker stands 20 blocks east of the player, so the cast must make one fang per whole
        // block: 20.
        assertEquals((int) Math.hypot(evoker.getX() - dev.getX(), evoker.getZ() - dev.getZ()), line.size());
        line.forEach(Entity::discard);
        // From 9 blocks away, 100 ticks of fangs take 25 of the 100 health.
        evoker.setPos(9, 0, 0);
        host.run("tick 100");
        assertEquals(100.0F - 25.0F, dev.getHealth());
        // Protection IV on all four pieces caps the fangs at one point, so 20 health survives
        EquipmentSlot[] armor = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (EquipmentSlot slot : armor) {
            ItemStack piece = new ItemStack(Items.STICK);
            // The enchantment is put on sticks, so protection here comes from the enchantment
            // alone and not from any armor value.
            piece.set(DataComponents.ENCHANTMENTS, ItemEnchantments.of(java.util.Map.of(Enchantments.ALL_DAMAGE_PROTECTION, 4)));
            dev.setItemSlot(slot, piece);
        }
        dev.setHealth(20.0F);
        host.run("tick 100");
        assertEquals(19.0F, dev.getHealth());
        for (EquipmentSlot slot : armor) {
            dev.setItemSlot(slot, ItemStack.EMPTY);
        }
    }

    @Test
    void theWither() {
        host.run("/summon minecraft:wither 2 0 0");
        WitherBoss wither = last(WitherBoss.class);
        assertEquals(500.0F, wither.getHealth());
        assertEquals("entity.abyssal_trials.wither", wither.getCustomName().getString());
        // The wither starts at 500 health with the mod's name, and 80 ticks near it cost the
        // player 10 health.
        host.run("tick 80");
        assertEquals(90.0F, dev.getHealth());
    }

    @Test
    void theDragonsTwoPhases() {
        host.run("dimension the_end");
        host.run("goto 0 0 40");
        host.run("/summon minecraft:ender_dragon 0 0 20");
        EnderDragon first = last(EnderDragon.class);
        assertEquals(300.0F, first.getHealth());
        assertTrue(first.getTags().contains("abyssal_trials:dragon_phase_one"));
        // After 160 ticks the newest area cloud must have a 3.3 radius.
        host.run("tick 160");
        assertEquals(3.3F, last(AreaEffectCloud.class).getRadius(), 1e-6);
        // A 1000-point player hit ends phase one and drops a bone fragment. Within 220 ticks a
        // phase-two dragon with 400 max health appears.
        first.hurt(first.damageSources().playerAttack(dev), 1000.0F);
        assertTrue(level.getAllEntities().stream().anyMatch(e -> e instanceof ItemEntity i && i.getItem().is(GeneratedMod.DRAGON_BONE_FRAGMENT)));
        host.run("tick 220");
        EnderDragon second = last(EnderDragon.class);
        assertTrue(second.getTags().contains("abyssal_trials:dragon_phase_two"));
        assertEquals(400.0F, second.getMaxHealth());
    }

    @Test
    void theDragonsHeadHitsPlayersForTwentyAndLaunchesThem() {
        host.run("dimension the_end");
        host.run("/summon minecraft:ender_dragon 0 0 20");
        EnderDragon dragon = last(EnderDragon.class);
        // Waits until the mod's tick counter is 5 past a multiple of 20 before moving the player,
        // so the single checked tick falls at that point of the cycle.
        while (GeneratedMod.currentTick() % 20 != 5) {
            host.run("tick");
        }
        dev.setHealth(100.0F);
        // Standing on the head costs 20 health in one tick and sets the motion to 0.45 up and 0.8
        // sideways.
        dev.setPos(dragon.head.getX(), dragon.head.getY(), dragon.head.getZ());
        host.run("tick");
        assertEquals(80.0F, dev.getHealth());
        assertEquals(0.45, dev.getDeltaMovement().y, 1e-6);
        assertEquals(0.8, dev.getDeltaMovement().horizontalDistance(), 1e-6);
    }

    @Test
    void treesFallWhole() {
        for (int y = 1; y <= 3; y++) {
            host.run("place minecraft:oak_log 5 " + y + " 0");
        }
        // Breaking the bottom log of the three-log column must also clear the top one at y 3.
        host.run("break 5 1 0");
        assertEquals("Block at 5 3 0: minecraft:air", host.run("block 5 3 0").get(0));
    }

    @Test
    void theStarterChest() {
        host.run("place minecraft:stone -1 0 -1");
        // Twenty ticks after a block goes down near spawn, the scan of the 33×7×33 box keeps the
        // last chest it meets. If there is none, chest stays null and the test fails.
        host.run("tick 20");
        ChestBlockEntity chest = null;
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-16, -2, -16), new BlockPos(16, 4, 16))) {
            if (level.getBlockEntity(pos) instanceof ChestBlockEntity found) {
                chest = found;
            }
        }
        assertEquals(2, chest.getItem(0).get(DataComponents.WRITTEN_BOOK_CONTENT).pages().size());
        assertTrue(chest.getItem(16).is(Items.APPLE));
    }

    /**
     * Walks the level's entity list from its end and returns the last one of the type that is not
     * removed, or null if there is none. Tests use it to find what a /summon just made, and the
     * raid loop uses null to mean not yet.
     */
    private static <T extends Entity> T last(Class<T> type) {
        List<Entity> all = level.getAllEntities();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (type.isInstance(all.get(i)) && !all.get(i).isRemoved()) {
                return type.cast(all.get(i));
            }
        }
        return null;
    }
}
