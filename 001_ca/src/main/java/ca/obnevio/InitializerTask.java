package ca.obnevio;

import ca.melrara.plugin.PluginManager;

/**
 * Initializes the delegate of a {@link DelegatingPlugin} and marks the owner initialized.
 */
@SuppressWarnings("boxing")
final class InitializerTask
		implements Runnable
{
	private DelegatingPlugin owner;

	InitializerTask(final DelegatingPlugin owner)
	{
		this.owner = owner;
	}


	@Override
	public final void run()
	{
		try
		{
			// The initialized flag is set only if this call returns normally.
			owner.delegate.initializePlugin();
			synchronized (owner)
			{
				owner.initialized = true;
			}
		}
		catch (final Throwable ex)
		{
			// On any failure the plugin manager's plugin is cleared before logging, and
			// initialized stays false.
			PluginManager.getInstance().setPlugin(null);
			owner.logFailure("initializePlugin", ex);
		}
	}

}
