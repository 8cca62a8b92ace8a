/*
 * Drives one started game host through the Abyss Trial and checks each rule the mod adds, using
 * commands and direct reads of live game objects. The rules covered are the creative tab and
 * elixir, the locked Hard difficulty, the starter chest, stronger monsters and raiders, the
 * tougher Wither, altered creeper, enderman, golden apple and totem behaviour, and the two dragon
 * forms with their drops and advancements. Tests run in their Order values and share one host,
 * player and level through static fields. reset restores health, effects, position and the entity
 * list, but placed blocks and earned advancements carry over. host.run takes one command line and
 * returns the lines it reports, which assertions compare directly.
 */
package cn.ixvemex.generated.ultimatedifficulty300;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.projectile.DragonFireball;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The Abyss Trial as the host starts it: its items, the Hard lock, the starter chest, its mobs, bosses, drops and advancements. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AbyssTrialTest {
    /**
     * Set once for the class; dev is re-read before every test, after a possible respawn.
     */
    static Host host;
    static ServerPlayer dev;
    static ServerLevel level;

    /**
     * One host for all tests, started in a JUnit temporary directory; level comes from the player,
     * so every later read uses that player's world.
     */
    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
        dev = host.player();
        level = dev.serverLevel();
    }

    @BeforeEach
    void reset() {
        // Selects the acting player before anything else, so the respawn and goto below apply to
        // it.
        host.run("as Dev");
        // A test that killed the player leaves it dead, and the next test needs it alive.
        if (!host.player().isAlive()) {
            host.run("respawn");
        }
        dev = host.player();
        dev.setDeltaMovement(0, 0, 0);
        // Drops mobs, items, projectiles and clouds left by earlier tests, so items() counts and
        // last() lookups see only what this test creates.
        level.getAllEntities().stream().filter(e -> !(e instanceof ServerPlayer)).forEach(Entity::discard);
        host.run("tick");
        // Puts the shared level back on the overworld key, since the end tests switch dimension.
        level.dimension = Level.OVERWORLD;
        // Several tests raise the max to 100 or 1000 to survive fangs, a blast or a dragon hit;
        // the max is set before the health because setHealth clamps to the current max.
        dev.getAttribute(Attributes.MAX_HEALTH).setBaseValue(20.0);
        dev.setHealth(20.0F);
        dev.removeAllEffects();
        // Every test starts at the origin, which ~ summons and distance checks rely on.
        host.run("goto 0 0 0");
    }

    @Test
    @Order(1)
    void itemsInTheirTabAndTheElixir() {
        // The tab must list all nine items in exactly this order, as the single line the tab
        // command prints.
        assertEquals(List.of("Tab ultimate_difficulty_300:main: ultimate_difficulty_300:abyss_shard, ultimate_difficulty_300:dragon_soul_crystal, "
            + "ultimate_difficulty_300:final_dragon_soul, ultimate_difficulty_300:wither_heart, ultimate_difficulty_300:raid_banner_shard, "
            + "ultimate_difficulty_300:endgame_core, ultimate_difficulty_300:abyss_elixir, ultimate_difficulty_300:abyss_ward_charm, "
            + "ultimate_difficulty_300:abyss_dragon_blade"), host.run("tab ultimate_difficulty_300:main"));
        assertEquals(4, ModItems.ABYSS_WARD_CHARM.getMaxStackSize());
        // Three elixirs given and one drunk leaves 2; it grants regeneration at amplifier 1 for
        // 600 ticks and strength for 1200, plus speed, fire resistance and resistance.
        host.run("give ultimate_difficulty_300:abyss_elixir 3");
        host.run("use item");
        assertEquals(2, dev.getMainHandItem().getCount());
        assertEquals(1, dev.getEffect(MobEffects.REGENERATION).getAmplifier());
        assertEquals(600, dev.getEffect(MobEffects.REGENERATION).getDuration());
        assertEquals(1200, dev.getEffect(MobEffects.DAMAGE_BOOST).getDuration());
        assertTrue(dev.hasEffect(MobEffects.MOVEMENT_SPEED) && dev.hasEffect(MobEffects.FIRE_RESISTANCE) && dev.hasEffect(MobEffects.DAMAGE_RESISTANCE));
    }

    @Test
    @Order(2)
    void theWorldStaysOnHard() {
        host.run("/difficulty easy");
        assertEquals(Difficulty.HARD, level.getDifficulty());
        // Writing the field bypasses the command, yet within 20 ticks the world is back on Hard,
        // so the lock also undoes changes made outside the command.
        level.difficulty = Difficulty.PEACEFUL;
        host.run("tick 20");
        assertEquals(Difficulty.HARD, level.getDifficulty());
    }

    @Test
    @Order(3)
    void theStarterChestIsPlacedOnceAndItsItemsRewrittenOnLaterJoins() {
        // The chest sits two blocks east of the origin, facing north.
        assertEquals(List.of("Block at 2 0 0: minecraft:chest[facing=north,waterlogged=false]"), host.run("block 2 0 0"));
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(new BlockPos(2, 0, 0));
        ItemStack sword = chest.getItem(0);
        assertEquals("Proof of a Noob", sword.getHoverName().getString());
        // Sharpness is read through the enchantment registry's holder; the sword carries level
        // 150.
        assertEquals(150, sword.get(DataComponents.ENCHANTMENTS).getLevel(level.registryAccess().registryOrThrow(
            net.minecraft.core.registries.Registries.ENCHANTMENT).getOrThrow(Enchantments.SHARPNESS)));
        assertEquals("Abyss Trial", chest.getItem(1).get(DataComponents.WRITTEN_BOOK_CONTENT).author());
        assertEquals(2, chest.getItem(1).get(DataComponents.WRITTEN_BOOK_CONTENT).pages().size());
        assertEquals("Gold Block", chest.getItem(26).getHoverName().getString());
        assertEquals("Apple", chest.getItem(16).getHoverName().getString());
        // After a second player joins, slot 6 stays empty, slot 7 reads Gold Block and nothing
        // stands at 0 0 -2, so the join placed no second chest.
        chest.setItem(6, ItemStack.EMPTY);
        chest.setItem(7, new ItemStack(Items.GOLD_BLOCK));
        host.run("join Alex");
        // Back to the test player so later commands act on it.
        host.run("as Dev");
        assertTrue(chest.getItem(6).isEmpty());
        assertEquals("Gold Block", chest.getItem(7).getHoverName().getString());
        assertTrue(level.getBlockEntity(new BlockPos(0, 0, -2)) == null);
    }

    @Test
    @Order(4)
    void monstersAreStrongerOnLoad() {
        host.run("/summon minecraft:zombie");
        host.run("/summon minecraft:skeleton");
        host.run("/summon minecraft:blaze");
        // The zombie has 80 max health and resistance at amplifier 1 for 240 ticks.
        assertEquals(List.of("minecraft:zombie: health 80.0/80.0, armor 0, effects [effect.minecraft.resistance x 1, Duration: 240]"),
            host.run("inspect minecraft:zombie"));
        Entity zombie = last(net.minecraft.world.entity.monster.Zombie.class);
        assertTrue(zombie.getTags().contains("abyss_enhanced"));
        assertTrue(((net.minecraft.world.entity.monster.Zombie) zombie).getItemBySlot(EquipmentSlot.CHEST).is(Items.IRON_CHESTPLATE));
        net.minecraft.world.entity.monster.Skeleton skeleton = last(net.minecraft.world.entity.monster.Skeleton.class);
        assertEquals(60.0F, skeleton.getMaxHealth());
        // With its effects cleared, the skeleton has strength at amplifier 1 again within 200
        // ticks, so the buff is not applied only at spawn.
        skeleton.removeAllEffects();
        host.run("tick 200");
        assertEquals(1, skeleton.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        // The blaze's factor comes from its id's hash: roll = floorMod(hash, 1000) / 1000 lies in
        // [0, 0.999], so max health is 20 × (1.2 + 0.3 × roll), between 24 and about 29.99; a roll
        // of 0.5 would give 20 × 1.35 = 27.
        double roll = Math.floorMod("minecraft:blaze".hashCode(), 1000) / 1000.0;
        assertEquals(20.0 * (1.2 + 0.3 * roll), last(net.minecraft.world.entity.monster.Blaze.class).getMaxHealth(), 1e-4);
    }

    @Test
    @Order(5)
    void raidersAreArmedAndEvokersCastFangs() {
        // Three blocks east keeps the mob off the player's position.
        host.run("/summon minecraft:pillager ~3 ~ ~");
        Pillager pillager = last(Pillager.class);
        assertEquals(2, pillager.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        // Piercing 3 on the main-hand item, looked up by its "piercing" id.
        assertEquals(3, pillager.getMainHandItem().getEnchantments().get(
            level.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT).get(ResourceLocation.parse("piercing"))));
        host.run("/summon minecraft:evoker ~3 ~ ~");
        Evoker evoker = last(Evoker.class);
        assertEquals(60.0F, evoker.getHealth());
        assertTrue(evoker.getOffhandItem().is(Items.TOTEM_OF_UNDYING));
        evoker.setTarget(dev);
        // Fangs hurt the player, so health is raised to 100 first.
        dev.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
        dev.setHealth(100.0F);
        // Waits up to 80 ticks for the first cast; the batch found holds ten fangs.
        assertEquals(10, fangsWithin(80).size());
        // After moving the evoker 20 blocks east and waiting 30 ticks, the next cast again has ten
        // fangs, all on z = 0 with x from 10 to 19, a row running from the evoker toward the
        // player.
        evoker.setPos(20, 0, 0);
        host.run("tick 30");
        List<EvokerFangs> line = fangsWithin(80);
        assertEquals(10, line.size());
        assertTrue(line.stream().allMatch(f -> f.getZ() == 0 && f.getX() >= 10 && f.getX() <= 19));
    }

    @Test
    @Order(6)
    void aWonRaidOfLevelFiveHasSevenWavesAndCountsAtThePlayer() {
        assertEquals(List.of("Raid at 0, 0, 0, omen level 5"), host.run("raid 5"));
        Raid raid = level.getRaidAt(BlockPos.ZERO);
        // getNumGroups takes a difficulty argument; Easy gives 7 and Peaceful 0.
        assertEquals(7, raid.getNumGroups(Difficulty.EASY));
        assertEquals(0, raid.getNumGroups(Difficulty.PEACEFUL));
        // Each tick every current raider takes 1000 damage, so each wave dies as it appears; the
        // loop ends at victory or after 20 ticks.
        for (int i = 0; i < 20 && !raid.isVictory(); i++) {
            host.run("tick");
            raid.getRaiders().forEach(r -> r.hurt(r.damageSources().generic(), 1000.0F));
            }
        assertTrue(raid.isVictory());
        // Eight groups spawned, one more than the seven getNumGroups counts.
        assertEquals(8, raid.getGroupsSpawned());
        // Twenty more ticks pass before the raid advancement is checked.
        host.run("tick 20");
        assertTrue(done("complete_abyss_raid"));
    }

    @Test
    @Order(7)
    void theWitherIsTougherAndHitsHarder() {
        host.run("/summon minecraft:wither ~2 ~ ~");
        WitherBoss wither = last(WitherBoss.class);
        // The Wither spawns with 500 health and the Extreme Wither name.
        assertEquals(500.0F, wither.getHealth());
        assertEquals("Extreme Wither", wither.getDisplayName().getString());
        // 10 generic damage removes only 8 (500 → 492), so the Wither takes 80% of it.
        wither.hurt(wither.damageSources().generic(), 10.0F);
        assertEquals(492.0F, wither.getHealth());
        // After 80 ticks beside it the player is at exactly 10 health.
        host.run("tick 80");
        assertEquals(10.0F, dev.getHealth());
        dev.setHealth(20.0F);
        dev.setDeltaMovement(0, 0, 0);
        host.run("goto 0 0 0");
        // A skull half a block east of the player, flying west, hits on the next tick: 8 × 1.8 =
        // 14.4 damage leaves 5.6 health.
        WitherSkull skull = new WitherSkull(level, wither, new Vec3(-1, 0, 0));
        skull.setPos(dev.getX() + 0.5, dev.getY(), dev.getZ());
        level.addFreshEntity(skull);
        host.run("tick");
        assertEquals(20.0F - 8.0F * 1.8F, dev.getHealth(), 1e-4);
        // The wither effect lasts at least 800 × 2.2 = 1760 ticks, less one for the tick that
        // passed.
        assertTrue(dev.getEffect(MobEffects.WITHER).getDuration() >= Math.round(800 * 2.2F) - 1);
        // The kill drops 2 wither hearts and completes defeat_abyss_wither.
        wither.hurt(wither.damageSources().generic(), 1000.0F);
        assertEquals(2, items(ModItems.WITHER_HEART));
        assertTrue(done("defeat_abyss_wither"));
    }

    @Test
    @Order(8)
    void mobMixins() {
        host.run("/summon minecraft:creeper ~2 ~ ~");
        Creeper creeper = last(Creeper.class);
        creeper.setTarget(dev);
        host.run("tick");
        // One tick with a target takes the swell to 29.
        assertEquals(29, creeper.getSwell());
        // the blast hurts the player standing by it: enough health to live through it, then back to 20
        dev.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        dev.setHealth(1000.0F);
        host.run("tick");
        // By the next tick the creeper has exploded and is removed.
        assertTrue(creeper.isRemoved());
        dev.getAttribute(Attributes.MAX_HEALTH).setBaseValue(20.0);
        dev.setHealth(20.0F);
        host.run("/summon minecraft:enderman ~1 ~ ~");
        // An enderman hit blinds the player for 60 ticks.
        last(net.minecraft.world.entity.monster.EnderMan.class).doHurtTarget(level, dev);
        assertEquals(60, dev.getEffect(MobEffects.BLINDNESS).getDuration());
        dev.removeAllEffects();
        // Two apples, so the second case eats the stack's last one; 32 ticks let each eating
        // finish.
        host.run("give minecraft:enchanted_golden_apple 2");
        host.run("use item");
        host.run("tick 32");
        // The enchanted golden apple gives regeneration at amplifier 4, absorption 3, haste 1 and
        // 6000 ticks of night vision.
        assertEquals(4, dev.getEffect(MobEffects.REGENERATION).getAmplifier());
        assertEquals(3, dev.getEffect(MobEffects.ABSORPTION).getAmplifier());
        assertEquals(1, dev.getEffect(MobEffects.DIG_SPEED).getAmplifier());
        assertEquals(6000, dev.getEffect(MobEffects.NIGHT_VISION).getDuration());
        // the stack's last apple gives the extras too
        dev.removeAllEffects();
        host.run("use item");
        host.run("tick 32");
        assertEquals(1, dev.getEffect(MobEffects.DIG_SPEED).getAmplifier());
        dev.removeAllEffects();
        host.run("wear offhand minecraft:totem_of_undying");
        // 100 damage at 20 health is lethal; the off-hand totem leaves 1 health and absorption for
        // 400 ticks.
        dev.hurt(dev.damageSources().generic(), 100.0F);
        assertEquals(1.0F, dev.getHealth());
        assertEquals(400, dev.getEffect(MobEffects.ABSORPTION).getDuration());
    }

    @Test
    @Order(9)
    void theFirstFormBreathesWiderAndNeverCharges() {
        host.run("dimension the_end");
        // Phase 0 is the holding pattern; the dragon spawns 20 blocks south of the player.
        host.run("/summon minecraft:ender_dragon 0 0 20 {DragonPhase:0}");
        EnderDragon dragon = last(EnderDragon.class);
        // The first form has 300 health and a name ending in First Form.
        assertEquals(300.0F, dragon.getHealth());
        assertTrue(dragon.getDisplayName().getString().endsWith("First Form"));
        // Asking for the charging phase leaves the dragon holding its pattern, yet that phase
        // object still reports turn speed 1.5 and fly speed 8.
        dragon.getPhaseManager().setPhase(EnderDragonPhase.CHARGING_PLAYER);
        assertEquals(EnderDragonPhase.HOLDING_PATTERN, dragon.getPhaseManager().getCurrentPhase().getPhase());
        assertEquals(1.5F, dragon.getPhaseManager().getPhase(EnderDragonPhase.CHARGING_PLAYER).getTurnSpeed());
        assertEquals(8.0F, dragon.getPhaseManager().getPhase(EnderDragonPhase.CHARGING_PLAYER).getFlySpeed());
        // After 100 ticks a fireball must exist, or last() throws.
        host.run("tick 100");
        DragonFireball fireball = last(DragonFireball.class);
        // Placed half a block south of the player so it bursts on the next tick.
        fireball.setPos(dev.getX(), dev.getY(), dev.getZ() + 0.5);
        host.run("tick");
        AreaEffectCloud cloud = last(AreaEffectCloud.class);
        // The burst cloud starts at radius 4.5, grows 0.01 a tick and applies its effect at
        // amplifier 2.
        assertEquals(4.5F, cloud.getRadius());
        assertEquals(0.01F, cloud.getRadiusPerTick(), 1e-6);
        assertEquals(2, cloud.getEffects().get(0).getAmplifier());
        // One tick inside the dragon's head costs the player no health.
        dev.setPos(dragon.head.getX(), dragon.head.getY(), dragon.head.getZ());
        host.run("tick");
        assertEquals(20.0F, dev.getHealth());
        // Forced into sitting flaming for 10 ticks, the breath cloud has radius 7.5 and amplifier
        // 1.
        dragon.getPhaseManager().setPhase(EnderDragonPhase.SITTING_FLAMING);
        host.run("tick 10");
        assertEquals(7.5F, last(AreaEffectCloud.class).getRadius());
        assertEquals(1, last(AreaEffectCloud.class).getEffects().get(0).getAmplifier());
        assertTrue(done("enter_abyss_end"));
    }

    @Test
    @Order(10)
    void theFirstFormsDeathBringsTheFinalForm() {
        host.run("dimension the_end");
        host.run("/summon minecraft:ender_dragon 0 0 20 {DragonPhase:0}");
        // An end crystal exists so its removal on the first form's death can be checked.
        host.run("/summon minecraft:end_crystal 3 0 3");
        EnderDragon first = last(EnderDragon.class);
        // The kill drops 3 dragon soul crystals, completes defeat_phase_one and leaves no end
        // crystal.
        first.hurt(first.damageSources().generic(), 1000.0F);
        assertEquals(3, items(ModItems.DRAGON_SOUL_CRYSTAL));
        assertTrue(done("defeat_phase_one"));
        assertTrue(level.getEntities(net.minecraft.world.entity.EntityType.END_CRYSTAL, c -> true).isEmpty());
        // After 210 ticks the first form is removed and getDragons holds the new dragon.
        host.run("tick 210");
        assertTrue(first.isRemoved());
        EnderDragon last = level.getDragons().get(0);
        assertEquals(400.0F, last.getHealth());
        assertTrue(last.getDisplayName().getString().endsWith("Final Form"));
        // The final form appears exactly 40 blocks from the player horizontally, with the player
        // in its boss event.
        assertEquals(40.0, Math.hypot(last.getX() - dev.getX(), last.getZ() - dev.getZ()), 1e-6);
        assertTrue(level.getDragonFight().getDragonEvent().getPlayers().contains(dev));
        // Standing at its position for one tick costs 32.5 of 100 health and gives 100 ticks of
        // blindness.
        dev.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
        dev.setHealth(100.0F);
        dev.setPos(last.getX(), last.getY(), last.getZ());
        host.run("tick");
        assertEquals(100.0F - 32.5F, dev.getHealth());
        assertEquals(100, dev.getEffect(MobEffects.BLINDNESS).getDuration());
        // Killing it drops 2 final dragon souls and 1 endgame core; 20 more ticks complete
        // complete_abyss_trial.
        last.hurt(last.damageSources().generic(), 1000.0F);
        assertEquals(2, items(ModItems.FINAL_DRAGON_SOUL));
        assertEquals(1, items(ModItems.ENDGAME_CORE));
        host.run("tick 20");
        assertTrue(done("complete_abyss_trial"));
    }

    @Test
    @Order(11)
    void killingTheFirstFormAlsoBringsTheFinalForm() {
        host.run("dimension the_end");
        host.run("/summon minecraft:ender_dragon 0 0 20 {DragonPhase:0}");
        host.run("tick");
        // The kill command's reply already uses the First Form name, and the kill still brings the
        // final form after 210 ticks.
        assertEquals(List.of("[Dev] commands.kill.success.single[Abyssal Ender Dragon \u00b7 First Form]"), host.run("/kill @e[type=minecraft:ender_dragon]"));
        host.run("tick 210");
        assertTrue(level.getDragons().get(0).getDisplayName().getString().endsWith("Final Form"));
    }

    /**
     * Ticks once at a time up to the given count and returns the first non-empty snapshot of all
     * evoker fangs in the level, or an empty list if none appear, so callers see the fangs present
     * on the first tick any exist.
     */
    private static List<EvokerFangs> fangsWithin(int ticks) {
        for (int i = 0; i < ticks; i++) {
            host.run("tick");
            List<EvokerFangs> fangs = level.getEntities(net.minecraft.world.entity.EntityType.EVOKER_FANGS, f -> true);
            if (!fangs.isEmpty()) {
                return fangs;
            }
        }
        return List.of();
    }

    /**
     * Resolves the advancement by the mod's id and reports whether the current test player has
     * completed it.
     */
    private static boolean done(String id) {
        return dev.getAdvancements().getOrStartProgress(host.server().getAdvancements().get(AbyssTrialMod.id(id))).isDone();
    }

    /**
     * Sums stack counts, not entities: one drop of 3 and three drops of 1 both give 3.
     */
    private static int items(net.minecraft.world.item.Item item) {
        return level.getAllEntities().stream().filter(e -> e instanceof ItemEntity i && i.getItem().is(item))
            .mapToInt(e -> ((ItemEntity) e).getItem().getCount()).sum();
    }

    /**
     * Walks the level's entity list from its end and returns the first live instance of the type,
     * used as the latest summoned; removed entities are skipped so a killed mob is not picked; if
     * none exists it throws AssertionError, failing the test.
     */
    private static <T extends Entity> T last(Class<T> type) {
        List<Entity> all = level.getAllEntities();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (type.isInstance(all.get(i)) && !all.get(i).isRemoved()) {
                return type.cast(all.get(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
