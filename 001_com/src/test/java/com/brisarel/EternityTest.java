package com.brisarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Tiers;
import net.minecraftforge.common.TierSortingRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Part 001: the six mods started together on the stand-in host, driven as a player. */
class EternityTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    static LivingEntity last(String type) {
        LivingEntity found = null;
        for (var entity : host.player().level().getEntitiesOfClass(LivingEntity.class, host.player().getBoundingBox().inflate(64))) {
            if (ForgeRegistries.ENTITY_TYPES.getKey(entity.getType()).toString().equals(type)) {
                found = entity;
            }
        }
        return found;
    }

    @Test
    void theStartRegistersEveryModsContentAndSortsTheTiersAfterNetherite() {
        for (String id : new String[] {"eternity:cosmic_steel", "eternity:long_night", "mod_4a201094:astral_sigil",
                "b_boss_9:eclipse_sigil", "mod_d7d28d98:lawless_stone"}) {
            assertTrue(ForgeRegistries.ITEMS.containsKey(new ResourceLocation(id)), id);
        }
        assertEquals(17, ForgeRegistries.ENCHANTMENTS.getKeys().stream().filter(id -> id.getNamespace().equals("eternity")).count());
        var tiers = TierSortingRegistry.getSortedTiers();
        assertEquals(tiers.indexOf(Tiers.NETHERITE) + 1, tiers.indexOf(ModTiers.COSMIC));
        assertEquals(300, EternityConfig.get(EternityConfig.DISARM_GRACE_SECONDS, -1));
    }

    @Test
    void anEternityItemIsStampedAndMadeUnbreakable() {
        run("as Dev");
        run("give minecraft:diamond_sword");
        run("/enchant eternity:eternity 1");
        run("tick 2");
        var tag = host.player().getMainHandItem().getTag();
        assertTrue(tag.contains("EternityBoundId"), String.valueOf(tag));
        assertTrue(tag.getBoolean("Unbreakable"), String.valueOf(tag));
    }

    @Test
    void anImperishableCoreOnTheAnvilMakesTheItemUnbreakable() {
        run("as Dev");
        run("give eternity:imperishable_core");
        run("swap");
        run("give minecraft:iron_sword");
        String anvil = run("anvil");
        assertTrue(anvil.contains("Unbreakable=1b") && anvil.contains("5 levels"), anvil);
    }

    @Test
    void starShatterAddsOneAndAHalfAHitPerLevel() {
        run("as Dev");
        run("/summon minecraft:cow 5 0 -5");
        run("give minecraft:iron_sword");
        run("tick 20");
        LivingEntity pig = last("minecraft:cow");
        float before = pig.getHealth();
        run("attack minecraft:cow");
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
        assertTrue(seen.contains("160.0/160.0") && seen.contains("armor 12"), seen);
    }

    @Test
    void theBlackSunCommandSummonsTheBoss() {
        run("as Dev");
        String told = run("/eternity blacksun ahead");
        assertTrue(told.contains("0 3 10"), told);
        LivingEntity boss = last("b_boss_9:black_sun");
        assertTrue(boss != null);
        boss.discard();
    }

    @Test
    void theUnflawedLongNightErasesWhatItsTargetCarries() {
        run("as Dev");
        run("/summon minecraft:pig 0 0 3");
        LivingEntity pig = last("minecraft:pig");
        pig.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 600));
        run("give eternity:long_night");
        assertTrue(run("use item").contains("PASS"));
        host.player().getMainHandItem().getOrCreateTag().putBoolean(LongNightItem.TAG_UNFLAWED, true);
        run("look 0 20");
        String told = run("use item");
        assertTrue(told.contains("message.eternity.erase_done"), told);
        assertTrue(pig.getActiveEffects().isEmpty());
        assertTrue(run("use item").contains("PASS"), "on cooldown");
        // First Light's genesis frees Long Night's cooldown; with nothing to free it does nothing
        run("give eternity:first_light");
        run("sneak on");
        assertTrue(run("use item").contains("message.eternity.genesis_done"));
        assertTrue(!host.player().getCooldowns().isOnCooldown(ModItems.LONG_NIGHT.get()));
        run("sneak off");
    }

    @Test
    void aBoundItemCannotBeTossed() {
        run("as Dev");
        run("give minecraft:golden_sword");
        run("/enchant eternity:eternity 1");
        String toss = run("toss");
        assertTrue(toss.contains("could not toss"), toss);
        assertTrue(host.player().getInventory().contains(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.GOLDEN_SWORD)));
    }

    @Test
    void glowstoneBrewsAwkwardIntoStarTrack() {
        run("as Dev");
        run("brew minecraft:glowstone_dust minecraft:awkward");
        assertEquals(ModPotions.STAR_TRACK.get(), net.minecraft.world.item.alchemy.PotionUtils.getPotion(host.player().getMainHandItem()));
    }

    @Test
    void timeEchoHealsHalfAHitTwoSecondsLater() {
        run("as Dev");
        host.player().setHealth(20.0F);
        run("effect eternity:time_echo 60 0");
        run("fall 10");
        assertEquals(13.0F, host.player().getHealth(), 0.001F);
        run("tick 41");
        assertEquals(16.5F, host.player().getHealth(), 0.001F);
    }

    @Test
    void theSeaOfLawsStrikesTheHostilesNearbyThenCoolsDown() {
        run("as Dev");
        run("/summon minecraft:zombie 3 0 3");
        run("give eternity:sea_of_laws");
        assertTrue(run("use item").contains("message.eternity.sea_of_laws.release[1]"));
        assertEquals(0.0F, last("minecraft:zombie").getHealth(), 0.001F);
        assertTrue(run("use item").contains("message.eternity.sea_of_laws.cooldown[20]"));
    }
}
