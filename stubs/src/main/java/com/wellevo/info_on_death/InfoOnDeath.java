// Stand-in for info_on_death: the mod; counts a player's deaths to a boss that has notes.
package com.wellevo.info_on_death;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("info_on_death")
public class InfoOnDeath {
    public InfoOnDeath() {
        MinecraftForge.EVENT_BUS.register(InfoOnDeath.class);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Entity attacker = event.getSource() == null ? null : event.getSource().m_7639_();
        DeathTip tip = attacker == null ? null : DeathTips.forType(attacker.m_6095_());
        if (tip != null) DeathRecords.count(player, tip);
    }
}
