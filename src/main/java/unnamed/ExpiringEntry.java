package unnamed;

// An entry that becomes due at a given time.
public final class ExpiringEntry
{
  public int type;
  // expire time
  public long expiresAt;
  public PageEventHandler handler;
  public Object data;

  public ExpiringEntry(final int type, final PageEventHandler handler, final Object data)
  {
    // With an offset of 0 the entry is already due the moment it is made.
    this(type, handler, 0L, data);
  }

  // expiresAt is the current time plus offsetMillis
  public ExpiringEntry(final int type, final PageEventHandler handler, final long offsetMillis, final Object data)
  {
    super();
    this.type = type;
    this.handler = handler;
    this.data = data;
    // This is wall-clock time, so changing the system clock moves the due time. For example, an
    // offset of 5000 made at time T is due at T + 5000.
    this.expiresAt = System.currentTimeMillis() + offsetMillis;
  }
}
