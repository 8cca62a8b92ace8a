/*
 * Keeps player teams, their members and pending invites in memory, loads them from a team data
 * file on first use, and rewrites that file after every membership change. Client requests enter
 * through apply, which checks the global switch, loads data, then dispatches an action byte to one
 * private handler. Three maps share state: teams by id, a player-to-team index that must mirror
 * each team's members, and one invite slot per invitee. Public entry points lock on the singleton,
 * so the private helpers assume the caller already holds that lock. Snapshots built from this
 * state are pushed to players by syncTo and broadcast.
 */
package cn.ixvemex.generated.swarmdrones.team;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.net.NetworkHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 玩家战队。
 *
 * <ul>
 *   <li>最多 {@code teamMaxMembers} 人；队长邀请、踢人、解散、移交；
 *       成员可主动退出。</li>
 *   <li><b>编号：</b>队长=1、其余成员按入队顺序 2、3…。</li>
 *   <li><b>数据：</b>存独立 NBT 文件
 *       {@code config/swarm_drones/teams.nbt}，首次访问时读取，每次变更全量写盘。</li>
 *   <li><b>规则：</b>一人只能在一支战队。</li>
 * </ul>
 *
 * <p>线程模型：全部共享状态访问用 {@code synchronized}。</p>
 */
public final class TeamManager {

    private static final Logger LOG = LogManager.getLogger("swarm_drones/teams");

    /* ---------- 持久化 ---------- */
    private static final String DIR = "swarm_drones";
    private static final String FILE = "teams.nbt";
    /**
     * Written to the root as Version by saveFile; loadIfNeeded does not read it back.
     */
    private static final int FILE_VERSION = 1;
    /** 读盘时的队伍数硬上限。 */
    private static final int HARD_TEAM_CAP = 512;
    /** 队名最大长度。 */
    private static final int MAX_NAME = 24;

    /* ---------- 操作码（客户端 → 服务端） ---------- */
    public static final byte ACTION_CREATE = 0;
    /**
     * Action bytes are matched in apply's switch; any other byte gets the invalid message.
     */
    public static final byte ACTION_INVITE = 1;
    public static final byte ACTION_ACCEPT = 2;
    public static final byte ACTION_REJECT = 3;
    public static final byte ACTION_LEAVE = 4;
    public static final byte ACTION_DISBAND = 5;
    public static final byte ACTION_KICK = 6;
    public static final byte ACTION_TRANSFER = 7;

    /**
     * The only instance, reached through get(); all team state lives on it and is guarded by its
     * monitor.
     */
    private static final TeamManager INSTANCE = new TeamManager();

    /** 一支战队（队长也是成员，必须在 members 内）。 */
    private static final class Team {
        /**
         * Key in teams and value in index, so it must stay fixed for the team's life.
         */
        final UUID id;
        String name;
        /**
         * Can change after creation: on load it falls back to the first member, on leave it passes
         * to the next member, and transfer sets it directly.
         */
        UUID leader;
        /** 成员 uuid → 上次已知名字；**插入顺序即入队顺序**（决定队内编号）。 */
        final LinkedHashMap<UUID, String> members = new LinkedHashMap<>();

        /**
         * Members start empty; callers must put the leader in members themselves.
         */
        Team(UUID id, String name, UUID leader) {
            this.id = id;
            this.name = name;
            this.leader = leader;
        }
    }

    /** 一张待处理邀请。 */
    private static final class Invite {
        /**
         * Team name and inviter name are copied when the invite is made, so a snapshot shows those
         * values; accept looks the team up again by teamId.
         */
        final UUID inviter;
        final String inviterName;
        final UUID teamId;
        final String teamName;
        /**
         * Absolute time in epoch milliseconds; the invite counts as valid only while this is
         * greater than the current time.
         */
        final long expireAt;

        Invite(UUID inviter, String inviterName, UUID teamId, String teamName, long expireAt) {
            this.inviter = inviter;
            this.inviterName = inviterName;
            this.teamId = teamId;
            this.teamName = teamName;
            this.expireAt = expireAt;
        }
    }

    /** 队伍面板的成员视图（{@link #snapshotFor}）。 */
    public record MemberView(UUID uuid, String name, boolean leader) {}

    /** 队伍面板的待处理邀请视图。 */
    public record InviteView(String inviterName, String teamName) {}

    /** 队伍面板快照；{@code inTeam=false} 时队名为空串、队长为 null、成员为空。 */
    public record Snapshot(boolean inTeam, String teamName, UUID leader,
                           List<MemberView> members, List<InviteView> invites) {}

    /**
     * Keyed by team id; insertion order is the order teams are written to disk.
     */
    private final Map<UUID, Team> teams = new LinkedHashMap<>();
    /** uuid → teamId 反查索引。 */
    private final Map<UUID, UUID> index = new LinkedHashMap<>();
    /** 单邀请槽：invitee → 最新一张邀请（新邀请覆盖旧的）。 */
    private final Map<UUID, Invite> invites = new LinkedHashMap<>();
    /**
     * Set before the read starts, so a failed or partial read is not retried during this run.
     */
    private boolean loaded;
    /** 读盘失败后置位，本次运行不再写盘，避免覆盖原文件。 */
    private boolean saveDisabled;

    private TeamManager() {}

    public static TeamManager get() {
        return INSTANCE;
    }

    /* ---------- 持久化 I/O ---------- */

    private static Path file() {
        // Resolves to the swarm_drones folder inside the Forge config directory.
        return FMLPaths.CONFIGDIR.get().resolve(DIR).resolve(FILE);
    }

    /** 首次访问时按需读盘。须在 synchronized 内调用。 */
    private void loadIfNeeded() {
        if (loaded) {
            return;
        }
        loaded = true;
        try {
            Path p = file();
            // A missing file means empty data, and saving stays enabled so the first change
            // creates the file.
            if (!Files.exists(p)) {
                return;
            }
            CompoundTag root = NbtIo.m_128953_(p.toFile());
            if (root == null) {
                return;
            }
            // 10 = CompoundTag 类型 id
            ListTag list = root.m_128437_("Teams", 10);
            // The cap counts teams actually accepted; entries skipped below do not use up any of
            // the 512 slots.
            for (int i = 0; i < list.size() && teams.size() < HARD_TEAM_CAP; i++) {
                CompoundTag t = list.m_128728_(i);
                UUID id = parseUuid(t.m_128461_("Id"));
                // Entries with a missing or malformed id are dropped rather than given a new id.
                if (id == null) {
                    continue;
                }
                // The stored name goes through the same cleaning as new names; one that ends up
                // empty drops the whole team.
                String name = cleanName(t.m_128461_("Name"));
                if (name.isEmpty()) {
                    continue;
                }
                UUID leader = parseUuid(t.m_128461_("Leader"));
                Team team = new Team(id, name, leader);
                ListTag ms = t.m_128437_("Members", 10);
                for (int j = 0; j < ms.size(); j++) {
                    CompoundTag m = ms.m_128728_(j);
                    UUID u = parseUuid(m.m_128461_("Uuid"));
                    if (u != null) {
                        // Member names are stored as read, without cleaning; put order keeps the
                        // saved join order.
                        team.members.put(u, m.m_128461_("Name"));
                    }
                }
                // A team with no parsable member is discarded, since the leader must be a member.
                if (team.members.isEmpty()) {
                    continue;
                }
                if (leader == null || !team.members.containsKey(leader)) {
                    // 队长缺失或不在成员内：回落到首位成员
                    team.leader = team.members.keySet().iterator().next();
                }
                teams.put(id, team);
            }
            // The index is built only from teams that survived the checks above.
            rebuildIndex();
            LOG.info("[SwarmDrones] 队伍数据已载入：{} 支（{}）", teams.size(), p);
        } catch (Throwable t) {
            LOG.warn("[SwarmDrones] 队伍数据读取失败，按空数据继续：{}", t.toString());
            // Partial data is cleared so no half-loaded team remains; loaded stays true, so this
            // run continues with empty data.
            teams.clear();
            index.clear();
            saveDisabled = true;
        }
    }

    /** 全量写盘。须在 synchronized 内调用。 */
    private void saveFile() {
        // After a failed load this skips every write, which leaves the original file untouched.
        if (saveDisabled) {
            return;
        }
        try {
            Path p = file();
            // Creates the swarm_drones folder on the first save.
            Files.createDirectories(p.getParent());
            CompoundTag root = new CompoundTag();
            root.m_128405_("Version", FILE_VERSION);
            ListTag list = new ListTag();
            // Each save writes every team and every member, not just the one that changed.
            for (Team team : teams.values()) {
                CompoundTag t = new CompoundTag();
                t.m_128359_("Id", team.id.toString());
                t.m_128359_("Name", team.name);
                // A null leader is written as an empty string, which parseUuid turns back into
                // null on load.
                t.m_128359_("Leader", team.leader == null ? "" : team.leader.toString());
                ListTag ms = new ListTag();
                for (Map.Entry<UUID, String> e : team.members.entrySet()) {
                    CompoundTag m = new CompoundTag();
                    m.m_128359_("Uuid", e.getKey().toString());
                    m.m_128359_("Name", e.getValue());
                    ms.add(m);
                }
                t.m_128365_("Members", ms);
                list.add(t);
            }
            root.m_128365_("Teams", list);
            NbtIo.m_128955_(root, p.toFile());
        } catch (Throwable t) {
            // Write failures are only logged; the in-memory state is kept and the next change
            // tries to write again.
            LOG.warn("[SwarmDrones] 队伍数据写入失败：{}", t.toString());
        }
    }

    /**
     * Maps each member uuid to its team id; if a uuid appears in two teams, the team visited later
     * wins.
     */
    private void rebuildIndex() {
        index.clear();
        for (Team t : teams.values()) {
            for (UUID u : t.members.keySet()) {
                index.put(u, t.id);
            }
        }
    }

    /**
     * Returns null for null, empty or malformed input instead of throwing, so callers only need a
     * null check.
     */
    private static UUID parseUuid(String raw) {
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** 队名清洗：去控制字符与首尾空白，截断到 {@link #MAX_NAME}。 */
    private static String cleanName(String raw) {
        // Example: "  Red\tTeam  " drops the tab, leaving "  RedTeam  ", which trims to "RedTeam";
        // a 30-character result keeps its first 24.
        if (raw == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(raw.length());
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c >= ' ' && c != 127) {
                sb.append(c);
            }
        }
        String s = sb.toString().trim();
        return s.length() > MAX_NAME ? s.substring(0, MAX_NAME) : s;
    }

    /** 翻译组件。 */
    private static Component msg(String key, String... args) {
        // The string arguments are passed to the translatable component as its format arguments,
        // in order.
        return Component.m_237110_(key, (Object[]) args);
    }

    /* ============================ 查询 ============================ */

    /** 所在队伍（按需读盘）；无队伍返回 null。 */
    private Team teamOf(UUID player) {
        // Not synchronized itself; every caller is a synchronized method or a handler reached from
        // apply.
        loadIfNeeded();
        UUID id = index.get(player);
        return id == null ? null : teams.get(id);
    }

    /** 玩家的队伍名；无队伍返回空串。 */
    public synchronized String teamNameOf(UUID player) {
        Team t = teamOf(player);
        return t == null ? "" : t.name;
    }

    /**
     * 两人是否「同队」。
     * 双方同在一支队伍内为队友；特殊情况 <b>都不在队伍中</b> 也算队友；
     * 其余（一在一不在 / 不同队伍）为非队友。
     */
    public synchronized boolean sameTeam(UUID a, UUID b) {
        // Example: two players with no team give true, one in a team and one not gives false, and
        // two members of one team give true.
        loadIfNeeded();
        UUID ta = index.get(a);
        UUID tb = index.get(b);
        if (ta == null && tb == null) {
            return true;
        }
        return ta != null && ta.equals(tb);
    }

    /**
     * 玩家的队内编号：队长 1、其余成员按入队顺序 2、3、…；不在队伍中 0。
     * 编号每次按「队长在前、其余按入队顺序」重新推算。
     */
    public synchronized int indexOf(UUID player) {
        // Example: members joined in the order A, B, C and B is the leader; B gets 1, A gets 2, C
        // gets 3, and a non-member gets 0.
        if (player == null) {
            return 0;
        }
        Team t = teamOf(player);
        if (t == null || t.leader == null) {
            return 0;
        }
        if (t.leader.equals(player)) {
            return 1;
        }
        int n = 1;
        for (UUID u : t.members.keySet()) {
            if (u.equals(t.leader)) {
                continue; // 队长已占 1 号
            }
            n++;
            if (u.equals(player)) {
                return n;
            }
        }
        return 0;
    }

    /** 队伍面板快照。 */
    public synchronized Snapshot snapshotFor(ServerPlayer viewer) {
        loadIfNeeded();
        // The team comes from the index, so the panel shows whatever team the index points at.
        Team t = teamOf(viewer.m_20148_());
        List<MemberView> members = new ArrayList<>();
        if (t != null) {
            for (Map.Entry<UUID, String> e : t.members.entrySet()) {
                members.add(new MemberView(e.getKey(), e.getValue(), e.getKey().equals(t.leader)));
            }
        }
        List<InviteView> pending = new ArrayList<>();
        Invite inv = invites.get(viewer.m_20148_());
        // An expired invite, or one whose team no longer exists, is left out of the view but not
        // removed here; tick clears expired ones.
        if (inv != null && inv.expireAt > System.currentTimeMillis()
                && teams.containsKey(inv.teamId)) {
            pending.add(new InviteView(inv.inviterName, inv.teamName));
        }
        // Both lists are wrapped read-only so the snapshot cannot be changed after it leaves the
        // lock.
        return new Snapshot(t != null, t == null ? "" : t.name,
                t == null ? null : t.leader,
                Collections.unmodifiableList(members),
                Collections.unmodifiableList(pending));
    }

    /* ============================ 入口 ============================ */

    /**
     * 客户端一条战队操作的统一入口（{@code arg} 按 action：建队=队名、
     * 邀请/踢人/移交=成员名，其余忽略）。
     *
     * @return 服务端翻译消息（成功或失败原因）；总开关关闭返回对应提示
     */
    public synchronized Component apply(ServerPlayer player, byte action, String arg) {
        if (player == null) {
            return msg("msg.swarm_drones.team.invalid");
        }
        // The switch is checked before loading, so a disabled feature never reads the team file.
        if (!SwarmConfig.teamEnabled()) {
            return msg("msg.swarm_drones.team.disabled");
        }
        loadIfNeeded();
        return switch (action) {
            case ACTION_CREATE -> create(player, arg);
            case ACTION_INVITE -> invite(player, arg);
            case ACTION_ACCEPT -> accept(player);
            case ACTION_REJECT -> reject(player);
            case ACTION_LEAVE -> leave(player);
            case ACTION_DISBAND -> disband(player);
            case ACTION_KICK -> kick(player, arg);
            case ACTION_TRANSFER -> transfer(player, arg);
            default -> msg("msg.swarm_drones.team.invalid");
        };
    }

    private Component create(ServerPlayer p, String raw) {
        // One team per player: anyone already indexed is refused.
        if (teamOf(p.m_20148_()) != null) {
            return msg("msg.swarm_drones.team.already_in_team");
        }
        String name = cleanName(raw);
        if (name.isEmpty()) {
            return msg("msg.swarm_drones.team.name_invalid");
        }
        // Team ids are random, not taken from the creator, so a player can create a new team after
        // leaving one.
        UUID id = UUID.randomUUID();
        Team t = new Team(id, name, p.m_20148_());
        t.members.put(p.m_20148_(), p.m_7755_().getString());
        teams.put(id, t);
        // The index is updated in place to mirror members instead of rebuilding it.
        index.put(p.m_20148_(), id);
        saveFile();
        return msg("msg.swarm_drones.team.created", name);
    }

    private Component invite(ServerPlayer p, String raw) {
        Team t = teamOf(p.m_20148_());
        if (t == null) {
            return msg("msg.swarm_drones.team.not_in_team");
        }
        if (!p.m_20148_().equals(t.leader)) {
            return msg("msg.swarm_drones.team.not_leader");
        }
        // The count includes the leader, so a limit of 4 allows the leader and three others.
        if (t.members.size() >= SwarmConfig.teamMaxMembers()) {
            return msg("msg.swarm_drones.team.team_full");
        }
        MinecraftServer server = p.m_20194_();
        ServerPlayer target = server == null ? null
                : server.m_6846_().m_11255_(raw == null ? "" : raw.trim());
        // Uses a reference check to stop the leader inviting himself.
        if (target == null || target == p) {
            return msg("msg.swarm_drones.team.target_not_found");
        }
        if (index.containsKey(target.m_20148_())) {
            return msg("msg.swarm_drones.team.target_in_team");
        }
        // Seconds from config become milliseconds as a long; for example, 60 gives an expiry 60000
        // ms after now.
        long ttl = SwarmConfig.teamInviteTtlSec() * 1000L;
        // One slot per invitee: a newer invite from any team replaces the older one.
        invites.put(target.m_20148_(), new Invite(p.m_20148_(), p.m_7755_().getString(),
                t.id, t.name, System.currentTimeMillis() + ttl));
        target.m_213846_(msg("msg.swarm_drones.team.invite_from",
                p.m_7755_().getString(), t.name));
        return msg("msg.swarm_drones.team.invite_sent", target.m_7755_().getString());
    }

    private Component accept(ServerPlayer p) {
        Invite inv = invites.get(p.m_20148_());
        // An expired invite is removed here too, so the slot is cleared on this attempt.
        if (inv == null || inv.expireAt <= System.currentTimeMillis()) {
            invites.remove(p.m_20148_());
            return msg("msg.swarm_drones.team.invite_expired");
        }
        // The invite is used up before the checks below, so a failed join still consumes it.
        invites.remove(p.m_20148_());
        Team t = teams.get(inv.teamId);
        if (t == null) {
            return msg("msg.swarm_drones.team.team_gone");
        }
        if (index.containsKey(p.m_20148_())) {
            return msg("msg.swarm_drones.team.already_in_team");
        }
        // Capacity is checked again because the team may have filled after the invite was sent.
        if (t.members.size() >= SwarmConfig.teamMaxMembers()) {
            return msg("msg.swarm_drones.team.team_full");
        }
        t.members.put(p.m_20148_(), p.m_7755_().getString());
        index.put(p.m_20148_(), t.id);
        saveFile();
        return msg("msg.swarm_drones.team.joined", t.name);
    }

    private Component reject(ServerPlayer p) {
        invites.remove(p.m_20148_());
        return msg("msg.swarm_drones.team.invite_rejected");
    }

    private Component leave(ServerPlayer p) {
        Team t = teamOf(p.m_20148_());
        if (t == null) {
            return msg("msg.swarm_drones.team.not_in_team");
        }
        // Index and members are kept in step by removing from both.
        t.members.remove(p.m_20148_());
        index.remove(p.m_20148_());
        if (t.members.isEmpty()) {
            teams.remove(t.id);   // 最后一人走了，解散
        } else if (p.m_20148_().equals(t.leader)) {
            t.leader = t.members.keySet().iterator().next();   // 队长离队，顺位移交
        }
        saveFile();
        return msg("msg.swarm_drones.team.left");
    }

    private Component disband(ServerPlayer p) {
        Team t = teamOf(p.m_20148_());
        if (t == null) {
            return msg("msg.swarm_drones.team.not_in_team");
        }
        if (!p.m_20148_().equals(t.leader)) {
            return msg("msg.swarm_drones.team.not_leader");
        }
        // Only index entries are cleared; invites naming this team stay until they expire, and
        // accept then answers team_gone.
        for (UUID u : t.members.keySet()) {
            index.remove(u);
        }
        teams.remove(t.id);
        saveFile();
        return msg("msg.swarm_drones.team.disbanded", t.name);
    }

    private Component kick(ServerPlayer p, String raw) {
        Team t = teamOf(p.m_20148_());
        if (t == null) {
            return msg("msg.swarm_drones.team.not_in_team");
        }
        if (!p.m_20148_().equals(t.leader)) {
            return msg("msg.swarm_drones.team.not_leader");
        }
        String name = raw == null ? "" : raw.trim();
        UUID target = null;
        // The target is found by the stored name of each member, case-insensitive, taking the
        // first match in join order; the player does not need to be online.
        for (Map.Entry<UUID, String> e : t.members.entrySet()) {
            if (e.getValue().equalsIgnoreCase(name)) {
                target = e.getKey();
                break;
            }
        }
        // The leader cannot kick himself; he must transfer, leave or disband instead.
        if (target == null || target.equals(p.m_20148_())) {
            return msg("msg.swarm_drones.team.target_not_found");
        }
        // The name returned by remove is captured before the entry is gone, for use in the reply.
        String kickedName = t.members.remove(target);
        index.remove(target);
        saveFile();
        return msg("msg.swarm_drones.team.kicked", kickedName);
    }

    private Component transfer(ServerPlayer p, String raw) {
        Team t = teamOf(p.m_20148_());
        if (t == null) {
            return msg("msg.swarm_drones.team.not_in_team");
        }
        if (!p.m_20148_().equals(t.leader)) {
            return msg("msg.swarm_drones.team.not_leader");
        }
        String name = raw == null ? "" : raw.trim();
        UUID target = null;
        for (Map.Entry<UUID, String> e : t.members.entrySet()) {
            if (e.getValue().equalsIgnoreCase(name)) {
                target = e.getKey();
                break;
            }
        }
        if (target == null || target.equals(p.m_20148_())) {
            return msg("msg.swarm_drones.team.target_not_found");
        }
        // Member order does not change; for example, with members A, B, C and leader A, moving
        // leadership to C makes C number 1, A number 2 and B number 3 in indexOf.
        t.leader = target;
        saveFile();
        return msg("msg.swarm_drones.team.transferred", t.members.get(target));
    }

    /* ============================ 服务端 Tick ============================ */

    /** 清扫过期邀请槽。 */
    public synchronized void tick(MinecraftServer server) {
        // Most ticks have no invites, so the timestamp read and scan are skipped.
        if (invites.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        // Uses the same rule as accept: an invite whose expireAt is less than or equal to now is
        // treated as expired.
        invites.entrySet().removeIf(e -> e.getValue().expireAt <= now);
    }

    /** 把战队快照推一份给单个玩家。 */
    public void syncTo(ServerPlayer player) {
        // Not synchronized: snapshotFor takes the lock, and the packet is sent after the lock is
        // released.
        if (player != null) {
            NetworkHandler.sendTeamState(player, snapshotFor(player));
        }
    }

    /** 向全部在线玩家各推一份快照。 */
    public void broadcast(MinecraftServer server) {
        if (server == null) {
            return;
        }
        // Each player gets their own snapshot, since team and invite data differ per viewer.
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            syncTo(p);
        }
    }
}
