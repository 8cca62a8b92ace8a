package cn.ixvemex.generated.unlockchunk;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-authority helpers for the Admin Tuners.
 *
 * <p><b>Permission</b> (see {@link #allowed(ServerPlayer)}): a player may use the tuners when
 * they are <em>in creative mode</em> OR hold <em>op level ≥ 2</em>.</p>
 */
public final class CreativeTuners {

    private CreativeTuners() {}

    /** Whether this player is allowed to drive the Admin Tuners. */
    public static boolean allowed(ServerPlayer player) {
        // Either creative mode or op level 2 or higher is enough.
        return player.isCreative() || player.hasPermissions(2);
    }

    private static String key(String suffix) {
        return "msg.unlockchunk.tuner." + suffix;
    }

    private static void deny(ServerPlayer player) {
        player.displayClientMessage(Component.translatable(key("no_permission")).withStyle(ChatFormatting.RED), true);
    }

    // ----------------------------------------------------------------- price tuner

    /** Opens the price tuner menu for {@code player} (server side). */
    public static void openPriceTuner(ServerPlayer player) {
        if (!allowed(player)) {
            deny(player);
            return;
        }
        // Send the current price overrides before the menu opens.
        AdminSyncPayload.send(player);
        player.openMenu(new SimpleMenuProvider(
                (windowId, inventory, p) -> new PriceTunerMenu(windowId, inventory),
                Component.translatable("menu.unlockchunk.creative_price_tuner")));
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.6F, 1.5F);
    }

    /**
     * Applies a price-tuner action coming from the client.
     *
     * @param action 0 = save price (uses {@code price}), 1 = clear override (restore default)
     */
    public static void handlePriceAction(ServerPlayer player, int action, int price) {
        if (!allowed(player)) {
            deny(player);
            return;
        }
        // Actions only apply while the player has the price tuner open; otherwise they are
        // silently ignored.
        if (!(player.containerMenu instanceof PriceTunerMenu menu)) return;
        ItemStack target = menu.target();
        if (target.isEmpty()) {
            player.displayClientMessage(
                    Component.translatable(key("item_empty")).withStyle(ChatFormatting.RED), true);
            return;
        }
        Item item = target.getItem();
        // Items flagged as never sold cannot be given a price override.
        if (CoinCategories.isNeverSold(item)) {
            player.displayClientMessage(
                    Component.translatable(key("never_sold")).withStyle(ChatFormatting.RED), true);
            return;
        }

        MinecraftServer server = player.getServer();
        if (action == 0) {
            // The price is clamped before storing, and the message shows that clamped value, not
            // the raw request.
            AdminConfig.setPrice(item, AdminConfig.clampPrice(price));
            player.displayClientMessage(Component.translatable(
                    key("price_saved"), item.getDefaultInstance().getHoverName(), AdminConfig.clampPrice(price))
                    .withStyle(ChatFormatting.GOLD), true);
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.PLAYERS, 0.7F, 1.5F);
        } else if (action == 1) {
            boolean cleared = AdminConfig.clearPrice(item);
            player.displayClientMessage(Component.translatable(
                    cleared ? key("price_cleared") : key("price_no_custom"), item.getDefaultInstance().getHoverName())
                    .withStyle(cleared ? ChatFormatting.YELLOW : ChatFormatting.GRAY), true);
        } else {
            // Unknown action codes return before the broadcast, so clients are not re-synced for
            // nothing.
            return;
        }
        // Every client is re-synced after a save or a clear, even when no override existed to
        // clear.
        AdminSyncPayload.broadcast(server);
    }

    // --------------------------------------------------------------- chunk tuner

    /** Opens the chunk price keypad for {@code player}. */
    public static void openChunkTuner(ServerPlayer player) {
        if (!allowed(player)) {
            deny(player);
            return;
        }
        // Send the current overrides before the keypad opens.
        AdminSyncPayload.send(player);
        PacketDistributor.sendToPlayer(player, new OpenChunkTunerPayload());
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.6F, 1.4F);
    }

    /** Applies the keypad values the client sent and re-syncs clients. */
    public static void handleChunkSave(ServerPlayer player, int basePrice, int distanceStep, int perUnlock) {
        if (!allowed(player)) {
            deny(player);
            return;
        }
        // The message reads the values back from AdminConfig, so it shows whatever was actually
        // stored.
        AdminConfig.setChunkPrices(basePrice, distanceStep, perUnlock);
        player.displayClientMessage(Component.translatable(key("chunk_saved"),
                AdminConfig.basePrice(), AdminConfig.distanceStep(), AdminConfig.perUnlockIncrement())
                .withStyle(ChatFormatting.GOLD), true);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.PLAYERS, 0.7F, 1.2F);
        AdminSyncPayload.broadcast(player.getServer());
    }
}
