// Stand-in for Minecraft's Team: a scoreboard team's rules.
package net.minecraft.world.scores;

public abstract class Team {
    /** Whose name tags of the members others see. */
    public enum Visibility {
        ALWAYS, NEVER, HIDE_FOR_OTHER_TEAMS, HIDE_FOR_OWN_TEAM
    }

    /** The team's name tag rule (ALWAYS unless a team says). */
    public Visibility getNameTagVisibility() {
        // Minecraft leaves this abstract; this stub always gives ALWAYS.
        return Visibility.ALWAYS;
    }

    public enum CollisionRule {
        ALWAYS, NEVER, PUSH_OTHER_TEAMS, PUSH_OWN_TEAM
    }

    public abstract String getName();

    /** The colour of the members' names (RESET: none set). */
    public net.minecraft.ChatFormatting getColor() {
        return net.minecraft.ChatFormatting.RESET;
    }

    public boolean isAlliedTo(Team other) {
        return other != null && this == other;
    }
}
