/*
 * A two-colour drawing whose stored size is ten times the size passed in. Its reported size
 * applies the orientation swap and then this drawing's scale through ScaleUtil. It reports 254 DPI
 * and a black-and-white palette.
 */
package se.tortevio.esl.image.shapes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.awt.Color;
import java.awt.Dimension;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import se.tortevio.basesupport.file.EslFileService;
import se.tortevio.basesupport.util.ScaleUtil;
import se.tortevio.eslconfig.configpojo.ESLFieldData;

public class OverlayDrawing extends Drawing implements Serializable {
    private static final long serialVersionUID = 1L;

    @JsonCreator
    public OverlayDrawing(@JsonProperty("size") Dimension size,
                          @JsonProperty("fd") ESLFieldData fd,
                          @JsonProperty("fileService") EslFileService fileService) {

        /*
         * The drawing is made ten times larger than the given size.
         */
        super(new Dimension(size.width * 10, size.height * 10), 1, fd, fileService);
        // Only the JSON creator turns antialiasing on; the four-argument constructor keeps the
        // inherited false.
        this.antialiased = true;
    }

    public OverlayDrawing(Dimension size, double scale, ESLFieldData fd,
                          EslFileService fileService) {
        super(new Dimension(size.width * 10, size.height * 10), scale, fd, fileService);
    }

    public Dimension getSizeInPoints() {
        return new Dimension(ScaleUtil.scale(getSize().width, ScaleUtil.scale),
                ScaleUtil.scale(getSize().height, ScaleUtil.scale));
    }

    @Override
    @JsonIgnore
    public int getDPI() {
        return 254;
    }

    @Override
    @JsonIgnore
    public Dimension getSize() {
        // For a given 30x20 at 90 degrees, the stored 300x200 becomes 200x300 before ScaleUtil
        // applies the scale.
        return ScaleUtil.getScaled(super.getSize(), scale);
    }

    @Override
    @JsonIgnore
    public List<Color> getPalette() {
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove colours.
        return Arrays.asList(Color.BLACK, Color.WHITE);
    }


}
