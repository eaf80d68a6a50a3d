/*
 * Jackson value serializer for RemoteScheduledJob.Frequency that delegates to the frequency's own
 * serialize method with the same generator and provider, pairing with FrequencyDeserializer.
 */
package se.tortevio.serialization.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

import se.tortevio.Remote.RemoteScheduledJob;

public class FrequencySerializer extends StdSerializer<RemoteScheduledJob.Frequency>
{
  public FrequencySerializer() {
    // Passing the class sets the type StdSerializer reports as handled.
    super(RemoteScheduledJob.Frequency.class);
  }

  @Override
  public void serialize(RemoteScheduledJob.Frequency frequency, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
    frequency.serialize(jsonGenerator, serializerProvider);
  }

}
