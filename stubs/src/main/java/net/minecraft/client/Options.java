// Stand-in for Minecraft's Options: the client options the mod reads; the GUI scale is read from
// options.txt in the game folder ("guiScale:<n>", 0 for the largest that fits), 2 without one.
package net.minecraft.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class Options {
    /** The resource packs in use, by id. */
    public final List<String> resourcePacks = new ArrayList<>();
    private final OptionInstance<Integer> guiScale = new OptionInstance<>(2);

    public Options(Path gameDirectory) {
        Path file = gameDirectory.resolve("options.txt");
        try {
            if (Files.exists(file)) for (String line : Files.readAllLines(file))
                if (line.startsWith("guiScale:")) guiScale.set(Integer.parseInt(line.substring(9).trim()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public OptionInstance<Integer> guiScale() { return guiScale; }
}
