/*
 * Holds the display setup of one label model: price and LED views keyed by upper-cased IPF, a list
 * of info views, an optional overlay view, and timing, orientation and grid split settings.
 * addView and removeView keep the set of free pages in step with the info views' registers, then
 * call precalculateActualPages, which gives each price and info view its list of actual pages.
 * setProduct has to run before pages can be counted, because the page total and locked pages come
 * from the driver of the product's first connected label type. getViewsPerIPF builds the views for
 * one or more IPFs, merging fields by link order and adding grid lines when splitLineWidth is
 * positive.
 */
package se.tortevio.eslconfig.configpojo;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.awt.Dimension;
import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.basesupport.pojo.error.ConfigurationLoadException;
import se.tortevio.basesupport.pojo.error.PricerRuntimeException;
import se.tortevio.basesupport.pojo.error.ViewDoesNotExistExcpetion;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.commons.enums.EslDisplayType;
import se.tortevio.esl.image.shapes.DrawShapeLine;
import se.tortevio.esl.image.shapes.LineEnding;
import se.tortevio.esl.type.EslDriverType;
import se.tortevio.esl.type.EslFeature;
import se.tortevio.eslconfig.error.APIConsistencyError;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.ec.ECEslModelEntry;
import se.tortevio.serverapi.ec.Idable;
import se.tortevio.serverapi.enums.ESLOrientation;
import se.tortevio.serverapi.enums.FieldPresentationType;
import se.tortevio.serverapi.enums.RuleAggregation;
import se.tortevio.serverapi.enums.ViewType;

/**
 * Jackson reads and writes the fields directly and ignores getters and setters, so renaming a
 * field changes the serialized form.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class ESLModel implements Idable, Remotable<ECEslModelEntry>, Serializable {
    private static final Logger log = LogManager.getLogger(ESLModel.class);
    private static final long serialVersionUID = 1L;
    /**
     * Id given to the composite views that getViewsPerIPF builds when more than one IPF is asked
     * for, for both price and LED.
     */
    public static final int MULTI_ITEM_COMPOSITE_PRICE_VIEW_ID = 0;

    private ConfigId id;
    private String name;
    private ESLProduct product;
    private boolean isDefault;
    /**
     * Info views are not tied to an IPF; each one owns its config register as a page, and that
     * page is kept out of unusedPages.
     */
    private List<ESLView> allInfoViews = new ArrayList<>();
    private ESLView overlayView = null;
    /**
     * Keys are always upper-cased by convertIPF, so lookups must go through it too; with a
     * non-empty key, addView allows at most one price view per key.
     */
    private Map<String, ESLView> priceViewsPerIPF = new HashMap<>();
    private Map<String, ESLView> ledViewsPerIPF = new HashMap<>();
    private int flashOnTime;
    private int flashOffTime;
    private int scrollTime;
    private ESLOrientation orientation;
    /**
     * Ascending set of page numbers still free for info views and scroll pages; it stays empty
     * until setProduct or setupUnusedPages fills it from the driver.
     */
    private SortedSet<Byte> unusedPages = new TreeSet<>();
    /**
     * Number of horizontal grid lines, drawn at y positions; horizontalSplits counts the vertical
     * lines drawn at x positions, and both need splitLineWidth > 0 to be drawn.
     */
    private int verticalSplits;
    private int horizontalSplits;
    private int splitLineWidth;
    private boolean disabled;

    /**
     * Leaves product null and every collection empty; unusedPages stays empty until a product is
     * set.
     */
    public ESLModel() {
    }

    /**
     * The product is not set here, so the page counts and the free-page set stay empty until
     * setProduct is called.
     */
    public ESLModel(ConfigId id, String name, int flashOnTime, int flashOffTime, int scrollTime, ESLOrientation orientation, int verticalSplits, int horizontalSplits, int splitLineWidth, boolean disabled) {
        this.id = id;
        this.name = name;
        this.isDefault = false;
        this.flashOnTime = flashOnTime;
        this.flashOffTime = flashOffTime;
        this.scrollTime = scrollTime;
        this.orientation = orientation;
        this.verticalSplits = verticalSplits;
        this.horizontalSplits = horizontalSplits;
        this.splitLineWidth = splitLineWidth;
        this.disabled = disabled;
    }

    /**
     * Here IPF's are stored case independent.
     */
    public void addView(String ipf, ESLView view) {
        // Upper-casing makes "abc" and "ABC" the same key in both IPF maps.
        String ipfName = convertIPF(ipf);
        // containsViewForIPF treats a null or empty IPF as already present, so adding a price or
        // LED view with such an IPF always throws here.
        if (view.getType() == ViewType.PRICE && containsViewForIPF(ViewType.PRICE, ipfName)) {
            log.warn("L65197 : Two price views per ipf is not allowed.");
            throw new APIConsistencyError("Two price views per ipf is not allowed.", APIConsistencyError.ConsistencyErrorType.ERROR_TWO_PRICE_VIEW_PER_IPF_NOT_ALLOWED);
        } else if (view.getType() == ViewType.LED && containsViewForIPF(ViewType.LED, ipfName)) {
            log.warn("L52722 : Two led views per ipf is not allowed.");
            throw new APIConsistencyError("Two led views per ipf is not allowed.", APIConsistencyError.ConsistencyErrorType.ERROR_TWO_LED_VIEW_PER_IPF_NOT_ALLOWED);
        } else if (view.getType() == ViewType.INFO) {
            // Re-adding an info view that already equals one in the list returns at once, without
            // marking pages or recalculating.
            if (allInfoViews.contains(view)) {
                log.debug("L65307 : View already present in model, view: " + view.getId() + ", model: " + id);
                return;
            }
            // A shared register only logs a warning; the view is still added.
            for (ESLView infoView : allInfoViews) {
                if (infoView.getConfigRegister().equals(view.getConfigRegister())) {
                    log.warn("L65308 : The view to add has the same register as an existing view. Transmission in possible but the esl content will be non-deterministic, view: " + view.getId() + ", model: " + id);
                }
            }
            // The capacity check comes before the add, so a failure leaves the list unchanged; it
            // also fails when no label type or driver is connected.
            if (!canAddMoreInfoPages()) {
                log.debug("L65445 : Unable to add more pages, no more free registers. ModelID: " + id.getId());
                throw new PricerRuntimeException("Unable to add more pages, no more free registers. ModelID: " + id.getId());
            }
            allInfoViews.add(view);
        } else if (view.getType() == ViewType.PRICE) {
            // With a non-empty IPF the duplicate check above already ruled out an existing entry,
            // so this put never replaces a price view.
            priceViewsPerIPF.put(ipfName, view);
        } else if (view.getType() == ViewType.LED) {
            ledViewsPerIPF.put(ipfName, view);
        } else if (view.getType() == ViewType.OVERLAY) {
            // A new overlay view replaces any earlier one without a warning.
            this.overlayView = view;
        }
        // Only info views change the free-page set; the recalculation then rebuilds the actual
        // pages of every price and info view, so it must come after the collections are updated.
        markPageAsUsed(view);
        precalculateActualPages();
    }

    /**
     * Returns true only if something was removed; the page recalculation runs either way.
     */
    public boolean removeView(String ipf, ESLView view) {
        String ipfName = convertIPF(ipf);
        // The info view's register goes back into the free set before the view is removed, whether
        // or not the view was in the list.
        markPageAsUnUsed(view);
        boolean ret = false;
        if (view.getType() == ViewType.INFO) {
            ret = allInfoViews.remove(view);
        } else if (view.getType() == ViewType.PRICE) {
            ret = priceViewsPerIPF.remove(ipfName) != null;
        } else if (view.getType() == ViewType.LED) {
            ret = ledViewsPerIPF.remove(ipfName) != null;
        } else if (view.getType() == ViewType.OVERLAY) {
            // Any overlay view is dropped, whichever view object was passed in.
            ret = overlayView != null;
            overlayView = null;
        }
        precalculateActualPages();
        return ret;
    }

    /**
     * For PRICE and LED a null or empty IPF counts as present, while INFO and OVERLAY ignore the
     * IPF and only ask whether such a view exists.
     */
    public boolean containsViewForIPF(ViewType type, String ipf) {
        switch (type) {
            case PRICE: {
                return ipf == null || ipf.length() == 0 || priceViewsPerIPF.get(convertIPF(ipf)) != null;
            }
            case LED: {
                return ipf == null || ipf.length() == 0 || ledViewsPerIPF.get(convertIPF(ipf)) != null;
            }
            case INFO: {
                return !allInfoViews.isEmpty();
            }
            case OVERLAY: {
                return overlayView != null;
            }
            default: {
                log.error("E37121 : Internal Error, unhandled view type: " + type);
                throw new PricerRuntimeException("E37121 : Internal Error, unhandled view type: " + type);
            }
        }
    }

    /**
     * Like the type-based version, but it checks that this exact view (by equals) is the one
     * stored; null or empty IPFs still count as present for PRICE and LED.
     */
    public boolean containsViewForIPF(ESLView view, String ipf) {
        ViewType type = view.getType();
        switch (type) {
            case PRICE: {
                return ipf == null || ipf.length() == 0 || view.equals(priceViewsPerIPF.get(convertIPF(ipf)));
            }
            case LED: {
                return ipf == null || ipf.length() == 0 || view.equals(ledViewsPerIPF.get(convertIPF(ipf)));
            }
            case INFO: {
                return allInfoViews.contains(view);
            }
            case OVERLAY: {
                return overlayView != null && view.equals(overlayView);
            }
            default: {
                log.error("L65306 : Internal Error, unhandled view type: " + type);
                throw new PricerRuntimeException("L65306 : Internal Error, unhandled view type: " + type);
            }
        }
    }

    /**
     * Returns a single-element list for PRICE and LED, the info views for INFO, and zero or one
     * overlay view; LED gives null rather than an exception when nothing matches.
     */
    public List<ESLView> getViewsPerIPF(ViewType type, List<String> ipfs, boolean includeLed) {
        switch (type) {
            case PRICE: {
                ESLView result;
                if (ipfs.size() == 1) {
                    // getPriceView throws ViewDoesNotExistExcpetion itself when the IPF has no
                    // price view.
                    result = getPriceView(convertIPF(ipfs.get(0)), includeLed);
                    if (result == null) {
                        log.error("L65567 : Price view does not exist for ipf: " + ipfs.get(0));
                        throw new ViewDoesNotExistExcpetion("Price view does not exist for ipf: " + ipfs.get(0));
                    }
                } else {
                    // Every list size other than one, including an empty list, takes this merged
                    // path.
                    if (priceViewsPerIPF.isEmpty()) {
                        log.error("L65568 : Price view not configured for model: " + id);
                        throw new ViewDoesNotExistExcpetion("Price view not configured for model: " + id);
                    }
                    // The merged view takes its register from whichever price view the HashMap
                    // returns first, which is not a defined choice when several exist.
                    ESLView priceView = priceViewsPerIPF.values().iterator().next();
                    result = new ESLView("Merged", type);
                    result.setId(new ConfigId(MULTI_ITEM_COMPOSITE_PRICE_VIEW_ID));
                    result.setConfigRegister(priceView.getConfigRegister());
                    // i is the position of the IPF in the request and only fields whose link order
                    // equals it are copied: for ["A","B"], A's fields with link order 0 and B's
                    // with link order 1 are used. An unknown IPF adds nothing but still advances
                    // i.
                    int i = 0;
                    for (String ipf : ipfs) {
                        String ipfName = convertIPF(ipf);
                        // The containsKey guard is needed because getPriceView throws for a
                        // missing IPF instead of returning null.
                        ESLView ipfView = priceViewsPerIPF.containsKey(ipfName) ? getPriceView(ipfName, includeLed) : null;
                        if (ipfView != null) {
                            for (ESLField field : ipfView.getAllFieldsImmutable()) {
                                if (field.getLinkOrder() == i) {
                                    result.addField(field);
                                }
                            }
                        }
                        i++;
                    }
                }

                // A merged view is built fresh on each call, so the grid can be added to it
                // directly.
                if (splitLineWidth > 0) {
                    if (ipfs.size() == 1) {
                        // As in the INFO branch, the grid goes on a copy so the stored view never
                        // collects grid fields across calls.
                        result = copyOf(result);
                    }
                    addGrid(result);
                }

                return new ImmutableList.Builder<ESLView>().add(result).build();
            }
            case LED: {
                ESLView result;
                if (ipfs.size() == 1) {
                    result = ledViewsPerIPF.get(convertIPF(ipfs.get(0)));
                    if (result == null) {
                        return null;
                    }
                } else {
                    // Unlike PRICE, a missing LED configuration gives null, so callers must check
                    // for it; the LED result never gets grid lines.
                    if (ledViewsPerIPF.isEmpty()) {
                        return null;
                    }
                    ESLView ledView = ledViewsPerIPF.values().iterator().next();
                    result = new ESLView("Merged", type);
                    result.setId(new ConfigId(MULTI_ITEM_COMPOSITE_PRICE_VIEW_ID));
                    result.setConfigRegister(ledView.getConfigRegister());
                    int i = 0;
                    for (String ipf : ipfs) {
                        String ipfName = convertIPF(ipf);
                        // A plain map lookup is used here, so LED fields are never mixed with
                        // price fields.
                        ESLView ipfView = ledViewsPerIPF.get(ipfName);
                        if (ipfView != null) {
                            for (ESLField field : ipfView.getAllFieldsImmutable()) {
                                if (field.getLinkOrder() == i) {
                                    result.addField(field);
                                }
                            }
                        }
                        i++;
                    }
                }

                return new ImmutableList.Builder<ESLView>().add(result).build();
            }
            case INFO: {
                ImmutableList.Builder<ESLView> list = new ImmutableList.Builder<>();
                // Each info view is rebuilt with its id, register and fields only, and then given
                // grid lines, so the stored views are left untouched.
                if (splitLineWidth > 0) {
                    for (ESLView view : allInfoViews) {
                        ESLView withGrid = new ESLView("", type);
                        withGrid.setId(view.getId());
                        withGrid.setConfigRegister(view.getConfigRegister());
                        for (ESLField field : view.getAllFieldsImmutable()) {
                            withGrid.addField(field);
                        }
                        addGrid(withGrid);
                        list.add(withGrid);
                    }
                } else {
                    // Without a grid the stored info view objects themselves are returned.
                    list.addAll(allInfoViews);
                }
                return list.build();
            }
            case OVERLAY: {
                if (overlayView != null) {
                    return new ImmutableList.Builder<ESLView>().add(overlayView).build();
                }
                // No overlay gives an empty mutable list rather than an immutable one.
                return new ArrayList<>();
            }
            default: {
                log.error("E37122 : Internal Error, unhandled view type: " + type);
                throw new PricerRuntimeException("E37122 : Internal Error, unhandled view type: " + type);

            }
        }
    }

    /**
     * Appends one Gfx field per grid line to the given view; the model needs a product with a
     * connected label type for the driver lookup.
     */
    private void addGrid(ESLView merged) {
        EslDriverType driverType = getEslTypeForModel().getDriver();
        Dimension fullSize = driverType.getDmLabelScreenResolution();

        // For 90 and 270 degrees, width and height are swapped so the lines follow the rotated
        // screen.
        if (getOrientation().equals(ESLOrientation.DEGREES_90) || getOrientation().equals(ESLOrientation.DEGREES_270)) {
            fullSize = new Dimension(fullSize.height, fullSize.width);
        }

        // Grid field ids are negative and count down from a base that depends on the register:
        // register 3 gives -4711 - 3000 = -7711, then -7712, and so on.
        int i = -4711 - (merged.getConfigRegister() == null ? 0 : merged.getConfigRegister().intValue()) * 1000;
        // The width left after all line widths are taken out is split into horizontalSplits + 1
        // equal parts; integer division drops the remainder.
        int partWidth = (fullSize.width - (horizontalSplits * splitLineWidth)) / (horizontalSplits + 1);
        for (int h = 0; h < horizontalSplits; h++) {
            // Each vertical line is centered on the gap after part h+1: width 296, one split, line
            // width 2 gives partWidth (296 - 2) / 2 = 147 and x = 147 + 0 + 1 = 148, drawn from y
            // 0 to height - 1.
            int x = ((h + 1) * partWidth) + (h * splitLineWidth) + (splitLineWidth / 2);
            DrawShapeLine fp = new DrawShapeLine(new Point(x, 0), new Point(x, fullSize.height - 1), RuleAggregation.Any, RuleAggregation.Any, driverType.getColorPalette());
            // Lines are splitLineWidth wide with square ends and use the first color of the
            // driver's palette.
            fp.setProperties(splitLineWidth, LineEnding.SQUARE, driverType.getColorPalette().get(0));
            ESLField field = new ESLField(new ConfigId(i--), FieldPresentationType.Gfx, -1);
            field.addPresentation(fp);
            merged.addField(field);
        }
        // Same arithmetic along the height for verticalSplits: height 128, one split, width 2
        // gives partHeight 63 and y = 63 + 0 + 1 = 64, drawn across the full width.
        int partHeight = (fullSize.height - verticalSplits * splitLineWidth) / (verticalSplits + 1);
        for (int v = 0; v < verticalSplits; v++) {
            int y = ((v + 1) * partHeight) + (v * splitLineWidth) + (splitLineWidth / 2);
            DrawShapeLine fp = new DrawShapeLine(new Point(0, y), new Point(fullSize.width - 1, y), RuleAggregation.Any, RuleAggregation.Any, driverType.getColorPalette());
            fp.setProperties(splitLineWidth, LineEnding.SQUARE, driverType.getColorPalette().get(0));
            ESLField field = new ESLField(new ConfigId(i--), FieldPresentationType.Gfx, -1);
            field.addPresentation(fp);
            merged.addField(field);
        }
    }

    /**
     * PRICE and LED return the number of IPFs that have such a view, INFO the list size, and
     * OVERLAY zero or one.
     */
    public int getNumberOfViews(ViewType type) {
        switch (type) {
            case PRICE: {
                return priceViewsPerIPF.size();
            }
            case LED: {
                return ledViewsPerIPF.size();
            }
            case INFO: {
                return allInfoViews.size();
            }
            case OVERLAY: {
                return overlayView == null ? 0 : 1;
            }
            default: {
                log.error("E80048 : Internal Error, unhandled view type: " + type);
                throw new PricerRuntimeException("E80048 : Internal Error, unhandled view type: " + type);
            }
        }
    }

    /**
     * Never returns null: a missing IPF throws. With includeLed and an LED view for the same IPF,
     * the result is a copy of the price view with the LED view's LED-typed fields appended, so the
     * stored price view is not changed.
     */
    public ESLView getPriceView(String ipf, boolean includeLed) {
        String ipfName = convertIPF(ipf);
        ESLView view = priceViewsPerIPF.get(ipfName);
        if (view == null) {
            log.error("E37123 : Price view does not exist for ipf: " + ipfName);
            throw new ViewDoesNotExistExcpetion("E37123 : Price view does not exist for ipf: " + ipfName);
        }
        // The raw IPF is passed on because containsViewForIPF and getLedView upper-case it
        // themselves.
        if (includeLed && containsViewForIPF(ViewType.LED, ipf)) {
            ESLView priceView = copyOf(view);
            ESLView ledView = getLedView(ipf);
            ledView.getAllFieldsImmutable().stream()
                    .filter(f -> f.getType() == FieldPresentationType.LED)
                    .forEach(priceView::addField);
            view = priceView;
        }
        return view;
    }

    /**
     * Builds a new view with the same id, name, type, inverted flag, actual pages, register and
     * fields, so fields added to the copy do not show up in the source view.
     */
    private static ESLView copyOf(ESLView view) {
        ESLView copy = new ESLView(view.getId(), view.getName(), view.getType(), view.isInverted());
        copy.setActualPages(view.getActualPages());
        copy.setConfigRegister(view.getConfigRegister());
        view.getAllFieldsImmutable().forEach(copy::addField);
        return copy;
    }

    /**
     * Throws rather than returning null when the IPF has no LED view.
     */
    public ESLView getLedView(String ipf) {
        String ipfName = convertIPF(ipf);
        ESLView view = ledViewsPerIPF.get(ipfName);
        if (view == null) {
            log.error("L52725 : Led view does not exist for ipf: " + ipfName);
            throw new ViewDoesNotExistExcpetion("Led view does not exist for ipf: " + ipfName);
        }
        return view;
    }

    public ESLView getOverlayView() {
        if (overlayView == null) {
            log.error("E37125 : Overlay view does not exist.");
            throw new ViewDoesNotExistExcpetion("E37125 : Overlay view does not exist.");
        }
        return overlayView;
    }

    /**
     * Returns the highest link position found in any price view plus one, for example 3 for
     * positions {0, 2}; with no price views it returns 1.
     */
    public int getItemPositions() {
        int positions = 0;
        for (ESLView view : priceViewsPerIPF.values()) {
            for (Integer pos : view.getLinkPosistions()) {
                if (pos > positions) {
                    positions = pos;
                }
            }
        }
        return positions + 1;
    }

    /**
     * The IPF maps are handed out as immutable copies, while the non-IPF list is a new mutable
     * list with the overlay view first, then the info views.
     */
    public ModelViewInfo getViewsInfo() {
        ModelViewInfo info = new ModelViewInfo();
        info.setPriceViewsPerIpf(new ImmutableMap.Builder<String, ESLView>().putAll(priceViewsPerIPF).build());
        info.setLedViewsPerIpf(new ImmutableMap.Builder<String, ESLView>().putAll(ledViewsPerIPF).build());
        List<ESLView> nonIpfBasedViews = new ArrayList<>();
        if (overlayView != null) {
            nonIpfBasedViews.add(overlayView);
        }
        nonIpfBasedViews.addAll(allInfoViews);
        info.setNonIpfBasedViews(nonIpfBasedViews);
        return info;
    }

    /**
     * Order is price views, LED views, overlay, then info views; within the two maps the order
     * follows HashMap iteration.
     */
    public List<ESLView> getAllViews() {
        List<ESLView> nonIpfBasedViews = new ArrayList<>();
        if (overlayView != null) {
            nonIpfBasedViews.add(overlayView);
        }
        nonIpfBasedViews.addAll(allInfoViews);
        return new ImmutableList.Builder<ESLView>().addAll(priceViewsPerIPF.values()).addAll(ledViewsPerIPF.values()).addAll(nonIpfBasedViews).build();
    }

    /**
     * Only IPFs with a price view are listed; an IPF that has only an LED view is left out.
     */
    public Set<String> getAllIPFsInUse() {
        return new ImmutableSet.Builder<String>().addAll(priceViewsPerIPF.keySet()).build();
    }

    @Override
    public ECEslModelEntry getRemoteObject() {
        // The product is sent as its config id only, through RemotableHelper.
        return new ECEslModelEntry(id, name, RemotableHelper.getConfigId(product), isDefault,
                flashOnTime, flashOffTime, scrollTime, orientation, verticalSplits, horizontalSplits, splitLineWidth, disabled);
    }

    /**
     * Null passes through unchanged; every other IPF is upper-cased.
     */
    private String convertIPF(String ipf) {
        if (ipf != null) {
            return ipf.toUpperCase();
        }
        return null;
    }

    /**
     * Setting a product rebuilds the free-page set from its driver, and clearing it empties the
     * set, so page checks only work once a product is set.
     */
    public void setProduct(ESLProduct product) {
        this.product = product;
        if (product != null) {
            setupUnusedPages();
        } else {
            unusedPages.clear();
        }
    }

    /**
     * Immutable snapshot that keeps the ascending order of the sorted set.
     */
    public Set<Byte> getUnusedPages() {
        return new ImmutableSet.Builder<Byte>().addAll(unusedPages).build();
    }

    /**
     * Only info views own a page in the free-page set; price scroll pages are handed out in
     * precalculateActualPages and never removed here.
     */
    private void markPageAsUsed(ESLView view) {
        if (view.getType() != ViewType.INFO) {
            return;
        }
        if (unusedPages == null) {
            setupUnusedPages();
        }
        // Removing a register that is already absent changes nothing.
        unusedPages.remove(view.getConfigRegister().byteValue());
    }

    private void markPageAsUnUsed(ESLView view) {
        if (view.getType() != ViewType.INFO) {
            return;
        }
        if (unusedPages == null) {
            setupUnusedPages();
        }
        unusedPages.add(view.getConfigRegister().byteValue());
    }

    /**
     * Returns early and keeps the old set when there is no product or driver. Otherwise it starts
     * from every page of the driver, then drops the type's locked pages and the info views'
     * registers: 8 pages, locked {7} and one info view on register 6 give {0..5}.
     */
    public void setupUnusedPages() {
        if (product == null) {
            return;
        }
        // A non-null driver below implies this type is non-null, since the driver is read from it.
        ESLType type = getEslTypeForModel();

        EslDriverType driver = getDriverForModel();
        if (driver == null) {
            return;
        }

        unusedPages = new TreeSet<>();
        for (byte i = 0; i < driver.getNoOfPages().intValue(); i++) {
            this.unusedPages.add(i);
        }
        for (Byte i : type.getLockedPages()) {
            this.unusedPages.remove(i);
        }
        for (ESLView view : allInfoViews) {
            unusedPages.remove(view.getConfigRegister().byteValue());
        }
    }

    /**
     * Uses the first connected label type only; returns null when the product has none, but needs
     * the product itself to be set.
     */
    public ESLType getEslTypeForModel() {
        List<ESLType> types = product.getConnectedEslTypesImmutable();
        if (types == null || types.isEmpty()) {
            return null;
        }
        return types.get(0);
    }

    private EslDriverType getDriverForModel() {
        ESLType type = getEslTypeForModel();
        if (type == null) {
            return null;
        }
        return type.getDriver();
    }

    /**
     * The price side counts only the price view with the longest scroll chain, as chosen by
     * ESLView's comparator; the info side is the sum of all info views' scroll pages.
     */
    public boolean canAddMoreInfoPages() {
        int maxPricePageUsage = 0;
        if (!priceViewsPerIPF.isEmpty()) {
            maxPricePageUsage = Collections.max(priceViewsPerIPF.values(), ESLView.getScrollChainSizeComparator()).getNumOfScrollPages();
        }
        int numInfoPagesUsage = getInfoPageUsage();
        return canAddMorePages(numInfoPagesUsage, maxPricePageUsage);
    }

    /**
     * Non-price, non-info views get false; info views use the shared info check, while price views
     * are measured by their own scroll page count instead of the largest one.
     */
    public boolean canAddMoreScrollPages(ESLView view) {
        if (view != null && view.getType() != ViewType.PRICE && view.getType() != ViewType.INFO) {
            log.debug("L65316 : Trying to check for scrollpages to a non-price page. An internal, recoverable, error for view: " + view.getId());
            return false;
        }
        if (view.getType() == ViewType.INFO) {
            return canAddMoreInfoPages();
        }
        int numInfoPagesUsage = getInfoPageUsage();
        return canAddMorePages(numInfoPagesUsage, view.getNumOfScrollPages());
    }

    /**
     * Sums getNumOfScrollPages over every info view.
     */
    private int getInfoPageUsage() {
        int pages = 0;
        for (ESLView infPage : allInfoViews) {
            pages += infPage.getNumOfScrollPages();
        }
        return pages;
    }

    /**
     * Returns false when no driver is connected.
     */
    private boolean canAddMorePages(int numInfoPages, int relevantPricePages) {
        ESLType type = getEslTypeForModel();

        EslDriverType driver = getDriverForModel();
        if (driver == null) {
            log.debug("L65299 : No type connected to model, unable to add pages.");
            return false;
        }
        // Free pages are the total minus info pages, price pages and locked pages, plus one: 8
        // pages, 3 info, 3 price and 1 locked give 8 - 3 - 3 - 1 + 1 = 2, so more can be added.
        int freePages = driver.getNoOfPages().intValue() - numInfoPages - relevantPricePages - type.getLockedPages().length + 1;
        return freePages > 0;
    }

    public List<ESLView> getInfoViews() {
        return new ImmutableList.Builder<ESLView>().addAll(allInfoViews).build();
    }

    /**
     * Filters all views through ESLView.isPriceView, so it follows that flag and not the map a
     * view came from.
     */
    public List<ESLView> getPriceViews() {
        List<ESLView> result = new ArrayList<>();
        List<ESLView> allViews = getAllViews();
        for (ESLView view : allViews) {
            if (view.isPriceView()) {
                result.add(view);
            }
        }
        return new ImmutableList.Builder<ESLView>().addAll(result).build();
    }

    @JsonIgnore
    public boolean isMultiItemSupported() {
        // Calls isPosterModel first, which reads the product, so the product must be set.
        return isPosterModel() || priceViewsPerIPF.values().stream().anyMatch(ESLView::supportsMultiItem);
    }

    @JsonIgnore
    public boolean isMultiItem() {
        // Any grid split or a poster display counts as multi-item.
        return verticalSplits > 0 || horizontalSplits > 0 || isPosterModel();
    }

    @JsonIgnore
    public boolean isPosterModel() {
        return this.getProduct().getDisplayType() == EslDisplayType.POSTER;
    }

    /**
     * Empty set with no price views, {0} when multi-item is not supported, otherwise the link
     * positions of the first multi-item price view in HashMap order; a poster model whose price
     * views are not multi-item also gets {0}.
     */
    @JsonIgnore
    public Set<Integer> getLinkPositions() {
        if (priceViewsPerIPF.isEmpty()) {
            return new HashSet<>();
        }

        if (!isMultiItemSupported()) {
            Set<Integer> positions = new HashSet<>();
            positions.add(0);
            return positions;
        }

        Optional<ESLView> priceView = priceViewsPerIPF.values().stream().filter(ESLView::supportsMultiItem).findFirst();
        if (priceView.isPresent()) {
            return priceView.get().getLinkPosistions();
        } else {
            Set<Integer> positions = new HashSet<>();
            positions.add(0);
            return positions;
        }
    }

    /**
     * Price views use page 0 plus the next free pages above it; info views use their register plus
     * the highest free pages left after the price views. The local list shadows the field, so
     * nothing removed here changes the model's free-page set.
     */
    public void precalculateActualPages() {
        List<ESLView> allPriceViews = getPriceViews();

        List<Byte> modelUnusedPages = new ArrayList<>(getUnusedPages());
        Collections.sort(modelUnusedPages);
        LinkedList<Byte> unusedPages = new LinkedList<>(modelUnusedPages);
        Collections.sort(unusedPages);

        // Each price view draws from the full model list, so two price views with the same scroll
        // count get the same pages: free {2, 3, 5} and 3 scroll pages give [0, 2, 3].
        for (ESLView view : allPriceViews) {
            List<Byte> pages = new ArrayList<>();
            pages.add((byte) 0);
            if (view.hasScroll()) {
                for (int i = 1; i < view.getNumOfScrollPages(); i++) {
                    byte nextPage = ESLModel.getNextScrollPage(pages.get(pages.size() - 1), modelUnusedPages);
                    pages.add(nextPage);
                    // Boxing makes LinkedList.remove(Object) run instead of remove(int index), so
                    // the page value itself is removed.
                    unusedPages.remove(new Byte(nextPage));
                }
            }
            view.setActualPages(pages);
        }

        List<ESLView> allInfoViews = new ArrayList<>(getInfoViews());
        if (!allInfoViews.isEmpty()) {
            // Info views are sorted by their natural order, and the remaining free pages are
            // sorted high to low, so the first info view gets the highest pages.
            Collections.sort(allInfoViews);
            Collections.sort(unusedPages, Collections.reverseOrder());
            for (ESLView view : allInfoViews) {
                List<Byte> pages = new ArrayList<>();
                pages.add(view.getConfigRegister().byteValue());
                if (view.hasScroll()) {
                    for (int i = 1; i < view.getNumOfScrollPages(); i++) {
                        // An empty list here stops loading with ConfigurationLoadException instead
                        // of handing out a shared page.
                        if (unusedPages.isEmpty()) {
                            log.error("L67220 : Internal Error, no more pages for scroll. This should never happen, model: " + getId());
                            throw new ConfigurationLoadException("Internal Error, no more pages for scroll. This should never happen, model: " + getId());
                        }
                        // Continuing the example above, page 5 is what remains, so an info view on
                        // register 6 with two scroll pages gets [6, 5].
                        Byte page = unusedPages.removeFirst();
                        pages.add(page);
                    }
                }
                view.setActualPages(pages);
            }
        }
    }

    /**
     * Returns the first page in list order that is larger than current; for an ascending list that
     * is the smallest larger page, so current 0 with [2, 5] gives 2. An empty list gives 0, and no
     * larger page throws IllegalArgumentException.
     */
    public static byte getNextScrollPage(Byte current, List<Byte> modelUnusedPages) {
        if (modelUnusedPages.isEmpty()) {
            log.warn("L65220 : Trying to get next scroll page and no unused pages are available. Recoverable, returning 0, roceview scroll chain will not be working properly, but no link should be possible to this model.");
            return 0;
        }
        for (Byte b : modelUnusedPages) {
            if (b > current) {
                return b;
            }
        }
        throw new IllegalArgumentException("Internal Error, too many scroll pages, no registers left!");
    }

    /**
     * Same as getUsedRegisters with the LED page left out.
     */
    @JsonIgnore
    public Set<Byte> getUsedRegistersNoLed(ValidESLBarcode barcode, EslDriverType driver) {
        return getUsedRegisters(false, driver, barcode);
    }

    /**
     * Used by eslModelForUnlink
     */
    public static Set<Byte> getEmptyUsedRegisters() {
        return new HashSet<>();
    }

    @JsonIgnore
    public Set<Byte> getUsedRegisters(boolean activateLedPageIfAvailable, EslDriverType driver, ValidESLBarcode barcode) {
        // Used registers are the pages of the given driver that are not in the free set: 8 pages
        // with free {0..5} give {6, 7}. The driver passed in is used, not the model's own.
        Set<Byte> usedPages = IntStream.range(0, driver.getNoOfPages())
                .boxed()
                .map(Integer::byteValue)
                .filter(b -> !unusedPages.contains(b))
                .collect(Collectors.toSet());

        // The LED page is added only when asked for and the driver reports the flashing LED
        // feature for this barcode.
        if (activateLedPageIfAvailable && driver.hasFeature(EslFeature.FLASHING_LED, barcode)) {
            usedPages.add(LedInformation.LED_PAGE);
        }

        // Returns a new mutable HashSet on each call.
        return usedPages;
    }

    /**
     * Builds a bare model with id -99 and no views or product whose getUsedRegistersNoLed always
     * returns an empty set; getUsedRegisters is not overridden and still works from the free-page
     * set.
     */
    public static ESLModel eslModelForUnlink() {
        return new ESLModel(new ConfigId(-99), "ESLModel for unlink", 0, 0, 0, ESLOrientation.DEGREES_0, 0, 0, 0, false) {
            @Override
            public Set<Byte> getUsedRegistersNoLed(ValidESLBarcode barcode, EslDriverType driver) {
                return ESLModel.getEmptyUsedRegisters();
            }
        };
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        // Instances of the anonymous subclass from eslModelForUnlink pass this check too, so they
        // compare with plain models by id.
        if ((other instanceof ESLModel) == false) {
            return false;
        }
        ESLModel o = (ESLModel) other;
        // Equality depends on the numeric id alone. Two models with the same id are equal whatever
        // their views, and hashCode follows the same id.
        return this.getId().getId() == o.getId().getId();
    }

    @Override
    public int hashCode() {
        return this.getId().getId();
    }

    @Override
    public String toString() {
        // Includes the full toString of every view; the overlay view and product are not printed.
        return "ESLModel(id=" + this.getId() + ", name=" + this.getName() + ", isDefault=" + this.isDefault() + ", allInfoViews=" + this.allInfoViews + ", priceViewsPerIPF=" + this.priceViewsPerIPF + ", ledViewsPerIPF=" + this.ledViewsPerIPF + ", flashOnTime=" + this.getFlashOnTime() + ", flashOffTime=" + this.getFlashOffTime() + ", scrollTime=" + this.getScrollTime() + ", orientation=" + this.getOrientation() + ", unusedPages=" + this.getUnusedPages() + ", verticalSplits=" + this.getVerticalSplits() + ", horizontalSplits=" + this.getHorizontalSplits() + ", splitLineWidth=" + this.getSplitLineWidth() + ", disabled=" + this.isDisabled() + ")";
    }

    @Override
    public ConfigId getId() {
        return id;
    }

    public void setId(ConfigId id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ESLProduct getProduct() {
        return product;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public int getFlashOnTime() {
        return flashOnTime;
    }

    public void setFlashOnTime(int flashOnTime) {
        this.flashOnTime = flashOnTime;
    }

    public int getFlashOffTime() {
        return flashOffTime;
    }

    public void setFlashOffTime(int flashOffTime) {
        this.flashOffTime = flashOffTime;
    }

    public int getScrollTime() {
        return scrollTime;
    }

    public void setScrollTime(int scrollTime) {
        this.scrollTime = scrollTime;
    }

    public ESLOrientation getOrientation() {
        return orientation;
    }

    public void setOrientation(ESLOrientation orientation) {
        this.orientation = orientation;
    }

    public int getVerticalSplits() {
        return verticalSplits;
    }

    public void setVerticalSplits(int verticalSplits) {
        this.verticalSplits = verticalSplits;
    }

    public int getHorizontalSplits() {
        return horizontalSplits;
    }

    public void setHorizontalSplits(int horizontalSplits) {
        this.horizontalSplits = horizontalSplits;
    }

    public int getSplitLineWidth() {
        return splitLineWidth;
    }

    public void setSplitLineWidth(int splitLineWidth) {
        this.splitLineWidth = splitLineWidth;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    /**
     * Plain holder filled by getViewsInfo; the setters keep the given references as they are.
     */
    public static class ModelViewInfo {
        private Map<String, ESLView> priceViewsPerIpf;
        private Map<String, ESLView> ledViewsPerIpf;
        private List<ESLView> nonIpfBasedViews;

        public Map<String, ESLView> getPriceViewsPerIpf() {
            return priceViewsPerIpf;
        }

        public void setPriceViewsPerIpf(Map<String, ESLView> priceViewsPerIpf) {
            this.priceViewsPerIpf = priceViewsPerIpf;
        }

        public Map<String, ESLView> getLedViewsPerIpf() {
            return ledViewsPerIpf;
        }

        public void setLedViewsPerIpf(Map<String, ESLView> ledViewsPerIpf) {
            this.ledViewsPerIpf = ledViewsPerIpf;
        }

        public List<ESLView> getNonIpfBasedViews() {
            return nonIpfBasedViews;
        }

        public void setNonIpfBasedViews(List<ESLView> nonIpfBasedViews) {
            this.nonIpfBasedViews = nonIpfBasedViews;
        }
    }
}
