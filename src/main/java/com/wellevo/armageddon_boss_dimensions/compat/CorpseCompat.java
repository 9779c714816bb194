package com.wellevo.armageddon_boss_dimensions.compat;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * Soft-dependency bridge to the Corpse mod (mod id {@code corpse}).
 *
 * Corpses in an arena are captured to plain data before the instance is wiped and
 * rebuilt at a given point in another level.
 *
 * Everything needed from Corpse is resolved once, reflectively, at class-load. If any
 * of it does not resolve, {@link #isAvailable()} is {@code false}, no corpse is removed,
 * and an error is logged.
 */
public final class CorpseCompat {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final String CORPSE_MODID = "corpse";
    private static final String CORPSE_ENTITY_CLASS = "de.maxhenkel.corpse.entities.CorpseEntity";
    private static final String DEATH_CLASS = "de.maxhenkel.corpse.corelib.death.Death";

    private static final String[] DEATH_INVENTORY_FIELDS =
            {"mainInventory", "armorInventory", "offHandInventory", "additionalItems"};

    /**
     * INSTALLED can be true while AVAILABLE is false; isCorpse then still recognises corpses by
     * registry id.
     */
    private static final boolean INSTALLED;
    private static final boolean AVAILABLE;

    private static Class<?> corpseEntityClass;
    private static Constructor<?> corpseEntityCtor;

    private static Method corpseGetDeath, corpseSetDeath, corpseSetUUID, corpseSetName;
    private static Method corpseSetEquipment, corpseSetModel, corpseIsEmpty;

    private static Method deathToNbt, deathFromNbt;
    private static Method deathGetPlayerUuid, deathGetPlayerName, deathGetEquipment;
    private static Method deathGetModel, deathGetExperience, deathGetAllItems;

    private static Field[] deathInventories;
    private static Field deathPosX, deathPosY, deathPosZ, deathDimension;

    static {
        boolean ok = false;
        boolean installed = false;
        try {
            installed = ModList.get().isLoaded(CORPSE_MODID);
            if (!installed) {
                LOGGER.info("Corpse not installed; arena corpse rescue is disabled.");
            } else {
                ClassLoader cl = CorpseCompat.class.getClassLoader();
                // Passing false loads the class without running its static initialisers.
                corpseEntityClass = Class.forName(CORPSE_ENTITY_CLASS, false, cl);
                Class<?> deathClass = Class.forName(DEATH_CLASS, false, cl);

                corpseEntityCtor = corpseEntityClass.getConstructor(Level.class);
                corpseEntityCtor.setAccessible(true);

                corpseGetDeath = lookup(corpseEntityClass, "getDeath");
                corpseSetDeath = lookup(corpseEntityClass, "setDeath", deathClass);
                corpseSetUUID = lookup(corpseEntityClass, "setCorpseUUID", UUID.class);
                corpseSetName = lookup(corpseEntityClass, "setCorpseName", String.class);
                corpseSetEquipment = lookup(corpseEntityClass, "setEquipment", NonNullList.class);
                corpseSetModel = lookup(corpseEntityClass, "setCorpseModel", byte.class);
                corpseIsEmpty = lookup(corpseEntityClass, "isEmpty");

                deathToNbt = lookup(deathClass, "toNBT");
                deathFromNbt = lookup(deathClass, "fromNBT", CompoundTag.class);
                deathGetPlayerUuid = lookup(deathClass, "getPlayerUUID");
                deathGetPlayerName = lookup(deathClass, "getPlayerName");
                deathGetEquipment = lookup(deathClass, "getEquipment");
                deathGetModel = lookup(deathClass, "getModel");
                deathGetExperience = lookup(deathClass, "getExperience");
                deathGetAllItems = lookup(deathClass, "getAllItems");

                deathInventories = new Field[DEATH_INVENTORY_FIELDS.length];
                for (int i = 0; i < DEATH_INVENTORY_FIELDS.length; i++) {
                    deathInventories[i] = field(deathClass, DEATH_INVENTORY_FIELDS[i]);
                }
                // Position and dimension are repointed by hand before the corpse is rebuilt.
                deathPosX = field(deathClass, "posX");
                deathPosY = field(deathClass, "posY");
                deathPosZ = field(deathClass, "posZ");
                deathDimension = field(deathClass, "dimension");

                ok = true;
                LOGGER.info("Corpse detected and its corpse/death API bound; corpses left in an arena will be moved to safety before the instance is wiped.");
            }
        } catch (Throwable t) {
            LOGGER.error("Corpse is present but its corpse/death API could not be bound; arena corpses will be LEFT IN PLACE rather than rescued. Items remain recoverable via Corpse's own /corpse history command.", t);
            ok = false;
        }
        // The finals are assigned once, after the try, because Java cannot assign them in both the
        // try and the catch.
        INSTALLED = installed;
        AVAILABLE = ok;
    }

    private CorpseCompat() {
    }

    public static boolean isAvailable() {
        return AVAILABLE;
    }

    /** True if {@code entity} is a Corpse corpse. By class when we hold it, by registry id otherwise. */
    public static boolean isCorpse(Entity entity) {
        if (!INSTALLED || entity == null) {
            return false;
        }
        if (AVAILABLE) {
            return corpseEntityClass.isInstance(entity);
        }
        // Fallback used only when binding failed: any entity type in the corpse namespace counts.
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return key != null && CORPSE_MODID.equals(key.m_135827_());
    }

    /** The player a corpse belongs to, or null if it cannot be read. */
    public static UUID ownerOf(Entity corpse) {
        if (!AVAILABLE || !isCorpse(corpse)) {
            return null;
        }
        try {
            Object death = corpseGetDeath.invoke(corpse);
            return death == null ? null : (UUID) deathGetPlayerUuid.invoke(death);
        } catch (Throwable t) {
            LOGGER.error("Failed to read the owner of a corpse.", t);
            return null;
        }
    }

    /** True if the corpse holds no items and no experience. */
    public static boolean isWorthless(Entity corpse) {
        if (!AVAILABLE || !isCorpse(corpse)) {
            return false;
        }
        try {
            Object death = corpseGetDeath.invoke(corpse);
            // A missing death record counts as valuable, so an unreadable corpse is never
            // discarded as empty.
            return death != null
                    && (boolean) corpseIsEmpty.invoke(corpse)
                    && (int) deathGetExperience.invoke(death) <= 0;
        } catch (Throwable t) {
            LOGGER.error("Failed to check whether a corpse is empty; treating it as valuable.", t);
            return false;
        }
    }

    /**
     * Serialize a corpse and remove it from the world. Inventories are emptied after
     * serializing so the contents live only in the returned tag.
     *
     * @return the serialized death data, or null if it cannot be produced safely
     *         — in which case the corpse has NOT been removed.
     */
    public static CompoundTag capture(Entity corpse) {
        // An already-removed corpse is skipped so it is never captured twice.
        if (!AVAILABLE || !isCorpse(corpse) || corpse.m_213877_()) {
            return null;
        }
        try {
            Object death = corpseGetDeath.invoke(corpse);
            if (death == null) {
                return null;
            }
            // Serialising must come before the inventories are emptied, or the tag would hold no
            // items.
            CompoundTag nbt = (CompoundTag) deathToNbt.invoke(death);
            if (nbt == null) {
                return null;
            }
            for (Field f : deathInventories) {
                f.set(death, NonNullList.m_122779_());
            }
            // Removal is the last step, so any earlier return or exception leaves the corpse in
            // the world.
            corpse.m_146870_();
            return nbt;
        } catch (Throwable t) {
            LOGGER.error("Failed to capture a corpse; leaving it in place.", t);
            return null;
        }
    }

    /**
     * Rebuild a corpse at the given point in {@code destination}. If the entity cannot
     * be built or added, its contents are dropped at the point instead.
     */
    public static boolean spawn(ServerLevel destination, double x, double y, double z, CompoundTag deathNbt) {
        if (!AVAILABLE || deathNbt == null) {
            return false;
        }
        // Y is raised to at least destination.m_141937_(); with y = -100 and a bound of -64, the
        // corpse goes to -64.
        double safeY = Math.max(y, destination.m_141937_());
        Object death = null;
        UUID owner = null;
        try {
            // fromNBT is called with a null receiver, so it must be static.
            death = deathFromNbt.invoke(null, deathNbt);
            if (death == null) {
                return false;
            }
            owner = (UUID) deathGetPlayerUuid.invoke(death);

            deathPosX.set(death, x);
            deathPosY.set(death, safeY);
            deathPosZ.set(death, z);
            // The dimension is stored as the string form of the destination key's location.
            deathDimension.set(death, destination.m_46472_().m_135782_().toString());

            // death is held outside the try so the catch can still drop its contents once parsing
            // has succeeded.
            Entity revived = (Entity) corpseEntityCtor.newInstance(destination);
            corpseSetDeath.invoke(revived, death);
            // The UUID setter is skipped when the record has no owner.
            if (owner != null) {
                corpseSetUUID.invoke(revived, owner);
            }
            corpseSetName.invoke(revived, deathGetPlayerName.invoke(death));
            corpseSetEquipment.invoke(revived, deathGetEquipment.invoke(death));
            corpseSetModel.invoke(revived, deathGetModel.invoke(death));

            // The entity is placed at the same point written into its death record.
            revived.m_6034_(x, safeY, z);
            if (!destination.m_7967_(revived)) {
                LOGGER.error("{} refused the rescued corpse of {}; dropping its contents instead.",
                        destination.m_46472_().m_135782_(), owner);
                return dropContents(death, destination, x, safeY, z);
            }
            LOGGER.info("Rescued the corpse of {} to ({}, {}, {}) in {}.",
                    owner, x, safeY, z, destination.m_46472_().m_135782_());
            return true;
        } catch (Throwable t) {
            LOGGER.error("Failed to rebuild a rescued corpse for {}; dropping its contents at the rescue point instead.", owner, t);
            // If parsing never produced a death record, nothing can be dropped and false is
            // returned.
            return death != null && dropContents(death, destination, x, safeY, z);
        }
    }

    /**
     * Move a corpse in one step: capture it where it stands and rebuild it in
     * {@code destination} at the given point.
     *
     * @return true only when the capture succeeded and the rebuild reported success.
     */
    public static boolean relocate(Entity corpse, ServerLevel destination, double x, double y, double z) {
        CompoundTag nbt = capture(corpse);
        // A false result after a successful capture means the corpse is already gone from its old
        // level; spawn may have dropped its items.
        return nbt != null && spawn(destination, x, y, z, nbt);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean dropContents(Object death, ServerLevel destination, double x, double y, double z) {
        try {
            NonNullList items = (NonNullList) deathGetAllItems.invoke(death);
            for (Object stack : items) {
                Containers.m_18992_(destination, x, y, z, (ItemStack) stack);
            }
            LOGGER.info("Dropped {} rescued stack(s) at ({}, {}, {}) in {}.",
                    items.size(), x, y, z, destination.m_46472_().m_135782_());
            return true;
        } catch (Throwable t) {
            LOGGER.error("Failed to drop a rescued corpse's contents; the items are still recoverable with Corpse's /corpse history command.", t);
            return false;
        }
    }

    /**
     * getDeclaredField only sees fields declared on owner itself, not inherited ones.
     */
    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * getMethod finds public methods, including inherited ones; the fallback finds non-public
     * methods declared on owner itself.
     */
    private static Method lookup(Class<?> owner, String name, Class<?>... params) throws NoSuchMethodException {
        try {
            Method m = owner.getMethod(name, params);
            m.setAccessible(true);
            return m;
        } catch (NoSuchMethodException e) {
            Method m = owner.getDeclaredMethod(name, params);
            m.setAccessible(true);
            return m;
        }
    }
}
