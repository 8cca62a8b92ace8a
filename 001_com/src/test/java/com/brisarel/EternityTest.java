/*
 * Integration tests for the six mods loaded together on one shared server-only Host, each driving
 * the player Dev through text commands and then reading entity, inventory, attribute and NBT
 * state. Startup strips the random affixes monsters roll so damage figures are exact, and waits
 * for the first-login curse ring before any test runs. backHome runs before every test to return
 * Dev to the join spot and clear the relics, ownership timestamps, layers and absorption that
 * would skew later results. Helpers find the last summoned mob, tick while keeping Dev alive,
 * record what each boss hit took, and load a Black Sun primed to cast a chosen skill.
 */
package com.brisarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tiers;
import net.minecraftforge.common.TierSortingRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Part 001: the six mods started together on the stand-in host, driven as a player. */
class EternityTest {
    static Host host;
    /**
     * Dev's position on joining; backHome and several tests teleport back to it.
     */
    static net.minecraft.world.phys.Vec3 home;

    @BeforeAll
    static void start(@TempDir Path dir) {
        // The false flag starts the host without its client side, unlike the client test classes.
        host = Host.start(dir, false);
        home = host.player().position();
        // monsters roll random affixes as they join (afterimage dodges, reborn, thorns...): the tests' monsters get none
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(net.minecraftforge.eventbus.api.EventPriority.LOWEST, false,
            net.minecraftforge.event.entity.EntityJoinLevelEvent.class, e -> {
                // The listener runs at LOWEST priority so the affixes are already rolled when it
                // empties them. It only writes when the list is non-empty.
                if (e.getEntity() instanceof LivingEntity living && !MonsterAffix.of(living).isEmpty()) {
                    MonsterAffix.set(living, java.util.List.of());
                }
            });
        // the curse ring comes 2 s (wall clock) after the first login, into whichever slot is empty then; wait for it
        for (int i = 0; i < 200 && !host.player().getInventory().contains(new ItemStack(ModItems.CURSE_RING.get())); i++) {
            sleep();
            run("tick 1");
        }
    }

    /**
     * Sleeps 50 ms so that wall-clock timers can run out. An interrupt is rethrown unchecked so
     * that callers need no throws clause.
     */
    static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Each test starts with Dev back where it joined: knockback and random mob affixes in one test must not carry it off. */
    @org.junit.jupiter.api.BeforeEach
    void backHome() {
        // A test may have switched to another player by joining one, so Dev is made current before
        // anything else.
        run("as Dev");
        run("goto " + home.x + " " + home.y + " " + home.z);
        // no curse ring or Sea of Laws carried, and none counted as recently owned (a relic's class stays "worn" 6000 ticks)
        var inventory = host.player().getInventory();
        // The player inventory's container size takes in every slot, so a ring or Sea of Laws in
        // the armour or offhand slots is cleared too.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (inventory.getItem(i).is(ModItems.CURSE_RING.get()) || inventory.getItem(i).is(ModItems.SEA_OF_LAWS.get())) {
                inventory.setItem(i, ItemStack.EMPTY);
            }
        }
        host.player().getPersistentData().getCompound("EternityRelicPowers").remove("GraceUntil"); // the six-winged echo's 4 s untouchable
        for (String key : new String[] {"eternity:owned_at", "eternity:owned_snap", "eternity:sea_of_laws_owned_at"}) {
            host.player().getPersistentData().remove(key);
        }
        cn.ixvemex.generated.bboss9.StarEclipse.debugSetLayers(host.player(), 0); // a Black Sun's hits leave layers
        host.player().getPersistentData().remove("EternityCrownWorn"); // a crown seen worn and then gone stops layers 30 s
        host.player().getPersistentData().remove("EternityCrownCooldown");
        host.player().setAbsorptionAmount(0.0F); // a Sea of Laws holder's absorption (twice max health) outlasts the relic
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    /**
     * Walks every living entity within 64 blocks and keeps overwriting found, so the final match
     * in the list's order is returned, or null when none matches.
     */
    static LivingEntity last(String type) {
        LivingEntity found = null;
        for (var entity : host.player().level().getEntitiesOfClass(LivingEntity.class, host.player().getBoundingBox().inflate(64))) {
            if (ForgeRegistries.ENTITY_TYPES.getKey(entity.getType()).toString().equals(type)) {
                found = entity;
            }
        }
        return found;
    }

    /** A cow summoned there with 200 health, so it outlasts the hits a test deals it. */
    static LivingEntity toughCow(String at) {
        // The cow is found with last, so it is the final cow in the list within 64 blocks.
        run("/summon minecraft:cow " + at);
        LivingEntity cow = last("minecraft:cow");
        // The base maximum is raised before setHealth because setHealth clamps to the current
        // maximum, which for a cow is below 200.
        cow.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(200.0);
        cow.setHealth(200.0F);
        return cow;
    }

    @Test
    void aDawnImpactsSpunRingKeepsEverySegmentOnTheCircle() {
        // age 10: the ring (radius 0.55, fully open) has spun 0.25 rad; its halo strokes are the 0xFFBE42 ones 0.048 wide
        java.util.List<float[]> ring = new java.util.ArrayList<>();
        // draw calls back once for each line segment it strokes, and only the halo's colour and
        // width pass the filter.
        cn.ixvemex.generated.eternity.ImpactGeometry.draw((ax, ay, bx, by, width, rgb, alpha) -> {
            if (rgb == 0xFFBE42 && width > 0.04f && width < 0.06f) {
                ring.add(new float[] {ax, ay, bx, by});
            }
        }, 2, 0, 10f, 0);
        // The halo is drawn as 64 segments at this age.
        assertEquals(64, ring.size());
        for (float[] line : ring) {
            // Both ends of every segment lie at radius 0.55 within 1e-4, so the spin moved points
            // along the circle rather than off it.
            assertEquals(0.55, Math.hypot(line[0], line[1]), 1e-4);
            assertEquals(0.55, Math.hypot(line[2], line[3]), 1e-4);
        }
    }

    @Test
    void theStartRegistersEveryModsContentAndSortsTheTiersAfterNetherite() {
        // One item id is checked from each of several mods' namespaces, so every mod's
        // registration ran.
        for (String id : new String[] {"eternity:cosmic_steel", "eternity:long_night", "mod_4a201094:astral_sigil",
                "b_boss_9:eclipse_sigil", "mod_d7d28d98:lawless_stone"}) {
            assertTrue(ForgeRegistries.ITEMS.containsKey(new ResourceLocation(id)), id);
        }
        // Exactly 17 enchantments are registered under the eternity namespace.
        assertEquals(17, ForgeRegistries.ENCHANTMENTS.getKeys().stream().filter(id -> id.getNamespace().equals("eternity")).count());
        var tiers = TierSortingRegistry.getSortedTiers();
        // The cosmic tier's index is netherite's plus one, so it sorts directly after netherite.
        assertEquals(tiers.indexOf(Tiers.NETHERITE) + 1, tiers.indexOf(ModTiers.COSMIC));
        assertEquals(300, EternityConfig.get(EternityConfig.DISARM_GRACE_SECONDS, -1));
    }

    @Test
    void anEternityItemIsStampedAndMadeUnbreakable() {
        run("as Dev");
        run("give minecraft:diamond_sword");
        run("/enchant eternity:eternity 1");
        // Two ticks let the stamping run on the freshly enchanted sword before its tag is read.
        run("tick 2");
        var tag = host.player().getMainHandItem().getTag();
        assertTrue(tag.contains("EternityBoundId"), String.valueOf(tag));
        assertTrue(tag.getBoolean("Unbreakable"), String.valueOf(tag));
    }

    @Test
    void anImperishableCoreOnTheAnvilMakesTheItemUnbreakable() {
        run("as Dev");
        run("give eternity:imperishable_core");
        // The core moves to the other hand and the iron sword takes the main hand, giving the
        // anvil command its two inputs.
        run("swap");
        run("give minecraft:iron_sword");
        String anvil = run("anvil");
        // The anvil's result must carry Unbreakable=1b and cost 5 levels.
        assertTrue(anvil.contains("Unbreakable=1b") && anvil.contains("5 levels"), anvil);
    }

    @Test
    void starShatterAddsOneAndAHalfAHitPerLevel() {
        run("as Dev");
        run("/summon minecraft:cow 5 0 -5");
        run("give minecraft:iron_sword");
        // Twenty ticks refill the attack cooldown so both hits land at full strength.
        run("tick 20");
        LivingEntity pig = last("minecraft:cow");
        float before = pig.getHealth();
        run("attack minecraft:cow");
        // The plain iron sword's hit gives the base damage. Level 3 then must add 1.5 per level,
        // 4.5 in all, on the second hit.
        float plain = before - pig.getHealth();
        run("/enchant eternity:star_shatter 3");
        run("tick 20");
        before = pig.getHealth();
        run("attack minecraft:cow");
        assertEquals(plain + 4.5F, before - pig.getHealth(), 0.001F);
    }

    @Test
    void theGiantScorpionHasItsStats() {
        run("as Dev");
        run("/summon eternity:giant_scorpion 0 3 4");
        String seen = run("inspect eternity:giant_scorpion");
        // inspect prints health as current/maximum and the armour value, so the scorpion must
        // spawn at 160 of 160 with 12 armour.
        assertTrue(seen.contains("160.0/160.0") && seen.contains("armor 12"), seen);
        last("eternity:giant_scorpion").discard();
    }

    @Test
    void theBlackSunCommandSummonsTheBoss() {
        run("as Dev");
        String told = run("/eternity blacksun ahead");
        // The command's report names the spot 0 3 10, ahead of Dev at home.
        assertTrue(told.contains("0 3 10"), told);
        LivingEntity boss = last("b_boss_9:black_sun");
        assertTrue(boss != null);
        boss.remove(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_TO_CHUNK); // a kill or discard is refused
    }

    @Test
    void theUnflawedLongNightErasesWhatItsTargetCarries() {
        run("as Dev");
        run("/summon minecraft:pig 0 0 3");
        LivingEntity pig = last("minecraft:pig");
        pig.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 600));
        run("give eternity:long_night");
        // Without the unflawed tag, using the item does nothing and the use returns PASS.
        assertTrue(run("use item").contains("PASS"));
        host.player().getMainHandItem().getOrCreateTag().putBoolean(LongNightItem.TAG_UNFLAWED, true);
        // look 0 20 aims Dev at the pig 3 blocks ahead, which the erase needs as its target.
        run("look 0 20");
        String told = run("use item");
        assertTrue(told.contains("message.eternity.erase_done"), told);
        // Every effect on the pig, including the Speed given above, has been erased.
        assertTrue(pig.getActiveEffects().isEmpty());
        assertTrue(run("use item").contains("PASS"), "on cooldown");
        // First Light's genesis frees Long Night's cooldown; with nothing to free it does nothing
        run("give eternity:first_light");
        run("sneak on");
        assertTrue(run("use item").contains("message.eternity.genesis_done"));
        // Genesis must leave Long Night off its cooldown.
        assertTrue(!host.player().getCooldowns().isOnCooldown(ModItems.LONG_NIGHT.get()));
        // Sneaking is turned off so later uses are not sneaking uses.
        run("sneak off");
    }

    @Test
    void aBoundItemCannotBeTossed() {
        run("as Dev");
        run("give minecraft:golden_sword");
        run("/enchant eternity:eternity 1");
        String toss = run("toss");
        // The toss command reports failure, and the bound sword must still be in the inventory.
        assertTrue(toss.contains("could not toss"), toss);
        assertTrue(host.player().getInventory().contains(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.GOLDEN_SWORD)));
    }

    @Test
    void glowstoneBrewsAwkwardIntoStarTrack() {
        run("as Dev");
        run("brew minecraft:glowstone_dust minecraft:awkward");
        // The brew result ends up in Dev's main hand, where its potion is read.
        assertEquals(ModPotions.STAR_TRACK.get(), net.minecraft.world.item.alchemy.PotionUtils.getPotion(host.player().getMainHandItem()));
    }

    @Test
    void timeEchoHealsHalfAHitTwoSecondsLater() {
        run("as Dev");
        host.player().setHealth(20.0F);
        run("effect eternity:time_echo 60 0");
        run("fall 10");
        // A 10-block fall deals 7, taking Dev from 20 to 13.
        assertEquals(13.0F, host.player().getHealth(), 0.001F);
        run("tick 41");
        // 41 ticks, one past two seconds, bring back half the hit, 3.5, so 13 becomes 16.5.
        assertEquals(16.5F, host.player().getHealth(), 0.001F);
    }

    @Test
    void theSeaOfLawsStrikesTheHostilesNearbyThenCoolsDown() {
        run("as Dev");
        run("/summon minecraft:zombie 3 0 3");
        run("give eternity:sea_of_laws");
        // The release message carries the argument 1 for the one zombie summoned within reach.
        assertTrue(run("use item").contains("message.eternity.sea_of_laws.release[1]"));
        assertTrue(last("minecraft:zombie").getHealth() <= 10.0F); // dead, or back at half with the reborn affix
        assertEquals("Dev use item: PASS", run("use item")); // on cooldown the game does not use the item
    }

    @Test
    void theBulwarkTakesAWholeFallThenShatters() {
        run("as Dev");
        host.player().getInventory().clearContent(); // no First Light's resistance, no curse ring
        host.player().removeAllEffects();
        run("curio eternity_bulwark eternity:bulwark");
        run("tick 800"); // a charge comes back on each 20 s mark after 5 s calm
        host.player().setHealth(20.0F);
        String fall = run("fall 10");
        // Each blocked fall uses a charge; the loop keeps falling until a fall is no longer
        // reported as blocked.
        while (fall.contains("bulwark_blocked")) {
            fall = run("fall 10");
        }
        // The fall that breaks the bulwark still deals no damage and reports the broken message
        // with argument 60.
        assertTrue(fall.contains("no damage") && fall.contains("message.eternity.bulwark_broken[60]"), fall);
        fall = run("fall 10");
        // With the bulwark shattered, the next fall reaches Dev's health.
        assertTrue(fall.contains("health"), fall);
        run("curio eternity_bulwark minecraft:air");
    }

    @Test
    void threeTokensOnTheAltarSummonTheConvergence() {
        run("as Dev");
        run("place eternity:convergence_altar 2 0 2");
        StringBuilder told = new StringBuilder();
        // Four uses of the altar: a token, a stick that is not a token, then two more tokens. The
        // first use reports 1/3, the stick is refused, and the third token summons.
        for (String item : new String[] {"eternity:heat_death", "minecraft:stick", "eternity:spacetime_anchor", "eternity:uniformity"}) {
            run("give " + item);
            told.append(run("use block 2 0 2"));
        }
        told.append(run("tick 2"));
        assertTrue(told.toString().contains("altar_placed[entity.eternity.convergence.past, 1/3]")
            && told.toString().contains("altar_not_token") && told.toString().contains("altar_summoned"), told.toString());
        LivingEntity boss = last("eternity:convergence");
        assertTrue(boss != null);
        boss.remove(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_TO_CHUNK); // a kill or discard is refused
    }

    @Test
    void theAstralSigilWaitsForTheAwakeningThenSummonsTheLawEater() {
        run("as Dev");
        run("give mod_4a201094:astral_sigil");
        // Before the awakening the sigil only answers that it is locked.
        assertTrue(run("use item").contains("message.eternity.quetzal_locked"));
        run("give eternity:spacetime_steel");
        // Carrying spacetime steel for 20 ticks brings the awakened message, after which a fresh
        // sigil summons the Law Eater at 900 maximum health.
        assertTrue(run("tick 20").contains("message.eternity.quetzal_awakened"));
        run("give mod_4a201094:astral_sigil");
        run("use item");
        LivingEntity boss = last("mod_4a201094:law_eater");
        assertEquals(900.0F, boss.getMaxHealth(), 0.001F);
        boss.discard();
    }

    @Test
    void theEclipseSigilSummonsTheBlackSun() {
        run("as Dev");
        run("/difficulty normal");
        run("give b_boss_9:eclipse_sigil");
        run("use item");
        String told = run("tick 2");
        assertTrue(told.contains("message.b_boss_9.intro"), told);
        LivingEntity boss = last("b_boss_9:black_sun");
        // Two ticks after the sigil's use the boss exists with 1200 health and has posted its
        // intro.
        assertEquals(1200.0F, boss.getHealth(), 0.001F);
        boss.remove(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_TO_CHUNK);
    }

    @Test
    void theSixWingedEchoReleasesThenCoolsDownAndTheFinaleAscendsTheOtherHand() {
        run("as Dev");
        run("give eternity:six_winged_echo");
        // The release answer contains the relic's name, matched exactly as written.
        assertTrue(run("use item").contains("六翼残响"));
        assertEquals("Dev use item: PASS", run("use item")); // on cooldown the game does not use the item
        run("give minecraft:diamond_sword");
        // The diamond sword goes to the offhand, and the Finale used from the main hand must
        // ascend it and make it unbreakable.
        run("swap");
        run("give eternity:eternal_finale");
        assertTrue(run("use item").contains("终章升华完成"));
        var tag = host.player().getOffhandItem().getTag();
        assertTrue(tag.getBoolean("EternityFinaleAscended") && tag.getBoolean("Unbreakable"), String.valueOf(tag));
    }

    @Test
    void theRiftBladeCutsAlongItsLine() {
        run("as Dev");
        run("give mod_4a201094:rift_blade");
        run("/summon minecraft:husk 0 0 3");
        run("tick 10");
        run("use item");
        run("tick 1");
        // After one tick of the cut the husk must be at 8 health; the inspect output is shown if
        // not.
        assertEquals(8.0F, last("minecraft:husk").getHealth(), 0.001F, run("inspect minecraft:husk"));
        last("minecraft:husk").discard();
    }

    @Test
    void theCurseRingWantsAReadyCurse() {
        run("as Dev");
        run("give eternity:curse_ring");
        // With no curse ready, using the ring only answers that nothing is ready.
        assertTrue(run("use item").contains("message.eternity.curse_ring.nothing_ready"));
    }

    @Test
    void immortalArmourScalesAHitByTheSquareOfTheHealthLeft() {
        host.player().removeAllEffects(); // no resistance or absorption left by another test
        run("give minecraft:diamond_chestplate");
        run("/enchant eternity:immortality 1");
        // give puts the enchanted chestplate in the hand, so a copy is worn in the chest slot.
        host.player().setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST, host.player().getMainHandItem().copy());
        float half = host.player().getMaxHealth() / 2.0F;
        host.player().setHealth(half);
        // At half health the fall's 7 is scaled by 0.5 squared, 0.25, so 1.75 is taken.
        String fall = run("fall 10"); // 7 x (1/2)^2
        float taken = half - host.player().getHealth();
        // The chestplate comes off and health is restored before the assertion so later tests see
        // a bare, full-health Dev.
        run("wear chest minecraft:air");
        host.player().setHealth(host.player().getMaxHealth());
        assertEquals(1.75F, taken, 0.001F, fall);
    }

    @Test
    void aFullVoidSteelSetAddsEightHealthAndTakesFifteenPercentLess() {
        host.player().removeAllEffects();
        for (String piece : new String[] {"head helmet", "chest chestplate", "legs leggings", "feet boots"}) {
            run("wear " + piece.split(" ")[0] + " eternity:void_steel_" + piece.split(" ")[1]);
        }
        // Waiting 20 ticks lets the set bonus apply before the maximum is read.
        run("tick 20"); // the sets are counted every 20 ticks
        float max = host.player().getMaxHealth();
        host.player().setHealth(max);
        run("fall 10"); // 7 x 0.85
        float taken = max - host.player().getHealth();
        for (String slot : new String[] {"head", "chest", "legs", "feet"}) {
            run("wear " + slot + " minecraft:air");
        }
        run("tick 20");
        host.player().setHealth(20.0F);
        // A full set takes maximum health from 20 to 28, and the fall's 7 times 0.85 is 5.95.
        assertEquals(28.0F, max, 0.001F);
        assertEquals(5.95F, taken, 0.001F);
    }

    @Test
    void theAfterglowStoresAQuarterOfWhatItDeals() {
        // Moved away from home so the cow and its hits cannot touch other tests' mobs.
        run("goto -80 0 0");
        LivingEntity cow = toughCow("-80 0 3");
        run("give eternity:afterglow");
        run("tick 20");
        run("attack minecraft:cow");
        float dealt = 200.0F - cow.getHealth();
        cow.discard();
        assertTrue(dealt > 0.0F);
        // The Afterglow's stored charge equals a quarter of what its hit dealt.
        assertEquals(dealt * 0.25F, Afterglow.stored(host.player().getMainHandItem()), 0.001F);
    }

    @Test
    void longNightsHitAddsANightfallStackAndLandsAsHeatDeath() {
        run("goto -80 0 20");
        LivingEntity cow = toughCow("-80 0 23");
        run("give eternity:long_night");
        run("tick 20");
        run("attack minecraft:cow");
        String seen = Nightfall.stacks(cow) + " " + cow.getLastDamageSource().getMsgId() + " " + cow.getHealth();
        cow.discard();
        // seen ends with the cow's health, which depends on the hit, so everything after the last
        // space is dropped. Only the stack count and damage id are compared.
        assertEquals("1 eternity.heat_death", seen.substring(0, seen.lastIndexOf(' ')), seen);
    }

    @Test
    void longNightsHitRightAfterAnotherIsWeakenedByTheAttackCooldown() {
        run("goto -80 0 40");
        LivingEntity cow = toughCow("-80 0 43");
        run("give eternity:long_night");
        var attack = host.player().getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
        // A hit of 10 makes the cooldown's weakening large next to rounding, and the base is put
        // back to 1 afterwards.
        attack.setBaseValue(10.0); // a hit of 10 (the bare player has 1)
        run("tick 20");
        run("attack minecraft:cow");
        float first = 200.0F - cow.getHealth();
        run("attack minecraft:cow"); // no tick between: the cooldown has not come back
        // The second hit's damage is what the cow lost beyond the first hit's damage.
        float second = 200.0F - first - cow.getHealth();
        attack.setBaseValue(1.0);
        cow.discard();
        // The immediate second hit must deal under half the first.
        assertTrue(first > 0.0F && second < first / 2, first + " " + second);
    }

    @Test
    void theSeaOfLawsAurasCutsGoWhenItsHolderHasLostTheRelic() {
        run("goto -80 0 60");
        run("/summon minecraft:cow -80 0 63");
        LivingEntity cow = last("minecraft:cow");
        run("give eternity:sea_of_laws");
        run("tick 10");
        var speed = cow.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
        // The aura's cut is an attribute modifier with this name on the cow's movement speed.
        java.util.function.BooleanSupplier cut = () -> speed.getModifiers().stream().anyMatch(m -> m.getName().equals("eternity:sovereignty_aura_speed"));
        boolean marked = cut.getAsBoolean();
        backHome(); // no relic, not recently owned
        run("tick 60");
        boolean left = cut.getAsBoolean();
        cow.discard();
        // The cut must be present 10 ticks after the relic is given, and gone 60 ticks after
        // backHome clears the relic and its ownership keys.
        assertTrue(marked && !left, marked + " " + left);
    }

    @Test
    void theSwiftBracerTakesNoFallDamage() {
        run("as Dev");
        run("curio eternity_bulwark eternity:swift_bracer");
        // The bracer worn in the eternity_bulwark curio slot must make a 10-block fall deal no
        // damage.
        assertTrue(run("fall 10").contains("no damage"));
        run("curio eternity_bulwark minecraft:air");
    }

    @Test
    void theLawEatersShieldTakesTheHit() {
        run("as Dev");
        run("give minecraft:diamond_sword");
        run("/summon mod_4a201094:law_eater 0 0 4");
        run("tick 120"); // past its spawn
        run("attack mod_4a201094:law_eater");
        LivingEntity boss = last("mod_4a201094:law_eater");
        // The sword's hit lands on the shield, so health stays at the full 900.
        assertEquals(900.0F, boss.getHealth(), 0.001F);
        boss.discard();
    }

    @Test
    void theScarInscriptionTableOpensItsMenu() {
        run("as Dev");
        run("place eternity:scar_inscription_table 3 0 0");
        run("use block 3 0 0");
        assertTrue(run("menu").contains("Menu eternity:scar_inscription_table"));
        // Closing the menu keeps it from carrying into the next test.
        host.player().closeContainer();
    }

    @Test
    void theConvergencesCoreTakesTheHitsItsHealthDoesNot() {
        run("as Dev");
        run("give minecraft:diamond_sword");
        run("/summon eternity:convergence 0 0 3");
        run("tick 5");
        run("attack eternity:convergence");
        ConvergenceEntity boss = (ConvergenceEntity) last("eternity:convergence");
        // One sword hit lowers the core below 700.
        assertTrue(boss.coreHealth() < 700.0, String.valueOf(boss.coreHealth()));
        run("/kill @e[type=eternity:convergence]");
        // The kill command is refused: the boss stays alive at 1000 health.
        assertTrue(boss.isAlive() && boss.getHealth() == 1000.0F);
        boss.remove(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_TO_CHUNK);
        // Dev is healed in case the boss struck during the ticks.
        host.player().setHealth(20.0F);
    }

    @Test
    void theBlackSunsPoolTakesAQuarterOfAHitAfterItsIntro() {
        run("as Dev");
        run("give minecraft:diamond_sword");
        run("/summon b_boss_9:black_sun 0 0 3");
        run("tick 125"); // the intro refuses all damage
        cn.ixvemex.generated.bboss9.BlackSunEntity boss = (cn.ixvemex.generated.bboss9.BlackSunEntity) last("b_boss_9:black_sun");
        run("attack b_boss_9:black_sun");
        assertEquals(1200.0F - 7.0F / 4, boss.coreHealth(), 0.001F, boss.position().toString()); // a quarter of the sword's 7 (its health reads the pool's maximum)
        boss.remove(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_TO_CHUNK);
        host.player().setHealth(20.0F);
    }

    @Test
    void aWornSpacetimeAnchorTakesBackALethalFall() {
        run("as Dev");
        host.player().setHealth(20.0F);
        run("curio eternity_anchor eternity:spacetime_anchor");
        run("give eternity:spacetime_anchor");
        run("sneak on");
        // Using a second anchor while sneaking sets the return point and reports anchor_set.
        assertTrue(run("use item").contains("message.eternity.anchor_set"));
        run("sneak off");
        // A 60-block fall deals 57, far over Dev's 20, and the worn anchor must answer with
        // anchor_saved and keep Dev alive.
        String fall = run("fall 60");
        assertTrue(fall.contains("message.eternity.anchor_saved") && host.player().isAlive(), fall);
        run("curio eternity_anchor minecraft:air");
    }

    @Test
    void aGrindstoneLeavesABoundItemAlone() {
        run("give minecraft:diamond_sword");
        run("/enchant eternity:eternity 1");
        // The grindstone's result slot stays empty, air with count 0, for a bound item.
        assertTrue(run("grind hand").contains("Grindstone result: 0 minecraft:air"));
        host.player().closeContainer();
    }

    @Test
    void theLumenRingGivesNightVisionAndMendsOutOfCombat() {
        host.player().setHealth(10.0F);
        run("curio ring eternity:lumen_ring");
        run("tick 200"); // no hit for 5 s, then 1 every 3 s
        // After 200 ticks Dev has night vision and more than the 10 health it started with.
        assertTrue(host.player().hasEffect(MobEffects.NIGHT_VISION) && host.player().getHealth() > 10.0F);
        run("curio ring minecraft:air");
        host.player().setHealth(20.0F);
    }

    @Test
    void aFinishedTrialAndItsOfferingReverseACurse() {
        run("goto 200 0 200"); // alone: nothing living within 8 blocks, Lone Shade's trial
        run("curio nine_tribulations eternity:curse_ring");
        var worn = CurioCompat.findCurioStack(host.player(), ModItems.CURSE_RING.get());
        // The ring's lone_shade trial counter is preset to 1799, so the next 40 ticks alone finish
        // the trial.
        worn.getOrCreateTagElement(CurseRingTrial.TAG_TRIALS).putInt("lone_shade", 1799);
        assertTrue(run("tick 40").contains("message.eternity.ring.trial_done"));
        host.player().setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, worn.copy()); // taken off into the hand
        run("curio nine_tribulations minecraft:air");
        // Reversing wants an offering; with none carried the ring says so. A Lumen Ring added next
        // is accepted and consumed.
        assertTrue(run("use item").contains("message.eternity.curse_ring.need_offering"));
        host.player().getInventory().add(new ItemStack(ModItems.LUMEN_RING.get()));
        assertTrue(run("use item").contains("message.eternity.curse_ring.reversed[blessing.eternity.ring.lone_shade]"));
        // The curse must read as reversed on the held ring, and the Lumen Ring must be gone from
        // the inventory.
        assertTrue(CurseRing.isReversed(host.player().getMainHandItem(), CurseRing.Curse.LONE_SHADE)
            && !host.player().getInventory().contains(new ItemStack(ModItems.LUMEN_RING.get())));
        host.player().setHealth(20.0F);
    }

    @Test
    void theAwakenedSigilGoesToTheLostSeaAndTheAnchorBack() {
        run("give eternity:spacetime_steel");
        run("tick 20"); // awakened
        run("give mod_4a201094:astral_sigil");
        run("sneak on");
        // A sneaking use of the awakened sigil enters the Lost Sea, and 20 ticks later Dev is in
        // that dimension.
        assertTrue(run("use item").contains("message.eternity.outer_enter"));
        run("tick 20");
        assertEquals("mod_d7d28d98:lost_sea", host.player().level().dimension().location().toString());
        run("give eternity:spacetime_anchor");
        // In the Lost Sea a sneaking anchor use is locked, and a plain use sends Dev back to the
        // overworld.
        assertTrue(run("use item").contains("message.eternity.anchor_locked"));
        run("sneak off");
        assertTrue(run("use item").contains("message.eternity.outer_return"));
        run("tick 20");
        assertEquals("minecraft:overworld", host.player().level().dimension().location().toString());
        host.player().setHealth(20.0F);
    }

    /** n ticks, Dev healed every 10 (bosses' skills strike meanwhile). */
    static String ticks(int n) {
        StringBuilder told = new StringBuilder();
        for (int i = 0; i < n; i += 10) {
            host.player().setHealth(host.player().getMaxHealth());
            told.append(run("tick " + Math.min(10, n - i)));
        }
        return told.toString();
    }

    @Test
    void theConvergencesEmptyCoreRevivesOnceThenTurnsTenseAndDiesInTheLastDroppingItsSet() {
        run("give minecraft:diamond_sword");
        run("/summon eternity:convergence 0 0 3");
        ConvergenceEntity boss = (ConvergenceEntity) last("eternity:convergence");
        double[] core = new double[4];
        int[] tense = new int[4];
        for (int i = 0; i < 4; i++) { // revive (15% of 700), tense 1 (500), tense 2 (300), death
            // drainCore leaves exactly 1 core health, so the next attack empties the core and
            // moves the boss to its next stage.
            boss.drainCore(boss.coreHealth() - 1.0);
            ticks(10);
            run("attack eternity:convergence");
            core[i] = boss.coreHealth();
            tense[i] = boss.tense();
        }
        // Only the first three rounds' core and tense values are compared; after the fourth the
        // boss must be dead.
        assertEquals("105.0 500.0 300.0", core[0] + " " + core[1] + " " + core[2]);
        assertEquals("0 1 2", tense[0] + " " + tense[1] + " " + tense[2]);
        assertTrue(!boss.isAlive());
        ticks(30);
        // The Afterglow must be among the items dropped within 8 blocks of the boss, which are
        // then discarded so later tests don't see them.
        var drops = host.player().level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, boss.getBoundingBox().inflate(8));
        assertTrue(drops.stream().anyMatch(d -> d.getItem().is(ModItems.AFTERGLOW.get())), String.valueOf(drops));
        drops.forEach(net.minecraft.world.entity.Entity::discard);
    }

    @Test
    void theBlackSunsEmptyPoolBringsTheSeraphThenItsDefeat() {
        run("give minecraft:diamond_sword");
        run("/summon b_boss_9:black_sun 0 0 3");
        ticks(125); // the intro refuses all damage
        cn.ixvemex.generated.bboss9.BlackSunEntity boss = (cn.ixvemex.generated.bboss9.BlackSunEntity) last("b_boss_9:black_sun");
        boss.debugSetCore(0.01F); // less than a hit's share
        String phase = run("attack b_boss_9:black_sun") + ticks(170); // the 160-tick scene
        // The emptied pool must bring phase 2 with a refilled pool of 2400.
        String seraph = boss.phase() + " " + boss.coreHealth();
        boss.debugSetCore(0.01F);
        // A second emptied pool must bring the defeat message within 90 ticks, and the boss must
        // then be dead.
        String defeat = run("attack b_boss_9:black_sun") + ticks(90);
        boolean dead = !boss.isAlive();
        boss.remove(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_TO_CHUNK);
        assertTrue(phase.contains("message.b_boss_9.phase") && seraph.equals("2 2400.0"), seraph + phase);
        assertTrue(defeat.contains("message.b_boss_9.defeat") && dead, defeat);
    }

    @Test
    void theInscriptionTableCarvesRuptureIntoASwordWhoseNextHitTakesTwelveMore() {
        run("goto -40 0 0");
        run("place eternity:scar_inscription_table -40 0 2");
        run("use block -40 0 2");
        run("give eternity:void_steel_sword");
        run("shift 29"); // the hotbar's first slot into the table
        // 32 law precipitate go into the table as the carving material.
        run("give eternity:law_precipitate 32");
        run("shift 29");
        assertTrue(run("button 3").contains("refused"), "5 levels wanted");
        host.player().giveExperienceLevels(5);
        // Button 0 picks rupture and button 3 carves it, which needs the 5 levels just given.
        run("button 0"); // rupture
        assertTrue(run("button 3").contains("inscription.eternity.success[inscription.eternity.rupture]"));
        // The carving spends all 5 levels.
        assertEquals(0, host.player().experienceLevel);
        host.player().closeContainer(); // the sword comes back to the hand
        LivingEntity cow = toughCow("-40 0 4"); // outlasts both hits
        float before = cow.getHealth();
        // The first hit reports rupture's trigger with the argument 8.
        assertTrue(run("attack minecraft:cow").contains("inscription.eternity.trigger[inscription.eternity.rupture, 8]"));
        float rupture = before - cow.getHealth();
        before = cow.getHealth();
        run("tick 20");
        run("attack minecraft:cow"); // on its 8 s cooldown
        // The first hit minus the second, which falls inside the cooldown, leaves rupture's extra
        // 12.
        assertEquals(12.0F, rupture - (before - cow.getHealth()), 0.001F);
        cow.discard();
    }

    @Test
    void aSeaOfLawsHolderStandsAtTwoHundredAndTakesNoFallTillItIsGone() {
        run("give eternity:sea_of_laws");
        run("tick 2");
        // Holding the relic must raise both maximum and current health to at least 200, and a
        // 30-block fall must deal no damage.
        assertTrue(host.player().getMaxHealth() >= 200.0F && host.player().getHealth() >= 200.0F, run("inspect Dev"));
        assertTrue(run("fall 30").contains("no damage"));
        backHome(); // no relic, not recently owned: the guard's bonuses go
        run("tick 2");
        // Two ticks after backHome takes the relic away, maximum health is back at 20.
        assertEquals(20.0F, host.player().getMaxHealth(), 0.001F);
    }

    @Test
    void theLawEatersFirstCastOnAPlayerAddsADissonanceStack() {
        run("goto 0 0 -60");
        run("/summon mod_4a201094:law_eater 0 0 -56");
        LivingEntity boss = last("mod_4a201094:law_eater");
        host.player().setHealth(20.0F);
        // At most 40 steps of 10 ticks, stopping at the first step in which Dev loses health.
        for (int i = 0; i < 40 && host.player().getHealth() == 20.0F; i++) {
            run("tick 10"); // its 100-tick spawn, then its casts
        }
        // One more tick lets the effect land before Dev is inspected.
        run("tick 1");
        String seen = run("inspect Dev");
        boss.discard();
        host.player().removeAllEffects(); // the stacks go with the effect
        host.player().setHealth(20.0F);
        // Dev must carry one Dissonance stack and no longer be at 20 health.
        assertTrue(seen.contains("effect.mod_4a201094.dissonance x 1") && !seen.contains("health 20.0/"), seen);
    }

    @Test
    void inTheLostSeaEachLawRegionIsAnnouncedAndALifeScarSettlesIntoLawPrecipitate() {
        var player = host.player();
        var sea = player.server.getLevel(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION,
            new ResourceLocation("mod_d7d28d98", "lost_sea")));
        player.teleportTo(sea, 0, 80, 0, 0, 0);
        LifeScar.set(player, 10.0);
        String told = run("tick 20"); // once a second: 5% of it, at least one item
        // One settlement takes 5% of 10, leaving 9.5.
        double left = LifeScar.of(player);
        player.teleportTo(sea, 200, 80, 0, 0, 0); // regions are 128 blocks square
        told += run("tick 20");
        boolean settled = player.dropped.stream().anyMatch(d -> d.is(ModItems.LAW_PRECIPITATE.get())); // dropped at its feet
        player.dropped.clear();
        // The scar is set back to 0 and Dev returns to the overworld before the assertions, so a
        // failure still leaves a clean state.
        LifeScar.set(player, 0.0);
        player.teleportTo(player.server.overworld(), home.x, home.y, home.z, 0, 0);
        assertTrue(left == 9.5 && settled, left + " " + settled);
        assertTrue(told.contains("region.mod_d7d28d98.enter") && told.contains("region.mod_d7d28d98.leave"), told);
    }

    @Test
    void theCrownFivefoldsHealthAndTakesATenthOfAHit() {
        run("give eternity:star_eclipse_crown");
        run("tick 1");
        float max = host.player().getMaxHealth();
        host.player().setHealth(max);
        run("fall 10"); // 7
        float health = host.player().getHealth();
        host.player().getInventory().clearContent();
        run("tick 1");
        // Holding the crown multiplies maximum health by five, 20 to 100. The fall's 7 becomes
        // 0.7, leaving 99.3, and one tick after the crown is cleared the maximum is 20 again.
        assertEquals("100.0 99.3 20.0", max + " " + health + " " + host.player().getMaxHealth());
    }

    @Test
    void aSeaOfLawsHoldersHitTakesThreePercentMoreAndExecutesBelowAQuarter() {
        run("give eternity:sea_of_laws");
        run("/summon minecraft:cow 0 0 4");
        LivingEntity cow = last("minecraft:cow");
        // A 4000-health cow makes the 3% share large, 120, and keeps it alive through the first
        // hit.
        cow.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(4000.0);
        cow.setHealth(4000.0F);
        run("tick 2");
        run("attack minecraft:cow");
        float first = 4000.0F - cow.getHealth();
        cow.setHealth(1000.0F); // a quarter: executed
        // Twenty ticks refill the attack cooldown before the executing hit.
        run("tick 20");
        run("attack minecraft:cow");
        boolean alive = cow.isAlive();
        cow.discard();
        assertEquals(201.0F, first, 0.001F); // a bare hand's 1 and the relic's +80 attack, then 3% of 4000
        assertTrue(!alive);
    }

    @Test
    void aSeaOfLawsHolderMovedThreeTimesWithinTwoSecondsIsPulledBack() {
        run("tick 1"); // a watch left by another test goes
        run("give eternity:sea_of_laws");
        run("tick 2");
        for (int i = 1; i <= 3; i++) {
            // Three teleports of 10, 20 and 30 blocks east, a tick apart, fall within two seconds,
            // so Dev must end up pulled back to home.x.
            run("goto " + (home.x + 10 * i) + " " + home.y + " " + home.z);
            run("tick 1");
        }
        assertEquals(home.x, host.player().getX(), 0.001);
    }

    @Test
    void aSeaOfLawsTakenAwayComesBackFromTheLedgerAtTheNextLogin() {
        // A second player, Keeper, is used so that Dev's own first-login state is not touched, and
        // is moved 300 blocks out.
        run("join Keeper");
        run("as Keeper");
        run("goto 300 0 300");
        var keeper = host.player();
        for (int i = 0; i < 200 && !keeper.getInventory().contains(new ItemStack(ModItems.CURSE_RING.get())); i++) {
            sleep(); // the curse ring of a first login: a relic carried stops the rebuild
            run("tick 1");
        }
        // The inventory is emptied so that only the Sea of Laws is recorded in the ledger.
        keeper.getInventory().clearContent();
        run("give eternity:sea_of_laws");
        run("tick 100"); // written every 100 ticks
        keeper.getInventory().clearContent();
        keeper.getPersistentData().remove("eternity:sea_of_laws_owned_at"); // not recently owned: the ledger is read
        run("leave Keeper");
        run("join Keeper");
        // After rejoining, Keeper is the current player, whose inventory must hold the rebuilt Sea
        // of Laws.
        boolean back = host.player().getInventory().contains(new ItemStack(ModItems.SEA_OF_LAWS.get()));
        run("leave Keeper");
        assertTrue(back);
    }

    /** A block x in the Lost Sea (z 64) whose law region is of that kind and active for 5 s more at least (the regions follow the world's seed). */
    static int region(net.minecraft.server.level.ServerLevel sea, cn.ixvemex.generated.modd7d28d98.LawRegions.Kind kind) {
        // Steps x by 128, the region width, so each probe falls in the next region along x. The
        // loop has no bound and returns the first region of that kind that is active now and 100
        // ticks later.
        for (int x = 64; ; x += 128) {
            var region = cn.ixvemex.generated.modd7d28d98.LawRegions.at(sea.getSeed(), x, 64);
            if (region.kind() == kind && region.active(sea.getGameTime()) && region.active(sea.getGameTime() + 100)) {
                return x;
            }
        }
    }

    @Test
    void theLostSeasActiveRegionsLiftRaiseDustAndEchoAHit() {
        var player = host.player();
        var sea = player.server.getLevel(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION,
            new ResourceLocation("mod_d7d28d98", "lost_sea")));
        player.teleportTo(sea, region(sea, cn.ixvemex.generated.modd7d28d98.LawRegions.Kind.TIDE), 80, 64, 0, 0);
        run("tick 10");
        // The vertical velocity after 10 ticks in a tide region must be a lift of at least 0.06.
        double lift = player.getDeltaMovement().y;
        player.teleportTo(sea, region(sea, cn.ixvemex.generated.modd7d28d98.LawRegions.Kind.DUST), 80, 64, 0, 0);
        player.setHealth(20.0F);
        run("tick 60"); // 3.0 every 60 ticks
        float dust = 20.0F - player.getHealth();
        player.teleportTo(sea, region(sea, cn.ixvemex.generated.modd7d28d98.LawRegions.Kind.ECHO), 80, 64, 0, 0);
        player.setHealth(20.0F);
        run("fall 10"); // 7, then half of it 20 ticks later
        run("tick 21");
        float echo = 20.0F - player.getHealth();
        player.teleportTo(player.server.overworld(), home.x, home.y, home.z, 0, 0);
        player.setHealth(20.0F);
        // Dust takes 3.0 in 60 ticks. Echo takes the fall's 7 plus half of it, 3.5, 20 ticks
        // later: 10.5.
        assertEquals("3.0 10.5", dust + " " + echo, "lift " + lift);
        assertTrue(lift >= 0.06, "lift " + lift);
    }

    @Test
    void theConvergencesFirstCastIsTheBlackSpearStoppedByItsTargetWhoTakes24AndIsPinned() {
        var player = host.player();
        player.removeAllEffects(); // the loop waits for the spear's healing_blocked
        run("goto 120 0 0"); // nothing else in the spear's way (another test's pig stays at 0 0 3)
        var maxHealth = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH);
        // With 200 health the spear's 24 leaves Dev alive at 176.
        maxHealth.setBaseValue(200.0);
        player.setHealth(200.0F);
        run("/summon eternity:convergence 120 0 4");
        LivingEntity boss = last("eternity:convergence");
        run("ai eternity:convergence"); // its melee goal takes Dev as target
        // At most 200 ticks, until the spear's healing_blocked effect is on Dev.
        for (int i = 0; i < 200 && !player.hasEffect(ModMobEffects.healingBlocked()); i++) {
            run("tick 1");
        }
        var cast = cn.ixvemex.generated.bossboss5f6f.CombatState.cast(boss);
        // Health and pin are read before cleanup so that they show the spear's hit itself.
        String hit = player.getHealth() + " " + cn.ixvemex.generated.bossboss5f6f.BlackSpearState.pinned(player);
        boss.remove(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_TO_CHUNK);
        player.removeAllEffects();
        // Removing the pin key frees Dev for later tests.
        player.getPersistentData().remove("ConvergenceBlackSpearPin");
        maxHealth.setBaseValue(20.0);
        player.setHealth(20.0F);
        // The cast must be kind 1, the spear, and stopped with its tip under z 1, at Dev.
        assertTrue(cast.getInt("Kind") == 1 && cast.getBoolean("Stopped") && cast.getDouble("TipZ") < 1.0, String.valueOf(cast));
        assertEquals("176.0 true", hit);
    }

    /** n ticks: Dev healed and cleared of effects each (the casts scale by its harmful effects); what each hit of a cast took, as kind@age:damage. */
    static String castHits(LivingEntity boss, int n) {
        var player = host.player();
        StringBuilder hits = new StringBuilder();
        // Health and effects are reset every tick, so each recorded entry is the damage of a
        // single tick's hits.
        for (int i = 0; i < n; i++) {
            player.removeAllEffects();
            player.setHealth(200.0F);
            run("tick 1");
            if (player.getHealth() < 200.0F) {
                var cast = cn.ixvemex.generated.bossboss5f6f.CombatState.cast(boss);
                hits.append(cast.getInt("Kind") + "@" + cn.ixvemex.generated.bossboss5f6f.CombatState.age(boss) + String.format(":%.1f ", 200.0F - player.getHealth()));
            }
        }
        return hits.toString();
    }

    @Test
    void theConvergencesRingSlashShadowAndInTenseOneNovaStrikeInTurn() {
        var player = host.player();
        run("goto 60 0 60");
        // A 25 by 25 stone floor one block down, around the boss at 60 0 64.
        for (int x = 48; x <= 72; x++) {
            for (int z = 50; z <= 74; z++) {
                run("place minecraft:stone " + x + " -1 " + z); // ground for the nova's star nodes
            }
        }
        var maxHealth = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH);
        maxHealth.setBaseValue(200.0);
        run("/summon eternity:convergence 60 0 64");
        ConvergenceEntity boss = (ConvergenceEntity) last("eternity:convergence");
        run("ai eternity:convergence");
        boss.getPersistentData().putInt("ConvergenceCombatSequence", 1); // the spear's turn is over
        String hits = castHits(boss, 470);
        // Moving to tense 1 and setting the sequence to 4 lines the nova up next.
        boss.nextTense();
        boss.getPersistentData().putInt("ConvergenceCombatSequence", 4);
        hits += castHits(boss, 250);
        boss.remove(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_TO_CHUNK);
        player.removeAllEffects();
        maxHealth.setBaseValue(20.0);
        player.setHealth(20.0F);
        // ring burst 14, slash 10 and 12, shadow dash 12 a tick, nova 8 + 5 a node: each x1.1, as the Afterglow the boss
        // holds scales the hit by the victim's harmful effects again, the cast's healing_blocked now among them
        assertTrue(hits.matches("2@115:15.4 3@25:11.0 3@45:13.2 (4@4[4-9]:13.2 )+5@140:25.3 .*"), hits);
    }

    @Test
    void theBlackSunAnnouncesASkillThatStrikes() {
        var player = host.player();
        var maxHealth = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH);
        maxHealth.setBaseValue(200.0);
        player.setHealth(200.0F);
        run("/summon b_boss_9:black_sun 0 0 3");
        LivingEntity boss = last("b_boss_9:black_sun");
        StringBuilder told = new StringBuilder();
        // At most 600 ticks, until the first hit lands on Dev.
        for (int i = 0; i < 600 && player.getHealth() == 200.0F; i++) {
            told.append(run("tick 1"));
        }
        float health = player.getHealth();
        boss.remove(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_TO_CHUNK);
        player.removeAllEffects();
        maxHealth.setBaseValue(20.0);
        player.setHealth(20.0F);
        assertTrue(told.toString().contains("message.b_boss_9.skill.") && health < 200.0F, health + " " + told);
    }

    @Test
    void theSeraphCastsItsJudgment() {
        var player = host.player();
        var maxHealth = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH);
        maxHealth.setBaseValue(200.0);
        run("goto 60 0 -60");
        run("give minecraft:diamond_sword");
        run("/summon b_boss_9:black_sun 60 0 -57");
        ticks(125);
        cn.ixvemex.generated.bboss9.BlackSunEntity boss = (cn.ixvemex.generated.bboss9.BlackSunEntity) last("b_boss_9:black_sun");
        boss.debugSetCore(0.01F);
        run("attack b_boss_9:black_sun"); // the Seraph after a 160-tick scene, its judgment 200 ticks on
        // 500 ticks cover the 160-tick scene and the 200 ticks to the judgment.
        String told = ticks(500);
        boss.remove(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_TO_CHUNK);
        player.removeAllEffects();
        maxHealth.setBaseValue(20.0);
        player.setHealth(20.0F);
        assertTrue(told.contains("message.eternity.judgment"), told);
    }

    @Test
    void aLiveBlackSunPinsTheOverworldAtMidnight() {
        run("goto -60 0 60");
        run("/summon b_boss_9:black_sun -60 0 63");
        run("tick 20"); // in its intro: no skill yet
        long time = host.player().server.overworld().getDayTime();
        last("b_boss_9:black_sun").remove(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_TO_CHUNK);
        // The overworld's day time modulo 24000 must be 18000.
        assertEquals(18000L, time % 24000L);
    }

    /** A Black Sun loaded as if every other skill of its form had just been cast, so that its next is this one (the
     * score skips a skill used within the last 3 casts), stepped till it casts it; Dev at its own spot and 200 health. */
    static cn.ixvemex.generated.bboss9.BlackSunEntity casting(int skill, StringBuilder told) {
        host.player().getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(200.0);
        run("goto -100 0 -100");
        run("/summon b_boss_9:black_sun -100 0 -97");
        var boss = (cn.ixvemex.generated.bboss9.BlackSunEntity) last("b_boss_9:black_sun");
        var save = boss.saveWithoutId(new net.minecraft.nbt.CompoundTag());
        // Every one of the 16 skill indices gets 20 and the chosen skill gets 0.
        int[] history = new int[16];
        java.util.Arrays.fill(history, 20);
        history[skill] = 0;
        save.putIntArray(cn.ixvemex.generated.bboss9.BlackSunEntity.N_HISTORY, history);
        save.putInt(cn.ixvemex.generated.bboss9.BlackSunEntity.N_CASTS, 20);
        save.putBoolean(cn.ixvemex.generated.bboss9.BlackSunEntity.N_ARRIVAL, true);
        // Skills 10 to 15 belong to the Seraph form, so the Seraph flag is set only for those.
        save.putBoolean(cn.ixvemex.generated.bboss9.BlackSunEntity.N_SERAPH, skill > 9);
        save.putInt(cn.ixvemex.generated.bboss9.BlackSunEntity.N_SEQUENCE, 1); // past the Seraph's opening 10
        save.putInt(cn.ixvemex.generated.bboss9.BlackSunEntity.N_GUST, 100); // no wing gust meanwhile
        boss.load(save);
        // Up to 40 ticks, until skill() reports the chosen skill.
        for (int i = 0; i < 40 && boss.skill() != skill; i++) {
            told.append(run("tick 1"));
        }
        // Dev is healed in case the boss struck while the test waited for the cast.
        host.player().setHealth(200.0F);
        return boss;
    }

    /** Ticks till Dev's health drops (at most 250): what the hit took. */
    static float nextHit(StringBuilder told) {
        var player = host.player();
        player.setHealth(200.0F);
        // Returns 0 if no hit comes within the 250 ticks.
        for (int i = 0; i < 250 && player.getHealth() == 200.0F; i++) {
            told.append(run("tick 1"));
        }
        return 200.0F - player.getHealth();
    }

    /** Dev back to 20 health, no effects, no layers, the boss gone. */
    static void endBoss(LivingEntity boss) {
        var player = host.player();
        boss.remove(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_TO_CHUNK);
        cn.ixvemex.generated.bboss9.StarEclipse.debugSetLayers(player, 0);
        player.removeAllEffects();
        player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(20.0);
        player.setHealth(20.0F);
    }

    @Test
    void eachBlackSunSkillStrikesWhereItsPatternLies() {
        // Dev moved this many blocks along the cast's angle from the anchor (Dev's spot): a star point (5), the
        // closing ring at 18 (7), inside the outer ring (9), the first impact on the ring of 6 (11), a side pull (14)
        double[] right = {0, 0, 0, 0, 0, 8, 0, 18, 0, 10, 0, 6, 0, 0, -9, 0};
        String hits = "";
        for (int skill = 1; skill <= 15; skill++) {
            var boss = casting(skill, new StringBuilder());
            var at = boss.anchor();
            // Dev moves right[skill] blocks from the anchor along the cast's angle; 0 leaves Dev
            // on the anchor, and a negative distance goes the other way.
            run("goto " + (at.x + Math.cos(boss.angle()) * right[skill]) + " " + host.player().getY() + " " + (at.z + Math.sin(boss.angle()) * right[skill]));
            hits += String.format("%d:%.1f ", boss.skill(), nextHit(new StringBuilder()));
            endBoss(boss);
        }
        // as the skills give them, x1.2 for the Seraph's (10-15)
        assertEquals("1:10.0 2:5.0 3:6.0 4:10.0 5:6.0 6:9.0 7:7.0 8:8.0 9:18.0 10:12.0 11:13.2 12:9.6 13:10.8 14:16.8 15:19.2 ", hits);
    }

    @Test
    void aBlackSunHitLeavesAStarEclipseLayerThatAddsTenPercentThenDecays() {
        StringBuilder told = new StringBuilder();
        var boss = casting(2, told); // the pull: 5 every 20 ticks at its anchor, Dev's spot
        // Hits are taken one at a time until the output shows the first layer's gain message.
        for (int i = 0; i < 250 && !told.toString().contains("message.eternity.star_eclipse.gain[1, 10]"); i++) {
            nextHit(told); // till the hit that gives the layer has struck
        }
        float second = nextHit(told);
        boss.remove(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_TO_CHUNK);
        for (int i = 0; i < 400 && !told.toString().contains("message.eternity.star_eclipse.clear"); i++) {
            told.append(run("tick 1")); // 10 s grace, then a layer each 3 s
        }
        endBoss(boss);
        // With one layer, the pull's 5 plus 10% is 5.5.
        assertEquals(5.5F, second, 0.001F);
        // With the boss gone, the layer must decay and then clear.
        assertTrue(told.toString().contains("star_eclipse.decay[1, 10]") && told.toString().contains("star_eclipse.clear[0, 0]"), told.toString());
    }

    @Test
    void theSeraphsWingGustPushesAPlayerBesideIt() {
        var player = host.player();
        run("goto 100 0 -100");
        run("/summon b_boss_9:black_sun 100 0 -97");
        var boss = (cn.ixvemex.generated.bboss9.BlackSunEntity) last("b_boss_9:black_sun");
        var save = boss.saveWithoutId(new net.minecraft.nbt.CompoundTag());
        save.putBoolean(cn.ixvemex.generated.bboss9.BlackSunEntity.N_ARRIVAL, true);
        save.putBoolean(cn.ixvemex.generated.bboss9.BlackSunEntity.N_SERAPH, true);
        // Unlike casting, which sets this value to 100, it is set to 0 here.
        save.putInt(cn.ixvemex.generated.bboss9.BlackSunEntity.N_GUST, 0);
        boss.load(save);
        net.minecraft.world.phys.Vec3 push = net.minecraft.world.phys.Vec3.ZERO;
        // At most 60 ticks, until the vertical push reaches 0.85.
        for (int i = 0; i < 60 && push.y < 0.85; i++) {
            run("goto " + (boss.getX() + 2) + " " + boss.getY() + " " + boss.getZ()); // Dev kept 2 east of it
            player.setHealth(20.0F);
            run("tick 1");
            push = player.getDeltaMovement();
        }
        endBoss(boss);
        // The push must be 1.25 horizontally and 0.85 upward.
        assertEquals("1.25 0.85", String.format("%.2f %.2f", Math.hypot(push.x, push.z), push.y), String.valueOf(push));
    }

    @Test
    void firstLightOffsetsAFlatDebuffNotAMultiplierAndDropsItsOffsetWhenPutAway() {
        var player = host.player();
        var attribute = player.getAttribute(cn.ixvemex.generated.bboss9.GeneratedMod.COSMIC_HEALTH.get()); // a registered attribute
        var weak = new net.minecraft.world.entity.ai.attributes.AttributeModifier(java.util.UUID.randomUUID(), "weak", -4.0,
            net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION);
        var slow = new net.minecraft.world.entity.ai.attributes.AttributeModifier(java.util.UUID.randomUUID(), "slow", -0.15,
            net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_TOTAL);
        // A flat -4 and a -15% total modifier on the same attribute, of which First Light must
        // offset only the flat one.
        attribute.addTransientModifier(weak);
        attribute.addTransientModifier(slow);
        run("give eternity:first_light");
        run("tick 1");
        var offset = attribute.getModifier(FirstLightEvents.OFFSET_MODIFIER_ID); // +4, not +4.15: a -15% is no flat -0.15
        // Emptying the hand puts First Light away, and a tick later its offset modifier must be
        // gone.
        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        run("tick 1");
        var leftOver = attribute.getModifier(FirstLightEvents.OFFSET_MODIFIER_ID);
        attribute.removeModifier(weak.getId());
        attribute.removeModifier(slow.getId());
        player.removeAllEffects();
        assertEquals(4.0, offset.getAmount(), 0.001);
        assertEquals(null, leftOver);
    }

    @Test
    void aTimeboundPlayerStaysWhereItRespawns() {
        run("goto 200 0 200");
        run("tick 1");
        // Dying and respawning here gives a respawn point away from where Dev died.
        run("die");
        run("respawn");
        var spawn = host.player().position();
        run("give minecraft:iron_sword");
        run("/enchant eternity:timebound 1");
        // Two ticks with the timebound sword must leave Dev at the respawn position.
        run("tick 2");
        var now = host.player().position();
        host.player().setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(spawn.toString(), now.toString()); // not pulled back 283 blocks to where it died
    }

    @Test
    void anItemThatAFullInventoryLeavesOnTheGroundCostsThePickersTollNothing() {
        run("goto 400 0 400");
        run("curio nine_tribulations eternity:curse_ring");
        var player = host.player();
        // All 36 main slots are filled with full stone stacks, so the dirt cannot be picked up.
        for (int i = 0; i < 36; i++) {
            player.getInventory().setItem(i, new ItemStack(net.minecraft.world.item.Items.STONE, 64));
        }
        player.setHealth(20.0F);
        var dirt = new net.minecraft.world.entity.item.ItemEntity(player.level(), 400, 0, 400, new ItemStack(net.minecraft.world.item.Items.DIRT));
        player.level().addFreshEntity(dirt);
        // Two pickup attempts on the dirt, whose output is kept for the failure message.
        String told = run("pickup") + run("pickup");
        float health = player.getHealth();
        dirt.discard();
        player.getInventory().clearContent();
        run("curio nine_tribulations minecraft:air");
        // Dev must still be at 20 health: an item left on the ground costs no toll.
        assertEquals(20.0F, health, 0.001F, told);
    }
}
