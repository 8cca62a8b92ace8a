// Stand-in for Touhou Little Maid's ILittleMaid: a mod's extension; TLM hands it the bauble manager.
package com.github.tartaricacid.touhoulittlemaid.api;

import com.github.tartaricacid.touhoulittlemaid.item.bauble.BaubleManager;

public interface ILittleMaid {
    default void bindMaidBauble(BaubleManager manager) {
    }
}
