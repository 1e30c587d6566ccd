/*
 * Keeps a most-recent-first list of up to ten document URIs, saved as newline-separated text under
 * the "recent.files" preference. load() fills the single instance through RecentFilesHolder, and
 * every add() reorders, trims and rewrites the saved list. Entries that point to missing or
 * unreadable local files are dropped when loading and saving, but they stay in memory until then.
 * findSibling, nextAvailable and replaceWith treat names such as "doc", "doc1" and "doc2" as
 * revisions of "doc".
 */
package ca.melrara.plugin;

import ca.melrara.Codex;
import ca.melrara.dita.DocumentLoader;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.prefs.Preferences;

public class RecentFiles {

  /**
   * Upper bound on the number of entries; add() evicts from the tail to stay within it.
   */
  private final int capacity = 10;

  /**
   * The head is the most recent URI; package-private so load() can append saved entries.
   */
  final Deque<URI> files;

  public static RecentFiles instance() {
    return RecentFilesHolder.instance;
  }

  private RecentFiles(int capacity) {
    super();
    files = new ArrayDeque<URI>(this.capacity);
  }

  public void add(URI uri) {

    if (uri == null) {
      return;
    }

    // Remove from latest and re-add to move to front. Otherwise remove last
    // entry if list is full.
    if (files.contains(uri)) {
      files.remove(uri);
    } else {
      // With ten entries, one removeLast leaves nine, and addFirst brings the count back to ten.
      while (files.size() >= capacity) {
        files.removeLast();
      }
    }

    files.addFirst(uri);

    // Persist the accessible entries, one URI per line.

    Preferences prefs = Preferences.userNodeForPackage(Codex.class);
    StringBuilder sb = new StringBuilder();

    // Only accessible entries are written, so an unreadable file stays listed for this session but
    // is gone after the next load.
    for (URI u : files) {
      if (isAccessible(u)) {
        if (sb.length() > 0) {
          sb.append('\n');
        }
        sb.append(u.toString());
      }
    }
    prefs.put("recent.files", sb.toString());
  }

  /**
   * Filters at call time and keeps the most-recent-first order; the deque itself is not changed.
   */
  public List<URI> existingFiles() {
    List<URI> urlList = new ArrayList<URI>(capacity);
    for (URI u : files) {
      if (u != null) {
        if (isAccessible(u)) {
          urlList.add(u);
        }
      }
    }
    return urlList;
  }

  static RecentFiles load() {
    Preferences prefs = Preferences.userNodeForPackage(Codex.class);
    String val = prefs.get("recent.files", null);

    RecentFiles recentFiles = new RecentFiles(10);
    if (val != null && !val.isEmpty()) {
      // Lines are appended in saved order, so the first line becomes the head. Lines that fail URI
      // parsing, or that point to unreadable local files, are skipped.
      String[] lines = val.split("\n");
      if (lines != null && lines.length > 0) {
        for (String line : lines) {
          try {
            URI u = new URI(line);
            if (isAccessible(u)) {
              recentFiles.files.addLast(u);
            }
          } catch (URISyntaxException e) {
            // ignore
          }
        }
      }
    }
    return recentFiles;
  }

  private static boolean isAccessible(URI u) {
    try {
      File f = null;
      // new File(URI) accepts only absolute file: URIs; an http URI throws here and ends up in the
      // catch.
      if ((f = new File(u)).exists()) {
        if (f.canRead()) {
          return true;
        }
      }
      return false;
    } catch (Exception e) {
      // URIs that cannot be mapped to a local file are kept.
      return true;
    }
  }

  public static File findSibling(File f) {

    if (f == null) {
      return null;
    }

    final File parent = f.getParentFile();
    if (parent == null) {
      return null;
    }

    final String name = f.getName();
    // listFiles returns null when the parent cannot be listed as a directory, which is handled
    // below like an empty result.
    final File[] siblings = parent.listFiles(new PrefixFilter(name));
    if (siblings == null || siblings.length == 0) {
      return null;
    }

    if (siblings.length == 1) {
      return siblings[0];
    }

    File max = siblings[0];
    for (int i = 1; i < siblings.length; i++) {
      // Comparison is by String order, not by number: between "doc9" and "doc10", "doc9" wins.
      if (siblings[i].getName().compareTo(max.getName()) > 0) {
        max = siblings[i];
      }
    }
    return max;
  }

  /**
   * Returns a unique sibling filename of <code>f</code>.
   */
  public static File nextAvailable(File f) {

    final File sibling = findSibling(f);
    // Nothing matches, so f's own name is free to use.
    if (sibling == null) {
      return f;
    }

    // Append '1' to root prefix of the latest sibling, or an incremental
    // number to the existing highest sibling number.
    final File parent = f.getParentFile();
    final String baseName = f.getName();
    final String siblingName = sibling.getName();

    File newChild = null;
    int num = 100;
    if (siblingName.compareTo(f.getName()) == 0) {
      // The greatest match is f itself, so the first revision name is the base name plus "1".
      newChild = new File(parent, baseName + "1");
    } else {

      // For example, sibling "doc7" gives 7 and the loop tries "doc8" first. A non-numeric suffix
      // such as "_old" leaves num at 100, so the first try is "doc101".
      final String siblingSuffix = siblingName.substring(baseName.length());
      try {
        num = Integer.parseInt(siblingSuffix);
      } catch (NumberFormatException e) {
        // ignore
      }

      do {
        num++;
        newChild = new File(parent, baseName + num);
      } while (newChild.exists());
    }
    return newChild;
  }

  /**
   * Make sibling of <code>f</code> the main document.
   */
  public static boolean replaceWith(File f) {

    final File sibling = findSibling(f);
    if (sibling == null) {
      return false;
    }

    final String siblingName = sibling.getName();
    // The greatest match is f itself, so there is nothing to promote.
    if (siblingName.compareTo(f.getName()) == 0) {
      return true;
    }
    if (!isRevisionOf(f.getName(), siblingName)) {
      return false;
    }

    // Remove the main document and all of its child revisions.
    final File parent = f.getParentFile();
    // f's own name also passes isRevisionOf, so f is deleted here. Files.move without options
    // fails if the target exists, so the deletion must come first.
    final File[] children = parent.listFiles(new PrefixNameFilter(f.getName()));
    for (File childFile : children) {
      if (!isRevisionOf(f.getName(), childFile.getName())
          || childFile.getName().compareTo(siblingName) == 0) {
        continue;
      }
      // Stops at the first failed delete; deletions already done are not undone.
      if (!DocumentLoader.deleteRecursively(childFile)) {
        return false;
      }
    }
    try {
      // The chosen sibling takes f's name and becomes the main document.
      Files.move(sibling.toPath(), f.toPath());
    } catch (IOException e) {
      return false;
    }
    return true;
  }

  /**
   * True if name is baseName itself or baseName followed only by digits.
   */
  private static boolean isRevisionOf(String baseName, String name) {
    // With base "doc": "doc12" and "doc" match, while "doc_a" and "do" do not.
    return name.startsWith(baseName) && name.substring(baseName.length()).matches("\\d*");
  }
}
