/*
 * Holds a client copy of the team snapshot, which set replaces as a whole. clear goes through set
 * with empty values. isLeader compares the local player's UUID with the stored leader, and
 * selfName reads the local player's display name.
 */
package cn.ixvemex.generated.swarmdrones.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side cache of the server's team snapshot: team, leader, members and
 * pending invites.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientTeamState {

    public record Member(UUID uuid, String name, boolean leader) {}

    public record Invite(String inviterName, String teamName) {}

    /**
     * These fields are plain statics with no locking. Reads assume that set runs on the same
     * thread as the readers.
     */
    private static boolean inTeam;
    private static String teamName = "";
    private static UUID leader;
    private static List<Member> members = List.of();
    private static List<Invite> invites = List.of();

    private ClientTeamState() {}

    public static void set(boolean hasTeam, String name, UUID leaderUuid, List<Member> memberList,
            List<Invite> inviteList) {
        inTeam = hasTeam;
        // A null name becomes an empty string, so readers never get null.
        teamName = name == null ? "" : name;
        leader = leaderUuid;
        // The list is copied, so later changes to the caller's list leave the cache unchanged. A
        // null list becomes an empty one.
        members = memberList == null ? List.of() : Collections.unmodifiableList(new ArrayList<>(memberList));
        invites = inviteList == null ? List.of() : Collections.unmodifiableList(new ArrayList<>(inviteList));
    }

    public static void clear() {
        set(false, "", null, List.of(), List.of());
    }

    public static boolean inTeam() {
        return inTeam;
    }

    public static String teamName() {
        return teamName;
    }

    public static List<Member> members() {
        return members;
    }

    public static List<Invite> invites() {
        return invites;
    }

    public static boolean isLeader() {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        // This is true only while in a team, with a local player and a known leader. After clear,
        // leader is null, so it returns false.
        return inTeam && p != null && leader != null && p.m_20148_().equals(leader);
    }

    public static String selfName() {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        // Before a local player exists, this returns an empty string rather than null.
        return p == null ? "" : p.m_7755_().getString();
    }
}
