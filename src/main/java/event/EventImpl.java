/*
 * Event implementation holding a payload with a fixed HIGHEST priority and a code that is always
 * null, because the field is final and initialised to null. Equality and hashing combine code,
 * payload and priority.
 */
package event;

import payload.Payload;

public final class EventImpl<T> extends Event<T> {
  public final Integer code = null;
  public final T payload;
  public final Priority priority;

  public EventImpl(Payload payload) {
    super();
    if (payload == null) {
      throw new NullPointerException("Null payload");
    }
    this.payload = (T) payload;
    this.priority = Priority.HIGHEST;
  }

  @Override
  public Integer getCode() {
    return code;
  }

  @Override
  public T getPayload() {
    return payload;
  }

  @Override
  public Priority getPriority() {
    return priority;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any Event subtype is accepted and read through its getters, so an EventImpl can equal
    // another Event implementation that has the same code, payload and priority.
    if (o instanceof Event) {
      Event<?> that = (Event<?>) o;
      return ((this.code == null) ? (that.getCode() == null) : this.code.equals(that.getCode()))
           && this.payload.equals(that.getPayload())
           && this.priority.equals(that.getPriority());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (code == null) ? 0 : code.hashCode();
    h *= 1000003;
    h ^= payload.hashCode();
    h *= 1000003;
    h ^= priority.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "Event{"
         + "code=" + code + ", "
         + "payload=" + payload + ", "
         + "priority=" + priority
         + "}";
  }
}
