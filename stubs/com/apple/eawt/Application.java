// Stand-in for macOS's com.apple.eawt.Application (the host of the 003_osx handlers). It only
// stores the handlers registered with it; nothing here sends events, so a caller builds an
// AppEvent and hands it to a handler.
package com.apple.eawt;

public class Application {
    private static final Application application = new Application();

    private OpenFilesHandler openFileHandler;
    private AboutHandler aboutHandler;
    private PreferencesHandler preferencesHandler;
    private QuitHandler quitHandler;

    public static Application getApplication() {
        return application;
    }

    public void setOpenFileHandler(OpenFilesHandler handler) {
        openFileHandler = handler;
    }

    public void setAboutHandler(AboutHandler handler) {
        aboutHandler = handler;
    }

    public void setPreferencesHandler(PreferencesHandler handler) {
        preferencesHandler = handler;
    }

    public void setQuitHandler(QuitHandler handler) {
        quitHandler = handler;
    }

    public OpenFilesHandler getOpenFileHandler() {
        return openFileHandler;
    }

    public AboutHandler getAboutHandler() {
        return aboutHandler;
    }

    public PreferencesHandler getPreferencesHandler() {
        return preferencesHandler;
    }

    public QuitHandler getQuitHandler() {
        return quitHandler;
    }
}
