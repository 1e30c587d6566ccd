/*
 * Loads URIs on a single background thread: enqueue queues a URI with a caller tag, then wakes the
 * worker or starts it on first use, and the worker passes each loaded byte array to onBytesLoaded
 * on that thread.
 */
package ca.melrara.dita;

import java.net.URI;
import java.util.concurrent.ConcurrentLinkedQueue;

import ca.melrara.plugin.Pair;

public abstract class UriResolver {

	protected abstract void onBytesLoaded(URI uri, Object tag, byte[] data);
	final ConcurrentLinkedQueue<Pair<URI, Object>> queue = new ConcurrentLinkedQueue<>();
	private Thread worker = new Thread(new UriResolverLoop(this), "URIResolver Thread");
	
	/**
	 * Enqueues a URI for loading.
	 * 
	 * @param uri
	 * @param tag
	 */
	protected final void enqueue(URI uri, Object tag) {		
		queue.add(new Pair<URI, Object>(uri, tag));
		if(worker.isAlive()) {
			synchronized(queue) {
				queue.notify();
			}
		} else {
			worker.start();
		}
	}
}
