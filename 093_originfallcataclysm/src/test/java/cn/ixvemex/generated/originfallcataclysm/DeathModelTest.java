/*
 * Checks DeathModelEntity through a running host with a client: model() builds a model from a
 * freshly summoned, posed and armed enderman, and each test checks one side of it. These sides are
 * the copied pose and still, invulnerable state with its expiry, the one-time weapon handover on
 * use, what survives a save-and-reload, a model summoned from raw data, and how the client draws
 * it. All tests share one host and level, so entities and inventory changes carry over between
 * tests. Several lookups rely on the newest entity being last in getAllEntities.
 */
package cn.ixvemex.generated.originfallcataclysm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.Collections;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The boss that leaves a model is in no part, so the tests call create on a summoned enderman. */
class DeathModelTest {
    static Host host;
    /**
     * The player's server level, used for every summon, tick check and entity lookup.
     */
    static ServerLevel level;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
        level = host.player().serverLevel();
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    /** A model of that type of an enderman summoned at x 3 z 4, facing yaw 90 with pitch 30, holding a diamond sword. */
    static DeathModelEntity model(int type) {
        // The summon takes the player's position, so the player is moved to x 3 z 4 first and back
        // to the origin after.
        run("/tp 3 0 4");
        run("/summon minecraft:enderman");
        run("/tp 0 0 0");
        // The newest entity, the enderman just summoned, is taken from the end of the list.
        EnderMan source = (EnderMan) level.getAllEntities().get(level.getAllEntities().size() - 1);
        // Exact position and rotation are set so the copy's values can be compared to fixed
        // numbers.
        source.moveTo(3, 0, 4, 90.0F, 30.0F);
        source.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.DIAMOND_SWORD));
        DeathModelEntity model = DeathModelEntity.create(level, source, type);
        // The source is gone before the model is added, so only the model remains, holding its own
        // record of the source.
        source.discard();
        level.addFreshEntity(model);
        return model;
    }

    @Test
    void createMakesAStillInvulnerableCopyThatExpires() {
        long created = level.getGameTime();
        DeathModelEntity model = model(DeathModelEntity.TYPE_PRIESTESS);
        // Yaw 90 is copied, but the pitch of 30 comes out as 0.
        assertEquals("3.0 0.0 4.0 90.0 0.0", model.getX() + " " + model.getY() + " " + model.getZ() + " " + model.getYRot() + " " + model.getXRot());
        assertEquals(1, model.getModelType());
        assertTrue(model.hasWeaponAvailable());
        assertTrue(model.isNoAi() && model.isNoGravity() && model.isSilent() && model.isPersistenceRequired());
        assertEquals(20.0F, model.getMaxHealth());
        assertFalse(model.hurt(level.damageSources().generic(), 5.0F));
        // Motion set here must be zeroed by the model's next tick.
        model.setDeltaMovement(1, 0, 0);
        run("tick");
        assertEquals("(0.0, 0.0, 0.0)", model.getDeltaMovement().toString());
        // Brings game time to one tick short of created + 600. For example, created at 1000 and
        // now 1002 gives 597 ticks, reaching 1599, so the model still stands; the next tick
        // reaches 1600 and removes it.
        run("tick " + (created + 600 - level.getGameTime() - 1));
        assertFalse(model.isRemoved());
        run("tick");
        assertTrue(model.isRemoved());
        // a summoned model has no expiry: gone on its first tick
        run("/summon originfall_cataclysm:death_model");
        Entity summoned = level.getAllEntities().get(level.getAllEntities().size() - 1);
        run("tick");
        assertTrue(summoned.isRemoved());
    }

    @Test
    void usingTheModelHandsOverItsWeaponOnce() {
        DeathModelEntity model = model(DeathModelEntity.TYPE_THERESIA);
        // The off hand is refused, so only a main-hand use can take the weapon.
        assertEquals(InteractionResult.PASS, model.interact(host.player(), InteractionHand.OFF_HAND));
        // The host's use output names the InteractionResult, which is checked for CONSUME.
        String out = run("use entity originfall_cataclysm:death_model");
        assertTrue(out.contains("CONSUME"), out);
        assertEquals(Items.DIAMOND_SWORD, host.player().getMainHandItem().getItem());
        assertTrue(model.isRemoved() && model.getMainHandItem().isEmpty() && !model.hasWeaponAvailable());
        // After the handover, a second use has nothing to give and passes.
        assertEquals(InteractionResult.PASS, model.interact(host.player(), InteractionHand.MAIN_HAND));
        // other types and empty hands pass
        DeathModelEntity other = model(3);
        assertEquals(InteractionResult.PASS, other.interact(host.player(), InteractionHand.MAIN_HAND));
        // a full inventory: the weapon is dropped
        Collections.fill(host.player().getInventory().items, new ItemStack(Items.DIAMOND_SWORD));
        model(DeathModelEntity.TYPE_PROPHET);
        run("use entity originfall_cataclysm:death_model");
        // The host player records dropped stacks, so a sword there shows the weapon fell out
        // instead of entering the inventory.
        assertTrue(host.player().dropped.stream().anyMatch(stack -> stack.is(Items.DIAMOND_SWORD)));
        // The inventory is emptied again so the following tests start with free slots.
        Collections.fill(host.player().getInventory().items, ItemStack.EMPTY);
        // the client only reports success
        DeathModelEntity onClient = GeneratedMod.DEATH_MODEL.get().create(Minecraft.getInstance().level);
        onClient.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.DIAMOND_SWORD));
        assertEquals(InteractionResult.SUCCESS, onClient.interact(host.player(), InteractionHand.MAIN_HAND));
        // On the client, the model keeps its weapon even though it reports success.
        assertFalse(onClient.getMainHandItem().isEmpty());
    }

    @Test
    void reloadKeepsTypeExpiryAndSourceAndReadsTheWeaponFromTheHand() {
        DeathModelEntity model = model(DeathModelEntity.TYPE_PROPHET);
        long expiry = model.getPersistentData().getLong("DeathModelExpiresAt");
        String out = run("reload originfall_cataclysm:death_model");
        // A reload must write the type, the expiry as a long tag, the source entity's data and its
        // UUID.
        for (String key : new String[] {"DeathModelType=2", "DeathModelExpiresAt=" + expiry + "L", "DeathModelSource={id=\"minecraft:enderman\"", "DeathModelSourceUUID="}) {
            assertTrue(out.contains(key), out);
        }
        DeathModelEntity loaded = (DeathModelEntity) level.getAllEntities().get(level.getAllEntities().size() - 1);
        assertNotSame(model, loaded);
        assertEquals(2, loaded.getModelType());
        assertEquals(expiry, loaded.getPersistentData().getLong("DeathModelExpiresAt"));
        assertTrue(loaded.hasWeaponAvailable());
        // Weapon availability follows what the hand holds after a reload, so emptying the hand and
        // reloading makes it false.
        loaded.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        run("reload originfall_cataclysm:death_model");
        assertFalse(((DeathModelEntity) level.getAllEntities().get(level.getAllEntities().size() - 1)).hasWeaponAvailable());
    }

    @Test
    void aModelSummonedWithItsDataGivesItsWeaponAndIsDrawnFromItsSource() {
        // An empty main hand makes the sword that arrives there the proof of the handover.
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // HandItems lists the main hand first and the off hand second, so the sword starts in the
        // main hand.
        run("/summon originfall_cataclysm:death_model 0 0 0 {DeathModelType:1,DeathModelExpiresAt:100000L,"
            + "HandItems:[{id:\"minecraft:diamond_sword\",Count:1b},{}],DeathModelSource:{id:\"minecraft:enderman\"}}");
        run("tick");
        // The source is drawn with its up axis along world Z, lying flat, slightly raised.
        assertTrue(run("draw originfall_cataclysm:death_model").contains("[draw] minecraft:enderman at (0.00, 0.08, 0.00) up (0.00, 0.00, 1.00)"));
        assertTrue(run("use entity originfall_cataclysm:death_model").contains("CONSUME"));
        assertEquals(Items.DIAMOND_SWORD, host.player().getMainHandItem().getItem());
    }

    @Test
    void clientDrawsTheSourceLyingDown() {
        DeathModelEntity model = model(DeathModelEntity.TYPE_THERESIA);
        // The player stands at the model so the client has it to draw.
        run("goto 3 0 4");
        EntityRenderer<? super DeathModelEntity> renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(model);
        assertEquals("DeathModelRenderer", renderer.getClass().getSimpleName());
        // The renderer casts no shadow.
        assertEquals(0.0F, renderer.shadowRadius());
        String out = run("draw originfall_cataclysm:death_model");
        assertTrue(out.contains("[draw] minecraft:enderman at (0.00, 0.08, 0.00) up (0.00, 0.00, 1.00)"), out);
        // The drawn copy is a Mob with AI and gravity off and at least 1 health.
        Mob copy = (Mob) model.getRenderEntity();
        assertTrue(copy.isNoAi() && copy.isNoGravity() && copy.getHealth() >= 1.0F);
        // The player is put back at the origin for the tests that follow.
        run("goto 0 0 0");
    }
}
