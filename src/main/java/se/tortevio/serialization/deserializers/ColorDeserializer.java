/*
 * Turns a JSON object with red, green, blue and alpha parts back into an AWT Color, the reverse of
 * ColorSerializer.
 */
package se.tortevio.serialization.deserializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.awt.Color;
import java.io.IOException;

/**
 * Reads the ColorSerializer form {"red","green","blue","alpha"}. A missing alpha means opaque, a
 * missing colour part 0.
 */
public class ColorDeserializer extends StdDeserializer<Color> {

  public ColorDeserializer() {
    super(Color.class);
  }

  @Override
  public Color deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
    JsonNode node = ctxt.readTree(p);
    // path() gives a missing node for absent keys, so asInt uses its default: {"red":255} reads as
    // opaque red (255,0,0,255). A part outside 0 to 255 makes the Color constructor throw.
    return new Color(node.path("red").asInt(0), node.path("green").asInt(0), node.path("blue").asInt(0),
        node.path("alpha").asInt(255));
  }
}
