/*
 * Writes an AWT Rectangle as a flat JSON object of its origin and size, taken from the public int
 * fields.
 */
package se.tortevio.serialization.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.awt.Rectangle;
import java.io.IOException;

/**
 * Writes {"x":..,"y":..,"width":..,"height":..}; Jackson's default handling reads it back through
 * Rectangle's public fields.
 */
public class RectangleSerializer extends StdSerializer<Rectangle> {

  public RectangleSerializer() {
    super(Rectangle.class);
  }

  @Override
  public void serialize(Rectangle rectangle, JsonGenerator gen, SerializerProvider provider) throws IOException {
    gen.writeStartObject();
    // Only the four int fields are written, in this fixed order, so Rectangle(2,4,10,5) becomes
    // {"x":2,"y":4,"width":10,"height":5}, with no derived values such as bounds or centre.
    gen.writeNumberField("x", rectangle.x);
    gen.writeNumberField("y", rectangle.y);
    gen.writeNumberField("width", rectangle.width);
    gen.writeNumberField("height", rectangle.height);
    gen.writeEndObject();
  }
}
