/*
 * Registers maid bauble behaviour with Touhou Little Maid when it calls bindMaidBauble. The same
 * EnhancedGapBauble instance is bound to three kinds of item: the maid gap terminal, the original
 * gap when the config switch is on, and each extra item listed in the config. Failures are caught
 * at two levels: bindOne catches per item so one bad item does not stop the rest, and
 * bindMaidBauble catches anything else, such as a failing config read.
 */
package cn.ixvemex.generated.maidbettergap.compat.tlm;

import cn.ixvemex.generated.maidbettergap.MaidGapConfig;
import cn.ixvemex.generated.maidbettergap.ModItems;

import com.github.tartaricacid.touhoulittlemaid.api.ILittleMaid;
import com.github.tartaricacid.touhoulittlemaid.api.LittleMaidExtension;
import com.github.tartaricacid.touhoulittlemaid.api.bauble.IMaidBauble;
import com.github.tartaricacid.touhoulittlemaid.item.bauble.BaubleManager;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * 车万女仆（TLM）扩展入口：TLM 绑定饰品时，把本模组的女仆间隙终端、（按配置）车万原版间隙
 * 以及配置里的附加物品注册为增强间隙饰品。
 */
@LittleMaidExtension
public class TlmMaidExtension implements ILittleMaid {

    /** 车万女仆 modid。 */
    public static final String TLM_MOD_ID = "touhou_little_maid";
    /** 车万原版间隙（touhou_little_maid:wireless_io）的注册名。 */
    public static final ResourceLocation ORIGINAL_GAP_ID =
            ResourceLocation.fromNamespaceAndPath(TLM_MOD_ID, "wireless_io");

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * TLM 加载时调用以注册饰品。接口不匹配（LinkageError）或其他异常时跳过本次注册并记日志，不向上抛出。
     */
    @Override
    public void bindMaidBauble(BaubleManager manager) {
        if (manager == null) {
            return;
        }
        try {
            bindAll(manager);
        } catch (LinkageError err) {
            LOGGER.error("[maid_better_gap] 与车万女仆的饰品接口不匹配，本次饰品注册已跳过；"
                    + "请把本模组与车万女仆更新到互相匹配的版本。", err);
        } catch (Exception ex) {
            // 其他异常同样跳过，不影响车万女仆的加载。
            LOGGER.error("[maid_better_gap] 注册女仆饰品时出错，本次饰品注册已跳过。", ex);
        }
    }

    private static void bindAll(BaubleManager manager) {
        IMaidBauble bauble = EnhancedGapBauble.INSTANCE;

        // 本模组的女仆间隙终端
        bindOne(manager, bauble, ModItems.MAID_GAP_TERMINAL.get());

        // 按需增强车万原版间隙
        if (MaidGapConfig.ENHANCE_ORIGINAL_GAP.get()) {
            bindOne(manager, bauble, ForgeRegistries.ITEMS.getValue(ORIGINAL_GAP_ID));
        }

        // 配置里的附加间隙物品
        List<? extends String> extra = MaidGapConfig.EXTRA_GAP_ITEMS.get();
        if (extra != null) {
            for (String id : extra) {
                if (id == null || id.isBlank()) {
                    continue;
                }
                // IDs are trimmed and lower-cased first, so " Minecraft:Chest " becomes
                // "minecraft:chest". A null parse result is skipped. The original gap ID is
                // skipped as well, so it is bound only through the config switch above.
                ResourceLocation rl = ResourceLocation.m_135820_(id.trim().toLowerCase(Locale.ROOT));
                if (rl == null || rl.equals(ORIGINAL_GAP_ID)) {
                    continue;
                }
                // Checking containsKey first turns an unregistered ID into null, which bindOne
                // ignores, instead of passing on whatever getValue returns for a missing key.
                bindOne(manager, bauble, ForgeRegistries.ITEMS.containsKey(rl) ? ForgeRegistries.ITEMS.getValue(rl) : null);
            }
        }
    }

    private static void bindOne(BaubleManager manager, IMaidBauble bauble, Item item) {
        // A null item is ignored without any log entry.
        if (item == null) {
            return;
        }
        try {
            manager.bind(item, bauble);
        } catch (LinkageError err) {
            LOGGER.error("[maid_better_gap] 饰品接口不匹配，已跳过 {} 的饰品注册。",
                    ForgeRegistries.ITEMS.getKey(item), err);
        } catch (Exception ex) {
            LOGGER.error("[maid_better_gap] 饰品注册失败，已跳过 {}。",
                    ForgeRegistries.ITEMS.getKey(item), ex);
        }
    }
}
