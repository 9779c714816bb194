/*
 * Binds Enigmatic Legacy's permanent item entity and its soul archive by reflection, once, in the
 * static initializer, and lets a player's soul crystals be moved from one place to another.
 * captureOwnedCrystals removes one owner's crystals from a box and returns their stacks, and
 * spawnCrystal later rebuilds each stack as a new crystal elsewhere. If any binding fails,
 * AVAILABLE is false and both methods do nothing. The class fields are written only during class
 * initialization and only read afterwards.
 */
package com.wellevo.armageddon_boss_dimensions.compat;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;

public final class EnigmaticLegacyCompat {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String EL_MODID = "enigmaticlegacy";

    private static final String PERMANENT_ITEM_CLASS = "com.aizistral.enigmaticlegacy.entities.PermanentItemEntity";
    private static final String SOUL_ARCHIVE_CLASS = "com.aizistral.enigmaticlegacy.handlers.SoulArchive";

    /**
     * True only when the mod is loaded and every class, constructor and method below resolved;
     * when false, capture returns an empty list and spawnCrystal returns false without touching
     * the world.
     */
    private static final boolean AVAILABLE;

    private static Class<?> permanentItemClass;
    private static Constructor<?> permanentItemCtor;
    private static Method getItem, getOwnerId, setOwnerId;
    private static Method soulArchiveGetInstance, soulArchiveAddItem;

    static {
        boolean ok = false;
        // Any Throwable, including a missing class or member, leaves ok false rather than failing
        // class loading.
        try {
            if (!ModList.get().isLoaded(EL_MODID)) {
                LOGGER.info("Enigmatic Legacy not installed; arena soul-crystal rescue is disabled.");
            } else {
                ClassLoader cl = EnigmaticLegacyCompat.class.getClassLoader();
                // The second argument is false, so the classes are loaded without running their
                // static initializers.
                permanentItemClass = Class.forName(PERMANENT_ITEM_CLASS, false, cl);
                Class<?> soulArchive = Class.forName(SOUL_ARCHIVE_CLASS, false, cl);

                permanentItemCtor = findCrystalConstructor(permanentItemClass);
                getItem = lookup(permanentItemClass, "getItem");
                getOwnerId = lookup(permanentItemClass, "getOwnerId");
                setOwnerId = lookup(permanentItemClass, "setOwnerId", UUID.class);

                soulArchiveGetInstance = lookup(soulArchive, "getInstance");
                soulArchiveAddItem = lookup(soulArchive, "addItem", permanentItemClass);

                ok = true;
                LOGGER.info("Enigmatic Legacy detected and soul-crystal API bound; crystals dropped in the arena will be rescued to the player's respawn point.");
            }
        } catch (Throwable t) {
            LOGGER.error("Enigmatic Legacy is present but its soul-crystal API could not be bound; crystals dropped in the arena will NOT be rescued.", t);
            ok = false;
        }
        AVAILABLE = ok;
    }

    private EnigmaticLegacyCompat() {
    }

    public static boolean isAvailable() {
        return AVAILABLE;
    }

    /**
     * Returns a new mutable list, empty when unavailable or when ownerId is null. Crystals whose
     * owner is another player are skipped, and so are those whose owner cannot be read, because
     * ownerOf then gives null and equals(null) is false.
     */
    public static List<ItemStack> captureOwnedCrystals(ServerLevel from, AABB area, UUID ownerId) {
        List<ItemStack> captured = new ArrayList<>();
        if (!AVAILABLE || ownerId == null) {
            return captured;
        }
        List<Entity> all = from.m_6443_(Entity.class, area, permanentItemClass::isInstance);
        LOGGER.debug("Arena crystal capture: {} permanent-item entities in the instance box.", all.size());
        for (Entity crystal : all) {
            UUID crystalOwner = ownerOf(crystal);
            if (!ownerId.equals(crystalOwner)) {
                LOGGER.debug("Skipping a crystal owned by {} (rescuing for {}).", crystalOwner, ownerId);
                continue;
            }
            try {
                ItemStack stack = ((ItemStack) getItem.invoke(crystal)).m_41777_();
                if (stack.m_41619_()) {
                    continue;
                }
                // The crystal is removed only after its stack has been read and has passed the
                // check above, so a failed read or an empty stack leaves it in the world.
                crystal.m_146870_();
                captured.add(stack);
            } catch (Throwable t) {
                LOGGER.error("Failed to capture an Enigmatic Legacy crystal for owner {}", ownerId, t);
            }
        }
        if (!captured.isEmpty()) {
            LOGGER.info("Arena crystal capture: rescued {} crystal(s) belonging to {}.", captured.size(), ownerId);
        }
        return captured;
    }

    /**
     * Builds a new crystal at the point from the stack, sets its owner when one is given, adds it
     * to the level, and then registers it with the soul archive. Any failure is logged and gives
     * false. A crystal already added before a later step throws stays in the level.
     */
    public static boolean spawnCrystal(ServerLevel to, double x, double y, double z, UUID ownerId, ItemStack stack) {
        if (!AVAILABLE || stack == null || stack.m_41619_()) {
            return false;
        }
        try {
            Entity fresh = (Entity) permanentItemCtor.newInstance(to, x, y, z, stack.m_41777_());
            if (ownerId != null) {
                setOwnerId.invoke(fresh, ownerId);
            }
            to.m_7967_(fresh);

            // Invoked with a null receiver, so getInstance is called as a static accessor.
            // Registration is skipped when it returns null.
            Object archive = soulArchiveGetInstance.invoke(null);
            if (archive != null) {
                soulArchiveAddItem.invoke(archive, fresh);
            }
            LOGGER.info("Restored an Enigmatic Legacy crystal for owner {} at ({}, {}, {}) in {}.",
                    ownerId, x, y, z, to.m_46472_().m_135782_());
            return true;
        } catch (Throwable t) {
            LOGGER.error("Failed to restore an Enigmatic Legacy crystal for owner {}", ownerId, t);
            return false;
        }
    }

    /**
     * Swallows every failure and returns null, which callers treat as an owner that does not
     * match.
     */
    private static UUID ownerOf(Entity crystal) {
        try {
            return (UUID) getOwnerId.invoke(crystal);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Tries the exact public signature first, then scans the public constructors for five
     * parameters: a Level subtype, three doubles and an ItemStack subtype. If neither finds a
     * match, it rethrows the first exception, which makes the static initializer fail.
     */
    private static Constructor<?> findCrystalConstructor(Class<?> type) throws NoSuchMethodException {
        try {
            Constructor<?> ctor = type.getConstructor(Level.class, double.class, double.class, double.class, ItemStack.class);
            ctor.setAccessible(true);
            return ctor;
        } catch (NoSuchMethodException primary) {
            for (Constructor<?> ctor : type.getConstructors()) {
                Class<?>[] p = ctor.getParameterTypes();
                if (p.length == 5
                        && Level.class.isAssignableFrom(p[0])
                        && p[1] == double.class && p[2] == double.class && p[3] == double.class
                        && ItemStack.class.isAssignableFrom(p[4])) {
                    ctor.setAccessible(true);
                    return ctor;
                }
            }
            throw primary;
        }
    }

    /**
     * Public methods, including inherited ones, are searched first; the fallback finds non-public
     * methods declared on the class itself only.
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
