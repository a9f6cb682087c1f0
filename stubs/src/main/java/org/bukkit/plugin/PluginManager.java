// Stand-in for the Bukkit API, not the real thing: only what the Gulliver plugins call.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private final List<Object[]> listeners = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.add(new Object[] {listener, plugin});
    }

    public void unregisterAll(JavaPlugin plugin) {
        listeners.removeIf(l -> l[1] == plugin);
    }

    /** Calls every @EventHandler method whose parameter takes this event. */
    public void callEvent(Object event) {
        for (Object[] l : new ArrayList<>(listeners)) {
            // Only public methods are found here, as getMethods returns them, whereas Bukkit also
            // picks up a listener's non-public handler methods.
            for (Method m : l[0].getClass().getMethods()) {
                if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1
                        && m.getParameterTypes()[0].isInstance(event)) {
                    try {
                        m.invoke(l[0], event);
                    } catch (InvocationTargetException e) {
                        e.getCause().printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
