/*
 * Turns a map key string into an ItemPropertyName built from the raw key, the reverse of
 * ItemPropertyNameKeySerializer writing getName().
 */
package se.tortevio.serialization.deserializers;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.KeyDeserializer;

import java.io.IOException;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;

public class ItemPropertyNameKeyDeserializer extends KeyDeserializer {
  @Override
  public Object deserializeKey(String key, DeserializationContext ctxt) throws IOException {
    return new ItemPropertyName(key);
  }
}
