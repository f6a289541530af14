// Reports task events to the loader, then passes them on to an optional listener.
final class ForwardingListener
  implements TaskListener
{
  private final Loader loader;

  private final TaskListener next;

  public ForwardingListener(Loader loader, TaskListener next)
  {
    this.loader = loader;
    this.next = next;
  }

  /**
   * The loader is always told before the next listener.
   */
  public final void onComplete()
  {
    this.loader.taskFinished();
    if (this.next != null)
      this.next.onComplete();
  }

  public final void onError(Exception e)
  {
    this.loader.taskFinished();
    // With no next listener, the loader shows the error itself.
    if (this.next != null)
      this.next.onError(e);
    else
      this.loader.showError(e);
  }

  public final void onStart() {
    this.loader.taskStarted();
    if (this.next != null)
      this.next.onStart();
  }
}
