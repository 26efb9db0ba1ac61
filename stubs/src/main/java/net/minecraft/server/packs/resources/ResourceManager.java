// Stand-in for Minecraft's ResourceManager: the client's assets, read from assets/<namespace>/ on
// the class path, as the game's resource packs serve them.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public class ResourceManager {
    /**
     * Takes the first copy the class loader finds, with no resource-pack order, where the game
     * takes the file from the highest pack that holds it.
     */
    public Optional<Resource> getResource(Identifier id) {
        URL url = ResourceManager.class.getClassLoader().getResource("assets/" + id.getNamespace() + "/" + id.getPath());
        return Optional.ofNullable(url).map(Resource::new);
    }

    /** Every file under assets/<namespace>/<folder>/ that the filter takes, by id. */
    public Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new TreeMap<>();
        try {
            for (URL root : Collections.list(ResourceManager.class.getClassLoader().getResources("assets"))) {
                Path assets = Path.of(root.toURI());
                try (Stream<Path> files = Files.walk(assets)) {
                    for (Path file : files.filter(Files::isRegularFile).toList()) {
                        Path relative = assets.relativize(file);
                        String path = relative.subpath(1, relative.getNameCount()).toString().replace('\\', '/');
                        Identifier id = Identifier.fromNamespaceAndPath(relative.getName(0).toString(), path);
                        if (path.startsWith(folder + "/") && filter.test(id)) found.put(id, new Resource(file.toUri().toURL()));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }
}
