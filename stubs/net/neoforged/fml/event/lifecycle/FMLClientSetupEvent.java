// Stand-in for FML's FMLClientSetupEvent (host, not rebuilt): enqueued work runs on the client thread after
// the event, when the host drains its queue.
package net.neoforged.fml.event.lifecycle;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
    public void enqueueWork(Runnable work) {
        Minecraft.getInstance().execute(work);
    }
}
