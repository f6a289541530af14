package unnamed;

/**
 * Runnable that runs execute() and reports start, stop and errors to a TaskListener
 *
 */
class TaskRunner implements Runnable 
{ 
	// A reference to the owner of this task, used in communication
	protected final AdScreen owner;
	
	// The listener set through the setListener() call
	private TaskListener listener;
	
	/**
	 * Subclasses put their work in execute(); run() wraps it with listener events.
	 */
	public TaskRunner(AdScreen owner)
	{
		this.owner = owner;
	}
	
	/**
	 * Order is onStart, execute, onStop. If execute throws an Exception, onStop is skipped and
	 * onError gets it. Errors are not caught.
	 */
	public final void run()
	{
		try
		{
			// Delegate the run() to execute() since we are also firing events
			// to the listener
			if (listener != null)
				listener.onStart();
			
			execute();
			
			if (listener != null)
				listener.onStop();
		}
		catch (Exception ex)
		{
			if (listener != null)
				listener.onError(ex);
		}
	}
	
	/**
	 * Override this method with the work to run
	 */
	protected void execute() {}
	
	/**
	 * Sets the TaskListener that this task will use to communicate events with
	 * @param listener The TaskListener instance
	 */
	public final void setListener(TaskListener listener)
	{
		// Set before run() starts, so all events of one run reach the same listener.
		this.listener = listener;
	}
}
