// Stand-in for Minecraft's client (host program, not rebuilt): the connection and integrated server the host
// sets, and the client thread's task queue, which the host drains.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.server.IntegratedServer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile Thread clientThread = Thread.currentThread();
    private volatile ClientPacketListener connection;
    private volatile IntegratedServer singleplayerServer;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public boolean isSameThread() {
        return Thread.currentThread() == clientThread;
    }

    /** Host: connects to a server; {@code singleplayerServer} is null for a remote one. Null, null disconnects. */
    public void setConnection(ClientPacketListener connection, IntegratedServer singleplayerServer) {
        this.connection = connection;
        this.singleplayerServer = singleplayerServer;
    }

    /** Host: the calling thread becomes the client thread and runs the queued tasks. */
    public void runTasks() {
        clientThread = Thread.currentThread();
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
