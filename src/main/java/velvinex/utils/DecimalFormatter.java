package velvinex.utils;

/**
 * Format of decimal numbers; the driver's default is none (null).
 */
public class DecimalFormatter {
}
