/*
 * Writes a SegmentFieldName map key as a JSON field name holding its getName() text; on reading,
 * SegmentFieldNameKeyDeserializer turns that string into a SegmentFieldNameImpl.
 */
package se.tortevio.serialization.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import se.tortevio.pricerlabel.driver.SegmentFieldName;

public class SegmentFIeldNameKeySerializer extends JsonSerializer<SegmentFieldName> {

  @Override
  public void serialize(SegmentFieldName segmentFieldName, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
    jsonGenerator.writeFieldName(segmentFieldName.getName());
  }

}
