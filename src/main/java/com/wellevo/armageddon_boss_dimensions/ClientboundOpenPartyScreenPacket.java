package com.wellevo.armageddon_boss_dimensions;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

/**
 * SERVER -> CLIENT. Opens the party screen with the keeper advancement state, the highest keeper
 * rung beaten and the death count for each boss of the held summon item.
 */
public class ClientboundOpenPartyScreenPacket {

    private final boolean hasAdvancement;
    private final int beatenTier;
    private final Map<ResourceLocation, Integer> deaths;

    public ClientboundOpenPartyScreenPacket(boolean hasAdvancement, int beatenTier, Map<ResourceLocation, Integer> deaths) {
        this.hasAdvancement = hasAdvancement;
        this.beatenTier = beatenTier;
        this.deaths = deaths;
    }

    /**
     * Reads the fields in the order toBytes writes them: the flag, the tier, then the count of
     * death entries followed by each boss id and its count.
     */
    public ClientboundOpenPartyScreenPacket(FriendlyByteBuf buf) {
        this.hasAdvancement = buf.readBoolean();
        this.beatenTier = buf.m_130242_();
        int size = buf.m_130242_();
        this.deaths = new HashMap<>();
        for (int i = 0; i < size; i++) {
            ResourceLocation bossId = buf.m_130281_();
            deaths.put(bossId, buf.m_130242_());
        }
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeBoolean(hasAdvancement);
        buf.m_130130_(beatenTier);
        buf.m_130130_(deaths.size());
        for (Map.Entry<ResourceLocation, Integer> entry : deaths.entrySet()) {
            buf.m_130085_(entry.getKey());
            buf.m_130130_(entry.getValue());
        }
    }

    public void handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            // Checks the physical side first, as MinecraftAndForgeAdapter does, so the client-only
            // handler is only touched on the client.
            if (net.minecraftforge.fml.loading.FMLEnvironment.dist == net.minecraftforge.api.distmarker.Dist.CLIENT) {
                ClientPacketHandler.handleOpenPartyScreen(hasAdvancement, beatenTier, deaths);
            }
        });
        context.setPacketHandled(true);
    }
}
