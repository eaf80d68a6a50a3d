/*
 * Drawing for a label device that takes its DPI and colour palette from an ESL driver and reports
 * its size scaled by the drawing's scale factor. The JSON constructor always uses scale 1.0, while
 * the second constructor takes an explicit scale.
 */
package se.tortevio.esl.image.shapes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.awt.Color;
import java.awt.Dimension;
import java.util.List;

import se.tortevio.basesupport.file.EslFileService;
import se.tortevio.basesupport.util.ScaleUtil;
import se.tortevio.esl.type.EslDriverType;
import se.tortevio.eslconfig.configpojo.ESLFieldData;

public class DmDrawing extends Drawing {
	private EslDriverType driver;

    @JsonCreator
    public DmDrawing(
            @JsonProperty("size") Dimension size,
            @JsonProperty("fd") ESLFieldData fd,
            @JsonProperty("fileService") EslFileService fileService,
            @JsonProperty("driver") EslDriverType driver) {
        super(size, 1.0, fd, fileService);
        this.driver = driver;
    }

	/**
	 * Variant with an explicit scale, which getSize applies to the stored size.
	 */
	public DmDrawing(Dimension size, double scale, ESLFieldData fd, EslFileService fileService, EslDriverType driver){
		super(size,scale, fd, fileService);
		this.driver = driver;
	}
	
	@Override
	@JsonIgnore
	public Dimension getSize(){
		// At scale 1.0 the stored size is returned untouched and the scaling call is skipped.
		return (scale != 1.0) ? ScaleUtil.getScaled(super.getSize(),scale) : super.getSize();
	}

	@Override
	@JsonIgnore
	public int getDPI(){
		// Only the driver's vertical DPI is used.
		return driver.getYScreenDPI();
	}

	@Override
	@JsonIgnore
	public List<Color> getPalette() {
        return driver.getColorPalette();
	}

    public EslDriverType getDriver() {
        return driver;
    }

    public void setDriver(EslDriverType driver) {
        this.driver = driver;
    }
}
