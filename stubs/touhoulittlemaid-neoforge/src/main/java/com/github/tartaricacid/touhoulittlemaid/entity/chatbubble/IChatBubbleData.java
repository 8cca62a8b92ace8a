// Stand-in for Touhou Little Maid's IChatBubbleData: one bubble.
package com.github.tartaricacid.touhoulittlemaid.entity.chatbubble;

public interface IChatBubbleData {
}
