/*
 * Runs one player's attempt to buy a chunk. Guards run in a fixed order: overworld only, spawn
 * free zone, already owned, then price against balance. Each guard that fails sends a message and
 * returns a Result with no state changed. On success the coins are charged first, then ownership
 * and detected special flags are written to the shared ChunkRegistry.Store. After that, unlocks
 * are synced to every player, the purchase is announced server-wide, achievements are checked, and
 * effects are played.
 */
package cn.ixvemex.generated.unlockchunk;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public final class ChunkPurchase {

    private ChunkPurchase() {
    }

    /**
     * Returns the outcome. {@code toChat} routes messages to chat instead of
     * the action bar.
     */
    public static Result buy(ServerPlayer player, ChunkPos chunk, boolean toChat) {
        // The pattern binds level for the rest of the method, so a non-server level is rejected
        // here together with every other dimension.
        if (!(player.level() instanceof ServerLevel level) || level.dimension() != Level.OVERWORLD) {
            tell(player, Component.translatable("msg.unlockchunk.chunk.only_overworld").withStyle(ChatFormatting.RED), toChat);
            return Result.WRONG_DIM;
        }
        MinecraftServer server = level.getServer();
        // This return sends no message, unlike the dimension failure above.
        if (server == null) {
            return Result.WRONG_DIM;
        }
        UUID id = player.getUUID();
        // Free means Chebyshev distance of at most FREE_RADIUS (2) from the spawn chunk: with
        // spawn at (0,0), chunk (2,-2) is free but (3,0) is not.
        if (ChunkRegistry.isFreeZone(server, chunk)) {
            tell(player, Component.translatable(
                    "msg.unlockchunk.chunk.free", chunk.x, chunk.z).withStyle(ChatFormatting.GREEN), toChat);
            return Result.FREE;
        }
        if (ChunkRegistry.Store.get(server).isOwned(chunk.toLong())) {
            UUID owner = ChunkRegistry.Store.get(server).ownerOf(chunk.toLong());
            // A null owner or the buyer's own UUID falls through to the plain "already" message.
            MutableComponent msg = owner != null && !owner.equals(id)
                    ? Component.translatable("msg.unlockchunk.chunk.owned_by_other",
                            chunk.x, chunk.z, ChunkRegistry.nameOf(server, owner))
                    : Component.translatable("msg.unlockchunk.chunk.already", chunk.x, chunk.z);
            tell(player, msg.withStyle(ChatFormatting.YELLOW), toChat);
            return Result.ALREADY;
        }
        // Example using the defaults 200/100/50 (the real values come from AdminConfig): ring 4
        // with 3 chunks owned costs 200 + 2·100 + 3·50 = 550.
        int price = ChunkRegistry.priceFor(server, id, chunk);
        long balance = CoinWallet.balanceOf(server, id);
        if (balance < price) {
            tell(player, Component.translatable(
                    "msg.unlockchunk.chunk.poor", price, balance).withStyle(ChatFormatting.RED), toChat);
            return Result.POOR;
        }
        ChunkRegistry.Store store = ChunkRegistry.Store.get(server);
        // Detection runs before the charge; it returns 0 if the chunk lookup throws, so a
        // detection failure never blocks the purchase.
        int specials = ChunkSpecials.detect(level, chunk);
        // Pay first; if the charge fails, the chunk is not unlocked.
        if (!CoinWallet.change(server, player, -price, Component.translatable(
                "msg.unlockchunk.unlock_cost", price))) {
            // The reported balance is the one read before the charge attempt.
            tell(player, Component.translatable(
                    "msg.unlockchunk.chunk.poor", price, balance).withStyle(ChatFormatting.RED), toChat);
            return Result.POOR;
        }
        // Unlocking raises unlockedCount, so this player's next chunk costs one more per-unlock
        // increment.
        store.unlock(id, chunk.toLong());
        store.setSpecials(chunk.toLong(), specials);
        // The sync runs only after both store writes, so clients receive the new owner together
        // with its flags.
        cn.ixvemex.generated.unlockchunk.UnlocksSync.sendToAll(server);

        // Server-wide broadcast.
        server.getPlayerList().broadcastSystemMessage(Component.translatable(
                "msg.unlockchunk.chunk.bought_broadcast",
                player.getDisplayName(), chunk.x, chunk.z, price
        ).withStyle(ChatFormatting.GOLD), false);
        // The count passed here already includes the chunk just bought.
        ChunkAchievements.check(player, store.unlockedCount(id));

        // This message always goes to chat, whatever toChat says.
        if (specials != 0) {
            ChunkSpecials.Bonus b = ChunkSpecials.bonusOf(level, id);
            player.sendSystemMessage(Component.translatable(
                    "msg.unlockchunk.chunk.special", ChunkSpecials.describe(specials), b.food(), b.drops(), b.ores()
            ).withStyle(ChatFormatting.GREEN));
        }
        level.playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_BELL.value(),
                SoundSource.PLAYERS, 1.0F, 1.4F);
        level.sendParticles(CoinVaultBlock.GOLD_DUST,
                player.getX(), player.getY() + 1.0D, player.getZ(), 30, 0.4D, 0.5D, 0.4D, 0.03D);
        return Result.OK;
    }

    /**
     * When toChat is false, the true flag shows the message on the action bar instead of in chat.
     */
    private static void tell(ServerPlayer player, Component message, boolean toChat) {
        if (toChat) {
            player.sendSystemMessage(message);
        } else {
            player.displayClientMessage(message, true);
        }
    }

    /**
     * Only OK means coins were spent and the chunk changed owner.
     */
    public enum Result {
        OK, FREE, ALREADY, POOR, WRONG_DIM
    }
}
