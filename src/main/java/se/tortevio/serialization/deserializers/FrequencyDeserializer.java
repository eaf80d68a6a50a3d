/*
 * Jackson value deserializer for RemoteScheduledJob.Frequency that hands the parser to the type's
 * own static deserialize method, so the JSON format is defined in Frequency.
 */
package se.tortevio.serialization.deserializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

import se.tortevio.Remote.RemoteScheduledJob;

public class FrequencyDeserializer extends StdDeserializer<RemoteScheduledJob.Frequency> {
  /**
   * Passing the class sets the type StdDeserializer reports as handled.
   */
  public FrequencyDeserializer() {
    super(RemoteScheduledJob.Frequency.class);
  }

  @Override
  public RemoteScheduledJob.Frequency deserialize(JsonParser jp, DeserializationContext deserializationContext) throws IOException {
    return RemoteScheduledJob.Frequency.deserialize(jp, deserializationContext);
  }
}
