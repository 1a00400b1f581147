package github.jorgaomc;

import java.nio.file.Files;
import java.nio.file.Path;

/** Test data: a master config holding the given tasks, written before the host's first start. */
final class Tasks {
    static void write(Path dir, String tasksJson) throws Exception {
        Path config = dir.resolve("config/cobblemonresearchtasks");
        Files.createDirectories(config);
        // tasksJson is spliced in raw, so it must be comma-separated members without the outer
        // braces.
        Files.writeString(config.resolve("master_config.json"), "{\"version\": 1, \"tasks\": {" + tasksJson + "}}");
    }
}
