/*
 * Rebuilds an AWT Dimension from the width and height JSON object that DimensionSerializer writes.
 */
package se.tortevio.serialization.deserializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.awt.Dimension;
import java.io.IOException;

/**
 * Reads the DimensionSerializer form {"width":W,"height":H}.
 */
public class DimensionDeserializer extends StdDeserializer<Dimension> {

  public DimensionDeserializer() {
    super(Dimension.class);
  }

  @Override
  public Dimension deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
    JsonNode node = ctxt.readTree(p);
    // An absent part falls back to 0 through path() and asInt(0), so {"width":296} reads as 296 by
    // 0 rather than failing.
    return new Dimension(node.path("width").asInt(0), node.path("height").asInt(0));
  }
}
