// Small working replacement for RoadWeaver's ComputeService (outside code that can't be had here).
package net.shiroha233.roadweaver.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ComputeService {
    private static final ExecutorService MAP_EXECUTOR = Executors.newFixedThreadPool(2, task -> {
        Thread thread = new Thread(task, "roadweaver-map");
        thread.setDaemon(true);
        return thread;
    });

    /** A background executor on daemon threads. */
    public static ExecutorService mapExecutor() {
        return MAP_EXECUTOR;
    }
}
