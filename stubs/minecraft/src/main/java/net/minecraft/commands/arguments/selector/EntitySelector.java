// Stand-in for Minecraft's EntitySelector: @s, @p, @a, @r, @e or a player's name, resolved against
// the server's players (the only entities that the stand-in's world holds).
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntitySelector {
    private final String selector;

    public EntitySelector(String selector) {
        this.selector = selector;
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> online = source.getServer().getPlayerList().getPlayers();
        switch (selector) {
            case "@s":
                return source.getEntity() instanceof ServerPlayer self ? List.of(self) : List.of();
            case "@a":
            case "@e":
                return new ArrayList<>(online);
            case "@p":
                return online.isEmpty() ? List.of() : List.of(source.getEntity() instanceof ServerPlayer self ? self : online.get(0));
            case "@r":
                List<ServerPlayer> shuffled = new ArrayList<>(online);
                Collections.shuffle(shuffled);
                return shuffled.isEmpty() ? List.of() : List.of(shuffled.get(0));
            default:
                ServerPlayer named = source.getServer().getPlayerList().getPlayerByName(selector);
                return named == null ? List.of() : List.of(named);
        }
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        if (players.isEmpty()) {
            throw EntityArgument.NO_PLAYERS_FOUND.create();
        }
        if (players.size() > 1) {
            throw EntityArgument.ERROR_NOT_SINGLE_PLAYER.create();
        }
        return players.get(0);
    }

    /** The players selected; @s is the source's entity of any kind. */
    public List<? extends Entity> findEntities(CommandSourceStack source) throws CommandSyntaxException {
        if (selector.equals("@s")) {
            return source.getEntity() == null ? List.of() : List.of(source.getEntity());
        }
        return findPlayers(source);
    }

    @Override
    public String toString() {
        return selector;
    }
}
