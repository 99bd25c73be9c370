package obnetec.childworld.host;

import java.util.concurrent.atomic.AtomicReference;

/** Catches the first event of one type that the app posts on its event bus (register it there). */
public class Catcher<T> {
    public final AtomicReference<T> got = new AtomicReference<>();
    private final Class<T> type;

    public Catcher(Class<T> type) {
        this.type = type;
    }

    public void onEvent(Object event) {
        if (type.isInstance(event)) {
            got.compareAndSet(null, type.cast(event));
        }
    }
}
