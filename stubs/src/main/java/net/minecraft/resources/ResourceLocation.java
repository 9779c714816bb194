// Stand-in for Minecraft: a namespaced id such as "armageddon_boss_dimensions:arena_dim".
package net.minecraft.resources;

import net.minecraft.ResourceLocationException;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        if (!valid(namespace, "abcdefghijklmnopqrstuvwxyz0123456789_-.") || !valid(path, "abcdefghijklmnopqrstuvwxyz0123456789_-./")) {
            throw new ResourceLocationException("Non [a-z0-9_.-] character in resource location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    /** "path" alone is in the minecraft namespace. */
    public ResourceLocation(String id) {
        this(id.indexOf(':') < 0 ? "minecraft" : id.substring(0, id.indexOf(':')), id.substring(id.indexOf(':') + 1));
    }

    /** tryParse: null when the text is not a valid id. */
    public static ResourceLocation m_135820_(String id) {
        try {
            return id == null ? null : new ResourceLocation(id);
        } catch (ResourceLocationException e) {
            return null;
        }
    }

    private static boolean valid(String text, String allowed) {
        // Empty text fails, so ":x" and "x:" throw; the game reads ":x" as minecraft:x and allows
        // an empty path.
        if (text == null || text.isEmpty()) return false;
        for (char c : text.toCharArray()) if (allowed.indexOf(c) < 0) return false;
        return true;
    }

    public String m_135827_() { return namespace; }

    public String m_135815_() { return path; }

    @Override public String toString() { return namespace + ":" + path; }

    @Override public boolean equals(Object o) {
        return o instanceof ResourceLocation other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    /**
     * Sorts by namespace first; the game compares path first.
     */
    @Override public int compareTo(ResourceLocation o) { return toString().compareTo(o.toString()); }
}
