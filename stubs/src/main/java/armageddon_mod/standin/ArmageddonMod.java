// Stand-in for armageddon_mod: registers the summon items and the boss entity types the arena mod calls for.
package armageddon_mod.standin;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod("armageddon_mod")
public class ArmageddonMod {
    public static final String MOD_ID = "armageddon_mod";

    public ArmageddonMod() {
        for (String item : new String[]{"iron_remote", "strange_coin", "emerald_totem", "builder_stone", "fiery_wither_skull",
                "titan_insigna", "wanderers_fallen_shard", "the_key_of_doom", "sigil_of_calamity", "cocoon_of_blood",
                "the_sun_emblem", "the_corrupted_tear"}) {
            ForgeRegistries.ITEMS.register(new ResourceLocation(MOD_ID, item), new Item(new Item.Properties()));
        }
        boss("the_iron_colossus", 2.0F, 4.0F);
        boss("the_gobelin_lord", 1.0F, 2.2F);
        boss("arion_tyrantofthe_emerald_wrath_ravager", 2.0F, 2.6F);
        boss("arion_tyrant_of_the_emerald_wrath_soldat", 0.8F, 2.4F);
        boss("eldoraththe_ancient_builder", 1.4F, 3.2F);
        boss("zoranththe_forgotten_one", 1.2F, 3.0F);
        boss("the_elvenite_paladin", 0.9F, 2.6F);
        boss("vaedricthe_fallen_wanderer", 0.9F, 2.4F);
        boss("bringer_of_doom", 1.6F, 3.6F);
        boss("bringer_of_doom_p_2", 1.8F, 4.0F);
        boss("the_famine", 0.8F, 2.2F);
        boss("the_chaos", 0.8F, 2.2F);
        boss("the_discord", 0.8F, 2.2F);
        boss("sanghor_lord_of_blood", 1.4F, 3.4F);
        boss("sanghor_lord_of_bloodp_2", 1.6F, 3.8F);
        boss("zoranth_newborn_of_the_zenith", 1.2F, 3.2F);
        boss("nyxaris_the_veil_of_oblivion", 1.2F, 3.4F);
    }

    private static void boss(String path, float width, float height) {
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation(MOD_ID, path),
                EntityType.Builder.<ArenaBoss>of(ArenaBoss::new, MobCategory.MONSTER).sized(width, height).build(path));
    }
}
