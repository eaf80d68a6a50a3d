/*
 * Writes an ItemPropertyName used as a map key as a JSON field name equal to its getName() text;
 * ItemPropertyNameKeyDeserializer rebuilds the key from that string.
 */
package se.tortevio.serialization.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;

public class ItemPropertyNameKeySerializer extends JsonSerializer<ItemPropertyName> {

  @Override
  public void serialize(ItemPropertyName itemPropertyName, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
    jsonGenerator.writeFieldName(itemPropertyName.getName());
  }

}
