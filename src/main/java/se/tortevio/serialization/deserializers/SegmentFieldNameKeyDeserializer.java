/*
 * Turns a map key string into a SegmentFieldNameImpl built from the raw key, supplying the
 * SegmentFieldName key type registered in JacksonModule.
 */
package se.tortevio.serialization.deserializers;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.KeyDeserializer;

import java.io.IOException;

import se.tortevio.pricerlabel.driver.SegmentFieldNameImpl;

public class SegmentFieldNameKeyDeserializer extends KeyDeserializer {
  @Override
  public Object deserializeKey(String key, DeserializationContext ctxt) throws IOException {
    return new SegmentFieldNameImpl(key);
  }
}
