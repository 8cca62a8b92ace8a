/*
 * Implements the wand. Sneaking on a block sets or cancels a first corner, or previews a residence
 * that already covers the clicked block, while a plain click stores the second corner and opens
 * the homestead menu. The selection lives in the player's persistent data under one compound, and
 * openMenu reads it back to decide whether the screen starts in create mode. Each change to the
 * first corner is sent to the client with a WandStatePayload, along with the configured maximum
 * span.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

public final class HomesteadWandItem extends Item {
    private static final String ROOT = "more_than_decoration";
    private static final String FIRST = "selection_first";
    private static final String SECOND = "selection_second";

    public HomesteadWandItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // All the work happens on the server; on the client the method only returns SUCCESS, so
        // the interaction still counts as handled there.
        if (!(player instanceof ServerPlayer serverPlayer) || !(context.getLevel() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }

        BlockPos clicked = context.getClickedPos();
        ResidenceData data = ResidenceData.get(level.getServer());
        Residence existing = data.findContaining(level, clicked);
        if (player.isShiftKeyDown()) {
            // Sneaking on a block inside an existing residence only sends that residence's min and
            // max corners, packed as positions, for a preview, plus a message with its name; the
            // stored selection stays unchanged.
            if (existing != null) {
                PacketDistributor.sendToPlayer(
                    serverPlayer,
                    new Network.ResidencePreviewPayload(
                        BlockPos.containing(
                            existing.minX(),
                            existing.minY(),
                            existing.minZ()
                        ).asLong(),
                        BlockPos.containing(existing.maxX(), existing.maxY(), existing.maxZ()).asLong()
                    )
                );
                serverPlayer.sendSystemMessage(Component.translatable(
                    "message.more_than_decoration.residence_exists",
                    existing.name()
                ));
                return InteractionResult.SUCCESS;
            }

            // getCompound returns a detached empty tag when ROOT is absent, so every change is
            // written back with put; otherwise the first edit would be lost.
            CompoundTag state = serverPlayer.getPersistentData().getCompound(ROOT);
            // Sneak-clicking works as a toggle. With a first corner stored it clears both corners;
            // otherwise it stores this block as the first corner and drops any old second corner.
            if (state.contains(FIRST)) {
                state.remove(FIRST);
                state.remove(SECOND);
                serverPlayer.getPersistentData().put(ROOT, state);
                PacketDistributor.sendToPlayer(
                    serverPlayer,
                    new Network.WandStatePayload(false, 0L, DecorConfig.maxResidenceSpan())
                );
                serverPlayer.sendSystemMessage(Component.translatable("message.more_than_decoration.first_corner_cancelled"));
            } else {
                state.putLong(FIRST, clicked.asLong());
                state.remove(SECOND);
                serverPlayer.getPersistentData().put(ROOT, state);
                PacketDistributor.sendToPlayer(
                    serverPlayer,
                    new Network.WandStatePayload(true, clicked.asLong(), DecorConfig.maxResidenceSpan())
                );
                serverPlayer.sendSystemMessage(Component.translatable(
                    "message.more_than_decoration.first_corner_set",
                    clicked.toShortString()
                ));
            }
            return InteractionResult.SUCCESS;
        }

        CompoundTag state = serverPlayer.getPersistentData().getCompound(ROOT);
        // A plain click with a first corner stored records the second one, so openMenu sees both
        // and the screen opens in create mode with all six boxes prefilled. Without a first corner
        // the menu opens in list mode. This click sends no WandStatePayload.
        if (state.contains(FIRST)) {
            state.putLong(SECOND, clicked.asLong());
            serverPlayer.getPersistentData().put(ROOT, state);
            serverPlayer.sendSystemMessage(Component.translatable("message.more_than_decoration.second_corner_selected"));
            openMenu(serverPlayer);
        } else {
            openMenu(serverPlayer);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Right-clicking air opens the menu on the server; clicking a block is handled by useOn
        // instead.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            openMenu(serverPlayer);
        }
        return InteractionResultHolder.success(player.getItemInHand(hand));
    }

    public static void openMenu(ServerPlayer player) {
        CompoundTag state = player.getPersistentData().getCompound(ROOT);
        // Pending needs both corners. A lone first corner still fills first, but the screen stays
        // in list mode.
        boolean hasPending = state.contains(FIRST) && state.contains(SECOND);
        long first = state.contains(FIRST) ? state.getLong(FIRST) : 0L;
        long second = state.contains(SECOND) ? state.getLong(SECOND) : 0L;
        List<HomesteadMenu.View> views = ResidenceService.views(player);
        int maxSpan = DecorConfig.maxResidenceSpan();

        // The values are captured once and used for both the server-side menu and the buffer
        // writer, so server and client hold the same snapshot.
        player.openMenu(
            new SimpleMenuProvider(
                (id, inventory, owner) -> new HomesteadMenu(
                    id,
                    inventory,
                    views,
                    hasPending,
                    first,
                    second,
                    maxSpan
                ),
                Component.translatable("menu.more_than_decoration.homestead")
            ),
            buffer -> {
                // The write order must match HomesteadMenu's buffer constructor field for field,
                // and names are capped at 32 chars on both sides.
                buffer.writeVarInt(views.size());
                for (HomesteadMenu.View view : views) {
                    buffer.writeUUID(view.id());
                    buffer.writeUtf(view.name(), 32);
                    buffer.writeVarInt(view.current());
                    buffer.writeVarInt(view.highest());
                }
                buffer.writeBoolean(hasPending);
                buffer.writeLong(first);
                buffer.writeLong(second);
                buffer.writeVarInt(maxSpan);
            }
        );
    }

    public static void clearSelection(ServerPlayer player) {
        // Drops both corners and tells the client that no corner is active.
        CompoundTag state = player.getPersistentData().getCompound(ROOT);
        state.remove(FIRST);
        state.remove(SECOND);
        player.getPersistentData().put(ROOT, state);
        PacketDistributor.sendToPlayer(
            player,
            new Network.WandStatePayload(false, 0L, DecorConfig.maxResidenceSpan())
        );
    }
}
