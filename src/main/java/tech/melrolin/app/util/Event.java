package tech.melrolin.app.util;

import androidx.core.util.Consumer;
import androidx.lifecycle.Observer;

/**
 * A LiveData value that is handled once, however many times it is observed.
 */
public class Event<T> {

    private final T content;
    private boolean handled;

    public Event(T content) {
        this.content = content;
    }

    /**
     * The content the first time, null after that.
     */
    public T getContentIfNotHandled() {
        if (handled) {
            return null;
        }
        handled = true;
        return content;
    }

    /**
     * Passes each event's content to the handler once. It observes raw Events, as the view models
     * expose them.
     */
    public static class EventObserver<T> implements Observer<Event> {
        private final Consumer<T> handler;

        public EventObserver(Consumer<T> handler) {
            this.handler = handler;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onChanged(Event event) {
            if (event != null && !event.handled) {
                handler.accept((T) event.getContentIfNotHandled());
            }
        }
    }
}
