/*
 * Writes an AWT Dimension as a two-field JSON object that DimensionDeserializer reads back.
 */
package se.tortevio.serialization.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.awt.Dimension;
import java.io.IOException;

/**
 * Writes {"width":W,"height":H}; read back by DimensionDeserializer.
 */
public class DimensionSerializer extends StdSerializer<Dimension> {

  public DimensionSerializer() {
    super(Dimension.class);
  }

  @Override
  public void serialize(Dimension dimension, JsonGenerator gen, SerializerProvider provider) throws IOException {
    gen.writeStartObject();
    // These property names must match the ones DimensionDeserializer reads, or the size comes back
    // as 0 by 0; a 296 by 128 screen becomes {"width":296,"height":128}.
    gen.writeNumberField("width", dimension.width);
    gen.writeNumberField("height", dimension.height);
    gen.writeEndObject();
  }
}
