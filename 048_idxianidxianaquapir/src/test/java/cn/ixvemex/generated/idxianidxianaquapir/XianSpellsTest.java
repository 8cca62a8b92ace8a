/*
 * Exercises the immortal_spells content in one host started once for the class: registration,
 * config migration, the xian spells, their entities, and client-side HUD, tooltip and rendering
 * hooks. Tests create players with join and switch the acting player with as. caster() gives a
 * fresh player the xian spellbook and waits until its mana is full. All tests share one overworld,
 * so most move their caster to distant coordinates before casting, which keeps barriers, domains
 * and zombies from one test out of another's reach. Barrier tests recast at the end to close their
 * barrier.
 */
package cn.ixvemex.generated.idxianidxianaquapir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.idxianidxianaquapir.config.ConfigMigrator;
import cn.ixvemex.generated.idxianidxianaquapir.entity.BarrierEntity;
import cn.ixvemex.generated.idxianidxianaquapir.entity.LightImpactEntity;
import cn.ixvemex.generated.idxianidxianaquapir.entity.LightWaveEntity;
import cn.ixvemex.generated.idxianidxianaquapir.entity.ThunderCloudEntity;
import cn.ixvemex.generated.idxianidxianaquapir.event.BarrierProtection;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianAttributes;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianEffects;
import cn.ixvemex.generated.idxianidxianaquapir.spell.BarrierSpell;
import cn.ixvemex.generated.thundercloud.entity.ThunderCloudCoreEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import host.Host;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.registries.EntityRegistry;
import io.redspace.ironsspellbooks.registries.ItemRegistry;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XianSpellsTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
        // Advances one tick after startup, before any test runs.
        run("tick 1");
    }

    static String run(String line) {
        // Joins the output lines with newlines, so tests can use equals or contains on one string.
        return String.join("\n", host.run(line));
    }

    /** A fresh player, as the current player, wearing the xian spellbook until its mana has come back to full (1100). */
    static ServerPlayer caster(String name) {
        // join must come first because wearTheBook acts on whichever player is current.
        run("join " + name);
        wearTheBook();
        return host.player();
    }

    /** The current player wears the xian spellbook (max mana 1100) and waits the 1000 ticks its mana takes to come back to full. */
    static void wearTheBook() {
        run("curio spellbook immortal_spells:xian_spell_book");
        run("tick 1000");
    }

    static Zombie zombie(double x, double z, double maxHealth) {
        // Each zombie is placed at height 64 in the overworld, at the given x and z.
        Zombie zombie = EntityType.ZOMBIE.create(host.server().overworld());
        zombie.setPos(x, 64, z);
        // The base max health is raised before setHealth, which clamps to the current maximum;
        // otherwise health would stay at the default cap.
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(maxHealth);
        zombie.setHealth((float) maxHealth);
        host.server().overworld().addFreshEntity(zombie);
        return zombie;
    }

    static MobEffectInstance effect(MobEffect effect) {
        // Returns null when the current player lacks the effect, which the null asserts below rely
        // on.
        return host.player().getEffect(effect);
    }

    @Test
    void contentSchoolAndAttribute() {
        assertEquals("Tab immortal_spells:xian: immortal_spells:xian_crystal, immortal_spells:xian_spell_book, immortal_spells:xian_ingot, immortal_spells:xian_ore",
            run("tab immortal_spells:xian"));
        var barrier = SpellRegistry.getSpell("immortal_spells:barrier");
        assertTrue(barrier instanceof BarrierSpell);
        assertEquals(new ResourceLocation("immortal_spells", "xian"), barrier.getSchoolType().getId());
        run("join Ada");
        // A fresh player without the book has xian spell power 1.0.
        assertEquals(1.0, host.player().getAttributeValue(XianAttributes.XIAN_SPELL_POWER.get()));
    }

    @Test
    void configWithoutTheMarkerIsReplacedAndTheOldFileGoes() throws Exception {
        Path dir = Host.gameDir().resolve("config");
        Path file = dir.resolve("immortal_spells-common.toml");
        // The generated config starts with the version marker; the file written next lacks it, so
        // the migrator must replace it.
        assertTrue(Files.readString(file).startsWith("#configVersion=1.1.0"));
        Files.writeString(file, "[general]\n\txianSpellsCanBeCountered = true\n");
        Files.writeString(dir.resolve("immortal_arts-common.toml"), "old");
        ConfigMigrator.apply();
        assertFalse(Files.exists(dir.resolve("immortal_arts-common.toml")));
        // Replacing the file also forces countering off, whatever the unmarked file had said.
        assertTrue(Files.readString(file).contains("xianSpellsCanBeCountered = false"));
    }

    @Test
    void theWornXianBookGivesTheManaForTheBarrier() {
        run("join Pa");
        ServerPlayer player = host.player();
        run("goto 0 64 9600");
        // without the book mana comes back to 100 at most, short of the barrier's 150
        run("tick 1000");
        // The barrier costs 150, and without the book mana tops out at 100, so the cast fails for
        // lack of mana.
        assertTrue(run("cast immortal_spells:barrier 1").contains("cast_error_mana"));
        run("curio spellbook immortal_spells:xian_spell_book");
        assertEquals(1100, player.getAttributeValue(AttributeRegistry.MAX_MANA.get()));
        // 100 ticks let mana regenerate past the barrier's cost under the book's higher maximum.
        run("tick 100");
        assertEquals("Pa casts immortal_spells:barrier 1", run("cast immortal_spells:barrier 1"));
        // Waits for the barrier to seal, then recasts to close it before the book comes off.
        run("tick 62");
        run("cast immortal_spells:barrier 1");
        run("tick 2");
        run("curio spellbook minecraft:air");
        assertEquals(100, player.getAttributeValue(AttributeRegistry.MAX_MANA.get()));
    }

    @Test
    void sweetDewHalvesNegativesAndTheSpellCoolsDown() {
        ServerPlayer player = caster("Bo");
        run("effect minecraft:poison 20 0");
        // The expected line is written with Dev and then swapped for this caster's name.
        assertEquals("Dev casts immortal_spells:hui_yuan_shu 1".replace("Dev", "Bo"), run("cast immortal_spells:hui_yuan_shu 1"));
        assertEquals(1800, effect(XianEffects.SWEET_DEW.get()).getDuration());
        // 200 ticks is half of a 20-second (400-tick) poison: the sweet dew halved the existing
        // negative effect.
        assertEquals(200, effect(MobEffects.POISON).getDuration());
        // 1100 − 50 = 1050, so the spell costs 50; the tolerance of 1 allows for regeneration
        // during the tick.
        assertEquals(1050, MagicData.getPlayerMagicData(player).getMana(), 1);
        // An immediate recast is refused because the cooldown has started.
        assertTrue(run("cast immortal_spells:hui_yuan_shu 1").contains("cast_error_cooldown"));
    }

    @Test
    void immortalPresenceComesAfterItsLongCast() {
        caster("Cy");
        assertTrue(run("cast immortal_spells:immortal_presence 1").contains("casts"));
        // The cast takes 60 ticks: there is no effect after 59 and there is one after 61.
        run("tick 59");
        assertNull(effect(XianEffects.IMMORTAL_PRESENCE.get()));
        run("tick 2");
        assertNotNull(effect(XianEffects.IMMORTAL_PRESENCE.get()));
        // While presence is active, a recast is refused.
        assertTrue(run("cast immortal_spells:immortal_presence 1").contains("can't cast"));
        // its end leaves the soul hollow: 6000 ticks, a fifth off max health
        for (int i = 0; i < 1300 && effect(XianEffects.IMMORTAL_PRESENCE.get()) != null; i++) run("tick 1");
        run("tick 1");
        assertEquals(5999, effect(XianEffects.HOLLOW_SOUL.get()).getDuration(), 2);
        // 20 max health less a fifth gives 16.
        assertEquals(16, host.player().getMaxHealth(), 1e-3);
    }

    @Test
    void barrierGrowsSealsAndTheRecastClosesIt() {
        ServerPlayer player = caster("Di");
        run("goto 400 64 0");
        run("cast immortal_spells:barrier 1");
        // owned finds the barrier that this player cast.
        BarrierEntity barrier = BarrierProtection.owned(player);
        assertNotNull(barrier);
        assertFalse(barrier.sealed());
        // 62 ticks are enough for the barrier to finish growing and seal.
        run("tick 62");
        assertTrue(barrier.sealed());
        // 8 blocks at level 1, times the book's power: spell power 1.5 times xian power 1.5
        assertEquals(18.0, barrier.radius(), 1e-6);
        // Recasting while the barrier is up closes it and starts the spell's cooldown.
        run("cast immortal_spells:barrier 1");
        run("tick 2");
        assertFalse(barrier.active());
        assertTrue(MagicData.getPlayerMagicData(player).getPlayerCooldowns().isOnCooldown(SpellRegistry.getSpell("immortal_spells:barrier")));
    }

    @Test
    void eyeBodyAndShieldSpells() {
        ServerPlayer player = caster("Ed");
        run("goto -400 64 0");
        run("cast immortal_spells:destruction_eye 1");
        assertEquals(675, effect(XianEffects.TRUE_SIGHT.get()).getDuration());
        run("cast immortal_spells:fa_tian_xiang_di 1");
        assertNotNull(effect(XianEffects.FA_SHEN.get()));
        // the body doubles at level 1, and a jump goes 1.75 times as high
        assertEquals(3.6, player.getBbHeight(), 1e-4);
        run("jump");
        // 0.42 is the vanilla jump velocity.
        assertEquals(0.42 * 1.75, player.getDeltaMovement().y, 1e-6);
        run("cast immortal_spells:qing_yuan_hu_ti 1");
        BarrierEntity aegis = BarrierProtection.ownedAegis(player);
        assertNotNull(aegis);
        // The aegis moves with its caster instead of staying where it was cast.
        assertTrue(aegis.following());
    }

    @Test
    void aScrollCastOfTheBodySpellStartsNoCooldown() {
        ServerPlayer player = caster("Ee");
        run("goto -800 64 0");
        var spell = SpellRegistry.getSpell("immortal_spells:fa_tian_xiang_di");
        // a scroll casts without a cooldown
        assertTrue(spell.attemptInitiateCast(ItemStack.EMPTY, 1, player.level(), player, io.redspace.ironsspellbooks.api.spells.CastSource.SCROLL, false, "mainhand"));
        run("tick 1");
        assertNotNull(effect(XianEffects.FA_SHEN.get()));
        assertFalse(MagicData.getPlayerMagicData(player).getPlayerCooldowns().isOnCooldown(spell));
    }

    @Test
    void thunderDomainFormsWithAVortexCloud() {
        caster("Fa");
        run("goto 0 64 800");
        assertTrue(run("cast immortal_spells:wu_lei_zheng_fa 1").contains("casts"));
        // 101 ticks let the domain form its cloud and its vortex core.
        run("tick 101");
        var level = host.server().overworld();
        assertTrue(level.getAllEntities().stream().anyMatch(e -> e instanceof ThunderCloudEntity));
        assertTrue(level.getAllEntities().stream().anyMatch(e -> e instanceof ThunderCloudCoreEntity core && core.getTypeId().equals("vortex")));
    }

    @Test
    void aReloadedDomainStillKnowsItsCaster() {
        ServerPlayer player = caster("Fb");
        run("goto 0 64 3200");
        run("cast immortal_spells:wu_lei_zheng_fa 1");
        run("tick 101");
        var level = host.server().overworld();
        ThunderCloudEntity domain = (ThunderCloudEntity) level.getAllEntities().stream()
            .filter(e -> e instanceof ThunderCloudEntity && e.getZ() > 3000).findFirst().orElseThrow();
        // the domain is saved and loaded again, as a chunk unload and reload do, with its caster inside
        ThunderCloudEntity reloaded = (ThunderCloudEntity) domain.getType().create(level);
        reloaded.load(domain.saveWithoutId(new CompoundTag()));
        // The position is set again after load so the copy sits exactly where the original was.
        reloaded.setPos(domain.position());
        domain.discard();
        level.addFreshEntity(reloaded);
        // Moves the caster to the copy's z so the caster is inside it.
        run("goto 0 64 " + reloaded.getZ());
        run("tick 101");
        assertTrue(reloaded.sealed());
        // After the reload the domain still recognises its caster: it neither blocks the caster's
        // casting nor slows the caster.
        assertFalse(ThunderCloudEntity.castingBlocked(player));
        assertNull(effect(MobEffects.MOVEMENT_SLOWDOWN));
        reloaded.discard();
    }

    @Test
    void anEmptyHandedAttackFiresTheLightWave() {
        // Switches back to the host's own player, who gets the book through wearTheBook because it
        // is not a fresh join.
        run("as Dev");
        wearTheBook();
        run("goto 1600 64 0");
        run("cast immortal_spells:immortal_presence 1");
        // 61 ticks is past presence's 60-tick cast, so the effect is active before the attack key.
        run("tick 61");
        // The target stands 8 blocks along +z from the caster.
        Zombie target = zombie(1600, 8, 20);
        // An attack key press with an empty hand fires the light wave.
        run("key key.attack");
        assertTrue(host.server().overworld().getAllEntities().stream().anyMatch(e -> e instanceof LightWaveEntity));
        run("tick 3");
        assertTrue(target.isDeadOrDying());
        // The level's explosion log must record a blast just short of the zombie at z 8.
        assertTrue(host.server().overworld().explosions.contains("2.5 BLOCK at 1600 66 7"));
        assertTrue(host.server().overworld().getAllEntities().stream().anyMatch(e -> e instanceof LightImpactEntity));
        // a second press within 20 ticks fires nothing
        run("key key.attack");
        // A second press within the 20-tick gap adds no new wave, and the first wave is already
        // gone after 3 ticks.
        assertFalse(host.server().overworld().getAllEntities().stream().anyMatch(e -> e instanceof LightWaveEntity));
        target.discard();
    }

    @Test
    void theEyeMarksWhatItSeesInItsConeOnly() {
        caster("Gu");
        run("goto -800 64 0");
        // One zombie is 10 blocks along +z, where the caster faces by default, and one is 10
        // blocks behind.
        Zombie seen = zombie(-800, 10, 20), behind = zombie(-800, -10, 20);
        // The speed effect shows that the mark strips it from the body it marks.
        seen.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 600));
        run("cast immortal_spells:destruction_eye 1");
        run("tick 5");
        // The mark lasts 1200 ticks; the tolerance of 5 covers the ticks that passed since it was
        // applied.
        assertEquals(1200, seen.getEffect(XianEffects.BLOOD_EYE.get()).getDuration(), 5);
        assertNull(seen.getEffect(MobEffects.MOVEMENT_SPEED));
        assertNull(behind.getEffect(XianEffects.BLOOD_EYE.get()));
        seen.discard();
        behind.discard();
    }

    @Test
    void theDomainStrikesLocksTheStrongestAndEndsWithTheBeam() {
        caster("Ha");
        run("goto 0 64 2400");
        // Both zombies are 36 blocks ahead; strong has a hundred times struck's health, so it is
        // the strongest body.
        Zombie struck = zombie(5, 2436, 1e4), strong = zombie(-5, 2436, 1e6);
        run("cast immortal_spells:wu_lei_zheng_fa 1");
        run("tick 161");
        ThunderCloudEntity domain = (ThunderCloudEntity) host.server().overworld().getAllEntities().stream()
            .filter(e -> e instanceof ThunderCloudEntity && e.getZ() > 2000).findFirst().orElseThrow();
        // Ticks one at a time, up to 200, until a strike suppresses struck's healing.
        for (int i = 0; i < 200 && struck.getEffect(XianEffects.HEALING_SUPPRESSION.get()) == null; i++) run("tick 1");
        assertTrue(struck.getEffect(XianEffects.HEALING_SUPPRESSION.get()).getDuration() <= 100);
        // Strikes also give slowness at amplifier 5.
        assertEquals(5, struck.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertTrue(struck.getHealth() < 1e4);
        // the strongest body is locked and struck; suppressed, it heals no more
        assertEquals(strong.getId(), domain.lockTargetId());
        float health = strong.getHealth();
        assertTrue(health < 1e6);
        strong.heal(10);
        // Under suppression, the heal of 10 leaves health unchanged.
        assertEquals(health, strong.getHealth());
        // the finale's beam suppresses for 300 ticks
        for (int i = 0; i < 1300 && strong.getEffect(XianEffects.HEALING_SUPPRESSION.get()).getDuration() <= 200; i++) run("tick 1");
        assertTrue(strong.getEffect(XianEffects.HEALING_SUPPRESSION.get()).getDuration() > 200);
        struck.discard();
        strong.discard();
    }

    @Test
    void aCounteredBarrierCastGoesOnWhileCounteringIsOff() {
        caster("Jo");
        run("goto 0 64 3190");
        // The counterspell caster is 10 blocks from this barrier caster; as the last to join, this
        // one is the current player.
        ServerPlayer player = caster("Ia");
        run("goto 0 64 3200");
        run("cast immortal_spells:barrier 1");
        run("tick 5");
        run("as Jo");
        assertTrue(run("cast irons_spellbooks:counterspell 1").contains("casts"));
        MagicData data = MagicData.getPlayerMagicData(player);
        assertTrue(data.isCasting());
        // With countering off, the counterspell neither stops the cast nor starts a cooldown.
        assertFalse(data.getPlayerCooldowns().isOnCooldown(SpellRegistry.getSpell("immortal_spells:barrier")));
        // 5 + 60 ticks passes the 62 the barrier needs, so it seals despite the counter.
        run("tick 60");
        assertTrue(BarrierProtection.owned(player).sealed());
        run("as Ia");
        // Recasting closes the barrier so it does not reach later tests.
        run("cast immortal_spells:barrier 1");
        run("tick 2");
    }

    @Test
    void theHudShowsTheBarrierOfTheClientsPlayer() {
        run("as Dev");
        wearTheBook();
        run("goto 0 64 4000");
        run("cast immortal_spells:barrier 1");
        run("tick 62");
        BarrierEntity barrier = BarrierProtection.owned(host.player());
        // the client's own copy, as the add-entity packet and the barrier's data bring it (the stand-in's client shares the server's entities)
        ClientLevel level = Minecraft.getInstance().level;
        // Builds a client copy from the add-entity packet's type and the barrier's saved data,
        // then posts a join event so the client side tracks it.
        BarrierEntity copy = (BarrierEntity) ((ClientboundAddEntityPacket) barrier.getAddEntityPacket()).type().create(level);
        copy.load(barrier.saveWithoutId(new CompoundTag()));
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(copy, level));
        String hud = run("hud");
        // The leave event is posted right after reading the HUD, so the copy is not tracked any
        // longer.
        MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(copy, level));
        // The barrier is closed before the assert, so it is gone even if the assert fails.
        run("cast immortal_spells:barrier 1");
        run("tick 2");
        assertTrue(hud.contains("[hud] ui.immortal_spells.barrier_health[50, 50]"), hud);
    }

    @Test
    void theDeadKingsRestoreToHalfIsRevertedWhenTheHealthCapLifts() {
        var level = host.server().overworld();
        LivingEntity king = EntityRegistry.DEAD_KING.get().create(level);
        king.setPos(0, 64, 4800);
        king.getAttribute(Attributes.MAX_HEALTH).setBaseValue(400);
        king.setHealth(120);
        level.addFreshEntity(king);
        king.addEffect(new MobEffectInstance(XianEffects.BLOOD_EYE.get(), 100));
        // The blood eye takes a quarter off the max health: 400 becomes 300.
        assertEquals(300, king.getMaxHealth(), 1e-3);
        king.removeEffect(XianEffects.BLOOD_EYE.get());
        // the dead king sets itself to half its health as its cap lifts; the next tick takes that back
        king.setHealth(200);
        run("tick 1");
        // 120 is the health the king had before the cap lifted.
        assertEquals(120, king.getHealth(), 1e-3);
        king.discard();
    }

    @Test
    void aXianScrollNamesTheMod() {
        run("join Ko");
        ServerPlayer player = host.player();
        ItemStack scroll = new ItemStack(ItemRegistry.SCROLL.get());
        // Builds a one-spell scroll container for the barrier and saves it onto the stack.
        ISpellContainer.createScrollContainer(SpellRegistry.getSpell("immortal_spells:barrier"), 1, scroll).save(scroll);
        player.setItemInHand(InteractionHand.MAIN_HAND, scroll);
        assertTrue(run("tooltip").contains("[tooltip] ui.immortal_spells.mod_label"));
    }

    @Test
    void aTeleportIntoAForeignBarrierStopsAtItsShell() {
        caster("Lu");
        run("goto 0 64 6400");
        run("cast immortal_spells:barrier 1");
        run("tick 62");
        run("join Mo");
        ServerPlayer outsider = host.player();
        run("goto 22 64 6400");
        run("/tp 0 64 6400");
        // held on the shell (radius 18 with the book's power), half its width and a little clearance out
        assertEquals(18.32, outsider.getX(), 1e-6);
        run("as Lu");
        // The barrier's owner closes it before the test ends.
        run("cast immortal_spells:barrier 1");
        run("tick 2");
    }

    @Test
    void theLockedTargetCannotTeleportNorThrowAPearl() {
        caster("Nu");
        run("goto 0 64 7200");
        run("join Ol");
        ServerPlayer target = host.player();
        // 36 blocks from the caster, the same distance at which the domain struck the zombies.
        run("goto 0 64 7236");
        // Huge health makes this player the strongest body in range and keeps it alive through the
        // strikes.
        target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1e6);
        target.setHealth(1e6F);
        run("as Nu");
        run("cast immortal_spells:wu_lei_zheng_fa 1");
        run("tick 161");
        // Waits up to 200 ticks for the domain to lock onto this player.
        for (int i = 0; i < 200 && !ThunderCloudEntity.isLockedTarget(target); i++) run("tick 1");
        run("as Ol");
        run("/tp 0 64 7300");
        // The teleport is refused, so the z coordinate is unchanged.
        assertEquals(7236, target.getZ(), 1e-6);
        target.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.ENDER_PEARL));
        assertEquals("Ol use item: FAIL", run("use item"));
    }

    @Test
    void theBloodEyeIsDrawnOverAMarkedBody() {
        Zombie marked = zombie(0, 8004, 20);
        // A one-element array, so the anonymous buffer source can increment the count.
        int[] drawn = {0};
        var buffers = new MultiBufferSource.BufferSource() {
            @Override
            public VertexConsumer getBuffer(RenderType type) {
                drawn[0]++;
                return super.getBuffer(type);
            }
        };
        // the client draws the body, as the game does each frame, into buffers that count what is asked of them
        var dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        // Without the mark, drawing the zombie requests nothing from these buffers.
        dispatcher.render(marked, 0, 0, 4, 0, 0, new PoseStack(), buffers, 15728880);
        assertEquals(0, drawn[0]);
        marked.addEffect(new MobEffectInstance(XianEffects.BLOOD_EYE.get(), 100));
        dispatcher.render(marked, 0, 0, 4, 0, 0, new PoseStack(), buffers, 15728880);
        // Discarded before the assert, so a failure does not leave the zombie in the level.
        marked.discard();
        assertEquals(1, drawn[0]);
    }

    @Test
    void aMarkedBodyDrawsNearbyArrowsButNotItsOwnToItself() {
        Zombie marked = zombie(0, 8800, 20);
        marked.addEffect(new MobEffectInstance(XianEffects.BLOOD_EYE.get(), 100));
        var level = host.server().overworld();
        var arrow = EntityType.ARROW.create(level);
        var own = EntityType.ARROW.create(level);
        arrow.setPos(4, 65, 8800);
        own.setPos(-4, 65, 8800);
        own.setOwner(marked);
        level.addFreshEntity(arrow);
        level.addFreshEntity(own);
        run("tick 1");
        // a still arrow is drawn at the body's centre at the least speed, 0.45
        assertEquals(-0.45, arrow.getDeltaMovement().x, 1e-3);
        // The arrow the marked body owns is not pulled at all.
        assertEquals(0, own.getDeltaMovement().x);
        marked.discard();
        arrow.discard();
        own.discard();
    }
}
