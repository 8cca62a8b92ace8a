/*
 * Keeps a persistent ban list in three sets. Players and item entities are banned one by one
 * through their UUID strings, and every other entity is banned as a whole type through its
 * registry id. `save` writes each set as a list of strings and `load` rebuilds the sets from those
 * lists. `isBanned` tests players, then the orb exemption, then item entities, then types. `ban`
 * adds one entry and marks the data dirty so the next world save writes it.
 */
package cn.ixvemex.generated.generatedmod.world;

import cn.ixvemex.generated.generatedmod.OmegaModule;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public final class BannedEntitiesData extends SavedData {
    /**
     * Storage key under which the data is saved in the overworld's data storage.
     */
    private static final String DATA_NAME = "generated_mod_banned_entities";
    private final Set<String> entityTypes = new HashSet<>();
    private final Set<String> playerIds = new HashSet<>();
    private final Set<String> itemIds = new HashSet<>();

    /**
     * On a server every dimension resolves to the overworld's single instance, so bans apply
     * across all levels. On the client each call returns a new empty object, whose bans are
     * neither shared nor saved.
     */
    public static BannedEntitiesData get(Level level) {
        if (level instanceof ServerLevel serverLevel) {
            return serverLevel.getServer().overworld().getDataStorage()
                    .computeIfAbsent(new Factory<>(BannedEntitiesData::new, BannedEntitiesData::load), DATA_NAME);
        }
        return new BannedEntitiesData();
    }

    public static BannedEntitiesData load(CompoundTag tag, HolderLookup.Provider provider) {
        BannedEntitiesData data = new BannedEntitiesData();
        // A missing key, or a list that does not hold strings, yields an empty list, so older or
        // partial save data loads as an empty set.
        ListTag types = tag.getList("EntityTypes", Tag.TAG_STRING);
        for (int i = 0; i < types.size(); i++) {
            String type = types.getString(i);
            // Item entities are banned individually by UUID, never by type
            if (!type.equals("minecraft:item")) {
                data.entityTypes.add(type);
            }
        }
        ListTag players = tag.getList("Players", Tag.TAG_STRING);
        for (int i = 0; i < players.size(); i++) {
            data.playerIds.add(players.getString(i));
        }
        ListTag items = tag.getList("Items", Tag.TAG_STRING);
        for (int i = 0; i < items.size(); i++) {
            data.itemIds.add(items.getString(i));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag types = new ListTag();
        entityTypes.forEach(value -> types.add(StringTag.valueOf(value)));
        tag.put("EntityTypes", types);
        ListTag players = new ListTag();
        playerIds.forEach(value -> players.add(StringTag.valueOf(value)));
        tag.put("Players", players);
        ListTag items = new ListTag();
        itemIds.forEach(value -> items.add(StringTag.valueOf(value)));
        tag.put("Items", items);
        return tag;
    }

    public boolean isBanned(Entity entity) {
        // Players are checked first, so a player is matched only by UUID, never by an entity type
        // entry.
        if (entity instanceof Player player) {
            return playerIds.contains(player.getUUID().toString());
        }
        // Orb entities always report as not banned, whatever the sets hold.
        if (entity.getType() == OmegaModule.OMEGA_ORB.get()) {
            return false;
        }
        if (entity instanceof ItemEntity item) {
            return itemIds.contains(item.getUUID().toString());
        }
        // Type bans cover every entity of that type. Example: after banning one zombie, any other
        // zombie also matches here.
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return key != null && entityTypes.contains(key.toString());
    }

    /**
     * Adding an entry that is already present leaves the set unchanged. setDirty still runs for
     * every call, including a duplicate or a type with no registry key.
     */
    public void ban(Entity entity) {
        if (entity instanceof Player player) {
            playerIds.add(player.getUUID().toString());
        } else if (entity instanceof ItemEntity item) {
            itemIds.add(item.getUUID().toString());
        } else {
            ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
            if (key != null) {
                entityTypes.add(key.toString());
            }
        }
        setDirty();
    }
}
