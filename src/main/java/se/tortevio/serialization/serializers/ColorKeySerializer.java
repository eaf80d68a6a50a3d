/*
 * Writes a Color map key as the JSON text a CustomObjectMapper produces for that Color, so the
 * field name holds a serialized JSON value.
 */
package se.tortevio.serialization.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.awt.Color;
import java.io.IOException;

import se.tortevio.serialization.CustomObjectMapper;

public class ColorKeySerializer extends JsonSerializer<Color> {

  /**
   * Static mapper built once and shared by every call.
   */
  static CustomObjectMapper mapper = new CustomObjectMapper();

  @Override
  public void serialize(Color color, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
    jsonGenerator.writeFieldName(mapper.writeValueAsString(color));
  }
}
