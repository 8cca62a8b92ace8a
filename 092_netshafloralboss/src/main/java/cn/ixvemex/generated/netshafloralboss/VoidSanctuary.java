/*
 * Builds a fixed landmark layout in the level it is given and keeps one friendly Netsha standing
 * at FRIEND. prepare builds the layout only once, tracked by a Built flag in level saved data:
 * marker pillars with lights from near the origin out to a walled exit enclosure around a twisted
 * exit block. arrival calls prepare first and then searches for a landing spot near the origin.
 * greet sends a set of chat lines to the player, throttled per player.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class VoidSanctuary {
    private static final BlockPos FRIEND = new BlockPos(-5, 64, 0);
    /**
     * Derived from a fixed name, so every respawned friend gets the same UUID.
     */
    private static final UUID FRIEND_ID = UUID.nameUUIDFromBytes("netsha_void_friend".getBytes(StandardCharsets.UTF_8));

    /**
     * Persisted under the name netsha_void_sanctuary; its only field is whether the layout has
     * been built.
     */
    static final class State extends SavedData {
        boolean built;

        static State load(CompoundTag t) {
            State s = new State();
            s.built = t.m_128471_("Built");
            return s;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag t) {
            t.m_128379_("Built", built);
            return t;
        }
    }

    /**
     * Puts x in 72..104 and z in 40..72, using the level seed and the seed shifted right 12 bits.
     * For example, seed 100 gives x = 72 + 1 = 73, and since 100 >>> 12 is 0, z = 40.
     */
    static BlockPos exit(ServerLevel l) {
        int x = 72 + Math.floorMod(l.m_7328_(), 33);
        int z = 40 + Math.floorMod(l.m_7328_() >>> 12, 33);
        return new BlockPos(x, 64, z);
    }

    static void prepare(ServerLevel l) {
        if (l == null) {
            return;
        }
        State s = l.m_8895_().m_164861_(State::load, State::new, "netsha_void_sanctuary");
        // Loads the chunk at FRIEND so the friend search below sees the entities stored there.
        l.m_46865_(FRIEND);
        if (!s.built) {
            BlockPos end = exit(l);
            // Places a marker every 12 blocks along x, with z interpolated toward the exit using
            // integer division. For an exit at (73, 64, 40), i = 12 gives z = 480 / 73 = 6. Each
            // pillar sits 3 blocks further along x, with a height that cycles 3, 4, 2 as i/12 mod
            // 3 goes 1, 2, 0, and a light goes at y 63 under the marker.
            for (int i = 12; i <= end.m_123341_(); i += 12) {
                int z = i * end.m_123343_() / end.m_123341_();
                for (int h = 0; h < 2 + i / 12 % 3; h++) {
                    l.m_7731_(new BlockPos(i + 3, 64 + h, z), VoidEnding.FLOOR.get().m_49966_(), 3);
                }
                l.m_7731_(new BlockPos(i, 63, z), WarContent.CITADEL_LUMEN.get().m_49966_(), 3);
            }
            for (int x = -4; x <= 4; x++) {
                for (int z = -4; z <= 4; z++) {
                    l.m_7731_(end.m_7918_(x, -1, z), VoidEnding.FLOOR.get().m_49966_(), 3);
                    // Builds 3-high walls on the border of the 9x9 floor but leaves a 3-wide
                    // opening where z is -4 and |x| is at most 1.
                    if ((Math.abs(x) == 4 || Math.abs(z) == 4) && (z != -4 || Math.abs(x) > 1)) {
                        for (int h = 0; h < 3; h++) {
                            l.m_7731_(end.m_7918_(x, h, z), VoidEnding.FLOOR.get().m_49966_(), 3);
                        }
                    }
                }
            }
            l.m_7731_(end, WarContent.TWISTED_EXIT.get().m_49966_(), 3);
            s.built = true;
            // Marking the data dirty saves the Built flag, so later calls skip building.
            s.m_77762_();
        }
        // A friendly Netsha is spawned again only when none is alive within 12 blocks of FRIEND,
        // so repeated calls do not stack copies. Its fixed UUID makes the level refuse the stored
        // copy when the chunk's entities load only after this search found none.
        if (l.m_6443_(NetshaEntity.class, new AABB(FRIEND).m_82400_(12),
                e -> e.m_6084_() && e.getPersistentData().m_128471_("VoidFriendly")).isEmpty()) {
            NetshaEntity n = (NetshaEntity) ((EntityType<?>) GeneratedMod.NETSHA.get()).m_20615_(l);
            if (n != null) {
                n.m_20084_(FRIEND_ID);
                n.makeFriendly(null, 1);
                n.getPersistentData().m_128379_("VoidFriendly", true);
                n.m_7678_(FRIEND.m_123341_() + .5, 64, FRIEND.m_123343_() + .5, -90, 0);
                n.m_21557_(true);
                n.m_20331_(true);
                n.m_6593_(ModText.component("Netsha · 终点的守望者"));
                l.m_7967_(n);
            }
        }
    }

    static Vec3 arrival(ServerLevel l, ServerPlayer p) {
        prepare(l);
        // Searches square rings of radius 0 to 8 outward from x, z = 0, so the first match is the
        // nearest by the larger of |x| and |z|. Within each column it checks heights 64 to 80.
        for (int r = 0; r <= 8; r++) {
            for (int x = -r; x <= r; x++) {
                for (int z = -r; z <= r; z++) {
                    if (Math.max(Math.abs(x), Math.abs(z)) != r) {
                        continue;
                    }
                    for (int y = 64; y <= 80; y++) {
                        BlockPos f = new BlockPos(x, y - 1, z);
                        l.m_46865_(f);
                        Vec3 v = new Vec3(x + .5, y, z + .5);
                        // A spot qualifies when the block below has a sturdy top face, the
                        // player's box moved there collides with nothing, and there is no fluid at
                        // the feet.
                        if (l.m_8055_(f).m_60783_(l, f, Direction.UP) && l.m_45756_(p,
                                p.m_20191_().m_82383_(v.m_82546_(p.m_20182_()))) && l.m_6425_(f.m_7494_()).m_76178_()) {
                            return v;
                        }
                    }
                }
            }
        }
        // Used when no spot qualifies, one block above the top of the searched range.
        return new Vec3(.5, 81, .5);
    }

    static void greet(ServerPlayer p) {
        long now = p.f_8924_.m_129783_().m_46467_();
        // A player who has never been greeted reads 0 here, so the first call always goes through.
        // After that the lines repeat at most once every 80 ticks.
        if (p.getPersistentData().m_128454_("VoidGreetingNext") > now) {
            return;
        }
        p.getPersistentData().m_128356_("VoidGreetingNext", now + 80);
        p.m_213846_(ModText.component("Netsha：这里是一切的终点。而你，永远也离不开这里。"));
        p.m_213846_(ModText.component("Netsha：无论你把复活点绑在哪里，死亡都会把你带回我身边。"));
        p.m_213846_(ModText.component("Netsha：还想走吗？沿着微光和断柱去找那块扭曲的石头吧。右键它，你可以暂时回到主世界。"));
        p.m_213846_(ModText.component(
                "你想起了那间旧小屋。它偶尔会出现在新世界的虚空东北方；西南方的断柱，则通向一扇等待十位密码的门。"));
    }

    private VoidSanctuary() {
    }
}
