/*
 * Drives a running host through its command line to check the super hostile mode: manual and timed
 * waves, what each summoned mob carries, retention and clearing, loading saved state, the wool
 * config switch and the event handlers that guard summons. One host is started for the whole class
 * in a temporary directory and shared by every test. That is why reset returns the mode to
 * disabled, cleared, automatic despawn time and count, and easy difficulty before each test. The
 * helpers read the overworld directly: they collect living mobs and visual-only lightning bolts,
 * and parse the wave size out of a trigger reply.
 */
package cn.ixvemex.generated.SuperHostileMod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Explosion;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SuperHostileModeTest {
    /**
     * Shared by all tests and started once in start, so world state left by one test is visible to
     * the next.
     */
    static Host host;
    /**
     * Kept so the wool test can read the config file the host writes under this directory.
     */
    static Path dir;

    @BeforeAll
    static void start(@TempDir Path tempDir) {
        dir = tempDir;
        host = Host.start(dir, false);
    }

    /**
     * Interval and wool are not touched here, so the tests that change them set them back
     * themselves.
     */
    @BeforeEach
    void reset() {
        run("/superhostile disable");
        run("/superhostile clear");
        run("/superhostile despawntime auto");
        run("/superhostile count auto");
        run("/difficulty easy");
    }

    /**
     * Joins the host's reply lines with newlines, so contains checks can match text on any line
     * and the (?s) regex in count can span lines.
     */
    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    static ServerLevel level() {
        return host.server().overworld();
    }

    /**
     * Only living Mob entities count, so removed or killed summons drop out; the tests rely on the
     * overworld holding no mobs other than the mode's own.
     */
    static List<Mob> mobs() {
        return level().getAllEntities().stream().filter(e -> e instanceof Mob m && m.isAlive()).map(e -> (Mob) e).toList();
    }

    /**
     * Counts visual-only bolts only; the trigger test measures a before/after difference, so bolts
     * left by earlier tests do not matter.
     */
    static long bolts() {
        return level().getAllEntities().stream().filter(e -> e instanceof LightningBolt b && b.isVisualOnly()).count();
    }

    /**
     * The whole reply is replaced by the digits captured between 这一波共 and 只, so a reply containing
     * "这一波共 137 只" yields 137; a reply without that phrase stays whole and parseInt throws
     * NumberFormatException.
     */
    static int count(String reply) {
        return Integer.parseInt(reply.replaceAll("(?s).*这一波共 (\\d+) 只.*", "$1"));
    }

    /**
     * Run right after reset, so the status line must read disabled with the vanilla interval and
     * count.
     */
    @Test
    void helpAndStatusAreForAnyone() {
        assertTrue(run("/superhostile").contains("/superhostile clear — 手动清掉本模式的怪"));
        String status = run("/superhostile status");
        assertTrue(status.contains("[已关闭] 超级敌对模式 | 波间隔 原版（随机 40~90 秒） | 每波数量 原版（随机尝试 100~200）"), status);
        assertTrue(status.contains("本轮没有吞下任何异常"), status);
    }

    @Test
    void triggerSpawnsAnArmouredWaveOfSummons() {
        long boltsBefore = bolts();
        int n = count(run("/superhostile trigger"));
        List<Mob> mobs = mobs();
        // With the count on auto the wave size must fall in 100 to 200, and every living mob in
        // the level must belong to it.
        assertTrue(n >= 100 && n <= 200, "" + n);
        assertEquals(n, mobs.size());
        assertTrue(run("/superhostile status").contains("场上本模式怪物 " + n + " 只（1 波在追踪）"));
        Set<String> kinds = mobs.stream().map(m -> m.getType().toString()).collect(Collectors.toSet());
        assertEquals(Set.of("minecraft:skeleton", "minecraft:zombie", "minecraft:zombified_piglin", "minecraft:creeper", "minecraft:blaze"), kinds);
        for (Mob m : mobs) {
            assertTrue(m.isPersistenceRequired());
            assertEquals(96.0, m.getAttributeValue(Attributes.FOLLOW_RANGE));
            assertEquals(-1, m.getEffect(MobEffects.FIRE_RESISTANCE).getDuration());
            if (m instanceof Creeper c) {
                assertTrue(c.isPowered());
            }
            // Blazes and creepers must have an empty chest slot. Every other kind needs boots of
            // chainmail, iron or diamond and a main-hand item, and its boots may not carry
            // Respiration nor its chest piece Depth Strider.
            if (m instanceof Blaze || m instanceof Creeper) {
                assertTrue(m.getItemBySlot(EquipmentSlot.CHEST).isEmpty());
            } else {
                ItemStack boots = m.getItemBySlot(EquipmentSlot.FEET);
                assertTrue(String.valueOf(boots.getItem()).matches(".*(chainmail|iron|diamond)_boots"), boots.getItem().toString());
                assertFalse(boots.getEnchantments().containsKey(Enchantments.RESPIRATION));
                assertFalse(m.getItemBySlot(EquipmentSlot.CHEST).getEnchantments().containsKey(Enchantments.DEPTH_STRIDER));
                assertFalse(m.getItemBySlot(EquipmentSlot.MAINHAND).isEmpty());
            }
        }
        // A wave of n mobs must add exactly n + 1 visual bolts.
        assertEquals(n + 1, bolts() - boltsBefore);
    }

    @Test
    void peacefulSpawnsNothing() {
        run("/difficulty peaceful");
        assertTrue(run("/superhostile trigger").contains("和平难度下不生成怪物"));
        assertEquals(0, mobs().size());
    }

    @Test
    void enabledModeSpawnsAfterTheIntervalUntilDisabled() {
        // An interval of 5 seconds is 100 ticks: the level stays empty through tick 100 and the
        // wave is expected on tick 101.
        run("/superhostile interval 5");
        assertTrue(run("/superhostile enable").contains("超级敌对模式已激活"));
        run("tick 100");
        assertEquals(0, mobs().size());
        run("tick");
        assertTrue(mobs().size() >= 100);
        // Clear removes the wave, and the 200 ticks that follow (two intervals) show no new wave
        // while the mode is disabled.
        run("/superhostile disable");
        run("/superhostile clear");
        run("tick 200");
        assertEquals(0, mobs().size());
        // Restored here because reset leaves the interval as it is.
        run("/superhostile interval auto");
    }

    @Test
    void retentionCountAndClear() {
        // A fixed count of 150 makes the reply report exactly 150, and a despawn time of 1 second
        // (20 ticks) removes the whole wave within tick 20.
        run("/superhostile count 150");
        run("/superhostile despawntime 1");
        assertEquals(150, count(run("/superhostile trigger")));
        run("tick 20");
        assertEquals(0, mobs().size());
        // With forever, the wave of n survives 1000 ticks, and clear must report and remove that
        // same n.
        run("/superhostile despawntime forever");
        int n = count(run("/superhostile trigger"));
        run("tick 1000");
        assertEquals(n, mobs().size());
        assertTrue(run("/superhostile clear").contains("已清掉本模式留下的 " + n + " 只怪物"));
        assertEquals(0, mobs().size());
    }

    /**
     * Enabled is taken from the tag, but SpawnCount 50 in the tag still loads as 100, and the
     * absent despawn and interval keys give -1 and 0.
     */
    @Test
    void savedStateKeepsConfigValuesForMissingKeys() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Enabled", true);
        tag.putInt("SpawnCount", 50);
        SuperHostileState state = SuperHostileState.load(tag);
        assertTrue(state.enabled);
        assertEquals(100, state.spawnCount);
        assertEquals(-1, state.despawnSeconds);
        assertEquals(0, state.intervalSeconds);
    }

    @Test
    void woolSwitchWritesTheConfigFile() throws Exception {
        // The reply text and the wool_helmet = false entry in config/superhostile.toml are both
        // checked; wool is switched back on afterwards because reset does not touch it.
        assertTrue(run("/superhostile wool false").contains("已关闭头盔槽位概率刷羊毛"));
        assertTrue(Files.readString(dir.resolve("config/superhostile.toml")).contains("wool_helmet = false"));
        run("/superhostile wool true");
    }

    @Test
    void handlersGuardSummons() {
        run("/superhostile trigger");
        List<Mob> mobs = mobs();
        Mob victim = mobs.get(0);
        Mob other = mobs.get(1);
        float health = victim.getHealth();
        // hurt returns false and health is unchanged, so one summon cannot damage another.
        assertFalse(victim.hurt(level().damageSources().mobAttack(other), 3.0F));
        assertEquals(health, victim.getHealth());
        // a survival player's first hit turns the whole swarm on it; a creative player is never a target
        ServerPlayer player = host.player();
        assertTrue(victim.hurt(level().damageSources().playerAttack(player), 1.0F));
        assertSame(player, victim.getTarget());
        // Only summons within 96 blocks (squared distance 9216, the follow range set on each) must
        // take the player as target; those farther away must keep none.
        assertTrue(mobs.stream().filter(m -> m.distanceToSqr(player) <= 96 * 96).allMatch(m -> m.getTarget() == player));
        assertTrue(mobs.stream().filter(m -> m.distanceToSqr(player) > 96 * 96).allMatch(m -> m.getTarget() == null));
        // In creative, setTarget on the player leaves the target null; survival is restored for
        // the rest of the test.
        run("/gamemode creative");
        other.setTarget(player);
        assertNull(other.getTarget());
        run("/gamemode survival");
        // an explosion by a summon strips its super buffs
        Mob creeper = mobs.stream().filter(m -> m instanceof Creeper).findFirst().orElseThrow();
        // The test adds its own long, strong resistance effect so the check covers effects beyond
        // those given at spawn. The Detonate event is posted directly with an empty entity list
        // rather than letting the creeper explode.
        creeper.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 1_000_000, 256));
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level(), new Explosion(level(), creeper, 0, 0, 0, 6.0F), List.of()));
        assertNull(creeper.getEffect(MobEffects.DAMAGE_RESISTANCE));
        assertNull(creeper.getEffect(MobEffects.FIRE_RESISTANCE));
        // an ownerless creeper-sized cloud with an endless effect is kept out; a plain one joins
        AreaEffectCloud cloud = new AreaEffectCloud(level(), 0, 0, 0);
        cloud.setRadius(2.5F);
        cloud.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, -1));
        assertFalse(level().addFreshEntity(cloud));
        // The accepted cloud differs from the refused one in both radius (left at its default) and
        // effect duration (200 ticks instead of -1).
        AreaEffectCloud plain = new AreaEffectCloud(level(), 0, 0, 0);
        plain.addEffect(new MobEffectInstance(MobEffects.POISON, 200));
        assertTrue(level().addFreshEntity(plain));
        assertTrue(mobs.stream().anyMatch(m -> m instanceof Zombie));
    }
}
