package se.tortevio.serialization;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * Specialized object mapper for config services and utils
 */
public class CustomObjectMapper extends ObjectMapper {
  /**
   * Turns off FAIL_ON_EMPTY_BEANS, so a type with no properties is written as an empty object and
   * not rejected.
   */
  public CustomObjectMapper() {
    super();
    configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    // Registers the custom key and value handlers for the awt and config types.
    registerModule(new JacksonModule());
  }
}
