// Stand-in for Minecraft's EntitySelector: @s, @p, @a, @r, @e or a player's name, resolved against
// the server's players; @e with a [tag=...] option finds any entity of the server's levels with that
// tag, and [limit=n] keeps the first n.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntitySelector {
    private final String selector;
    private final String options;

    public EntitySelector(String selector) {
        this(selector, "");
    }

    public EntitySelector(String selector, String options) {
        this.selector = selector;
        this.options = options;
    }

    private String option(String key) {
        for (String pair : options.split(",")) {
            if (pair.startsWith(key + "=")) {
                return pair.substring(key.length() + 1);
            }
        }
        return null;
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
        String tag = option("tag");
        if (tag == null) {
            return findPlayers(source);
        }
        List<Entity> tagged = new ArrayList<>();
        for (ServerLevel level : source.getServer().getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity.getTags().contains(tag) && (selector.equals("@e") || entity instanceof ServerPlayer)) {
                    tagged.add(entity);
                }
            }
        }
        String limit = option("limit");
        return limit == null ? tagged : tagged.subList(0, Math.min(tagged.size(), Integer.parseInt(limit)));
    }

    @Override
    public String toString() {
        return selector;
    }
}
