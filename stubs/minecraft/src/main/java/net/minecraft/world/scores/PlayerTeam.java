// Stand-in for Minecraft's PlayerTeam: a scoreboard team, its members (by scoreboard name) and rules.
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Set;

public class PlayerTeam extends Team {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    /**
     * Starts false here, where Minecraft's PlayerTeam starts with friendly invisibles seen (true).
     */
    private boolean seeFriendlyInvisibles;
    private boolean allowFriendlyFire = true;
    private CollisionRule collisionRule = CollisionRule.ALWAYS;

    private net.minecraft.network.chat.Component displayName;

    public PlayerTeam(String name) {
        this.name = name;
        this.displayName = net.minecraft.network.chat.Component.literal(name);
    }

    @Override
    public String getName() {
        return name;
    }

    /** The name shown for the team: its name, unless one was given. */
    public net.minecraft.network.chat.Component getDisplayName() {
        return displayName;
    }

    public void setDisplayName(net.minecraft.network.chat.Component displayName) {
        // Accepts null, where Minecraft's throws IllegalArgumentException, and no setter here
        // tells a scoreboard of the change.
        this.displayName = displayName;
    }

    public Set<String> getPlayers() {
        return players;
    }

    public void setSeeFriendlyInvisibles(boolean value) {
        seeFriendlyInvisibles = value;
    }

    public boolean canSeeFriendlyInvisibles() {
        return seeFriendlyInvisibles;
    }

    public void setAllowFriendlyFire(boolean value) {
        allowFriendlyFire = value;
    }

    public boolean isAllowFriendlyFire() {
        return allowFriendlyFire;
    }

    public void setCollisionRule(CollisionRule rule) {
        collisionRule = rule;
    }

    public CollisionRule getCollisionRule() {
        return collisionRule;
    }
}
