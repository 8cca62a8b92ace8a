/*
 * Checks the maid bell content on a server host started once: registrations, crown effects, whip
 * and coachman lashes, taming, royal courts, carts, the compressor, the singularity and village
 * courts. Helpers summon a maid at 0 0 2 with an NBT string and find the last maid in the world,
 * optionally tamed to the current player. The after-each step switches back to Dev and then clears
 * entities, effects, inventory, health and sneaking. Tests therefore never see maids, carts or
 * buffs left by the previous test.
 */
package cn.ixvemex.generated.touhoumaidbell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Touhou Maid Bell on Touhou Little Maid's stand-in (and Maid Cute Activity's, so the singularity is on). */
class MaidBellTest {
    /**
     * Shared by every test; the world persists between them, so the after-each cleanup keeps them
     * apart.
     */
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    @AfterEach
    void clear() {
        // Runs first, so every reset below acts on Dev.
        host.run("as Dev");
        // Every non-player entity goes, including maids, carts and court members; players are left
        // so the host keeps its player.
        host.player().serverLevel().getAllEntities().stream().filter(e -> !(e instanceof Player)).forEach(Entity::discard);
        host.player().removeAllEffects();
        host.player().getInventory().clearContent();
        host.player().setHealth(20.0F);
        host.run("sneak off");
        host.run("tick");
    }

    static EntityMaid maid(String nbt) {
        // The NBT string is added to the summon line unchanged; "{}" means no extra data.
        host.run("/summon touhou_little_maid:maid 0 0 2 " + nbt);
        return maid();
    }

    /** The last maid in the world. */
    static EntityMaid maid() {
        // reduce keeps the last maid in iteration order, and orElseThrow fails the test when there
        // is none.
        return (EntityMaid) host.player().serverLevel().getAllEntities().stream().filter(e -> e instanceof EntityMaid).reduce((a, b) -> b).orElseThrow();
    }

    static EntityMaid tamed(String nbt) {
        EntityMaid maid = maid(nbt);
        maid.tame(host.player());
        return maid;
    }

    @Test
    void tabListsTheContentAndTheTasksAreAdded() {
        assertEquals(List.of("Tab touhou_maid_bell:touhou_maid_bell: touhou_maid_bell:maid_whip, touhou_maid_bell:maid_cart, touhou_maid_bell:maid_tandem_cart, "
            + "touhou_maid_bell:cake_fishing_rod, touhou_maid_bell:gold_crown, touhou_maid_bell:silver_crown, touhou_maid_bell:kings_sword, "
            + "touhou_maid_bell:maid_contract, touhou_maid_bell:kings_writ, touhou_maid_bell:royal_decree, touhou_maid_bell:compressor, "
            + "touhou_maid_bell:bell_singularity"), host.run("tab touhou_maid_bell:touhou_maid_bell"));
        // The contract stacks to 16, not the default 64.
        assertEquals(16, new ItemStack(ModContent.MAID_CONTRACT.get()).getMaxStackSize());
        assertTrue(BuiltInRegistries.MOB_EFFECT.containsKey(ResourceLocation.parse("touhou_maid_bell:king_blood")));
        assertTrue(BuiltInRegistries.PARTICLE_TYPE.containsKey(ResourceLocation.parse("touhou_maid_bell:black_heart")));
        assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(ResourceLocation.parse("touhou_maid_bell:whip_tame")));
        assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(ResourceLocation.parse("touhou_maid_bell:maid_cart")));
        assertTrue(TaskManager.findTask(ModContent.COACHMAN_UID).isPresent());
        assertTrue(TaskManager.findTask(ModContent.ROYAL_UID).orElseThrow().isHidden(null));
    }

    @Test
    void aWornCrownKeepsKingBloodUntilItIsTakenOff() {
        host.run("wear head touhou_maid_bell:gold_crown");
        // Ten ticks let the worn crown apply King Blood, and only with an infinite duration.
        host.run("tick 10");
        MobEffectInstance blood = host.player().getEffect(ModContent.KING_BLOOD);
        assertTrue(blood != null && blood.isInfiniteDuration());
        host.run("wear head minecraft:air");
        host.run("tick 10");
        assertFalse(host.player().hasEffect(ModContent.KING_BLOOD));
        var material = ((KingsCrownItem) ModContent.SILVER_CROWN.get()).getMaterial();
        // List.of boxes the values as Integer and Float, so the defence must stay an int and the
        // others floats for equals to hold.
        assertEquals(List.of(5, 4.0F, 1.5F), List.of(material.getDefense(net.minecraft.world.item.ArmorItem.Type.HELMET), material.toughness(), material.knockbackResistance()));
    }

    @Test
    void theKingsSwordAdds29AttackAndTakesAwaySpeed() {
        var modifiers = new ItemStack(ModContent.KINGS_SWORD.get()).getItem().getDefaultAttributeModifiers().modifiers();
        assertEquals(29.0, modifiers.get(0).modifier().amount());
        // The first modifier is the +29 attack and the second the speed penalty; the delta covers
        // float rounding.
        assertEquals(-2.4, modifiers.get(1).modifier().amount(), 1.0E-6);
        assertEquals(2048, new ItemStack(ModContent.KINGS_SWORD.get()).getMaxDamage());
    }

    @Test
    void theWhipLashesAnAllyForAFifthOfTwoAndFrightensIt() {
        EntityMaid maid = tamed("{}");
        host.run("give touhou_maid_bell:maid_whip");
        int trust = MaidEmotion.trust(maid);
        List<String> out = host.run("attack touhou_little_maid:maid");
        // 0.4 is a fifth of 2; trust drops by one and fear is set to 8.
        assertEquals(0.4F, maid.getMaxHealth() - maid.getHealth(), 1e-4F);
        assertEquals(List.of(trust - 1, 8), List.of(MaidEmotion.trust(maid), MaidEmotion.fear(maid)));
        assertTrue(out.toString().contains("touhou_maid_bell.whip.hit"), out.toString());
    }

    @Test
    void aPatrolSpotIsTheAirJustAboveTheGround() {
        host.run("place minecraft:stone 40 0 40");
        // With stone at y 0, a radius of 0 and a fixed seed, the spot is one block up at y 1.
        assertEquals(new BlockPos(40, 1, 40),
            RoyalVillageEvents.patrolSpot(host.player().serverLevel(), new BlockPos(40, 0, 40), 0, RandomSource.create(0L)));
    }

    @Test
    void aCoachmanLashGivesSpeedTwoAndNoDamage() {
        EntityMaid maid = tamed("{MaidTask:\"touhou_maid_bell:coachman\"}");
        host.run("give touhou_maid_bell:maid_whip");
        List<String> out = host.run("attack touhou_little_maid:maid");
        MobEffectInstance speed = maid.getEffect(MobEffects.MOVEMENT_SPEED);
        // Amplifier 1 is Speed II, for 600 ticks.
        assertEquals(List.of(1, 600), List.of(speed.getAmplifier(), speed.getDuration()));
        assertEquals(maid.getMaxHealth(), maid.getHealth());
        assertTrue(out.toString().contains("touhou_maid_bell.whip.coach"), out.toString());
    }

    @Test
    void fedAnEnchantedAppleAWildMaidIsSureToBeTamedByPetting() {
        EntityMaid maid = maid("{}");
        host.run("give minecraft:enchanted_golden_apple");
        List<String> fed = host.run("use entity touhou_little_maid:maid");
        // The apple sets the wild maid to 100, and the next use tames her with trust 80 and fear
        // 0.
        assertTrue(fed.contains("[Dev actionbar] touhou_maid_bell.pet.fed[100]"), fed.toString());
        List<String> out = host.run("use entity touhou_little_maid:maid");
        assertTrue(maid.isOwnedBy(host.player()), out.toString());
        assertEquals(List.of(80, 0), List.of(MaidEmotion.trust(maid), MaidEmotion.fear(maid)));
    }

    @Test
    void aRoyalCourtComesWithIssuedGear() {
        host.run("/royalcourt queen 3");
        List<EntityMaid> maids = host.player().serverLevel().getAllEntities().stream().filter(e -> e instanceof EntityMaid).map(e -> (EntityMaid) e).toList();
        // The queen plus 3 gives four maids, all marked as village maids.
        assertEquals(4, maids.size());
        assertTrue(maids.stream().allMatch(RoyalFlags::isVillageMaid));
        ItemStack chest = maids.get(1).getItemBySlot(EquipmentSlot.CHEST);
        assertTrue(chest.has(net.minecraft.core.component.DataComponents.UNBREAKABLE), chest.toString());
    }

    @Test
    void aContractTamesAGuardOnlyForAKingBloodBearer() {
        host.run("/royalcourt king 1");
        EntityMaid guard = maid();
        host.run("give touhou_maid_bell:maid_contract");
        // Without King Blood the contract is refused; the crown and ten ticks at 390 give it, and
        // the same use then tames the guard.
        assertTrue(host.run("use entity touhou_little_maid:maid").contains("[Dev actionbar] touhou_maid_bell.contract.no_crown"));
        host.run("wear head touhou_maid_bell:gold_crown");
        host.run("tick 10");
        host.run("use entity touhou_little_maid:maid");
        assertTrue(guard.isOwnedBy(host.player()));
    }

    @Test
    void aWritLetsAGuardServeTwoMinutesThenItDies() {
        host.run("/royalcourt king 1");
        EntityMaid guard = maid();
        host.run("give touhou_maid_bell:kings_writ");
        assertTrue(host.run("use entity touhou_little_maid:maid").contains("[Dev actionbar] touhou_maid_bell.writ.done"));
        host.run("tick 2390");
        // 2390 ticks in, the guard is alive; 20 more make 2410, past two minutes (2400 ticks).
        assertTrue(guard.isAlive());
        host.run("tick 20");
        assertFalse(guard.isAlive());
    }

    @Test
    void aHarnessedCoachmanPullsTheCartOnlyWhileTheOwnerHoldsTheRod() {
        EntityMaid coachman = tamed("{MaidTask:\"touhou_maid_bell:coachman\"}");
        host.run("give minecraft:lead");
        host.run("use entity touhou_little_maid:maid");
        // Yaw 0 faces +z, so the cart lands 2 blocks ahead in z.
        host.run("look 0 0");
        host.run("give touhou_maid_bell:maid_cart");
        assertTrue(host.run("use item").contains("[Dev actionbar] touhou_maid_bell.cart.placed"));
        MaidCartEntity cart = (MaidCartEntity) host.player().serverLevel().getAllEntities().stream().filter(e -> e instanceof MaidCartEntity).findFirst().orElseThrow();
        assertEquals(2.0, cart.getZ() - host.player().getZ(), 1.0E-6);
        host.run("use entity touhou_maid_bell:maid_cart");
        // Using the cart with a leashed coachman seats her in it and takes the lead off.
        assertTrue(coachman.getVehicle() == cart && !coachman.isLeashed());
        assertTrue(host.run("use entity touhou_maid_bell:maid_cart").contains("[Dev actionbar] touhou_maid_bell.cart.needs_rod"));
        double z = cart.getZ();
        host.run("tick 4");
        // Four ticks without the rod leave the cart where it stands.
        assertEquals(z, cart.getZ(), 1.0E-6);
        host.player().setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(ModContent.CAKE_FISHING_ROD.get()));
        host.run("tick 4");
        double speed = coachman.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED) * 0.75;
        // With the rod held, the cart moves three quarters of the maid's speed each tick: 4 ticks
        // give 4 × speed × 0.75.
        assertEquals(4 * speed, cart.getZ() - z, 1.0E-4);
    }

    @Test
    void theCompressorForgesASingularityFrom1145Bells() {
        host.run("place touhou_maid_bell:compressor 2 0 2");
        host.run("give maid_cute_activity:winefox_bell 1145");
        host.run("use block 2 0 2");
        // The first use puts all 1145 bells in, emptying the hand; the second takes the
        // singularity out.
        assertTrue(host.player().getMainHandItem().isEmpty());
        assertTrue(host.run("use block 2 0 2").contains("[Dev actionbar] block.touhou_maid_bell.compressor.taken[0, 0, 1145]"));
        assertTrue(host.player().getInventory().contains(new ItemStack(ModContent.BELL_SINGULARITY.get())));
    }

    @Test
    void aHeldSingularityHealsAndSavesFromALethalHit() {
        host.player().setItemInHand(net.minecraft.world.InteractionHand.OFF_HAND, new ItemStack(ModContent.BELL_SINGULARITY.get()));
        host.run("tick 20");
        assertEquals(3, host.player().getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
        // The effects are cleared so resistance does not soften the 100-point hit, which would
        // otherwise kill.
        host.player().removeAllEffects();
        host.player().hurt(host.player().damageSources().generic(), 100.0F);
        assertTrue(host.player().isAlive());
        assertEquals(1.0F, host.player().getHealth());
        // Saving the holder costs the singularity one point of durability, leaves 1 health and
        // gives Regeneration II.
        assertEquals(1, host.player().getOffhandItem().getDamageValue());
        assertEquals(1, host.player().getEffect(MobEffects.REGENERATION).getAmplifier());
    }

    @Test
    void aVillageFoundAsItsChunkLoadsGetsACourtOnce() {
        host.run("newchunk 6 6 minecraft:village");
        host.run("tick 2");
        long maids = host.player().serverLevel().getAllEntities().stream().filter(e -> e instanceof EntityMaid m && RoyalFlags.isVillageMaid(m)).count();
        // The court size varies, so only the range 4 to 11 is checked.
        assertTrue(maids >= 4 && maids <= 11, "maids " + maids);
        host.run("newchunk 6 6 minecraft:village");
        host.run("tick 2");
        // Loading the same village chunk again adds no maid.
        assertEquals(maids, host.player().serverLevel().getAllEntities().stream().filter(e -> e instanceof EntityMaid).count());
    }

    @Test
    void aSneakUseOfTheDecreeResetsTheCourtModels() {
        host.run("give touhou_maid_bell:royal_decree");
        host.run("sneak on");
        assertTrue(host.run("use item").contains("[Dev actionbar] touhou_maid_bell.decree.reset"));
        // Resetting leaves a single model.
        assertEquals(List.of("geckolib:winefox"), RoyalCourtSavedData.get(host.player().serverLevel()).models());
    }
}
