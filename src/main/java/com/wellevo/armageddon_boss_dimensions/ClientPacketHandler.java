package com.wellevo.armageddon_boss_dimensions;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

/**
 * Client-side handler for incoming packets.
 */
public class ClientPacketHandler {

    /**
     * Uses client-only classes, so call it only on the client side.
     */
    public static void handleOpenPartyScreen(boolean hasAdvancement, int beatenTier, Map<ResourceLocation, Integer> deaths) {
        Minecraft mc = Minecraft.m_91087_();
        // Leave an already open party screen alone
        if (mc.f_91080_ instanceof PartyScreen) return;
        // Any other open screen is replaced.
        mc.m_91152_(new PartyScreen(hasAdvancement, beatenTier, deaths));
    }
}
