/*
 * Writes an AWT Point as a JSON object that holds only its integer x and y coordinates.
 */
package se.tortevio.serialization.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.awt.Point;
import java.io.IOException;

/**
 * Writes {"x":..,"y":..}; Jackson's default handling reads it back through Point's public fields.
 */
public class PointSerializer extends StdSerializer<Point> {

  public PointSerializer() {
    super(Point.class);
  }

  @Override
  public void serialize(Point point, JsonGenerator gen, SerializerProvider provider) throws IOException {
    gen.writeStartObject();
    // Uses the public int fields rather than getX(), which returns a double, so the JSON holds
    // whole numbers: Point(3,7) gives {"x":3,"y":7}.
    gen.writeNumberField("x", point.x);
    gen.writeNumberField("y", point.y);
    gen.writeEndObject();
  }
}
