// Stand-in for Enigmatic Legacy: the mod; a player's death drops a soul crystal that stays, owned by the player.
package com.aizistral.enigmaticlegacy;

import com.aizistral.enigmaticlegacy.entities.PermanentItemEntity;
import com.aizistral.enigmaticlegacy.handlers.SoulArchive;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod("enigmaticlegacy")
public class EnigmaticLegacyMod {
    public static final Item SOUL_CRYSTAL = new Item(new Item.Properties());
    /** The factory is null: a crystal needs its position and stack, so it is made with its constructor. */
    public static final EntityType<PermanentItemEntity> PERMANENT_ITEM =
            EntityType.Builder.<PermanentItemEntity>of(null, MobCategory.MISC).sized(0.25F, 0.25F).build("permanent_item_entity");

    static {
        ForgeRegistries.ITEMS.register(new ResourceLocation("enigmaticlegacy", "soul_crystal"), SOUL_CRYSTAL);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("enigmaticlegacy", "permanent_item_entity"), PERMANENT_ITEM);
    }

    public EnigmaticLegacyMod() {
        MinecraftForge.EVENT_BUS.register(EnigmaticLegacyMod.class);
    }

    /** A soul crystal owned by the dead player drops at its feet and goes into the archive. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        PermanentItemEntity crystal = new PermanentItemEntity(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), new ItemStack(SOUL_CRYSTAL));
        crystal.setOwnerId(player.m_20148_());
        if (level.m_7967_(crystal)) SoulArchive.getInstance().addItem(crystal);
    }
}
