package ca.melrara;

import ca.melrara.ui.error.ErrorDialog;

/**
 * Worker responsible for reporting uncaught exceptions.
 */
final class UncaughtHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * This is the default handler only while EXCEPTIONS is active. Only the throwable is reported,
	 * not the thread.
	 */
	@Override
	public final void uncaughtException(Thread t, Throwable e) {
		// Report the exception
		ErrorDialog.show(e);
	}
}
