// Stand-in for Minecraft's EntitySelector: @s, @p, @a, @r, @e or a player's name, resolved against
// the server's players; a [tag=...] or [type=...] option keeps those with that tag or of that type (@e then
// finds any entity of the server's levels that is alive), and [limit=n] keeps the first n.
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

    /** Those of the found with the [tag=...] option's tag and of its [type=...], then the first [limit=n] of them. */
    private <T extends Entity> List<T> filtered(List<T> found) {
        String tag = option("tag");
        List<T> kept = tag == null ? found : found.stream().filter(entity -> entity.getTags().contains(tag)).toList();
        String type = option("type");
        if (type != null) {
            String id = type.contains(":") ? type : "minecraft:" + type;
            kept = kept.stream().filter(entity -> net.minecraft.world.entity.EntityType.getKey(entity.getType()).toString().equals(id)).toList();
        }
        String limit = option("limit");
        return limit == null ? kept : kept.subList(0, Math.min(kept.size(), Integer.parseInt(limit)));
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        return filtered(selectPlayers(source));
    }

    private List<ServerPlayer> selectPlayers(CommandSourceStack source) {
        List<ServerPlayer> online = source.getServer().getPlayerList().getPlayers();
        switch (selector) {
            case "@s":
                return source.getEntity() instanceof ServerPlayer self ? List.of(self) : List.of();
            case "@a":
            case "@e":
                return new ArrayList<>(online);
            case "@p":
                // Without a player source this takes the first online player, not the nearest one
                // as vanilla does.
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

    /** The players selected; @s is the source's entity of any kind, @e[tag=...] any tagged entity, @e[type=...] any of the type. */
    public List<? extends Entity> findEntities(CommandSourceStack source) throws CommandSyntaxException {
        if (selector.equals("@s")) {
            return source.getEntity() == null ? List.of() : List.of(source.getEntity());
        }
        // Plain @e gives only the players here; vanilla's gives every entity.
        if (!selector.equals("@e") || option("tag") == null && option("type") == null) {
            return findPlayers(source);
        }
        List<Entity> all = new ArrayList<>();
        for (ServerLevel level : source.getServer().getAllLevels()) {
            level.getAllEntities().stream().filter(Entity::isAlive).forEach(all::add); // as the game's @e, none dead or dying
        }
        return filtered(all);
    }

    @Override
    public String toString() {
        return selector;
    }
}
