/*
 * Runs the server side of the Stardust skill system over one Forge SimpleChannel that carries two
 * messages: ActionMessage brings client requests that are dispatched to skill casts, and
 * SyncMessage sends the player's whole skill state back to that player's client. Each skill keeps
 * its running state in the player's StardustData.data CompoundTag under "Stardust..." keys. Casts
 * write a start time, target UUIDs, positions and velocities there, and the public tick methods
 * read them back on each call, advance them and clear them when they finish. Cooldowns are an int
 * array that is stored back under "StardustCooldowns" after every change. Most state-changing
 * paths end with sync so the client copy stays current, and init must run before any message is
 * sent.
 */
package cn.ixvemex.generated.stardust;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Static-only holder for the channel, the two message records and every skill routine; the private
 * constructor keeps it from being instantiated.
 */
public final class Network
{
    /**
     * Used both as the advertised protocol version and as the accept test on each side, so client
     * and server must report exactly the same string; any change to a message layout needs a new
     * value here.
     */
    private static final String VERSION = "4";
    /**
     * Discriminator counter that is consumed in registration order, so ActionMessage gets 0 and
     * SyncMessage gets 1; both sides have to register in the same order for the ids to match.
     */
    private static int id;

    /**
     * Effects that both cleanse paths (releaseCleanse and autoCastCleanse) remove from their
     * target, one removal call per entry.
     */
    public static final MobEffect[] CLEANSE_EFFECTS = new MobEffect[]{
            MobEffects.f_19614_, MobEffects.f_19597_, MobEffects.f_19615_, MobEffects.f_19613_,
            MobEffects.f_19610_, MobEffects.f_19599_, MobEffects.f_216964_, MobEffects.f_19612_
    };

    /**
     * Channel id stardust:main; the version supplier and both accept predicates compare against
     * VERSION.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("stardust", "main"), () -> VERSION, VERSION::equals, VERSION::equals);

    private Network()
    {
    }

    /**
     * Call this once during setup, before sync or any client send; a second call would register
     * both types again under ids 2 and 3.
     */
    public static void init()
    {
        CHANNEL.registerMessage(id++, ActionMessage.class, ActionMessage::encode, ActionMessage::decode, ActionMessage::handle);
        CHANNEL.registerMessage(id++, SyncMessage.class, SyncMessage::encode, SyncMessage::decode, SyncMessage::handle);
    }

    /**
     * Builds a fresh snapshot with SyncMessage.from and sends it only to this player's connection.
     */
    public static void sync(ServerPlayer player)
    {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), SyncMessage.from(player));
    }

    /**
     * Client request: action picks the operation (0 to 12), value carries a skill index for learn,
     * master and equip, and slot picks one of the four equip slots. On the wire it is three ints,
     * 12 bytes, in field order.
     */
    public record ActionMessage(int action, int value, int slot)
    {
        /**
         * Reads in the same order that encode writes: action, value, slot.
         */
        public ActionMessage(FriendlyByteBuf buffer)
        {
            this(buffer.readInt(), buffer.readInt(), buffer.readInt());
        }

        public static void encode(ActionMessage message, FriendlyByteBuf buffer)
        {
            buffer.writeInt(message.action);
            buffer.writeInt(message.value);
            buffer.writeInt(message.slot);
        }

        public static ActionMessage decode(FriendlyByteBuf buffer)
        {
            return new ActionMessage(buffer);
        }

        /**
         * Queues the work so that it runs on the server thread rather than the network thread,
         * then dispatches on the action code. A message without a sender player is dropped, and
         * unknown codes fall through to the empty default.
         */
        public static void handle(ActionMessage message, Supplier<NetworkEvent.Context> supplier)
        {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() ->
            {
                ServerPlayer player = context.getSender();
                if (player == null)
                {
                    return;
                }
                switch (message.action)
                {
                    // Codes 0 to 2 go through the equip slot, so the skill that runs depends on
                    // what is stored in equipped[slot]; those paths sync on their own when they
                    // change state.
                    case 0 -> castEquipped(player, message.slot);
                    case 1 -> startEquippedCharge(player, message.slot);
                    case 2 -> releaseEquippedCharge(player, message.slot);
                    case 3 -> StardustData.learn(player, message.value);
                    case 4 -> StardustData.master(player, message.value);
                    case 5 -> StardustData.equip(player, message.value, message.slot);
                    case 6 -> StardustData.equip(player, -1, message.slot);
                    case 7 -> toggleShift(player);
                    // Unlike the slot path, this shortcut needs no equip slot: the player only has
                    // to be a mage with skill 9 learned.
                    case 8 -> { if (StardustData.isMage(player) && StardustData.learned(player)[9] != 0) castStarSpeed(player); }
                    case 9 -> StardustNebulaJump.requestJump(player);
                    case 10 -> StardustRingDodge.requestDodge(player);
                    case 11 -> StardustRingDodge.requestBoost(player);
                    case 12 -> StardustRingDodge.requestSlam(player);
                    default ->
                    {
                    }
                }
                // Resyncs after learn, master, equip, unequip, toggle, speed, jump, boost and
                // slam. Codes 0 to 2 and 10 are left to the called code.
                if ((message.action >= 3 && message.action <= 9) || message.action == 11 || message.action == 12)
                {
                    sync(player);
                }
            });
            // Marked as handled right away; the queued lambda runs later on the server thread.
            context.setPacketHandled(true);
        }
    }

    /**
     * Full snapshot of one player's stardust state. The per-skill arrays always travel as 22 ints
     * and equipped as 4, so the packet has a fixed size: 2 booleans, 98 ints and 1 long, for 402
     * bytes.
     */
    public record SyncMessage(boolean mage, int level, int xp, int points, int dust, int maxDust, int[] learned, int[] mastered, int[] proficiency, int[] equipped, int[] cooldowns, long chargeStart, int chargeSkill, boolean shiftActive)
    {
        /**
         * Reads fields in exactly the order encode writes them, with fixed lengths matching the
         * lengths writeArray pads or trims to.
         */
        public SyncMessage(FriendlyByteBuf buffer)
        {
            this(buffer.readBoolean(), buffer.readInt(), buffer.readInt(), buffer.readInt(),
                    buffer.readInt(), buffer.readInt(), readArray(buffer, 22),
                    readArray(buffer, 22), readArray(buffer, 22),
                    readArray(buffer, 4), readArray(buffer, 22),
                    buffer.readLong(), buffer.readInt(), buffer.readBoolean());
        }

        /**
         * Collects every field from StardustData for this player. The charge start and skill are
         * read straight from the tag, so a start of 0 on the client means no charge is running.
         */
        public static SyncMessage from(Player player)
        {
            return new SyncMessage(StardustData.isMage(player), StardustData.level(player), StardustData.experience(player),
                    StardustData.points(player), StardustData.dust(player), StardustData.maxDust(player),
                    StardustData.learned(player), StardustData.mastered(player), StardustData.proficiency(player),
                    StardustData.equipped(player), StardustData.cooldowns(player),
                    StardustData.data(player).m_128454_("StardustChargeStart"), StardustData.data(player).m_128451_("StardustChargeSkill"),
                    StardustData.shiftActive(player));
        }

        /**
         * Reads exactly length ints into a new array; the length comes from the caller, not from
         * the buffer.
         */
        private static int[] readArray(FriendlyByteBuf buffer, int length)
        {
            int[] values = new int[length];
            for (int i = 0; i < values.length; i++)
            {
                values[i] = buffer.readInt();
            }
            return values;
        }

        /**
         * Always writes exactly length ints, padding a short array with zeros and dropping extra
         * entries. For example, a 3-entry equipped array with length 4 writes its three values and
         * then a 0, which keeps the reader aligned.
         */
        private static void writeArray(FriendlyByteBuf buffer, int[] values, int length)
        {
            for (int i = 0; i < length; i++)
            {
                buffer.writeInt(i < values.length ? values[i] : 0);
            }
        }

        public static void encode(SyncMessage message, FriendlyByteBuf buffer)
        {
            buffer.writeBoolean(message.mage);
            buffer.writeInt(message.level);
            buffer.writeInt(message.xp);
            buffer.writeInt(message.points);
            buffer.writeInt(message.dust);
            buffer.writeInt(message.maxDust);
            writeArray(buffer, message.learned, 22);
            writeArray(buffer, message.mastered, 22);
            writeArray(buffer, message.proficiency, 22);
            writeArray(buffer, message.equipped, 4);
            writeArray(buffer, message.cooldowns, 22);
            buffer.writeLong(message.chargeStart);
            buffer.writeInt(message.chargeSkill);
            buffer.writeBoolean(message.shiftActive);
        }

        public static SyncMessage decode(FriendlyByteBuf buffer)
        {
            return new SyncMessage(buffer);
        }

        /**
         * Hands the snapshot to ClientEvents.acceptSync only when running on the client dist, and
         * does so on the queued main-thread task.
         */
        public static void handle(SyncMessage message, Supplier<NetworkEvent.Context> supplier)
        {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientEvents.acceptSync(message)));
            context.setPacketHandled(true);
        }
    }

    /**
     * Runs whatever skill is equipped in the given slot. Equip entries store the skill index plus
     * one, so 0 means an empty slot and becomes -1, which is rejected. For example, equipped[2] =
     * 5 gives skill 4, which starts a charge. Skills that are learned but have no branch here do
     * nothing.
     */
    private static void castEquipped(ServerPlayer player, int slot)
    {
        if (!StardustData.isMage(player) || slot < 0 || slot >= 4)
        {
            return;
        }
        // While StarBondThreadItem reports itself active on the player, all three slot paths
        // (cast, charge start and charge release) are blocked.
        if (StarBondThreadItem.isActiveOnPlayer(player))
        {
            return;
        }
        // Subtracting 1 undoes the stored plus-one offset, and the following check keeps the index
        // inside the 22 skill entries and requires the skill to be learned.
        int skill = StardustData.equipped(player)[slot] - 1;
        if (skill < 0 || skill >= 22 || StardustData.learned(player)[skill] == 0)
        {
            return;
        }
        if (skill == 0)
        {
            castStarshot(player);
        }
        else if (skill == 4 || skill == 8 || skill == 6 || skill == 19)
        {
            startCharge(player, skill);
        }
        else if (skill == 11)
        {
            toggleShift(player);
        }
        else if (skill == 9)
        {
            castStarSpeed(player);
        }
        else if (skill == 2)
        {
            castTracer(player);
        }
        else if (skill == 13)
        {
            castStarWave(player);
        }
        else if (skill == 15)
        {
            castStarBlessing(player);
        }
        else if (skill == 17)
        {
            startStarShift(player);
        }
    }

    /**
     * Press half of a held slot: starts the charge for skills 4, 6, 8 and 19, or begins the pull
     * of skill 17. Any other slot content is ignored.
     */
    private static void startEquippedCharge(ServerPlayer player, int slot)
    {
        if (!StardustData.isMage(player) || slot < 0 || slot >= 4)
        {
            return;
        }
        if (StarBondThreadItem.isActiveOnPlayer(player))
        {
            return;
        }
        int skill = StardustData.equipped(player)[slot] - 1;
        if (skill == 4 || skill == 8 || skill == 6 || skill == 19)
        {
            startCharge(player, skill);
        }
        else if (skill == 17)
        {
            startStarShift(player);
        }
    }

    /**
     * Release half of a held slot, mirroring startEquippedCharge: the charged skills go to
     * releaseCharge, and skill 17 throws the held target.
     */
    private static void releaseEquippedCharge(ServerPlayer player, int slot)
    {
        if (!StardustData.isMage(player) || slot < 0 || slot >= 4)
        {
            return;
        }
        if (StarBondThreadItem.isActiveOnPlayer(player))
        {
            return;
        }
        int skill = StardustData.equipped(player)[slot] - 1;
        if (skill == 4 || skill == 8 || skill == 6 || skill == 19)
        {
            releaseCharge(player);
        }
        else if (skill == 17)
        {
            releaseStarShift(player);
        }
    }

    /**
     * Flips the dust guard flag that redirectProjectiles reads. It needs skill 11 learned and
     * tells the player which state is now active.
     */
    private static void toggleShift(ServerPlayer player)
    {
        if (StardustData.learned(player)[11] == 0)
        {
            return;
        }
        boolean active = !StardustData.shiftActive(player);
        StardustData.setShiftActive(player, active);
        player.m_5661_(Component.m_237115_(active ? "msg.stardust.dust_guard_on" : "msg.stardust.dust_guard_off"), true);
    }

    /**
     * Starts a charge for skill 4, 6, 8 or 19. Skill 4 refuses to start without a target within 24
     * blocks. The cost is 4 or 5 for skill 4 (4 when mastered), 10 for 6, 1 for 19 and 7 for
     * anything else, which here is skill 8.
     */
    private static void startCharge(ServerPlayer player, int skill)
    {
        if (skill == 4 && target(player, 24) == null)
        {
            return;
        }
        int cost = skill == 4 ? StardustData.mastered(player)[4] != 0 ? 4 : 5 : skill == 6 ? 10 : skill == 19 ? 1 : 7;
        // Skill 19 also checks its cooldown, whether a barrage is already running, and that at
        // least 1 dust is held, before the charge is attempted.
        if (skill == 19)
        {
            int[] cds = StardustData.cooldowns(player);
            if (cds[skill] > 0 || StardustData.thousandStarshotActive(player)
                    || StardustData.dust(player) < 1)
            {
                return;
            }
        }
        if (StardustData.startCharge(player, skill, cost))
        {
            // Seeds the barrage: phase 3, a triangle, with vertex 0 and the phase start set to
            // now, so tickThousandStarshot fires the first vertex on its next call. The slow level
            // starts at 3 to match.
            if (skill == 19)
            {
                CompoundTag tag = StardustData.data(player);
                tag.m_128405_("StardustThousandStarshotPhase", 3);
                tag.m_128405_("StardustThousandStarshotVertex", 0);
                tag.m_128356_("StardustThousandStarshotPhaseStart", player.m_9236_().m_46467_());
                tag.m_128356_("StardustThousandStarshotNextTick", player.m_9236_().m_46467_());
                StardustData.setThousandStarshotSlow(player, 3);
            }
            player.m_5661_(Component.m_237110_("msg.stardust.constructing", Component.m_237115_("skill.stardust.name." + skill)), true);
            sync(player);
        }
    }

    /**
     * Grabs the entity within 8 blocks along the look direction and holds it in front of the
     * player. Bosses are refused. It needs the cooldown clear, no pull already running and at
     * least 1 dust, but it spends nothing up front; dust drains per tick in tickStarShift.
     */
    private static void startStarShift(ServerPlayer player)
    {
        int skill = 17;
        int[] cds = StardustData.cooldowns(player);
        if (cds[skill] > 0 || StardustData.starShiftActive(player) || StardustData.dust(player) < 1)
        {
            return;
        }
        LivingEntity target = target(player, 8);
        if (target == null)
        {
            player.m_5661_(Component.m_237115_("msg.stardust.shift_no_target"), true);
            return;
        }
        if (isBossMob(target))
        {
            player.m_5661_(Component.m_237115_("msg.stardust.shift_boss"), true);
            return;
        }
        Vec3 playerEye = player.m_146892_();
        // The hold distance is the current eye-to-eye distance with a floor of 1.5, so an adjacent
        // target is not pulled into the player.
        double distance = Math.max(1.5D, playerEye.m_82554_(target.m_146892_()));
        CompoundTag tag = StardustData.data(player);
        // Start is set one tick ahead, so a tickStarShift call in this same tick sees elapsed -1
        // and does not drain.
        tag.m_128356_("StardustStarShiftStart", player.m_9236_().m_46467_() + 1L);
        tag.m_128359_("StardustStarShiftTarget", target.m_20148_().toString());
        tag.m_128347_("StardustStarShiftDistance", distance);
        StardustData.setStarShiftSlow(player, true);
        boolean mastered = StardustData.mastered(player)[skill] != 0;
        // The cooldown (300, or 240 when mastered) starts at the pull rather than at the throw,
        // and the array is stored back under StardustCooldowns.
        cds[skill] = mastered ? 240 : 300;
        tag.m_128385_("StardustCooldowns", cds);
        StardustData.improve(player, skill, 1);
        player.m_5496_(SoundEvents.f_11736_, 0.8F, mastered ? 1.6F : 1.35F);
        sync(player);
    }

    /**
     * Keeps a pulled target in front of the player on each call while StardustStarShiftStart is
     * non-zero. The target is looked up again by UUID every time; an unparsable UUID string is
     * treated like a missing entity. The pull ends if the target is gone, dead or is the player.
     */
    public static void tickStarShift(ServerPlayer player)
    {
        CompoundTag tag = StardustData.data(player);
        long start = tag.m_128454_("StardustStarShiftStart");
        if (start == 0L)
        {
            return;
        }
        ServerLevel level = (ServerLevel) player.m_9236_();
        LivingEntity target = null;
        try
        {
            target = level.m_8791_(UUID.fromString(tag.m_128461_("StardustStarShiftTarget"))) instanceof LivingEntity living ? living : null;
        }
        catch (IllegalArgumentException ignored)
        {
        }
        if (target == null || !target.m_6084_() || target == player)
        {
            StardustData.clearStarShift(player);
            sync(player);
            return;
        }

        long elapsed = player.m_9236_().m_46467_() - start;
        boolean mastered = StardustData.mastered(player)[17] != 0;
        int drainInterval = mastered ? 5 : 4;
        // Drains 1 dust every 4 ticks, or every 5 when mastered. For example, unmastered at
        // elapsed 4, 8, 12 and so on, which is 5 dust per 20 ticks. The pull ends when a payment
        // fails or leaves the player at 0 dust.
        if (elapsed > 0L && elapsed % drainInterval == 0L)
        {
            if (!StardustData.spendSkill(player, 1) || StardustData.dust(player) <= 0)
            {
                StardustData.clearStarShift(player);
                player.m_5661_(Component.m_237115_("msg.stardust.shift_no_dust"), true);
                sync(player);
                return;
            }
        }
        // The wanted point is eye + look × distance. The target is moved so its mid-height lands
        // there and its velocity is zeroed. For example, with the eye at (0,65,0), look +x and
        // distance 3, the wanted point is (3,65,0); a target centred at (5,64.9,0) is moved by
        // (-2,0.1,0).
        Vec3 direction = player.m_20252_(1.0F).m_82541_();
        double distance = Math.max(1.5D, tag.m_128459_("StardustStarShiftDistance"));
        Vec3 desiredCenter = player.m_146892_().m_82549_(direction.m_82490_(distance));
        Vec3 targetCenter = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
        Vec3 offset = desiredCenter.m_82546_(targetCenter);
        target.m_6478_(MoverType.SELF, offset);
        target.m_20256_(Vec3.f_82478_);
        target.f_19812_ = true;
        target.f_19864_ = true;
        StardustGlow.applySkillGlow(player, target, 40);
        // Random particle in a disc of radius 1.5 around the hold point; the sqrt spreads the
        // points evenly over the disc area, and the height varies by ±0.75.
        double angle = player.m_217043_().m_188500_() * Math.PI * 2.0D;
        double radius = Math.sqrt(player.m_217043_().m_188500_()) * 1.5D;
        double height = (player.m_217043_().m_188500_() - 0.5D) * 1.5D;
        level.m_8767_(ParticleTypes.f_123810_, desiredCenter.f_82479_ + Math.cos(angle) * radius, desiredCenter.f_82480_ + height,
                desiredCenter.f_82481_ + Math.sin(angle) * radius, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    /**
     * Throws the pulled target. The pull state is cleared first, so the hold ends even when the
     * throw cannot happen. A throw needs a living target and at least 15 dust, or 12 when
     * mastered.
     */
    private static void releaseStarShift(ServerPlayer player)
    {
        CompoundTag tag = StardustData.data(player);
        if (!StardustData.starShiftActive(player))
        {
            return;
        }
        LivingEntity target = null;
        try
        {
            target = player.m_9236_() instanceof ServerLevel level
                    && level.m_8791_(UUID.fromString(tag.m_128461_("StardustStarShiftTarget"))) instanceof LivingEntity living ? living : null;
        }
        catch (IllegalArgumentException ignored)
        {
        }
        StardustData.clearStarShift(player);
        boolean mastered = StardustData.mastered(player)[17] != 0;
        int throwCost = mastered ? 12 : 15;
        if (target == null || !target.m_6084_() || StardustData.dust(player) < throwCost)
        {
            sync(player);
            return;
        }
        if (!StardustData.spendSkill(player, throwCost))
        {
            sync(player);
            return;
        }
        Vec3 direction = player.m_20252_(1.0F).m_82541_();
        double knockbackResistance = target.m_21133_(Attributes.f_22278_);
        // Power is 1 − 0.2 × the target's f_22278_ attribute, clamped to the range 0.2 to 1. For
        // example, a value of 0.5 gives 0.9, which gives an impulse of 2.115 along the look plus
        // 0.315 upward; the floor of 0.2 is reached at an attribute value of 4.
        double throwPower = Mth.m_14008_(1.0D - knockbackResistance * 0.2D, 0.2D, 1.0D);
        Vec3 impulse = direction.m_82490_(2.35D * throwPower).m_82520_(0.0D, 0.35D * throwPower, 0.0D);
        target.m_20256_(impulse);
        target.f_19812_ = true;
        target.f_19864_ = true;
        ServerLevel level = (ServerLevel) player.m_9236_();
        Vec3 origin = target.m_146892_();
        // Draws 48 particles along 2.5 blocks from the target's eye in the throw direction, about
        // 0.052 blocks apart.
        for (int i = 0; i < 48; i++)
        {
            double progress = i / 48.0D;
            Vec3 point = origin.m_82549_(direction.m_82490_(progress * 2.5D));
            level.m_8767_(ParticleTypes.f_123810_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.12D, 0.12D, 0.12D, 0.04D);
        }
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11923_, SoundSource.PLAYERS, 1.0F, mastered ? 1.15F : 1.0F);
        sync(player);
    }

    /**
     * Launches a ground wave that tickStarWave then advances. The checks short-circuit, so dust
     * (15, or 12 when mastered) is spent only when the cooldown is clear and no wave is running.
     * The cooldown is 160 whether or not the skill is mastered.
     */
    private static void castStarWave(ServerPlayer player)
    {
        int skill = 13;
        int[] cds = StardustData.cooldowns(player);
        boolean mastered = StardustData.mastered(player)[skill] != 0;
        int cost = mastered ? 12 : 15;
        if (cds[skill] > 0 || StardustData.starWaveActive(player) || !StardustData.spendSkill(player, cost))
        {
            return;
        }
        cds[skill] = 80 * 2;
        StardustData.data(player).m_128385_("StardustCooldowns", cds);
        Vec3 direction = player.m_20252_(1.0F);
        // Clamps the look direction's vertical part to at least -0.12 and renormalises it, so a
        // wave cast while looking down still travels mostly outward.
        direction = new Vec3(direction.f_82479_, Math.max(-0.12D, direction.f_82480_), direction.f_82481_).m_82541_();
        Vec3 origin = player.m_146892_().m_82549_(direction.m_82490_(0.8D));
        CompoundTag tag = StardustData.data(player);
        tag.m_128356_("StardustStarWaveStart", player.m_9236_().m_46467_() + 1L);
        tag.m_128347_("StardustStarWaveX", origin.f_82479_);
        // The stored Y sits 1.2 below the launch point, near foot level. The vertical speed starts
        // at 0.36, and the first bounce is 0.48.
        tag.m_128347_("StardustStarWaveY", origin.f_82480_ - 1.2D);
        tag.m_128347_("StardustStarWaveZ", origin.f_82481_);
        tag.m_128347_("StardustStarWaveDx", direction.f_82479_);
        tag.m_128347_("StardustStarWaveDy", direction.f_82480_);
        tag.m_128347_("StardustStarWaveDz", direction.f_82481_);
        tag.m_128347_("StardustStarWaveVy", 0.36D);
        tag.m_128347_("StardustStarWaveBounceVy", 0.48D);
        tag.m_128379_("StardustStarWaveColliding", false);
        // An empty hit list, so each entity can be hit once by this new wave.
        tag.m_128365_("StardustStarWaveHits", new ListTag());
        StardustData.improve(player, skill, 1);
        player.m_5496_(SoundEvents.f_11739_, 1.0F, mastered ? 0.8F : 0.65F);
        ServerLevel level = (ServerLevel) player.m_9236_();
        level.m_8767_(ParticleTypes.f_123759_, origin.f_82479_, origin.f_82480_ - 0.5D, origin.f_82481_, 18, 0.4D, 0.3D, 0.4D, 0.12D);
        sync(player);
    }

    public static void castStarSpeed(ServerPlayer player)
    {
        castStarSpeed(player, false);
    }

    /**
     * Costs 5 dust. Without the f_19596_ effect, it applies that effect for 600 ticks (amplifier 1
     * when mastered). With the effect already on, it adds a dash instead.
     */
    public static void castStarSpeed(ServerPlayer player, boolean halfCooldown)
    {
        int[] cds = StardustData.cooldowns(player);
        if (cds[9] > 0 || !StardustData.spendSkill(player, 5))
        {
            return;
        }
        boolean mastered = StardustData.mastered(player)[9] != 0;
        boolean hasSpeed = player.m_21023_(MobEffects.f_19596_);
        // The base cooldown is 50 only when the effect is already on and the skill is mastered,
        // and 100 otherwise. halfCooldown halves it through integer math: 100 × 2 / 2 = 100, and
        // 100 × 1 / 2 = 50.
        int baseCooldown = hasSpeed && mastered ? 50 : 100;
        cds[9] = baseCooldown * (halfCooldown ? 1 : 2) / 2;
        StardustData.data(player).m_128385_("StardustCooldowns", cds);
        if (!hasSpeed)
        {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 600, mastered ? 1 : 0, false, false, true));
        }
        else
        {
            // The dash adds 1.15 along the look plus 0.2 upward to the current motion, then sends
            // a motion packet so the player's own client gets the new velocity.
            Vec3 impulse = player.m_20252_(1.0F).m_82490_(1.15D);
            Vec3 current = player.m_20184_();
            Vec3 motion = new Vec3(impulse.f_82479_, impulse.f_82480_ + 0.2D, impulse.f_82481_);
            player.m_20256_(current.m_82549_(motion));
            player.f_19812_ = true;
            player.f_19864_ = true;
            player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
        }
        ServerLevel level = (ServerLevel) player.m_9236_();
        level.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20227_(0.8D), player.m_20189_(), 18, 0.45D, 0.55D, 0.45D, 0.08D);
        player.m_5496_(SoundEvents.f_11739_, 0.9F, mastered ? 1.7F : 1.4F);
        StardustData.improve(player, 9, 1);
        sync(player);
    }

    /**
     * Advances a wave for 20 ticks after its start. After that the wave is only cleared once the
     * bounce chime has finished, so tickStarWaveSounds can still play its notes. The horizontal
     * reach is 1 + 0.95 × elapsed: 1 at elapsed 0 and 19.05 at elapsed 19.
     */
    public static void tickStarWave(ServerPlayer player)
    {
        CompoundTag tag = StardustData.data(player);
        long start = tag.m_128454_("StardustStarWaveStart");
        if (start == 0L)
        {
            return;
        }
        long elapsed = player.m_9236_().m_46467_() - start;
        ServerLevel level = (ServerLevel) player.m_9236_();
        tickStarWaveSounds(player, level, tag);
        if (elapsed >= 20L)
        {
            if (!tag.m_128471_("StardustStarWaveSoundPending"))
            {
                StardustData.clearStarWave(player);
            }
            return;
        }
        Vec3 origin = new Vec3(tag.m_128459_("StardustStarWaveX"), tag.m_128459_("StardustStarWaveY"), tag.m_128459_("StardustStarWaveZ"));
        Vec3 direction = new Vec3(tag.m_128459_("StardustStarWaveDx"), tag.m_128459_("StardustStarWaveDy"), tag.m_128459_("StardustStarWaveDz"));
        double distance = 1.0D + elapsed * 0.95D;
        double currentY = tag.m_128459_("StardustStarWaveY");
        Vec3 center = new Vec3(origin.f_82479_ + direction.f_82479_ * distance, currentY, origin.f_82481_ + direction.f_82481_ * distance);
        double verticalVelocity = tag.m_128459_("StardustStarWaveVy");
        // Y is integrated on its own: the stored vertical speed is added, and the box that tests
        // for blocks sits at the next Y, 3 wide and about 2 tall.
        double nextY = currentY + verticalVelocity;
        AABB waveBox = new AABB(center.f_82479_ - 1.5D, nextY - 0.15D, center.f_82481_ - 1.5D, center.f_82479_ + 1.5D, nextY + 1.9D, center.f_82481_ + 1.5D);
        boolean collided = level.m_186434_(player, waveBox).iterator().hasNext();
        boolean wasColliding = tag.m_128471_("StardustStarWaveColliding");
        // Bounces only on the first tick of contact, because the previous tick's colliding flag
        // stops repeated bounces while the wave stays in contact. Each bounce is 0.8 times the one
        // before: 0.48, 0.384, 0.307. Each bounce also queues a three-note chime at the wave's
        // centre.
        if (collided && !wasColliding)
        {
            double bounceVelocity = tag.m_128459_("StardustStarWaveBounceVy");
            if (bounceVelocity <= 0.0D)
            {
                bounceVelocity = 0.48D;
            }
            verticalVelocity = bounceVelocity;
            tag.m_128347_("StardustStarWaveBounceVy", bounceVelocity * 0.80D);
            tag.m_128379_("StardustStarWaveSoundPending", true);
            tag.m_128347_("StardustStarWaveSoundX", center.f_82479_);
            tag.m_128347_("StardustStarWaveSoundY", center.f_82480_);
            tag.m_128347_("StardustStarWaveSoundZ", center.f_82481_);
            tag.m_128356_("StardustStarWaveSoundNextTick", player.m_9236_().m_46467_() + 1L);
            tag.m_128405_("StardustStarWaveSoundIndex", 0);
            nextY = center.f_82480_ + verticalVelocity;
        }
        else
        {
            // Without a bounce the vertical speed falls by 0.28 per tick. For example, 0.36
            // becomes 0.08 and then -0.2.
            verticalVelocity -= 0.28D;
            nextY = center.f_82480_ + verticalVelocity;
        }
        tag.m_128379_("StardustStarWaveColliding", collided);
        tag.m_128347_("StardustStarWaveY", nextY);
        tag.m_128347_("StardustStarWaveVy", verticalVelocity);
        center = new Vec3(center.f_82479_, nextY, center.f_82481_);
        // Horizontal unit vector perpendicular to the travel direction, used to spread the wave
        // crest sideways.
        Vec3 side = new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_).m_82541_();
        ListTag hits = tag.m_128437_("StardustStarWaveHits", 8);
        // A 7 × 4 grid of 28 crest points, spread 0.42 apart sideways (±1.26) and rising in steps
        // of 0.28 with a small sine ripple that moves with elapsed.
        for (int row = -3; row <= 3; row++)
        {
            double sideOffset = row * 0.42D;
            for (int height = 0; height <= 3; height++)
            {
                double rise = height * 0.28D + Math.sin((elapsed + row + height) * 0.55D) * 0.12D;
                Vec3 point = center.m_82549_(side.m_82490_(sideOffset)).m_82520_(0.0D, rise, 0.0D);
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, Blocks.f_152490_.m_49966_()), point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.03D, 0.04D, 0.03D, 0.01D);
                // A second particle type on alternating grid cells; the pattern shifts each tick
                // because elapsed is part of the parity.
                if ((row + height + elapsed) % 2L == 0L)
                {
                    level.m_8767_(ParticleTypes.f_123810_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                }
            }
        }
        // Candidates come from a 3.3-wide box and must also lie within a squared distance of 3.6
        // (about 1.9 blocks) of the wave centre.
        AABB hitArea = new AABB(center.f_82479_ - 1.65D, center.f_82480_ - 0.5D, center.f_82481_ - 1.65D, center.f_82479_ + 1.65D, center.f_82480_ + 2.0D, center.f_82481_ + 1.65D);
        Vec3 hitCenter = center;
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, hitArea, nearby -> nearby != player && nearby.m_6084_()
                && nearby.m_20238_(hitCenter) <= 3.6D))
        {
            String uuid = entity.m_20148_().toString();
            boolean alreadyHit = false;
            // Hits are kept as UUID strings in the tag, so each entity takes damage at most once
            // per wave, even across many ticks.
            for (int i = 0; i < hits.size(); i++)
            {
                if (uuid.equals(hits.m_128778_(i)))
                {
                    alreadyHit = true;
                    break;
                }
            }
            if (!alreadyHit)
            {
                hits.add(StringTag.m_129297_(uuid));
                // The f_19619_ state is read before the damage is applied and passed to
                // applyResonanceDamage. The damage is 8, or 10 when mastered, followed by a
                // knockback of strength 2 along the negated wave direction and a 0.65 upward pop.
                boolean resonance = entity.m_21023_(MobEffects.f_19619_);
                StardustData.hurtWithoutMeleeInterference(entity, player.m_9236_().m_269111_().m_269075_(player), StardustData.mastered(player)[13] != 0 ? 10.0F : 8.0F);
                StardustData.applyResonanceDamage(player, entity, resonance);
                entity.m_147240_(2.0D, -direction.f_82479_, -direction.f_82481_);
                entity.m_20256_(entity.m_20184_().m_82520_(0.0D, 0.65D, 0.0D));
                entity.f_19864_ = true;
                StardustGlow.applySkillGlow(player, entity, 80);
                level.m_8767_(ParticleTypes.f_123813_, entity.m_20185_(), entity.m_20227_(0.6D), entity.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }
        // Writes the hit list back so the next tick sees this tick's hits.
        tag.m_128365_("StardustStarWaveHits", hits);
    }

    private static void castStarBlessing(ServerPlayer player)
    {
        castStarBlessing(player, null, false);
    }

    public static void castStarBlessing(ServerPlayer player, LivingEntity forcedTarget)
    {
        castStarBlessing(player, forcedTarget, false);
    }

    /**
     * Costs 18 dust and needs the cooldown clear and no blessing running. The target is the forced
     * one if given, otherwise the entity within 8 blocks along the look, otherwise the player. A
     * healing orb starts 0.65 ahead of the eye with zero velocity.
     */
    public static void castStarBlessing(ServerPlayer player, LivingEntity forcedTarget, boolean halfCooldown)
    {
        int skill = 15;
        int[] cds = StardustData.cooldowns(player);
        boolean mastered = StardustData.mastered(player)[skill] != 0;
        if (cds[skill] > 0 || StardustData.starBlessingActive(player) || !StardustData.spendSkill(player, 18))
        {
            return;
        }
        LivingEntity target = forcedTarget != null ? forcedTarget : target(player, 8.0D);
        if (target == null)
        {
            target = player;
        }
        CompoundTag tag = StardustData.data(player);
        tag.m_128356_("StardustStarBlessingStart", player.m_9236_().m_46467_() + 1L);
        tag.m_128359_("StardustStarBlessingTarget", target.m_20148_().toString());
        Vec3 start = player.m_146892_().m_82549_(player.m_20252_(1.0F).m_82490_(0.65D));
        tag.m_128347_("StardustStarBlessingX", start.f_82479_);
        tag.m_128347_("StardustStarBlessingY", start.f_82480_);
        tag.m_128347_("StardustStarBlessingZ", start.f_82481_);
        tag.m_128347_("StardustStarBlessingVx", 0.0D);
        tag.m_128347_("StardustStarBlessingVy", 0.0D);
        tag.m_128347_("StardustStarBlessingVz", 0.0D);
        // The full cooldown is 600, or 500 when mastered; with halfCooldown it is 300 or 250.
        cds[skill] = (mastered ? 250 * 2 : 300 * 2) * (halfCooldown ? 1 : 2) / 2;
        tag.m_128385_("StardustCooldowns", cds);
        StardustData.improve(player, skill, 2);
        ServerLevel level = (ServerLevel) player.m_9236_();
        level.m_8767_(ParticleTypes.f_123810_, start.f_82479_, start.f_82480_, start.f_82481_, 22, 0.18D, 0.18D, 0.18D, 0.03D);
        player.m_5496_(SoundEvents.f_11736_, 1.0F, mastered ? 1.5F : 1.25F);
        sync(player);
    }

    /**
     * Moves the blessing orb toward its target on each call and heals on a 60-tick rhythm. The
     * blessing lasts 600 ticks, or 800 when mastered, after which it is cleared with a puff at the
     * orb's last position. A missing or dead target falls back to the player instead of ending the
     * blessing.
     */
    public static void tickStarBlessing(ServerPlayer player)
    {
        CompoundTag tag = StardustData.data(player);
        long start = tag.m_128454_("StardustStarBlessingStart");
        if (start == 0L)
        {
            return;
        }
        long elapsed = player.m_9236_().m_46467_() - start;
        boolean mastered = StardustData.mastered(player)[15] != 0;
        long duration = mastered ? 800L : 600L;
        if (elapsed >= duration)
        {
            double x = tag.m_128459_("StardustStarBlessingX");
            double y = tag.m_128459_("StardustStarBlessingY");
            double z = tag.m_128459_("StardustStarBlessingZ");
            StardustData.clearStarBlessing(player);
            ServerLevel level = (ServerLevel) player.m_9236_();
            level.m_8767_(ParticleTypes.f_123759_, x, y, z, 12, 0.2D, 0.2D, 0.2D, 0.02D);
            return;
        }
        ServerLevel level = (ServerLevel) player.m_9236_();
        LivingEntity target = null;
        try
        {
            target = level.m_8791_(UUID.fromString(tag.m_128461_("StardustStarBlessingTarget"))) instanceof LivingEntity living ? living : null;
        }
        catch (IllegalArgumentException ignored)
        {
        }
        if (target == null || !target.m_6084_())
        {
            target = player;
        }

        Vec3 position = new Vec3(tag.m_128459_("StardustStarBlessingX"), tag.m_128459_("StardustStarBlessingY"), tag.m_128459_("StardustStarBlessingZ"));
        Vec3 velocity = new Vec3(tag.m_128459_("StardustStarBlessingVx"), tag.m_128459_("StardustStarBlessingVy"), tag.m_128459_("StardustStarBlessingVz"));
        Vec3 desired = target.m_146892_().m_82520_(0.0D, 0.35D, 0.0D).m_82546_(position);
        double distance = desired.m_82553_();
        // Beyond 3 blocks the orb steers toward a point 0.35 above the target's eye, gaining 0.18
        // per tick, damped by 0.99 and capped at 0.48. Starting from rest on a straight line, the
        // speed goes 0.178, 0.355, then 0.529, which is capped to 0.48.
        if (distance > 3.0D)
        {
            velocity = velocity.m_82549_(desired.m_82541_().m_82490_(0.18D));
            velocity = velocity.m_82490_(0.99D);
            double speed = velocity.m_82553_();
            if (speed > 0.48D)
            {
                velocity = velocity.m_82541_().m_82490_(0.48D);
            }
        }
        else
        {
            // Within 3 blocks the orb coasts down by 0.9 per tick with a 0.02 nudge, and the nudge
            // stops within 0.04 of the point so the orb settles instead of jittering.
            velocity = velocity.m_82490_(0.90D);
            if (distance > 0.04D)
            {
                velocity = velocity.m_82549_(desired.m_82541_().m_82490_(0.02D));
            }
        }
        position = position.m_82549_(velocity);
        tag.m_128347_("StardustStarBlessingX", position.f_82479_);
        tag.m_128347_("StardustStarBlessingY", position.f_82480_);
        tag.m_128347_("StardustStarBlessingZ", position.f_82481_);
        tag.m_128347_("StardustStarBlessingVx", velocity.f_82479_);
        tag.m_128347_("StardustStarBlessingVy", velocity.f_82480_);
        tag.m_128347_("StardustStarBlessingVz", velocity.f_82481_);

        if (elapsed % 2L == 0L)
        {
            level.m_8767_(ParticleTypes.f_123810_, position.f_82479_, position.f_82480_, position.f_82481_, 1, 0.05D, 0.05D, 0.05D, 0.008D);
        }
        double distanceToTarget = position.m_82554_(target.m_146892_().m_82520_(0.0D, 0.35D, 0.0D));
        // A pulse happens every 60 ticks while the orb is within 3 blocks. It heals 4 if the
        // target is hurt, and otherwise gives the effect f_19617_ for 60 ticks. Because the
        // blessing ends at the duration, there are at most 9 pulses (60 to 540), or 13 when
        // mastered (60 to 780).
        if (elapsed > 0L && elapsed % 60L == 0L && distanceToTarget <= 3.0D)
        {
            level.m_8767_(ParticleTypes.f_123748_, target.m_20185_(), target.m_20227_(1.0D), target.m_20189_(), 6, 0.35D, 0.5D, 0.35D, 0.03D);
            if (target.m_21223_() < target.m_21233_())
            {
                target.m_5634_(4.0F);
            }
            else
            {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 60, 0, false, true, true));
            }
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_12211_.m_203334_(), SoundSource.PLAYERS, 1.0F, 1.0F);
        }
    }

    /**
     * Plays the queued three-note chime one note per tick, at indexes 0, 1 and 2. The pitch is
     * 2^(index/12): 1.0, about 1.059 and about 1.122. Nothing plays until the level time reaches
     * StardustStarWaveSoundNextTick, and a new bounce restarts the chime at index 0.
     */
    private static void tickStarWaveSounds(ServerPlayer player, ServerLevel level, CompoundTag tag)
    {
        if (!tag.m_128471_("StardustStarWaveSoundPending") || player.m_9236_().m_46467_() < tag.m_128454_("StardustStarWaveSoundNextTick"))
        {
            return;
        }
        int index = tag.m_128451_("StardustStarWaveSoundIndex");
        double x = tag.m_128459_("StardustStarWaveSoundX");
        double y = tag.m_128459_("StardustStarWaveSoundY");
        double z = tag.m_128459_("StardustStarWaveSoundZ");
        float pitch = (float) Math.pow(2.0D, index / 12.0D);
        level.m_5594_(null, BlockPos.m_274561_(x, y, z), SoundEvents.f_12211_.m_203334_(), SoundSource.PLAYERS, 1.0F, pitch);
        if (index >= 2)
        {
            tag.m_128379_("StardustStarWaveSoundPending", false);
        }
        else
        {
            tag.m_128405_("StardustStarWaveSoundIndex", index + 1);
            tag.m_128356_("StardustStarWaveSoundNextTick", player.m_9236_().m_46467_() + 1L);
        }
    }

    /**
     * Keeps the tracer light alive while the stored end time is in the future and removes it once
     * that time is reached. An end time of 0 means no tracer exists.
     */
    public static void tickTracer(ServerPlayer player)
    {
        long until = StardustData.data(player).m_128454_("StardustTracerLightUntil");
        if (until == 0L)
        {
            return;
        }
        if (player.m_9236_().m_46467_() >= until)
        {
            removeTracerLight(player);
            return;
        }
        ServerLevel level = (ServerLevel) player.m_9236_();
        double x = StardustData.data(player).m_128451_("StardustTracerLightX") + 0.5D;
        double y = StardustData.data(player).m_128451_("StardustTracerLightY") + 0.55D;
        double z = StardustData.data(player).m_128451_("StardustTracerLightZ") + 0.5D;
        level.m_8767_(ParticleTypes.f_123810_, x, y, z, 2, 0.18D, 0.3D, 0.18D, 0.015D);
        // Every 20 player.f_19797_ ticks, each Enemy within 10 blocks of the light (a box first,
        // then a squared distance of 100 or less) gets glow and three effects for 40 ticks.
        // Because 40 is longer than the 20-tick interval, the effects stay on without gaps.
        if (player.f_19797_ % 20 == 0)
        {
            AABB area = new AABB(x - 10.0D, y - 10.0D, z - 10.0D, x + 10.0D, y + 10.0D, z + 10.0D);
            for (LivingEntity entity : level.m_6443_(LivingEntity.class, area, nearby -> nearby != player && nearby.m_6084_()
                    && nearby instanceof Enemy && nearby.m_20275_(x, y, z) <= 100.0D))
            {
                StardustGlow.applySkillGlow(player, entity, 40);
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 40, 0, false, true, true));
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 0, false, true, true));
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 0, false, true, true));
            }
        }
    }

    public static void removeTracerLight(ServerPlayer player)
    {
        // Uses the player's current level from m_284548_ together with the stored block position.
        removeTracerLight(player.m_284548_(), StardustData.data(player));
    }

    /** Removes the tracer light block, if still present, and clears its stored position. */
    public static void removeTracerLight(ServerLevel level, CompoundTag tag)
    {
        // Does nothing when no tracer is stored. The block is removed only if it is still
        // Blocks.f_152480_, so anything else now at that spot is kept. All four keys are then
        // removed.
        if (level == null || tag == null || tag.m_128454_("StardustTracerLightUntil") == 0L)
        {
            return;
        }
        BlockPos pos = new BlockPos(tag.m_128451_("StardustTracerLightX"), tag.m_128451_("StardustTracerLightY"), tag.m_128451_("StardustTracerLightZ"));
        if (level.m_8055_(pos).m_60713_(Blocks.f_152480_))
        {
            level.m_7471_(pos, false);
        }
        tag.m_128473_("StardustTracerLightUntil");
        tag.m_128473_("StardustTracerLightX");
        tag.m_128473_("StardustTracerLightY");
        tag.m_128473_("StardustTracerLightZ");
    }

    public static void castTracer(ServerPlayer player)
    {
        castTracer(player, false);
    }

    /**
     * Places a level-15 Blocks.f_152480_ block at the player's feet position. The checks run in
     * order: cooldown, then the position must pass m_60795_ (with a message if not), then 6 dust
     * is spent.
     */
    public static void castTracer(ServerPlayer player, boolean halfCooldown)
    {
        int[] cds = StardustData.cooldowns(player);
        int skill = 2;
        if (cds[skill] > 0)
        {
            return;
        }
        BlockPos pos = BlockPos.m_274561_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        if (!player.m_9236_().m_8055_(pos).m_60795_())
        {
            player.m_5661_(Component.m_237115_("msg.stardust.tracer_no_pos"), true);
            return;
        }
        if (!StardustData.spendSkill(player, 6))
        {
            return;
        }
        // Removes any earlier tracer first, so each player has at most one light block at a time.
        removeTracerLight(player);
        boolean mastered = StardustData.mastered(player)[skill] != 0;
        player.m_9236_().m_7731_(pos, Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 15), 3);
        CompoundTag tag = StardustData.data(player);
        // The light lasts 240 ticks, or 320 when mastered. The cooldown is 240, or 160 when
        // mastered, and halves to 120 or 80 with halfCooldown.
        tag.m_128356_("StardustTracerLightUntil", player.m_9236_().m_46467_() + (mastered ? 320L : 240L));
        tag.m_128405_("StardustTracerLightX", pos.m_123341_());
        tag.m_128405_("StardustTracerLightY", pos.m_123342_());
        tag.m_128405_("StardustTracerLightZ", pos.m_123343_());
        cds[skill] = (mastered ? 160 : 240) * (halfCooldown ? 1 : 2) / 2;
        tag.m_128385_("StardustCooldowns", cds);
        StardustData.improve(player, skill, 1);
        ServerLevel level = (ServerLevel) player.m_9236_();
        level.m_8767_(ParticleTypes.f_123810_, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, 24, 0.45D, 0.65D, 0.45D, 0.04D);
        player.m_5496_(SoundEvents.f_11736_, 0.9F, mastered ? 1.35F : 1.15F);
        sync(player);
    }

    /**
     * Per-call charge visuals, and the driver for the barrage: skill 19 hands off to
     * tickThousandStarshot. The required hold is 20 ticks for skill 4 (10 when mastered), 60 for
     * skill 6 (40 when mastered) and 20 otherwise; progress is elapsed / required, capped at 1.
     */
    public static void tickChargeVisuals(ServerPlayer player)
    {
        long start = StardustData.data(player).m_128454_("StardustChargeStart");
        if (start == 0L)
        {
            return;
        }
        int skill = StardustData.data(player).m_128451_("StardustChargeSkill");
        ServerLevel level = (ServerLevel) player.m_9236_();
        if (skill == 19)
        {
            tickThousandStarshot(player, level);
            return;
        }
        long required = skill == 4 ? (StardustData.mastered(player)[4] != 0 ? 10L : 20L)
                : skill == 6 ? (StardustData.mastered(player)[6] != 0 ? 40L : 60L) : 20L;
        double progress = Math.min(1.0D, (player.m_9236_().m_46467_() - start) / (double) Math.max(1L, required));
        if (skill == 4 || skill == 8)
        {
            // Skill 4 must keep a target within 24 blocks for its whole charge; losing it cancels
            // the charge. Skill 8 searches 7 blocks, but only to place its markers.
            LivingEntity target = target(player, skill == 4 ? 24 : 7);
            if (skill == 4 && target == null)
            {
                StardustData.cancelCharge(player);
                sync(player);
                return;
            }
            // Four corner particles every 4 player.f_19797_ ticks: a horizontal square with a
            // half-side of 0.7 at mid-height for skill 4, or a vertical 1.1-wide frame along x for
            // skill 8.
            if (target != null && player.f_19797_ % 4 == 0)
            {
                double radius = skill == 4 ? 0.7D : 0.55D;
                Vec3[] corners = skill == 4
                        ? new Vec3[]{new Vec3(target.m_20185_() - radius, target.m_20186_() + target.m_20206_() * 0.5D, target.m_20189_() - radius),
                        new Vec3(target.m_20185_() + radius, target.m_20186_() + target.m_20206_() * 0.5D, target.m_20189_() - radius),
                        new Vec3(target.m_20185_() + radius, target.m_20186_() + target.m_20206_() * 0.5D, target.m_20189_() + radius),
                        new Vec3(target.m_20185_() - radius, target.m_20186_() + target.m_20206_() * 0.5D, target.m_20189_() + radius)}
                        : new Vec3[]{new Vec3(target.m_20185_() - radius, target.m_20186_() + 0.15D, target.m_20189_()),
                        new Vec3(target.m_20185_() + radius, target.m_20186_() + 0.15D, target.m_20189_()),
                        new Vec3(target.m_20185_() + radius, target.m_20186_() + target.m_20206_() - 0.15D, target.m_20189_()),
                        new Vec3(target.m_20185_() - radius, target.m_20186_() + target.m_20206_() - 0.15D, target.m_20189_())};
                for (Vec3 corner : corners)
                {
                    level.m_8767_(ParticleTypes.f_123810_, corner.f_82479_, corner.f_82480_, corner.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                }
            }
        }
        else if (skill == 6)
        {
            for (Vec3 point : sixStarPositions(player, progress))
            {
                level.m_8767_(ParticleTypes.f_123810_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }
    }

    /**
     * Six points on a ring centred 1 block above the feet, 60° apart, turning 0.045 rad per
     * player.f_19797_ tick. The radius grows from 0.45 to 1.1 as progress goes from 0 to 1, and
     * the ring is tilted, with a y offset of 0.45 times its z offset. releaseSixStarshot uses
     * progress 1, so its shots leave from the full-size ring.
     */
    private static List<Vec3> sixStarPositions(ServerPlayer player, double progress)
    {
        Vec3 center = player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);
        double radius = 0.45D + progress * 0.65D;
        ArrayList<Vec3> points = new ArrayList<>();
        for (int i = 0; i < 6; i++)
        {
            double angle = player.f_19797_ * 0.045D + i * Math.PI / 3.0D;
            points.add(center.m_82520_(Math.cos(angle) * radius, Math.sin(angle) * radius * 0.45D, Math.sin(angle) * radius));
        }
        return points;
    }

    /**
     * Runs the barrage while it is charged. The polygon starts with 3 sides and gains one side per
     * phase (60 ticks, or 40 when mastered), up to 64. During each phase, one starshot is fired
     * from each vertex in star order, and a tracer point runs around the outline.
     */
    private static void tickThousandStarshot(ServerPlayer player, ServerLevel level)
    {
        CompoundTag tag = StardustData.data(player);
        boolean mastered = StardustData.mastered(player)[19] != 0;
        // The floor of 3 keeps a missing or zero phase from producing an empty polygon.
        int phase = Math.max(3, tag.m_128451_("StardustThousandStarshotPhase"));
        long phaseStart = tag.m_128454_("StardustThousandStarshotPhaseStart");
        long elapsed = Math.max(0L, player.m_9236_().m_46467_() - phaseStart);
        long duration = mastered ? 40L : 60L;
        // A loop rather than an if, so a long gap between calls catches up over several phases;
        // each phase change also resets the vertex counter to 0.
        while (elapsed >= duration)
        {
            if (phase < 64)
            {
                phase++;
            }
            phaseStart += duration;
            elapsed -= duration;
            tag.m_128356_("StardustThousandStarshotPhaseStart", phaseStart);
            tag.m_128405_("StardustThousandStarshotPhase", phase);
            tag.m_128405_("StardustThousandStarshotVertex", 0);
        }
        int vertex = Math.max(0, tag.m_128451_("StardustThousandStarshotVertex"));
        // Vertices are rebuilt from the current facing on every call, so the polygon turns with
        // the player.
        Vec3[] vertices = thousandStarshotVertices(player, phase);
        int[] order = thousandStarshotVertexOrder(phase);
        StardustData.setThousandStarshotSlow(player, phase);

        // Interval offsets are measured from the start of the current polygon phase.
        while (vertex < phase && elapsed >= vertex * duration / phase)
        {
            Vec3 origin = vertices[order[vertex]];
            // Every shot aims at the point 32 blocks along the current look, so shots from
            // different vertices meet there.
            Vec3 aim = player.m_146892_().m_82549_(player.m_20252_(1.0F).m_82541_().m_82490_(32.0D));
            if (!StardustData.spendSkill(player, 1))
            {
                stopThousandStarshot(player, true);
                return;
            }
            fireStarshot(player, origin, aim.m_82546_(origin).m_82541_(), StardustData.mastered(player)[0] != 0, 32.0D);
            // Counts shots and converts each 5 into one improve step for skill 19, carrying the
            // remainder in the tag.
            int shots = tag.m_128451_("StardustThousandStarshotShots") + 1;
            if (shots >= 5)
            {
                StardustData.improve(player, 19, 1);
                shots -= 5;
            }
            tag.m_128405_("StardustThousandStarshotShots", shots);
            level.m_8767_(ParticleTypes.f_123810_, origin.f_82479_, origin.f_82480_, origin.f_82481_,
                    8, 0.08D, 0.08D, 0.08D, 0.02D);
            vertex++;
            tag.m_128405_("StardustThousandStarshotVertex", vertex);
        }

        // Capping progress below 1 keeps segment at phase − 1 or lower. The tracer moves from
        // order[segment] to the next vertex in order, wrapping from the last back to order[0].
        double progress = Math.min(0.999999D, (double) elapsed / duration);
        int segment = Math.min(phase - 1, (int) (progress * phase));
        double local = progress * phase - segment;
        Vec3 start = vertices[order[segment]];
        Vec3 end = vertices[order[(segment + 1) % phase]];
        Vec3 point = start.m_165921_(end, local);
        level.m_8767_(ParticleTypes.f_123810_, point.f_82479_, point.f_82480_, point.f_82481_,
                2, 0.02D, 0.02D, 0.02D, 0.01D);
    }

    /**
     * Returns a path covering every vertex exactly once. Each step jumps by half
     * the side count and falls back to the next undrawn vertex when that one is taken.
     */
    private static int[] thousandStarshotVertexOrder(int sides)
    {
        // Worked orders: 5 sides give 0, 2, 4, 1, 3. For 6 sides the jump of 3 comes back to 0, so
        // the fallback takes 4, which gives 0, 3, 4, 1, 2, 5. For 4 sides the result is 0, 2, 3,
        // 1.
        int[] order = new int[sides];
        boolean[] drawn = new boolean[sides];
        int previous = 0;
        for (int i = 0; i < sides; i++)
        {
            int candidate = i == 0 ? 0 : (previous + (sides / 2)) % sides;
            if (drawn[candidate])
            {
                candidate = -1;
                // Fewer than sides entries are drawn at this point, so the sequential scan always
                // finds a free vertex and candidate never stays -1.
                for (int step = 1; step <= sides; step++)
                {
                    int sequential = (previous + step) % sides;
                    if (!drawn[sequential])
                    {
                        candidate = sequential;
                        break;
                    }
                }
            }
            order[i] = candidate;
            drawn[candidate] = true;
            previous = candidate;
        }
        return order;
    }

    /**
     * The polygon centre is 1 block above the feet and 0.5 back along the horizontal look. When
     * the look is straight up or down (horizontal part nearly zero), +z is used so normalising
     * does not fail.
     */
    private static Vec3 thousandStarshotCenter(ServerPlayer player)
    {
        Vec3 view = player.m_20252_(1.0F);
        Vec3 horizontal = new Vec3(view.f_82479_, 0.0D, view.f_82481_);
        if (horizontal.m_82556_() < 0.0001D)
        {
            horizontal = new Vec3(0.0D, 0.0D, 1.0D);
        }
        return player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D)
                .m_82546_(horizontal.m_82541_().m_82490_(0.5D));
    }

    /**
     * Horizontal unit vector (−z, 0, x) from the horizontal look, with the same fallback to +z.
     * For example, a look of (0,0,1) gives (−1,0,0).
     */
    private static Vec3 thousandStarshotRight(ServerPlayer player)
    {
        Vec3 view = player.m_20252_(1.0F);
        Vec3 horizontal = new Vec3(view.f_82479_, 0.0D, view.f_82481_);
        if (horizontal.m_82556_() < 0.0001D)
        {
            horizontal = new Vec3(0.0D, 0.0D, 1.0D);
        }
        horizontal = horizontal.m_82541_();
        return new Vec3(-horizontal.f_82481_, 0.0D, horizontal.f_82479_);
    }

    /**
     * Places sides points on a circle of radius 0.92 in the plane spanned by the right vector and
     * world up. The first angle is −π/2, so vertex 0 sits 0.92 below the centre; a triangle uses
     * −90°, 30° and 150°.
     */
    private static Vec3[] thousandStarshotVertices(ServerPlayer player, int sides)
    {
        Vec3 center = thousandStarshotCenter(player);
        Vec3 right = thousandStarshotRight(player);
        Vec3[] vertices = new Vec3[sides];
        for (int i = 0; i < sides; i++)
        {
            double angle = -Math.PI / 2.0D + i * Math.PI * 2.0D / sides;
            vertices[i] = center.m_82549_(right.m_82490_(Math.cos(angle) * 0.92D))
                    .m_82520_(0.0D, Math.sin(angle) * 0.92D, 0.0D);
        }
        return vertices;
    }

    /**
     * Ends the barrage and always starts its cooldown (200, or 160 when mastered), whether it ran
     * out of dust or was released. The out-of-dust message is shown only when exhausted is true.
     */
    private static void stopThousandStarshot(ServerPlayer player, boolean exhausted)
    {
        int skill = 19;
        int[] cds = StardustData.cooldowns(player);
        cds[skill] = StardustData.mastered(player)[skill] != 0 ? 160 : 200;
        StardustData.data(player).m_128385_("StardustCooldowns", cds);
        StardustData.cancelCharge(player);
        if (exhausted)
        {
            player.m_5661_(Component.m_237115_("msg.stardust.thousandshot_no_dust"), true);
        }
        sync(player);
    }

    /**
     * Dust guard: while the toggle is on and skill 11 is learned, it turns back the nearest
     * projectile coming toward the player. At most one projectile is redirected every 20 ticks, or
     * every 10 when mastered, and each one costs 1 dust.
     */
    public static void redirectProjectiles(ServerPlayer player)
    {
        if (!StardustData.shiftActive(player) || StardustData.learned(player)[11] == 0)
        {
            return;
        }
        ServerLevel level = (ServerLevel) player.m_9236_();
        // The ambient particles show every 3 ticks while dust remains, unless the
        // StardustBondGuardAuto flag is set.
        if (!StardustData.data(player).m_128471_("StardustBondGuardAuto")
                && StardustData.dust(player) > 0 && player.f_19797_ % 3 == 0)
        {
            level.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20227_(0.8D), player.m_20189_(), 2, 1.0D, 0.8D, 1.0D, 0.015D);
        }
        long now = player.m_9236_().m_46467_();
        int interval = StardustData.mastered(player)[11] != 0 ? 10 : 20;
        long last = StardustData.data(player).m_128454_("StardustShiftLastRedirect");
        if (now - last < interval || StardustData.dust(player) < 1)
        {
            return;
        }
        Vec3 playerPosition = player.m_146892_();
        AABB area = player.m_20191_().m_82400_(2.5D);
        // Candidates are alive, not owned by the player, not m_20096_, within 2.5 blocks (a
        // squared distance of 6.25) and moving faster than 0.02 per tick (a squared speed above
        // 0.0004).
        List<Projectile> projectiles = player.m_9236_().m_6443_(Projectile.class, area,
                projectile -> projectile.m_6084_() && projectile.m_19749_() != player && !projectile.m_20096_()
                        && projectile.m_20280_(player) <= 6.25D && projectile.m_20184_().m_82556_() > 0.0004D);
        Projectile candidate = projectiles.stream().filter(projectile ->
        {
            Vec3 heading = projectile.m_20184_().m_82541_();
            Vec3 towardPlayer = playerPosition.m_82546_(projectile.m_20182_()).m_82541_();
            // A dot product above 0.15 means the heading is within about 81° of the line toward
            // the player's eye; the closest such projectile wins.
            return heading.m_82526_(towardPlayer) > 0.15D;
        }).min(Comparator.comparingDouble(player::m_20280_)).orElse(null);
        if (candidate == null || !StardustData.spendSkill(player, 1))
        {
            return;
        }
        Vec3 velocity = candidate.m_20184_();
        double speed = velocity.m_82553_();
        Vec3 awayFromPlayer = candidate.m_20182_().m_82546_(playerPosition);
        // A projectile exactly at the eye has no away direction, so nothing is pushed.
        if (awayFromPlayer.m_82556_() < 0.0001D)
        {
            return;
        }
        // Keeps the projectile's speed and only reverses its direction to point away from the eye.
        // The last-redirect time is stored only after a success.
        candidate.m_20256_(awayFromPlayer.m_82541_().m_82490_(speed));
        candidate.f_19812_ = true;
        StardustData.data(player).m_128356_("StardustShiftLastRedirect", now);
        level.m_8767_(ParticleTypes.f_123810_, candidate.m_20185_(), candidate.m_20186_(), candidate.m_20189_(), 8, 0.12D, 0.12D, 0.12D, 0.03D);
        player.m_5496_(SoundEvents.f_144243_, 0.5F, 2.0F);
        StardustData.improve(player, 11, 1);
        sync(player);
    }

    /**
     * Picks the nearest living entity, other than the player, that passes player.m_142582_ and
     * lies within range of the eye inside a narrow cone. The search box is the player's box
     * stretched along direction × range and grown by 1.5. With a unit direction, the 0.94 dot
     * threshold is a cone of about 20°.
     */
    private static LivingEntity target(Player player, Vec3 direction, double range)
    {
        Vec3 start = player.m_146892_();
        AABB area = player.m_20191_().m_82369_(direction.m_82490_(range)).m_82400_(1.5D);
        List<LivingEntity> targets = player.m_9236_().m_6443_(LivingEntity.class, area, entity -> entity != player
                && entity.m_6084_() && player.m_142582_(entity));
        return targets.stream().filter(entity ->
        {
            Vec3 toTarget = entity.m_146892_().m_82546_(start);
            return toTarget.m_82553_() <= range && direction.m_82526_(toTarget.m_82541_()) > 0.94D;
        }).min(Comparator.comparingDouble(player::m_20280_)).orElse(null);
    }

    private static LivingEntity target(Player player, double range)
    {
        // The look vector from m_20252_ is unit length, so the cone test in the overload holds.
        return target(player, player.m_20252_(1.0F), range);
    }

    /**
     * Caches the reflection result per entity class, so each class's fields are scanned once; it
     * is a concurrent map because computeIfAbsent may be reached from several threads.
     */
    private static final Map<Class<?>, Boolean> BOSS_CLASS_CACHE = new ConcurrentHashMap<>();

    /**
     * True for the ender dragon, the wither and any entity whose class hierarchy
     * declares a {@link BossEvent} field. Results are cached per class.
     */
    private static boolean isBossMob(LivingEntity entity)
    {
        if (entity instanceof EnderDragon || entity instanceof WitherBoss)
        {
            return true;
        }
        return BOSS_CLASS_CACHE.computeIfAbsent(entity.getClass(), Network::declaresBossEvent);
    }

    /**
     * Walks from the class up to, but not including, Object, checking declared fields of any
     * visibility for a type assignable to BossEvent.
     */
    private static boolean declaresBossEvent(Class<?> type)
    {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
        {
            for (Field field : c.getDeclaredFields())
            {
                if (BossEvent.class.isAssignableFrom(field.getType()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Costs 2 dust, with a cooldown of 20, or 15 when mastered. The skill is improved before the
     * shot fires, along the look from the eye, with a range of 32.
     */
    private static void castStarshot(ServerPlayer player)
    {
        int[] cds = StardustData.cooldowns(player);
        if (cds[0] > 0 || !StardustData.spendSkill(player, 2))
        {
            return;
        }
        boolean mastered = StardustData.mastered(player)[0] != 0;
        cds[0] = mastered ? 15 : 20;
        StardustData.data(player).m_128385_("StardustCooldowns", cds);
        StardustData.improve(player, 0, 1);
        fireStarshot(player, player.m_20252_(1.0F), mastered, 32.0D);
        sync(player);
    }

    private static void fireStarshot(ServerPlayer player, Vec3 direction, boolean mastered, double range)
    {
        fireStarshot(player, player.m_146892_(), direction, mastered, range);
    }

    /**
     * Fires one beam. If target finds an entity in the cone, the beam ends at that entity's eye,
     * deals 3 damage (2 when not mastered) and applies glow for 60 or 40 ticks. Otherwise a block
     * ray cast (outline shapes, fluids ignored) over the same range notifies the first matching
     * block entity type on the block that was hit.
     */
    private static void fireStarshot(ServerPlayer player, Vec3 start, Vec3 direction, boolean mastered, double range)
    {
        ServerLevel level = (ServerLevel) player.m_9236_();
        LivingEntity target = target(player, direction, range);
        Vec3 end = target == null ? start.m_82549_(direction.m_82490_(range)) : target.m_146892_();
        // Draws 18 particles from 1/18 of the way to the end point; the start point itself gets
        // none.
        for (int i = 1; i <= 18; i++)
        {
            Vec3 point = start.m_165921_(end, i / 18.0D);
            level.m_8767_(ParticleTypes.f_123810_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12211_.m_203334_(), SoundSource.PLAYERS, 1.0F, 1.0F);
        if (target != null)
        {
            hurtByStarshot(player, target, mastered ? 3.0F : 2.0F);
            StardustGlow.applySkillGlow(player, target, mastered ? 60 : 40);
            level.m_8767_(ParticleTypes.f_123815_, target.m_20185_(), target.m_20227_(0.6D), target.m_20189_(), 4, 0.15D, 0.15D, 0.15D, 0.03D);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_12211_.m_203334_(), SoundSource.PLAYERS, 1.0F, 1.0F);
        }
        else
        {
            BlockHitResult blockHit = player.m_9236_().m_45547_(new ClipContext(
                    start, start.m_82549_(direction.m_82490_(range)), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
            if (blockHit.m_6662_() == HitResult.Type.BLOCK)
            {
                // The checks run in order and stop at the first match, so a block entity matching
                // several of these types gets only the first call.
                if (player.m_9236_().m_7702_(blockHit.m_82425_()) instanceof StarEnergyFurnaceBlockEntity furnace)
                {
                    furnace.onStarshotHit(mastered);
                }
                else if (player.m_9236_().m_7702_(blockHit.m_82425_()) instanceof StarInfusionTableBlockEntity table)
                {
                    table.onStarshotHit(mastered);
                }
                else if (player.m_9236_().m_7702_(blockHit.m_82425_()) instanceof AscensionPlatformBlockEntity platform)
                {
                    platform.onStarshotHit(player);
                }
                else if (player.m_9236_().m_7702_(blockHit.m_82425_()) instanceof StarGatheringMirrorBlockEntity mirror)
                {
                    mirror.onStarshotHit(mastered);
                }
                else if (player.m_9236_().m_7702_(blockHit.m_82425_()) instanceof StarshotReceiver receiver)
                {
                    receiver.onStarshotHit(mastered);
                }
                level.m_5594_(null, blockHit.m_82425_(), SoundEvents.f_12211_.m_203334_(), SoundSource.PLAYERS, 1.0F, 1.0F);
            }
        }
    }

    /**
     * Outlines a vertical 1.4-wide frame along x around the target, from 0.15 above its feet to
     * 0.15 below its top. Each of the 4 edges gets 9 points, so there are 36 particles and each
     * corner is drawn twice.
     */
    private static void sendStillFrame(ServerLevel level, LivingEntity target)
    {
        double radius = 0.7D;
        Vec3[] corners = {new Vec3(target.m_20185_() - radius, target.m_20186_() + 0.15D, target.m_20189_()),
                new Vec3(target.m_20185_() + radius, target.m_20186_() + 0.15D, target.m_20189_()),
                new Vec3(target.m_20185_() + radius, target.m_20186_() + target.m_20206_() - 0.15D, target.m_20189_()),
                new Vec3(target.m_20185_() - radius, target.m_20186_() + target.m_20206_() - 0.15D, target.m_20189_())};
        for (int i = 0; i < corners.length; i++)
        {
            Vec3 from = corners[i];
            Vec3 to = corners[(i + 1) % corners.length];
            for (int step = 0; step <= 8; step++)
            {
                Vec3 point = from.m_165921_(to, step / 8.0D);
                level.m_8767_(ParticleTypes.f_123810_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }
    }

    private static void hurtByStarshot(ServerPlayer player, LivingEntity target, float damage)
    {
        // Reads f_19619_ before the damage, so the resonance bonus depends on the state the target
        // was in before this hit.
        boolean glowingBeforeHit = target.m_21023_(MobEffects.f_19619_);
        StardustData.hurtWithoutMeleeInterference(target,
                player.m_9236_().m_269111_().m_269075_(player), damage);
        StardustData.applyResonanceDamage(player, target, glowingBeforeHit);
    }

    /**
     * Ends the running charge. With none running it does nothing, and skill 19 goes to
     * stopThousandStarshot without the out-of-dust message. For the other skills the charge is
     * cancelled before the hold time is checked, so an early release still ends it.
     */
    private static void releaseCharge(ServerPlayer player)
    {
        long start = StardustData.data(player).m_128454_("StardustChargeStart");
        int skill = StardustData.data(player).m_128451_("StardustChargeSkill");
        if (start == 0L)
        {
            return;
        }
        if (skill == 19)
        {
            stopThousandStarshot(player, false);
            return;
        }
        StardustData.cancelCharge(player);
        long required = skill == 4 ? (StardustData.mastered(player)[4] != 0 ? 10L : 20L)
                : skill == 6 ? (StardustData.mastered(player)[6] != 0 ? 40L : 60L) : 20L;
        // The charge must have been held for the required time. For example, unmastered skill 6
        // started at 1000 and released at 1050 has held 50 ticks, which is less than 60, so it is
        // incomplete.
        if (player.m_9236_().m_46467_() - start < required)
        {
            player.m_5661_(Component.m_237115_("msg.stardust.charge_incomplete"), true);
            sync(player);
            return;
        }
        if (skill == 4)
        {
            releaseStill(player);
        }
        else if (skill == 6)
        {
            releaseSixStarshot(player);
        }
        else if (skill == 8)
        {
            releaseCleanse(player);
        }
    }

    /**
     * Looks for a target again at release time, within 24 blocks. It costs 5 dust, or 4 when
     * mastered, with an 80-tick cooldown, then freezes the target and draws its frame.
     */
    private static void releaseStill(ServerPlayer player)
    {
        boolean mastered = StardustData.mastered(player)[4] != 0;
        ServerLevel level = (ServerLevel) player.m_9236_();
        LivingEntity target = target(player, 24);
        if (target == null)
        {
            player.m_5661_(Component.m_237115_("msg.stardust.no_target"), true);
            sync(player);
            return;
        }
        int[] cds = StardustData.cooldowns(player);
        if (cds[4] > 0 || !StardustData.spendSkill(player, mastered ? 4 : 5))
        {
            return;
        }
        cds[4] = 80;
        StardustData.data(player).m_128385_("StardustCooldowns", cds);
        if (target != null)
        {
            freezeTarget(target);
            sendStillFrame(level, target);
            level.m_8767_(ParticleTypes.f_123809_, target.m_20185_(), target.m_20227_(1.0D), target.m_20189_(), 18, 0.5D, 0.6D, 0.5D, 0.02D);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.7F, 1.7F);
            StardustData.improve(player, 4, 2);
        }
        else
        {
            player.m_5661_(Component.m_237115_("msg.stardust.no_target"), true);
        }
        sync(player);
    }

    /**
     * Costs 10 dust, with a cooldown of 200, or 140 when mastered. It fires one starshot from each
     * of the six full-size ring points toward the spot 32 blocks along the look, so the shots
     * converge. Each shot uses the starshot skill's own mastery for damage.
     */
    private static void releaseSixStarshot(ServerPlayer player)
    {
        boolean mastered = StardustData.mastered(player)[6] != 0;
        int[] cds = StardustData.cooldowns(player);
        if (cds[6] > 0 || !StardustData.spendSkill(player, 10))
        {
            return;
        }
        cds[6] = mastered ? 140 : 200;
        StardustData.data(player).m_128385_("StardustCooldowns", cds);
        Vec3 direction = player.m_20252_(1.0F);
        Vec3 aimPoint = player.m_146892_().m_82549_(direction.m_82490_(32.0D));
        boolean starshotMastered = StardustData.mastered(player)[0] != 0;
        List<Vec3> origins = sixStarPositions(player, 1.0D);
        for (Vec3 origin : origins)
        {
            Vec3 shot = aimPoint.m_82546_(origin).m_82541_();
            fireStarshot(player, origin, shot, starshotMastered, 32.0D);
        }
        StardustData.improve(player, 6, 2);
        player.m_5496_(SoundEvents.f_11739_, 1.0F, 1.4F);
        sync(player);
    }

    /**
     * Costs 7 dust, with a cooldown of 300, or 200 when mastered. The target is the entity within
     * 7 blocks along the look, or the player when there is none. It removes every CLEANSE_EFFECTS
     * entry and heals 4, or 7 when mastered.
     */
    private static void releaseCleanse(ServerPlayer player)
    {
        boolean mastered = StardustData.mastered(player)[8] != 0;
        int[] cds = StardustData.cooldowns(player);
        if (cds[8] > 0 || !StardustData.spendSkill(player, 7))
        {
            return;
        }
        cds[8] = mastered ? 200 : 300;
        StardustData.data(player).m_128385_("StardustCooldowns", cds);
        LivingEntity target = target(player, 7);
        if (target == null)
        {
            target = player;
        }
        for (MobEffect effect : CLEANSE_EFFECTS)
        {
            target.m_21195_(effect);
        }
        target.m_5634_(mastered ? 7.0F : 4.0F);
        ServerLevel level = (ServerLevel) player.m_9236_();
        level.m_8767_(ParticleTypes.f_123748_, target.m_20185_(), target.m_20227_(1.0D), target.m_20189_(), 18, 0.6D, 0.7D, 0.6D, 0.05D);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12211_.m_203334_(), SoundSource.PLAYERS, 1.0F, 1.0F);
        StardustData.improve(player, 8, 2);
        sync(player);
    }

    /**
     * Cleanses a caller-supplied target with no charge. It needs skill 8 learned, the cooldown
     * clear, at least 7 dust and no charge running. The cooldown is half the manual one: 150, or
     * 100 when mastered. The dust is spent last, after the effects.
     */
    public static void autoCastCleanse(ServerPlayer player, LivingEntity target)
    {
        int skill = 8;
        if (target == null || StardustData.learned(player)[skill] == 0)
        {
            return;
        }
        int[] cds = StardustData.cooldowns(player);
        boolean mastered = StardustData.mastered(player)[skill] != 0;
        if (cds[skill] > 0 || StardustData.dust(player) < 7)
        {
            return;
        }
        if (StardustData.data(player).m_128454_("StardustChargeStart") != 0L)
        {
            return;
        }
        cds[skill] = (mastered ? 200 : 300) / 2;
        StardustData.data(player).m_128385_("StardustCooldowns", cds);
        for (MobEffect effect : CLEANSE_EFFECTS)
        {
            target.m_21195_(effect);
        }
        target.m_5634_(mastered ? 7.0F : 4.0F);
        ServerLevel level = (ServerLevel) player.m_9236_();
        level.m_8767_(ParticleTypes.f_123748_, target.m_20185_(), target.m_20227_(1.0D), target.m_20189_(), 18, 0.6D, 0.7D, 0.6D, 0.05D);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12211_.m_203334_(), SoundSource.PLAYERS, 1.0F, 1.0F);
        StardustData.improve(player, skill, 2);
        StardustData.spendSkill(player, 7);
        sync(player);
    }

    /**
     * Casts Stillness on the given target without charging, provided the skill is
     * learned, off cooldown, affordable and no other charge is running.
     */
    public static void autoCastStillness(ServerPlayer player, LivingEntity target)
    {
        // The target must be alive and not the player. Cost and dust checks match releaseStill,
        // but this path sets a 120-tick cooldown and spends the dust only after freezing.
        int skill = 4;
        if (target == null || target == player || !target.m_6084_() || StardustData.learned(player)[skill] == 0)
        {
            return;
        }
        int[] cds = StardustData.cooldowns(player);
        boolean mastered = StardustData.mastered(player)[skill] != 0;
        int cost = mastered ? 4 : 5;
        if (cds[skill] > 0 || StardustData.dust(player) < cost)
        {
            return;
        }
        if (StardustData.data(player).m_128454_("StardustChargeStart") != 0L)
        {
            return;
        }
        cds[skill] = 120;
        StardustData.data(player).m_128385_("StardustCooldowns", cds);
        freezeTarget(target);
        ServerLevel level = (ServerLevel) player.m_9236_();
        sendStillFrame(level, target);
        level.m_8767_(ParticleTypes.f_123809_, target.m_20185_(), target.m_20227_(1.0D), target.m_20189_(), 18, 0.5D, 0.6D, 0.5D, 0.02D);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.7F, 1.7F);
        StardustData.improve(player, skill, 2);
        StardustData.spendSkill(player, cost);
        sync(player);
    }

    /**
     * Records the freeze in the target's persistent data: an end time of now + 40 for bosses or
     * now + 60 otherwise, plus the position at the moment of freezing.
     */
    private static void freezeTarget(LivingEntity target)
    {
        CompoundTag pd = target.getPersistentData();
        long duration = isBossMob(target) ? 40L : 60L;
        pd.m_128356_("StardustFrozenUntil", target.m_9236_().m_46467_() + duration);
        pd.m_128347_("StardustFrozenX", target.m_20185_());
        pd.m_128347_("StardustFrozenY", target.m_20186_());
        pd.m_128347_("StardustFrozenZ", target.m_20189_());
    }
}
