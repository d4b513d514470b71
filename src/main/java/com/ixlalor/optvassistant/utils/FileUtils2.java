package com.ixlalor.optvassistant.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils2 {

    /**
     * Goes through a source directory and copies its contents to the destination directory.
     *
     * @param sourceDirectoryLocation location of the source directory
     * @param destinationDirectoryLocation location of the destination directory
     * @return <code>false</code> if the source is missing, cannot be listed or any copy fails, otherwise <code>true</code>
     */
    public static boolean copyDirectory(String sourceDirectoryLocation,
        String destinationDirectoryLocation) {
        File sourceDirectory = new File(sourceDirectoryLocation);
        if (!sourceDirectory.exists()) {
            return false;
        }
        // Destination paths are built by plain concatenation, so destinationDirectoryLocation must
        // end with a separator. The recursion keeps this by appending "/".
        boolean copied = true;
        if (sourceDirectory.isDirectory()) {
            File[] files = sourceDirectory.listFiles();

            if (files == null) {
                return false;
            }

            // Check if the destination directory exists
            File destinationDirectory = new File(destinationDirectoryLocation);
            if (!destinationDirectory.exists()) {
                // create the directory
                destinationDirectory.mkdirs();
            }

            // Recursively copy the sub-directory
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    // Results of nested copies are collected. true means every file was copied.
                    copied &= copyDirectory(files[i].getPath() + "/",
                        destinationDirectoryLocation + files[i].getName() + "/");
                } else {
                    copied &= copyFileContents(files[i].getPath(),
                        destinationDirectoryLocation + files[i].getName());
                }
            }
        } else {
            // A plain file source is copied into the destination as a directory. That copy's
            // result is returned.
            copied = copyFileIntoDirectory(sourceDirectoryLocation, destinationDirectoryLocation);
        }
        return copied;
    }

    /**
     * Copies the contents of a file to a new file.
     *
     * @param fromFileLocation the location of the file read from
     * @param toFileLocation the location where the file should be saved
     * @return <code>true</code> if successful, <code>false</code> otherwise
     */
    private static boolean copyFileContents(String fromFileLocation, String toFileLocation) {

        try (InputStream in = new FileInputStream(fromFileLocation); OutputStream out = new FileOutputStream(toFileLocation)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Copies a file into a new directory.
     *
     * @param fileLocation location of the file to be copied
     * @param destinationDirectoryLocation location of the directory where this file should go
     * @return <code>true</code> if successful
     */
    public static boolean copyFileIntoDirectory(String fileLocation,
        String destinationDirectoryLocation) {

        File destinationDirectory = new File(destinationDirectoryLocation);
        if (!destinationDirectory.exists()) {
            // mkdir creates only the last level, so the parent must already exist.
            destinationDirectory.mkdir();
        }

        // Here a separator is inserted, so this destination does not need a trailing one.
        destinationDirectoryLocation += "/" + new File(fileLocation).getName();
        try (InputStream in = new FileInputStream(fileLocation); OutputStream out = new FileOutputStream(destinationDirectoryLocation)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

  /**
   * Children are deleted first so the directory is empty when it is deleted. Delete results are
   * never checked.
   */
  public static void deleteRecursively(File file) {
    if (file.isDirectory()) {
      File[] children = file.listFiles();
      if (children != null) {
        File[] list = children;
        int count = children.length;

        for(int index = 0; index < count; ++index) {
          File child = list[index];
          deleteRecursively(child);
        }
      }
    } else {
      file.delete();
    }

    // For a plain file this is a second delete of the same path.
    file.delete();
  }

  public static boolean moveDirectory(String src, String dst) {
      // The source is deleted after copyDirectory returns true. That result confirms that
      // every individual file was copied.
      if (copyDirectory(src, dst)) {
          deleteRecursively(new File(src));
          return true;
      }
      return false;
  }
}
