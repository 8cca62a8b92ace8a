package cn.ixvemex.generated.modf9eb8b1b.item;

import cn.ixvemex.generated.modf9eb8b1b.content.ModContent;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Curios item that grants the Six Eyes effect while equipped. Unequipping it
 * removes the effect unless the player is permanently marked with
 * {@link #TAG_SIX_EYES}.
 */
public class SixEyesItem extends Item implements ICurioItem {

    public static final String TAG_SIX_EYES = "throne_six_eyes";

    public SixEyesItem(Properties properties) {
        super(properties);
        // The item registers itself as its own curio handler when it is constructed.
        CuriosApi.registerCurio(this, this);
    }

    /**
     * The effect is granted on equip and again once a second from curioTick. Both paths go through
     * grant, which does nothing on the client.
     */
    @Override
    public void onEquip(SlotContext context, ItemStack stack, ItemStack previousStack) {
        LivingEntity entity = context.entity();
        grant(entity);
    }

    @Override
    public void curioTick(SlotContext context, ItemStack stack) {
        // Periodic reaffirmation in case the effect is removed by others.
        if (context.entity().tickCount % 20 == 0) grant(context.entity());
    }

    @Override
    public void onUnequip(SlotContext context, ItemStack stack, ItemStack previousStack) {
        // Players permanently marked with TAG_SIX_EYES keep the effect.
        LivingEntity entity = context.entity();
        // The tag is read from persistent data, so only players can keep the effect; other
        // entities always lose it.
        if (entity instanceof Player p && p.getPersistentData().getBoolean(TAG_SIX_EYES)) return;
        entity.removeEffect(ModContent.SIX_EYES_EFFECT);
    }

    @Override
    public boolean canEquipFromUse(SlotContext context, ItemStack stack) {
        return true;
    }

    private static void grant(LivingEntity entity) {
        if (entity.level().isClientSide) return;
        // A duration of -1 makes the effect infinite. The arguments also set amplifier 0, no
        // ambient flag and visible particles.
        entity.addEffect(new MobEffectInstance(ModContent.SIX_EYES_EFFECT, -1, 0, false, true));
    }

    /** Gives the player the Six Eyes effect with infinite duration. */
    public static void applyPermanent(Player player) {
        player.addEffect(new MobEffectInstance(ModContent.SIX_EYES_EFFECT, -1, 0, false, true));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("mod_f9eb8b1b.item.six_eyes.desc")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}
