/*
 * Registers custom Jackson handlers for AWT color and geometry types, config ids, item-property
 * and segment-field names, and scheduled-job frequencies, so any mapper that registers this module
 * can read and write them; CustomObjectMapper installs it in its constructor.
 */
package se.tortevio.serialization;

import com.fasterxml.jackson.databind.module.SimpleModule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import se.tortevio.Remote.RemoteScheduledJob;
import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.pricerlabel.driver.SegmentFieldName;
import se.tortevio.serialization.deserializers.ColorDeserializer;
import se.tortevio.serialization.deserializers.ColorKeyDeserializer;
import se.tortevio.serialization.deserializers.ConfigIdKeyDeserializer;
import se.tortevio.serialization.deserializers.DimensionDeserializer;
import se.tortevio.serialization.deserializers.FrequencyDeserializer;
import se.tortevio.serialization.deserializers.ItemPropertyNameKeyDeserializer;
import se.tortevio.serialization.deserializers.SegmentFieldNameKeyDeserializer;
import se.tortevio.serialization.serializers.ColorSerializer;
import se.tortevio.serialization.serializers.DimensionSerializer;
import se.tortevio.serialization.serializers.FrequencySerializer;
import se.tortevio.serialization.serializers.ItemPropertyNameKeySerializer;
import se.tortevio.serialization.serializers.PointSerializer;
import se.tortevio.serialization.serializers.RectangleSerializer;
import se.tortevio.serialization.serializers.SegmentFIeldNameKeySerializer;
import se.tortevio.serverapi.ec.ConfigId;

public class JacksonModule extends SimpleModule {
  public JacksonModule() {
    super();
    // Key deserializers turn map-key strings back into objects; ConfigId, Color, SegmentFieldName
    // and ItemPropertyName keys each get one.
    addKeyDeserializer(ConfigId.class, new ConfigIdKeyDeserializer());
    addKeyDeserializer(Color.class, new ColorKeyDeserializer());
    addKeyDeserializer(SegmentFieldName.class, new SegmentFieldNameKeyDeserializer());
    addKeyDeserializer(ItemPropertyName.class, new ItemPropertyNameKeyDeserializer());
    // Only Color and Dimension get value deserializers in this module, while Color, Rectangle,
    // Dimension and Point get value serializers below.
    addDeserializer(Color.class, new ColorDeserializer());
    addDeserializer(Dimension.class, new DimensionDeserializer());

    addSerializer(Color.class, new ColorSerializer());
    addSerializer(Rectangle.class, new RectangleSerializer());
    addSerializer(Dimension.class, new DimensionSerializer());
    addSerializer(Point.class, new PointSerializer());
    // Key serializers write each ItemPropertyName and SegmentFieldName key as its name, the same
    // string the matching key deserializers above take back.
    addKeySerializer(ItemPropertyName.class, new ItemPropertyNameKeySerializer());
    addKeySerializer(SegmentFieldName.class, new SegmentFIeldNameKeySerializer());

    // Frequency is registered in both directions, and each handler defers to the Frequency type's
    // own serialize or deserialize method.
    addSerializer(RemoteScheduledJob.Frequency.class, new FrequencySerializer());
    addDeserializer(RemoteScheduledJob.Frequency.class, new FrequencyDeserializer());

  }
}
