// Stand-in for macOS's com.apple.eawt.AppEvent and its nested event classes.
package com.apple.eawt;

import java.io.File;
import java.net.URI;
import java.util.List;

/**
 * Unlike the macOS class, which extends java.util.EventObject, this stub has no such superclass,
 * so its events carry no source.
 */
public abstract class AppEvent {
    AppEvent() {
    }

    public static class OpenFilesEvent extends AppEvent {
        private final List<File> files;

        public OpenFilesEvent(List<File> files) {
            this.files = files;
        }

        public List<File> getFiles() {
            return files;
        }
    }

    public static class OpenURIEvent extends AppEvent {
        private final URI uri;

        public OpenURIEvent(URI uri) {
            this.uri = uri;
        }

        public URI getURI() {
            return uri;
        }
    }

    public static class AboutEvent extends AppEvent {
    }

    public static class PreferencesEvent extends AppEvent {
    }

    public static class QuitEvent extends AppEvent {
    }
}
