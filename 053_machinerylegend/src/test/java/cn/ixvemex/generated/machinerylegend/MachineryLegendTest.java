/*
 * Drives the machinery mod's items, machines, mobs and effects through one host shared by every
 * test, mostly by console commands sent through run. Before each test, reset puts the player back
 * in survival, empties the inventory and sets energy to 0, so the energy totals asserted below
 * start from zero. The world is shared, so most tests work at their own coordinates and many
 * discard the entities they made, keeping later box lookups and nearest-entity searches clear.
 */
package cn.ixvemex.generated.machinerylegend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.machinerylegend.entity.EmitterEntity;
import cn.ixvemex.generated.machinerylegend.menu.ConverterMenu;
import cn.ixvemex.generated.machinerylegend.player.EnergyData;
import cn.ixvemex.generated.machinerylegend.entity.StarShardCarrier;
import host.Host;
import java.nio.file.Path;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of 053 (a and b), each driven from the console as a player would. */
class MachineryLegendTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        // Started once for the whole class, so the world, the player and the player's persistent
        // data carry from test to test.
        host = Host.start(dir, true);
    }

    @BeforeEach
    void reset() {
        // emitterShootsAtAMonsterInRange switches to creative; resetting here keeps that out of
        // the tests that expect energy or redstone to be charged.
        run("/gamemode survival");
        host.player().getInventory().clearContent();
        EnergyData.set(host.player(), 0);
    }

    static String run(String line) {
        // Joins the host's reply lines with newlines, so a one-line reply compares equal to a
        // plain string, as in the pickup message check.
        return String.join("\n", host.run(line));
    }

    static ServerLevel level() {
        // The player's level cast to ServerLevel, where the tests add entities and search boxes
        // directly.
        return (ServerLevel) host.player().level();
    }

    @Test
    void tabListsTheItemsEnergyGearFirst() {
        String tab = run("tab machinery_legend:machinery_legend");
        // energy_gear must lead the list, followed by the converter; 41 pieces come from splitting
        // the whole reply on ", ", the first piece also carrying the text before the colon.
        assertTrue(tab.contains(": machinery_legend:energy_gear, machinery_legend:mechanical_energy_converter"), tab);
        assertEquals(41, tab.split(", ").length, tab);
    }

    @Test
    void furnaceRedstoneBecomesEnergyAndNeverEntersTheInventory() {
        var player = host.player();
        ItemEntity drop = new ItemEntity(level(), player.getX(), player.getY(), player.getZ(), new ItemStack(Items.REDSTONE, 3));
        // The tag marks the drop as furnace redstone: 3 redstone must become 75 energy, 25 each,
        // and the item entity must be removed instead of entering the inventory.
        drop.getPersistentData().putBoolean("machinery_legend_furnace_redstone", true);
        drop.setNoPickUpDelay();
        level().addFreshEntity(drop);
        run("pickup");
        assertEquals(75, EnergyData.get(player));
        assertFalse(player.getInventory().contains(new ItemStack(Items.REDSTONE)));
        assertTrue(drop.isRemoved());
    }

    @Test
    void mechanicalArmCreditsOnlyThePickedUpRedstone() {
        var player = host.player();
        run("wear offhand machinery_legend:mechanical_arm");
        // Slots 1 to 35 take full stone stacks and slot 0 holds 60 redstone, so only 4 more
        // redstone fit in a stack of 64, which limits the pickup to 4 of the 10.
        for (int slot = 1; slot < 36; slot++) {
            player.getInventory().setItem(slot, new ItemStack(Items.STONE, 64));
        }
        player.getInventory().setItem(0, new ItemStack(Items.REDSTONE, 60));
        ItemEntity drop = new ItemEntity(level(), player.getX(), player.getY(), player.getZ(), new ItemStack(Items.REDSTONE, 10));
        drop.setNoPickUpDelay();
        level().addFreshEntity(drop);
        assertEquals("Dev picks up 4 items", run("pickup"));
        // 4 of the 10 fit: 4 x 25, the 6 left on the ground count when they are picked up
        assertEquals(100, EnergyData.get(player));
        // The 6 redstone still on the ground are removed so a later pickup cannot collect them.
        drop.discard();
        // Empties the off hand so the mechanical arm does not change later pickups.
        run("wear offhand minecraft:air");
    }

    @Test
    void converterTurnsRedstoneIntoEnergy() {
        run("place machinery_legend:mechanical_energy_converter 3 64 0");
        run("use block 3 64 0");
        var menu = (ConverterMenu) host.player().containerMenu;
        // 4 redstone put into slot 0 and converted by the button give 100 energy, the same 25 per
        // redstone as the pickup, and leave the slot empty.
        menu.getSlot(0).set(new ItemStack(Items.REDSTONE, 4));
        menu.clickMenuButton(host.player(), ConverterMenu.CONVERT_BUTTON);
        assertEquals(100, EnergyData.get(host.player()));
        assertTrue(menu.getSlot(0).getItem().isEmpty());
    }

    @Test
    void blueprintPlacesAMachineForRedstoneElseSaysShort() {
        run("place stone 0 63 4");
        run("give machinery_legend:emitter_blueprint");
        // With energy 0 and no redstone, using the blueprint on the stone is refused with the
        // insufficient-energy message key.
        String shortOf = run("use block 0 63 4");
        assertTrue(shortOf.contains("message.machinery_legend.insufficient_energy"), shortOf);
        // Slot 1 is selected before the redstone is given and slot 0 after, so the blueprint is
        // back in the main hand for the second use.
        run("select 1");
        run("give redstone 5");
        run("select 0");
        run("use block 0 63 4");
        // The machine stands on top of the clicked block, at y 64; 5 redstone given and 1 left
        // means the placement took 4.
        assertEquals(1, level().getEntitiesOfClass(EmitterEntity.class, new net.minecraft.world.phys.AABB(new net.minecraft.core.BlockPos(0, 64, 4))).size());
        assertEquals(1, host.player().getInventory().items.stream().filter(stack -> stack.is(Items.REDSTONE)).mapToInt(ItemStack::getCount).sum());
    }

    @Test
    void mineFieldRefusedNearAnother() {
        run("give machinery_legend:mine_field 2");
        run("place stone 20 63 20");
        run("place stone 40 63 20");
        // The second field is 20 blocks from the first on x; it must be refused with
        // mine_field_too_close and leave air above the stone.
        run("use block 20 63 20");
        String second = run("use block 40 63 20");
        assertTrue(second.contains("message.machinery_legend.mine_field_too_close"), second);
        assertTrue(level().getBlockState(new net.minecraft.core.BlockPos(40, 64, 20)).isAir());
    }

    @Test
    void soulFireGivesSoulBurnInsteadOfFire() {
        run("place soul_fire 6 64 6");
        Zombie zombie = new Zombie(net.minecraft.world.entity.EntityType.ZOMBIE, level());
        // The zombie stands in the soul fire's block, and one tick is enough for soul burn to be
        // applied without setting it alight.
        zombie.moveTo(6.5, 64, 6.5, 0.0F, 0.0F);
        level().addFreshEntity(zombie);
        run("tick");
        assertTrue(zombie.hasEffect(GeneratedMod.SOUL_BURN), "soul burn");
        assertFalse(zombie.isOnFire(), "no fire");
    }

    @Test
    void netherStarEmpowersAMachineAndIsKeptOnCooldown() {
        run("place stone 10 63 0");
        run("give machinery_legend:furnace_blueprint");
        // Energy is set directly to 50 before the furnace blueprint is used, and the nether star
        // is then used on the machine it placed.
        EnergyData.set(host.player(), 50);
        run("use block 10 63 0");
        run("give nether_star");
        run("use entity machinery_legend:furnace_machine");
        assertTrue(host.player().getCooldowns().isOnCooldown(Items.NETHER_STAR));
        assertTrue(host.player().getMainHandItem().is(Items.NETHER_STAR), "kept");
    }

    @Test
    void poweredCartDrivesAwayFromThePlayer() {
        run("place stone 0 63 -6");
        run("give machinery_legend:powered_cart");
        run("use block 0 63 -6");
        var cart = level().getEntitiesOfClass(cn.ixvemex.generated.machinerylegend.entity.PoweredCartEntity.class,
                new net.minecraft.world.phys.AABB(new net.minecraft.core.BlockPos(0, 64, -6))).get(0);
        run("use entity machinery_legend:powered_cart");
        // The z is read after the player uses the cart, so only the movement during the 5 ticks
        // counts.
        double z = cart.getZ();
        run("tick 5");
        assertTrue(cart.getZ() < z, "moves on -z, away from the player");
    }

    @Test
    void emitterShootsAtAMonsterInRange() {
        run("place stone -10 63 0");
        run("give machinery_legend:emitter_blueprint");
        // With energy 0 from reset and no redstone, creative mode is what lets the blueprint place
        // the emitter here, where survival was refused in the blueprint test.
        run("/gamemode creative");
        run("use block -10 63 0");
        Zombie zombie = new Zombie(net.minecraft.world.entity.EntityType.ZOMBIE, level());
        // The zombie stands about 6.5 blocks along z from the emitter's block.
        zombie.moveTo(-10.5, 64, 6.5, 0.0F, 0.0F);
        level().addFreshEntity(zombie);
        run("tick 40");
        // Either damage on the zombie or one of the machine's arrows still in the box counts,
        // since an arrow may still be in flight after 40 ticks.
        assertTrue(zombie.getHealth() < zombie.getMaxHealth()
                || !level().getEntitiesOfClass(cn.ixvemex.generated.machinerylegend.entity.MachineryArrow.class,
                        new net.minecraft.world.phys.AABB(-20, 60, -10, 0, 70, 10)).isEmpty(), "shot at");
    }

    @Test
    void invasionZombieEggBringsThreeGuards() {
        run("place stone 30 63 30");
        run("give machinery_legend:invasion_zombie_spawn_egg");
        run("use block 30 63 30");
        // An 8 by 8 by 8 box around the egg's target at 30, 64, 30 holds the invasion zombie and
        // its guards.
        var box = new net.minecraft.world.phys.AABB(26, 60, 26, 34, 68, 34);
        assertEquals(1, level().getEntitiesOfClass(cn.ixvemex.generated.machinerylegend.entity.InvasionZombieEntity.class, box).size());
        // Only zombies passing InvasionMobLogic.isGuard are counted, and exactly 3 are expected.
        assertEquals(3, level().getEntitiesOfClass(Zombie.class, box,
                cn.ixvemex.generated.machinerylegend.entity.InvasionMobLogic::isGuard).size());
    }

    @Test
    void starShardFillsTheSlotThenSaysFull() {
        // Slots and count are set first because ShardData values stay on the shared player between
        // tests; the count is written straight to its persistent-data key.
        cn.ixvemex.generated.machinerylegend.player.ShardData.setSlots(host.player(), 1);
        host.player().getPersistentData().putInt("machinery_legend_shard_count", 0);
        run("give machinery_legend:star_shard 3");
        run("use item");
        assertEquals(1, cn.ixvemex.generated.machinerylegend.player.ShardData.getCount(host.player()));
        // 3 shards minus the one stored leave 2 in hand, and the second use finds the single slot
        // full.
        assertEquals(2, host.player().getMainHandItem().getCount());
        String full = run("use item");
        assertTrue(full.contains("message.machinery_legend.shard_slot_full"), full);
    }

    @Test
    void shardSlotUpgradeAddsASlotAndIsUsedUp() {
        cn.ixvemex.generated.machinerylegend.player.ShardData.setSlots(host.player(), 1);
        run("give machinery_legend:shard_slot_upgrade");
        run("use item");
        // From 1 slot to 2, with the single upgrade consumed.
        assertEquals(2, cn.ixvemex.generated.machinerylegend.player.ShardData.getSlots(host.player()));
        assertTrue(host.player().getMainHandItem().isEmpty());
    }

    @Test
    void bestiaryRecordsAMonsterOncePerDay() {
        run("give machinery_legend:bestiary");
        run("/summon minecraft:zombie ~ ~ ~2 {}"); // with data, no spawn setup: no carrier rolls, no guards in the box
        // The zombie summoned 2 blocks away on z is the one found within 4 blocks of the player.
        var zombie = level().getEntitiesOfClass(Zombie.class, host.player().getBoundingBox().inflate(4)).get(0);
        run("aim minecraft:zombie");
        run("key key.machinery_legend.record_bestiary");
        assertEquals(java.util.List.of("minecraft:zombie"), cn.ixvemex.generated.machinerylegend.item.BestiaryItem.records(host.player().getMainHandItem()));
        // The first record pays 50 energy; recording the same type again the same day pays
        // nothing, so the total stays 50.
        assertEquals(50, EnergyData.get(host.player()));
        run("key key.machinery_legend.record_bestiary");
        assertEquals(50, EnergyData.get(host.player()), "once a day");
        zombie.discard();
    }

    @Test
    void goldenAppleBrewsAwkwardIntoHypnoPotion() {
        // The host's brew reply becomes the failure message, so a failed brew shows what the host
        // printed.
        String brewed = run("brew golden_apple minecraft:awkward");
        assertTrue(host.player().getMainHandItem().is(GeneratedMod.HYPNO_POTION.get()), brewed);
    }

    @Test
    void rebelZombieTurnsOnAnotherMonster() {
        Zombie rebel = new Zombie(net.minecraft.world.entity.EntityType.ZOMBIE, level());
        rebel.moveTo(-30.5, 64, -30.5, 0.0F, 0.0F);
        level().addFreshEntity(rebel);
        Zombie other = new Zombie(net.minecraft.world.entity.EntityType.ZOMBIE, level());
        // The two zombies stand 3 blocks apart on x.
        other.moveTo(-27.5, 64, -30.5, 0.0F, 0.0F);
        level().addFreshEntity(other);
        // 200 ticks of rebellion, far longer than the 8 ticks waited for the rebel to pick the
        // other zombie as its target.
        rebel.addEffect(new net.minecraft.world.effect.MobEffectInstance(GeneratedMod.REBELLION, 200));
        run("tick 8");
        assertEquals(other, rebel.getTarget());
        rebel.discard();
        other.discard();
    }

    @Test
    void cheatingVillagerSellsAShardSlotUpgrade() {
        run("/summon machinery_legend:cheating_villager ~ ~ ~2");
        run("give emerald");
        String opened = run("use entity machinery_legend:cheating_villager");
        var villager = level().getEntitiesOfClass(cn.ixvemex.generated.machinerylegend.entity.CheatingVillagerEntity.class,
                host.player().getBoundingBox().inflate(4)).get(0);
        // The reply to using the villager becomes the failure message if no trade opens.
        assertEquals(host.player(), villager.getTradingPlayer(), opened);
        assertEquals(VillagerProfession.LIBRARIAN, villager.getVillagerData().getProfession());
        var menu = (net.minecraft.world.inventory.MerchantMenu) host.player().containerMenu;
        assertTrue(menu.getOffers().stream().anyMatch(offer -> offer.getResult().is(GeneratedMod.SHARD_SLOT_UPGRADE.get())));
        // The menu is closed before the villager is removed, so no open trade carries into later
        // tests.
        host.player().closeContainer();
        villager.discard();
    }

    @Test
    void miniGhastEggSpawnsAMiniGhast() {
        run("place stone 50 63 50");
        run("give machinery_legend:mini_ghast_spawn_egg");
        run("use block 50 63 50");
        assertEquals(1, level().getEntitiesOfClass(cn.ixvemex.generated.machinerylegend.entity.MiniGhastEntity.class,
                new net.minecraft.world.phys.AABB(46, 60, 46, 54, 70, 54)).size());
    }

    @Test
    void starShardCarrierDropsAShardThatGoesToTheShardSlot() {
        cn.ixvemex.generated.machinerylegend.player.ShardData.setSlots(host.player(), 1);
        host.player().getPersistentData().putInt("machinery_legend_shard_count", 0);
        run("/summon minecraft:zombie 60 64 60 {}");
        var carrier = level().getEntitiesOfClass(Zombie.class, new net.minecraft.world.phys.AABB(58, 62, 58, 62, 66, 62)).get(0);
        // The carrier effect is given directly, since a zombie summoned with data gets no
        // spawn-time carrier roll.
        carrier.addEffect(StarShardCarrier.createHiddenCarrierEffect());
        // A size 8 explosion at the zombie's feet kills it, so its shard drops there.
        run("explode 60 64 60 8");
        assertTrue(carrier.isDeadOrDying());
        // The player walks to the drop to pick it up, then returns to 0 0 0 for the tests that
        // follow.
        run("goto 60 64 60");
        String picked = run("pickup");
        assertEquals(1, cn.ixvemex.generated.machinerylegend.player.ShardData.getCount(host.player()), picked);
        // The shard is counted in the shard slot and never added to the inventory.
        assertFalse(host.player().getInventory().contains(new ItemStack(GeneratedMod.STAR_SHARD.get())));
        run("goto 0 0 0");
    }

    @Test
    void werewolfBelowFifteenHealthTakesWolfForm() {
        run("/summon machinery_legend:werewolf -60 64 -60");
        var werewolf = level().getEntitiesOfClass(cn.ixvemex.generated.machinerylegend.entity.WerewolfEntity.class,
                new net.minecraft.world.phys.AABB(-62, 62, -62, -58, 66, -58)).get(0);
        // Damage equal to health minus 10 aims to leave it at 10, under 15, so one tick turns it
        // into its wolf form with a speed effect.
        werewolf.hurt(level().damageSources().playerAttack(host.player()), werewolf.getHealth() - 10.0F);
        run("tick");
        assertTrue(werewolf.isWolfForm());
        assertTrue(werewolf.hasEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SPEED));
        werewolf.discard();
    }

    @Test
    void gargoyleTakesAPickaxesDamageOnTopOfTheHit() {
        run("/summon machinery_legend:gargoyle -70 64 -70");
        var gargoyle = level().getEntitiesOfClass(cn.ixvemex.generated.machinerylegend.entity.GargoyleEntity.class,
                new net.minecraft.world.phys.AABB(-72, 62, -72, -68, 66, -68)).get(0);
        run("give iron_pickaxe");
        float before = gargoyle.getHealth();
        // A hit of 1.0 with an iron pickaxe in the main hand must take more than 1 health, the
        // extra coming from the pickaxe.
        gargoyle.hurt(level().damageSources().playerAttack(host.player()), 1.0F);
        assertTrue(before - gargoyle.getHealth() > 1.0F, before + " -> " + gargoyle.getHealth());
        gargoyle.discard();
    }

    @Test
    void lightningShortCircuitsAMachine() {
        run("/summon machinery_legend:emitter -80 64 -80");
        var emitter = level().getEntitiesOfClass(EmitterEntity.class,
                new net.minecraft.world.phys.AABB(-82, 62, -82, -78, 66, -78)).get(0);
        // thunderHit is called directly with a new bolt that is never added to the world.
        emitter.thunderHit(level(), new net.minecraft.world.entity.LightningBolt(net.minecraft.world.entity.EntityType.LIGHTNING_BOLT, level()));
        assertTrue(emitter.isShortCircuited());
        emitter.discard();
    }

    @Test
    void aMachineAndAPlacedRakeAreDrawnWithTheirTextures() {
        run("/summon machinery_legend:emitter -85 64 -85");
        run("/summon machinery_legend:rake -85 64 -88");
        var emitter = level().getEntitiesOfClass(EmitterEntity.class,
                new net.minecraft.world.phys.AABB(-87, 62, -87, -83, 66, -83)).get(0);
        var rake = level().getEntitiesOfClass(cn.ixvemex.generated.machinerylegend.entity.RakeEntity.class,
                new net.minecraft.world.phys.AABB(-87, 62, -90, -83, 66, -86)).get(0);
        for (var entity : java.util.List.of(emitter, rake)) {
            // A new buffer source for each entity, so askedBuffers counts only that entity's draw,
            // which must ask for exactly one buffer.
            var buffers = new net.minecraft.client.renderer.MultiBufferSource.BufferSource();
            net.minecraft.client.Minecraft.getInstance().getEntityRenderDispatcher().render(entity, 0.0, 0.0, 0.0, 0.0F, 0.0F,
                    new com.mojang.blaze3d.vertex.PoseStack(), buffers, 15728880);
            assertEquals(1, buffers.askedBuffers, entity.getType().toString());
            entity.discard();
        }
    }

    @Test
    void invasionFlagTakesItsPurplePatternInTheInventory() {
        run("give machinery_legend:invasion_flag");
        // One tick in the inventory gives the flag its pattern; the first layer's asset id must be
        // machinery_legend:invasion.
        run("tick");
        var layers = host.player().getMainHandItem().get(net.minecraft.core.component.DataComponents.BANNER_PATTERNS);
        assertEquals("machinery_legend:invasion", layers.layers().get(0).pattern().value().assetId().toString());
    }

    @Test
    void transparentGhostTakesATenthUntilFireRevealsIt() {
        run("/summon machinery_legend:ghost -90 64 -90");
        var ghost = level().getEntitiesOfClass(cn.ixvemex.generated.machinerylegend.entity.GhostEntity.class,
                new net.minecraft.world.phys.AABB(-92, 62, -92, -88, 66, -88)).get(0);
        assertTrue(ghost.isGhostTransparent(), "transparent until its first step");
        // 10 damage from a plain source takes only a tenth, 1 health, so a ghost starting at 20 is
        // left at 19.
        ghost.hurt(level().damageSources().generic(), 10.0F);
        assertEquals(19.0F, ghost.getHealth(), 0.01F);
        // Fire damage both reveals the ghost and sets it burning.
        ghost.hurt(level().damageSources().inFire(), 1.0F);
        assertFalse(ghost.isGhostTransparent());
        assertTrue(ghost.isOnFire());
        ghost.discard();
    }

    @Test
    void deadMummyLeavesAFogHurtingTheLivingAndHealingTheUndead() {
        run("/summon machinery_legend:mummy -100 64 -100");
        var mummy = level().getEntitiesOfClass(cn.ixvemex.generated.machinerylegend.entity.MummyEntity.class,
                new net.minecraft.world.phys.AABB(-102, 62, -102, -98, 66, -98)).get(0);
        var pig = new net.minecraft.world.entity.animal.Pig(net.minecraft.world.entity.EntityType.PIG, level());
        // The pig stands a little east of the mummy and the zombie a little west, both inside the
        // fog it leaves.
        pig.moveTo(-98.5, 64, -100.5, 0.0F, 0.0F);
        level().addFreshEntity(pig);
        Zombie zombie = new Zombie(net.minecraft.world.entity.EntityType.ZOMBIE, level());
        zombie.moveTo(-101.5, 64, -100.5, 0.0F, 0.0F);
        level().addFreshEntity(zombie);
        zombie.setHealth(10.0F);
        // 100 damage kills the mummy, which leaves the fog behind.
        mummy.hurt(level().damageSources().generic(), 100.0F);
        run("tick 20");
        // After 20 ticks in the fog the pig has lost exactly 1.6 health.
        assertEquals(pig.getMaxHealth() - 1.6F, pig.getHealth(), 0.01F);
        assertTrue(zombie.getHealth() > 10.0F, "the fog heals the undead");
        pig.discard();
        zombie.discard();
    }

    @Test
    void machineParasiteCarrierShootsABotThatInfectsTheNearestMonster() {
        Zombie carrier = new Zombie(net.minecraft.world.entity.EntityType.ZOMBIE, level());
        carrier.moveTo(-110.5, 64, -110.5, 0.0F, 0.0F);
        level().addFreshEntity(carrier);
        Zombie target = new Zombie(net.minecraft.world.entity.EntityType.ZOMBIE, level());
        target.moveTo(-110.5, 64, -106.5, 0.0F, 0.0F);
        level().addFreshEntity(target);
        // 61 ticks of machine parasite on the carrier; the target zombie 4 blocks away on z must
        // carry the effect after 20 ticks.
        carrier.addEffect(new net.minecraft.world.effect.MobEffectInstance(GeneratedMod.MACHINE_PARASITE, 61));
        run("tick 20");
        assertTrue(target.hasEffect(GeneratedMod.MACHINE_PARASITE));
        carrier.discard();
        target.discard();
    }
}
