/*
 * Parses date strings against several SimpleDateFormat patterns taken from one pattern string,
 * trying them in order and returning the first match. The constructor makes one format per token
 * and rejects a pattern that yields none. An empty pattern falls back to the pattern of a default
 * SimpleDateFormat. The message texts and the default pattern are built by the static decode
 * helpers when the class loads.
 */
package velvinex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class DateFormatter
{
    /**
     * Tried in order by parseDate; the first is returned by getFirstDateFormat.
     */
    private SimpleDateFormat[] formats;
    private String pattern = null;
    public static String DEFAULT_FORMAT_STRING;

    private static String[] messages =
    {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
    };

    static
    {
        DEFAULT_FORMAT_STRING = decodeString(decodeChars(""));
    }
    
    public DateFormatter()
    {
        this(DEFAULT_FORMAT_STRING);
    }

    public DateFormatter(String pattern) 
    {
        this.pattern = pattern;
        StringTokenizer st = new StringTokenizer(pattern.length() == 0 ? new SimpleDateFormat().toPattern() : pattern, "");
        formats = new SimpleDateFormat[st.countTokens()];
        // A pattern made only of delimiters leaves no tokens, so an UnknownError is raised here.
        if(formats.length == 0)
            throw new UnknownError(messages[0] + pattern + "");
        for(int i=0; i<formats.length; i++) 
            formats[i] = new SimpleDateFormat (st.nextToken().trim());
    }

    public Date parseDate(String date) throws Exception
    {
        if(date == null)
            return null;
        Date d = null; 
        // Try each format in turn until one parses
        for(int i=0; i<formats.length; i++) 
        {
            try 
            {
                // A parse failure is swallowed and the next format is tried; d stays null only if
                // every format fails.
                d = formats[i].parse(date);
                break;
            }
            catch (Exception e)
            {
            }            
        }
        if(d == null)
            throw new Exception(messages[3] + date + messages[4] + pattern + "");
        return d;
    }
    
    public SimpleDateFormat getFirstDateFormat()
    {
        // The constructor guarantees at least one format, so index 0 exists.
        return formats[0];
    }
    
    public static void main(String[] args) throws Exception
    {
        Date d = new DateFormatter().parseDate(messages[2]);
        System.out.println(messages[1] + d.toString());
    }

    /**
     * XORs a one-char string with 0x2C and leaves longer strings unchanged, before decodeString
     * applies its per-position keys.
     */
    private static char[] decodeChars(String s) 
    {
        char[] chars = s.toCharArray();
        if(chars.length == 1)
        	chars[0] = (char)(chars[0] ^ 0x2C);
        return chars;
    }
    
    private static String decodeString(char[] data) 
    {
        int m;
        for(int i=0; i<data.length; i++)
        {
        	switch(i%5)
        	{
        		case 0: m = 0x1F; break;
        		case 1: m = 0x42; break;
        		case 2: m = 0x27; break;
        		case 3: m = 0x67; break;
        		default: m = 0x2C; break;
        	}
        	data[i] = (char)(data[i] ^ m);
        }
        return new String(data).intern();
    }    
}
