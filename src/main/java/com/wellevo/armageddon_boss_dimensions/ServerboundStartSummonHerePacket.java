/*
 * Handles the empty client-to-server request to start a summon. On the server thread it checks the
 * held item, the advancement rule outside the arena, the busy flags and whether a fight is
 * running. It then writes a summoning flag, a 100-tick countdown, the target position and the item
 * id into the player's persistent data, and plays a prepare sound.
 */
package com.wellevo.armageddon_boss_dimensions;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * CLIENT -> SERVER. Sent when the player confirms "Summon Here".
 * Validates the held summoning item and starts the summoning countdown at the player's position,
 * or at the arena centre when the player is in the arena.
 */
public class ServerboundStartSummonHerePacket {

    public ServerboundStartSummonHerePacket() {}

    /**
     * The message carries no payload, so decoding and encoding read and write nothing.
     */
    public ServerboundStartSummonHerePacket(FriendlyByteBuf buf) {}

    public void toBytes(FriendlyByteBuf buf) {}

    public void handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The checks read and change world and player state, so they run on the main thread
        // through enqueueWork; a packet with no sender is ignored.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;

            ItemStack heldItem = player.m_21205_();
            ResourceLocation itemReg =
                    ForgeRegistries.ITEMS.getKey(heldItem.m_41720_());

            if (itemReg == null || !ArenaSummonBlocker.SUMMON_ITEMS.contains(itemReg)) return;

            boolean inArena = player.m_284548_().m_46472_() == ArenaCommands.BOSS_DIM_KEY;
            // The advancement requirement is waived inside the arena; outside it the player must
            // have the advancement for this item.
            if (!inArena && !ArenaSummonBlocker.hasAdvancement(player, itemReg)) return;

            CompoundTag data = player.getPersistentData();
            if (data.m_128471_("ArmageddonChanneling")
                    || data.m_128471_("ArmageddonLeaving")
                    || data.m_128471_("ArmageddonSummoning")) return;

            // No summoning while a fight is already in progress.
            if (ArenaSummonBlocker.isFightInProgress(player)) return;

            double summonX = player.m_20185_();
            double summonY = player.m_20186_();
            double summonZ = player.m_20189_();

            // Inside the arena, the summon always happens at the arena centre.
            if (inArena) {
                Vec3 arena = ArenaCommands.arenaCenter(player);
                summonX = arena.f_82479_;
                summonY = arena.f_82480_;
                summonZ = arena.f_82481_;
            }

            // Setting the flag also makes any repeated request fail the busy check above until the
            // flag is cleared.
            data.m_128379_("ArmageddonSummoning", true);
            // 100 ticks is five seconds at the normal 20 ticks per second.
            data.m_128405_("ArmageddonSummonTicks", 100);
            data.m_128347_("ArmageddonSummonX", summonX);
            data.m_128347_("ArmageddonSummonY", summonY);
            data.m_128347_("ArmageddonSummonZ", summonZ);
            data.m_128359_("ArmageddonSummonItem", itemReg.toString());

            // The sound plays where the player stands, even when the target is the arena centre.
            ArenaSummonBlocker.playModSound(player.m_284548_(),
                    player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    "minecraft", "entity.evoker.prepare_summon", 1.0f, 0.8f);
        });
        context.setPacketHandled(true);
    }
}
