/*
 * Tests the gilded armor items through one shared Host. It checks their creative tab and icon, the
 * armor points per slot, the texture paths, and the effects the mod keeps on the wearing player.
 * Effects are driven by wearing pieces with host commands and then running a tick. The tests
 * expect a full set of one material to add more effects, and the higher level to win between
 * pieces. Stronger effects from other sources must stay, weaker ones must come back when a piece
 * is taken off, and this tracking is kept in the player's persistent data across a relog. Each
 * test starts by joining a player under its own name.
 */
package cn.ixvemex.generated.gildedarmor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GildedArmorTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    /**
     * Returns the player's active instance of that effect, or null when the player has none.
     */
    static MobEffectInstance effect(MobEffect effect) {
        return host.player().getEffect(effect);
    }

    /** Wears each "slot item" pair (item without namespace: a gilded piece; "air" takes it off), then one tick. */
    static void wearAndTick(String... slotsAndItems) {
        // Arguments go in slot/item pairs, so an odd count would read past the end. For example
        // ("legs", "iron_leggings") runs "wear legs gilded_krmor:gilded_iron_leggings".
        for (int i = 0; i < slotsAndItems.length; i += 2) {
            String item = slotsAndItems[i + 1];
            host.run("wear " + slotsAndItems[i] + " " + (item.equals("air") ? "minecraft:air" : "gilded_krmor:gilded_" + item));
        }
        // Wearing alone is not checked; the assertions that follow read effects only after this
        // tick.
        host.run("tick");
    }

    @Test
    void tabListsMaterialsThenPiecesLeatherToNetherite() {
        // The tab is expected to list the four material items first, then the sixteen pieces
        // grouped by material and ordered helmet to boots. Each entry is followed by ", ".
        StringBuilder expected = new StringBuilder("Tab gilded_krmor:gilded_krmor: ");
        for (String material : List.of("leather", "iron", "diamond", "netherite")) {
            expected.append("gilded_krmor:gilded_").append(material).append(", ");
        }
        for (String material : List.of("leather", "iron", "diamond", "netherite")) {
            for (String piece : List.of("helmet", "chestplate", "leggings", "boots")) {
                expected.append("gilded_krmor:gilded_").append(material).append('_').append(piece).append(", ");
            }
        }
        // The substring drops the trailing ", " left by the last entry.
        assertEquals(List.of(expected.substring(0, expected.length() - 2)), host.run("tab gilded_krmor:gilded_krmor"));
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(new ResourceLocation("gilded_krmor", "gilded_krmor"));
        assertEquals("itemGroup.gilded_krmor", tab.getDisplayName().getString());
        assertEquals(item("netherite"), tab.getIconItem().getItem());
        assertTrue(item("netherite_boots").isFireResistant());
        assertFalse(item("diamond_boots").isFireResistant());
    }

    /**
     * Maps a short name to the mod's item, e.g. "iron_helmet" to gilded_krmor:gilded_iron_helmet.
     */
    static net.minecraft.world.item.Item item(String name) {
        return BuiltInRegistries.ITEM.get(new ResourceLocation("gilded_krmor", "gilded_" + name));
    }

    @Test
    void piecesGiveArmorByTheirSlotAndNameTheirTexture() {
        host.run("join Ann");
        host.run("wear chest gilded_krmor:gilded_iron_chestplate");
        // A gilded iron chestplate alone gives 7 armor points; adding the netherite boots raises
        // the total to 11.
        assertEquals("Ann: armor 7; effects: none", host.run("status").get(0));
        host.run("wear feet gilded_krmor:gilded_netherite_boots");
        assertTrue(host.run("status").get(0).startsWith("Ann: armor 11;"));
        ItemStack legs = new ItemStack(item("diamond_leggings"));
        // Leggings use the layer_2 texture and any other slot uses layer_1; the entity and type
        // arguments are passed as null.
        assertEquals("gilded_krmor:textures/models/armor/gilded_diamond_layer_2.png", legs.getItem().getArmorTexture(legs, null, EquipmentSlot.LEGS, null));
        assertEquals("gilded_krmor:textures/models/armor/gilded_diamond_layer_1.png", legs.getItem().getArmorTexture(legs, null, EquipmentSlot.HEAD, null));
    }

    @Test
    void eachPieceGivesItsEffectsAndTheHigherLevelWins() {
        host.run("join Bob");
        wearAndTick("head", "netherite_helmet", "chest", "diamond_chestplate", "legs", "leather_leggings");
        MobEffectInstance regeneration = effect(MobEffects.REGENERATION);
        // Amplifier 3 is level IV. The armor's effect must be infinite and ambient, with particles
        // hidden and the icon shown.
        assertEquals(3, regeneration.getAmplifier());
        assertTrue(regeneration.isInfiniteDuration() && regeneration.isAmbient() && !regeneration.isVisible() && regeneration.showIcon());
        assertEquals(3, effect(MobEffects.HEALTH_BOOST).getAmplifier()); // netherite head IV over leather legs I
        assertEquals(2, effect(MobEffects.DIG_SPEED).getAmplifier());
        assertNull(effect(MobEffects.DAMAGE_RESISTANCE)); // mixed materials: no set
        // Taking off the helmet removes its regeneration outright, and health boost falls back to
        // the leather leggings' level I (amplifier 0).
        wearAndTick("head", "air");
        assertNull(effect(MobEffects.REGENERATION));
        assertEquals(0, effect(MobEffects.HEALTH_BOOST).getAmplifier());
    }

    @Test
    void aFullSetAddsItsEffectsOnceComplete() {
        host.run("join Cid");
        ServerLevel level = host.player().serverLevel();
        int bursts = level.sentParticles.size();
        // Four iron pieces make a complete set, which adds resistance at amplifier 1 on top of the
        // pieces' own effects.
        wearAndTick("head", "iron_helmet", "chest", "iron_chestplate", "legs", "iron_leggings", "feet", "iron_boots");
        assertEquals(1, effect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
        assertEquals(2, effect(MobEffects.REGENERATION).getAmplifier());
        // Completing the set sends exactly one burst: 18 END_ROD particles, 1.1 above the player's
        // feet.
        assertEquals(bursts + 1, level.sentParticles.size());
        ServerLevel.SentParticles burst = level.sentParticles.get(bursts);
        assertTrue(burst.type() == ParticleTypes.END_ROD && burst.count() == 18 && burst.y() == host.player().getY() + 1.1);
        // A further tick with the set still complete sends no new burst, so the burst happens only
        // when the set is completed.
        host.run("tick");
        assertEquals(bursts + 1, level.sentParticles.size());
        // Without the boots the set's resistance goes, while the iron helmet's own regeneration at
        // amplifier 2 stays.
        wearAndTick("feet", "air");
        assertNull(effect(MobEffects.DAMAGE_RESISTANCE));
        assertEquals(2, effect(MobEffects.REGENERATION).getAmplifier());
    }

    @Test
    void effectsFromOtherSourcesAreKeptAndPutBack() {
        host.run("join Dan");
        // Regeneration at amplifier 4 from the command is stronger than the leather helmet's, so
        // the command's finite effect must stay in place.
        host.run("effect minecraft:regeneration 600 4");
        wearAndTick("head", "leather_helmet");
        assertEquals(4, effect(MobEffects.REGENERATION).getAmplifier());
        assertFalse(effect(MobEffects.REGENERATION).isInfiniteDuration());

        host.run("join Eve");
        // This weaker amplifier 0 effect is replaced by the helmet's infinite one while the helmet
        // is worn.
        host.run("effect minecraft:regeneration 600 0");
        wearAndTick("head", "leather_helmet");
        assertTrue(effect(MobEffects.REGENERATION).isInfiniteDuration());
        wearAndTick("head", "air");
        // On removal the command's effect is put back. 600 seconds is 12000 ticks, and the
        // restored copy has 11999 left.
        assertEquals(0, effect(MobEffects.REGENERATION).getAmplifier());
        assertEquals(11999, effect(MobEffects.REGENERATION).getDuration());

        // a stronger effect over the armor's is no longer tracked and stays when the piece comes off
        wearAndTick("head", "iron_helmet");
        host.run("effect minecraft:regeneration 600 4");
        wearAndTick("head", "air");
        assertEquals(4, effect(MobEffects.REGENERATION).getAmplifier());
    }

    @Test
    void trackedEffectsAreSavedAndReadBackAfterARelog() {
        host.run("join Fay");
        host.run("effect minecraft:regeneration 600 0");
        wearAndTick("head", "iron_helmet");
        // Tracking sits under this key in the player's persistent data. NBT list type 10 is
        // compound, so "applied" and "original" are lists of effect compounds.
        CompoundTag saved = host.player().getPersistentData().getCompound("gilded_krmor_armor_effects");
        CompoundTag applied = saved.getList("applied", 10).getCompound(0);
        assertEquals(MobEffect.getId(MobEffects.REGENERATION), applied.getInt("id"));
        // The iron helmet applied regeneration at amplifier 2, and the command's amplifier 0
        // effect was kept as the single original.
        assertEquals(2, applied.getInt("amplifier"));
        assertEquals(1, saved.getList("original", 10).size());

        host.run("leave Fay");
        // Leaving and joining again must read the saved tracking back, so taking off the helmet
        // restores the original finite amplifier 0 effect.
        host.run("join Fay");
        wearAndTick("head", "air");
        assertEquals(0, effect(MobEffects.REGENERATION).getAmplifier());
        assertFalse(effect(MobEffects.REGENERATION).isInfiniteDuration());
    }

    @Test
    void withoutSavedDataArmorLikeEffectsAreAdopted() {
        host.run("join Gus");
        // Adds a strength effect shaped like the armor's own: infinite (-1), amplifier 3, ambient,
        // particles hidden, icon shown.
        host.player().addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, -1, 3, true, false, true));
        host.run("effect minecraft:luck infinite 1");
        // With no saved data and nothing worn, the armor-like strength is treated as the mod's and
        // removed, while the luck from the effect command is kept.
        host.run("tick");
        assertNull(effect(MobEffects.DAMAGE_BOOST));
        assertEquals(1, effect(MobEffects.LUCK).getAmplifier());
    }
}
