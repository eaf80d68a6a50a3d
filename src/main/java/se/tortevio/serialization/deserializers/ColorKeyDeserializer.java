/*
 * Parses a Color map key in one of two text forms: one containing "java.awt" with r=, g= and b=
 * parts, or one with red, green, blue and alpha parts. The key is split on commas, and each piece
 * yields its first signed integer.
 */
package se.tortevio.serialization.deserializers;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.KeyDeserializer;

import java.awt.Color;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class ColorKeyDeserializer extends KeyDeserializer {
  public Object deserializeKey(String key, DeserializationContext deserializationContext) throws IOException {
    String[] arguments = StringUtils.split(key, ",");
    int red = 0;
    int green = 0;
    int blue = 0;
    int alpha = 0;
    // Matches the first signed integer in a piece, so "r=12" gives 12 and "g=-3" gives -3.
    Pattern p = Pattern.compile("-?\\d+");
    for (String s : arguments) {
      if (key.contains("java.awt")) {
        if (s.contains("r=")) {
          Matcher m = p.matcher(s);
          if (m.find()) {
            red = Integer.parseInt(m.group(0));
          }
        }
        if (s.contains("g=")) {
          Matcher m = p.matcher(s);
          if (m.find()) {
            green = Integer.parseInt(m.group(0));
          }
        }
        if (s.contains("b=")) {
          Matcher m = p.matcher(s);
          if (m.find()) {
            blue = Integer.parseInt(m.group(0));
          }
        }
        // The java.awt form carries no alpha, so the color is made fully opaque.
        alpha=255;
      } else {
        if (s.contains("red")) {
          Matcher m = p.matcher(s);
          if (m.find()) {
            red = Integer.parseInt(m.group(0));
          }
        }
        if (s.contains("green")) {
          Matcher m = p.matcher(s);
          if (m.find()) {
            green = Integer.parseInt(m.group(0));
          }
        }
        if (s.contains("blue")) {
          Matcher m = p.matcher(s);
          if (m.find()) {
            blue = Integer.parseInt(m.group(0));
          }
        }
        if (s.contains("alpha")) {
          Matcher m = p.matcher(s);
          if (m.find()) {
            alpha = Integer.parseInt(m.group(0));
          }
        }
      }
    }
    // Parts missing from the key stay 0; Color throws IllegalArgumentException if any part lies
    // outside 0 to 255.
    return new Color(red, green, blue, alpha);
  }
}
