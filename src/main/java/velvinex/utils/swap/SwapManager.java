/*
 * Holds process-wide settings for swap storage and external sorting as mutable static fields,
 * initialised from the constants and from system properties read when the class loads. resetParams
 * restores the swap fields and tempPath but leaves sortNumberOfFiles, sortRecordsBuffer and
 * tempFileCount unchanged. getIncrementingTempFile and decreaseTempFileCount share tempFileCount
 * to number the temp files created under tempPath.
 */
package velvinex.utils.swap;

import java.io.File;
import java.io.IOException;

public class SwapManager {

  public static final int FIXED_SWAP_TYPE = 0;
  public static final int VAR_SWAP_TYPE = 1;
  public static final int MEMORY_SWAP_TYPE = 2;
  public static final int DEFAULT_MIN_RECS_IN_MEMORY = 100;
  public static final int DEFAULT_MAX_RECS_IN_MEMORY = 5000;
  public static final int DEFAULT_MAX_SWAP_STRING_SIZE = 50;
  public static final int DEFAULT_SWAP_BUFFER_SIZE = 8192;
  public static final int DEFAULT_SWAP_TYPE = VAR_SWAP_TYPE;
  /**
   * Index 0 is the key of the system property that gives the charset, and index 1 is the prefix of
   * the error raised when a temp file cannot be created.
   */
  private static String[] configStrings = new String[]{xorToString(toXorChars("")),
    xorToString(toXorChars(""))};
  public static final String DEFAULT_TEMP_PATH =
      System.getProperties().getProperty(xorToString(toXorChars("")));

  ////////////////////////////////
  // System-wide swap parameters
  ////////////////////////////////
  public static int bufferSize = DEFAULT_SWAP_BUFFER_SIZE;
  public static int maxRecsInMemory = DEFAULT_MAX_RECS_IN_MEMORY;
  public static int maxStringSize = DEFAULT_MAX_SWAP_STRING_SIZE;
  /**
   * This is null when that system property is not set.
   */
  public static String charset = System.getProperties().getProperty(configStrings[0]);
  ////////////////////////////////
  // System-wide sort parameters
  ////////////////////////////////
  public static int sortNumberOfFiles = 2;
  public static int sortRecordsBuffer = 20;
  public static String tempPath = null;
  public static int tempFileCount = 0;
  public static int swapType = DEFAULT_SWAP_TYPE;

  public static void resetParams() {
    bufferSize = DEFAULT_SWAP_BUFFER_SIZE;
    maxStringSize = DEFAULT_MAX_SWAP_STRING_SIZE;
    maxRecsInMemory = DEFAULT_MAX_RECS_IN_MEMORY;
    charset = System.getProperties().getProperty(configStrings[0]);
    swapType = DEFAULT_SWAP_TYPE;
    tempPath = null;
  }

  /**
   * Without a tempPath, the platform creates an empty file in its default temp directory with the
   * prefix and no suffix, so the suffix argument only matters in the other branch. An IOException
   * is rethrown as the unchecked UnknownError.
   */
  public static String getIncrementingTempFile(String prefix, String suffix) {
    String tempFile = null;
    if (tempPath == null) {
      try {
        tempFile = java.nio.file.Files.createTempFile(prefix, "").toAbsolutePath().toString();
      } catch (IOException e) {
        throw new UnknownError(configStrings[1] + e.getMessage());
      }
    } else {
      String tempDir = new File(tempPath).getPath();
      // The counter is raised until the name is free. For example, counter 3, prefix p and suffix
      // s give p4s, or p5s if p4s exists. This branch does not create the file.
      do {
        tempFileCount++;
        tempFile = tempDir + File.separator + prefix + tempFileCount + suffix;
      } while (new File(tempFile).exists());
    }
    return tempFile;
  }

  /**
   * The counter is stepped back, but never below zero.
   */
  public static void decreaseTempFileCount() {
    tempFileCount--;
    if (tempFileCount < 0) tempFileCount = 0;
  }

  /**
   * A one-char input is XOR-ed with 36 first; longer inputs pass through unchanged before
   * decoding.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 36;
    }
    return chars;
  }

  /**
   * Each char is XOR-ed in place with a key chosen by its position modulo 5, and the result is
   * interned.
   */
  private static String xorToString(char[] chars) {
    for (int i = 0, length = chars.length; i < length; i++) {
      chars[i] ^= (i % 5) == 0 ? 95
          : (i % 5) == 1 ? 15
          : (i % 5) == 2 ? 106
          : (i % 5) == 3 ? 118 : 36;
    }
    return new String(chars).intern();
  }

}
