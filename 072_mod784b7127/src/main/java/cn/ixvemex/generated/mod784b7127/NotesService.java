/*
 * Applies the notes rules on the server. sync builds a JSON list of the player's records, each
 * with effect id, pool, matching potion and mod name, and sends it to that player alone.
 * handleAction looks up the record named in a client NoteAction and passes it to feed, activate,
 * redeem or delete. Each successful action changes the record or the inventory, flags
 * PotionNotesData as changed, gives feedback and calls sync again, so the client's list always
 * comes from server state. PotionNotesData is fetched fresh on each call instead of being held.
 */
package cn.ixvemex.generated.mod784b7127;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.NetworkDirection;

/**
 * Server side note rules. A mob effect's pool starts empty and grows by one second for
 * every two emeralds, up to MAX_POOL_SECONDS. Activating applies the whole pool as the
 * effect and empties it. Redeeming costs one nether star and gives a potion for the effect.
 */
public final class NotesService {

    /**
     * feed stops at this cap, and activate clamps stored pools to it.
     */
    public static final int MAX_POOL_SECONDS = 30;
    /**
     * Multiplied by 20 for the effect duration, giving 600 for fallback potions.
     */
    public static final int TEMP_POTION_SECONDS = 30;

    private NotesService() {
    }

    public static void open(ServerPlayer player) {
        sync(player, true);
    }

    public static void sync(ServerPlayer player, boolean open) {
        PotionNotesData data = PotionNotesData.get(player.m_284548_());
        JsonArray entries = new JsonArray();
        // recordsOf stores an empty map for a player it has not seen, so even a sync with nothing
        // to send adds an entry.
        for (Map.Entry<String, PotionNotesData.Record> entry : data.recordsOf(player.m_20148_()).entrySet()) {
            String effectId = entry.getKey();
            ResourceLocation rl = ResourceLocation.m_135820_(effectId);
            // Ids that cannot be parsed, or that no longer name an effect, are only left out of
            // the list here, not deleted.
            if (rl == null) {
                continue;
            }
            MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(rl);
            if (effect == null) {
                continue;
            }
            JsonObject obj = new JsonObject();
            obj.addProperty("effect", effectId);
            obj.addProperty("pool", entry.getValue().poolSeconds);
            Potion potion = PotionLookup.findPotionFor(effect);
            // With no matching potion, or one without a registry id, the entry simply has no
            // potion key.
            if (potion != null) {
                ResourceLocation potionKey = BuiltInRegistries.f_256980_.m_7981_(potion);
                if (potionKey != null) {
                    obj.addProperty("potion", potionKey.toString());
                }
            }
            obj.addProperty("modName", modDisplayName(rl.m_135827_()));
            entries.add(obj);
        }
        JsonObject root = new JsonObject();
        // The cap goes out with every sync, so the client never has to hard-code it.
        root.addProperty("maxPool", MAX_POOL_SECONDS);
        root.add("entries", entries);
        ModNetworking.CHANNEL.sendTo(
            new ModNetworking.SyncNotes(root.toString(), open),
            player.f_8906_.f_9742_,
            NetworkDirection.PLAY_TO_CLIENT);
    }

    public static void handleAction(ServerPlayer player, ModNetworking.NoteAction msg) {
        PotionNotesData data = PotionNotesData.get(player.m_284548_());
        UUID uuid = player.m_20148_();
        PotionNotesData.Record record = data.record(uuid, msg.effectId);
        // Actions for an effect the player has no record of are ignored, with no reply.
        if (record == null) {
            return;
        }
        ResourceLocation rl = ResourceLocation.m_135820_(msg.effectId);
        MobEffect effect = rl == null ? null : BuiltInRegistries.f_256974_.m_7745_(rl);
        // A record whose effect no longer resolves is removed and the client resynced, whatever
        // action was asked for.
        if (effect == null) {
            data.deleteRecord(uuid, msg.effectId);
            sync(player, false);
            return;
        }

        // Any other action string matches default and does nothing, not even a sync.
        switch (msg.action) {
            case "feed" -> feed(player, data, record);
            case "activate" -> activate(player, data, record, effect);
            case "redeem" -> redeem(player, data, record, effect);
            case "delete" -> {
                data.deleteRecord(uuid, msg.effectId);
                tell(player, "message.mod_784b7127.deleted", effect);
                sync(player, false);
            }
            default -> {
            }
        }
    }

    private static void feed(ServerPlayer player, PotionNotesData data, PotionNotesData.Record record) {
        // A full pool is checked before emeralds, so no emeralds are spent on it.
        if (record.poolSeconds >= MAX_POOL_SECONDS) {
            tell(player, "message.mod_784b7127.pool_full", null);
            return;
        }
        // Example: pool 29 with 4 emeralds takes 2 emeralds and fills the pool to 30, and the next
        // feed reports pool_full.
        if (countItem(player, Items.f_42616_) < 2) {
            tell(player, "message.mod_784b7127.no_emerald", null);
            return;
        }
        removeItem(player, Items.f_42616_, 2);
        record.poolSeconds = Math.min(MAX_POOL_SECONDS, record.poolSeconds + 1);
        // The record's field was changed directly, so the data must be flagged here, as addRecord
        // and deleteRecord do after their own edits.
        data.m_77762_();
        player.m_6330_(SoundEvents.f_11713_, SoundSource.PLAYERS, 0.8F, 1.2F);
        sync(player, false);
    }

    private static void activate(ServerPlayer player, PotionNotesData data,
                                 PotionNotesData.Record record, MobEffect effect) {
        if (record.poolSeconds <= 0) {
            tell(player, "message.mod_784b7127.pool_empty", null);
            return;
        }
        // Clamping again covers pools loaded above the cap. A pool of 12 gives 240 ticks, and a
        // stored 45 gives 600.
        int seconds = Math.min(record.poolSeconds, MAX_POOL_SECONDS);
        player.m_7292_(new MobEffectInstance(effect, seconds * 20));
        // The pool is emptied even when the player already has this effect.
        record.poolSeconds = 0;
        data.m_77762_();
        player.m_6330_(SoundEvents.f_11871_, SoundSource.PLAYERS, 0.9F, 1.4F);
        tell(player, "message.mod_784b7127.activated", effect);
        sync(player, false);
    }

    private static void redeem(ServerPlayer player, PotionNotesData data,
                               PotionNotesData.Record record, MobEffect effect) {
        // Redeeming leaves the pool and the record as they are, so the effect can be redeemed
        // again for one more nether star.
        if (countItem(player, Items.f_42686_) < 1) {
            tell(player, "message.mod_784b7127.no_star", null);
            return;
        }
        removeItem(player, Items.f_42686_, 1);
        ItemStack stack = makePotion(effect);
        // When the inventory call returns false, the stack is passed to m_36176_ so that it is not
        // lost.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
        data.m_77762_();
        player.m_6330_(SoundEvents.f_12496_, SoundSource.PLAYERS, 0.7F, 1.3F);
        tell(player, "message.mod_784b7127.redeemed", effect);
        sync(player, false);
    }

    /**
     * Build a potion stack for one effect: the best registered potion for it when there is
     * one, otherwise a plain potion carrying the effect for TEMP_POTION_SECONDS.
     */
    public static ItemStack makePotion(MobEffect effect) {
        // A plain potion stack is the base for both cases.
        ItemStack stack = new ItemStack(Items.f_42589_);
        Potion potion = PotionLookup.findPotionFor(effect);
        if (potion != null) {
            PotionUtils.m_43549_(stack, potion);
        } else {
            // The fallback is a single effect instance at amplifier 0 lasting 600 ticks.
            PotionUtils.m_43552_(stack, List.of(new MobEffectInstance(
                effect, TEMP_POTION_SECONDS * 20, 0, false, true)));
        }
        return stack;
    }

    private static String modDisplayName(String namespace) {
        // The vanilla namespace maps straight to a fixed name, with no lookup in the mod list.
        if ("minecraft".equals(namespace)) {
            return "Minecraft";
        }
        // An unknown namespace comes back as it is, so an effect from a mod that is not loaded
        // shows its raw namespace.
        return ModList.get().getModContainerById(namespace)
            .map(container -> container.getModInfo().getDisplayName())
            .orElse(namespace);
    }

    private static void tell(ServerPlayer player, String key, MobEffect effect) {
        // A null effect gives the bare translation key, and otherwise the effect's name is passed
        // to it as the argument.
        Component text = effect == null
            ? Component.m_237115_(key)
            : Component.m_237110_(key, effect.m_19482_());
        player.m_5661_(text, true);
    }

    public static int countItem(ServerPlayer player, Item item) {
        int count = 0;
        // Sums stack sizes over the inventory's f_35974_ list only: stacks of 1 and 3 count as 4.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(item)) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    private static void removeItem(ServerPlayer player, Item item, int toRemove) {
        var items = player.m_150109_().f_35974_;
        // Slots are used up in order and the loop stops once toRemove reaches zero. Callers check
        // countItem first, so the full amount is available.
        for (int i = 0; i < items.size() && toRemove > 0; i++) {
            ItemStack stack = items.get(i);
            if (stack.m_150930_(item)) {
                int take = Math.min(stack.m_41613_(), toRemove);
                toRemove -= take;
                // A stack used up in full is swapped for the empty stack instead of being shrunk.
                // For example, removing 2 from stacks of 1 and 5 empties the first and leaves 4 in
                // the second.
                if (take >= stack.m_41613_()) {
                    items.set(i, ItemStack.f_41583_);
                } else {
                    stack.m_41774_(take);
                }
            }
        }
        // The inventory is flagged as changed once, after all slots are edited.
        player.m_150109_().m_6596_();
    }
}
