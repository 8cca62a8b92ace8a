/*
 * Drives the eschaton dragon mod through one shared Host console and checks its results: its
 * skills, passives, curios gear, HUD, screens and commands, read back from entity health, effects,
 * attributes, essence and the console's replies. The Host is started once for the class, so the
 * world, the players that have joined and switches such as tooltip style or re-genesis mode carry
 * over from one test to the next. Before each test, reset sets Dev back to survival with an empty
 * inventory, no effects and full health at the origin, and removes every non-player entity within
 * 128 blocks. The helpers keep the tests short: run joins a command's reply lines, last picks the
 * final entity of a class near the current player, and alex reuses or joins the second player.
 * Many tests undo worn curios, modes or dimensions in finally blocks, so a failing assertion does
 * not spoil later tests.
 */
package cn.ixvemex.generated.eschatondragon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of the eschaton dragon mod, driven from the console as a player would. */
class EschatonDragonTest {
    /**
     * Shared by every test: players, worn curios, config switches and world changes one test makes
     * are still there for the next unless that test, or reset, undoes them.
     */
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        // JUnit creates the static temp directory once for the class and deletes it afterwards;
        // the flag is passed to Host.start as it stands.
        host = Host.start(dir, true);
    }

    /**
     * The order matters: the console must speak as Dev before /gamemode acts on him, and the
     * entity sweep comes after the ticks, so anything those ticks spawn or drop is removed as
     * well.
     */
    @BeforeEach
    void reset() {
        // An earlier test may have left the console speaking as Alex, Mia or another joined
        // player.
        run("as Dev");
        run("/gamemode survival");
        host.player().getInventory().clearContent();
        host.player().removeAllEffects();
        host.player().setHealth(host.player().getMaxHealth());
        // Gives timers an earlier test started 25 server ticks to run before the sweep and the
        // move back to the origin.
        run("tick 25");
        // what an earlier test left in the world goes
        level().getEntities((Entity) null, host.player().getBoundingBox().inflate(128), e -> !(e instanceof net.minecraft.world.entity.player.Player))
            .forEach(Entity::discard);
        // Tests summon mobs at fixed points such as 0 64 2 or 0 64 15 and rely on Dev standing
        // here to get the distances in their comments.
        run("goto 0 64 0");
    }

    /**
     * Sends one console line and joins the reply lines with newlines; a command that answers
     * nothing gives an empty string, which the black hole test reads as a refused cast.
     */
    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    /**
     * The current player's level, so entity queries search that player's dimension; after
     * "dimension the_end" this is the End.
     */
    static ServerLevel level() {
        return host.player().serverLevel();
    }

    /**
     * The tests read the last entity of the class within 64 blocks as the mob they have just
     * summoned; if there is none, get(-1) throws IndexOutOfBoundsException.
     */
    static <T extends Entity> T last(Class<T> type) {
        java.util.List<T> all = level().getEntitiesOfClass(type, host.player().getBoundingBox().inflate(64));
        return all.get(all.size() - 1);
    }

    /**
     * Follows the console's current speaker, as the blocking test shows with "as Blocker"; tests
     * therefore switch back "as Dev" before reading Dev's state, or keep the player in a local
     * first.
     */
    static ServerPlayer dev() {
        return host.player();
    }

    /** The Alex the console finds by name (the one an earlier test let join), else a new one. */
    static ServerPlayer alex() {
        // getPlayerByName returns null when no one has that name, and only then does a new Alex
        // join; callers then run "as Dev" before giving Dev's own commands.
        ServerPlayer alex = host.server().getPlayerList().getPlayerByName("Alex");
        return alex != null ? alex : host.join("Alex");
    }

    @Test
    void tabListsTheItemsButTheGrowthOnes() {
        // Tab completion on the creative tab's id answers with a header, then ": ", then the item
        // ids separated by ", ".
        String tab = run("tab eschaton_dragon:eschaton_dragon");
        assertTrue(tab.contains(": eschaton_dragon:genesis_heart, eschaton_dragon:immortal_rune"), tab);
        // Splitting on ", " gives one piece per item, with the header stuck to the first one: 54
        // pieces means 54 items.
        assertEquals(54, tab.split(", ").length, tab);
        // Items whose ids contain growth_ must be kept out of the tab's list.
        assertFalse(tab.contains("growth_"), tab);
    }

    @Test
    void chestsGetTheirExtraPool() {
        // The pools' string form is searched as text, so the check holds whatever order the mod's
        // pool takes among the vanilla ones.
        String pools = String.valueOf(host.server().getLootData().getLootTable(ResourceLocation.withDefaultNamespace("chests/ancient_city")).pools());
        assertTrue(pools.contains("eschaton_dragon:immortal_rune"), pools);
        pools = String.valueOf(host.server().getLootData().getLootTable(ResourceLocation.withDefaultNamespace("chests/simple_dungeon")).pools());
        // In the dungeon chest, the mod's pool must carry the dusty gem with a random chance of
        // 0.2.
        assertTrue(pools.contains("chance 0.2]: eschaton_dragon:dusty_gem"), pools);
    }

    @Test
    void manaSetsTheHoldersEssence() {
        // The essence commands act on the player holding the greatsword, so each essence test
        // gives one first.
        run("give eschaton_dragon:abyssal_greatsword");
        // The reply is the translation key with its argument in brackets, as the host prints
        // untranslated components.
        assertTrue(run("/eschaton_skill mana 50").contains("eschaton_dragon.command.mana.set[50]"));
        assertEquals(50.0F, EschatonMana.get(dev()), 0.5F);
        // Without a passive that raises it, the maximum is 100; the flow test shows it at 300.
        assertEquals(100.0F, EschatonMana.getMax(dev()), 0.01F);
    }

    @Test
    void blackHolePullsAndHitsEveryTenTicks() {
        // Fifteen blocks along z from Dev, inside the hole's pull.
        run("/summon minecraft:zombie 0 64 15");
        Zombie zombie = last(Zombie.class);
        // without Dragon Survival its mana counts as covering the cost: the cast is free
        run("/eschaton_skill black_hole");
        // Exactly one black hole exists after the cast, so a stray second one from this cast would
        // fail here.
        assertEquals(1, level().getEntities(GeneratedMod.BLACK_HOLE.get(), e -> true).size());
        // Ten ticks is one hit interval, so the zombie has taken exactly one hit: 20 - 6 - 0.12 =
        // 13.88.
        run("tick 10");
        // 6 black hole damage and 0.6% of its 20 max health as true damage
        assertEquals(13.88F, zombie.getHealth(), 0.01F);
        // the repeat guard blocks a second cast within 20 ticks
        assertTrue(run("/eschaton_skill black_hole").isEmpty());
        // The refused second cast leaves the first hole as the only one.
        assertEquals(1, level().getEntities(GeneratedMod.BLACK_HOLE.get(), e -> true).size());
    }

    @Test
    void fireFliesToAMobAndBurnsAroundIt() {
        // Eight blocks out, where the fire flies to after it is cast.
        run("/summon minecraft:zombie 0 64 8");
        Zombie zombie = last(Zombie.class);
        run("/eschaton_skill fire");
        run("tick 12");
        // The fire entity is matched by its block z of 8, where the zombie stands, which shows it
        // travelled to the mob rather than bursting at Dev.
        assertEquals(1, level().getEntities(GeneratedMod.ESCHATON_FIRE.get(), e -> e.blockPosition().getZ() == 8).size());
        // Twelve ticks of burning must have done some damage, but less than 3 health.
        assertTrue(zombie.getHealth() < 20.0F && zombie.getHealth() > 17.0F, "" + zombie.getHealth());
    }

    @Test
    void theFoldClosesWithAShockwave() {
        run("/summon minecraft:zombie 0 64 8");
        Zombie zombie = last(Zombie.class);
        // fold_tick opens the fold and fold_finish closes it; the zombie's health goes from 20 to
        // 15, the shockwave's 5.
        run("/eschaton_skill fold_tick");
        assertEquals(1, level().getEntities(GeneratedMod.SPACE_FOLD.get(), e -> true).size());
        run("/eschaton_skill fold_finish");
        // 12 blocks from the fold: out of its 10-block reach, inside the shockwave's 40
        assertEquals(15.0F, zombie.getHealth(), 0.01F);
    }

    @Test
    void theFoldKeepsAMobInsideFrozenTickAfterTick() {
        // Twenty blocks out, inside the fold's reach, unlike the shockwave test's zombie.
        run("/summon minecraft:zombie 0 64 20");
        Zombie zombie = last(Zombie.class);
        run("/eschaton_skill fold_tick");
        for (int i = 0; i < 3; i++) {
            // Each tick is checked on its own, so a freeze that held only on the first tick after
            // the fold opens would fail.
            run("tick");
            assertTrue(zombie.isNoAi(), "tick " + i);
        }
    }

    @Test
    void wardRevivesOnceThenCoolsDown() {
        // The first warded death is turned into a revive at full health, with no respawn needed.
        run("/eschaton_passive ward");
        run("die");
        assertTrue(dev().isAlive());
        assertEquals(dev().getMaxHealth(), dev().getHealth(), 0.01F);
        // Waits past the revive's 600-tick window; the ward is given again because its effects
        // lapse within a few ticks, as the max-health test shows.
        run("tick 600");
        run("/eschaton_passive ward");
        run("die");
        // The second death comes while the revive is still cooling down, so it is a real death.
        assertFalse(dev().isAlive());
        // Respawn brings Dev back alive, since reset only sets health and cannot revive a dead
        // player.
        run("respawn");
    }

    @Test
    void theRevivesWindowKeepsOffHitsUntilItEnds() {
        run("/eschaton_passive ward");
        run("die");
        // Inside the revive's window a 10-block fall does nothing, leaving the full 20.
        run("fall 10");
        assertEquals(20.0F, dev().getHealth(), 0.01F);
        run("tick 600");
        run("fall 10");
        // After the window a 10-block fall costs the usual 10 - 3 = 7, so 20 - 7 = 13.
        assertEquals(13.0F, dev().getHealth(), 0.01F);
        // a warded death while the revive cools down, respawned: the revive is ready again
        run("/eschaton_passive ward");
        run("die");
        run("respawn");
    }

    @Test
    void erosionRaisesTheHitsTaken() {
        // Erosion at amplifier 1 for 10 seconds, given to the current speaker, Dev.
        run("effect eschaton_dragon:erosion 10 1");
        run("join Alex");
        run("as Alex");
        run("as Dev");
        // Health is read "as Dev", and the hit is given "as Alex", so the difference is exactly
        // what one bare hand hit cost Dev.
        float health = dev().getHealth();
        run("as Alex");
        run("attack Dev");
        run("as Dev");
        float taken = health - dev().getHealth();
        // A bare hand hit of 1 is raised by erosion to 1.4.
        assertEquals(1.4F, taken, 0.01F);
    }

    @Test
    void phantomClawStrikesTheHitAgainTenTicksLater() {
        run("give eschaton_dragon:abyssal_greatsword");
        // 100 essence is exactly the claw's cost here: 0 is left afterwards.
        run("/eschaton_skill mana 100");
        run("/eschaton_skill phantom_claw");
        // the claw follows a bare-handed hit
        run("select 1");
        // The tolerance of 0.5 lets essence regained during the commands pass.
        assertEquals(0.0F, EschatonMana.get(dev()), 0.5F);
        assertTrue(dev().hasEffect(GeneratedMod.PHANTOM_CLAW));
        ServerPlayer alex = alex();
        run("as Dev");
        // Alex's health is read after Alex joins or is found, and before Dev's hit, so full -
        // health is only this test's damage.
        float full = alex.getHealth();
        run("attack Alex");
        float hit = full - alex.getHealth();
        run("tick 10");
        // After the 10-tick wait the claw has struck again for 0.8 of the first hit, for 1.8 times
        // the hit in all.
        assertEquals(hit * 1.8F, full - alex.getHealth(), 0.01F);
        // Alex stays joined for later tests, so his health is set back to full.
        alex.setHealth(alex.getMaxHealth());
    }

    @Test
    void planeShiftTakesTenHitsAndTheEleventhLands() {
        ServerPlayer dev = dev();
        run("give eschaton_dragon:abyssal_greatsword");
        run("/eschaton_skill mana 100");
        // The start message carries the shield's count of 10 hits.
        assertTrue(run("/eschaton_skill plane_shift").contains("eschaton_dragon.plane_shift.start[10]"));
        assertTrue(dev.isInvisible() && dev.getAbilities().flying && dev.hasEffect(GeneratedMod.PLANE_SHIFT));
        run("join Alex");
        run("as Alex");
        // The player object is kept in dev, since dev() would now give Alex.
        float health = dev.getHealth();
        String said = "";
        // Each hit is followed by 10 ticks, and the replies are gathered to show why an assertion
        // failed.
        for (int i = 0; i < 10; i++) {
            said += run("attack Dev") + "\n";
            run("tick 10");
        }
        // None of the ten hits has cost Dev any health.
        assertEquals(health, dev.getHealth(), 0.01F, said);
        assertTrue(said.contains("eschaton_dragon.plane_shift.shield.broken"), said);
        // The eleventh hit lands and ends the shift, which makes Dev visible and stops the flight.
        assertTrue(run("attack Dev").contains("eschaton_dragon.plane_shift.end.break"));
        assertTrue(dev.getHealth() < health);
        assertFalse(dev.isInvisible() || dev.getAbilities().flying);
    }

    @Test
    void killInDivineDescentTakesATenthInstead() {
        run("give eschaton_dragon:abyssal_greatsword");
        run("/eschaton_skill divine_descent");
        assertTrue(DivineDescent.isActive(dev()));
        // /kill does not kill during the descent: 20 - 20/10 = 18 remains.
        run("/kill");
        assertTrue(dev().isAlive());
        assertEquals(18.0F, dev().getHealth(), 0.01F);
        // Leaving and joining again ends the descent, so later tests start without it.
        run("leave");
        run("join Dev");
        assertFalse(DivineDescent.isActive(dev()));
    }

    @Test
    void milkKeepsTheHealingBlock() {
        // Blocks healing for 200 ticks, applied straight to Dev without a command.
        HealingBlock.apply(dev(), 200);
        run("give minecraft:milk_bucket");
        // Drinking the milk would usually clear every effect; 40 ticks later the block is still
        // there.
        run("use item");
        run("tick 40");
        assertTrue(dev().hasEffect(GeneratedMod.HEALING_BLOCK));
        dev().setHealth(10.0F);
        // A heal of 5 from 10 is blocked, so health stays at 10.
        dev().heal(5.0F);
        assertEquals(10.0F, dev().getHealth(), 0.01F);
    }

    @Test
    void tenacityRingWornThroughCuriosAddsHealth() {
        // Puts the ring straight into the curios ring slot; the maximum goes from 20 to 24.
        run("curio ring eschaton_dragon:tenacity_ring");
        assertEquals(24.0F, dev().getMaxHealth(), 0.01F);
        // Air empties the slot, and the bonus goes with the ring.
        run("curio ring minecraft:air");
        assertEquals(20.0F, dev().getMaxHealth(), 0.01F);
    }

    @Test
    void theManaBarShowsTheHoldersEssence() {
        run("give eschaton_dragon:abyssal_greatsword");
        run("/eschaton_skill mana 40");
        // Two ticks let the essence value reach the client before the HUD is drawn.
        run("tick 2");
        String hud = run("hud");
        // The bar's text carries the current and maximum essence: 40 of 100.
        assertTrue(hud.contains("eschaton_dragon.mana.hud[40, 100]"), hud);
    }

    @Test
    void theGenesisHeartUnlocksReGenesisOnce() {
        // Two hearts in one stack, so the second use can show that nothing is used up once the
        // unlock is done.
        run("give eschaton_dragon:genesis_heart 2");
        assertFalse(EschatonCurses.isReGenesisUnlocked(dev()));
        run("use item");
        assertTrue(EschatonCurses.isReGenesisUnlocked(dev()));
        assertEquals(1, dev().getMainHandItem().getCount());
        run("use item");
        // The second use finds the unlock already done and leaves the last heart in hand.
        assertEquals(1, dev().getMainHandItem().getCount());
    }

    @Test
    void humanSoulGivesSightAndFlightUntilTakenOff() {
        run("curio charm eschaton_dragon:human_soul");
        // One tick lets the worn charm's effects arrive: night vision, flight allowed, max health
        // 20 + 10 = 30.
        run("tick 1");
        assertTrue(dev().hasEffect(net.minecraft.world.effect.MobEffects.NIGHT_VISION));
        assertTrue(dev().getAbilities().mayfly);
        assertEquals(30.0F, dev().getMaxHealth(), 0.01F);
        run("curio charm minecraft:air");
        // Taking the charm off takes back both the flight and the bonus health.
        assertFalse(dev().getAbilities().mayfly);
        assertEquals(20.0F, dev().getMaxHealth(), 0.01F);
    }

    @Test
    void aReversalWornAddsASlotOfItsType() {
        // The ring slot handler is fetched once and read again after each change; it throws if no
        // ring slot type exists.
        var rings = standin.curios.CuriosInventory.of(dev()).getStacksHandler("ring").orElseThrow().getStacks();
        assertEquals(1, rings.getSlots());
        run("curio ring eschaton_dragon:life_reversal");
        // Wearing the reversal in the ring slot adds a second ring slot.
        assertEquals(2, rings.getSlots());
        run("curio ring minecraft:air");
        assertEquals(1, rings.getSlots());
    }

    @Test
    void aGhastKilledInTheOverworldDropsAPureTear() {
        run("/summon minecraft:ghast 0 64 5");
        // Damage of 100 from a player attack kills the ghast at once, so its drops come from a
        // player kill in the overworld.
        last(net.minecraft.world.entity.monster.Ghast.class).hurt(level().damageSources().playerAttack(dev()), 100.0F);
        // The search box is 16 blocks around Dev, which covers the ghast at z 5.
        assertTrue(level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, dev().getBoundingBox().inflate(16))
            .stream().anyMatch(item -> item.getItem().is(GeneratedMod.PURE_TEAR.get())));
    }

    @Test
    void reGenesisModeIsSetAndReported() {
        // The reply carries the mode's description key nested inside the self message.
        assertTrue(run("/eschaton_skill re_genesis_mode strong").contains("re_genesis_mode.self[eschaton_dragon.command.re_genesis_mode.desc.strong]"));
        // Without an argument the command reports the mode that is set.
        assertTrue(run("/eschaton_skill re_genesis_mode").contains("desc.strong"));
        // Set back to normal, since the mode lasts and later tests count normal-mode damage.
        run("/eschaton_skill re_genesis_mode normal");
        assertTrue(run("/eschaton_skill re_genesis_mode").contains("desc.normal"));
    }

    @Test
    void breathBurnsAndErodesWhatItMeets() {
        // beside the beam's axis, inside its radius (a mob the beam meets head-on only bends it)
        run("/summon minecraft:zombie 1 64 6");
        Zombie zombie = last(Zombie.class);
        // One beam tick: 20 - 4 - 0.16 = 15.84.
        run("/eschaton_skill breath_tick");
        // 4 breath damage and 0.8% of 20 as true damage, fire and one erosion stack
        assertEquals(15.84F, zombie.getHealth(), 0.01F);
        // The same tick also sets the zombie alight and adds an erosion stack.
        assertTrue(zombie.isOnFire() && zombie.hasEffect(GeneratedMod.EROSION));
    }

    @Test
    void reGenesisFieldStaysWhileChargedAndTheDomainHitsOthers() {
        run("/summon minecraft:zombie 0 64 10");
        Zombie zombie = last(Zombie.class);
        run("give eschaton_dragon:abyssal_greatsword");
        run("/eschaton_skill mana 100");
        // The charge takes essence from the greatsword holder's 100 and puts up the field.
        run("/eschaton_skill re_genesis_charge");
        assertEquals(1, level().getEntities(GeneratedMod.RE_GENESIS_FIELD.get(), e -> true).size());
        // Each pass runs the skill's tick and then a game tick, 20 times in all.
        for (int i = 0; i < 20; i++) {
            run("/eschaton_skill re_genesis_tick");
            run("tick");
        }
        // 20 ticks at 1.5 essence (and 0.05 back a tick); one normal-mode hit: 6 + 1% of 20
        assertEquals(71.0F, EschatonMana.get(dev()), 0.6F);
        // The zombie 10 blocks away took one hit: 20 - 6 - 0.2 = 13.8.
        assertEquals(13.8F, zombie.getHealth(), 0.01F);
        assertTrue(zombie.hasEffect(GeneratedMod.HEALING_BLOCK) && dev().hasEffect(net.minecraft.world.effect.MobEffects.REGENERATION));
        // With no more re_genesis_tick the field is gone within 5 ticks.
        run("tick 5");
        assertTrue(level().getEntities(GeneratedMod.RE_GENESIS_FIELD.get(), e -> true).isEmpty());
    }

    @Test
    void theWardsCursesHalveHealthWhileItLasts() {
        // One tick after the ward, the curses halve max health from 20 to 10.
        run("/eschaton_passive ward");
        run("tick");
        assertEquals(10.0F, dev().getMaxHealth(), 0.01F);
        // Without the ward given again, the curses lapse within 5 more ticks and max health is 20
        // again.
        run("tick 5");
        assertEquals(20.0F, dev().getMaxHealth(), 0.01F);
    }

    @Test
    void decayWearsTheHeldItem() {
        run("give minecraft:iron_sword");
        run("/eschaton_penalty decay");
        // The decay penalty adds 1 to the held item's damage value.
        assertEquals(1, dev().getMainHandItem().getDamageValue());
    }

    @Test
    void caveDelverRingKeepsNightVision() {
        run("curio ring eschaton_dragon:cave_delver_ring");
        // One tick lets the worn ring give its night vision.
        run("tick");
        assertTrue(dev().hasEffect(net.minecraft.world.effect.MobEffects.NIGHT_VISION));
        // The slot is emptied so later tests do not start with night vision.
        run("curio ring minecraft:air");
    }

    @Test
    void theWheelPicksTheBubbleAndTheCastKeyCastsIt() {
        run("give eschaton_dragon:abyssal_greatsword");
        run("/eschaton_skill mana 100");
        run("/summon minecraft:zombie 0 64 4");
        // Holds the wheel key for 2 ticks, which opens the wheel with the bubble in slot 0.
        run("hold key.eschaton_dragon.skill_wheel 2");
        assertTrue(EschatonSkillWheel.isOpen());
        assertEquals("eschaton_dragon.wheel.spell.abyssal_bubble", EschatonSkillWheel.slotName(0));
        // A pointer at 213, 60 on the open wheel picks the bubble; letting the key go then closes
        // the wheel with that choice kept.
        run("screen 213 60");
        run("hold none");
        run("key key.eschaton_dragon.skill_cast");
        // Five ticks into the cast, the client's cast bar is running.
        run("tick 5");
        // the client's cast bar counts down between the server's updates
        assertTrue(EschatonSpellCastSync.active());
        run("tick 20");
        // The bubble's cost is 80, as the greatsword's tooltip shows: 100 - 80 = 20.
        assertEquals(20.0F, EschatonMana.get(dev()), 0.5F);
        // The cast makes one water orb.
        assertEquals(1, level().getEntities(GeneratedMod.WATER_ORB.get(), e -> true).size());
    }

    @Test
    void theSpearIsThrownOnRelease() {
        run("give eschaton_dragon:hoggeni_spear");
        run("use item");
        // The spear is held for 12 ticks before it is let go.
        run("tick 12");
        run("release");
        assertEquals(1, level().getEntities(GeneratedMod.HOGGENI_SPEAR_ENTITY.get(), e -> true).size());
        // The stack still in hand records Dev's UUID as its owner.
        assertEquals(dev().getStringUUID(), EschatonSpearItem.ownerId(dev().getMainHandItem()));
    }

    @Test
    void sayingHelloInTheEndEndsTheDragonFight() {
        // The finally block takes Dev back to the overworld, since every later test expects it.
        run("dimension the_end");
        try {
            // the fight makes its dragon after 1200 ticks without one
            run("tick 1200");
            // Twenty blocks from the End's centre.
            run("goto 0 64 20");
            // The ward is given before the greeting so that Dev counts as warded, and again each
            // tick in the loop so it does not lapse.
            run("/eschaton_passive ward");
            assertTrue(run("say hello").contains("..."));
            // Up to 420 ticks, stopping as soon as the fight records its dragon as killed.
            for (int i = 0; i < 420 && !level().getDragonFight().hasPreviouslyKilledDragon(); i++) {
                run("/eschaton_passive ward");
                run("tick");
            }
            assertTrue(level().getDragonFight().hasPreviouslyKilledDragon());
            // The null item must lie in a small box around 0, 100, 0, above the End's centre.
            assertTrue(level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new net.minecraft.world.phys.AABB(-2, 98, -2, 2, 102, 2))
                .stream().anyMatch(item -> item.getItem().is(GeneratedMod.NULL_ITEM.get())));
        } finally {
            run("dimension overworld");
        }
    }

    @Test
    void theKeysOpenTheRenderAndHudScreens() {
        // Each key opens its screen, and the screen command prints its contents.
        run("key key.eschaton_dragon.render_settings");
        String screen = run("screen");
        assertTrue(screen.contains("eschaton_dragon.render_settings.effect.BREATH"), screen);
        run("screen close");
        run("key key.eschaton_dragon.hud_editor");
        screen = run("screen");
        // The HUD editor's screen has a save widget.
        assertTrue(screen.contains("eschaton_dragon.hud_editor.save"), screen);
        // Closed so that later key presses do not go to this screen.
        run("screen close");
    }

    @Test
    void theCranesShadowComesForAHundredEssence() {
        run("curio necklace eschaton_dragon:warrior_soul_crane");
        try {
            // One tick lets the worn crane's forms take effect before the cast request is sent.
            run("tick");
            run("/eschaton_skill mana 150");
            // Request 2, sent as the client would send it, summons the shadow.
            run("payload cn.ixvemex.generated.eschatondragon.EschatonSpellCastRequest 2");
            // twice the owner's max health
            assertEquals(40.0F, last(WarriorShadowEntity.class).getMaxHealth(), 0.01F);
            // The shadow costs 100 of 150 essence, leaving 50.
            assertEquals(50.0F, EschatonMana.get(dev()), 0.5F);
        } finally {
            run("curio necklace minecraft:air");
        }
    }

    @Test
    void jeiPagesGoToTheItems() {
        java.util.List<String> pages = new java.util.ArrayList<>();
        // A registration that only records info pages: recipes and typed ingredient info are
        // dropped, and the ingredient manager is null, so the plugin must not ask for it here.
        new EschatonJeiPlugin().registerRecipes(new mezz.jei.api.registration.IRecipeRegistration() {
            public mezz.jei.api.runtime.IIngredientManager getIngredientManager() { return null; }
            public <T> void addRecipes(mezz.jei.api.recipe.RecipeType<T> type, java.util.List<T> recipes) { }
            public <T> void addIngredientInfo(T ingredient, mezz.jei.api.ingredients.IIngredientType<T> type, net.minecraft.network.chat.Component... lines) { }
            public void addIngredientInfo(net.minecraft.world.level.ItemLike item, net.minecraft.network.chat.Component... lines) {
                // Each page is recorded as the item and its lines, in the order the plugin
                // registers them.
                pages.add(item.asItem() + " " + java.util.Arrays.toString(lines));
            }
        });
        // Fifteen pages, the first one the dusty gem's.
        assertEquals(15, pages.size(), "" + pages);
        assertTrue(pages.get(0).contains("eschaton_dragon.jei.dusty_gem.0"), "" + pages);
    }

    @Test
    void etipSwitchesTheFancyTooltips() {
        // Turning the fancy tooltips off also changes the config value.
        assertTrue(run("/etip off").contains("eschaton_dragon.tooltip.title.off"));
        assertFalse(ModConfig.isFancyTooltip());
        // With no argument the command turns them back on, which later tests expect.
        assertTrue(run("/etip").contains("eschaton_dragon.tooltip.title.on"));
    }

    @Test
    void theWardWindowCountsDownOnTheClient() {
        // Forty ticks of invincibility, granted straight to Dev.
        EschatonPassives.grantInvincibility(dev(), 40, "test");
        run("tick");
        // One server tick sends the window to the client, where more than 30 ticks remain.
        int first = EschatonWardSync.remainingTicks();
        assertTrue(first > 30, "" + first);
        // five client ticks, the server standing still
        run("hold none 5");
        assertTrue(EschatonWardSync.remainingTicks() < first);
        assertTrue(run("hud").contains("eschaton_dragon.status.ward"));
        // Lets the window run out so later tests can hurt Dev.
        run("tick 40");
    }

    @Test
    void theWardsCursesRefuseRidingAndPickupUnlessSneaking() {
        run("/summon minecraft:pig 0 64 2");
        // A stone item with no pickup delay, put right at Dev's feet.
        var stone = new net.minecraft.world.entity.item.ItemEntity(level(), 0, 64, 0, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.STONE));
        stone.setNoPickUpDelay();
        level().addFreshEntity(stone);
        run("/eschaton_passive ward");
        // The ward's curses refuse riding the pig two blocks away.
        assertTrue(run("ride pig").contains("could not ride"));
        assertTrue(run("pickup").contains("picks up 0 items"));
        run("sneak on");
        // Sneaking lets the pickup through: 1 item.
        assertTrue(run("pickup").contains("picks up 1 items"));
        // Sneaking is turned off so later tests do not start sneaking.
        run("sneak off");
    }

    @Test
    void theExpulsionOrderAngersNeutralMobsUntilItLapses() {
        // Ten blocks out, inside the order's reach.
        run("/summon minecraft:iron_golem 0 64 10");
        net.minecraft.world.entity.animal.IronGolem golem = last(net.minecraft.world.entity.animal.IronGolem.class);
        // The golem at once targets Dev and keeps him as its anger target.
        run("/eschaton_penalty expulsion_order");
        assertEquals(dev(), golem.getTarget());
        assertEquals(dev().getUUID(), golem.getPersistentAngerTarget());
        // not hurt within 25 ticks: the anger goes
        run("tick 27");
        assertEquals(null, golem.getTarget());
    }

    @Test
    void tenacityRingTakesAnEighthOffAHit() {
        run("curio ring eschaton_dragon:tenacity_ring");
        try {
            // One tick lets the worn ring take effect before the hit.
            run("tick");
            run("join Alex");
            run("as Dev");
            float health = dev().getHealth();
            run("as Alex");
            run("attack Dev");
            run("as Dev");
            // A bare hand hit of 1 arrives as 0.88.
            assertEquals(0.88F, health - dev().getHealth(), 0.01F);
        } finally {
            run("curio ring minecraft:air");
            // One tick lets the ring's removal take effect before the next test.
            run("tick");
        }
    }

    @Test
    void erosionStacksShowOnTheHud() {
        // Sets 5 erosion stacks on Dev; the reply carries the count.
        assertTrue(run("/eschaton_skill erosion 5").contains("eschaton_dragon.command.erosion.set[5]"));
        // One tick gives the time erosion effect and sends the stacks to the HUD.
        run("tick");
        assertTrue(dev().hasEffect(GeneratedMod.TIME_EROSION));
        String hud = run("hud");
        assertTrue(hud.contains("eschaton_dragon.erosion.hud"), hud);
    }

    @Test
    void theCranesLastStandPaysHitsWithFood() {
        run("curio necklace eschaton_dragon:warrior_soul_crane");
        try {
            run("tick");
            // The gear skill key switches the crane out of attack form.
            run("key key.eschaton_dragon.gear_skill");
            assertFalse(WarriorSoulCrane.attackForm(dev()));
            // creative skips the form cooldown the shadow may have left
            run("/gamemode creative");
            run("/eschaton_skill mana 150");
            // Request 3 starts the last stand at the same 100-essence price as the shadow: 150 -
            // 100 = 50.
            run("payload cn.ixvemex.generated.eschatondragon.EschatonSpellCastRequest 3");
            run("/gamemode survival");
            assertEquals(50.0F, EschatonMana.get(dev()), 0.5F);
            int food = dev().getFoodData().getFoodLevel();
            float health = dev().getHealth();
            run("join Alex");
            run("as Alex");
            run("attack Dev");
            run("as Dev");
            // The hit costs Dev no health.
            assertEquals(health, dev().getHealth(), 0.01F);
            // Instead it costs 3 food.
            assertEquals(food - 3, dev().getFoodData().getFoodLevel());
        } finally {
            // Pressed again to switch back to attack form, so later crane tests find it on.
            run("key key.eschaton_dragon.gear_skill");
            run("curio necklace minecraft:air");
        }
    }

    @Test
    void theGreatswordsTooltipNamesItsSpell() {
        run("give eschaton_dragon:abyssal_greatsword");
        String tip = run("tooltip");
        // The fancy tooltip names the bubble spell and its cost of 80.
        assertTrue(tip.contains("eschaton_dragon.spell.tooltip.plain[[eschaton_dragon.wheel.spell.abyssal_bubble], 80]"), tip);
        // the fancy title stands in for the name line; without it the plain name shows
        assertFalse(tip.contains("item.eschaton_dragon.abyssal_greatsword"), tip);
        run("/etip off");
        tip = run("tooltip");
        // Turned on again before the assertion, so a failure still leaves fancy tooltips on for
        // later tests.
        run("/etip on");
        assertTrue(tip.contains("item.eschaton_dragon.abyssal_greatsword"), tip);
    }

    @Test
    void insideTheDuelBannerTheCasterTakesHalfAgain() {
        run("curio necklace eschaton_dragon:warrior_soul_crane");
        try {
            run("tick");
            run("/gamemode creative");
            run("/eschaton_skill mana 150");
            // Request 4 sets up one duel banner.
            run("payload cn.ixvemex.generated.eschatondragon.EschatonSpellCastRequest 4");
            run("/gamemode survival");
            // There is exactly one banner now.
            assertEquals(1, level().getEntities(GeneratedMod.DUEL_BANNER.get(), e -> true).size());
            float health = dev().getHealth();
            run("join Alex");
            run("as Alex");
            run("attack Dev");
            run("as Dev");
            // attack form doubles the hit, the banner adds half
            assertEquals(3.0F, health - dev().getHealth(), 0.01F);
        } finally {
            run("curio necklace minecraft:air");
        }
    }

    @Test
    void theDuelBannerLeavesAMobThatNeverCameWithinItsRadius() {
        run("curio necklace eschaton_dragon:warrior_soul_crane");
        try {
            run("tick");
            run("/gamemode creative");
            run("/eschaton_skill mana 150");
            // At 4, 64, 4 the zombie is sqrt(16 + 16) = 5.7 blocks from Dev.
            run("/summon minecraft:zombie 4 64 4");
            Zombie zombie = last(Zombie.class);
            run("payload cn.ixvemex.generated.eschatondragon.EschatonSpellCastRequest 4");
            run("tick 2");
            // a corner of the banner's search box, 5.7 blocks off: not pulled in
            assertEquals(4.0, zombie.getX(), 0.01);
        } finally {
            run("curio necklace minecraft:air");
            // the banner goes now, not with the next test's fold
            level().getEntities(GeneratedMod.DUEL_BANNER.get(), e -> true).forEach(Entity::discard);
            // One tick lets the removal settle before the next test.
            run("tick");
        }
    }

    @Test
    void sandsOfTimeBurstAtTheTenthStack() {
        run("curio charm eschaton_dragon:sands_of_time");
        // Alex is fetched before the try, so the finally can clear him.
        ServerPlayer alex = alex();
        try {
            run("as Dev");
            run("tick");
            // Puts 9 time erosion stacks on Alex.
            run("/eschaton_skill erosion 9 Alex");
            run("tick 20");
            // Dev's hit adds the tenth stack.
            run("attack Alex");
            assertTrue(alex.hasEffect(GeneratedMod.HEALING_BLOCK));
            // The burst gives the healing block and clears the erosion.
            assertFalse(alex.hasEffect(GeneratedMod.TIME_EROSION));
        } finally {
            run("curio charm minecraft:air");
            // Alex stays joined, so his effects and health are reset.
            alex.removeAllEffects();
            alex.setHealth(alex.getMaxHealth());
        }
    }

    @Test
    void anOwnedSpearComesBackAfterDeath() {
        run("give eschaton_dragon:hoggeni_spear");
        run("/summon minecraft:zombie 0 64 2");
        // the first hit makes Dev its owner
        run("attack zombie");
        run("die");
        // The respawn reply says the spear came back.
        String said = run("respawn");
        assertTrue(said.contains("hoggeni_spear.soulbound_back"), said);
        // The spear is back in the inventory.
        assertTrue(dev().getInventory().contains(new net.minecraft.world.item.ItemStack(GeneratedMod.HOGGENI_SPEAR.get())));
    }

    @Test
    void aSecondOwnedSpearIsNotLostOnDeath() {
        run("give eschaton_dragon:hoggeni_spear");
        run("/summon minecraft:zombie 0 64 2");
        run("attack zombie");
        // A copy of the now owned spear goes into another inventory slot.
        dev().getInventory().add(dev().getMainHandItem().copy());
        run("die");
        // one is kept for the respawn, the other stays with what drops at death
        assertEquals(1, dev().getInventory().countItem(GeneratedMod.HOGGENI_SPEAR.get()));
        run("respawn");
        // After respawn there is still only one: the other is not brought back as well.
        assertEquals(1, dev().getInventory().countItem(GeneratedMod.HOGGENI_SPEAR.get()));
    }

    @Test
    void theGlOmniCharmRevivesAndTheHudShowsItsAegis() {
        run("curio charm eschaton_dragon:gl_omni_charm");
        try {
            run("tick");
            // The death is turned into the charm's revive, with a message.
            assertTrue(run("die").contains("eschaton_dragon.item.gl_omni_charm.revive"));
            assertTrue(dev().isAlive());
            // The HUD shows the aegis status while its invincibility lasts.
            assertTrue(run("hud").contains("eschaton_dragon.status.gl_aegis"));
        } finally {
            run("curio charm minecraft:air");
            // its 200 ticks of invincibility run out
            run("tick 200");
        }
    }

    @Test
    void tossedItemsVanishUnderTheAbandonmentCurse() {
        run("/eschaton_passive ward");
        run("give minecraft:stone");
        // Tosses the stone in hand, which makes an item entity.
        run("toss");
        net.minecraft.world.entity.item.ItemEntity stone = last(net.minecraft.world.entity.item.ItemEntity.class);
        // After 99 ticks the stone is still there.
        run("tick 99");
        assertFalse(stone.isRemoved());
        run("tick 2");
        // Two ticks later, by tick 101, it is gone.
        assertTrue(stone.isRemoved());
        // It is not put back into the inventory either.
        assertFalse(dev().getInventory().contains(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.STONE)));
    }

    @Test
    void aGreatswordHitLeavesTidalErosion() {
        run("give eschaton_dragon:abyssal_greatsword");
        run("/summon minecraft:zombie 0 64 2");
        Zombie zombie = last(Zombie.class);
        // A greatsword hit on the zombie two blocks away.
        run("attack zombie");
        // The hit leaves tidal erosion on the zombie.
        assertTrue(zombie.hasEffect(GeneratedMod.TIDAL_EROSION));
    }

    @Test
    void theHudListsDivineDescentWhileItLasts() {
        run("/eschaton_skill divine_descent");
        // One tick lets the status reach the HUD.
        run("tick");
        assertTrue(run("hud").contains("eschaton_dragon.status.divine_descent"));
        // Leaving and joining again ends the descent.
        run("leave");
        run("join Dev");
    }

    @Test
    void theDescentShowsItsSubtitle() {
        run("/eschaton_skill divine_descent");
        try {
            // One tick lets the subtitle start.
            run("tick");
            // the first line slides in at once, a character at a time, each drawn nine times (eight outline offsets, then
            // its fill; pieces landing on one row join a record line): runs of one character read as one
            String drawn = run("hud").replace("[hud] ", "").replaceAll("\\s", "").replaceAll("(.)\\1+", "$1");
            // After the spaces are removed and each run of one character is cut to one, the first
            // subtitle line's key can be read whole.
            assertTrue(drawn.contains("eschaton_dragon.subtitle.divine_descent.0"), drawn);
        } finally {
            run("leave");
            run("join Dev");
        }
    }

    @Test
    void reversedOriginReturnsToTheWardedDeathSpot() {
        run("curio necklace eschaton_dragon:return_sigil");
        try {
            // Before any warded death there is no place to return to.
            assertTrue(run("/eschaton return").contains("eschaton_dragon.command.eschaton.return.none"));
            // The warded death happens at 5, 64, 5, the place return should lead back to.
            run("goto 5 64 5");
            // the ward's revive takes the first death, if it is ready; the second is a real one
            run("/eschaton_passive ward");
            run("die");
            if (dev().isAlive()) {
                // past the revive's 600 ticks of invincibility
                run("tick 600");
                run("/eschaton_passive ward");
                run("die");
            }
            // Respawning, then 60 ticks, before the sigil is worn again.
            run("respawn");
            run("tick 60");
            // the sigil dropped with the death: worn again
            run("curio necklace eschaton_dragon:return_sigil");
            run("tick");
            // Back at the origin, five blocks from the death spot on each of x and z.
            run("goto 0 64 0");
            run("/eschaton_passive ward");
            assertTrue(run("/eschaton return").contains("eschaton_dragon.command.eschaton.return.ok"));
            // The return puts Dev back at x 5.
            assertEquals(5.0, dev().getX(), 0.01);
        } finally {
            run("curio necklace minecraft:air");
        }
    }

    @Test
    void aSneakingDragonBottlesDivineBlood() {
        // Two bottles in one stack, used twice in a row.
        run("give minecraft:glass_bottle 2");
        run("/eschaton_passive ward");
        run("sneak on");
        run("use item");
        run("use item");
        run("sneak off");
        // the 20-tick cooldown lets one bottle through; it costs a tenth of max health
        assertEquals(1, dev().getMainHandItem().getCount());
        assertTrue(dev().getInventory().contains(new net.minecraft.world.item.ItemStack(GeneratedMod.DIVINE_BLOOD.get())));
        // The filling costs a tenth of 20: 2.
        assertEquals(18.0F, dev().getHealth(), 0.01F);
    }

    @Test
    void essenceDispelsDragonSurvivalsMagicBan() {
        run("give eschaton_dragon:abyssal_greatsword");
        run("/eschaton_skill mana 50");
        // 50 essence cannot pay for the dispel: the ban (DS's effect, a stand-in) holds
        run("effect dragonsurvival:magic_disabled 10");
        // The ban is Dev's only active effect, so it was not refused.
        assertEquals(1, dev().getActiveEffects().size());
        run("/eschaton_skill mana 100");
        // The dispel happens on the next tick once 100 essence is there.
        String told = run("tick");
        assertTrue(told.contains("eschaton_dragon.essence.ban_dispelled"), told);
        assertTrue(dev().getActiveEffects().isEmpty());
        // The dispel costs 100 essence: 100 - 100 = 0.
        assertEquals(0.0F, EschatonMana.get(dev()), 0.5F);
        // payable when it comes, it is refused at once
        run("/eschaton_skill mana 100");
        run("effect dragonsurvival:magic_disabled 10");
        // With 100 essence at hand, the new ban is refused at once.
        assertTrue(dev().getActiveEffects().isEmpty());
        assertEquals(0.0F, EschatonMana.get(dev()), 0.5F);
    }

    @Test
    void divineBloodShakesTheCreativeClientsCamera() {
        // a shake an earlier test began runs out on client ticks
        run("hold none 120");
        // The camera faces yaw 0, pitch 0, so a shake shows as any other angle.
        run("look 0 0");
        run("/gamemode creative");
        run("give minecraft:glass_bottle");
        run("sneak on");
        // Sneak is also held as a client key, so the client sees it during the use.
        run("hold key.sneak");
        // The sneaking use fills the bottle with divine blood.
        run("use item");
        run("hold none");
        run("sneak off");
        // The frame prints the camera angles.
        String frame = run("frame");
        // The angles left 0, 0: the camera shook.
        assertFalse(frame.contains("yaw 0.0, pitch 0.0, smart culling"), frame);
    }

    @Test
    void theDescentsShatterShakesTheCamera() {
        // The camera faces 0, 0 before the descent.
        run("look 0 0");
        run("/eschaton_skill divine_descent");
        // The frame is read right after the descent begins, before request 1 ends it.
        String frame = run("frame");
        run("payload cn.ixvemex.generated.eschatondragon.EschatonSpellCastRequest 1");
        run("tick");
        // The descent has ended.
        assertFalse(DivineDescent.isActive(dev()));
        // the camera's angles leave the player's 0, 0
        assertFalse(frame.contains("yaw 0.0, pitch 0.0, smart culling"), frame);
    }

    @Test
    void theCursedScrollCountsFourteenMoreCursesOnTheDragon() {
        // Enigmatic Legacy asks its scroll's curve (a stand-in): no curse worn
        assertEquals(0.0F, auviotre.enigmatic.legacy.contents.item.scrolls.CursedScroll.getCurseAmount(dev()), 0.001F);
        run("/eschaton_passive ward");
        // 14 curses on the curve (decay 0.1): 14^0.9, floored to a tenth
        assertEquals(10.7F, auviotre.enigmatic.legacy.contents.item.scrolls.CursedScroll.getCurseAmount(dev()), 0.001F);
    }

    @Test
    void theSkillCommandsHelpOrbAndShards() {
        // The help text is 12 lines.
        assertEquals(12, run("/eschaton_skill help").split("\n").length);
        // The orb command makes one water orb.
        assertTrue(run("/eschaton_skill orb").contains("orb.spawned"));
        assertEquals(1, level().getEntities(GeneratedMod.WATER_ORB.get(), e -> true).size());
        // The shards command with 3 makes one shards entity.
        assertTrue(run("/eschaton_skill shards 3").contains("shards.spawned"));
        assertEquals(1, level().getEntities(GeneratedMod.SHARDS.get(), e -> true).size());
    }

    @Test
    void avariceHalvesExperienceAndItsSigilRaisesIt() {
        run("/eschaton_passive ward");
        // With the ward, 4 points become 2.
        run("/xp add Dev 4 points");
        assertEquals(2, dev().totalExperience);
        run("curio hands eschaton_dragon:hoard_sigil");
        try {
            // the worn set is read once a tick
            run("tick");
            run("/eschaton_passive ward");
            run("/xp add Dev 4 points");
            // With the sigil, 4 points become 6: 2 + 6 = 8.
            assertEquals(8, dev().totalExperience);
        } finally {
            run("curio hands minecraft:air");
            // The experience is reset by hand so later tests start at 0.
            dev().totalExperience = 0;
            dev().experienceLevel = 0;
            dev().experienceProgress = 0.0F;
        }
    }

    @Test
    void maniaRefusesSleepAndItsSigilWakesClean() {
        // Mia is a new player, kept apart from Dev and Alex.
        host.join("Mia");
        run("as Mia");
        // Level 2 op lets Mia run the mod's commands.
        run("op 2");
        run("/eschaton_passive ward");
        // The ward's mania refuses Mia's sleep.
        assertTrue(run("sleep 5 64 -5").contains("could not sleep: NOT_POSSIBLE_HERE"));
        run("curio head eschaton_dragon:slumber_sigil");
        run("tick");
        run("/eschaton_passive ward");
        // With the sigil Mia sleeps.
        assertTrue(run("sleep 5 64 -5").contains("Mia sleeps"));
        // Poison on Mia for 30 seconds.
        run("effect minecraft:poison 30 0");
        // Waking sends the mania message and clears the poison.
        assertTrue(run("wake").contains("eschaton_dragon.message.mania"));
        ServerPlayer mia = host.server().getPlayerList().getPlayerByName("Mia");
        assertFalse(mia.hasEffect(net.minecraft.world.effect.MobEffects.POISON));
        run("tick");
        // Her attack speed is 0.2 above the player's base of 4.
        assertEquals(4.2, mia.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_SPEED), 0.01);
    }

    @Test
    void theHudEditorDragsTheManaBarAndSavesIt() {
        // the chat an earlier cast key (T) opened goes
        run("screen close");
        run("key key.eschaton_dragon.hud_editor");
        // The editor's screen, whose size places the bar.
        var screen = net.minecraft.client.Minecraft.getInstance().screen;
        // The bounds at the bar's default place; bar[0] plus half of bar[2] is taken as its
        // middle.
        int[] bar = EschatonManaHud.bounds(EschatonManaHud.defaultLeft(screen.width), EschatonManaHud.defaultTop(screen.height));
        // its number above the bar: the bar itself lies under the editor's buttons
        int x = bar[0] + bar[2] / 2;
        int y = bar[1];
        try {
            // Drags the bar 20 right and 10 up.
            run("drag " + x + " " + y + " " + (x + 20) + " " + (y - 10));
            // The first widget saves the layout.
            run("click widget 0");
            assertEquals(20, EschatonHudLayout.offsetX(EschatonHudLayout.Element.MANA));
            assertEquals(-10, EschatonHudLayout.offsetY(EschatonHudLayout.Element.MANA));
        } finally {
            // The offset is set back to 0, 0 and saved, so the saved layout is left as it was.
            EschatonHudLayout.setOffset(EschatonHudLayout.Element.MANA, 0, 0);
            EschatonHudLayout.save();
            run("screen close");
        }
    }

    @Test
    void theCranesDoomLeavesOneHealthThenKills() {
        run("curio necklace eschaton_dragon:warrior_soul_crane");
        try {
            run("tick");
            // Death becomes the doom, leaving Dev at 1 health.
            assertTrue(run("die").contains("eschaton_dragon.warrior_soul.doom"));
            assertEquals(1.0F, dev().getHealth(), 0.01F);
            // After 99 ticks Dev is still alive.
            run("tick 99");
            assertTrue(dev().isAlive());
            run("tick 2");
            // Two more ticks, 101 in all, and Dev dies.
            assertFalse(dev().isAlive());
        } finally {
            // Respawning first, since the dead player cannot take off the curio.
            run("respawn");
            run("curio necklace minecraft:air");
        }
    }

    @Test
    void theStrikeSwitchLetsEachHitQueueItsOwnClaw() {
        // Turns the strike switch on; the reply carries its description.
        assertTrue(run("/eschaton_skill phantom_claw_strike on").contains("phantom_claw_strike.desc.on"));
        ServerPlayer alex = alex();
        try {
            run("as Dev");
            run("/summon minecraft:zombie 0 64 3");
            Zombie zombie = last(Zombie.class);
            run("give eschaton_dragon:abyssal_greatsword");
            run("/eschaton_skill mana 100");
            run("/eschaton_skill phantom_claw");
            run("select 1");
            float full = alex.getHealth();
            // Dev hits the zombie first, then Alex.
            run("attack zombie");
            run("attack Alex");
            float hit = full - alex.getHealth();
            run("tick 10");
            // the zombie's claw waits too; with the switch off Alex's hit would queue none
            assertEquals(hit * 1.8F, full - alex.getHealth(), 0.01F);
            // The zombie's claw also struck: 20 - 1 - 0.8 = 18.2.
            assertEquals(18.2F, zombie.getHealth(), 0.01F);
        } finally {
            run("/eschaton_skill phantom_claw_strike off");
            alex.setHealth(alex.getMaxHealth());
        }
        // After the finally turns it off, the command without an argument reports it off.
        assertTrue(run("/eschaton_skill phantom_claw_strike").contains("phantom_claw_strike.desc.off"));
    }

    @Test
    void theWardsCursesSlowStarveAndWeaken() {
        // The ward is given again each tick, up to 10 times, until Slowness appears.
        for (int i = 0; i < 10 && !dev().hasEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN); i++) {
            run("/eschaton_passive ward");
            run("tick");
        }
        // sloth -50% speed and Slowness II, gluttony's Hunger, repulsion's Weakness under the sky
        assertEquals(1, dev().getEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertTrue(dev().hasEffect(net.minecraft.world.effect.MobEffects.HUNGER) && dev().hasEffect(net.minecraft.world.effect.MobEffects.WEAKNESS));
        // Speed is half the player's base 0.1: 0.05.
        assertEquals(0.05, dev().getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED).getValue(), 0.001);
        run("tick 5");
        // Five ticks without the ward, and the curses lapse: speed back to 0.1.
        assertEquals(0.1, dev().getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED).getValue(), 0.001);
    }

    @Test
    void theWardOpensFourteenEschatonSlotsUntilItGoes() {
        var inventory = standin.curios.CuriosInventory.of(dev());
        // The ward is given again each tick, up to 20 times, until the slot type has slots.
        for (int i = 0; i < 20 && inventory.getStacksHandler("eschaton_slot").map(h -> h.getStacks().getSlots()).orElse(0) == 0; i++) {
            run("/eschaton_passive ward");
            run("tick");
        }
        // The ward opens 14 slots.
        assertEquals(14, inventory.getStacksHandler("eschaton_slot").orElseThrow().getStacks().getSlots());
        run("tick 21");
        // Twenty-one ticks without it, and they close.
        assertEquals(0, inventory.getStacksHandler("eschaton_slot").orElseThrow().getStacks().getSlots());
    }

    @Test
    void diamondOreGivesAPurifiedCrystalByFortuneAndTearsFuseInLava() {
        run("give minecraft:diamond_pickaxe");
        // 5% and 10% a level: Fortune X always
        run("/enchant minecraft:fortune 10");
        run("place minecraft:diamond_ore 3 64 3");
        // Breaking the ore three blocks away.
        run("break 3 64 3");
        // The crystal drop lies within 8 blocks.
        assertTrue(level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, dev().getBoundingBox().inflate(8))
            .stream().anyMatch(item -> item.getItem().is(GeneratedMod.PURIFIED_CRYSTAL.get())));
        run("place minecraft:lava 5 64 5");
        // Twenty ghast tears dropped into the lava block.
        var tears = new net.minecraft.world.entity.item.ItemEntity(level(), 5.5, 64.1, 5.5, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.GHAST_TEAR, 20));
        level().addFreshEntity(tears);
        // One tick in the lava.
        run("tick");
        // each tear by half: some of twenty become pure tears
        assertTrue(tears.getItem().is(GeneratedMod.PURE_TEAR.get()) && tears.getItem().getCount() < 20, "" + tears.getItem());
        // The lava is taken away so it does not burn later tests' items.
        run("place minecraft:air 5 64 5");
    }

    @Test
    void flowAddsEssenceAndShatteredDoublesTheHitsTaken() {
        run("give eschaton_dragon:abyssal_greatsword");
        run("/eschaton_passive flow");
        // Flow raises max essence from 100 to 300.
        assertEquals(300.0F, EschatonMana.getMax(dev()), 0.01F);
        run("join Alex");
        run("as Dev");
        run("/eschaton_passive shattered");
        float health = dev().getHealth();
        run("as Alex");
        run("attack Dev");
        run("as Dev");
        // Shattered doubles a bare hand hit of 1 to 2.
        assertEquals(2.0F, health - dev().getHealth(), 0.01F);
    }

    @Test
    void divineDescentPaysADeathWithEssenceAndSlotOneEndsIt() {
        run("give eschaton_dragon:abyssal_greatsword");
        run("/eschaton_skill mana 100");
        run("/eschaton_skill divine_descent");
        // Death during the descent is paid from essence.
        run("die");
        assertTrue(dev().isAlive());
        assertEquals(dev().getMaxHealth(), dev().getHealth(), 0.01F);
        // The death costs 30 essence: 100 - 30 = 70.
        assertEquals(70.0F, EschatonMana.get(dev()), 0.5F);
        // Request 1 ends the descent.
        run("payload cn.ixvemex.generated.eschatondragon.EschatonSpellCastRequest 1");
        assertFalse(DivineDescent.isActive(dev()));
        // its 40 ticks of invincibility run out
        run("tick 40");
    }

    @Test
    void theHumanSoulRevivesAtOneHealth() {
        run("curio charm eschaton_dragon:human_soul");
        try {
            run("tick");
            // The charm's revive leaves 1 health and absorption.
            run("die");
            assertTrue(dev().isAlive());
            assertEquals(1.0F, dev().getHealth(), 0.01F);
            assertTrue(dev().hasEffect(net.minecraft.world.effect.MobEffects.ABSORPTION));
        } finally {
            run("curio charm minecraft:air");
        }
    }

    @Test
    void lifeReversalRefusesHarmfulEffects() {
        run("curio ring eschaton_dragon:life_reversal");
        try {
            run("tick");
            // Poison for 30 seconds, given a tick after the ring is worn.
            run("effect minecraft:poison 30 0");
            run("tick");
            // One tick later the poison is gone.
            assertFalse(dev().hasEffect(net.minecraft.world.effect.MobEffects.POISON));
        } finally {
            run("curio ring minecraft:air");
        }
    }

    @Test
    void theTideNecklaceTrapsTheAttackerInAWaterOrb() {
        run("curio necklace eschaton_dragon:tide_guardian_necklace");
        try {
            run("tick");
            run("join Alex");
            run("as Alex");
            run("attack Dev");
            // Alex's hit sets off one water orb around him.
            assertEquals(1, level().getEntities(GeneratedMod.WATER_ORB.get(), e -> true).size());
        } finally {
            // Alex is let go before the orb lifts him out of reach
            level().getEntities(GeneratedMod.WATER_ORB.get(), e -> true).forEach(Entity::discard);
            // The console speaks as Dev again before the curio is taken off.
            run("as Dev");
            run("curio necklace minecraft:air");
        }
    }

    @Test
    void strongReGenesisWearsAMobDownToItsEnd() {
        // away from the players of other tests: the domain would end them too
        run("goto 300 64 0");
        // Ten blocks from Dev, 300 blocks from the origin.
        run("/summon minecraft:zombie 300 64 10");
        Zombie zombie = last(Zombie.class);
        run("give eschaton_dragon:abyssal_greatsword");
        run("/eschaton_skill mana 100");
        run("/eschaton_skill re_genesis_mode strong");
        try {
            run("/eschaton_skill re_genesis_charge");
            // Up to 40 passes of skill tick then game tick, stopping as soon as the zombie dies.
            for (int i = 0; i < 40 && zombie.isAlive(); i++) {
                run("/eschaton_skill re_genesis_tick");
                run("tick");
            }
            // Strong mode killed it.
            assertFalse(zombie.isAlive());
        } finally {
            // Normal mode is set back for later tests.
            run("/eschaton_skill re_genesis_mode normal");
        }
    }

    @Test
    void theWardRefusesABoneToAWildWolf() {
        run("/summon minecraft:wolf 0 64 2");
        run("give minecraft:bone");
        run("/eschaton_passive ward");
        // The bone use on the wild wolf fails.
        assertTrue(run("use entity minecraft:wolf").contains("FAIL"));
    }

    @Test
    void paranoiaRefusesTradesAndItsSigilDoublesCatches() {
        run("/summon minecraft:villager 0 64 2");
        run("/eschaton_passive ward");
        // The trade use fails.
        assertTrue(run("use entity minecraft:villager").contains("FAIL"));
        run("curio charm eschaton_dragon:trust_sigil");
        try {
            run("tick");
            run("/eschaton_passive ward");
            // With the sigil one fishing catch gives 2 cod.
            assertTrue(run("fish minecraft:cod").contains("caught 2 minecraft:cod"));
        } finally {
            run("curio charm minecraft:air");
        }
    }

    @Test
    void theSelfDestructorKeepsStrengthAndTakesMore() {
        run("curio necklace eschaton_dragon:self_destructor_amulet");
        try {
            run("tick");
            // The worn amulet gives Strength at amplifier 2.
            assertEquals(2, dev().getEffect(net.minecraft.world.effect.MobEffects.DAMAGE_BOOST).getAmplifier());
            run("join Alex");
            run("as Dev");
            float health = dev().getHealth();
            run("as Alex");
            run("attack Dev");
            run("as Dev");
            // A bare hand hit of 1 costs Dev 1.2.
            assertEquals(1.2F, health - dev().getHealth(), 0.01F);
        } finally {
            run("curio necklace minecraft:air");
        }
    }

    @Test
    void theSingularityCoresKillCollapsesOnTheMobsBeside() {
        run("curio charm eschaton_dragon:singularity_core");
        try {
            run("tick");
            run("/summon minecraft:zombie 0 64 4");
            // The killed zombie is at 0, 64, 4, the other one block from it.
            Zombie killed = last(Zombie.class);
            run("/summon minecraft:zombie 1 64 4");
            Zombie beside = last(Zombie.class);
            // 100 damage from a player attack kills the first zombie.
            killed.hurt(level().damageSources().playerAttack(dev()), 100.0F);
            // 10 and 5% of its max health as true damage
            assertTrue(beside.isAlive() && beside.getHealth() <= 11.0F, "" + beside.getHealth());
        } finally {
            run("curio charm minecraft:air");
        }
    }

    @Test
    void theFuryGauntletStacksHitsAndLapsesIntoWeakness() {
        run("curio hands eschaton_dragon:fury_gauntlet");
        try {
            run("tick");
            run("/summon minecraft:zombie 0 64 2");
            Zombie zombie = last(Zombie.class);
            // Two hits on the zombie two blocks away.
            run("attack zombie");
            run("attack zombie");
            // the second hit lands through the first's i-frames; each hit adds its stack (+1% attack) before it lands
            assertEquals(20.0F - 1.01F - 1.02F, zombie.getHealth(), 0.001F);
            // The stack modifier reads 0.02 after two stacks.
            assertEquals(0.02, dev().getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE)
                .getModifier(ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "fury_stack_damage")).amount(), 0.001);
            // After 21 ticks with no hit, Weakness at amplifier 1.
            run("tick 21");
            assertEquals(1, dev().getEffect(net.minecraft.world.effect.MobEffects.WEAKNESS).getAmplifier());
        } finally {
            run("curio hands minecraft:air");
        }
    }


    @Test
    void gearRefusesDragonOnlyKindsAndASecondOfAKind() {
        // asked as Curios asks an item before it goes into a slot; the curio verb does not ask it
        java.util.function.BiPredicate<String, String> canEquip = (slot, id) -> {
            // The cast fails if the item is not EschatonGearItem.
            var item = (EschatonGearItem) net.minecraft.core.registries.BuiltInRegistries.ITEM.get(ResourceLocation.parse("eschaton_dragon:" + id));
            // Asks canEquip with a SlotContext for the slot, index 0, as Curios would before
            // putting the item in.
            return item.canEquip(new top.theillusivec4.curios.api.SlotContext(slot, dev(), 0, false, true), new net.minecraft.world.item.ItemStack(item));
        };
        // everyone is human without Dragon Survival: dragon-only kinds are refused, the crane is not
        assertFalse(canEquip.test("ring", "extreme_magic_ring"));
        assertTrue(canEquip.test("necklace", "warrior_soul_crane"));
        // With a tenacity ring worn.
        run("curio ring eschaton_dragon:tenacity_ring");
        try {
            // The worn ring's own slot still takes it.
            assertTrue(canEquip.test("ring", "tenacity_ring"));
            // A second tenacity ring in another slot is refused.
            assertFalse(canEquip.test("necklace", "tenacity_ring"));
            // A different ring kind is taken, even in the necklace slot.
            assertTrue(canEquip.test("necklace", "cave_delver_ring"));
        } finally {
            run("curio ring minecraft:air");
        }
    }

    @Test
    void theSigilsOfGluttonyRepulsionAndAvariceTurnTheirCurses() {
        run("curio ring eschaton_dragon:abundance_sigil");
        run("curio head eschaton_dragon:sunlight_sigil");
        run("curio hands eschaton_dragon:hoard_sigil");
        var stone = new net.minecraft.world.entity.item.ItemEntity(level(), 0, 64, 5, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.STONE));
        // A 200-tick pickup delay, so only the sneak's pull can clear it.
        stone.setPickUpDelay(200);
        level().addFreshEntity(stone);
        // Food 4 and no saturation.
        dev().getFoodData().setFoodLevel(4);
        dev().getFoodData().setSaturation(0.0F);
        run("sneak on");
        // what an earlier test's ward left on
        dev().removeAllEffects();
        try {
            // Up to 12 ticks, the ward given again each tick, until Regeneration appears.
            for (int i = 0; i < 12 && !dev().hasEffect(net.minecraft.world.effect.MobEffects.REGENERATION); i++) {
                run("/eschaton_passive ward");
                run("tick");
            }
            // repulsion's light gives Regeneration II, gluttony's low food Resistance and no Hunger
            assertEquals(1, dev().getEffect(net.minecraft.world.effect.MobEffects.REGENERATION).getAmplifier());
            assertTrue(dev().hasEffect(net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE));
            assertFalse(dev().hasEffect(net.minecraft.world.effect.MobEffects.HUNGER));
            // the sneak pulled the stone toward Dev, pickable at once
            assertFalse(stone.hasPickUpDelay());
            // The stone moves toward Dev: its z velocity is below 0.
            assertTrue(stone.getDeltaMovement().z < 0.0, "" + stone.getDeltaMovement());
            run("sneak off");
            run("give minecraft:bread");
            run("use item");
            // Up to 40 ticks, the ward given again each tick, while the bread is being eaten.
            for (int i = 0; i < 40 && dev().isUsingItem(); i++) {
                run("/eschaton_passive ward");
                run("tick");
            }
            // bread: food 4 + 5, saturation 6 + 6 x 0.3
            assertEquals(7.8F, dev().getFoodData().getSaturationLevel(), 0.01F);
        } finally {
            run("sneak off");
            run("curio ring minecraft:air");
            run("curio head minecraft:air");
            run("curio hands minecraft:air");
            // Food back to 20, and 3 ticks to settle.
            dev().getFoodData().setFoodLevel(20);
            run("tick 3");
        }
    }

    @Test
    void theDescentsOwnerGoesToTheClientsUntilItEnds() {
        run("/eschaton_skill divine_descent");
        run("tick");
        // One tick after the cast the client knows the owner.
        assertTrue(DivineDescentOwnerSync.active());
        assertEquals("Dev", DivineDescentOwnerSync.name());
        // The client has Dev's name and entity id.
        assertEquals(dev().getId(), DivineDescentOwnerSync.entityId());
        run("payload cn.ixvemex.generated.eschatondragon.EschatonSpellCastRequest 1");
        // After request 1 ends it and a tick passes, the client no longer has it.
        run("tick");
        assertFalse(DivineDescentOwnerSync.active());
    }

    /**
     * Reads the player's movement speed.
     */
    static double speed(ServerPlayer player) {
        return player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED).getValue();
    }

    @Test
    void castingTheDescentSlowsTheCasterAndTellsTheClients() {
        // another Dragon Survival ability is not the descent's cast
        run("dscast dragonsurvival:fire_breath");
        run("tick");
        assertEquals(0.1, speed(dev()), 0.001);
        assertTrue(run("dscast eschaton_dragon:divine_descent").contains("Dev casts eschaton_dragon:divine_descent"));
        run("tick");
        // The descent's cast slows speed from 0.1 to 0.03.
        assertEquals(0.03, speed(dev()), 0.001);
        run("tick");
        // The client's charge time is 0 or more while the cast runs.
        assertTrue(DivineDescentCastState.localChargeMillis(System.currentTimeMillis()) >= 0);
        run("dscast none");
        run("tick 2");
        assertEquals(0.1, speed(dev()), 0.001);
        // The cast has stopped: speed back to 0.1, charge -1.
        assertEquals(-1, DivineDescentCastState.localChargeMillis(System.currentTimeMillis()));
    }

    @Test
    void aCastWhileAnotherOwnsTheDescentIsCancelledWithItsCooldown() {
        ServerPlayer alex = alex();
        run("as Dev");
        // Dev holds the descent.
        run("/eschaton_skill divine_descent");
        run("as Alex");
        run("dscast eschaton_dragon:divine_descent");
        run("tick");
        // Alex's cast is cancelled and he gets the 6000-tick cooldown.
        assertTrue(run("dscast").contains("Alex casts nothing, cooldowns [eschaton_dragon:divine_descent=6000]"));
        // Alex is not slowed.
        assertEquals(0.1, speed(alex), 0.001);
        run("as Dev");
        run("payload cn.ixvemex.generated.eschatondragon.EschatonSpellCastRequest 1");
        run("tick");
        assertFalse(DivineDescent.isActive(dev()));
    }

    @Test
    void theDescentIsOnePlayersAtATimeAndRingsTwiceForAll() {
        ServerPlayer alex = alex();
        run("as Dev");
        // Dev's cooldown is cleared so he can cast.
        DivineDescentCastAccess.applyCooldown(dev(), 0);
        // Dev has the Dragon Survival ability (no tick between: the cast is not seen)
        run("dscast eschaton_dragon:divine_descent");
        run("dscast none");
        // The packet list is cleared so only the bells that come next are counted.
        dev().connection.sent.clear();
        run("as Alex");
        // Alex casts the descent first.
        run("/eschaton_skill divine_descent");
        run("as Dev");
        run("/eschaton_skill divine_descent");
        // Alex holds it: Dev only gets the 6000-tick cooldown
        assertFalse(DivineDescent.isActive(dev()));
        assertTrue(run("dscast").contains("eschaton_dragon:divine_descent=6000"), run("dscast"));
        // Within 110 ticks Dev hears the bell twice.
        run("tick 110");
        assertEquals(2, dev().connection.sent.stream().filter(packet -> packet instanceof net.minecraft.network.protocol.game.ClientboundSoundPacket sound
            && sound.sound() == GeneratedMod.DIVINE_DESCENT_BELL).count());
        run("as Alex");
        run("payload cn.ixvemex.generated.eschatondragon.EschatonSpellCastRequest 1");
        run("as Dev");
        // Alex's descent has ended.
        assertFalse(DivineDescent.isActive(alex));
    }

    @Test
    void blockingWithTheGreatswordSlowsTheBlockerAndHitsBack() {
        ServerPlayer alex = alex();
        alex.getInventory().clearContent();
        // Alex's place is kept so the finally can take him back.
        net.minecraft.world.phys.Vec3 alexAt = alex.position();
        // a blocker of its own (Dev may keep an earlier test's ward, which no hit gets through) raises the greatsword,
        // and Alex, in front of it, hits it with a bare hand (1)
        run("join Blocker");
        run("as Blocker");
        ServerPlayer blocker = host.player();
        run("goto 0 64 0");
        run("give eschaton_dragon:abyssal_greatsword");
        // Using the greatsword raises it to block.
        run("use item");
        float health = alex.getHealth();
        run("as Alex");
        run("goto 0 64 2");
        run("attack Blocker");
        try {
            // The blocker gets Slowness and Weakness, each at amplifier 1.
            assertEquals(1, blocker.getEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
            assertEquals(1, blocker.getEffect(net.minecraft.world.effect.MobEffects.WEAKNESS).getAmplifier());
            // The greatsword goes on cooldown.
            assertTrue(blocker.getCooldowns().isOnCooldown(GeneratedMod.ABYSSAL_GREATSWORD.get()));
            // Alex takes 0.5 back.
            assertEquals(0.5F, health - alex.getHealth(), 0.01F);
        } finally {
            run("goto " + alexAt.x + " " + alexAt.y + " " + alexAt.z);
            // The blocker leaves, and the console speaks as Dev again.
            run("leave Blocker");
            run("as Dev");
            alex.removeAllEffects();
            alex.setHealth(alex.getMaxHealth());
        }
    }

    @Test
    void aShieldBlockWithTheGreatswordPlaysItsOwnSound() {
        run("give eschaton_dragon:abyssal_greatsword");
        run("use item");
        // The client's list of played sounds, cleared so the last entry is this block's.
        var sounds = net.minecraft.client.Minecraft.getInstance().getSoundManager().played;
        sounds.clear();
        try {
            // the shield block event (29) as the client gets it for its player (the stand-in's hurt raises no shield)
            net.minecraft.client.Minecraft.getInstance().player.handleEntityEvent((byte) 29);
            // The last sound played is the greatsword's block sound.
            assertEquals("eschaton_dragon:greatsword_block", sounds.get(sounds.size() - 1).getLocation().toString());
        } finally {
            // Releasing stops the use.
            run("release");
        }
    }

    @Test
    void theCranesAttackFormRaisesMeleeUntilHubris() {
        var attack = dev().getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
        // The attack value before the crane is worn.
        double bare = attack.getValue();
        run("curio necklace eschaton_dragon:warrior_soul_crane");
        try {
            run("tick");
            // x 2 (the crane's +100%) x 1.7 (attack form)
            assertEquals(3.4 * bare, attack.getValue(), 0.001);
            // 7 of 20 is 35%, below 40%.
            dev().setHealth(7.0F);
            run("tick");
            // below 40% health: x 0.2 more
            assertEquals(0.68 * bare, attack.getValue(), 0.001);
        } finally {
            run("curio necklace minecraft:air");
        }
    }

    @Test
    void heavyStrikeRaisesCritsAndClawFangHarvestsAnyBlock() {
        run("curio necklace eschaton_dragon:heavy_strike_amulet");
        run("curio charm eschaton_dragon:claw_fang_amulet");
        try {
            run("tick");
            // a critical hit, falling after a jump: the bare hand's 1 (x 1.1 x 0.95, the amulets' melee) times 1.5 + 1.5
            run("/summon minecraft:zombie 0 64 2");
            Zombie zombie = last(Zombie.class);
            // A jump, then fallDistance set to 1, makes the hit a critical one.
            run("jump");
            dev().fallDistance = 1.0F;
            run("attack zombie");
            dev().fallDistance = 0.0F;
            // A 1-block fall brings Dev back to the ground.
            run("fall 1");
            // 1 x 1.1 x 0.95 = 1.045, x 3 = 3.135.
            assertEquals(1.045F * 3.0F, zombie.getMaxHealth() - zombie.getHealth(), 0.01F);
            // obsidian broken by hand drops through the amulet's harvest check
            run("place minecraft:obsidian 3 64 3");
            // Breaking obsidian by hand three blocks away.
            run("break 3 64 3");
            assertTrue(level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new net.minecraft.world.phys.AABB(3, 64, 3, 4, 65, 4))
                .stream().anyMatch(item -> item.getItem().is(net.minecraft.world.item.Items.OBSIDIAN)));
        } finally {
            run("curio necklace minecraft:air");
            run("curio charm minecraft:air");
        }
    }

    @Test
    void aSpearHitStrikesTwoPercentOfMaxHealthAfter() {
        run("give eschaton_dragon:hoggeni_spear");
        run("/summon minecraft:zombie 0 64 2");
        Zombie big = last(Zombie.class);
        // Max health 100, set before the hit.
        big.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(100.0);
        big.setHealth(100.0F);
        run("attack zombie");
        // the netherite spear's 1 + 4 + 9, then 2% of 100
        assertEquals(16.0F, 100.0F - big.getHealth(), 0.01F);
        big.discard();
        run("/summon minecraft:zombie 0 64 2");
        Zombie small = last(Zombie.class);
        // Max health 50.
        small.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(50.0);
        small.setHealth(50.0F);
        run("attack zombie");
        // the same hit on both, then 2% of 100 and of 50 as true damage
        assertEquals(1.0F, (100.0F - big.getHealth()) - (50.0F - small.getHealth()), 0.01F);
    }
}
