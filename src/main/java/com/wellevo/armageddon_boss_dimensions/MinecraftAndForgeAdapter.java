package com.wellevo.armageddon_boss_dimensions;

import net.minecraft.client.Minecraft;

public class MinecraftAndForgeAdapter {
    // Checks the physical side first so client-only classes are only touched when running on the client
    public static boolean isPartyScreenActive(net.minecraft.world.entity.player.Player player) {
        if(net.minecraftforge.fml.loading.FMLEnvironment.dist == net.minecraftforge.api.distmarker.Dist.CLIENT)
            return ClientBridge.isPartyScreenActive();
        else
            return false;
    }

    /**
     * Separate holder class so client-only classes are resolved only when this bridge is first
     * called, never on a dedicated server.
     */
    private static class ClientBridge {
        private static boolean isPartyScreenActive() {
            return Minecraft.m_91087_().f_91080_ instanceof PartyScreen;
        }
    }
}
