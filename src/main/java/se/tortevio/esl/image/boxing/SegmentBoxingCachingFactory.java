/*
 * Hands out SegmentFieldBoxing instances, building each one on first request and reusing it
 * afterwards. Instances are keyed first by device type and then by view type plus image width.
 */
package se.tortevio.esl.image.boxing;

import java.util.HashMap;
import java.util.Map;

import se.tortevio.esl.type.DeviceCapabilities;
import se.tortevio.serverapi.enums.ViewType;

public class SegmentBoxingCachingFactory {
    private Map<DeviceCapabilities, Map<String, SegmentFieldBoxing>> map = new HashMap<>();

    public SegmentFieldBoxing getSegmentFieldBoxing(DeviceCapabilities driverType, int imageWidth, ViewType type) {
        Map<String, SegmentFieldBoxing> subMap = map.get(driverType);
        if (subMap == null) {
            subMap = new HashMap<>();
            map.put(driverType, subMap);
        }

        // The key joins the view type text and the width, e.g. a type whose text is PRICE with
        // width 200 gives PRICE200.
        SegmentFieldBoxing boxing = subMap.get(type.toString() + imageWidth);
        if (boxing == null) {
            boxing = new SegmentFieldBoxing(driverType, imageWidth, type);
            subMap.put(type.toString() + imageWidth, boxing);
        }
        return boxing;
    }
}
