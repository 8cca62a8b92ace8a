/*
 * Runs at most one commander election at a time, held in a single static VoteState. start checks
 * the starter's team and the saved commander data, records the nominee and a deadline tick, and
 * messages the team. cast stores each teammate's yes or no keyed by player, so a repeat vote
 * replaces the earlier one, and it resolves as soon as the recorded votes reach the number of
 * online non-nominee teammates. Otherwise tick, called each server tick by TickHandler, resolves
 * the vote at the deadline. Resolution clears the state first, then tallies the votes and
 * broadcasts the outcome.
 */
package cn.ixvemex.generated.nbt6commandervotesta.core;

import cn.ixvemex.generated.nbt6commandervotesta.config.CommanderConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;

/**
 * Commander elections. Only one vote may be active at a time on the whole server. Voters are the
 * nominee's online teammates, excluding the nominee. The vote resolves early once every voter has
 * voted, otherwise when the countdown expires. A team may not hold more than one commander.
 */
public final class VoteManager {

    /**
     * Snapshot of one election. The nominee, team and deadline are fixed at start; only the votes
     * map changes as teammates vote.
     */
    public static class VoteState {
        public final UUID nominee;
        public final String nomineeName;
        public final String teamId;
        public final String teamTag;          // player team display name (or fallback)
        /**
         * Absolute tick at or after which tick() resolves the vote.
         */
        public final long endTick;
        /**
         * Maps each voter id to its choice, true meaning yes. Re-voting overwrites the entry, so
         * each voter counts once.
         */
        public final Map<UUID, Boolean> votes = new HashMap<>();

        public VoteState(UUID nominee, String nomineeName, String teamId, String teamTag, long endTick) {
            this.nominee = nominee;
            this.nomineeName = nomineeName;
            this.teamId = teamId;
            this.teamTag = teamTag;
            this.endTick = endTick;
        }
    }

    /**
     * The single running election, or null. Setting it to null is how cancel and resolve end the
     * election and free the slot for start.
     */
    private static VoteState active;

    private VoteManager() {}

    public static boolean hasActiveVote() { return active != null; }

    /** Start a vote on the starter's own team. Returns an error message or null on success. */
    public static String start(ServerPlayer starter) {
        CommanderConfig.MessagesCfg msgs = CommanderConfig.INSTANCE.messages;
        // Checks run in order and the first failure's message is returned: a vote already active,
        // no team, the starter already a commander, the team already has one, then no other online
        // teammate.
        if (active != null) return msgs.voteAlreadyActive;
        Team team = starter.m_5647_();
        if (team == null) return msgs.voteNeedTeam;
        CommanderSavedData data = CommanderSavedData.get(starter.f_8924_);
        if (data.isCommander(starter.m_20148_())) return msgs.voteAlreadyCommander;
        if (data.hasCommanderInTeam(starter.f_8924_, team.m_5758_(), starter.m_20148_())) return msgs.voteTeamHasCommander;
        List<ServerPlayer> teammates = teammates(starter.f_8924_, team.m_5758_());
        // The starter is the nominee and does not vote.
        teammates.removeIf(teammate -> teammate.m_20148_().equals(starter.m_20148_()));
        // Voters are counted from online players only, so a team whose other members are all
        // offline cannot start a vote.
        if (teammates.isEmpty()) return msgs.voteNoPlayers;

        int duration = CommanderConfig.INSTANCE.vote.durationSeconds;
        String tag = teamTag(team);
        active = new VoteState(starter.m_20148_(), starter.m_36316_().getName(),
                team.m_5758_(), tag, starter.f_8924_.m_129921_() + duration * 20L);
        String body = CommanderConfig.fmt(msgs.voteStarted, "player", starter.m_36316_().getName(),
                "team", tag, "seconds", String.valueOf(duration));
        Component msg = CommanderConfig.line(body);
        starter.m_213846_(msg);
        // The starter is messaged separately because it was removed from the teammate list above.
        for (ServerPlayer p : teammates) p.m_213846_(msg);
        return null;
    }

    /** Cast a vote. Returns an error message or null on success. */
    public static String cast(ServerPlayer voter, boolean yes) {
        CommanderConfig.MessagesCfg msgs = CommanderConfig.INSTANCE.messages;
        if (active == null) return msgs.voteNoActive;
        // A voter with no team gets null, which never equals the vote's team id. Outsiders
        // therefore get the no-active-vote message.
        String voterTeam = voter.m_5647_() == null ? null : voter.m_5647_().m_5758_();
        if (!active.teamId.equals(voterTeam)) return msgs.voteNoActive;
        // The nominee may neither vote for nor against themselves.
        if (voter.m_20148_().equals(active.nominee)) return msgs.voteSelf;
        active.votes.put(voter.m_20148_(), yes);
        voter.m_213846_(CommanderConfig.line(yes ? msgs.voteCastYes : msgs.voteCastNo));
        // Each accepted cast checks for early resolution, so the last needed vote ends the
        // election within this call.
        maybeResolve(voter.f_8924_, true);
        return null;
    }

    public static void cancel(MinecraftServer server) {
        // Clears the vote without tallying, so any votes cast so far are discarded.
        active = null;
        broadcast(server, CommanderConfig.line(CommanderConfig.INSTANCE.messages.voteCancelled));
    }

    /** Called after each vote; resolves early once all non-nominee team members have voted. */
    private static void maybeResolve(MinecraftServer server, boolean checkAllVoted) {
        if (active == null) return;
        List<ServerPlayer> voters = teammates(server, active.teamId);
        voters.removeIf(p -> p.m_20148_().equals(active.nominee));
        // Resolves once the recorded votes are at least the current online voter count. Votes stay
        // recorded after a voter logs off, so 3 votes against 2 online voters also resolves.
        if (!checkAllVoted || active.votes.size() < voters.size()) return;
        resolve(server);
    }

    public static void tick(MinecraftServer server, long tick) {
        if (active == null) return;
        // The >= test means the vote still resolves if the exact end tick is passed over.
        if (tick >= active.endTick) resolve(server);
    }

    private static void resolve(MinecraftServer server) {
        VoteState vote = active;
        // active is cleared before tallying, so a new vote can start once this returns, and a
        // repeated call finds null and returns.
        active = null;
        if (vote == null) return;

        int yes = 0, no = 0;
        // Players who did not vote count for neither side. A tie, including zero votes, falls
        // through to the failed message.
        for (boolean v : vote.votes.values()) { if (v) yes++; else no++; }

        CommanderSavedData data = CommanderSavedData.get(server);
        CommanderConfig.MessagesCfg msgs = CommanderConfig.INSTANCE.messages;
        // Team occupancy is checked again here as well as in start, because the team's commander
        // state can change during the countdown.
        boolean teamBusy = data.hasCommanderInTeam(server, vote.teamId, vote.nominee);
        if (yes > no && data.isEnabled() && !teamBusy) {
            data.addCommander(vote.nominee, vote.nomineeName);
            broadcast(server, CommanderConfig.line(CommanderConfig.fmt(msgs.votePassed,
                    "yes", String.valueOf(yes), "no", String.valueOf(no),
                    "player", vote.nomineeName, "team", vote.teamTag)));
        } else if (yes > no && data.isEnabled()) {
            // A majority was reached but the team now has a commander, so the result is announced
            // without adding one.
            broadcast(server, CommanderConfig.line(CommanderConfig.fmt(msgs.votePassedTeamBusy,
                    "yes", String.valueOf(yes), "no", String.valueOf(no),
                    "player", vote.nomineeName, "team", vote.teamTag)));
        } else {
            // Also reached when the saved data is not enabled, even if yes votes outnumber no
            // votes.
            broadcast(server, CommanderConfig.line(CommanderConfig.fmt(msgs.voteFailed,
                    "yes", String.valueOf(yes), "no", String.valueOf(no),
                    "player", vote.nomineeName, "team", vote.teamTag)));
        }
    }

    private static List<ServerPlayer> teammates(MinecraftServer server, String teamId) {
        List<ServerPlayer> out = new ArrayList<>();
        // Scans every online player and keeps those whose team id equals teamId. The list is built
        // fresh on each call, so callers may remove entries from it.
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            Team t = p.m_5647_();
            if (t != null && teamId.equals(t.m_5758_())) out.add(p);
        }
        return out;
    }

    /** The display tag used everywhere in the UI/messages for a team. */
    public static String teamTag(Team team) {
        String name = team instanceof PlayerTeam pt
                ? pt.m_83364_().getString().trim()
                : team.m_5758_();
        // Falls back to the team id when the display name is blank after trimming.
        if (name.isEmpty()) name = team instanceof PlayerTeam pt ? pt.m_5758_() : team.m_5758_();

        ChatFormatting color = team.m_7414_();
        // Null or white colours, or colours failing the check, return the plain name. Otherwise
        // the name is wrapped between a section-sign code built from the colour and the reset
        // code, so the colour does not spill into the surrounding text.
        if (color == null || !color.m_126664_() || color == ChatFormatting.WHITE) return name;
        return "\u00a7" + color.m_178510_() + name + "\u00a7r";
    }

    public static void broadcast(MinecraftServer server, Component msg) {
        // Used for cancellation and every result message, so the whole server sees them, not only
        // the team.
        server.m_6846_().m_240416_(msg, false);
    }
}
