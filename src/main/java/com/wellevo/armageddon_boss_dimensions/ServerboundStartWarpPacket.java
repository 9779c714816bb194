package com.wellevo.armageddon_boss_dimensions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkEvent;

public class ServerboundStartWarpPacket {

    /**
     * The packet has no payload, so the empty constructor, decoding constructor and toBytes must
     * stay empty together to keep both sides in step.
     */
    public ServerboundStartWarpPacket() {}

    public ServerboundStartWarpPacket(FriendlyByteBuf buf) {}

    public void toBytes(FriendlyByteBuf buf) {}

    /**
     * Everyone crouching near the initiator starts channelling and joins the
     * initiator's instance. The initiator is always included; their crouch
     * isn't required.
     *
     * The party size is snapshotted at this moment and stored on every
     * channeller.
     */
    public void handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer host = context.getSender();
            // No warp can be started from inside the arena itself.
            if (host == null || host.m_284548_().m_46472_() == ArenaCommands.BOSS_DIM_KEY) return;

            // The margin around the host's box sets how far away party members can stand.
            AABB circle = host.m_20191_().m_82400_(ArenaCommands.WARP_GATHER_RADIUS);
            List<ServerPlayer> party = host.m_284548_().m_45976_(ServerPlayer.class, circle);

            // Create the instance up front if this player hasn't got one yet.
            int instance = ArenaInstances.seatOrClaim(host);

            List<ServerPlayer> joining = new ArrayList<>();
            for (ServerPlayer sp : party) {
                // The host skips this check; everyone else must pass it to be considered.
                if (sp != host && !sp.m_6144_()) continue;
                CompoundTag pd = sp.getPersistentData();
                // Players already channelling, leaving or summoning are skipped, including the
                // host, so their existing state is never overwritten.
                if (pd.m_128471_("ArmageddonChanneling")
                        || pd.m_128471_("ArmageddonLeaving")
                        || pd.m_128471_("ArmageddonSummoning")) continue;
                joining.add(sp);
            }
            // Counted after filtering, so 5 nearby players with 1 busy gives a party size of 4.
            int partySize = joining.size();

            // A second pass is used so every joiner stores the same final size.
            for (ServerPlayer sp : joining) {
                CompoundTag pd = sp.getPersistentData();
                pd.m_128379_("ArmageddonChanneling", true);
                pd.m_128405_("ArmageddonChannelTicks", 0);
                pd.m_128359_("ArmageddonChannelingItem", "warp_override");
                pd.m_128347_("ArmageddonStartX", sp.m_20185_());
                pd.m_128347_("ArmageddonStartY", sp.m_20186_());
                pd.m_128347_("ArmageddonStartZ", sp.m_20189_());
                pd.m_128405_("ArmageddonPartySize", partySize);
                ArenaInstances.join(sp, instance);
                ArenaSummonBlocker.playModSound(sp.m_284548_(), sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                        "minecraft", "block.respawn_anchor.charge", 1.0F, 1.0F);
            }
        });
        context.setPacketHandled(true);
    }
}
