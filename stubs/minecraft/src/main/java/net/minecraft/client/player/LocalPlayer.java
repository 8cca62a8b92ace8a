// Stand-in for Minecraft's LocalPlayer: the client's own player. What it is told is printed as
// "[name client] text" or "[name client actionbar] text".
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import standin.GameEvents;
import standin.Output;

public class LocalPlayer extends AbstractClientPlayer {
    /** The client's connection to the server (set when the client joins). */
    public net.minecraft.client.multiplayer.ClientPacketListener connection;

    protected final Minecraft minecraft = Minecraft.getInstance();
    /** The movement keys the player is steered by. */
    public Input input = new KeyboardInput(minecraft.options);

    /** The permission level the server last told the client (entity events 24..28 in the game). */
    private int permissionLevel;

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    /** Whether the hands are busy (steering a boat; the stand-in's player never is). */
    public boolean isHandsBusy() {
        return false;
    }

    /** The inventory as the server syncs it: the stand-in's client plays on a server in the same process, so the server player's own. */
    @Override
    public Inventory getInventory() {
        // With no singleplayer server, or no server player of this UUID, this throws rather than
        // falling back as the getters below do.
        return Minecraft.getInstance().getSingleplayerServer().getPlayerList().getPlayer(getUUID()).getInventory();
    }

    /** The game mode as the server tells it: the server player's. */
    @Override
    public boolean isCreative() {
        return Minecraft.getInstance().getSingleplayerServer().getPlayerList().getPlayer(getUUID()).isCreative();
    }

    /** What the player holds and wears is the server player's (as the server's inventory sync keeps it). */
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        ServerPlayer serverPlayer = serverPlayer();
        return serverPlayer == null ? super.getItemBySlot(slot) : serverPlayer.getItemBySlot(slot);
    }

    /** As vanilla's: the server closes the player's menu (the close packet), then the client's menu and screen close. */
    @Override
    public void closeContainer() {
        ServerPlayer serverPlayer = serverPlayer();
        if (serverPlayer != null) {
            serverPlayer.closeContainer();
        }
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }

    /** The same player on the server the client plays on, or null. */
    private ServerPlayer serverPlayer() {
        return Minecraft.getInstance().getSingleplayerServer() == null ? null
            : Minecraft.getInstance().getSingleplayerServer().getPlayerList().getPlayer(getUUID());
    }

    /** The food as the server syncs it (with the health): the server player's. */
    @Override
    public net.minecraft.world.food.FoodData getFoodData() {
        ServerPlayer serverPlayer = serverPlayer();
        return serverPlayer == null ? super.getFoodData() : serverPlayer.getFoodData();
    }

    /** The health as the server syncs it: the server player's. */
    @Override
    public float getHealth() {
        ServerPlayer serverPlayer = serverPlayer();
        return serverPlayer == null ? super.getHealth() : serverPlayer.getHealth();
    }

    /** The vehicle the server's player rides (as the server's passenger packets set it). */
    @Override
    public net.minecraft.world.entity.Entity getVehicle() {
        ServerPlayer serverPlayer = serverPlayer();
        return serverPlayer == null ? super.getVehicle() : serverPlayer.getVehicle();
    }

    /** Sneaking: the sneak key held (read at the last tick), or as set on it. */
    @Override
    public boolean isShiftKeyDown() {
        return input != null && input.shiftKeyDown || super.isShiftKeyDown();
    }

    /** The held keys are read, then the player moves. */
    @Override
    public void aiStep() {
        input.tick();
        GameEvents.fire(l -> l.movementInput(this, input));
        super.aiStep();
    }

    /** The client's swing (vanilla also tells the server). */
    @Override
    public void swing(InteractionHand hand) {
        super.swing(hand);
    }

    /** The client plays its own player's sounds itself. */
    @Override
    public void playSound(SoundEvent sound, float volume, float pitch) {
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(sound, volume, pitch));
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        Output.line("[" + getScoreboardName() + (actionBar ? " client actionbar] " : " client] ") + message.getString());
    }

    /** The client's own player (part 003). */
    @Override
    public boolean isLocalPlayer() {
        return true;
    }

    /** Looking through a spyglass. */
    public boolean isScoping() {
        return isUsingItem() && getUseItem().is(net.minecraft.world.item.Items.SPYGLASS);
    }
}
