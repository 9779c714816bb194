// Stand-in for Minecraft: the game's sounds that the mod plays, registered under their ids.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class SoundEvents {
    /** ITEM_BOOK_PAGE_TURN */
    public static final SoundEvent f_11713_ = register("item.book.page_turn");
    /** UI_BUTTON_CLICK's sound, as a plain event */
    public static final SoundEvent f_12326_ = register("block.note_block.hat");
    /** UI_BUTTON_CLICK held in a holder */
    public static final Holder.Reference<SoundEvent> f_12377_ = new Holder.Reference<>(register("ui.button.click"));

    static {
        for (String id : new String[]{"block.respawn_anchor.charge", "block.respawn_anchor.deplete", "block.portal.travel",
                "entity.enderman.teleport", "entity.evoker.prepare_summon", "block.amethyst_block.chime",
                "block.enchantment_table.use", "entity.lightning_bolt.thunder", "ui.toast.challenge_complete"}) {
            register(id);
        }
    }

    private SoundEvents() {}

    private static SoundEvent register(String id) {
        SoundEvent sound = SoundEvent.m_262824_(new ResourceLocation(id));
        ForgeRegistries.SOUND_EVENTS.register(sound.m_11660_(), sound);
        return sound;
    }
}
