package event;

/**
 * An event to be sent: an optional code, its payload and its priority.
 */
public abstract class Event<T> {
  public Event() {
  }

  public abstract Integer getCode();

  public abstract T getPayload();

  public abstract Priority getPriority();
}
