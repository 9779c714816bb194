// Stand-in for Corpse: the mod; a player's death leaves a corpse holding the player's items.
package de.maxhenkel.corpse;

import de.maxhenkel.corpse.corelib.death.Death;
import de.maxhenkel.corpse.entities.CorpseEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod("corpse")
public class CorpseMod {
    public static final EntityType<CorpseEntity> CORPSE =
            EntityType.Builder.<CorpseEntity>of((type, level) -> new CorpseEntity(level), MobCategory.MISC).sized(2.0F, 0.5F).build("corpse");

    static {
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("corpse", "corpse"), CORPSE);
    }

    public CorpseMod() {
        MinecraftForge.EVENT_BUS.register(CorpseMod.class);
    }

    /** The dead player's items move into a Death held by a corpse at the spot; if the level refuses it they drop there. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Death death = Death.fromPlayer(player);
        player.m_150109_().m_6211_();
        ServerLevel level = player.m_284548_();
        CorpseEntity corpse = new CorpseEntity(level);
        corpse.setDeath(death);
        corpse.setCorpseUUID(death.getPlayerUUID());
        corpse.setCorpseName(death.getPlayerName());
        corpse.setEquipment(death.getEquipment());
        corpse.setCorpseModel(death.getModel());
        corpse.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        if (!level.m_7967_(corpse)) {
            for (ItemStack stack : death.getAllItems()) Containers.m_18992_(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), stack);
        }
    }
}
