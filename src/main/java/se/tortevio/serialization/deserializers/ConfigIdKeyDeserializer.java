/*
 * Rebuilds a ConfigId map key by parsing the key string as a decimal int and setting it as the id.
 */
package se.tortevio.serialization.deserializers;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.KeyDeserializer;

import java.io.IOException;

import se.tortevio.serverapi.ec.ConfigId;

public class ConfigIdKeyDeserializer extends KeyDeserializer {
  @Override
  public Object deserializeKey(String key, DeserializationContext ctxt) throws IOException {
    ConfigId configId = new ConfigId();
    // Non-numeric keys throw NumberFormatException.
    configId.setId(Integer.parseInt(key));
    return configId;
  }
}
