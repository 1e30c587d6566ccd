package ca.melrara.attributeeditor;

import java.io.File;
import java.io.FilenameFilter;

final class ExtensionFilenameFilter implements FilenameFilter
{
   public final boolean accept(File dir, String name) {
      for (String extension : LicenseFileDialog.EXTENSIONS) {
         // This is a case-sensitive suffix test that adds no dot, unlike FileNameExtensionFilter,
         // which ignores case.
         if (name.endsWith(extension)) {
            return true;
         }
      }

      return false;
   }
}
