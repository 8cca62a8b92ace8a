/*
 * Adds bonus drops through three event hooks that share only the cached Fortune holder. A mob
 * death adds at most one bonus item, chosen by entity type. Diamond ore broken by a player may add
 * a crystal, with odds that rise with the Fortune levels summed from hands, armor and Curios
 * slots, plus one for a ring. Ghast tear items touching lava are rolled per item into pure tears
 * or destroyed.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * 各生物的掉落加成：凋灵被爆炸击杀→湮星、监守者→回响之魂、主世界的恶魂→纯净之泪、
 * 蝙蝠（守终龙玩家亲手击杀）→龙翼、劫掠兽/卫道士→按概率掉落其护符。
 */
public final class EschatonDrops {
    /** 钻石矿额外掉落提纯方晶：基础概率，再按时运等级叠加。 */
    private static final float CRYSTAL_BASE_CHANCE = 0.05f;
    /**
     * Added per Fortune level. Example: Fortune III on the tool alone gives 0.05 + 0.30 = 0.35.
     */
    private static final float CRYSTAL_FORTUNE_CHANCE = 0.10f;
    /** 落入熔岩的恶魂之泪每个转化为纯净之泪的概率，其余销毁。 */
    private static final float TEAR_FUSION_CHANCE = 0.50f;
    /**
     * Cached from a level's registry access and reused while levels share that registry access.
     */
    private static Holder<Enchantment> fortune;
    /**
     * Compared by identity with the level's registry access in fortuneEnchantment.
     */
    private static RegistryAccess fortuneRegistries;

    private EschatonDrops() {}

    public static void register() {
        NeoForge.EVENT_BUS.register(new EschatonDrops());
    }

    @SubscribeEvent
    public void livingDrops(LivingDropsEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead.level().isClientSide()) return;
        Item drop = null;
        // Each branch sets at most one item, so one death adds at most one bonus.
        if (dead.getType() == EntityType.WITHER) {
            // Withers drop it only when the killing damage type carries the explosion tag.
            if (event.getSource().is(DamageTypeTags.IS_EXPLOSION)) drop = GeneratedMod.RUIN_STAR.get();
        } else if (dead.getType() == EntityType.WARDEN) {
            drop = GeneratedMod.ECHOING_SOUL.get();
        } else if (dead.getType() == EntityType.GHAST) {
            // 仅主世界的恶魂掉落纯净之泪；其余维度不额外掉落。
            if (dead.level().dimension() == Level.OVERWORLD) drop = GeneratedMod.PURE_TEAR.get();
        } else if (dead.getType() == EntityType.BAT) {
            // 守终龙玩家亲手击杀才掉落龙翼。
            if (event.getSource().getEntity() instanceof Player killer
                    && EschatonPassives.isEschatonDragon(killer)) {
                drop = GeneratedMod.ESCHATON_WING.get();
            }
        } else if (dead.getType() == EntityType.RAVAGER) {
            // A 40% roll per death.
            if (dead.getRandom().nextFloat() < 0.4f) drop = GeneratedMod.CLAW_FANG_AMULET.get();
        } else if (dead.getType() == EntityType.VINDICATOR) {
            // A 15% roll per death.
            if (dead.getRandom().nextFloat() < 0.15f) drop = GeneratedMod.CALAMITY_PLUNDER_AMULET.get();
        }
        if (drop == null) return;
        // Spawned at the mob's position and added to the event's own drop list, where later
        // handlers still see it.
        event.getDrops().add(new ItemEntity(
                dead.level(), dead.getX(), dead.getY(), dead.getZ(), new ItemStack(drop)));
    }

    /** 玩家破坏钻石矿时按概率额外掉落一块提纯方晶。 */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void purifiedCrystal(BlockDropsEvent event) {
        // Registered at lowest priority so it runs after the other handlers of this event.
        BlockState state = event.getState();
        if (!state.is(Blocks.DIAMOND_ORE) && !state.is(Blocks.DEEPSLATE_DIAMOND_ORE)) return;
        // Breakers that are not players get nothing.
        if (!(event.getBreaker() instanceof Player player)) return;
        ServerLevel level = event.getLevel();
        float chance = CRYSTAL_BASE_CHANCE
                + CRYSTAL_FORTUNE_CHANCE * totalFortune(level, player);
        // nextFloat lies in [0, 1), so a total Fortune of 10 or more gives a chance of at least
        // 1.05 and always drops.
        if (player.getRandom().nextFloat() >= chance) return;
        BlockPos pos = event.getPos();
        event.getDrops().add(new ItemEntity(level,
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                new ItemStack(GeneratedMod.PURIFIED_CRYSTAL.get())));
    }

    /** 掉进熔岩的恶魂之泪：每个有半数机会转化为纯净之泪，其余销毁。 */
    @SubscribeEvent
    public void lavaFusion(EntityTickEvent.Post event) {
        // Runs for every entity on every tick, so the cheap type checks come first.
        if (!(event.getEntity() instanceof ItemEntity item)) return;
        if (item.level().isClientSide() || item.isRemoved()) return;
        ItemStack stack = item.getItem();
        if (!stack.is(Items.GHAST_TEAR)) return;
        Level level = item.level();
        // 除实体自身的熔岩判定外，也检查所在方块的流体。
        boolean inLava = item.isInLava()
                || level.getFluidState(item.blockPosition()).is(FluidTags.LAVA);
        if (!inLava) return;
        // Each tear in the stack rolls on its own. Example: four tears rolling 0.2, 0.7, 0.4 and
        // 0.9 become 2 pure tears.
        int converted = 0;
        for (int i = 0; i < stack.getCount(); i++) {
            if (item.getRandom().nextFloat() < TEAR_FUSION_CHANCE) converted++;
        }
        // If no tear converts, the whole stack is destroyed.
        if (converted <= 0) {
            item.discard();
            return;
        }
        // The new stack is no longer ghast tears, so later ticks leave it alone.
        item.setItem(new ItemStack(GeneratedMod.PURE_TEAR.get(), converted));
        if (level instanceof ServerLevel server) {
            // The particle count grows with the result but stops at 20.
            server.sendParticles(ParticleTypes.SMOKE, item.getX(), item.getY() + 0.1,
                    item.getZ(), Math.min(20, 4 + converted), 0.15, 0.15, 0.15, 0.01);
        }
    }

    /** 主副手、盔甲槽与 Curios 饰品上的时运等级之和；佩戴洞穴探索戒指额外 +1。 */
    private static int totalFortune(Level level, Player player) {
        Holder<Enchantment> fortune = fortuneEnchantment(level);
        if (fortune == null) return 0;
        // Adds the main hand, off hand, four armor slots and Curios slots.
        int sum = EnchantmentHelper.getItemEnchantmentLevel(fortune, player.getMainHandItem())
                + EnchantmentHelper.getItemEnchantmentLevel(fortune, player.getOffhandItem());
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            sum += EnchantmentHelper.getItemEnchantmentLevel(fortune, player.getItemBySlot(slot));
        }
        sum += curiosFortune(player, fortune);
        // The ring adds one flat level, even with no Fortune gear.
        if (EschatonGear.wearing(player, EschatonGearItem.Kind.CAVE_DELVER_RING)) sum += 1;
        return sum;
    }

    /**
     * Static initialisation runs at class load, before any handler call, so placing this after
     * totalFortune is harmless.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private static int curiosFortune(Player player, Holder<Enchantment> fortune) {
        // A one-element array lets the lambda add to the total. It stays 0 when the player has no
        // Curios inventory.
        int[] sum = {0};
        CuriosApi.getCuriosInventory(player).ifPresent(inventory -> {
            IItemHandlerModifiable equipped = inventory.getEquippedCurios();
            for (int slot = 0; slot < equipped.getSlots(); slot++) {
                sum[0] += EnchantmentHelper.getItemEnchantmentLevel(
                        fortune, equipped.getStackInSlot(slot));
            }
        });
        return sum[0];
    }

    private static Holder<Enchantment> fortuneEnchantment(Level level) {
        // The cache is rebuilt when the level's registry access is a different instance. The
        // OrThrow lookups throw if Fortune is not registered.
        if (fortune == null || fortuneRegistries != level.registryAccess()) {
            fortuneRegistries = level.registryAccess();
            fortune = level.registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                    .getHolderOrThrow(Enchantments.FORTUNE);
        }
        return fortune;
    }

}
