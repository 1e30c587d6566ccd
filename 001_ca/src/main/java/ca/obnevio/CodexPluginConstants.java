/*
 * Pairs each file type with an index and a one-bit mask equal to 1L shifted left by that index, so
 * masks can be ORed together; DITA, index 3, gives 8.
 */
package ca.obnevio;

public class CodexPluginConstants
{
    public static final int FILE_ANY_INDEX      = 0;
    public static final long FILE_ANY_BIT       = 1L;
    public static final int FILE_DITAMAP_INDEX = 1;
    public static final long FILE_DITAMAP_BIT   = 2L;
    public static final int FILE_DITAVAR_INDEX = 2;
    public static final long FILE_DITAVAR_BIT   = 4L;
    public static final int FILE_DITA_INDEX = 3;
    public static final long FILE_DITA_BIT      = 8L;
    public static final int FILE_IMAGE_INDEX    = 4;
    public static final long FILE_IMAGE_BIT     = 16L;
}
