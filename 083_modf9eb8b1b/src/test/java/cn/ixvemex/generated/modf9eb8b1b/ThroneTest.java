/*
 * Tests that share one Host with a grail placed at (2, 0, 2). Before the host starts,
 * ThroneStorage's static baseDir is pointed by reflection at a folder inside the test's temporary
 * directory, so stored heroes are written there. After each test, every non-player entity is
 * discarded and the player's effects are cleared, so servants and mobs do not leak into the next
 * test. Helpers summon a maid and return the newest one, store an equipped maid as a hero, and
 * drive the grail screen to summon a servant, returning it or null.
 */
package cn.ixvemex.generated.modf9eb8b1b;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.modf9eb8b1b.content.ModContent;
import cn.ixvemex.generated.modf9eb8b1b.mana.ManaBridge;
import cn.ixvemex.generated.modf9eb8b1b.spirit.ServantManager;
import cn.ixvemex.generated.modf9eb8b1b.spirit.ThroneStorage;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.yimeng261.maidspell.spell.data.MaidIronsSpellData;
import host.Host;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Throne of Heroes: the grail, storing maids as heroes and summoning them as servants, with their upkeep and classes. */
class ThroneTest {
    static Host host;
    /**
     * The folder where ThroneStorage writes hero files; its file count shows whether a hero was
     * written.
     */
    static Path heroes;

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        // the hero folder in the test's folder: never C:\ or /mnt/c, as the code would try first
        heroes = dir.resolve("英灵座");
        Files.createDirectories(heroes);
        // baseDir is static, so it is set with a null target, and this must happen before
        // Host.start so the mod never uses its default folder.
        Field base = ThroneStorage.class.getDeclaredField("baseDir");
        base.setAccessible(true);
        base.set(null, heroes);
        host = Host.start(dir, true);
        // The grail used by every screen and summon test; servants appear on top of it, at (2, 1,
        // 2).
        host.run("place mod_f9eb8b1b:holy_grail 2 0 2");
    }

    @AfterEach
    void clear() {
        // Hands the commands back to Dev after a test that acted as another player.
        host.run("as Dev");
        host.player().serverLevel().getAllEntities().stream().filter(e -> !(e instanceof Player)).forEach(Entity::discard);
        host.player().removeAllEffects();
        // One tick lets the discards take effect before the next test.
        host.run("tick");
    }

    ServerPlayer dev() {
        return host.player();
    }

    EntityMaid maid(String nbt) {
        host.run("/summon touhou_little_maid:maid 4 0 4 " + nbt);
        // reduce keeps the last maid in the list, the one just summoned.
        return (EntityMaid) host.player().serverLevel().getAllEntities().stream().filter(e -> e instanceof EntityMaid).reduce((a, b) -> b).orElseThrow();
    }

    /** Stores a maid (level 3) with a sword as a hero; its id. */
    String storeHero() throws Exception {
        // Favorability 400 makes the maid level 3, which the history book requires; 100 is refused
        // (see the history book test).
        EntityMaid maid = maid("{Favorability:400}");
        maid.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.DIAMOND_SWORD));
        return ThroneStorage.write(maid, maid.registryAccess());
    }

    /** Summons the hero through the grail's screen (a session is open): the servant. */
    EntityMaid summon(String heroId, float mana) {
        // Mana is set before the screen opens, because the summon cost is taken from it.
        ManaBridge.setMana(dev(), mana);
        host.run("use block 2 0 2");
        // Selects the hero by its position in ThroneStorage.list; the second click, on widget 1,
        // performs the summon, and the helper returns the first servant found or null.
        host.run("click widget " + ThroneStorage.list(dev().registryAccess()).stream().map(ThroneStorage.HeroEntry::id).toList().indexOf(heroId));
        host.run("click widget 1");
        return dev().serverLevel().getEntities(net.minecraft.world.level.entity.EntityTypeTest.forClass(EntityMaid.class), ServantManager::isServant)
            .stream().findFirst().orElse(null);
    }

    @Test
    void theTabHoldsBookGrailAndSixEyes() {
        assertEquals(List.of("Tab mod_f9eb8b1b:main: mod_f9eb8b1b:history_book, mod_f9eb8b1b:holy_grail, mod_f9eb8b1b:six_eyes"), host.run("tab mod_f9eb8b1b:main"));
    }

    @Test
    void theFirstLoginGivesOneGrail() {
        // The first join prints the grail message and the second join prints nothing, so the grail
        // is given once per player.
        assertEquals(List.of("[Alex] mod_f9eb8b1b.msg.grail_given"), host.run("join Alex"));
        host.run("leave Alex");
        assertTrue(host.run("join Alex").isEmpty(), "given once");
        host.run("leave Alex");
    }

    @Test
    void aDestroyedOrFallenGrailComesBack() {
        // Dropped at y -100, below the world; after one tick it must be back above the minimum
        // build height.
        ItemEntity fallen = new ItemEntity(dev().level(), 9, -100, 9, new ItemStack(ModContent.HOLY_GRAIL_ITEM.get()));
        dev().level().addFreshEntity(fallen);
        host.run("tick");
        assertTrue(fallen.getY() > dev().level().getMinBuildHeight());
        ItemEntity burnt = new ItemEntity(dev().level(), 5, 1, 5, new ItemStack(ModContent.HOLY_GRAIL_ITEM.get()));
        dev().level().addFreshEntity(burnt);
        // Lava damage is refused, but generic damage removes the stack; afterwards a live grail
        // item must still be found at x 5, so a replacement appears at the same spot.
        assertFalse(burnt.hurt(new DamageSource("lava", null), 10), "fire resistant");
        burnt.hurt(dev().damageSources().generic(), 10);
        assertTrue(burnt.isRemoved());
        assertEquals(1, dev().serverLevel().getEntities(net.minecraft.world.level.entity.EntityTypeTest.forClass(ItemEntity.class),
            e -> e.getItem().is(ModContent.HOLY_GRAIL_ITEM.get()) && e.getX() == 5 && !e.isRemoved()).size());
    }

    @Test
    void theHistoryBookWritesAMaidOfLevelThree() throws Exception {
        EntityMaid low = maid("{Favorability:100}");
        host.run("give mod_f9eb8b1b:history_book");
        // Favorability 100 is too low, and only the favor_low action-bar message appears.
        assertTrue(host.run("use entity touhou_little_maid:maid").contains("[Dev actionbar] mod_f9eb8b1b.msg.favor_low"));
        low.discard();
        EntityMaid maid = maid("{Favorability:400}");
        maid.getMaidInv().setStackInSlot(0, new ItemStack(Items.APPLE, 3));
        // The file count before and after shows that exactly one hero file is written.
        long before = Files.list(heroes).count();
        assertTrue(host.run("use entity touhou_little_maid:maid").contains("[Dev] mod_f9eb8b1b.msg.written[entity.touhou_little_maid.maid]"));
        assertEquals(before + 1, Files.list(heroes).count());
        assertTrue(dev().getMainHandItem().isEmpty(), "the book is used");
        assertTrue(maid.getMaidInv().getStackInSlot(0).isEmpty());
        // The apple taken from the maid's slot 0 must turn up among the dropped items.
        assertTrue(host.run("items").stream().anyMatch(l -> l.contains("minecraft:apple")));
    }

    @Test
    void theGrailScreenListsHeroesAndSummonsAServant() throws Exception {
        String id = storeHero();
        host.run("use block 2 0 2");
        host.run("click widget " + ThroneStorage.list(dev().registryAccess()).stream().map(ThroneStorage.HeroEntry::id).toList().indexOf(id));
        List<String> detail = host.run("screen");
        assertTrue(detail.contains("[screen] mod_f9eb8b1b.gui.upkeep[25]"), detail.toString());
        host.run("screen close");
        EntityMaid servant = summon(id, 350);
        // Starting from 350 mana, 150 is left, so this summon costs 200.
        assertEquals(150.0F, MagicData.getPlayerMagicData(dev()).getMana());
        assertTrue(servant.getCustomName().getString().matches("entity\\.touhou_little_maid\\.maid【\\w+】"));
        assertEquals(dev().getUUID().toString(), servant.getPersistentData().getString(ServantManager.TAG_MASTER));
        assertTrue(ServantManager.isNativeGear(servant.getMainHandItem()));
        // A duration of -1 is the infinite duration, so the effect lasts while the servant exists.
        assertEquals(-1, servant.getEffect(ModContent.PRESENT_WORLD_EFFECT).getDuration());
        assertTrue(servant.getEffect(MobEffects.DAMAGE_RESISTANCE) != null);
        assertEquals(new BlockPos(2, 1, 2), servant.blockPosition());
    }

    @Test
    void aSummonIsRefusedWithoutManaOrHero() throws Exception {
        String id = storeHero();
        // 100 mana is too little: no servant appears and the mana is left unchanged.
        assertNull(summon(id, 100));
        assertEquals(100.0F, MagicData.getPlayerMagicData(dev()).getMana());
        host.run("use block 2 0 2");
        ServantManager.summon(dev(), "00000000-bad");
        host.run("use block 2 0 2");
        // The session points at (7, 0, 7), where no grail stands, so this summon with a real hero
        // id is expected to be refused as well; the tick then prints nothing.
        ServantManager.OPEN_GRAIL.put(dev().getUUID(), new ServantManager.GrailSession(dev().level().dimension(), new BlockPos(7, 0, 7)));
        ServantManager.summon(dev(), id);
        host.run("screen close");
        assertTrue(host.run("tick").isEmpty());
    }

    @Test
    void upkeepIsPaidEachSecondAndAServantWithoutItLeaves() throws Exception {
        EntityMaid servant = summon(storeHero(), 1000);
        servant.getPersistentData().putString(ServantManager.TAG_CLASS, "SABER");
        servant.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        host.run("tick 20");
        // 2 pieces x 25 x Saber's 2, near the grail / 50
        assertEquals(798.0F, MagicData.getPlayerMagicData(dev()).getMana(), 0.01F);
        // With no mana, the next second's upkeep cannot be paid and the servant is removed,
        // dropping the helmet that is not its own gear.
        ManaBridge.setMana(dev(), 0);
        host.run("tick 20");
        assertTrue(servant.isRemoved());
        assertTrue(host.run("items").stream().anyMatch(l -> l.contains("minecraft:iron_helmet")), "foreign gear dropped");
    }

    @Test
    void aServantsCastCostsItsMasterOrDrainsHimToDeath() throws Exception {
        EntityMaid servant = summon(storeHero(), 1000);
        servant.getPersistentData().putString(ServantManager.TAG_CLASS, "CASTER");
        MaidIronsSpellData.getOrCreate(servant.getUUID()).setCasting(new SpellSlot(SpellRegistry.getSpell("irons_spellbooks:fireball"), 1));
        // At (100, 0, 100) the player is far from the grail; one tick of casting takes mana from
        // 800 to 750, so this cast costs 50.
        host.run("goto 100 0 100");
        host.run("tick");
        assertEquals(750.0F, MagicData.getPlayerMagicData(dev()).getMana(), 0.01F);
        MaidIronsSpellData.getOrCreate(servant.getUUID()).setCasting(null);
        host.run("tick");
        // With only 10 mana, the same cast drains the master to death; respawning and returning to
        // the origin restore the state for later tests.
        ManaBridge.setMana(dev(), 10);
        MaidIronsSpellData.getOrCreate(servant.getUUID()).setCasting(new SpellSlot(SpellRegistry.getSpell("irons_spellbooks:fireball"), 1));
        host.run("tick");
        assertTrue(dev().isDeadOrDying());
        host.run("respawn");
        host.run("goto 0 0 0");
    }

    @Test
    void classesScaleDamageAndInvisibleAssassinsAreNotTargeted() throws Exception {
        EntityMaid servant = summon(storeHero(), 1000);
        servant.getPersistentData().putString(ServantManager.TAG_CLASS, "SABER");
        // Clearing effects removes the resistance given at summon, so only the class changes the
        // damage numbers; the present-world effect is put back.
        servant.removeAllEffects();
        servant.addEffect(new MobEffectInstance(ModContent.PRESENT_WORLD_EFFECT, -1));
        var fire = dev().registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
            .getOrThrow(ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "fire_magic")));
        float health = servant.getHealth();
        servant.hurt(new DamageSource(fire), 10);
        // 10 fire-magic damage takes 7 health from a Saber, and below its 3-damage hit costs the
        // zombie 6.
        assertEquals(health - 7, servant.getHealth(), 0.01F);
        host.run("/summon minecraft:zombie 3 0 3");
        Zombie zombie = (Zombie) dev().serverLevel().getAllEntities().stream().filter(e -> e instanceof Zombie).findFirst().orElseThrow();
        float zombieHealth = zombie.getHealth();
        zombie.hurt(dev().damageSources().mobAttack(servant), 3);
        assertEquals(zombieHealth - 6, zombie.getHealth(), 0.01F);
        // an Assassin turns invisible every 200 ticks
        servant.getPersistentData().putString(ServantManager.TAG_CLASS, "ASSASSIN");
        // The counter at 199 reaches 200 on the next tick, which triggers invisibility for 140
        // ticks and dodge for 100, each within 1 tick.
        servant.getPersistentData().putInt(ServantManager.TAG_ASSASSIN, 199);
        host.run("tick");
        assertEquals(140, servant.getEffect(MobEffects.INVISIBILITY).getDuration(), 1);
        assertEquals(100, servant.getEffect(ModContent.DODGE_EFFECT).getDuration(), 1);
        zombie.setTarget(servant);
        // The zombie's attempt to target the invisible Assassin is cancelled.
        assertNull(zombie.getTarget());
    }

    @Test
    void aServantLeavesNoTombstoneButDropsForeignItems() throws Exception {
        EntityMaid servant = summon(storeHero(), 1000);
        servant.getMaidInv().setStackInSlot(0, new ItemStack(Items.APPLE));
        servant.die(dev().damageSources().generic());
        List<String> items = host.run("items");
        assertTrue(items.stream().anyMatch(l -> l.contains("minecraft:apple")), items.toString());
        // No entity of the tombstone type may remain after the servant's death.
        assertTrue(dev().serverLevel().getAllEntities().stream().noneMatch(e -> String.valueOf(e.getType()).equals("touhou_little_maid:tombstone")));
    }

    @Test
    void sixEyesAndTheGrailCutManaSpent() {
        MagicData data = MagicData.getPlayerMagicData(dev());
        // Far from the grail, with 1000 mana, setting 900 applies in full, so 100 spent is 100
        // lost.
        host.run("goto 100 0 100");
        ManaBridge.setMana(dev(), 1000);
        data.setMana(900);
        assertEquals(900.0F, data.getMana());
        host.run("curio charm mod_f9eb8b1b:six_eyes");
        assertEquals(-1, dev().getEffect(ModContent.SIX_EYES_EFFECT).getDuration());
        data.setMana(800);
        // With the six eyes worn, spending 100 from 900 costs only 10, giving 890.
        assertEquals(890.0F, data.getMana(), 0.01F);
        host.run("goto 0 0 0");
        data.setMana(390);
        // Near the grail, spending 500 from 890 costs only 1, giving 889.
        assertEquals(889.0F, data.getMana(), 0.01F);
        host.run("curio charm minecraft:air");
        assertNull(dev().getEffect(ModContent.SIX_EYES_EFFECT));
    }

    @Test
    void chestsRarelyHoldAGrailAndEndCitiesSixEyes() {
        int grails = 0, sixEyes = 0, blockGrails = 0;
        // Each seed gives one roll per table: 40000 rolls for the dungeon and stone tables, but
        // only 4000 for the end city supply chest.
        for (long seed = 0; seed < 40000; seed++) {
            grails += count("chests/simple_dungeon", seed, ModContent.HOLY_GRAIL_ITEM.get());
            blockGrails += count("blocks/stone", seed, ModContent.HOLY_GRAIL_ITEM.get());
            sixEyes += seed < 4000 ? count("chests/end_city_supply", seed, ModContent.SIX_EYES_ITEM.get()) : 0;
        }
        // At about 1 in 10000, 40000 rolls expect 4 grails, so between 1 and 11 is accepted; stone
        // never drops one; about 1 in 40 over 4000 rolls expects 100 six eyes, accepted from 61 to
        // 139.
        assertTrue(grails > 0 && grails < 12, "about 1 in 10000: " + grails);
        assertEquals(0, blockGrails);
        assertTrue(sixEyes > 60 && sixEyes < 140, "about 1 in 40: " + sixEyes);
    }

    int count(String table, long seed, net.minecraft.world.item.Item item) {
        // Counts matching stacks, not item units, in the table's roll for the given seed.
        return (int) host.server().getLootData().getLootTable(ResourceLocation.parse(table)).getRandomItems(null, seed).stream().filter(s -> s.is(item)).count();
    }
}
