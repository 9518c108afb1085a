// Stand-in for FML's FMLPaths (host, not rebuilt): the config folder lies under the git-ignored run/ folder.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        return Path.of("run", "config");
    }
}
