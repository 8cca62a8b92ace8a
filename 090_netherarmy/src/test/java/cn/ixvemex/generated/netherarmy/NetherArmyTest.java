/*
 * Exercises netherarmy end to end on one host started with its client side: commands, effects,
 * blocks, mobs, the Overlord boss, rendering and HUD, screens, payloads and recipes. The helpers
 * turn command replies into strings (run), find entities by registry id in the overworld (all,
 * last), make a target that survives repeated hits (sturdyCow), give a hit that armour reduces
 * (plain), and clear an area afterwards (clear). All tests share the server and the acting player,
 * so each one spreads out to its own coordinates and undoes what it changed: effects, worn gear,
 * held items, time, camera or static fields. Several loop ticks or AI steps until a random outcome
 * shows up, with an upper bound so a failure still ends.
 */
package cn.ixvemex.generated.netherarmy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of netherarmy, from the console. */
class NetherArmyTest {
    static Host host;
    /**
     * Cached from the host so the tests can reach the overworld, the player list and the recipe
     * manager directly.
     */
    static MinecraftServer server;

    @BeforeAll
    static void start(@TempDir Path dir) {
        // Unlike the server-only classes, this one uses the client as well (Minecraft.getInstance,
        // screens, rendering), so the host is started with true.
        host = Host.start(dir, true);
        server = host.server();
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    /**
     * With one argument Java picks the single-String run above, so this version only handles two
     * or more lines; each reply is followed by a newline so replies stay apart.
     */
    static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(run(line)).append('\n');
        return out.toString();
    }

    static java.util.List<net.minecraft.world.entity.Entity> all(String id) {
        // Only searches the overworld, matching each entity's type key as text, for example
        // "minecraft:cow".
        return server.overworld().getAllEntities().stream()
            .filter(e -> String.valueOf(net.minecraft.world.entity.EntityType.getKey(e.getType())).equals(id)).toList();
    }

    /**
     * Takes the last match in getAllEntities order, relied on as the most recently added one; it
     * throws IndexOutOfBoundsException if there is none, and the unchecked cast fails at the
     * caller's assignment if T is wrong.
     */
    static <T> T last(String id) {
        var list = all(id);
        @SuppressWarnings("unchecked") T t = (T) list.get(list.size() - 1);
        return t;
    }

    /** The last cow summoned, given 1000 health to outlast what it is used for. */
    static net.minecraft.world.entity.LivingEntity sturdyCow() {
        net.minecraft.world.entity.LivingEntity cow = last("minecraft:cow");
        // The max health is raised before setHealth, since vanilla clamps health to the current
        // maximum; in the other order the cow would stay at its usual 10.
        cow.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(1000);
        cow.setHealth(1000);
        return cow;
    }

    /** A hit with no attacker that armour takes its share of (the Overlord halves one that bypasses armour, as generic does). */
    static net.minecraft.world.damagesource.DamageSource plain() {
        // MOB_ATTACK_NO_AGGRO has no attacker and does not bypass armour, so the Overlord's damage
        // rules that tests depend on apply to it.
        return server.overworld().damageSources().source(net.minecraft.world.damagesource.DamageTypes.MOB_ATTACK_NO_AGGRO);
    }

    /** Discards every entity but players within 40 blocks of x, z (with what hits and deaths called there). */
    static void clear(double x, double z) {
        // 1600 is 40 squared, and distance is measured at Y 64 whatever the entity's height;
        // players are kept so the shared acting player survives.
        server.overworld().getAllEntities().stream().filter(e -> !(e instanceof net.minecraft.world.entity.player.Player) && e.distanceToSqr(x, 64, z) < 1600).toList()
            .forEach(net.minecraft.world.entity.Entity::discard);
    }

    @Test
    void startLogsAndTheLegionTabHoldsTheGeardleFirst() {
        String tab = run("tab netherarmy:nether_legion");
        // The tab must contain the geardle, list it before the royal longsword, and leave out the
        // mesmerizer orb.
        assertTrue(tab.contains("netherarmy:geardle"), tab);
        assertTrue(tab.indexOf("netherarmy:geardle") < tab.indexOf("netherarmy:royal_longsword"), tab);
        assertTrue(!tab.contains("netherarmy:mesmerizer_orb"), tab);
    }

    @Test
    void spellCardRulesCancelsTheHoldersMeleeDamage() {
        // A second player to be the target of the melee hit.
        run("join Alex");
        run("as Dev");
        run("effect netherarmy:spell_card_rules 60");
        run("attack Alex");
        var alex = server.getPlayerList().getPlayerByName("Alex");
        // The holder's hit is cancelled, so the target keeps all its health.
        assertEquals(alex.getMaxHealth(), alex.getHealth());
    }

    @Test
    void rebellionLocksTheSelectedHotbarSlot() {
        run("as Dev");
        run("select 3");
        run("effect netherarmy:rebellion 10");
        // One tick lets the effect record the hotbar slot in the player's persistent data.
        run("tick 1");
        var tag = host.player().getPersistentData();
        assertTrue(tag.contains("generated_mod_rebellion_locked_slot"), tag.toString());
        assertEquals(3, tag.getInt("generated_mod_rebellion_locked_slot"));
        // Duration 0 ends the effect, so later tests can change the hotbar slot again.
        run("effect netherarmy:rebellion 0");
    }

    @Test
    void aReactorPlacedOutsideTheNetherActivatesItsChunk() {
        run("as Dev");
        run("place stone 0 63 0");
        run("give netherarmy:nether_reactor_core");
        // Uses the core on the top of the stone, so the reactor goes to (0, 64, 0), the block
        // above; the reply serves as the failure message.
        String placed = run("use block 0 63 0");
        net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos(0, 64, 0);
        // Reactor state is stored per chunk and looked up from a position inside it.
        ReactorChunkState state = ReactorChunkState.get(server.overworld(), pos);
        assertTrue(state.hasActiveReactor(pos), placed);
        assertTrue(state.targetBiome(pos) != null);
    }

    @Test
    void anActiveReactorChunkTurnsItsBlocksToTheNether() {
        // Lays 256 stones, one layer of chunk 6 by 6: i/16 gives X and i%16 gives Z, so i = 17
        // lands at (97, 60, 97).
        for (int i = 0; i < 256; i++) run("place stone " + (96 + i / 16) + " 60 " + (96 + i % 16));
        // The reactor goes on top of (100, 60, 100), inside the same chunk.
        run("as Dev", "give netherarmy:nether_reactor_core", "use block 100 60 100");
        java.util.function.IntSupplier stone = () -> (int) java.util.stream.IntStream.range(0, 256)
            .filter(i -> server.overworld().getBlockState(new net.minecraft.core.BlockPos(96 + i / 16, 60, 96 + i % 16)).is(net.minecraft.world.level.block.Blocks.STONE)).count();
        // Runs at most 10 rounds of 200 ticks, stopping as soon as any stone has changed; the
        // assert then needs fewer than 256 left.
        for (int step = 0; step < 10 && stone.getAsInt() == 256; step++) run("tick 200");
        assertTrue(stone.getAsInt() < 256);
        // Removes the mobs the converting chunk spawned inside its 16 by 16 area, so they do not
        // reach later tests.
        server.overworld().getAllEntities().stream().filter(e -> e instanceof net.minecraft.world.entity.Mob && e.getX() >= 96 && e.getX() < 112
            && e.getZ() >= 96 && e.getZ() < 112).toList().forEach(net.minecraft.world.entity.Entity::discard);
    }

    @Test
    void aReactorInTheNetherRisesAStageAndSendsAWave() {
        // Everything here happens in the Nether, ending with 100 ticks for the reactor to advance.
        run("as Dev", "dimension the_nether", "place stone 8 63 8", "give netherarmy:nether_reactor_core", "use block 8 63 8", "tick 100");
        net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos(8, 64, 8);
        // The block's reply is kept only as the failure message.
        String state = run("block 8 64 8");
        // the waves stand on the few floors in the chunk (the reactors' tops): step waves until one found room
        for (int wave = 0; wave < 9 && all("minecraft:piglin").size() + all("minecraft:hoglin").size() + all("minecraft:piglin_brute").size() == 0; wave++) run("tick 10");
        run("dimension overworld");
        // Stage 1 is the first stage above the reactor's starting one.
        assertEquals(1, server.overworld().getBlockState(pos).getValue(NetherReactorBlock.STAGE), state);
        assertTrue(all("minecraft:piglin").size() + all("minecraft:hoglin").size() + all("minecraft:piglin_brute").size() > 0);
    }

    @Test
    void aBeaconOnNineIronBlocksGivesSpeedTwo() {
        run("as Dev");
        // Nine iron blocks as a 3 by 3 base at Y 63 around X 60, Z 0; i = 0 lands at (59, 63, -1).
        for (int i = 0; i < 9; i++) run("place minecraft:iron_block " + (59 + i / 3) + " 63 " + (i % 3 - 1));
        run("place minecraft:beacon 60 64 0", "tick 20");
        // Amplifier 1 is level II, because amplifiers count from 0.
        assertEquals(1, host.player().getEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SPEED).getAmplifier());
        run("break 60 64 0");
        // Breaking the beacon and clearing effects keeps the speed from carrying into later tests.
        host.player().removeAllEffects();
    }

    @Test
    void witherMaxHealthIsDoubledByTheMixin() {
        run("as Dev", "/summon minecraft:wither 440.5 64 -440.5", "tick 1");
        net.minecraft.world.entity.LivingEntity wither = last("minecraft:wither");
        // Discarded first so it cannot act; its attribute still reads 600, twice the vanilla
        // wither's 300.
        wither.discard();
        assertEquals(600.0F, wither.getMaxHealth());
    }

    @Test
    void geardleOnForcesHardAndFailsTwice() {
        run("as Dev");
        // Operator level 2 is needed for the geardle command.
        run("op 2");
        String first = run("/geardle on");
        assertEquals(Difficulty.HARD, server.overworld().getDifficulty(), first);
        assertTrue(GeardleHandler.isApocalypse(host.player()), first);
        String second = run("/geardle on");
        // A second "on" while the mode is already on must answer with something other than the
        // first reply.
        assertTrue(!second.equals(first), second);
        // Snapshots the entities before night falls, so the ones the mode calls in can be told
        // apart afterwards.
        var before = new java.util.HashSet<>(server.overworld().getAllEntities());
        // Time 20000 is night; ten ticks later the player must be blind.
        run("/time set 20000", "tick 10");
        boolean blind = host.player().hasEffect(net.minecraft.world.effect.MobEffects.BLINDNESS);
        run("/geardle off", "/time set 1000");
        server.overworld().getAllEntities().stream().filter(e -> !before.contains(e) && !(e instanceof net.minecraft.world.entity.player.Player)).toList()
            .forEach(net.minecraft.world.entity.Entity::discard); // the faction mobs it called around
        // Checked only after the mode is off and the time reset, so a failure does not leave
        // either behind.
        assertTrue(blind);
    }

    @Test
    void aConfirmedGeardleAnswerUsesOneUpAndStartsTheApocalypse() {
        // The payload brings the client's answer to the server: 0 and true confirm it, using up
        // the held geardle and starting the mode.
        run("as Dev", "/geardle off", "give netherarmy:geardle",
            "payload cn.ixvemex.generated.netherarmy.GeardleConfirmationResponsePayload 0 true");
        assertTrue(host.player().getMainHandItem().isEmpty());
        assertTrue(GeardleHandler.isApocalypse(host.player()));
        run("/geardle off");
        // Tossing a geardle must fail, so it stays in the inventory.
        String toss = run("give netherarmy:geardle", "toss");
        assertTrue(host.player().getInventory().contains(new net.minecraft.world.item.ItemStack(GeneratedMod.GEARDLE.get())), toss);
        // Empties the inventory so the geardle does not reach later tests.
        host.player().getInventory().clearContent();
    }

    @Test
    void anApocalypsePlayerWithoutABedDiesWithANetherRespawnPoint() {
        var nether = server.getLevel(net.minecraft.world.level.Level.NETHER);
        // The handler draws from the Nether level's random, so seeding it and a java.util.Random
        // the same way lets the test work out the first spot the handler tries.
        nether.random.setSeed(157); // the first spot tried, worked out as the handler does
        java.util.Random random = new java.util.Random(157);
        // Angle in [0, 2π) and radius from 200 to 1200, drawn in the same order as the handler.
        double angle = random.nextDouble() * Math.PI * 2.0D, radius = 200.0D + random.nextDouble() * 1000.0D;
        var ground = new net.minecraft.core.BlockPos((int) Math.floor(Math.cos(angle) * radius), 70, (int) Math.floor(Math.sin(angle) * radius));
        // Places the only ground at that spot, at Y 70, so the first spot tried is the one that
        // succeeds.
        nether.setBlockAndUpdate(ground, net.minecraft.world.level.block.Blocks.NETHERRACK.defaultBlockState());
        run("as Dev", "/geardle on", "die");
        // The object is taken before respawn, since respawning may hand the host a different
        // player object.
        var dead = host.player(); // the respawn goes where this player's point is
        run("respawn", "/geardle off");
        nether.removeBlock(ground, false);
        assertEquals(net.minecraft.world.level.Level.NETHER, dead.getRespawnDimension());
        // The respawn point is the block above the netherrack.
        assertEquals(ground.above(), dead.getRespawnPosition());
    }

    @Test
    void theCrystalOreGivesTenToFiftyExperience() {
        run("as Dev", "give minecraft:diamond_pickaxe", "place netherarmy:nether_crystal_ore 5 64 5", "break 5 64 5");
        int xp = server.overworld().getAllEntities().stream().filter(e -> e instanceof net.minecraft.world.entity.ExperienceOrb)
            .mapToInt(e -> ((net.minecraft.world.entity.ExperienceOrb) e).getValue()).sum();
        assertTrue(xp >= 10 && xp <= 50, "xp " + xp);
    }

    @Test
    void foodAndThrowablesDoTheirWork() {
        run("as Dev", "give netherarmy:bad_apple", "use item", "tick 40");
        assertTrue(host.player().hasEffect(GeneratedMod.SPELL_CARD_RULES));
        // The wolf is summoned and tamed before the flesh is fed to it.
        run("effect netherarmy:spell_card_rules 0", "/summon minecraft:wolf 2 64 2", "tame minecraft:wolf");
        net.minecraft.world.entity.LivingEntity wolf = last("minecraft:wolf");
        // Feeding the flesh must kill the wolf; the thrown charges must leave at least one charge
        // entity in the world.
        run("give netherarmy:wither_flesh", "use entity minecraft:wolf", "give netherarmy:wither_charge 4", "use item");
        assertTrue(!wolf.isAlive());
        assertTrue(!all("netherarmy:wither_charge").isEmpty());
    }

    @Test
    void twoCrystalPiecesGiveStrengthAndTenHealth() {
        run("as Dev", "wear chest netherarmy:nether_crystal_chestplate", "wear legs netherarmy:nether_crystal_leggings", "tick 1");
        var strength = host.player().getEffect(net.minecraft.world.effect.MobEffects.DAMAGE_BOOST);
        // Amplifier 0 is Strength I, and 30 is the base 20 plus the set's 10.
        assertEquals(0, strength.getAmplifier());
        assertEquals(30.0F, host.player().getMaxHealth());
        // Empties both armour slots so the bonus ends before later tests.
        run("wear chest minecraft:air", "wear legs minecraft:air", "tick 1");
    }

    @Test
    void shardsRepairASoulShieldTenEachAtNoCost() {
        // Swap puts the three shards in the off hand, and the shield then goes in the main hand.
        run("as Dev", "give netherarmy:nether_crystal_shard 3", "swap", "give netherarmy:soul_shield");
        // Damage 100 is more than three shards can repair at ten each (30), so the anvil uses all
        // three.
        host.player().getMainHandItem().setDamageValue(100);
        String anvil = run("anvil");
        assertTrue(anvil.contains("0 levels, 3 of the right input"), anvil);
        // Empties both hands again.
        run("give minecraft:air", "swap", "give minecraft:air");
    }

    @Test
    void berserkerWearsItsHelmetAndADullahanComesInThree() {
        run("as Dev", "/summon netherarmy:berserker 10 64 10", "/summon netherarmy:dullahan_body 20 64 20", "tick 1");
        net.minecraft.world.entity.Mob berserker = last("netherarmy:berserker");
        assertTrue(berserker.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.HEAD).is(GeneratedMod.BERSERKER_HELMET.get()));
        // Summoning only the body brings exactly one head and one horse along with it.
        assertEquals(1, all("netherarmy:dullahan_head").size());
        assertEquals(1, all("netherarmy:dullahan_horse").size());
    }

    @Test
    void aSlainImmortalWarriorLiesAsRemainsAndACourierWithThreeFollowersHoldsTheAura() {
        run("as Dev", "/summon netherarmy:immortal_warrior 5 64 25");
        net.minecraft.world.entity.LivingEntity warrior = last("netherarmy:immortal_warrior");
        // 100 damage kills the warrior, and exactly one remains entity must be left.
        warrior.hurt(warrior.damageSources().generic(), 100);
        assertEquals(1, all("netherarmy:immortal_warrior_remains").size());
        // Three wither skeletons around the courier, which must hold the legion aura after 20
        // ticks.
        run("/summon netherarmy:nether_courier 20 64 -20", "/summon minecraft:wither_skeleton 21 64 -20",
            "/summon minecraft:wither_skeleton 22 64 -20", "/summon minecraft:wither_skeleton 21 64 -19", "tick 20");
        assertTrue(((ILegionAuraCarrier) last("netherarmy:nether_courier")).netherarmy$hasLegionAura());
    }

    @Test
    void factionMembersDoNotHurtEachOther() {
        run("as Dev", "/summon netherarmy:berserker 10 64 14", "/summon minecraft:wither_skeleton 12 64 14");
        net.minecraft.world.entity.Mob berserker = last("netherarmy:berserker");
        net.minecraft.world.entity.LivingEntity skeleton = last("minecraft:wither_skeleton");
        // Allied to the wither skeleton but not to the player.
        assertTrue(berserker.isAlliedTo(skeleton) && !berserker.isAlliedTo(host.player()));
        // The berserker's hit on an ally returns false and deals no damage.
        assertTrue(!berserker.doHurtTarget(skeleton));
        assertEquals(skeleton.getMaxHealth(), skeleton.getHealth());
    }

    @Test
    void aFigurineRisesFromSoulSoilAndHealsOnSoulSand() {
        // Two soul soil blocks topped with a carved pumpkin build the figurine.
        run("as Dev", "place minecraft:soul_soil 30 64 30", "place minecraft:soul_soil 30 65 30", "place minecraft:carved_pumpkin 30 66 30");
        net.minecraft.world.entity.LivingEntity figurine = last("netherarmy:soulsand_figurine");
        figurine.setHealth(10);
        run("give minecraft:soul_sand", "use entity netherarmy:soulsand_figurine");
        // Soul sand heals it from 10 to 14, four health.
        assertEquals(14.0F, figurine.getHealth());
        // The player moves within a few blocks first; the payload carries the figurine's entity id
        // and switches its mode to ATTENDANT.
        run("goto 30 64 33", "payload cn.ixvemex.generated.netherarmy.SoulsandFigurineModePayload " + figurine.getId());
        assertEquals(SoulsandFigurineMode.ATTENDANT, ((SoulsandFigurine) figurine).getMode());
        run("goto 0 64 0");
    }

    @Test
    void theOverlordHurtBy250EntersPhaseTwoWithArmor() {
        run("as Dev", "/summon netherarmy:overlord_wither 50 64 50");
        OverlordWitherBoss overlord = last("netherarmy:overlord_wither");
        // 250 damage is enough to reach phase 2, which has 20 armour.
        overlord.hurt(plain(), 250);
        String ai = run("ai netherarmy:overlord_wither");
        assertEquals(2, overlord.getPhase());
        assertEquals(20, overlord.getArmorValue(), ai);
    }

    @Test
    void aVillagerKilledByAWitherZombieRisesAsOne() {
        run("as Dev", "/summon minecraft:villager 40 64 40", "/summon netherarmy:witherzombie 41 64 40");
        net.minecraft.world.entity.Mob zombie = last("netherarmy:witherzombie");
        net.minecraft.world.entity.LivingEntity villager = last("minecraft:villager");
        // At 1 health one hit from the wither zombie kills the villager.
        villager.setHealth(1);
        zombie.doHurtTarget(villager);
        run("tick 1");
        // The original zombie plus the risen villager make two wither zombies, and no villager is
        // left.
        assertEquals(2, all("netherarmy:witherzombie").size());
        assertTrue(all("minecraft:villager").isEmpty());
    }

    @Test
    void gravityReversalIsMirroredIntoTheAttachment() {
        run("as Dev", "effect netherarmy:gravity_reversal 10", "tick 1");
        // The effect is mirrored into an attachment; gravity is negative.
        assertTrue(GravityReversalState.isReversed(host.player()));
        assertTrue(host.player().getGravity() < 0, "gravity " + host.player().getGravity());
        // After one tick the vertical motion is exactly +0.006.
        assertEquals(0.006, host.player().getDeltaMovement().y, 1e-9); // travel's first nudge upwards
        String drawn = run("draw Dev");
        // The draw command reports an up vector pointing down.
        assertTrue(drawn.contains("up (0.00, -1.00, 0.00)"), drawn); // drawn upside down
        run("effect netherarmy:gravity_reversal 0", "tick 1");
    }
    @Test
    void theClientConfirmsTheGeardleOnItsScreen() {
        // Using the geardle opens the client's confirmation screen, and "hold none" releases the
        // use key.
        run("as Dev", "/geardle off", "give netherarmy:geardle", "use item", "hold none");
        String screen = run("screen");
        // The screen must show the geardle's warning text.
        assertTrue(screen.contains("警告，使用此物品你将如坠深渊，确定吗？"), screen);
        // The first widget confirms, which starts the mode and uses up the held item.
        run("click widget 0");
        assertTrue(GeardleHandler.isApocalypse(host.player()));
        assertTrue(host.player().getMainHandItem().isEmpty());
        run("/geardle off");
    }

    @Test
    void theFigurineScreensButtonSwitchesItsMode() {
        // Builds a figurine and, empty-handed, uses it to open its screen.
        run("as Dev", "place minecraft:soul_soil 34 64 -30", "place minecraft:soul_soil 34 65 -30",
            "place minecraft:carved_pumpkin 34 66 -30", "goto 34 64 -28", "give minecraft:air", "use entity netherarmy:soulsand_figurine");
        SoulsandFigurine figurine = last("netherarmy:soulsand_figurine");
        // Clicking its first button switches the mode on the server.
        String screen = run("click widget 0");
        assertEquals(SoulsandFigurineMode.ATTENDANT, figurine.getMode(), screen);
        run("screen close", "goto 0 64 0");
        figurine.discard();
    }

    @Test
    void rebellionTintsTheWholeHud() {
        java.util.List<Integer> fills = new java.util.ArrayList<>();
        run("as Dev", "effect netherarmy:rebellion 10", "hold none");
        // Renders the HUD once with a GuiGraphics whose fill records each colour instead of
        // drawing it.
        net.minecraft.client.Minecraft.getInstance().gui.render(new net.minecraft.client.gui.GuiGraphics(net.minecraft.client.Minecraft.getInstance()) {
            @Override
            public void fill(int minX, int minY, int maxX, int maxY, int color) {
                fills.add(color);
            }
        }, 0.0F);
        run("effect netherarmy:rebellion 0");
        // The tint colour must be among the recorded fills.
        assertTrue(fills.contains(0x452C075E), fills.toString());
    }
    @Test
    void aHurtCourierFleesFiveBlocks() {
        run("as Dev");
        // Clears effects, so the attack is not cancelled.
        host.player().removeAllEffects(); // other tests' Spell Card Rules would cancel the hit
        run("/summon netherarmy:nether_courier 70 64 -40", "goto 68 64 -40", "give minecraft:air", "attack netherarmy:nether_courier");
        net.minecraft.world.entity.Mob courier = last("netherarmy:nether_courier");
        // After 20 AI steps the courier must have moved east past X 74.3, away from the player at
        // X 68.
        String ai = run("ai netherarmy:nether_courier 20");
        assertTrue(courier.getX() > 74.3, courier.position() + ai);
        courier.discard();
        run("goto 0 64 0");
    }
    @Test
    void aHurtHackerPutsTheAttackersItemsOnCooldown() {
        run("as Dev");
        host.player().removeAllEffects();
        // 101 ticks after the hit the stick must still be on cooldown.
        run("/summon netherarmy:hacker 80 64 40", "goto 78 64 40", "give minecraft:stick", "attack netherarmy:hacker", "tick 101");
        net.minecraft.world.entity.Mob hacker = last("netherarmy:hacker");
        assertTrue(host.player().getCooldowns().isOnCooldown(net.minecraft.world.item.Items.STICK));
        hacker.discard();
        run("give minecraft:air", "goto 0 64 0");
    }
    @Test
    void anItemInSoulFireIsMarkedSoulFlame() {
        // a living mob's contact with soul fire is machinery_legend's (053, loaded beside): its soul burn, cancelled before this mark
        run("as Dev", "place stone 90 63 -60", "place soul_fire 90 64 -60");
        // X 90.5 and Z -59.5 fall in block (90, 64, -60), the soul fire's own block, since
        // floor(-59.5) is -60.
        var item = new net.minecraft.world.entity.item.ItemEntity(server.overworld(), 90.5, 64, -59.5, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.STICK));
        server.overworld().addFreshEntity(item);
        // Two ticks are enough for the item to be marked.
        run("tick 2");
        assertTrue(SoulFireBurn.isSoulFlame(item));
        item.discard();
    }
    @Test
    void rebellionClearsTheClientsMovementKeys() {
        run("as Dev", "effect netherarmy:rebellion 10", "hold key.forward");
        // The client player's input, read after the hold below.
        var input = net.minecraft.client.Minecraft.getInstance().player.input;
        // Removing the effect on the server does not undo the cleared input before the next hold.
        host.player().removeEffect(GeneratedMod.REBELLION);
        assertTrue(input.forwardImpulse == 0.0F && !input.up, "forward " + input.forwardImpulse);
        // Holding forward again without the effect gives full forward impulse.
        run("hold key.forward");
        float free = input.forwardImpulse;
        run("hold none");
        assertTrue(free == 1.0F, "forward " + free);
    }
    @Test
    void theOverlordsBossBarIsDrawnByTheMod() {
        run("as Dev", "/summon netherarmy:overlord_wither 50 64 -50");
        OverlordWitherBoss overlord = last("netherarmy:overlord_wither");
        // The HUD reply must name the Overlord's bar.
        String hud = run("hud");
        // Taking the boss bar off the player before discarding, so the bar does not carry into
        // later HUD checks.
        overlord.stopSeenByPlayer(host.player());
        overlord.discard();
        assertTrue(hud.contains("overlord_wither"), hud);
    }
    @Test
    void aWitherSkeletonsArrowPassesABerserkerAndHitsAPig() {
        run("as Dev", "/summon minecraft:wither_skeleton 100 64 -70", "/summon netherarmy:berserker 103.5 64 -70.5", "/summon minecraft:pig 107.5 64 -70.5");
        net.minecraft.world.entity.LivingEntity berserker = last("netherarmy:berserker"), pig = last("minecraft:pig");
        // The arrow's owner is the wither skeleton, so the shot counts as the skeleton's.
        var arrow = new net.minecraft.world.entity.projectile.Arrow(server.overworld(), (net.minecraft.world.entity.LivingEntity) last("minecraft:wither_skeleton"));
        arrow.setPos(101.5, 64.5, -70.5);
        // Fired east at speed 1.5 from X 101.5, so within six ticks it covers the berserker at
        // 103.5 and the pig at 107.5.
        arrow.shoot(1, 0, 0, 1.5F, 0);
        server.overworld().addFreshEntity(arrow);
        run("tick 6");
        // The berserker is unhurt, as an ally of the shooter, while the pig is hit.
        assertEquals(berserker.getMaxHealth(), berserker.getHealth());
        assertTrue(pig.getHealth() < pig.getMaxHealth(), "pig " + pig.getHealth());
        java.util.List.of(berserker, pig, arrow, last("minecraft:wither_skeleton")).forEach(net.minecraft.world.entity.Entity::discard);
    }
    @Test
    void aTrapHorseIsPlacedAndDetonatedIntoRiders() {
        // Stones at Y 63 and Y 58 give ground below the trap's position.
        run("as Dev", "op 2", "place stone 60 63 60", "place stone 60 58 60", "goto 60 64 100");
        // Y -60 has no ground to stand on, so the reply must report that; the following Y 64 call
        // must report the trap placed.
        String none = run("/netherarmy dullahan_trap 60 -60 60");
        String placed = run("/netherarmy dullahan_trap 60 64 60");
        assertTrue(none.contains("找不到可站立的地面") && placed.contains("已在"), none + placed);
        int bodies = all("netherarmy:dullahan_body").size();
        // Detonation must report one horse set off, after which more dullahan bodies stand than
        // before.
        String blast = run("/netherarmy dullahan_detonate");
        assertTrue(blast.contains("已强制引爆 1 只"), blast);
        assertTrue(all("netherarmy:dullahan_body").size() > bodies); // the rider stands below the crater (the stand-in blast breaks every block within 4)
        // A second detonation finds nothing left to set off.
        assertTrue(run("/netherarmy dullahan_detonate").contains("没有待引爆"));
        String ambush = run("/netherarmy dullahan_ambush 60 64 60");
        // The ambush reply must name the TNT-sized blast and one rider.
        assertTrue(ambush.contains("TNT 等价爆炸 + 1 名"), ambush);
        for (String id : new String[] {"netherarmy:dullahan_body", "netherarmy:dullahan_horse", "netherarmy:dullahan_head"}) all(id).forEach(net.minecraft.world.entity.Entity::discard);
        // Restores the player's health after the blasts.
        host.player().setHealth(host.player().getMaxHealth());
        run("goto 0 64 0");
    }
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void everyTypeHasItsRendererAndTheOverlordsTextureFollowsItsPhase() {
        var dispatcher = net.minecraft.client.Minecraft.getInstance().getEntityRenderDispatcher();
        var types = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE;
        var ours = types.keySet().stream().filter(id -> id.getNamespace().equals("netherarmy")).toList();
        // Exactly 33 entity types are registered under netherarmy.
        assertEquals(33, ours.size());
        // Every one of those types must have a renderer.
        assertTrue(ours.stream().allMatch(id -> dispatcher.rendererOf(types.get(id)) != null), ours.toString());
        run("as Dev", "/summon netherarmy:overlord_wither 50 64 -90");
        OverlordWitherBoss overlord = last("netherarmy:overlord_wither");
        net.minecraft.client.renderer.entity.EntityRenderer renderer = dispatcher.rendererOf(overlord.getType());
        Object first = renderer.getTextureLocation(overlord);
        overlord.hurt(plain(), 250);
        // After 250 damage (phase 2) the renderer must return a different texture from before.
        assertTrue(!first.equals(renderer.getTextureLocation(overlord)), first.toString());
        overlord.stopSeenByPlayer(host.player());
        overlord.discard();
    }
    @Test
    void theCrownThrowsOffRebellionAndEarnsItsAdvancement() {
        run("as Dev", "wear head netherarmy:mesmerizer_crown", "effect netherarmy:rebellion 10", "tick 1");
        var advancement = server.getAdvancements().get(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("netherarmy", "i_am_my_own_master"));
        // Read before the crown comes off, since the test then removes it.
        boolean done = host.player().getAdvancements().getOrStartProgress(advancement).isDone();
        run("wear head minecraft:air");
        // The crown has removed the rebellion effect.
        assertTrue(!host.player().hasEffect(GeneratedMod.REBELLION));
        assertTrue(done);
    }
    @Test
    void advancementCheckFindsAllThirteenLoaded() {
        String check = run("as Dev", "op 2", "/netherarmy advancement_check");
        // The command must report all 13 advancements loaded and none with a broken parent chain.
        assertTrue(check.contains("加载 13/13 枚，父链异常 0 枚"), check);
    }
    @Test
    void aBedserkerFallsAsleepAfterTwoHundredTicksInTheOverworld() {
        // 199 ticks after the summon, one short of the 200.
        run("as Dev", "/summon netherarmy:bedserker 120 64 -120", "tick 199");
        net.minecraft.world.entity.Mob bedserker = last("netherarmy:bedserker");
        boolean early = bedserker.isNoAi();
        run("tick 1");
        // AI must still be on after 199 ticks and off after the 200th, with the bedserker alive.
        assertTrue(!early && bedserker.isNoAi() && bedserker.isAlive());
        bedserker.discard();
    }
    @Test
    void aMobOnSoulMeteoriteTurnsVulnerableAndTakesAQuarterMore() {
        // The pig stands on the meteorite block for 5 ticks.
        run("as Dev", "place netherarmy:soul_meteorite 130 63 -130", "/summon minecraft:pig 130.5 64 -129.5", "tick 5");
        net.minecraft.world.entity.LivingEntity pig = last("minecraft:pig");
        assertTrue(pig.hasEffect(GeneratedMod.VULNERABILITY));
        pig.hurt(pig.damageSources().generic(), 4);
        // A 4 damage hit costs 5 health: 4 × 1.25.
        assertEquals(pig.getMaxHealth() - 5, pig.getHealth());
        pig.discard();
    }
    @Test
    void witherphantomAndGhostHitsCarryTheirEffects() {
        var wither = net.minecraft.world.effect.MobEffects.WITHER;
        for (String id : new String[] {"netherarmy:witherphantom", "netherarmy:wither_ghost"}) {
            run("as Dev", "/summon minecraft:pig 140.5 64 -140.5", "/summon " + id + " 141.5 64 -140.5");
            net.minecraft.world.entity.Mob mob = last(id);
            net.minecraft.world.entity.LivingEntity pig = last("minecraft:pig");
            mob.doHurtTarget(pig);
            // Reads 0 when the pig has no wither, so the assert can report the length.
            int length = pig.hasEffect(wither) ? pig.getEffect(wither).getDuration() : 0;
            // The ghost's second effect is nausea (CONFUSION); the phantom's is blindness.
            boolean second = pig.hasEffect(id.endsWith("ghost") ? net.minecraft.world.effect.MobEffects.CONFUSION : net.minecraft.world.effect.MobEffects.BLINDNESS);
            mob.discard();
            pig.discard();
            // Asserted after both are discarded; both mobs must give wither for exactly 200 ticks.
            assertTrue(length == 200 && second, id + " wither " + length);
        }
    }
    @Test
    void theGodGoldenAppleGivesSevenEffectsAtFive() {
        run("as Dev");
        // Food level 5 leaves the player hungry enough to eat.
        host.player().getFoodData().setFoodLevel(5); // not always edible
        run("give netherarmy:god_golden_apple", "use item", "tick 40");
        var regeneration = host.player().getEffect(net.minecraft.world.effect.MobEffects.REGENERATION);
        // Amplifier 4 is level V; exactly seven active effects must be at it.
        long fives = host.player().getActiveEffects().stream().filter(e -> e.getAmplifier() == 4).count();
        host.player().removeAllEffects();
        // Regeneration must be among them.
        assertTrue(regeneration != null && fives == 7, "regeneration " + regeneration + ", at V: " + fives);
    }
    @Test
    void aDyingBerserkerHurtsAndWithersWhatStandsBesideIt() {
        run("as Dev", "/summon minecraft:iron_golem 151.5 64 -150.5", "/summon netherarmy:berserker 150 64 -150.5");
        net.minecraft.world.entity.LivingEntity golem = last("minecraft:iron_golem"), berserker = last("netherarmy:berserker");
        // 100 damage kills the berserker next to the golem.
        berserker.hurt(berserker.damageSources().generic(), 100);
        float lost = golem.getMaxHealth() - golem.getHealth();
        boolean withered = golem.hasEffect(net.minecraft.world.effect.MobEffects.WITHER);
        golem.discard();
        // The golem must lose exactly 10 health and be withered.
        assertTrue(lost == 10 && withered, "lost " + lost);
    }
    @Test
    void theGeardleMarkIsDrawnInThirdPersonOnly() {
        var minecraft = net.minecraft.client.Minecraft.getInstance();
        var buffers = minecraft.renderBuffers().bufferSource();
        run("as Dev", "op 2", "/geardle on", "hold none");
        // askedBuffers counts buffer requests, so the difference over a frame is what that frame
        // drew.
        int before = buffers.askedBuffers;
        run("frame");
        // In first person the mark asks for no buffer.
        int firstPerson = buffers.askedBuffers - before;
        minecraft.options.setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_BACK);
        run("frame");
        // Restores first person before the assert, so a failure does not leave the camera changed.
        minecraft.options.setCameraType(net.minecraft.client.CameraType.FIRST_PERSON);
        run("/geardle off");
        // A third-person frame must ask for exactly one buffer.
        assertTrue(firstPerson == 0 && buffers.askedBuffers - before == 1, "first person " + firstPerson + ", both " + (buffers.askedBuffers - before));
    }
    @Test
    void aCourierIsDrawnWithItsArmorModelAndTheAuraRingOnlyWhileItHoldsTheAura() {
        run("as Dev", "/summon netherarmy:nether_courier 60 64 -110");
        NetherCourier courier = last("netherarmy:nether_courier");
        int[] drawn = {0};
        // Counts each buffer request the renderer makes while drawing the courier.
        var buffers = new net.minecraft.client.renderer.MultiBufferSource.BufferSource() {
            @Override
            public com.mojang.blaze3d.vertex.VertexConsumer getBuffer(net.minecraft.client.renderer.RenderType type) {
                drawn[0]++;
                return super.getBuffer(type);
            }
        };
        var dispatcher = net.minecraft.client.Minecraft.getInstance().getEntityRenderDispatcher();
        dispatcher.render(courier, 0, 0, 4, 0, 0, new com.mojang.blaze3d.vertex.PoseStack(), buffers, 15728880);
        // Requests from the first render, without the aura.
        int plain = drawn[0];
        ((ILegionAuraCarrier) courier).netherarmy$setLegionAura(true);
        // With the aura on, this render adds its own requests to the count, so if the first render
        // asked 3 times the total must be 3 + 3 + 1 = 7.
        dispatcher.render(courier, 0, 0, 4, 0, 0, new com.mojang.blaze3d.vertex.PoseStack(), buffers, 15728880);
        courier.discard();
        assertTrue(plain >= 1 && drawn[0] == 2 * plain + 1, "plain " + plain + ", both " + drawn[0]);
    }
    @Test
    void aDullahanHeadOnGoldDiesAndAGoldToolHitsOneThreefold() {
        // The head is set on a gold block and must be dead after one tick.
        run("as Dev", "place minecraft:gold_block 160 63 -160", "/summon netherarmy:dullahan_head 160.5 64 -159.5", "tick 1");
        net.minecraft.world.entity.LivingEntity onGold = last("netherarmy:dullahan_head");
        boolean died = !onGold.isAlive();
        onGold.discard();
        host.player().removeAllEffects();
        // A second head stands away from the gold and is hit with a golden pickaxe.
        run("/summon netherarmy:dullahan_head 170.5 64 -159.5", "goto 168.5 64 -159.5", "give minecraft:golden_pickaxe", "attack netherarmy:dullahan_head");
        net.minecraft.world.entity.LivingEntity head = last("netherarmy:dullahan_head");
        float lost = head.getMaxHealth() - head.getHealth();
        head.discard();
        run("give minecraft:air", "goto 0 64 0");
        // The gold-tool hit must cost exactly 3 health.
        assertTrue(died && lost == 3, "died " + died + ", lost " + lost);
    }
    @Test
    void anEmberbonesHitBurnsThirtySeconds() {
        run("as Dev", "/summon minecraft:pig 180.5 64 -180.5", "/summon netherarmy:emberbone 182.5 64 -180.5");
        Emberbone emberbone = last("netherarmy:emberbone");
        net.minecraft.world.entity.LivingEntity pig = last("minecraft:pig");
        emberbone.doHurtTarget(pig);
        // 600 ticks is 30 seconds at 20 ticks a second.
        int fire = pig.getRemainingFireTicks();
        java.util.List.of(emberbone, pig).forEach(net.minecraft.world.entity.Entity::discard);
        assertEquals(600, fire);
    }
    @Test
    void aHuntersArrowBurnsAndCarriesWither() {
        run("as Dev", "/summon minecraft:pig 190.5 64 -170.5");
        NetherHunter hunter = GeneratedMod.NETHER_HUNTER.get().create(server.overworld()); // no gear, no horse (5 % ride one)
        hunter.setPos(200.5, 64, -170.5);
        server.overworld().addFreshEntity(hunter);
        hunter.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.BOW));
        // The shot spawns the arrow in the world, and the last arrow entity is taken as it.
        hunter.performRangedAttack(last("minecraft:pig"), 1.0F);
        net.minecraft.world.entity.projectile.Arrow arrow = last("minecraft:arrow");
        // Saves the arrow's data as text, so the wither it carries shows up in the dump.
        String saved = arrow.saveWithoutId(new net.minecraft.nbt.CompoundTag()).toString();
        java.util.List.of(hunter, arrow, last("minecraft:pig")).forEach(net.minecraft.world.entity.Entity::discard);
        // 100 fire ticks is 5 seconds.
        assertTrue(arrow.getRemainingFireTicks() == 100 && saved.contains("wither"), arrow.getRemainingFireTicks() + " " + saved);
    }
    @Test
    void aBlitzBodyShrugsOffWitherAndArmorsItsMissingHealth() {
        run("as Dev", "/summon netherarmy:blitz_dullahan_body 210.5 64 -200.5");
        net.minecraft.world.entity.LivingEntity body = last("netherarmy:blitz_dullahan_body");
        // addEffect returns false when the body refuses the effect.
        boolean withered = body.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.WITHER, 200));
        run("tick 1");
        var armorAttribute = net.minecraft.world.entity.ai.attributes.Attributes.ARMOR;
        // Armour at full health, the baseline for the extra armour.
        double whole = body.getAttributeValue(armorAttribute);
        // Missing 15 health must add exactly 15 armour on the next tick.
        body.setHealth(body.getMaxHealth() - 15); // the stage gear's crystal set may raise its 40
        run("tick 1");
        double armor = body.getAttributeValue(armorAttribute) - whole;
        // The body's horse and head are removed along with it.
        for (String id : new String[] {"netherarmy:blitz_dullahan_body", "netherarmy:blitz_dullahan_horse", "netherarmy:blitz_dullahan_head"}) all(id).forEach(net.minecraft.world.entity.Entity::discard);
        assertTrue(!withered && armor == 15, "withered " + withered + ", armor " + armor);
    }
    @Test
    void aSuppressorTurnsBackThePlayersArrow() {
        run("as Dev", "/summon netherarmy:suppressor 223.5 64 -210.5");
        net.minecraft.world.entity.LivingEntity suppressor = last("netherarmy:suppressor");
        // The player owns the arrow.
        var arrow = new net.minecraft.world.entity.projectile.Arrow(server.overworld(), host.player());
        arrow.setPos(220.5, 65, -210.5);
        // Fired east from X 220.5 at speed 1.5 towards the suppressor at 223.5.
        arrow.shoot(1, 0, 0, 1.5F, 0);
        server.overworld().addFreshEntity(arrow);
        run("tick 3");
        double back = arrow.getDeltaMovement().x;
        java.util.List.of(suppressor, arrow).forEach(net.minecraft.world.entity.Entity::discard);
        // After 3 ticks the arrow moves west and the suppressor has taken no damage.
        assertTrue(back < 0 && suppressor.getHealth() == suppressor.getMaxHealth(), "dx " + back + ", health " + suppressor.getHealth());
    }
    @Test
    void aHitOnACarriersHitboxIsPassedToTheCarrier() {
        // One tick lets the carrier spawn its hitbox entity.
        run("as Dev", "/summon netherarmy:nether_carrier 240.5 64 -220.5", "tick 1");
        net.minecraft.world.entity.LivingEntity carrier = last("netherarmy:nether_carrier");
        net.minecraft.world.entity.Entity hitbox = last("netherarmy:carrier_hitbox");
        // Five damage to the hitbox must show up as exactly five lost by the carrier.
        hitbox.hurt(server.overworld().damageSources().generic(), 5);
        float lost = carrier.getMaxHealth() - carrier.getHealth();
        // 400 is 20 squared: removes the mobs within 20 blocks as well as the hitboxes.
        server.overworld().getAllEntities().stream().filter(e -> e instanceof net.minecraft.world.entity.Mob && e.distanceToSqr(240.5, 64, -220.5) < 400).toList().forEach(net.minecraft.world.entity.Entity::discard);
        all("netherarmy:carrier_hitbox").forEach(net.minecraft.world.entity.Entity::discard);
        assertEquals(5.0F, lost);
    }
    @Test
    void aCarriersArmourTakesAFistsHitToAFifthAndAPickaxeHitsItFivefold() {
        // An empty-handed hit from two blocks away.
        run("as Dev", "/summon netherarmy:nether_carrier 640.5 64 -660.5", "goto 638.5 64 -660.5", "give minecraft:air", "attack netherarmy:nether_carrier");
        net.minecraft.world.entity.LivingEntity carrier = last("netherarmy:nether_carrier");
        float fist = carrier.getMaxHealth() - carrier.getHealth();
        run("give minecraft:diamond_pickaxe", "attack netherarmy:nether_carrier");
        // The pickaxe's damage is what was lost on top of the fist's.
        float pickaxe = carrier.getMaxHealth() - carrier.getHealth() - fist;
        clear(640.5, -660.5);
        run("give minecraft:air", "goto 0 64 0");
        // A fist hit of 1 leaves 0.2, a fifth; a pickaxe hit of 1 does 5.
        assertTrue(Math.abs(fist - 0.2F) < 1e-4 && pickaxe == 5, "fist " + fist + ", pickaxe " + pickaxe); // both hits 1 (the stand-in pickaxe adds no attack)
    }
    @Test
    void aHammerSoldierTakesAQuarterLessFromTheFront() {
        run("as Dev", "/summon netherarmy:wither_hammer_soldier 250.5 64 -230.5", "/summon minecraft:pig 250.5 64 -228.5");
        net.minecraft.world.entity.LivingEntity hammer = last("netherarmy:wither_hammer_soldier"), pig = last("minecraft:pig");
        // Yaw 0 faces south (+Z), towards the pig 2 blocks south.
        hammer.setYRot(0);
        // The pig is the damage's causing entity, so its side decides front or behind.
        var magic = server.overworld().damageSources().source(net.minecraft.world.damagesource.DamageTypes.MAGIC, pig);
        // 8 from the front leaves 6, a quarter less.
        hammer.hurt(magic, 8);
        float front = hammer.getMaxHealth() - hammer.getHealth();
        // The pig moves 2 blocks north, behind the soldier.
        pig.setPos(250.5, 64, -232.5);
        // Clears hurt invulnerability so the second hit is not swallowed.
        hammer.invulnerableTime = 0;
        hammer.hurt(magic, 8);
        float behind = hammer.getMaxHealth() - hammer.getHealth() - front;
        java.util.List.of(hammer, pig).forEach(net.minecraft.world.entity.Entity::discard);
        // 8 from behind is taken whole.
        assertTrue(front == 6 && behind == 8, "front " + front + ", behind " + behind);
    }
    @Test
    void aHolyBombKillsAZombieAndLightsUpAPigUnhurt() {
        run("as Dev", "/summon minecraft:zombie 260.5 64 -240.5 {}", "/summon minecraft:pig 262.5 64 -240.5");
        net.minecraft.world.entity.LivingEntity zombie = last("minecraft:zombie"), pig = last("minecraft:pig");
        var bomb = new HolyBomb(server.overworld(), 260.5, 67, -240.5);
        // Dropped straight down from 3 blocks above the zombie.
        bomb.setDeltaMovement(0, -1, 0);
        server.overworld().addFreshEntity(bomb);
        // Ticks until the bomb is gone, up to 10.
        for (int i = 0; i < 10 && bomb.isAlive(); i++) run("tick 1");
        boolean glowing = pig.hasEffect(net.minecraft.world.effect.MobEffects.GLOWING);
        java.util.List.of(zombie, pig).forEach(net.minecraft.world.entity.Entity::discard);
        // The zombie must die while the pig glows but keeps full health.
        assertTrue(!zombie.isAlive() && glowing && pig.getHealth() == pig.getMaxHealth(), "zombie " + zombie.getHealth() + ", glowing " + glowing);
    }
    @Test
    void aMesmerizersOrbTakesAZombieUntilTheMesmerizerDies() {
        run("as Dev", "/summon netherarmy:mesmerizer 270.5 64 -250.5", "/summon minecraft:zombie 274.5 64 -250.5 {}");
        // with data, no spawn setup: 053 (loaded beside) rolls no flag carrier, whose guards would stand in the orb's way
        Mesmerizer mesmerizer = last("netherarmy:mesmerizer");
        net.minecraft.world.entity.LivingEntity zombie = last("minecraft:zombie");
        // The orb is owned by the mesmerizer.
        var orb = new MesmerizerOrb(mesmerizer, server.overworld());
        orb.setPos(272.5, 65, -250.5);
        // Fired east from X 272.5 at the zombie at 274.5.
        orb.shoot(1, 0, 0, 1.0F, 0);
        server.overworld().addFreshEntity(orb);
        run("tick 3");
        // Within three ticks the zombie must be controlled by this mesmerizer.
        boolean controlled = MesmerizerControl.isControlledBy(zombie, mesmerizer);
        mesmerizer.hurt(mesmerizer.damageSources().generic(), 1000);
        run("tick 1");
        // Once the mesmerizer is dead, the zombie is no longer controlled by anyone.
        boolean freed = !MesmerizerControl.isControlled(zombie);
        java.util.List.of(zombie, orb, mesmerizer).forEach(net.minecraft.world.entity.Entity::discard);
        assertTrue(controlled && freed, "controlled " + controlled + ", freed " + freed);
    }
    @Test
    void witherDamageCanCallAServantHostileToTheVictim() {
        run("as Dev", "/summon minecraft:cow 280.5 64 -260.5");
        net.minecraft.world.entity.LivingEntity cow = sturdyCow();
        // Hits the cow with wither damage, up to 300 times, until a servant appears.
        for (int i = 0; i < 300 && all("netherarmy:wither_servant").isEmpty(); i++) {
            // Cleared each time so every hit lands instead of being absorbed.
            cow.invulnerableTime = 0;
            cow.hurt(cow.damageSources().wither(), 1);
        }
        var servants = all("netherarmy:wither_servant");
        // The servant must be targeting the cow that was hurt.
        boolean hostile = !servants.isEmpty() && ((net.minecraft.world.entity.Mob) servants.get(0)).getTarget() == cow;
        servants.forEach(net.minecraft.world.entity.Entity::discard);
        cow.discard();
        assertTrue(hostile, servants.toString());
    }
    @Test
    void aHeadDominatorCallsFourHeadsThatShareItsTarget() {
        // The cow stands 15 blocks south of the dominator.
        run("as Dev", "/summon minecraft:cow 300.5 64 -285.5", "/summon netherarmy:head_dominator 300.5 64 -300.5");
        net.minecraft.world.entity.Mob dominator = last("netherarmy:head_dominator");
        net.minecraft.world.entity.LivingEntity cow = sturdyCow();
        dominator.setTarget(cow);
        // Only heads within 8 blocks of the dominator count as its calls.
        java.util.function.Supplier<java.util.List<net.minecraft.world.entity.Entity>> heads = () -> all("netherarmy:dullahan_head").stream()
            .filter(e -> e.distanceTo(dominator) < 8).toList();
        // Steps the AI and a tick at a time, up to 400, until four heads are near.
        for (int i = 0; i < 400 && heads.get().size() < 4; i++) run("ai netherarmy:head_dominator", "tick 1");
        var called = heads.get();
        boolean shared = called.stream().allMatch(e -> ((net.minecraft.world.entity.Mob) e).getTarget() == cow);
        clear(dominator.getX(), dominator.getZ());
        // Exactly four heads, each targeting the cow.
        assertTrue(called.size() == 4 && shared, called.toString());
    }
    @Test
    void theOverlordRefusesAKillAndDiesInABlastOfFiftyMagic() {
        run("as Dev", "/summon netherarmy:overlord_wither 320.5 64 -320.5", "/summon minecraft:cow 323.5 64 -320.5");
        OverlordWitherBoss overlord = last("netherarmy:overlord_wither");
        net.minecraft.world.entity.LivingEntity cow = sturdyCow();
        // kill() is refused.
        overlord.kill();
        // 5000 damage must also leave the Overlord alive with exactly 1000 health.
        overlord.hurt(overlord.damageSources().generic(), 5000);
        boolean standing = overlord.isAlive() && overlord.getHealth() == 1000;
        // A plain 1000 kills it, and the death blast must cost the cow three blocks away exactly
        // 50.
        overlord.hurt(plain(), 1000);
        float lost = cow.getMaxHealth() - cow.getHealth();
        overlord.stopSeenByPlayer(host.player());
        java.util.List.of(overlord, cow).forEach(net.minecraft.world.entity.Entity::discard);
        assertTrue(standing && !overlord.isAlive() && lost == 50, "standing " + standing + ", cow lost " + lost);
    }
    @Test
    void anArchmagesBookCallsThreeServantsInGoldArmor() {
        run("as Dev", "/summon minecraft:cow 340.5 64 -348.5", "/summon netherarmy:wither_archmage 340.5 64 -340.5");
        net.minecraft.world.entity.Mob archmage = last("netherarmy:wither_archmage");
        net.minecraft.world.entity.LivingEntity cow = sturdyCow();
        archmage.setTarget(cow);
        // Servants within 16 blocks of the archmage count as its calls.
        java.util.function.Supplier<java.util.List<net.minecraft.world.entity.Entity>> servants = () -> all("netherarmy:wither_servant").stream()
            .filter(e -> e.distanceTo(archmage) < 16).toList();
        // Up to 800 steps until three servants are near.
        for (int i = 0; i < 800 && servants.get().size() < 3; i++) run("ai netherarmy:wither_archmage", "tick 1");
        var called = servants.get();
        // Each servant must wear at least one armour item whose id contains "golden_".
        boolean gold = called.stream().allMatch(e -> java.util.stream.StreamSupport.stream(((net.minecraft.world.entity.LivingEntity) e).getArmorSlots().spliterator(), false)
            .anyMatch(stack -> String.valueOf(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem())).contains("golden_")));
        clear(archmage.getX(), archmage.getZ());
        assertTrue(called.size() == 3 && gold, called.toString());
    }
    @Test
    void anOverlordInPhaseThreeCallsAHammerSoldierFirstWithResistance() {
        run("as Dev", "goto 0 64 0", "/summon netherarmy:overlord_wither 360.5 64 -360.5");
        OverlordWitherBoss overlord = last("netherarmy:overlord_wither");
        // 450 damage puts it in phase three.
        overlord.hurt(plain(), 450);
        // Summoned mobs carry the summoner's UUID in their persistent data, so only this
        // Overlord's count.
        java.util.function.Supplier<java.util.List<net.minecraft.world.entity.Entity>> summoned = () -> server.overworld().getAllEntities().stream()
            .filter(e -> e.getPersistentData().hasUUID("generated_mod_wither_summoner") && e.getPersistentData().getUUID("generated_mod_wither_summoner").equals(overlord.getUUID())).toList();
        for (int i = 0; i < 200; i++) run("ai netherarmy:overlord_wither", "tick 1"); // its step heals each 20th tick
        var byHits = summoned.get().stream().filter(e -> e.getType() == net.minecraft.world.entity.EntityType.WITHER_SKELETON || e instanceof Berserker
            || e instanceof NetherHunter || e instanceof DullahanHead).toList(); // a hit (the hammer soldier's too) calls 1-3 of these 1 time in 10, a landing skull a head 4 in 10
        byHits.forEach(net.minecraft.world.entity.Entity::discard);
        // What is left after removing the mobs called by hits are the phase's minions.
        var minions = summoned.get().stream().filter(e -> !byHits.contains(e)).toList();
        boolean hammer = minions.stream().anyMatch(e -> e instanceof WitherHammerSoldier);
        boolean resistant = minions.stream().allMatch(e -> ((net.minecraft.world.entity.LivingEntity) e).hasEffect(net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE));
        overlord.hurt(overlord.damageSources().generic(), 1000);
        overlord.stopSeenByPlayer(host.player());
        overlord.discard();
        minions.forEach(net.minecraft.world.entity.Entity::discard);
        // Five to seven minions, at least one a hammer soldier, every one with Resistance.
        assertTrue(minions.size() >= 5 && minions.size() <= 7 && hammer && resistant, minions.toString());
    }
    @Test
    void anInvulnerableOverlordWaitsAtAThirdAndRisesToFullHealth() {
        run("as Dev", "goto 0 64 0", "/summon netherarmy:overlord_wither 380.5 64 -380.5");
        OverlordWitherBoss overlord = last("netherarmy:overlord_wither");
        overlord.makeInvulnerable();
        // Right after makeInvulnerable its health is a third of 1000, about 333.33.
        float third = overlord.getHealth();
        // 219 steps: health is still below 600 at this point.
        for (int i = 0; i < 219; i++) run("ai netherarmy:overlord_wither", "tick 1");
        float waiting = overlord.getHealth();
        // The 220th step brings it to full 1000.
        run("ai netherarmy:overlord_wither");
        float after = overlord.getHealth();
        overlord.hurt(overlord.damageSources().generic(), 1000);
        overlord.stopSeenByPlayer(host.player());
        overlord.discard();
        // Checks a third within 0.001 because 1000 / 3 is not exact.
        assertTrue(Math.abs(third - 1000 / 3F) < 1e-3 && waiting < 600 && after == 1000, third + ", " + waiting + ", then " + after);
    }
    @Test
    void anInvulnerableOverlordFiresNoSkullAtANearbyPlayer() {
        // The player stands 10 blocks south of the Overlord.
        run("as Dev", "goto 500.5 64 -490.5", "/summon netherarmy:overlord_wither 500.5 64 -500.5");
        OverlordWitherBoss overlord = last("netherarmy:overlord_wither");
        overlord.makeInvulnerable();
        overlord.setTarget(host.player());
        // 45 steps pass at least one 40-step firing turn, yet no skull must appear within 40
        // blocks.
        run("ai netherarmy:overlord_wither 45"); // the ranged attack goal fires every 40 steps
        var skulls = server.overworld().getEntitiesOfClass(OverlordWitherSkull.class, overlord.getBoundingBox().inflate(40));
        skulls.forEach(net.minecraft.world.entity.Entity::discard);
        // Ends the invulnerability so the 1000 damage can kill it for cleanup.
        overlord.setInvulnerableTicks(0);
        overlord.hurt(overlord.damageSources().generic(), 1000);
        overlord.stopSeenByPlayer(host.player());
        overlord.discard();
        run("goto 0 64 0");
        assertTrue(skulls.isEmpty(), skulls.toString());
    }
    @Test
    void aWitherAboveHalfHealthCallsWitherZombiesEveryTwoHundredTicks() {
        // Summoned and ticked 200 times at full health.
        run("as Dev", "goto 0 64 0", "/summon minecraft:wither 400.5 64 -400.5", "tick 200");
        net.minecraft.world.entity.LivingEntity wither = last("minecraft:wither");
        // One to three wither zombies must be within 12 blocks.
        var ghouls = all("netherarmy:witherzombie").stream().filter(e -> e.distanceTo(wither) < 12).toList();
        ghouls.forEach(net.minecraft.world.entity.Entity::discard);
        wither.discard();
        assertTrue(ghouls.size() >= 1 && ghouls.size() <= 3, ghouls.toString());
    }
    @Test
    void aWitherAtHalfHealthTakesNoExplosionDamage() {
        run("as Dev", "/summon minecraft:wither 420.5 64 -420.5");
        net.minecraft.world.entity.LivingEntity wither = last("minecraft:wither");
        // 300 is half of the wither's 600 here.
        wither.setHealth(300);
        // The explosion hit must be refused (false) and leave health at 300.
        boolean hurt = wither.hurt(wither.damageSources().explosion(null, null), 10);
        float health = wither.getHealth();
        wither.discard();
        assertTrue(!hurt && health == 300, "health " + health);
    }
    @Test
    void anOverlordSkullHitsForSixteenWithWitherThreeAndWeakness() {
        run("as Dev", "/summon netherarmy:overlord_wither 460.5 64 -460.5", "/summon minecraft:cow 480.5 64 -460.5");
        OverlordWitherBoss overlord = last("netherarmy:overlord_wither");
        net.minecraft.world.entity.LivingEntity cow = sturdyCow();
        // The skull is aimed east and has no guided target of its own.
        var skull = new OverlordWitherSkull(server.overworld(), overlord, new net.minecraft.world.phys.Vec3(1, 0, 0), false);
        skull.setPos(479.5, 65, -460.5);
        server.overworld().addFreshEntity(skull);
        // Applies the impact to the cow directly, without waiting for it to fly.
        skull.resolveGuidedImpact(cow);
        var wither = cow.getEffect(net.minecraft.world.effect.MobEffects.WITHER);
        var weakness = cow.getEffect(net.minecraft.world.effect.MobEffects.WEAKNESS);
        float lost = cow.getMaxHealth() - cow.getHealth();
        overlord.hurt(overlord.damageSources().generic(), 1000);
        overlord.stopSeenByPlayer(host.player());
        java.util.List.of(overlord, cow).forEach(net.minecraft.world.entity.Entity::discard);
        // At least 16 health lost, Wither III (amplifier 2) and Weakness, each for 2400 ticks (two
        // minutes); the skull is gone.
        assertTrue(lost >= 16 && wither.getAmplifier() == 2 && wither.getDuration() == 2400 && weakness.getDuration() == 2400 && !skull.isAlive(),
            "lost " + lost + ", " + wither + ", " + weakness);
    }
    @Test
    void anOverlordsKillInPhaseThreeHealsItAndLeavesARoseAndAWitherSkeleton() {
        run("as Dev", "/summon netherarmy:overlord_wither 500.5 64 -500.5", "/summon minecraft:cow 520.5 64 -500.5");
        OverlordWitherBoss overlord = last("netherarmy:overlord_wither");
        // A plain cow, not sturdy, so the 100-damage hit below kills it.
        net.minecraft.world.entity.LivingEntity cow = last("minecraft:cow");
        // 450 damage puts it in phase three, where a kill heals it.
        overlord.hurt(plain(), 450);
        float before = overlord.getHealth();
        // The cow dies from the Overlord's mob attack, which counts as the Overlord's kill.
        cow.hurt(overlord.damageSources().mobAttack(overlord), 100);
        float healed = overlord.getHealth() - before;
        // The rose is on the cow's block: floor(-500.5) is -501, giving (520, 64, -501).
        boolean rose = server.overworld().getBlockState(new net.minecraft.core.BlockPos(520, 64, -501)).is(net.minecraft.world.level.block.Blocks.WITHER_ROSE);
        var skeletons = all("minecraft:wither_skeleton").stream().filter(e -> e.distanceToSqr(520.5, 64, -500.5) < 1).toList();
        skeletons.forEach(net.minecraft.world.entity.Entity::discard);
        run("place minecraft:air 520 64 -501");
        overlord.hurt(overlord.damageSources().generic(), 1000);
        overlord.stopSeenByPlayer(host.player());
        java.util.List.of(overlord, cow).forEach(net.minecraft.world.entity.Entity::discard);
        // Exactly 10 health healed and a single wither skeleton where the cow was.
        assertTrue(healed == 10 && rose && skeletons.size() == 1, "healed " + healed + ", rose " + rose + ", " + skeletons);
    }

    @Test
    void aVillagerKilledByAShadowApostleRisesAsOneApostle() {
        run("as Dev", "/summon minecraft:villager 540.5 64 -540.5", "/summon netherarmy:shadow_apostle 542.5 64 -540.5");
        net.minecraft.world.entity.Mob apostle = last("netherarmy:shadow_apostle");
        net.minecraft.world.entity.LivingEntity villager = last("minecraft:villager");
        // The hit counts as the apostle's kill.
        villager.hurt(villager.damageSources().mobAttack(apostle), 100);
        // The villager's spot must now hold exactly one other entity, the risen apostle.
        var risen = server.overworld().getAllEntities().stream().filter(e -> e.distanceToSqr(540.5, 64, -540.5) < 1 && e != villager).toList();
        clear(540.5, -540.5);
        assertTrue(!villager.isAlive() && risen.size() == 1 && risen.get(0) instanceof ShadowApostle, risen.toString());
    }
    @Test
    void anOverlordInPhaseThreeSendsThePlayersArrowBackUnhurt() {
        run("as Dev", "/summon netherarmy:overlord_wither 563.5 64 -560.5");
        OverlordWitherBoss overlord = last("netherarmy:overlord_wither");
        // Phase three, entered through 450 damage.
        overlord.hurt(plain(), 450);
        float health = overlord.getHealth();
        var arrow = new net.minecraft.world.entity.projectile.Arrow(server.overworld(), host.player());
        // Fired east at 1.5 from 3 blocks before the Overlord.
        arrow.setPos(560.5, 66, -560.5);
        arrow.shoot(1, 0, 0, 1.5F, 0);
        server.overworld().addFreshEntity(arrow);
        // Ticks until the arrow's X motion is no longer positive, up to 10.
        for (int i = 0; i < 10 && arrow.getDeltaMovement().x > 0; i++) run("tick 1");
        double back = arrow.getDeltaMovement().x;
        float after = overlord.getHealth();
        overlord.hurt(overlord.damageSources().generic(), 1000);
        overlord.stopSeenByPlayer(host.player());
        clear(563.5, -560.5);
        // The arrow heads back west and the Overlord has lost no health.
        assertTrue(back < 0 && after >= health, "dx " + back + ", health " + health + " then " + after);
    }
    @Test
    void aHurtWitherSkeletonsNeighbourTakesTheAttacker() {
        run("as Dev", "/summon minecraft:wither_skeleton 580.5 64 -580.5", "/summon minecraft:wither_skeleton 583.5 64 -580.5", "/summon minecraft:cow 580.5 64 -583.5");
        // 16 is 4 squared around the midpoint between the two skeletons; the first in the list is
        // the one hurt and the second is the neighbour.
        var skeletons = all("minecraft:wither_skeleton").stream().filter(e -> e.distanceToSqr(581.5, 64, -580.5) < 16).toList();
        net.minecraft.world.entity.LivingEntity cow = last("minecraft:cow");
        // The cow is the attacker of this 1-damage hit.
        skeletons.get(0).hurt(cow.damageSources().mobAttack(cow), 1);
        var target = ((net.minecraft.world.entity.Mob) skeletons.get(1)).getTarget();
        clear(581.5, -580.5);
        // The unhurt neighbour must take the cow as its target.
        assertEquals(cow, target);
    }
    @Test
    void aBerserkerJoiningAfterDayThirtyWearsCrystal() {
        long time = server.overworld().getDayTime();
        // 31 × 24000 is day 31; the time is set back right after the summon so only the
        // berserker's spawn sees it.
        server.overworld().setDayTime(31 * 24000L);
        run("as Dev", "/summon netherarmy:berserker 600.5 64 -600.5");
        server.overworld().setDayTime(time);
        net.minecraft.world.entity.LivingEntity berserker = last("netherarmy:berserker");
        var chest = berserker.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.CHEST);
        clear(600.5, -600.5);
        // Its chest slot must hold an enchanted crystal chestplate.
        assertTrue(chest.is(GeneratedMod.NETHER_CRYSTAL_CHESTPLATE.get()) && chest.isEnchanted(), chest.toString());
    }
    @Test
    void boneMealIsUsedOnASkeletonHorseUntilItIsTamed() {
        run("as Dev", "/summon minecraft:skeleton_horse 620.5 64 -620.5", "goto 620.5 64 -618.5", "give minecraft:bone_meal 64");
        net.minecraft.world.entity.animal.horse.SkeletonHorse horse = last("minecraft:skeleton_horse");
        // Uses bone meal up to 40 times, stopping once the horse is tamed.
        for (int i = 0; i < 40 && !horse.isTamed(); i++) run("use entity minecraft:skeleton_horse");
        // Bone meal used is 64 minus what is left in the hand.
        int used = 64 - host.player().getMainHandItem().getCount();
        clear(620.5, -620.5);
        run("goto 0 64 0");
        assertTrue(horse.isTamed() && used >= 1 && used <= 40, "used " + used);
    }
    @Test
    void aWitherSkeletonsDeathRaisesAGhostAtTimes() {
        run("as Dev");
        // Summons and kills a wither skeleton up to 200 times until one ghost appears.
        for (int i = 0; i < 200 && all("netherarmy:wither_ghost").isEmpty(); i++) {
            run("/summon minecraft:wither_skeleton 640.5 64 -640.5");
            net.minecraft.world.entity.LivingEntity skeleton = last("minecraft:wither_skeleton");
            skeleton.hurt(skeleton.damageSources().generic(), 1000);
            skeleton.discard();
        }
        var ghosts = all("netherarmy:wither_ghost");
        clear(640.5, -640.5);
        // Exactly one ghost, within 1 block of the death spot.
        assertTrue(ghosts.size() == 1 && ghosts.get(0).distanceToSqr(640.5, 64, -640.5) < 1, ghosts.toString());
    }
    @Test
    void motionIsClampedToSixtyFourAndNaNDamageIsCancelled() {
        run("as Dev", "/summon minecraft:pig 680.5 64 -680.5");
        net.minecraft.world.entity.LivingEntity pig = last("minecraft:pig");
        pig.setDeltaMovement(0, 1000, 0);
        // One tick after an upward motion of 1000, its length must be at most 64.
        run("tick 1");
        double speed = pig.getDeltaMovement().length();
        // NaN damage must be refused and must leave health at max.
        boolean hurt = pig.hurt(pig.damageSources().generic(), Float.NaN);
        float health = pig.getHealth();
        clear(680.5, -680.5);
        pig.discard();
        assertTrue(speed <= 64 && !hurt && health == pig.getMaxHealth(), "speed " + speed + ", health " + health);
    }
    @Test
    void anApostleIsOfTheFactionByTheDataTag() {
        run("as Dev", "/summon netherarmy:shadow_apostle 700.5 64 -700.5", "/summon minecraft:wither_skeleton 702.5 64 -700.5");
        net.minecraft.world.entity.LivingEntity apostle = last("netherarmy:shadow_apostle");
        boolean allied = apostle.isAlliedTo(last("minecraft:wither_skeleton"));
        clear(700.5, -700.5);
        // Allied with the wither skeleton and listed as a member of the faction.
        assertTrue(allied && WitherFactionRoster.isMember(apostle));
    }
    @Test
    void aHuntersThrownTridentCannotBePickedUpAndIsGoneAfterTwoHundredTicks() {
        run("as Dev", "/summon netherarmy:nether_hunter 720.5 64 -720.5", "/summon minecraft:cow 720.5 64 -740.5");
        NetherHunter hunter = last("netherarmy:nether_hunter");
        // A trident in hand makes the ranged attack a throw.
        hunter.setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.TRIDENT));
        hunter.performRangedAttack(sturdyCow(), 1.0F);
        net.minecraft.world.entity.projectile.ThrownTrident trident = last("minecraft:trident");
        run("tick 199");
        // Alive after 199 ticks and never pickable.
        boolean kept = trident.isAlive() && trident.pickup == net.minecraft.world.entity.projectile.AbstractArrow.Pickup.DISALLOWED;
        run("tick 1");
        clear(720.5, -730.5);
        // Gone after the 200th tick.
        assertTrue(kept && !trident.isAlive());
    }
    @Test
    void aPiglinThatSeesABerserkerIsAngryAtIt() {
        run("as Dev", "/summon minecraft:piglin 740.5 64 -740.5", "/summon netherarmy:berserker 744.5 64 -740.5");
        net.minecraft.world.entity.monster.piglin.Piglin piglin = last("minecraft:piglin");
        net.minecraft.world.entity.LivingEntity berserker = last("netherarmy:berserker");
        // Fills the piglin's memory of visible entities directly.
        piglin.getBrain().setMemory(net.minecraft.world.entity.ai.memory.MemoryModuleType.NEAREST_VISIBLE_LIVING_ENTITIES,
            new net.minecraft.world.entity.ai.memory.NearestVisibleLivingEntities(java.util.List.of(berserker))); // what its sensor would see
        run("tick 5");
        var angry = piglin.getBrain().getMemory(net.minecraft.world.entity.ai.memory.MemoryModuleType.ANGRY_AT);
        clear(740.5, -740.5);
        // After five ticks the piglin must be angry at the berserker's UUID.
        assertEquals(java.util.Optional.of(berserker.getUUID()), angry);
    }
    @Test
    void noZombieSpawnsNaturallyInTheNether() {
        String spawn = "";
        run("as Dev", "dimension the_nether");
        // Repeats the spawn attempt, up to 60 times, until the reply ends with a zombie line.
        for (int i = 0; i < 60 && !spawn.endsWith(" minecraft:zombie"); i++) spawn = run("spawnat 760 64 -760");
        clear(760, -760);
        run("dimension overworld");
        // The zombie line must say 0 of 4 spawned.
        assertTrue(spawn.contains(": 0 of 4 minecraft:zombie"), spawn);
    }
    @Test
    void aSnowballHitsAnEmberboneForFourMagic() {
        run("as Dev", "/summon netherarmy:emberbone 780.5 64 -780.5");
        net.minecraft.world.entity.LivingEntity emberbone = last("netherarmy:emberbone");
        var snowball = new net.minecraft.world.entity.projectile.Snowball(server.overworld(), host.player());
        snowball.setPos(777.5, 65, -780.5);
        // Fired east from X 777.5 at speed 1.5 towards the emberbone at 780.5.
        snowball.shoot(1, 0, 0, 1.5F, 0);
        server.overworld().addFreshEntity(snowball);
        // Ticks until the snowball is gone, up to 10.
        for (int i = 0; i < 10 && snowball.isAlive(); i++) run("tick 1");
        float lost = emberbone.getMaxHealth() - emberbone.getHealth();
        var source = emberbone.getLastDamageSource();
        clear(780.5, -780.5);
        // Exactly 4 health lost, and the last damage source must be magic.
        assertTrue(lost == 4 && source.is(net.minecraft.world.damagesource.DamageTypes.MAGIC), "lost " + lost + ", " + source);
    }
    @Test
    void aWitherSkeletonJoiningInLeatherGetsATrimButNotOnCrystal() {
        var skeleton = net.minecraft.world.entity.EntityType.WITHER_SKELETON.create(server.overworld());
        // The gear is set before the skeleton joins the level, so its join handling sees it.
        skeleton.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.LEATHER_CHESTPLATE));
        skeleton.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, new net.minecraft.world.item.ItemStack(GeneratedMod.NETHER_CRYSTAL_HELMET.get()));
        skeleton.setPos(800.5, 64, -800.5);
        server.overworld().addFreshEntity(skeleton);
        var chest = skeleton.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.CHEST);
        var head = skeleton.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.HEAD); // the mod's own armour class: left plain
        skeleton.discard();
        // The leather chestplate gains a trim, and the crystal helmet stays without one.
        assertTrue(chest.has(net.minecraft.core.component.DataComponents.TRIM) && !head.has(net.minecraft.core.component.DataComponents.TRIM), chest + ", " + head);
    }
    @Test
    void aWitherAtHalfHealthCallsAPatrolLedByACourier() {
        // The stone under the courier's expected spot.
        run("as Dev", "place stone 820 63 -821", "/summon minecraft:wither 820.5 64 -820.5");
        net.minecraft.world.entity.LivingEntity wither = last("minecraft:wither");
        // Half of the wither's 600.
        wither.setHealth(300);
        run("tick 1");
        var couriers = all("netherarmy:nether_courier").stream().filter(e -> e.getPersistentData().hasUUID("generated_mod_wither_summoner")
            && e.getPersistentData().getUUID("generated_mod_wither_summoner").equals(wither.getUUID())).toList();
        clear(820.5, -820.5);
        run("place minecraft:air 820 63 -821");
        // Exactly one courier of this wither's, standing on the stone at (820, 64, -821).
        assertTrue(couriers.size() == 1 && couriers.get(0).blockPosition().equals(new net.minecraft.core.BlockPos(820, 64, -821)), couriers.toString());
    }
    @Test
    void theNetherPatrolComesWhenItsCooldownEnds() throws Exception {
        var level = server.overworld();
        // Stone at Y 63 wherever both offsets are at least 24 in size: 25 values per side on each
        // axis, so 50 × 50 = 2500 blocks.
        for (int dx = -48; dx <= 48; dx++) for (int dz = -48; dz <= 48; dz++) // floors on the 24-48 ring
            if (Math.abs(dx) >= 24 && Math.abs(dz) >= 24) level.setBlock(new net.minecraft.core.BlockPos(900 + dx, 63, -900 + dz), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 3);
        var before = new java.util.HashSet<>(level.getAllEntities());
        run("as Dev", "dimension the_nether");
        var was = host.player().position();
        run("goto 900.5 64 -899.5");
        // Reads the spawner's static countdown through reflection, so the test can set it to 0 and
        // put it back afterwards.
        var cooldown = NetherPatrolSpawner.class.getDeclaredField("nextTick");
        cooldown.setAccessible(true);
        int booked = cooldown.getInt(null);
        java.util.function.Supplier<java.util.List<net.minecraft.world.entity.Entity>> couriers = () -> all("netherarmy:nether_courier").stream()
            .filter(e -> e.distanceToSqr(900, 64, -900) < 80 * 80).toList();
        for (int i = 0; i < 200 && couriers.get().isEmpty(); i++) { // a 2 in 5 roll, at a random player
            // Each tick starts with the countdown at 0, so every tick gets a chance to roll.
            cooldown.setInt(null, 0);
            run("tick 1");
        }
        var found = couriers.get();
        // Puts back the booked value, so later tests see the spawner as it was.
        cooldown.setInt(null, booked);
        level.getAllEntities().stream().filter(e -> !before.contains(e) && !(e instanceof net.minecraft.world.entity.player.Player)).toList()
            .forEach(net.minecraft.world.entity.Entity::discard);
        for (int dx = -48; dx <= 48; dx++) for (int dz = -48; dz <= 48; dz++)
            level.setBlock(new net.minecraft.core.BlockPos(900 + dx, 63, -900 + dz), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
        run("goto " + was.x + " " + was.y + " " + was.z, "dimension overworld");
        // Exactly one courier within 80 blocks.
        assertEquals(1, found.size(), found.toString());
    }
    @Test
    void crystalLeggingsEatAGoldenAppleIn17TicksNot32() {
        // Still eating after 16 ticks.
        run("as Dev", "wear legs netherarmy:nether_crystal_leggings", "give minecraft:golden_apple", "use item", "tick 16");
        assertTrue(host.player().isUsingItem());
        run("tick 1");
        // Finished after the 17th tick.
        assertTrue(!host.player().isUsingItem());
        run("wear legs minecraft:air", "give minecraft:air");
    }
    @Test
    void aHorseInCrystalArmourCoolsDownAQuarterLessAfterBreeding() {
        // The first horse is fed a golden apple plain; the second gets crystal armour before its
        // apple.
        run("as Dev", "goto 700.5 64 700.5", "/summon minecraft:horse 702 64 700", "tame minecraft:horse", "give minecraft:golden_apple",
            "use entity minecraft:horse", "/summon minecraft:horse 703 64 700", "tame minecraft:horse", "give netherarmy:nether_crystal_horse_armor",
            "use entity minecraft:horse", "give minecraft:golden_apple", "use entity minecraft:horse");
        var plain = (net.minecraft.world.entity.AgeableMob) all("minecraft:horse").get(0);
        String bred = run("ai minecraft:horse 60"); // the armoured one's breed goal: a foal after 60 steps
        // 4500 is 6000 less a quarter.
        assertTrue(bred.contains("age 4500"), bred); // 6000 a quarter less
        assertEquals(6000, plain.getAge());
        // The two parents plus their foal.
        assertEquals(3, all("minecraft:horse").size());
        clear(700, 700); // the horses and the orb breeding dropped
        run("give minecraft:air", "goto 0 64 0");
    }
    @Test
    void aDrownedStrikesBackByDayAtItsAttackerOnLand() {
        // Joins a second player, sets day, and summons a drowned next to it on land.
        run("join Drew", "as Drew", "/tp 720 64 720", "/time set day", "/summon minecraft:drowned 720 64 721 {}", "tick 5", "attack minecraft:drowned");
        var drew = server.getPlayerList().getPlayerByName("Drew");
        run("ai minecraft:drowned 2"); // its target goal takes Drew; by day on land only this mixin lets it attack
        // The drowned's attack must cost that player health.
        assertTrue(drew.getHealth() < drew.getMaxHealth(), "health " + drew.getHealth());
        all("minecraft:drowned").forEach(net.minecraft.world.entity.Entity::discard);
        // Removes the extra player and acts as before again.
        run("leave Drew", "as Dev");
    }
    @Test
    void aFurnaceBurningACrystalShardKeepsItsTripleSpeedOverASave() {
        var id = net.minecraft.resources.ResourceLocation.withDefaultNamespace("iron_ingot_from_smelting_raw_iron");
        // the game's recipe (the stand-in reads no recipe data)
        server.getRecipeManager().replaceRecipes(java.util.List.of(new net.minecraft.world.item.crafting.RecipeHolder<>(id,
            new net.minecraft.world.item.crafting.SmeltingRecipe(id, "", net.minecraft.world.item.crafting.CookingBookCategory.MISC,
                net.minecraft.world.item.crafting.Ingredient.of(net.minecraft.world.item.Items.RAW_IRON),
                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.IRON_INGOT), 0.7F, 200))));
        // In the furnace menu, slot 30 is the first hotbar slot, the one selected, so each shift
        // moves the item just given into the furnace.
        run("as Dev", "select 0", "place minecraft:furnace 740 64 740", "use block 740 64 740", "give minecraft:raw_iron", "shift 30",
            "give netherarmy:nether_crystal_shard", "shift 30", "tick 10"); // lit on the first tick, then 3 a tick
        String saved = run("reload block 740 64 740");
        // 28 is 1 on the lit tick plus 9 × 3; the shard fuel flag is saved.
        assertTrue(saved.contains("CookTime=28s") && saved.contains("NetherArmyCrystalShardFuel=1b"), saved);
        run("tick 10"); // the shard is burnt up: the saved mark keeps the speed
        saved = run("reload block 740 64 740");
        // 28 + 10 × 3 = 58, still three a tick after the shard has burnt up.
        assertTrue(saved.contains("CookTime=58s"), saved);
        // Empties the recipe list again for later tests.
        server.getRecipeManager().replaceRecipes(java.util.List.of());
        run("screen close", "break 740 64 740");
    }
    @Test
    void aFastCriticalArrowLeavesATrailOfNineSparks() {
        run("as Dev", "/summon minecraft:cow 760 64 760");
        sturdyCow();
        int before = host.player().level().particlesAdded;
        String shot = run("shoot arrow minecraft:cow speed 6 crit"); // vanilla's four crits a tick become ceil(6 / 0.75) + 1 sparks
        // 6 / 0.75 is 8, plus one, gives 9 particles.
        assertEquals(9, host.player().level().particlesAdded - before, shot);
        clear(760, 760);
    }
    @Test
    void aLoyalMachineTakesARebelWitherSkeletonOfTheFaction() {
        run("as Dev", "/summon machinery_legend:emitter 780 64 780", "/summon minecraft:wither_skeleton 780 64 784");
        net.minecraft.world.entity.LivingEntity skeleton = last("minecraft:wither_skeleton");
        // Machinery Legend's rebellion (its hypno brew's): by that mod's own rule a loyal machine leaves a rebel monster be
        skeleton.addEffect(new net.minecraft.world.effect.MobEffectInstance(cn.ixvemex.generated.machinerylegend.GeneratedMod.REBELLION, 600));
        run("tick 5"); // the machine looks for a target each 5 ticks: MachineryLegendCompat lets it take a faction member
        net.minecraft.world.entity.Mob emitter = last("machinery_legend:emitter");
        // The machine must take the rebel skeleton as its target.
        assertEquals(skeleton, emitter.getTarget());
        clear(780, 780);
    }
    @Test
    void locateFortressLooksForTheArmysFortress() {
        String out = run("as Dev", "op 2", "/locate structure minecraft:fortress");
        // The reply must name the army's fortress.
        assertTrue(out.contains("netherarmy:fortress"), out);
    }
    @Test
    void theNetherArmyFlagHalvesTheKnockbackOfItsHit() {
        // The 20 ticks come before the cow is summoned.
        run("as Dev", "tick 20", "goto 140.5 64 -140.5", "/summon minecraft:cow 142 64 -140"); // a cow younger than the world
        net.minecraft.world.entity.LivingEntity cow = sturdyCow();
        run("give netherarmy:nether_army_flag", "attack minecraft:cow");
        cow.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        // Direction -1 on X pushes the cow towards +X; from rest that would be 0.4.
        cow.knockback(0.4, -1.0, 0.0); // the hit's knockback, as the game gives it after the hit
        double pushed = cow.getDeltaMovement().x;
        run("give minecraft:air");
        clear(142, -140);
        // The flag's hit halves it to 0.2.
        assertEquals(0.2, pushed, 1.0E-6);
    }
    @Test
    void aProtectorShieldKnockedOutByAnAxeLetsTheNextHitThrough() {
        run("as Dev", "give minecraft:shield", "/summon minecraft:zombie 162 64 -160");
        net.minecraft.world.entity.player.Player player = host.player();
        // Enchants the held shield with Protector at level 1.
        player.getMainHandItem().enchant(server.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT).getOrThrow(GeneratedMod.PROTECTOR), 1);
        net.minecraft.world.entity.Mob zombie = last("minecraft:zombie");
        zombie.setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.IRON_AXE));
        float before = player.getHealth();
        // The zombie's axe hits first.
        zombie.doHurtTarget(player); // taken by the shield, which the axe knocks out
        boolean knockedOut = player.getCooldowns().isOnCooldown(net.minecraft.world.item.Items.SHIELD);
        float afterFirst = player.getHealth();
        // The second hit meets the shield on cooldown.
        zombie.doHurtTarget(player);
        float afterSecond = player.getHealth();
        // Clears the cooldown and restores health before the assert.
        player.getCooldowns().removeCooldown(net.minecraft.world.item.Items.SHIELD);
        player.setHealth(player.getMaxHealth());
        run("give minecraft:air");
        clear(162, -160);
        // The first hit left health unchanged and put the shield on cooldown; the second hit cost
        // health.
        assertTrue(knockedOut && afterFirst == before && afterSecond < before, before + " " + afterFirst + " " + afterSecond);
    }
}
