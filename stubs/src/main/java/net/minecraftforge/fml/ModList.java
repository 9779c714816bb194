// Stand-in for Forge: the loaded mods, from every META-INF/mods.toml on the classpath, and the files they hold.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class ModList {
    private static ModList instance = new ModList(Set.of(), List.of());
    private final Set<String> modIds;
    private final List<Path> roots;

    public ModList(Set<String> modIds, List<Path> roots) {
        this.modIds = Set.copyOf(modIds);
        this.roots = List.copyOf(roots);
    }

    public static ModList get() { return instance; }

    public static void set(ModList list) { instance = list; }

    public boolean isLoaded(String modId) { return modIds.contains(modId); }

    public Set<String> modIds() { return modIds; }

    /** The jar or class folder root of each mod file. */
    public List<Path> roots() { return roots; }

    /** Every data/<ns>/<folder>/<path><suffix> in the mod files, by the id ns:path. */
    public Map<ResourceLocation, Path> findData(String folder, String suffix) {
        // Forge's ModList has no such lookup; its mods' data files reach the game through the
        // resource manager. Here, a later root's file replaces an earlier one that has the same
        // id.
        Map<ResourceLocation, Path> found = new TreeMap<>();
        for (Path root : roots) {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path ns : namespaces.toList()) {
                    Path dir = ns.resolve(folder);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path file : files.filter(f -> f.toString().endsWith(suffix)).toList()) {
                            String path = dir.relativize(file).toString().replace('\\', '/');
                            String name = ns.getFileName().toString().replace("/", "");
                            found.put(new ResourceLocation(name, path.substring(0, path.length() - suffix.length())), file);
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }
}
