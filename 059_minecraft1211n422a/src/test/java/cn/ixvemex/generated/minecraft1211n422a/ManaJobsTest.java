/*
 * Drives a running game server through text commands and direct game calls to check Dimensional
 * Mana's spells, qi techniques, machines, relics, generated structures and the abilities mobs gain
 * on hard difficulty. Every test shares one static host started once for the class, so each test
 * mostly joins or switches to a player of its own and works at its own coordinates; that keeps
 * mana, effects and summoned mobs from one test out of another. Many tests also kill or discard
 * what they spawned and put the difficulty back before they end. The helpers mage, cast, onHard,
 * done, blow and plain hold the setup and damage measuring that the later tests repeat. Assertions
 * read the joined command output by prefix or substring against translation keys and their
 * bracketed arguments, or read mod state such as ManaData directly.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.phys.AABB;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Dimensional Mana's jobs past the start, each on its own player: spells, qi, grinders, slimes. */
class ManaJobsTest {
    /**
     * Shared by every test in the class, so a test runs in whatever world the earlier ones left;
     * distinct coordinates, player names and clean-up steps are what keep the tests apart.
     */
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    /**
     * Sends one command line to the host and joins the returned output lines with "\n", so callers
     * can match across lines with contains, or take the first line with split("\n")[0]; if no
     * lines come back, the result is the empty string.
     */
    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    @Test
    void aTalentScrollUnlocksItsElementAndTheSelectedSpellAndTechniqueResolve() {
        // Reuses an existing player instead of joining a new one, so whatever this test gives or
        // sets stays on that player for the later tests that also switch to it.
        run("as Dev");
        run("op 2");
        run("give dimensional_mana:fire_talent_scroll");
        // The element key is the bracketed argument of the unlock message, so startsWith checks
        // both that the scroll was consumed for fire and that the message was sent to this player.
        assertTrue(run("use item").startsWith("[Dev] message.dimensional_mana.element_unlocked[gui.dimensional_mana.element.fire]"));
        // Unlocks everything so the spell and technique keys below have a slot to fire from; the
        // cast key then casts the selected spell, which the assertion after it identifies as
        // arcane_ray through its arcane attachment effect.
        run("/dimensional_mana unlock_all");
        run("look 0 0");
        run("/summon minecraft:zombie 0 0 4");
        run("key key.dimensional_mana.cast_spell");
        run("tick 80");
        // The zombie must be at 0.0 of its 20 health and carry the arcane attachment, so the ray
        // both hit and killed it within the 80 ticks.
        assertTrue(run("inspect minecraft:zombie").contains("health 0.0/20.0, armor 0, effects [effect.dimensional_mana.arcane_attachment"), "arcane_ray hit");
        run("give minecraft:iron_sword");
        // Takes the qi before the charge so the exact cost can be checked: holding the qi key for
        // 2 steps and then releasing triggers the iai charge, and if the pool held 100 it must
        // hold 70 afterwards.
        int qi = ManaData.get(host.player()).battleQi();
        run("hold key.dimensional_mana.qi_cast 2");
        assertTrue(run("hold none 2").contains("message.dimensional_mana.qi_iai_charge"));
        assertEquals(qi - 30, ManaData.get(host.player()).battleQi());
    }

    @Test
    void anIronGrinderGrindsACrystalIntoFourDustAndASpecialCrystalTamesAManaSlime() {
        run("join Dee");
        run("give dimensional_mana:iron_grinder");
        run("use item");
        run("give dimensional_mana:lesser_mana_crystal");
        // The two slot clicks move the given crystal out of the player's inventory slot and into
        // slot 0 of the grinder's menu, and the button must report it was taken before the grind
        // starts.
        run("slot 29");
        run("slot 0");
        assertEquals("Button 0 taken", run("button 0"));
        run("tick 280");
        // After 280 ticks the output slot 1 must hold 4 dust; the leading space keeps " 1:" from
        // also matching slot numbers such as 11 or 21.
        assertTrue(run("menu").contains(" 1: 4 dimensional_mana:lesser_mana_crystal_dust"));
        run("screen close");
        run("/summon dimensional_mana:mana_elemental_slime 1 0 1");
        run("give dimensional_mana:special_mana_crystal");
        assertTrue(run("use entity dimensional_mana:mana_elemental_slime").startsWith("[Dee] entity.dimensional_mana.elemental_slime.tamed"));
    }

    @Test
    void theDetectorReadsTheConcentrationAndCombatReportsAGoblinInView() {
        run("join Eve");
        run("give dimensional_mana:mana_detector");
        run("use item");
        // The detector's readings come out during the ticks, so the output of the tick command
        // itself is what holds the concentration and no-cave messages.
        String reading = run("tick 61");
        assertTrue(reading.contains("[Eve] message.dimensional_mana.detector.concentration[") && reading.contains("[Eve] message.dimensional_mana.detector.no_cave"), reading);
        run("goto 20 0 20");
        // Turns the view toward the negative x side, where the warrior is summoned three blocks
        // away, so the combat command has a goblin in view to report.
        run("look 90 20");
        run("/summon dimensional_mana:goblin_warrior 17 0 20");
        String combat = run("/dimensional_mana combat");
        assertTrue(combat.startsWith("[Eve] command.dimensional_mana.combat.header[entity.dimensional_mana.goblin_warrior, "), combat);
        String line = combat.split("\n")[0];
        // Cuts out the text between "header[" (7 characters) and the last ']' and splits it on ",
        // "; for a header such as "header[entity..., 20, a, b, 862]" this gives health 20 at index
        // 1 and qi 862 at index 4, and a field that is not a whole number makes parseInt throw.
        String[] header = line.substring(line.indexOf("header[") + 7, line.lastIndexOf(']')).split(", ");
        int health = Integer.parseInt(header[1]), qi = Integer.parseInt(header[4]);
        // With 20 health the expected qi is 800 + 20 * 0.6 + 50 = 862, and the 1.0 tolerance
        // allows for the rounding to an int in the header.
        assertEquals(800 + health * 0.6 + 50, qi, 1.0, "a warrior's own 800 qi on top of the easy pool");
    }

    @Test
    void aPerfectSwordParryCancelsAPlayersHit() {
        run("join Gus");
        run("as Dev");
        run("give minecraft:iron_sword");
        // The sword is raised with use for 6 steps and then held with both buttons for 1 step; the
        // other player's attack must land while that state stands to be parried at full power.
        run("hold use 6");
        run("hold both 1");
        run("as Gus");
        // The parry message goes to the defending player's action bar, and its health staying at
        // 20 of 20 shows the whole hit was cancelled, not just reduced.
        assertEquals("[Dev actionbar] message.dimensional_mana.parry_full_power", run("attack Dev"));
        assertTrue(run("inspect Dev").startsWith("minecraft:player: health 20.0/20.0"));
        run("as Dev");
        // Releases every button so the shared player is not left blocking when a later test
        // switches back to it.
        run("hold none");
    }

    @Test
    void aWornMagicAmuletRaisesMaxMana() {
        run("join Hal");
        run("curio charm dimensional_mana:magic_amulet");
        run("tick 20");
        // The amulet multiplies the default 100 max mana by 1.15, giving 115; the 20 ticks give
        // the worn relic time to apply.
        assertEquals(100 * 1.15, ManaData.get(host.player()).maxMana(), 1.0e-9);
    }

    /**
     * Prefix for sending the spell action payload by its class name; the words after it are the
     * action, a spell name or "-", and a slot number.
     */
    static final String SPELL = "payload cn.ixvemex.generated.minecraft1211n422a.SpellActionPayload ";

    @Test
    void aHeldSpecialStaffCutsACastsManaCostByAFifthOnce() {
        run("join Ivy");
        run("goto -60 0 -60");
        run("/dimensional_mana unlock_spells Ivy");
        run("/dimensional_mana unlock_elements Ivy");
        run("give dimensional_mana:special_general_staff");
        // Slot 0 holds arcane_ray once spells are unlocked, so with the staff in hand a full pool
        // of 100 drops by 45 * 0.8 = 36 to 64.
        run(SPELL + "cast - 0");
        assertEquals(100 - 45 * 0.8, ManaData.get(host.player()).mana(), 1.0e-9, "arcane_ray's 45 less 20%");
        // Lets the ray run its course before the test ends, so nothing of this cast is still in
        // flight when the next test starts.
        run("tick 80");
    }

    @Test
    void infrasoundHitsAndStunsAnEnemyNearby() {
        run("join Jan");
        run("goto -60 0 60");
        run("/dimensional_mana unlock_spells Jan");
        run("/dimensional_mana unlock_elements Jan");
        run("/summon dimensional_mana:goblin_warrior -55 0 60");
        // Assigns infrasound with slot -1 so the cast of slot 0 that follows fires it; the goblin
        // five blocks east is within its reach.
        run(SPELL + "assign infrasound -1");
        run(SPELL + "cast - 0");
        // The cast message and its bracketed figures are sent during the ticks, so the tick output
        // is what gets matched.
        assertTrue(run("tick 60").contains("message.dimensional_mana.infrasound_cast[8, 1, 8]"));
        assertTrue(run("inspect dimensional_mana:goblin_warrior").contains("effect.dimensional_mana.spell_stun x 1, Duration: 15"));
        // Kills the warrior so it does not wander into a later test's area.
        run("/kill @e[type=dimensional_mana:goblin_warrior]");
    }

    @Test
    void aCrystalProcessorDigestsACrystalIntoManaAndMakesAGoblinSlayerBook() {
        run("join Kit");
        run("goto 60 0 -60");
        run("place dimensional_mana:crystal_processor 61 0 -60");
        // Giving air empties the main hand, so using the block opens its menu instead of using a
        // held item on it.
        run("give minecraft:air");
        run("use block 61 0 -60");
        // Each pair is an item and the processor slot it goes to: the crystal into slot 13, the
        // crest into slot 0 and the book into slot 1; the "slot 41" click picks up the freshly
        // given stack before the second click puts it down.
        for (String[] item : new String[][] {{"dimensional_mana:lesser_mana_crystal", "13"}, {"dimensional_mana:goblin_clan_crest", "0"}, {"minecraft:book", "1"}}) {
            run("give " + item[0]);
            run("slot 41");
            run("slot " + item[1]);
        }
        run("tick 185");
        // Looks up the goblin_slayer enchantment by id in the server's enchantment registry, so
        // the expected map below names the same entry the processor writes onto the book.
        var goblinSlayer = host.server().registryAccess().registryOrThrow(Registries.ENCHANTMENT).get(ResourceLocation.parse("dimensional_mana:goblin_slayer"));
        // Slot 9 is the processor's output; the book must carry goblin_slayer at level 1 and
        // nothing else, which the assertion message ties to the 100 mana the crystal gave.
        assertEquals(java.util.Map.of(goblinSlayer, 1), host.player().containerMenu.getSlot(9).getItem().getEnchantments(), "100 mana from the crystal pays the book");
        run("screen close");
    }

    @Test
    void aDatapackSyncMirrorsSmeltingIntoBothManaFurnacesAndTheForgeFeedsTheProcessorBehindIt() {
        var manager = host.server().getRecipeManager();
        var id = ResourceLocation.parse("minecraft:iron_ingot");
        // Copies the current recipes, adds one raw iron to iron ingot smelting recipe with a 200
        // tick cook time and 0.7 experience, and replaces the manager's set; the reload then lets
        // the mod mirror that smelting recipe into its own furnaces.
        var recipes = new java.util.ArrayList<>(manager.getRecipes());
        recipes.add(new RecipeHolder<>(id, new SmeltingRecipe(id, "", CookingBookCategory.MISC, Ingredient.of(Items.RAW_IRON), new ItemStack(Items.IRON_INGOT), 0.7F, 200)));
        manager.replaceRecipes(recipes);
        run("/reload");
        var forge = manager.byKey(ResourceLocation.parse("dimensional_mana:compat/standard_smelting/mana_forge/minecraft/iron_ingot"));
        var professional = manager.byKey(ResourceLocation.parse("dimensional_mana:compat/standard_smelting/professional/minecraft/iron_ingot"));
        // The mirrored forge recipe takes 160 ticks, four fifths of the 200, and the professional
        // furnace's takes 60, three tenths of it; orElseThrow fails if either mirror was not made.
        assertEquals(160, ((ManaCookingRecipe) forge.orElseThrow().value()).getCookingTime());
        assertEquals(60, ((ManaCookingRecipe) professional.orElseThrow().value()).getCookingTime());
        run("join Ned");
        run("goto 80 0 -2");
        // The processor sits one block south of the forge's spot, and the forge is placed facing
        // south, so the processor is directly behind the forge as the test's name requires.
        run("place dimensional_mana:crystal_processor 80 0 1");
        run("place dimensional_mana:mana_forge 80 0 0 south");
        run("give minecraft:air");
        run("use block 80 0 0");
        // Raw iron goes into forge slot 0 and coal into slot 1, each picked up from inventory slot
        // 30 first.
        for (String[] item : new String[][] {{"minecraft:raw_iron", "0"}, {"minecraft:coal", "1"}}) {
            run("give " + item[0]);
            run("slot 30");
            run("slot " + item[1]);
        }
        // After 159 ticks there must be no ingot yet and after one more there must be one in slot
        // 2, which pins the cook time at exactly 160 ticks.
        run("tick 159");
        assertFalse(run("menu").contains("iron_ingot"));
        run("tick 1");
        assertTrue(run("menu").contains(" 2: 1 minecraft:iron_ingot"), "smelted in 160 ticks");
        // The processor behind must hold exactly 1 mana once the forge has smelted its one ingot.
        assertEquals(1, ((CrystalProcessorBlockEntity) host.player().level().getBlockEntity(new net.minecraft.core.BlockPos(80, 0, 1))).mana(), "the processor behind takes 1 mana");
        run("screen close");
    }

    @Test
    void theSteleScreensButtonResearchesOnceThenCoolsDown() {
        run("as Dev");
        // Saves the shared player's position so it can be walked back at the end and later tests
        // that switch to it find it where they expect.
        var back = host.player().position();
        run("goto 60 0 60");
        run("place dimensional_mana:ancient_magic_stele 61 0 60");
        run("give minecraft:air");
        run("use block 61 0 60");
        // Clicking the stele screen's first widget researches, and the screen must then show the
        // button cooling down with 8 as its argument.
        assertTrue(run("click widget 0").contains("[screen] gui.dimensional_mana.stele.cooldown_button[8]"));
        // After that research the next one must cost 16, so the cost rises with the number of
        // researches done that day.
        assertEquals(16, SteleResearchData.get(host.player()).manaCost(), "the second research of the day costs 16");
        run("screen close");
        run("goto " + back.x + " " + back.y + " " + back.z);
    }

    @Test
    void anArcaneRayHitsAsSpellArcaneDamageThatAnArcaneResistanceStops() {
        run("join Lou");
        run("goto 0 0 -60");
        run("look 0 0");
        run("/dimensional_mana unlock_spells Lou");
        run("/dimensional_mana unlock_elements Lou");
        // Gives husks an arcane resistance of 1; the husk then keeps its full 20 health while
        // still being marked with the arcane attachment, so the ray hit but did no damage.
        run("/dimensional_mana mob set minecraft:husk arcane 1");
        run("/summon minecraft:husk 0 0 -56");
        run(SPELL + "cast - 0");
        run("tick 80");
        assertTrue(run("inspect minecraft:husk").startsWith("minecraft:husk: health 20.0/20.0, armor 0, effects [effect.dimensional_mana.arcane_attachment"));
        // Resets the husk setting and kills the husk, since later tests summon husks and expect
        // them to take damage.
        run("/dimensional_mana mob reset minecraft:husk");
        run("/kill @e[type=minecraft:husk]");
    }

    @Test
    void aWornWisdomRingAddsAFifthOfAManaASecond() {
        run("join Max");
        run("goto 120 0 0");
        // Mana is set to 50 so regeneration is never capped by the maximum during the two measured
        // seconds.
        run("/dimensional_mana mana Max 50");
        double[] gain = new double[2];
        // Round 0 settles for 20 ticks and measures a bare second of regeneration; round 1 puts
        // the ring on first. The difference between the two gains is what the ring adds: 0.2 mana
        // over 20 ticks.
        for (int i = 0; i < 2; i++) {
            run(i == 0 ? "tick 20" : "curio ring dimensional_mana:wisdom_ring");
            double before = ManaData.get(host.player()).mana();
            run("tick 20");
            gain[i] = ManaData.get(host.player()).mana() - before;
        }
        assertEquals(0.2, gain[1] - gain[0], 1.0e-9);
    }

    @Test
    void aGoblinCampStartIsFilledWithItsClanOnceWhenItsChunkLoads() {
        var level = host.server().overworld();
        // The settings accept every biome, so generation never fails on a biome check at the
        // chosen chunk.
        var camp = new GoblinCampStructure(new Structure.StructureSettings(biome -> true));
        // the structure's data entry, the start that world generation makes in chunk 30 30 and the ground its build lays
        ((MappedRegistry<Structure>) level.registryAccess().registryOrThrow(Registries.STRUCTURE)).register(ResourceLocation.parse("dimensional_mana:goblin_camp"), camp);
        // Generates the camp's start for chunk 30 30 with the level's generator and seed; the
        // nulls fill arguments the camp's generation does not need here.
        var start = camp.generate(level.registryAccess(), level.getChunkSource().getGenerator(), null, null, null, level.getSeed(), new ChunkPos(30, 30), 0, level, biome -> true);
        level.getChunk(30, 30).setStartForStructure(camp, start);
        var piece = (GoblinCampPiece) start.getPieces().get(0);
        var spots = new java.util.ArrayList<>(piece.residentPositions());
        spots.add(piece.chiefSpawnPos());
        // Puts stone under each resident spot and under the chief's spot, so every spawn has
        // ground beneath it when the chunk loads.
        spots.forEach(spot -> level.setBlock(spot.below(), Blocks.STONE.defaultBlockState(), 3));
        var near = new AABB(piece.campCenter()).inflate(64);
        // One chief plus the residents, capped at 10 + 7 per size tier; for example with 20
        // resident spots and tier 0 this is 1 + min(20, 10) = 11 goblins.
        int clan = 1 + Math.min(spots.size() - 1, 10 + piece.sizeTier() * 7);
        // The chunk is loaded twice and the count must be the same after each load, proving the
        // camp is filled only the first time.
        for (int load = 0; load < 2; load++) {
            run("newchunk 30 30");
            run("tick 20");
            assertEquals(clan, level.getEntitiesOfClass(Goblin.class, near, goblin -> true).size(), "a chief and its residents, once");
        }
        // Exactly one of the goblins in the box must be the chief, matched by its entity type's
        // string.
        assertEquals(1, level.getEntitiesOfClass(Goblin.class, near, goblin -> goblin.getType().toString().equals("dimensional_mana:goblin_chief")).size());
        // Discards everything but players within 64 blocks of the camp so the goblins do not roam
        // into later tests.
        level.getEntities((Entity) null, near, entity -> !(entity instanceof Player)).forEach(Entity::discard);
    }

    @Test
    void aGoblinCampsPieceBuildsItsPalisadeOfLogsAndItsChests() {
        var level = host.server().overworld();
        var camp = new GoblinCampStructure(new Structure.StructureSettings(biome -> true));
        var chunk = new ChunkPos(40, -40);
        // world generation: the start and its piece built into the level
        var piece = camp.generate(level.registryAccess(), level.getChunkSource().getGenerator(), null, null, null, level.getSeed(), chunk, 0, level, biome -> true).getPieces().get(0);
        var box = piece.getBoundingBox();
        // Builds the piece with a fixed random seed of 0, using its whole bounding box as the area
        // to build so every block of it is placed.
        piece.postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(), net.minecraft.util.RandomSource.create(0), box, chunk, box.getCenter());
        var built = new java.util.HashSet<String>();
        // Collects the state string of every block in the box; the set holds each distinct state
        // once, so the check below only needs contains.
        net.minecraft.core.BlockPos.betweenClosed(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ())
                .forEach(pos -> built.add(level.getBlockState(pos).toString()));
        // Horizontal logs (axis=x) and upright logs (axis=y) must both be present along with a
        // chest, all read from the states actually placed.
        assertTrue(built.toString().contains("spruce_log[axis=x]") && built.toString().contains("spruce_log[axis=y]") && built.toString().contains("minecraft:chest"), built.toString());
    }

    @Test
    void anAltarsPieceBuildsItsSteleFacingSouthAndBringsWitches() {
        var level = host.server().overworld();
        var altar = new AncientMagicAltarStructure(new Structure.StructureSettings(biome -> true));
        var chunk = new ChunkPos(-30, 30);
        // world generation: the start and its piece built into the level
        var piece = altar.generate(level.registryAccess(), level.getChunkSource().getGenerator(), null, null, null, level.getSeed(), chunk, 0, level, biome -> true).getPieces().get(0);
        var box = piece.getBoundingBox();
        piece.postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(), net.minecraft.util.RandomSource.create(0), box, chunk, box.getCenter());
        // The stele must stand two blocks above the box's centre and face south.
        var stele = box.getCenter().above(2);
        String at = stele.getX() + " " + stele.getY() + " " + stele.getZ();
        assertEquals("Block at " + at + ": dimensional_mana:ancient_magic_stele[facing=south]", run("block " + at));
        var chests = new java.util.HashSet<String>();
        // Gathers the loot table id of every chest in the box; comparing with a one-element set
        // proves at least one chest exists and all of them use the altar's table.
        net.minecraft.core.BlockPos.betweenClosed(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ()).forEach(pos -> {
            if (level.getBlockEntity(pos) instanceof net.minecraft.world.level.block.entity.ChestBlockEntity chest) chests.add(chest.getLootTable().location().toString()); });
        assertEquals(java.util.Set.of("dimensional_mana:chests/ancient_magic_altar"), chests);
        // The altar's table must be able to yield the choice ring.
        assertTrue(run("loot dimensional_mana:chests/ancient_magic_altar").contains("dimensional_mana:choice_ring"), "its relic pool");
        run("tick 20");
        // Within 16 blocks of the stele, between one and three witches must have appeared after 20
        // ticks; everything but players is then discarded.
        var near = new AABB(stele).inflate(16);
        int witches = level.getEntitiesOfClass(WanderingWitch.class, near, witch -> true).size();
        assertTrue(witches >= 1 && witches <= 3, witches + " witches");
        level.getEntities((Entity) null, near, entity -> !(entity instanceof Player)).forEach(Entity::discard);
    }

    @Test
    void aMasterCloakHeldTogglesItsOrbAndWornOnTheBackRaisesMaxManaByAQuarterAndBringsOrbs() {
        // The cloak is only held at first, so toggling the orb twice must first disable and then
        // re-enable it, both messages carrying 45 as their argument.
        mage("Ola", "-360 0 0");
        run("give dimensional_mana:magic_master_cloak");
        assertTrue(run(SPELL + "toggle_orb - 0").contains("[Ola actionbar] message.dimensional_mana.orb_disabled[45]"));
        assertTrue(run(SPELL + "toggle_orb - 0").contains("[Ola actionbar] message.dimensional_mana.orb_enabled[45]"));
        run("curio back dimensional_mana:magic_master_cloak");
        run("tick 20");
        // Worn on the back the cloak lifts the default 100 max mana by a quarter to 125.
        assertEquals(125, ManaData.get(host.player()).maxMana(), 1.0e-9);
        // Turns cooldowns off so the loop can cast again right after each attempt.
        run("/dimensional_mana cooldown off Ola");
        var near = new AABB(host.player().blockPosition()).inflate(8);
        // Casts up to 20 times, refilling mana to 125 before each, and stops as soon as a mana orb
        // exists within 8 blocks; exactly one orb must be there afterwards, and the orbs are then
        // discarded.
        for (int i = 0; i < 20 && host.server().overworld().getEntitiesOfClass(ManaOrb.class, near, orb -> true).isEmpty(); i++) {
            run("/dimensional_mana mana Ola 125");
            run(SPELL + "cast - 0");
            run("tick 80");
        }
        assertEquals(1, host.server().overworld().getEntitiesOfClass(ManaOrb.class, near, orb -> true).size(), "a 45% orb on a cast");
        host.server().overworld().getEntitiesOfClass(ManaOrb.class, near, orb -> true).forEach(Entity::discard);
    }

    @Test
    void aWornDeflectCloakSendsBackPartOfABlowOnceIn46Ticks() {
        run("join Cal");
        run("goto 0 0 -120");
        run("curio back dimensional_mana:damage_deflect_cloak");
        // After this join the current player is the attacker, so the health read below is the
        // attacker's, lowered by the part of the blow the cloak sent back.
        run("join Cid");
        run("goto 1 0 -120");
        run("attack Cal");
        float hurt = host.player().getHealth();
        assertTrue(hurt < 20, "the blow came back");
        // Only 20 ticks pass before the second attack, fewer than the 46 the cloak needs between
        // deflections, so the attacker's health must not change.
        run("tick 20");
        run("attack Cal");
        assertEquals(hurt, host.player().getHealth(), "not again within 46 ticks");
    }

    @Test
    void anOmniscientShardCancelsALethalFallAndAnAuroraCharmRefusesPoison() {
        run("join Ros");
        run("curio charm dimensional_mana:omniscient_shard");
        // A 100 block fall would be lethal; the shard's message with 1 as its argument must appear
        // and the player must still have all 20 health.
        assertTrue(run("fall 100").contains("[Ros actionbar] message.dimensional_mana.relic.omniscient_shard.saved[1]"));
        assertEquals(20, host.player().getHealth());
        run("join Rex");
        run("curio charm dimensional_mana:aurora_charm");
        run("/effect give Rex minecraft:poison 10");
        // The poison just given must already be gone, leaving an empty effect list, because the
        // charm refuses it.
        assertTrue(run("inspect Rex").contains("effects []"));
    }

    @Test
    void relicsJoinTheirChestsLootAndAWitherDropsItsCharm() {
        // The dungeon chest table must list the lost charm among its items.
        assertTrue(run("loot minecraft:chests/simple_dungeon").contains("dimensional_mana:lost_charm"));
        run("join Rod");
        run("goto 0 0 -240");
        run("/summon minecraft:wither 0 0 -236");
        // A box of 4 blocks around the summon point, used both to find the wither and to collect
        // its drops.
        var near = new AABB(0, 0, -236, 0, 0, -236).inflate(4);
        var wither = host.server().overworld().getEntitiesOfClass(net.minecraft.world.entity.boss.wither.WitherBoss.class, near, w -> true).get(0);
        // A million damage from a player attack is far more than any health, so the wither dies at
        // once with a player as its killer.
        wither.hurt(wither.damageSources().playerAttack(host.player()), 1.0e6F); // a player's killing blow (the stand-in's /kill drops nothing)
        var drops = host.server().overworld().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, near, item -> true);
        // One of the dropped items must be the seraphis charm; the drops are then discarded.
        assertTrue(drops.stream().anyMatch(item -> item.getItem().getItem().toString().equals("dimensional_mana:seraphis_charm")), drops.toString());
        drops.forEach(Entity::discard);
    }

    @Test
    void theMagicBattleQiAndNaturalTabsListTheirKinds() {
        // The trailing comma makes each match a whole id in the listed output, not the start of a
        // longer one.
        assertTrue(run("tab dimensional_mana:magic").contains("dimensional_mana:magic_amulet,"));
        assertTrue(run("tab dimensional_mana:battle_qi").contains("dimensional_mana:battle_qi_gloves,"));
        assertTrue(run("tab dimensional_mana:natural").contains("dimensional_mana:rough_cloth_helmet,"));
    }

    @Test
    void aManualTeachesItsTechniqueOnceAndCondensingTurnsManaIntoQi() {
        run("join Mo");
        // Two manuals are given so the second use finds the technique already learned and reports
        // that instead of teaching it again.
        run("give dimensional_mana:flash_step_manual 2");
        assertTrue(run("use item").contains("message.dimensional_mana.qi_learned"));
        assertTrue(run("use item").contains("message.dimensional_mana.qi_already_learned"));
        // Qi is set to 50 so condensing is not capped at the maximum; one condense must raise it
        // to exactly 51.
        run("/dimensional_mana battle_qi Mo 50");
        run("tick 1");
        run("payload cn.ixvemex.generated.minecraft1211n422a.SpellActionPayload condense_battle_qi - 0");
        assertEquals(51, ManaData.get(host.player()).battleQi());
    }

    @Test
    void aFlashStepDownOntoTheFloorLandsOnItsTop() {
        run("join Fs");
        // Lays seven stone blocks along z from -1500 to -1494 at y 0, and the player starts
        // centred on the first one with its feet at y 1.
        for (int z = -1500; z <= -1494; z++) run("place minecraft:stone -1500 0 " + z);
        run("goto -1499.5 1 -1499.5");
        run("give dimensional_mana:flash_step_manual");
        run("use item");
        run("payload cn.ixvemex.generated.minecraft1211n422a.QiActionPayload assign flash_step 0");
        // Pitch 30 tilts the view downward, so the step aims down into the stone floor; the player
        // must move forward past z -1498 and land with its feet at y 1, on the stone and not
        // inside it.
        run("look 0 30");
        run("payload cn.ixvemex.generated.minecraft1211n422a.QiActionPayload cast - 0");
        assertTrue(host.player().getZ() > -1498.0, "it stepped forward");
        assertEquals(1.0, host.player().getY(), 0.01, "its feet on the stone, not in it");
    }

    @Test
    void aFlashStepOverOpenGroundKeepsTheFeetAtTheirHeight() {
        run("join Fp");
        run("goto -1600 0 -1600");
        run("give dimensional_mana:flash_step_manual");
        run("use item");
        run("payload cn.ixvemex.generated.minecraft1211n422a.QiActionPayload assign flash_step 0");
        // A level view over open ground: the step carries the player six blocks forward from z
        // -1600 to -1594 and the feet stay at y 0 instead of rising to where the eye's ray ended.
        run("look 0 0");
        run("payload cn.ixvemex.generated.minecraft1211n422a.QiActionPayload cast - 0");
        assertEquals(-1594.0, host.player().getZ(), 0.01, "six blocks ahead");
        assertEquals(0.0, host.player().getY(), 0.01, "the feet at y 0, not at the eye's end point");
    }

    @Test
    void aFullRoughClothSetSlowsItsWearerByATwentieth() {
        run("join Rue");
        for (String part : new String[] {"head helmet", "chest chestplate", "legs leggings", "feet boots"})
            run("wear " + part.split(" ")[0] + " dimensional_mana:rough_cloth_" + part.split(" ")[1]);
        run("tick 20");
        // The full set takes a twentieth off the default 0.1 movement speed: 0.1 * 0.95 = 0.095.
        assertEquals(0.1 * 0.95, host.player().getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0e-9);
    }

    @Test
    void aRoughBucklerIsRepairedWithIronAtHalfTheCost() {
        run("join Ada");
        run("give dimensional_mana:rough_buckler");
        host.player().getMainHandItem().setDamageValue(100);
        run("wear offhand minecraft:iron_ingot");
        // Five ingots are offered so the anvil has more than it needs; the result must use only
        // three of them.
        host.player().getOffhandItem().setCount(5);
        // three ingots mend the 100 damage (46, 46, 8): 3 levels in the game's anvil, halved
        assertEquals("Anvil result: 1 dimensional_mana:rough_buckler (durability 185/185), 1 levels, 3 of the right input", run("anvil"));
        assertEquals(1, host.player().getMainHandItem().getCount()); // the inputs are left as they were
        // Empties the main hand so the buckler does not carry into anything this player does
        // later.
        run("give minecraft:air");
    }

    @Test
    void aSmugglerRingDoublesTheBarterAPiglinThrowsWhenItsAdmiringEnds() {
        run("join Sam");
        run("goto 0 0 -2000");
        run("curio ring dimensional_mana:smuggler_ring");
        run("give minecraft:gold_ingot");
        run("/summon minecraft:piglin 0 0 -1998");
        run("use entity minecraft:piglin");
        // the game's piglin admires the gold for 119 ticks and throws its barter on the 120th
        run("tick 120");
        var level = host.server().overworld();
        var piglin = level.getEntitiesOfClass(net.minecraft.world.entity.monster.piglin.Piglin.class, new AABB(host.player().blockPosition()).inflate(8), p -> true).get(0);
        // Two ender pearls whose thrower is the piglin are added to the level; with the ring worn
        // nearby the stack must already hold 4 when addFreshEntity returns.
        var barter = new net.minecraft.world.entity.item.ItemEntity(level, piglin.getX(), piglin.getY(), piglin.getZ(), new ItemStack(Items.ENDER_PEARL, 2));
        barter.setThrower(piglin.getUUID());
        level.addFreshEntity(barter);
        assertEquals(4, barter.getItem().getCount());
        barter.discard();
        piglin.discard();
    }

    @Test
    void anAppraisalOrbReadsItsHoldersPools() {
        run("join Opal");
        run("give dimensional_mana:appraisal_orb");
        String told = run("use item");
        // A new player's pools are both full, so the orb's report must show 100.0 of 100.0 for the
        // first pool and 100 of 100 for the second.
        assertTrue(told.contains("魔素：100.0 / 100.0") && told.contains("斗气：100 / 100"), told);
    }

    @Test
    void swiftCastingGlovesCutASpellsCooldownBy15Percent() {
        run("join Pia");
        run("goto -120 0 0");
        run("/dimensional_mana unlock_spells Pia");
        run("/dimensional_mana unlock_elements Pia");
        run("curio hands dimensional_mana:swift_casting_gloves");
        run(SPELL + "cast - 0");
        var player = (ServerPlayer) host.player();
        // Ticks at most 100 times until arcane_ray's cooldown shows up; its 40 ticks less 15% is
        // 34.
        for (int i = 0; i < 100 && SpellCasting.cooldownRemaining(player, SpellDefinition.ARCANE_RAY) == 0; i++) run("tick 1");
        assertEquals(34, SpellCasting.cooldownRemaining(player, SpellDefinition.ARCANE_RAY), "arcane_ray's 40 ticks less 15%");
    }

    @Test
    void wornRelicsBringTheirAttributesAndAChoiceRingsUseTurnsItAggressive() {
        run("join Quin");
        run("curio ring dimensional_mana:green_amber_ring");
        run("curio body dimensional_mana:bloodthirst_brooch");
        // The ring and brooch together set movement speed to 0.125 and max health to 15, against
        // defaults of 0.1 and 20.
        assertEquals(0.125, host.player().getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0e-9);
        assertEquals(15, host.player().getMaxHealth(), 1.0e-6);
        run("give dimensional_mana:choice_ring");
        // Using the choice ring must switch it to its aggressive mode, reported on the action bar.
        assertTrue(run("use item").contains("[Quin actionbar] message.dimensional_mana.relic.choice_ring.aggressive"));
    }

    @Test
    void theBlessingsCastOnTheCasterWhenNothingIsInView() {
        run("join Ray");
        run("goto -120 0 60");
        // Looking straight up leaves nothing in view, so each targeted blessing falls back to the
        // caster once targeting is confirmed.
        run("look 0 -90");
        run("/dimensional_mana unlock_spells Ray");
        run("/dimensional_mana unlock_elements Ray");
        // A pool of 1000 pays for all four blessings in a row.
        run("/dimensional_mana max_mana Ray 1000");
        run("/dimensional_mana mana Ray 1000");
        // Each blessing is assigned and cast; the cast must start targeting, after which selecting
        // and confirming put it on the caster and 100 ticks let it take hold.
        for (String spell : new String[] {"lightness", "life_blessing", "glimmer", "musical_inspiration"}) {
            run(SPELL + "assign " + spell + " -1");
            assertTrue(run(SPELL + "cast - 0").contains("message.dimensional_mana.targeting_started"), spell);
            run(SPELL + "target_select - 0");
            run(SPELL + "target_confirm - 0");
            run("tick 100");
        }
        String effects = run("inspect Ray");
        for (String effect : new String[] {"dimensional_mana.lightness", "minecraft.jump_boost", "dimensional_mana.life_blessing", "dimensional_mana.glimmer", "minecraft.night_vision", "minecraft.speed", "minecraft.haste", "minecraft.strength"})
            assertTrue(effects.contains("effect." + effect), effect + " in " + effects);
        // Life blessing raises max health by 30%, from 20 to 26, and the player is healed to the
        // full 26.
        assertTrue(effects.startsWith("minecraft:player: health 26.0/26.0"), "life blessing: +30% max health");
        // Lightness must make a 10 block fall cost no health.
        assertTrue(run("fall 10").startsWith("Ray fell 10 blocks: no damage"), "lightness");
    }

    /** A player of its own at a spot of its own, every spell and element unlocked. */
    static void mage(String name, String at) {
        run("join " + name);
        run("goto " + at);
        run("look 0 0");
        run("/dimensional_mana unlock_spells " + name);
        run("/dimensional_mana unlock_elements " + name);
    }

    @Test
    void chaosMagicSilencesTheEnemiesInItsWedgeOnly() {
        mage("Sal", "-120 0 120");
        // The zombie stands 10 blocks in front of the caster and the husk 10 behind; only the one
        // in front may be silenced.
        run("/summon minecraft:zombie -120 0 130");
        run("/summon minecraft:husk -120 0 110");
        run(SPELL + "assign chaos_magic -1");
        run(SPELL + "cast - 0");
        run("tick 60");
        assertTrue(run("inspect minecraft:zombie").contains("effect.dimensional_mana.arcane_silence"), "ahead");
        assertFalse(run("inspect minecraft:husk").contains("arcane_silence"), "behind");
        run("/kill @e[type=minecraft:zombie]");
        run("/kill @e[type=minecraft:husk]");
    }

    @Test
    void aHolyBeamBurnsTheFirstEnemyInItsLine() {
        mage("Tom", "-120 0 180");
        // With 120 mana the 100 mana beam leaves 20, so exhaustion does not weaken it; the zombie
        // ten blocks ahead must be dead and on fire.
        run("/dimensional_mana mana Tom 120");
        run("/summon minecraft:zombie -120 0 190");
        run(SPELL + "assign holy_beam -1"); // 100 mana: with 100 the caster runs dry and exhaustion cuts its damage
        run(SPELL + "cast - 0");
        run("tick 90");
        String zombie = run("inspect minecraft:zombie");
        assertTrue(zombie.startsWith("minecraft:zombie: health 0.0/20.0") && zombie.contains("on fire"), zombie);
        run("/kill @e[type=minecraft:zombie]");
    }

    /** Casts a spell as the current player: into a free slot, then the cast; a targeted one at what the view ray finds (or the caster, for a friendly one). */
    static void cast(String spell, int ticks) {
        run(SPELL + "assign " + spell + " -1");
        if (run(SPELL + "cast - 0").contains("targeting_started")) {
            run(SPELL + "target_select - 0");
            run(SPELL + "target_confirm - 0");
        }
        run("tick " + ticks);
    }

    @Test
    void theSummonSpellsBringTheirServantsWithTheirHealth() {
        mage("Una", "-180 0 0");
        run("/dimensional_mana max_mana Una 1000");
        run("/dimensional_mana mana Una 1000");
        // Casts all four summoning spells with 100 ticks each, so every servant is present before
        // counting.
        for (String spell : new String[] {"vine_servants", "sword_summon", "poison_vine", "ice_golem"}) cast(spell, 100);
        var near = new AABB(host.player().blockPosition()).inflate(16);
        // Each row is an entity type name, the expected count and the expected max health: two
        // vine servants of 10, one flying sword of 20, one poison tentacle of 8 and one frost
        // golem of 35.
        for (String[] kind : new String[][] {{"vine_servant", "2", "10"}, {"flying_sword", "1", "20"}, {"poison_tentacle", "1", "8"}, {"frost_golem", "1", "35"}}) {
            var summons = host.server().overworld().getEntitiesOfClass(SpellSummon.class, near, summon -> summon.getType().toString().equals("dimensional_mana:" + kind[0]));
            assertEquals(Integer.parseInt(kind[1]), summons.size(), kind[0]);
            // The count is checked before get(0), so an empty list fails on the count with the
            // type's name rather than with an index error.
            assertEquals(Float.parseFloat(kind[2]), summons.get(0).getMaxHealth(), kind[0]);
        }
        host.server().overworld().getEntitiesOfClass(SpellSummon.class, near, summon -> true).forEach(Entity::discard);
    }

    @Test
    void aWaterPrisonAndAnIceCoffinLockTheirTargetAndTurnOffItsAi() {
        mage("Vic", "-180 0 60");
        run("/dimensional_mana max_mana Vic 1000");
        run("/dimensional_mana mana Vic 1000");
        run("/summon minecraft:zombie -180 0 64");
        cast("water_prison", 70);
        // The two readouts are joined because each effect is checked after its own cast, and the
        // first may have worn off by the time of the second.
        String zombie = run("inspect minecraft:zombie");
        cast("ice_coffin", 100);
        zombie += run("inspect minecraft:zombie");
        assertTrue(zombie.contains("effect.dimensional_mana.water_prison") && zombie.contains("effect.dimensional_mana.ice_coffin"), zombie);
        // The zombie at the targeted spot must also have its AI switched off by the lock.
        assertTrue(((net.minecraft.world.entity.Mob) host.server().overworld().getEntitiesOfClass(net.minecraft.world.entity.monster.Zombie.class, new AABB(-180, 0, 64, -180, 0, 64).inflate(1), z -> true).get(0)).isNoAi());
        run("/kill @e[type=minecraft:zombie]");
    }

    @Test
    void theMovementSpellsCarryTheCasterAlongItsView() {
        mage("Wes", "-180 0 120");
        for (String spell : new String[] {"lightning_blink", "ice_slide", "metal_dash"}) cast(spell, 40);
        // Starting at z 120 and looking along positive z, the three casts carry the player 8, 8
        // and 10 blocks, to z 146.
        assertEquals(120 + 8 + 8 + 10, host.player().getZ(), 0.01, "blink 8, slide 8, dash 10");
    }

    @Test
    void aThunderStrikeHitsItsTargetAndTheEnemyBesideIt() {
        mage("Xia", "-240 0 0");
        run("/dimensional_mana max_mana Xia 1000");
        run("/dimensional_mana mana Xia 1000");
        // The zombie five blocks ahead is the target; the husk stands about two blocks beside it,
        // and both must be killed by one strike.
        run("/summon minecraft:zombie -240 0 5");
        run("/summon minecraft:husk -238 0 6");
        cast("thunder_strike", 100);
        assertTrue(run("inspect minecraft:zombie").startsWith("minecraft:zombie: health 0.0/20.0"));
        assertTrue(run("inspect minecraft:husk").startsWith("minecraft:husk: health 0.0/20.0"));
        run("/kill @e[type=minecraft:zombie]");
        run("/kill @e[type=minecraft:husk]");
    }

    @Test
    void aPyroblastBurstsWhereItStrikes() {
        mage("Yul", "-240 0 60");
        run("/dimensional_mana max_mana Yul 1000");
        run("/dimensional_mana mana Yul 1000");
        // The pyroblast's target is the zombie six blocks ahead and the husk is close beside it,
        // so both dying shows the burst reached past the target.
        run("/summon minecraft:zombie -240 0 66");
        run("/summon minecraft:husk -238 0 67");
        cast("pyroblast", 120);
        assertTrue(run("inspect minecraft:zombie").startsWith("minecraft:zombie: health 0.0/20.0"));
        assertTrue(run("inspect minecraft:husk").startsWith("minecraft:husk: health 0.0/20.0"));
        run("/kill @e[type=minecraft:zombie]");
        run("/kill @e[type=minecraft:husk]");
    }

    @Test
    void aBoulderWardAndAGoldenBellShellTheCasterAndTheBellTakesAFall() {
        mage("Zed", "-240 0 120");
        run("/dimensional_mana max_mana Zed 1000");
        run("/dimensional_mana mana Zed 1000");
        cast("boulder", 60);
        cast("golden_bell", 60);
        String me = run("inspect Zed");
        assertTrue(me.contains("effect.dimensional_mana.stone_shell") && me.contains("effect.dimensional_mana.golden_bell"), me);
        // The stone shell sets the armour attribute to 20.
        assertEquals(20, host.player().getAttributeValue(Attributes.ARMOR), "the shell's armour");
        // The bell takes the 10 block fall itself: the message reports what is left of it,
        // starting with 24, and health stays at 20.
        assertTrue(run("fall 10").startsWith("[Zed actionbar] message.dimensional_mana.golden_bell_left[24"), "the bell takes the fall");
        assertEquals(20, host.player().getHealth());
    }

    @Test
    void aWaterPythonDrownsItsPreyAndAPlagueSickensAllAroundItsTarget() {
        mage("Abe", "-300 0 0");
        run("/dimensional_mana max_mana Abe 1000");
        run("/dimensional_mana mana Abe 1000");
        run("/summon minecraft:zombie -300 0 6");
        cast("water_python", 100);
        // The water python's 28 water damage is enough to take the zombie from 20 to 0.
        assertTrue(run("inspect minecraft:zombie").startsWith("minecraft:zombie: health 0.0/20.0"), "28 water");
        run("/kill @e[type=minecraft:zombie]");
        // The golem is the plague's target and the husk stands four blocks away; both must carry
        // the poison attachment.
        run("/summon minecraft:iron_golem -300 0 6");
        run("/summon minecraft:husk -296 0 6");
        cast("plague", 100);
        for (String mob : new String[] {"minecraft:iron_golem", "minecraft:husk"})
            assertTrue(run("inspect " + mob).contains("effect.dimensional_mana.poison_attachment"), mob);
        run("/kill @e[type=minecraft:iron_golem]");
        run("/kill @e[type=minecraft:husk]");
    }

    @Test
    void masterCastingGlovesMakeEveryFifthCastACrit() {
        mage("Bo", "-300 0 60");
        run("/dimensional_mana max_mana Bo 1000");
        run("/dimensional_mana mana Bo 1000");
        // Cooldowns are off so four arcane rays can follow one another; after them the glove's
        // count must be 4.
        run("/dimensional_mana cooldown off Bo");
        run("curio hands dimensional_mana:master_casting_gloves");
        for (int i = 0; i < 4; i++) cast("arcane_ray", 80);
        var player = (ServerPlayer) host.player();
        assertEquals(4, CastingGloveItem.castCount(player));
        // A golem is put in the ray's path only now, so the fifth cast has something to hit: the
        // cast arms the guaranteed crit and the hit within 80 ticks clears it again.
        run("/summon minecraft:iron_golem -300 0 64");
        run(SPELL + "cast - 0");
        assertTrue(player.getPersistentData().getBoolean("DimensionalManaMasterGloveGuaranteed"), "the fifth cast arms the crit");
        run("tick 80");
        assertFalse(player.getPersistentData().getBoolean("DimensionalManaMasterGloveGuaranteed"), "its hit spends it");
        run("/kill @e[type=minecraft:iron_golem]");
        // Turns cooldowns back on for this player.
        run("/dimensional_mana cooldown on Bo");
    }

    @Test
    void aCasketRaisesBothPoolsAnEtchingCutsACastsCostAndAResonanceCoreAddsPower() {
        run("join Fa");
        run("curio magic_accessory dimensional_mana:ancient_casket");
        run("tick 20");
        // The casket raises both max mana and max battle qi from 100 to 116.
        assertEquals(116, ManaData.get(host.player()).maxMana(), 1.0e-9);
        assertEquals(116, ManaData.get(host.player()).maxBattleQi());
        run("join Fb");
        run("goto -180 0 -900");
        run("/dimensional_mana unlock_spells Fb");
        run("/dimensional_mana unlock_elements Fb");
        run("curio magic_accessory dimensional_mana:greater_magic_etching");
        run(SPELL + "cast - 0");
        // With the etching worn, arcane_ray costs 45 * 0.62 = 27.9, leaving 72.1 of 100.
        assertEquals(100 - 45 * 0.62, ManaData.get(host.player()).mana(), 1.0e-9, "arcane_ray's 45 at 62%");
        run("tick 80");
        run("curio magic_accessory dimensional_mana:resonance_core");
        // The resonance core adds 1 to a spell power of 100, giving 101.
        assertEquals(101, host.player().getAttributeValue(SpellAttributes.SPELL_POWER), 1.0e-9);
    }

    @Test
    void aSwordsmanCharmTurnsManaIntoQiAndQiGlovesGainQiOnAHit() {
        run("join Fc");
        run("goto -240 0 -900");
        run("look 0 0");
        // Qi is set to 50 so the gains are never cut off at the maximum.
        run("/dimensional_mana battle_qi Fc 50");
        run("curio charm dimensional_mana:swordsman_charm");
        run("tick 20");
        int qi = ManaData.get(host.player()).battleQi();
        run("tick 20");
        // After a settling second, one more second must add exactly one qi from the charm.
        assertEquals(qi + 1, ManaData.get(host.player()).battleQi(), "a qi a second");
        run("curio hands dimensional_mana:battle_qi_gloves");
        run("/summon minecraft:zombie -240 0 -898");
        qi = ManaData.get(host.player()).battleQi();
        run("attack minecraft:zombie");
        // One hit with the gloves must add two qi, measured just before the attack so the charm's
        // tick gain does not count.
        assertEquals(qi + 2, ManaData.get(host.player()).battleQi(), "two a hit");
        run("/kill @e[type=minecraft:zombie]");
    }

    @Test
    void onHardABlowCritsForHalfAgainSometimes() {
        run("join Fd");
        run("goto -300 0 -900");
        // The victim has no qi, so qi takes nothing off the blows being compared.
        run("/dimensional_mana battle_qi Fd 0");
        run("join Fe");
        run("goto -300 0 -899");
        // Remembers the difficulty so it can be put back after the test.
        var difficulty = host.server().overworld().getDifficulty();
        run("/difficulty hard");
        var victim = host.server().getPlayerList().getPlayerByName("Fd");
        float least = Float.MAX_VALUE, most = 0;
        // Attacks up to 80 times, each from full health, until at least two different damage
        // figures have been seen; 10 ticks between blows let the victim be hurt again. A plain
        // blow of 4 and a critical of 6 give a ratio of 1.5.
        for (int i = 0; i < 80 && most <= least; i++) {
            victim.setHealth(20);
            run("attack Fd");
            least = Math.min(least, 20 - victim.getHealth());
            most = Math.max(most, 20 - victim.getHealth());
            run("tick 10");
        }
        run("/difficulty " + difficulty.getKey());
        assertEquals(1.5F, most / least, 1.0e-6F, "a critical blow takes half again");
    }

    @Test
    void pureLiquidManaPoisonsWhatStandsInIt() {
        run("join Ff");
        run("goto -360 0 -900");
        run("place dimensional_mana:pure_liquid_mana -360 0 -900");
        run("tick 20");
        // The liquid is removed after 20 ticks so it stops acting, and the player must then carry
        // poison shown as amplifier 2.
        run("place minecraft:air -360 0 -900");
        assertTrue(run("inspect Ff").contains("effect.minecraft.poison x 2"));
    }

    @Test
    void theCombatCodexOpensItsScreen() {
        run("as Dev");
        run("give dimensional_mana:combat_codex");
        run("use item");
        String status = run("screen");
        // The codex screen must open on its skills tab with the base section; the second widget is
        // then clicked and must list qi skills.
        assertTrue(status.contains("[screen] gui.dimensional_mana.combat_codex.tab.skills") && status.contains("[screen] gui.dimensional_mana.combat_codex.section.base"), status);
        String skills = run("click widget 1");
        run("screen close");
        assertTrue(skills.contains("[screen] gui.dimensional_mana.qi_skill."), skills);
    }

    @Test
    void anArcaneRingLengthensItsAttachmentAndRainBootsHalveWaters() {
        run("join Fg");
        run("goto -420 0 -900");
        run("look 0 0");
        run("/dimensional_mana unlock_spells Fg");
        run("/dimensional_mana unlock_elements Fg");
        run("curio ring dimensional_mana:arcane_element_ring");
        run("/summon minecraft:zombie -420 0 -896");
        run(SPELL + "cast - 0");
        // The zombie is found before the cast's effect arrives; the loop then ticks at most 100
        // times until it carries the arcane attachment.
        var zombie = host.server().overworld().getEntitiesOfClass(net.minecraft.world.entity.monster.Zombie.class, new AABB(host.player().blockPosition()).inflate(8)).get(0);
        var arcane = GeneratedMod.ARCANE_ATTACHMENT;
        for (int i = 0; i < 100 && !zombie.hasEffect(arcane); i++) run("tick 1");
        // The ring lengthens the attachment's 140 ticks by 14%: 140 * 1.14 = 159.6, about 160
        // within a tick.
        assertEquals(160, zombie.getEffect(arcane).getDuration(), 1, "140 x 1.14");
        zombie.discard();
        run("curio feet dimensional_mana:rain_boots");
        // Two ticks in water give the player the water element effect; the boots halve its 400
        // ticks to 200, allowing 2 ticks of drift.
        run("place minecraft:water -420 0 -900");
        run("tick 2");
        run("place minecraft:air -420 0 -900");
        assertEquals(200, host.player().getEffect(GeneratedMod.elementEffect(ElementType.WATER)).getDuration(), 2, "400 x 0.5");
    }

    @Test
    void aSlainDragonRevivesAndIsFinalOnlyInItsWindow() {
        run("join Fh");
        run("goto -480 0 -900");
        run("give minecraft:netherite_sword");
        run("/summon minecraft:ender_dragon -480 0 -897");
        var dragon = host.server().overworld().getEntitiesOfClass(net.minecraft.world.entity.boss.enderdragon.EnderDragon.class, new AABB(host.player().blockPosition()).inflate(8)).get(0);
        // At 0.1 health one sword hit would kill, but the dragon must start reviving and stay
        // alive instead.
        dragon.setHealth(0.1F);
        String told = run("attack minecraft:ender_dragon");
        assertTrue(told.contains("[Fh] message.dimensional_mana.dragon_revival_start") && dragon.isAlive(), told);
        // Ticks in steps of 10 for at most 200 ticks until the revival window is announced; a hit
        // at 0.1 health within that window must vanquish it.
        for (int i = 0; i < 20 && !told.contains("dragon_revival_window"); i++) told += run("tick 10");
        dragon.setHealth(0.1F);
        assertTrue(run("attack minecraft:ender_dragon").contains("[Fh] message.dimensional_mana.dragon_vanquished"), told);
        run("/kill @e[type=minecraft:ender_dragon]");
    }

    @Test
    void appraisalGlassesShowTheConcentrationAndProfessionalOnesDrainMana() {
        run("as Dev");
        run("curio head dimensional_mana:appraisal_glasses");
        run("tick 20");
        String hud = run("hud");
        // Takes the glasses off straight after reading the display, since the shared player is
        // reused by other tests.
        run("curio head minecraft:air");
        assertTrue(hud.contains("[hud] hud.dimensional_mana.concentration["), hud);
        run("join Fi");
        run("goto -540 0 -900");
        // Mana starts at 50 so neither second of measurement reaches the maximum.
        run("/dimensional_mana mana Fi 50");
        double[] gain = new double[2];
        for (int i = 0; i < 2; i++) {
            run(i == 0 ? "tick 20" : "curio head dimensional_mana:professional_appraisal_glasses");
            double before = ManaData.get(host.player()).mana();
            run("tick 20");
            gain[i] = ManaData.get(host.player()).mana() - before;
        }
        // The professional glasses must turn the second's gain 0.8 lower than the bare second,
        // comparing gain with and without them.
        assertEquals(-0.8, gain[1] - gain[0], 1.0e-9);
    }

    @Test
    void onHardAWitchSpends500ManaToHalveABlow() {
        run("join Fj");
        run("goto -600 0 -900");
        var difficulty = host.server().overworld().getDifficulty();
        run("/difficulty hard");
        run("/summon minecraft:witch -600 0 -898");
        var witch = host.server().overworld().getEntitiesOfClass(net.minecraft.world.entity.monster.Witch.class, new AABB(host.player().blockPosition()).inflate(8)).get(0);
        // Takes the witch's mana before the attack; one player hit on hard must cost it exactly
        // 500.
        double mana = ManaData.get(witch).mana();
        run("attack minecraft:witch");
        run("/difficulty " + difficulty.getKey());
        assertEquals(mana - 500, ManaData.get(witch).mana(), 1.0e-6);
        witch.discard();
    }

    @Test
    void lightningTurnsASpecialCrystalDropIntoSuperconductingDust() {
        run("join Fk");
        run("goto -660 0 -900");
        // Looking straight down makes the tossed crystal land at the player's feet, near where the
        // lightning strikes.
        run("look 0 90");
        run("give dimensional_mana:special_mana_crystal");
        run("toss");
        run("/summon minecraft:lightning_bolt -660 0 -898");
        run("tick 2");
        var drops = host.server().overworld().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new AABB(host.player().blockPosition()).inflate(6));
        // The first item within 6 blocks must be a single superconducting dust, so the strike
        // turned the crystal into it.
        assertEquals("1 dimensional_mana:superconducting_crystal_dust", drops.get(0).getItem().toString());
        drops.forEach(Entity::discard);
    }

    @Test
    void anAdventurerOpensItsTenTradesWhenUsed() {
        run("join Fl");
        run("goto -720 0 -900");
        run("/summon dimensional_mana:adventurer -720 0 -898");
        // Using the adventurer must report a consumed interaction and open its trade menu.
        assertTrue(run("use entity dimensional_mana:adventurer").endsWith("CONSUME"));
        var menu = (AdventurerTradeMenu) host.player().containerMenu;
        // Every one of the menu's offers must allow at least one use.
        for (int i = 0; i < AdventurerTradeMenu.OFFER_COUNT; i++) assertTrue(menu.maxUses(i) >= 1, "offer " + i);
        host.player().closeContainer();
        run("/kill @e[type=dimensional_mana:adventurer]");
    }

    @Test
    void anAdventurerLowOnManaDrinksALesserManaPotionOnce() {
        run("join Fo");
        run("goto -1560 0 -900");
        run("/summon dimensional_mana:adventurer -1560 0 -898");
        Adventurer adventurer = host.server().overworld().getEntitiesOfClass(Adventurer.class, new AABB(host.player().blockPosition()).inflate(8)).get(0);
        // Mana is set to 500, which counts as low for the adventurer, before 40 steps of its AI.
        ManaData.setMana(adventurer, 500, false);
        double max = ManaData.get(adventurer).maxMana();
        for (int i = 0; i < 40; i++) {
            run("ai dimensional_mana:adventurer");
            run("tick 1");
        }
        // One drink adds 2.5% of the maximum plus 64; with a maximum of 1000 that is 500 + 25 + 64
        // = 589, and any second drink would overshoot.
        assertEquals(500 + max * 0.025 + 64, ManaData.get(adventurer).mana(), 1.0e-6, "the drink's 2.5% of max plus 64, once");
        adventurer.discard();
    }

    @Test
    void aProcessorPlatesAChestplateWithFireThatThenTakesATwentiethLessOfAFireHit() {
        run("join Fm");
        run("goto -780 0 -900");
        run("place dimensional_mana:crystal_processor -779 0 -900");
        run("give minecraft:air");
        run("use block -779 0 -900");
        // Fills processor slots 0 to 8 with fire dust around a chestplate in slot 4, each item
        // picked up from inventory slot 41 and placed.
        for (int slot = 0; slot < 9; slot++) {
            run("give " + (slot == 4 ? "dimensional_mana:rough_iron_chestplate" : "dimensional_mana:fire_element_crystal_dust"));
            run("slot 41");
            run("slot " + slot);
        }
        // The medium crystal goes into slot 13 to give the processor the mana it needs for the
        // plating.
        run("give dimensional_mana:medium_mana_crystal");
        run("slot 41");
        run("slot 13");
        run("tick 420");
        // Copies the plated chestplate before the menu closes so the test keeps it however the
        // close handles the slot.
        ItemStack plated = host.player().containerMenu.getSlot(4).getItem().copy();
        host.player().closeContainer();
        assertEquals(1, ElementPlating.layers(plated, "fire"));
        float[] taken = new float[2];
        for (int i = 0; i < 2; i++) {
            // Round 0 wears a fresh unplated chestplate of the same item and round 1 the plated
            // one; qi is reset to 100 and health to 20 before each 10 fire damage so only the
            // plating differs.
            host.player().setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST, i == 0 ? new ItemStack(plated.getItem()) : plated);
            run("/dimensional_mana battle_qi Fm 100");
            host.player().setHealth(20);
            host.player().hurt(host.player().damageSources().inFire(), 10);
            taken[i] = 20 - host.player().getHealth();
            // Waits a second between the two hits so the first does not leave the player
            // unhurtable for the second.
            run("tick 20");
        }
        host.player().setHealth(20);
        // One fire layer takes 5% off: the plated damage must be 0.95 of the unplated.
        assertEquals(0.95F, taken[1] / taken[0], 1.0e-4F, "a layer: 5% off");
    }

    @Test
    void onHardAHurtZombifiedPiglinAttacksAThirdFaster() {
        run("join Fn");
        run("goto -840 0 -900");
        var difficulty = host.server().overworld().getDifficulty();
        run("/difficulty hard");
        run("/summon minecraft:zombified_piglin -840 0 -898");
        var piglin = host.server().overworld().getEntitiesOfClass(net.minecraft.world.entity.monster.ZombifiedPiglin.class, new AABB(host.player().blockPosition()).inflate(8)).get(0);
        double speed = piglin.getAttributeValue(Attributes.ATTACK_SPEED);
        run("attack minecraft:zombified_piglin");
        run("/difficulty " + difficulty.getKey());
        // Once hurt on hard, the zombified piglin's attack speed must be 1.3 times what it was
        // before the hit.
        assertEquals(speed * 1.3, piglin.getAttributeValue(Attributes.ATTACK_SPEED), 1.0e-9);
        piglin.discard();
    }

    /**
     * Holds the difficulty saved by onHard until done restores it; the two calls must always be
     * paired, as a second onHard would overwrite it with hard.
     */
    static net.minecraft.world.Difficulty before;

    /** On hard, a player of its own with 10000 health, the mob summoned 2 blocks south of it. */
    static <T extends Entity> T onHard(String name, int x, String type, Class<T> kind) {
        run("join " + name);
        run("goto " + x + " 0 -960");
        // With 10000 max and current health, no blow in these tests kills the player, so damage
        // can be read as 10000 minus health.
        host.player().getAttribute(Attributes.MAX_HEALTH).setBaseValue(10000);
        host.player().setHealth(10000);
        before = host.server().overworld().getDifficulty();
        run("/difficulty hard");
        run("/summon " + type + " " + x + " 0 -958");
        // Returns the first entity of the given class within 8 blocks of the player, which is the
        // mob just summoned two blocks away.
        return host.server().overworld().getEntitiesOfClass(kind, new AABB(host.player().blockPosition()).inflate(8)).get(0);
    }

    static void done(Entity mob) {
        run("/difficulty " + before.getKey());
        mob.discard();
    }

    /** The health the player loses to the mob's blow (its melee, which the stand-in gives these mobs no goal for). */
    static float blow(net.minecraft.world.entity.Mob mob) {
        var player = host.player();
        // Clears the hurt cooldown so every call lands in full even straight after another blow.
        player.invulnerableTime = 0;
        float health = player.getHealth();
        mob.doHurtTarget(player);
        return health - player.getHealth();
    }

    /** The least of four blows within the skill's cooldown: one with no critical (15% each on hard). */
    static float plain(net.minecraft.world.entity.Mob mob) {
        // Four blows are all critical only at 0.15 ^ 4, about 0.05%, so the smallest of them is
        // taken as a plain blow.
        return Math.min(Math.min(blow(mob), blow(mob)), Math.min(blow(mob), blow(mob)));
    }

    @Test
    void onHardAnIronGolemSpends80ManaOnAPreciseBlowSevenFourthsAsStrong() {
        var golem = onHard("Ga", -600, "minecraft:iron_golem", net.minecraft.world.entity.animal.IronGolem.class);
        double mana = ManaData.get(golem).mana();
        float first = 0;
        // Blows until the golem's mana drops, at most 40 times; first then holds the blow that
        // spent the mana, which must be 1.75 or, if also critical, 1.75 * 1.5 = 2.625 times a
        // plain one.
        for (int i = 0; i < 40 && ManaData.get(golem).mana() == mana; i++) first = blow(golem);
        float ratio = first / plain(golem);
        done(golem);
        assertEquals(mana - 80, ManaData.get(golem).mana(), 1.0e-6);
        assertTrue(Math.abs(ratio - 1.75F) < 0.02F || Math.abs(ratio - 1.75F * 1.5F) < 0.03F, "x1.75, itself maybe a critical: " + ratio);
    }

    @Test
    void onHardAVindicatorSpends100QiOnABlowPastHalfTheArmour() {
        var vindicator = onHard("Gb", -660, "minecraft:vindicator", net.minecraft.world.entity.monster.Vindicator.class);
        // The player gets 10 armour so a blow that goes through half of it does measurably more
        // than a plain blow, at least 5% more.
        host.player().getAttribute(Attributes.ARMOR).setBaseValue(10);
        int qi = ManaData.get(vindicator).battleQi();
        float first = blow(vindicator);
        float plain = plain(vindicator);
        done(vindicator);
        assertEquals(qi - 100, ManaData.get(vindicator).battleQi());
        assertTrue(first > plain * 1.05F, first + " against " + plain);
    }

    @Test
    void onHardADivingPhantomDrains20ManaFromItsTarget() {
        var phantom = onHard("Gc", -720, "minecraft:phantom", net.minecraft.world.entity.monster.Phantom.class);
        double mana = ManaData.get(host.player()).mana();
        // A downward motion makes the phantom's blow count as a dive, which must drain 20 mana
        // from the player.
        phantom.setDeltaMovement(0, -0.5, 0);
        blow(phantom);
        done(phantom);
        assertEquals(mana - 20, ManaData.get(host.player()).mana(), 1.0e-6);
    }

    @Test
    void onHardAWardensSonicBoomMarksItsTargetAndSpends400Mana() {
        var warden = onHard("Gd", -780, "minecraft:warden", net.minecraft.world.entity.monster.warden.Warden.class);
        var player = host.player();
        double mana = ManaData.get(warden).mana();
        // Hurts the player with the warden's sonic boom at most 40 times until the mark appears;
        // the mark must last 300 ticks and the warden must have spent 400 mana.
        for (int i = 0; i < 40 && !player.hasEffect(GeneratedMod.WARDEN_MARK); i++) {
            player.invulnerableTime = 0;
            player.hurt(player.damageSources().sonicBoom(warden), 10);
        }
        done(warden);
        assertEquals(300, player.getEffect(GeneratedMod.WARDEN_MARK).getDuration());
        assertEquals(mana - 400, ManaData.get(warden).mana(), 1.0e-6);
    }

    @Test
    void onHardABlazeWhoseQiBreaksBurstsIntoAFireNova() {
        var blaze = onHard("Ge", -840, "minecraft:blaze", net.minecraft.world.entity.monster.Blaze.class);
        // With 1 qi a single hit breaks the blaze's qi and sets off the nova, which must cost it
        // 100 mana.
        ManaData.setBattleQi(blaze, 1);
        blaze.getAttribute(SpellAttributes.SPELL_CRIT_CHANCE).setBaseValue(0); // no spell critical (0.5% by default)
        double mana = ManaData.get(blaze).mana();
        run("attack minecraft:blaze");
        done(blaze);
        assertEquals(mana - 100, ManaData.get(blaze).mana(), 1.0e-6);
        // 16 fire, x1.25 as every hit, 1% off for the player's 100 qi, x0.55 from the blaze's own qi collapse
        assertEquals(16 * 1.25F * 0.99F * 0.55F, 10000 - host.player().getHealth(), 0.01F);
    }

    @Test
    void onHardAnEndermanWhoseQiBreaksWarpsAwayInvulnerableFor40Ticks() {
        var enderman = onHard("Gf", -900, "minecraft:enderman", net.minecraft.world.entity.monster.EnderMan.class);
        // One qi means the hit breaks it; straight after the hit the enderman must be invulnerable
        // somewhere else, and no longer invulnerable after 41 ticks.
        ManaData.setBattleQi(enderman, 1);
        var spot = enderman.position();
        run("attack minecraft:enderman");
        boolean warped = enderman.isInvulnerable() && !enderman.position().equals(spot);
        run("tick 41");
        done(enderman);
        assertTrue(warped, "warped and invulnerable");
        assertFalse(enderman.isInvulnerable(), "40 ticks later");
    }

    @Test
    void onHardAWitherBelowHalfHealthStormsArcaneAndWitherIIOnThoseAround() {
        var wither = onHard("Gg", -960, "minecraft:wither", net.minecraft.world.entity.boss.wither.WitherBoss.class);
        // Forty percent of max health is below half, so within 60 ticks the wither's storm must
        // give the player Wither II (amplifier 1) and take more than 100 health.
        wither.setHealth(wither.getMaxHealth() * 0.4F);
        for (int i = 0; i < 60 && !host.player().hasEffect(net.minecraft.world.effect.MobEffects.WITHER); i++) run("tick 1");
        done(wither);
        assertEquals(1, host.player().getEffect(net.minecraft.world.effect.MobEffects.WITHER).getAmplifier());
        assertTrue(host.player().getHealth() < 10000 - 100, "0.75% of its mana as arcane: " + host.player().getHealth());
    }

    @Test
    void onHardAPiglinBrutesCleaveSpends200QiAndEmptiesAPlayersQi() {
        var brute = onHard("Gh", -1020, "minecraft:piglin_brute", net.minecraft.world.entity.monster.piglin.PiglinBrute.class);
        int qi = ManaData.get(brute).battleQi();
        // Refills the player's qi to 100 before each blow, at most 60 times, until the brute's qi
        // drops; the cleave must cost 200 and leave the player with none.
        for (int i = 0; i < 60 && ManaData.get(brute).battleQi() == qi; i++) {
            ManaData.setBattleQi(host.player(), 100);
            blow(brute);
        }
        done(brute);
        assertEquals(qi - 200, ManaData.get(brute).battleQi());
        assertEquals(0, ManaData.get(host.player()).battleQi());
    }

    @Test
    void onHardAnEvokerDyingWithManaBurstsAPercentOfItOnThoseAroundAndExhaustsThem() {
        var evoker = onHard("Gi", -1080, "minecraft:evoker", net.minecraft.world.entity.monster.Evoker.class);
        double mana = ManaData.get(evoker).mana();
        // At 0.1 health the evoker dies to the hit; the player must then have mana exhaustion for
        // 100 ticks and have lost at least 1% of the evoker's mana in health.
        evoker.setHealth(0.1F);
        run("attack minecraft:evoker");
        done(evoker);
        assertEquals(100, host.player().getEffect(GeneratedMod.MANA_EXHAUSTION).getDuration());
        assertTrue(10000 - host.player().getHealth() >= mana * 0.01, "1% of its mana: " + host.player().getHealth());
    }

    @Test
    void onHardAClosedShulkerDrains51QiASecond() {
        var shulker = onHard("Gj", -1140, "minecraft:shulker", net.minecraft.world.entity.monster.Shulker.class);
        int qi = ManaData.get(shulker).battleQi();
        run("tick 20");
        done(shulker);
        // One second drains 51 qi while regeneration on hard returns 1 of its 1.5, so the shulker
        // ends at qi - 50.
        assertEquals(qi - 51 + 1, ManaData.get(shulker).battleQi(), "51 drained, 1 of the second's 1.5 regen on hard back");
    }

    @Test
    void aWardenMarkedTargetTakes15MoreFromASoundHit() {
        run("join Gk");
        run("goto -1200 0 -960");
        var player = host.player();
        player.setHealth(20);
        float[] lost = new float[2];
        for (int i = 0; i < 2; i++) {
            // The first round hits unmarked and the second with the warden mark for 300 ticks; the
            // same sound hit must take 15 more health when marked.
            if (i == 1) player.addEffect(new net.minecraft.world.effect.MobEffectInstance(GeneratedMod.WARDEN_MARK, 300));
            float health = player.getHealth();
            SpellDamage.hitElement(host.server().overworld(), null, player, "sound", 2);
            lost[i] = health - player.getHealth();
        }
        assertEquals(15, lost[1] - lost[0], 1.0e-3F);
    }

    @Test
    void onHardAnElderGuardianCursesALongFatigueAndTheCurseHalvesHealing() {
        var guardian = onHard("Gl", -1260, "minecraft:elder_guardian", net.minecraft.world.entity.monster.ElderGuardian.class);
        var player = host.player();
        // Reapplies mining fatigue of amplifier 2 for 6000 ticks at most 8 times until the ancient
        // curse appears, which must last 900 ticks.
        for (int i = 0; i < 8 && !player.hasEffect(GeneratedMod.ANCIENT_CURSE); i++) {
            player.removeEffect(net.minecraft.world.effect.MobEffects.DIG_SLOWDOWN);
            player.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.DIG_SLOWDOWN, 6000, 2));
        }
        done(guardian);
        assertEquals(900, player.getEffect(GeneratedMod.ANCIENT_CURSE).getDuration());
        player.setHealth(100);
        // Under the curse a heal of 4 restores only 2, taking health from 100 to 102.
        player.heal(4);
        assertEquals(102, player.getHealth(), 1.0e-3F);
    }

    @Test
    void onHardAGhastsFireballBurnsForEightAndAShareOfItsMana() {
        var ghast = onHard("Gm", -1320, "minecraft:ghast", net.minecraft.world.entity.monster.Ghast.class);
        var level = host.server().overworld();
        double mana = ManaData.get(ghast).mana();
        net.minecraft.world.entity.projectile.LargeFireball ball = null;
        // Spawns fireballs owned by the ghast, heading toward the player, at most 40 times until
        // the ghast's mana changes, discarding each earlier one.
        for (int i = 0; i < 40 && ManaData.get(ghast).mana() == mana; i++) {
            if (ball != null) ball.discard();
            ball = new net.minecraft.world.entity.projectile.LargeFireball(level, ghast, 0, 0, -1, 1);
            level.addFreshEntity(ball);
        }
        float health = host.player().getHealth();
        // The blast goes off one block toward the player without breaking blocks; with 1000 mana
        // the loss must exceed 8 + 800 * 0.0155 = 20.4.
        level.explode(ball, ball.getX(), ball.getY(), ball.getZ() - 1, 1, net.minecraft.world.level.Level.ExplosionInteraction.NONE);
        ball.discard();
        done(ghast);
        assertTrue(health - host.player().getHealth() > 8 + (mana - 200) * 0.0155, "fire besides the blast: " + host.player().getHealth());
    }

    @Test
    void onHardABreezesWindChargeGivesThoseItBlowsOnAMagicRetortStack() {
        var breeze = onHard("Gn", -1380, "minecraft:breeze", net.minecraft.world.entity.monster.breeze.Breeze.class);
        var level = host.server().overworld();
        double mana = ManaData.get(breeze).mana();
        net.minecraft.world.entity.projectile.windcharge.BreezeWindCharge charge = null;
        for (int i = 0; i < 40 && ManaData.get(breeze).mana() == mana; i++) {
            if (charge != null) charge.discard();
            // Creates wind charges owned by the breeze at its position until its mana changes; the
            // blast must cost it 30 and give the player one magic retort stack.
            charge = new net.minecraft.world.entity.projectile.windcharge.BreezeWindCharge(net.minecraft.world.entity.EntityType.BREEZE_WIND_CHARGE, level);
            charge.setOwner(breeze);
            charge.setPos(breeze.position());
            level.addFreshEntity(charge);
        }
        level.explode(charge, charge.getX(), charge.getY(), charge.getZ() - 1, 1, net.minecraft.world.level.Level.ExplosionInteraction.NONE);
        charge.discard();
        done(breeze);
        assertEquals(mana - 30, ManaData.get(breeze).mana(), 1.0e-6);
        assertEquals(0, host.player().getEffect(GeneratedMod.MAGIC_RETORT).getAmplifier(), "one stack");
    }

    @Test
    void onHardADragonsBreathCloudSpreadsHalfAgainAndBurnsWhatStandsInIt() {
        var dragon = onHard("Go", -1440, "minecraft:ender_dragon", net.minecraft.world.entity.boss.enderdragon.EnderDragon.class);
        var level = host.server().overworld();
        double mana = ManaData.get(dragon).mana();
        net.minecraft.world.entity.AreaEffectCloud cloud = null;
        for (int i = 0; i < 60 && ManaData.get(dragon).mana() == mana; i++) {
            if (cloud != null) cloud.discard();
            // Spawns a dragon's breath cloud of radius 2 at the player's spot until the dragon's
            // mana changes; it must spend 10000 and widen the cloud to 3.
            cloud = new net.minecraft.world.entity.AreaEffectCloud(level, -1440, 0, -960);
            cloud.setParticle(net.minecraft.core.particles.ParticleTypes.DRAGON_BREATH);
            cloud.setRadius(2);
            level.addFreshEntity(cloud);
        }
        double spent = mana - ManaData.get(dragon).mana();
        float health = host.player().getHealth();
        // Thirteen ticks in the cloud must lower the player's health by at least one fire pulse.
        run("tick 13");
        cloud.discard();
        done(dragon);
        assertEquals(10000, spent, 1.0e-6);
        assertEquals(3, cloud.getRadius(), 1.0e-6F);
        assertTrue(host.player().getHealth() < health, "a fire pulse");
    }

    @Test
    void onHardARavagersBlowIgnoresTheProtectionOnTheTargetsArmour() {
        var ravager = onHard("Gp", -1500, "minecraft:ravager", net.minecraft.world.entity.monster.Ravager.class);
        var chest = new ItemStack(Items.DIAMOND_CHESTPLATE);
        // Protection IV on the chestplate; the blow that ignores it must be 1 / 0.84, about 1.19
        // times a plain one, or 1.5 / 0.84, about 1.79, when also critical.
        chest.enchant(net.minecraft.world.item.enchantment.Enchantments.ALL_DAMAGE_PROTECTION, 4);
        host.player().setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST, chest);
        int qi = ManaData.get(ravager).battleQi();
        float ratio = blow(ravager) / plain(ravager);
        done(ravager);
        assertEquals(qi - 200, ManaData.get(ravager).battleQi());
        assertTrue(Math.abs(ratio - 1 / 0.84F) < 0.02F || Math.abs(ratio - 1.5F / 0.84F) < 0.03F, "protection 4 undone (/0.84), maybe a critical: " + ratio);
    }

    @Test
    void onHardABoggedsArrowCutsItsTargetsManaRegenTo70Percent() {
        var bogged = onHard("Gq", -1560, "minecraft:bogged", net.minecraft.world.entity.monster.Bogged.class);
        var player = host.player();
        double mana = ManaData.get(bogged).mana();
        var arrow = new net.minecraft.world.entity.projectile.Arrow(host.server().overworld(), bogged);
        // Hurts the player with the bogged's arrow until the bogged's mana changes, at most 40
        // times.
        for (int i = 0; i < 40 && ManaData.get(bogged).mana() == mana; i++) {
            player.invulnerableTime = 0;
            player.hurt(player.damageSources().arrow(arrow, bogged), 1);
        }
        double[] gain = new double[2];
        // Each round sets mana to 50 and measures one second of regeneration, the first while
        // slowed and the second 120 ticks later; a full gain of 1.0 slowed to 0.7 gives the
        // expected ratio.
        for (int i = 0; i < 2; i++) {
            run("/dimensional_mana mana Gq 50");
            run("tick 20");
            gain[i] = ManaData.get(player).mana() - 50;
            run("tick 100");
        }
        done(bogged);
        assertEquals(0.7, gain[0] / gain[1], 1.0e-6);
    }
}
