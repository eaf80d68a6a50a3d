package se.tortevio.Remote;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * A job the server runs on a schedule.
 */
public class RemoteScheduledJob {

	/**
	 * How often a job runs: every interval of unit. In JSON: {"interval":5,"unit":"MINUTES"};
	 * serialize and deserialize write and read that same shape.
	 */
	@Getter
	@EqualsAndHashCode
	@ToString
	public static class Frequency {

		private final long interval;
		private final TimeUnit unit;

		/**
		 * Values are not checked. A null unit makes serialize throw NullPointerException.
		 */
		public Frequency(long interval, TimeUnit unit) {
			this.interval = interval;
			this.unit = unit;
		}

		public void serialize(JsonGenerator gen, SerializerProvider provider) throws IOException {
			gen.writeStartObject();
			gen.writeNumberField("interval", interval);
			gen.writeStringField("unit", unit.name());
			gen.writeEndObject();
		}

		public static Frequency deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
			JsonNode node = ctxt.readTree(p);
			// A missing field makes get return null, and this line then throws
			// NullPointerException. Unit must match a TimeUnit constant name exactly, and a
			// non-numeric interval reads as 0.
			return new Frequency(node.get("interval").asLong(), TimeUnit.valueOf(node.get("unit").asText()));
		}
	}
}
