package se.tortevio.serialization.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.awt.Color;
import java.io.IOException;

/**
 * Writes {"red":R,"green":G,"blue":B,"alpha":A}. ColorKeyDeserializer parses these exact names
 * from the key form, so no other property may be added.
 */
public class ColorSerializer extends StdSerializer<Color> {

  public ColorSerializer() {
    super(Color.class);
  }

  @Override
  public void serialize(Color color, JsonGenerator gen, SerializerProvider provider) throws IOException {
    gen.writeStartObject();
    // Parts are ints from 0 to 255, the range the Color constructor accepts when reading back.
    gen.writeNumberField("red", color.getRed());
    gen.writeNumberField("green", color.getGreen());
    gen.writeNumberField("blue", color.getBlue());
    // Alpha is always written, so a round trip keeps translucency instead of falling back to
    // opaque.
    gen.writeNumberField("alpha", color.getAlpha());
    gen.writeEndObject();
  }
}
