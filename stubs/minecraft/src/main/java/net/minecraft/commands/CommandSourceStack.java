// Stand-in for Minecraft's CommandSourceStack: who runs a command, with what permission, and where
// its feedback goes (the player, or the console of the stand-in).
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import standin.Output;

/**
 * Takes the level and position from the entity alone, falling back to the overworld and the
 * origin, whereas the game's stack stores its own position, rotation and level.
 */
public class CommandSourceStack {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    private final MinecraftServer server;
    private final Entity entity;
    private final int permissionLevel;
    private final String textName;

    public CommandSourceStack(MinecraftServer server, Entity entity, int permissionLevel, String textName) {
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
    }

    /** A player's source, with the player's permission level. */
    public static CommandSourceStack of(ServerPlayer player) {
        return new CommandSourceStack(player.server, player, player.getPermissionLevel(), player.getScoreboardName());
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return entity == null ? server.overworld() : (ServerLevel) entity.level();
    }

    /** Where the command runs: its entity's position, the world's origin for the server. */
    public Vec3 getPosition() {
        return entity == null ? Vec3.ZERO : entity.position();
    }

    public Entity getEntity() {
        return entity;
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw ERROR_NOT_PLAYER.create();
    }

    public boolean isPlayer() {
        return entity instanceof ServerPlayer;
    }

    public String getTextName() {
        return textName;
    }

    public Component getDisplayName() {
        return entity == null ? Component.literal(textName) : entity.getDisplayName();
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /** What the source may do (later versions): its operator level. */
    public PermissionSet permissions() {
        return permission -> permissionLevel >= permission.level();
    }

    public CommandSourceStack withPermission(int level) {
        return new CommandSourceStack(server, entity, level, textName);
    }

    /**
     * The broadcastToOps flag is ignored here; the game also relays the message to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        sendSystemMessage(message.get());
    }

    /**
     * Sent as given; the game's stack colours a failure red first.
     */
    public void sendFailure(Component message) {
        sendSystemMessage(message);
    }

    public void sendSystemMessage(Component message) {
        if (entity instanceof ServerPlayer player) {
            player.sendSystemMessage(message);
        } else {
            Output.line("[" + textName + "] " + message.getString());
        }
    }
}
