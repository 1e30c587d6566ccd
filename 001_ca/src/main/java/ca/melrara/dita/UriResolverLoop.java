/*
 * Runs without end on the resolver's worker thread, taking queued URI and tag pairs. It tries the
 * CMS plugin first, then the local file for file or scheme-less URIs. Bytes that load go to
 * onBytesLoaded with their tag; a URI that yields nothing is dropped without any notice.
 */
package ca.melrara.dita;

import ca.obnevio.CodexCMSPlugin;
import ca.melrara.plugin.PluginManager;
import ca.melrara.plugin.Pair;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;

final class UriResolverLoop implements Runnable {
	private UriResolver resolver;

	UriResolverLoop(UriResolver resolver) {
		super();
		this.resolver = resolver;
	}
	
	@Override
	public final void run() {
		while(true) {
			Pair<URI, Object> entry = resolver.queue.poll();
			if(entry != null) {
				URI uri = entry.left;
				//Check CodexCMS API
				CodexCMSPlugin plugin = PluginManager.getInstance().getPlugin();
				byte data[] = null;
				if(plugin != null)
					data = plugin.loadBinaryURI(uri);
				String scheme;
				if(data == null && ((scheme = uri.getScheme()) == null || "file".equals(scheme.toLowerCase()))) {
					File target = new File(uri.getPath());
					try { data = Files.readAllBytes(target.toPath()); }
					catch(IOException ioe) {}
				}
				
				if(data != null) {
					resolver.onBytesLoaded(uri, entry.right, data);					
				}
			} else {
				// With the queue empty the thread waits on the queue's monitor until enqueue calls
				// notify. An interrupt only restarts the loop.
				synchronized(resolver.queue) {
					try {
						// Checked under the lock, so an entry enqueued since the poll is not missed.
						if(resolver.queue.isEmpty()) resolver.queue.wait();
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}
}
