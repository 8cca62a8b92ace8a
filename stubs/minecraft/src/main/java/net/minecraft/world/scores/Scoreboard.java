// Stand-in for Minecraft's Scoreboard: its teams and which team each member (by name) is on.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam getPlayerTeam(String name) {
        return teams.get(name);
    }

    public PlayerTeam addPlayerTeam(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        }
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        if (getPlayersTeam(player) != null) {
            removePlayerFromTeam(player);
        }
        teamsByPlayer.put(player, team);
        return team.getPlayers().add(player);
    }

    public boolean removePlayerFromTeam(String player) {
        PlayerTeam team = getPlayersTeam(player);
        if (team == null) {
            return false;
        }
        teamsByPlayer.remove(player);
        team.getPlayers().remove(player);
        return true;
    }

    public PlayerTeam getPlayersTeam(String player) {
        return teamsByPlayer.get(player);
    }

    // part 099 (trial dungeon): objectives, the one shown in each slot, and each holder's score in them
    private final Map<String, Objective> objectives = new HashMap<>();
    private final Map<DisplaySlot, Objective> displayed = new HashMap<>();
    private final Map<Objective, Map<String, Score>> scores = new HashMap<>();

    public Objective getObjective(String name) {
        return objectives.get(name);
    }

    public Objective addObjective(String name, net.minecraft.world.scores.criteria.ObjectiveCriteria criteria, net.minecraft.network.chat.Component displayName,
            net.minecraft.world.scores.criteria.ObjectiveCriteria.RenderType renderType, boolean displayAutoUpdate, net.minecraft.network.chat.numbers.NumberFormat numberFormat) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        }
        // The displayAutoUpdate argument is dropped here in this stub, unlike Minecraft, whose
        // Objective keeps that setting.
        Objective objective = new Objective(name, criteria, displayName, renderType, numberFormat);
        objectives.put(name, objective);
        return objective;
    }

    public void setDisplayObjective(DisplaySlot slot, Objective objective) {
        displayed.put(slot, objective);
    }

    public Objective getDisplayObjective(DisplaySlot slot) {
        return displayed.get(slot);
    }

    public ScoreAccess getOrCreatePlayerScore(ScoreHolder holder, Objective objective) {
        // Score.set in this stub only stores the value, unlike Minecraft's ScoreAccess, which
        // throws for an objective with read-only criteria unless forced writable and reports each
        // changed score to the scoreboard.
        return scores.computeIfAbsent(objective, o -> new HashMap<>()).computeIfAbsent(holder.getScoreboardName(), n -> new Score());
    }

    /** A holder's score: its value and the format that overrides the number. */
    static final class Score implements ScoreAccess {
        private int value;
        private net.minecraft.network.chat.numbers.NumberFormat format;

        @Override
        public int get() {
            return value;
        }

        @Override
        public void set(int value) {
            this.value = value;
        }

        @Override
        public net.minecraft.network.chat.numbers.NumberFormat numberFormatOverride() {
            return format;
        }

        @Override
        public void numberFormatOverride(net.minecraft.network.chat.numbers.NumberFormat format) {
            this.format = format;
        }
    }
}
