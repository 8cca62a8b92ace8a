// Stand-in for Minecraft's MultiPlayerGameMode: the client's player actions, sent to the server the
// client plays on (the stand-in host's own, as in a single player world).
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Whether the client's player is breaking a block (the stand-in's client starts no block breaking of its own). */
    private boolean isDestroying;

    public boolean isDestroying() {
        return isDestroying;
    }

    /** Gives up breaking the block under way. */
    public void stopDestroyBlock() {
        isDestroying = false;
    }

    /** The player's game mode, as the server tells it. */
    public net.minecraft.world.level.GameType getPlayerMode() {
        ServerPlayer serverPlayer = minecraft.getSingleplayerServer().getPlayerList().getPlayer(minecraft.player.getUUID());
        return serverPlayer == null ? net.minecraft.world.level.GameType.SURVIVAL : serverPlayer.gameMode.getGameModeForPlayer();
    }

    /** The player attacks the entity: the server's player does (what the attack packet asks), and the client's cooldown restarts. */
    public void attack(Player player, net.minecraft.world.entity.Entity target) {
        ServerPlayer serverPlayer = minecraft.getSingleplayerServer().getPlayerList().getPlayer(player.getUUID());
        if (serverPlayer != null && !player.isSpectator()) {
            serverPlayer.attack(target);
        }
        // This is reset even for a spectator here; Minecraft's resets it, and attacks locally,
        // only outside spectator mode.
        player.resetAttackStrengthTicker();
    }

    /** Whether the player can be hurt: survival or adventure. */
    public boolean canHurtPlayer() {
        return !minecraft.player.isCreative() && !minecraft.player.isSpectator();
    }

    /** A click on a button of the open menu: the server's player's menu of that id takes it (the container button click packet). */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer serverPlayer = minecraft.getSingleplayerServer().getPlayerList().getPlayer(minecraft.player.getUUID());
        if (serverPlayer != null && serverPlayer.containerMenu.containerId == containerId
                && serverPlayer.containerMenu.clickMenuButton(serverPlayer, buttonId)) {
            serverPlayer.containerMenu.broadcastChanges();
        }
    }

    /** The player uses the item in that hand in the air: the server's player does (what the use item packet asks). */
    /**
     * A click on a slot of the open menu, as the click packet: the server's menu of the player takes
     * it, then the client's menu gets the carried stack as the server syncs it back (the slots the
     * client sees are the server's in the stand-in).
     */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, net.minecraft.world.inventory.ClickType clickType, Player player) {
        Player onServer = minecraft.getSingleplayerServer().getPlayerList().getPlayer(player.getUUID());
        if (onServer == null || onServer.containerMenu.containerId != containerId) {
            return;
        }
        onServer.containerMenu.clicked(slotId, button, clickType, onServer);
        if (player.containerMenu != onServer.containerMenu && player.containerMenu.containerId == containerId) {
            player.containerMenu.setCarried(onServer.containerMenu.getCarried());
        }
    }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        ServerPlayer serverPlayer = minecraft.getSingleplayerServer().getPlayerList().getPlayer(player.getUUID());
        if (serverPlayer == null) {
            return InteractionResult.PASS;
        }
        return serverPlayer.gameMode.useItem(serverPlayer, serverPlayer.level(), serverPlayer.getItemInHand(hand), hand);
    }

    /** How far the block being broken is (0 to 9), -1 when none is. */
    public int getDestroyStage() {
        // This is always 0 while breaking here; Minecraft's gives the breaking progress times 10.
        return isDestroying() ? 0 : -1;
    }
}
