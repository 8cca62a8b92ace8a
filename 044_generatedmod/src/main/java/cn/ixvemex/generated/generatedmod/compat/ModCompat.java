/*
 * Gives optional links to other mods. item and block look an id up in the Forge registries and
 * return the caller's fallback when the parse gives null or the id is not registered.
 * isVampirePlayer queries Vampirism through reflection, resolving its methods once, and answers
 * false whenever the API is absent or a call fails.
 */
package cn.ixvemex.generated.generatedmod.compat;

import cn.ixvemex.generated.generatedmod.GeneratedMod;

import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public final class ModCompat {
    private static Method getVampirePlayer;
    private static Method lazyOptionalResolve;
    private static Method vampireGetLevel;
    /**
     * Guards the single lookup; any method field whose lookup did not complete stays null.
     */
    private static boolean vampirismReflectionResolved;

    private ModCompat() {
    }

    public static Item item(String id, Item fallback) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        // The containsKey check comes first, so an unregistered id always gives the fallback.
        Item value = location == null || !ForgeRegistries.ITEMS.containsKey(location) ? null : ForgeRegistries.ITEMS.getValue(location);
        return value == null ? fallback : value;
    }

    public static Block block(String id, Block fallback) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        Block value = location == null || !ForgeRegistries.BLOCKS.containsKey(location) ? null : ForgeRegistries.BLOCKS.getValue(location);
        return value == null ? fallback : value;
    }

    public static boolean isVampirePlayer(Player player) {
        resolveVampirismReflection();
        // A null handle means the lookup stopped partway, so the player is treated as non-vampire.
        if (getVampirePlayer == null || lazyOptionalResolve == null || vampireGetLevel == null) {
            return false;
        }
        try {
            Object optional = getVampirePlayer.invoke(null, player);
            if (optional == null) {
                return false;
            }
            // resolve turns the returned object into a java Optional; anything else, or an empty
            // Optional, gives false.
            Object resolved = lazyOptionalResolve.invoke(optional);
            if (!(resolved instanceof Optional<?> javaOptional) || javaOptional.isEmpty()) {
                return false;
            }
            Object level = vampireGetLevel.invoke(javaOptional.get());
            // Only a positive Integer level counts, so a level of 0 answers false.
            return level instanceof Integer rank && rank > 0;
        } catch (ReflectiveOperationException exception) {
            GeneratedMod.LOGGER.debug("无法读取 Vampirism 玩家阵营能力", exception);
            return false;
        }
    }

    private static synchronized void resolveVampirismReflection() {
        if (vampirismReflectionResolved) {
            return;
        }
        // Marked before the lookups, so later calls never repeat them, even after a failure.
        vampirismReflectionResolved = true;
        try {
            Class<?> api = Class.forName("de.teamlapen.vampirism.api.VampirismAPI");
            getVampirePlayer = api.getMethod("getVampirePlayer", Player.class);
            Class<?> lazyOptional = Class.forName("net.minecraftforge.common.util.LazyOptional");
            lazyOptionalResolve = lazyOptional.getMethod("resolve");
            Class<?> vampirePlayer = Class.forName("de.teamlapen.vampirism.api.entity.player.IFactionPlayer");
            vampireGetLevel = vampirePlayer.getMethod("getLevel");
        } catch (ReflectiveOperationException exception) {
            GeneratedMod.LOGGER.warn("Vampirism 兼容 API 不可用，玩家将按非血族处理");
        }
    }
}
