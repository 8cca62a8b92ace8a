/*
 * Declares the wallet data attachment through a deferred register, which GeneratedMod registers on
 * the mod bus. Each holder starts with a fresh WalletData and is saved through WalletData.CODEC,
 * and copyOnDeath carries it over to the respawned player.
 */
package cn.ixvemex.generated.emeraldfinance.market;

import cn.ixvemex.generated.emeraldfinance.GeneratedMod;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModAttachments {

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, GeneratedMod.MOD_ID);

    /** 钱包：死亡后保留。 */
    public static final Supplier<AttachmentType<WalletData>> WALLET = ATTACHMENTS.register(
            "wallet",
            () -> AttachmentType.builder(WalletData::new)
                    .serialize(WalletData.CODEC)
                    .copyOnDeath()
                    .build());

    private ModAttachments() {}
}
