package se.tortevio.serverapi.print;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * Body of a sticker print request. No member is read by this library. The class annotation
 * (default settings) lets a default ObjectMapper, which refuses empty beans, write it as
 * {@code {}}.
 */
@JsonAutoDetect
public class PrintBatch {
}
