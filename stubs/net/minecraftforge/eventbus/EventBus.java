// Stand-in for the host: Forge 47 for Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Calls each public @SubscribeEvent method whose one parameter accepts the event, in registration order. */
public class EventBus {
    private record Listener(Object target, Method method) {
    }

    private final List<Listener> listeners = new ArrayList<>();

    public void register(Object target) {
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                listeners.add(new Listener(target, method));
            }
        }
    }

    public void post(Event event) {
        for (Listener listener : listeners) {
            if (!listener.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                listener.method().invoke(listener.target(), event);
            } catch (InvocationTargetException exception) {
                if (exception.getCause() instanceof RuntimeException runtime) throw runtime;
                throw new IllegalStateException(exception.getCause());
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }

    /** A new server start begins with an empty bus. */
    public void clear() {
        listeners.clear();
    }
}
