/*
 * Renders a label's field data onto a Java2D surface: paint and print take the first register of
 * the held ESLFieldData, keep the fields whose first presentation is graphical, bind each of those
 * presentations to this drawing, sort them by server-side z-order and let each one draw its value.
 * Size, scale, file service and antialiasing are shared state read by subclasses, which also
 * supply the DPI and palette. getShapeDataMap walks the same fields to pair each presentation with
 * its data.
 */
package se.tortevio.esl.image.shapes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.tortevio.basesupport.file.EslFileService;
import se.tortevio.eslconfig.configpojo.ESLField;
import se.tortevio.eslconfig.configpojo.ESLFieldData;
import se.tortevio.eslconfig.configpojo.ESLFieldPresentation;
import se.tortevio.eslconfig.configpojo.ESLGfxFieldPresentation;
import se.tortevio.serverapi.enums.ESLOrientation;

/**
 * Jackson writes a "type" property holding the subclass's logical name, which here defaults to its
 * simple class name, and reads it back to choose which of the two listed subclasses to build.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = DmDrawing.class),
        @JsonSubTypes.Type(value = OverlayDrawing.class)
})
public abstract class Drawing {
    protected List<DrawShape> shapes;
    // Written as stored, before any orientation swap or scale, so the creator reads it back as it was.
    @JsonProperty("size")
    private Dimension size;
    // Multiplier kept for subclasses; the JSON creator always leaves it at 1, so only the
    // four-argument constructor or setScale can change it.
    protected double scale = 1;
    protected EslFileService fileService;
    // paint, print, getSize and isInverted dereference this without a check, so it must be set
    // before they run, while getShapeDataMap returns an empty map when it is null.
    protected ESLFieldData fd;

    // Passed to each presentation's paint; print ignores it.
    protected boolean antialiased = false;

    // Deserialization entry point; it fixes scale at 1 and leaves antialiasing off, so a subclass
    // that wants either must set it itself.
    @JsonCreator
    protected Drawing(@JsonProperty("size") Dimension size, @JsonProperty("fd") ESLFieldData fd,
                      @JsonProperty("fileService") EslFileService fileService) {
        this(size, 1, fd, fileService);
    }

    protected Drawing(Dimension size, double scale, ESLFieldData fd,
                      EslFileService fileService) {
        this.size = size;
        this.scale = scale;
        this.fd = fd;
        this.fileService = fileService;
        this.shapes = new ArrayList<>();
    }


    // Keys are graphical presentations from the first register's fields. Image shapes map to the
    // image the file service holds under the field's text, or to null when it has none. Other
    // graphical presentations map to their presentation info. With a null fd or no registers the
    // map is empty.
    @JsonIgnore
    public Map<DrawShape, Object> getShapeDataMap() {
        Map<DrawShape, Object> map = new HashMap<>();
        if (this.fd == null) {
            return map;
        }
        List<Integer> regs = new ArrayList<>(this.fd.getRegisters());
        if (!regs.isEmpty()) {
            Map<ESLField, ESLFieldData.EslFieldPresentationInfo> fieldData = this.fd.getFieldData(regs.get(0));

            for (Map.Entry<ESLField, ESLFieldData.EslFieldPresentationInfo> fc : fieldData.entrySet()) {
                ESLFieldPresentation fp = fc.getKey().getPresentation(0);
                if (fp instanceof ESLGfxFieldPresentation) {
                    ESLGfxFieldPresentation fgx = (ESLGfxFieldPresentation) fp;
                    if (fgx instanceof DrawShapeImage) {

                        if (this.fileService.hasImage(fc.getValue().getText())) {
                            map.put(fgx, this.fileService.getImage(fc.getValue().getText()));
                        } else {
                            map.put(fgx, null);
                        }
                    } else {
                        map.put(fgx, fc.getValue());
                    }
                }
            }
        }
        return map;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    // Translates g by (x, y) so presentations draw relative to the drawing's origin; the
    // translation is not undone, so g stays shifted after return.
    public void paint(Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g;
        g2.translate(x, y);
        innerPaint(g2);
    }

    // Binds every graphical presentation to this drawing before any of them paints. The sort is
    // ascending, so a field with z-order 5 is painted after, and over, one with 1; equal z-orders
    // keep the field map's iteration order.
    protected void innerPaint(Graphics2D g2) {
        List<Integer> regs = new ArrayList<>(fd.getRegisters());

        if (!regs.isEmpty()) {
            //only the first register is drawn
            Map<ESLField, ESLFieldData.EslFieldPresentationInfo> fieldData = fd.getFieldData(regs.get(0));
            //First collect and prepare
            List<Map.Entry<ESLField, ESLFieldData.EslFieldPresentationInfo>> fields = new ArrayList<>();
            for (Map.Entry<ESLField, ESLFieldData.EslFieldPresentationInfo> fc : fieldData.entrySet()) {
                ESLFieldPresentation fp = fc.getKey().getPresentation(0);
                if (fp instanceof ESLGfxFieldPresentation) {
                    ESLGfxFieldPresentation fgx = (ESLGfxFieldPresentation) fp;
                    fgx.setDrawing(this);
                    fields.add(fc);
                }
            }

            //Now order
            fields.sort(Comparator.comparingInt(o -> o.getKey().getServerSideZorder()));

            //Finally draw
            for (Map.Entry<ESLField, ESLFieldData.EslFieldPresentationInfo> fc : fields) {
                ESLGfxFieldPresentation fgx = (ESLGfxFieldPresentation) fc.getKey().getPresentation(0);
                fgx.paint(g2, antialiased, fc.getValue());
            }
        }
    }


    // Same collect, bind, sort and draw pass as paint, but it calls each presentation's print with
    // no antialiasing flag; g is also left translated.
    public void print(Graphics g, int x, int y) {

        Graphics2D g2 = (Graphics2D) g;

        g2.translate(x, y);

        List<Integer> regs = new ArrayList<>(fd.getRegisters());

        if (!regs.isEmpty()) {
            //only the first register is drawn
            Map<ESLField, ESLFieldData.EslFieldPresentationInfo> fieldData = fd.getFieldData(regs.get(0));


            //First collect and prepare
            List<Map.Entry<ESLField, ESLFieldData.EslFieldPresentationInfo>> fields = new ArrayList<>();
            for (Map.Entry<ESLField, ESLFieldData.EslFieldPresentationInfo> fc : fieldData.entrySet()) {
                ESLFieldPresentation fp = fc.getKey().getPresentation(0);
                if (fp instanceof ESLGfxFieldPresentation) {
                    ESLGfxFieldPresentation fgx = (ESLGfxFieldPresentation) fp;
                    fgx.setDrawing(this);
                    fields.add(fc);
                }
            }

            //Now order
            fields.sort(Comparator.comparingInt(o -> o.getKey().getServerSideZorder()));

            //Finally draw
            for (Map.Entry<ESLField, ESLFieldData.EslFieldPresentationInfo> fc : fields) {
                ESLGfxFieldPresentation fgx = (ESLGfxFieldPresentation) fc.getKey().getPresentation(0);
                fgx.print(g2, fc.getValue());
            }
        }
    }

    @JsonIgnore
    public boolean isInverted() {
        return fd.isInverted();
    }

    // Swaps width and height for 90 and 270 degree orientations, so a stored 200x100 reports
    // 100x200. The rotated case returns a new Dimension, while other orientations return the
    // stored instance itself, so changing that instance changes this drawing.
    public Dimension getSize() {
        if (this.fd.getEslOrientation() == ESLOrientation.DEGREES_90 || this.fd.getEslOrientation() == ESLOrientation.DEGREES_270) {
            return new Dimension(this.size.height, this.size.width);
        } else {
            return size;
        }
    }

    @JsonIgnore
    public abstract int getDPI();

    @JsonIgnore
    abstract public List<Color> getPalette();

    public void updateFieldData(ESLFieldData eslFieldData) {
        this.fd = eslFieldData;
    }

    public List<DrawShape> getShapes() {
        return shapes;
    }

    public void setShapes(List<DrawShape> shapes) {
        this.shapes = shapes;
    }

    public void setSize(Dimension size) {
        this.size = size;
    }

    public double getScale() {
        return scale;
    }

    public EslFileService getFileService() {
        return fileService;
    }

    public void setFileService(EslFileService fileService) {
        this.fileService = fileService;
    }

    public ESLFieldData getFd() {
        return fd;
    }

    public void setFd(ESLFieldData fd) {
        this.fd = fd;
    }

    public boolean isAntialiased() {
        return antialiased;
    }

    public void setAntialiased(boolean antialiased) {
        this.antialiased = antialiased;
    }
}
