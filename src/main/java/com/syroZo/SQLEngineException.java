/*
 * Engine error that keeps its own message text and reports it after a fixed prefix from its
 * message table; the no-argument form uses the table's other entry as the text.
 */
package com.syroZo;

public class SQLEngineException extends Exception
{
  /**
   * Held here instead of being passed to Exception, so only the overridden getMessage and toString
   * return it.
   */
  private String message;

  public SQLEngineException()
  {
    message = messages[1];
  }

  public SQLEngineException(String msg)
  {
    message = msg;
  }

  public String toString()
  {
    return messages[0] + message;
  }

  /**
   * Returns the same prefixed text as toString.
   */
  public String getMessage()
  {
    return messages[0] + message;
  }

  private static String[] messages;


  // decode the message table with a repeating five-character key
  static
  {
    char[][] encoded = new char[][]{
"".toCharArray(),
"".toCharArray(),
    };
    char[] key = {38, 43, 72, 54, 16};
    messages = new String[encoded.length];
    for(int i = 0 ; i < encoded.length; i++)
    {
      char[] chars = encoded[i];
      for(int k = 0 ; k < chars.length ; k++)
      {
        chars[k]= (char)(chars[k]^key[k%5]);
      }
      messages[i] = new String(chars).intern();
    }
  }

}
