/*
 * Models one configured field as an ordered chain of presentations of a single kind (Gfx, Segment
 * or LED), where list position is the scroll index. The addPresentation methods check each new
 * entry against the field type. The segment-only methods for flashing and the driver field name
 * cast entries to the segment class. getAllRemoteFieldPresentations converts the chain to server
 * API objects, and verifyRulesAndConversions delegates checks to each presentation. Equality and
 * hashing use id alone.
 */
package se.tortevio.eslconfig.configpojo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.eslconfig.factories.ConversionFactory;
import se.tortevio.eslconfig.factories.RulesFactory;
import se.tortevio.pricerlabel.driver.SegmentFieldName;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.ec.ECEslFieldPresBase;
import se.tortevio.serverapi.ec.Idable;
import se.tortevio.serverapi.enums.FieldPresentationType;
import se.tortevio.serverapi.exception.ApiConstraintViolationException;
import se.tortevio.serverapi.exception.RuleConversionSetupViolation;

@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString
public class ESLField implements Idable, Serializable {

    private static final Logger log = LogManager.getLogger(ESLField.class);

    private static final long serialVersionUID = 1L;

    /**
     * The only input to equals and hashCode, so changing it while the field is in a hash set or is
     * a map key breaks lookups.
     */
    @Getter
    @Setter
    private ConfigId id;

    /**
     * Decides which presentation class is accepted and whether the segment-only methods work;
     * there is no setter, so only a constructor gives it a value.
     */
    @Getter
    private FieldPresentationType type;

    /**
     * Both typed constructors set -1; it is passed unchanged to every remote presentation.
     */
    @Getter
    @Setter
    private int serverSideZorder;

    @Getter
    @Setter
    private int linkOrder;

    /**
     * Only the addPresentation methods check entries against type; setPresentations stores
     * whatever list it is given.
     */
    @Getter
    @Setter
    private List<ESLFieldPresentation> presentations = new ArrayList<>();

    /**
     * Starts with ConfigId 0 and linkOrder 0.
     */
    public ESLField(FieldPresentationType type) {
        id = new ConfigId(0);
        this.type = type;
        this.serverSideZorder = -1;
    }

    public ESLField(ConfigId id, FieldPresentationType type, int linkOrder) {
        this.id = id;
        this.type = type;
        this.serverSideZorder = -1;
        this.linkOrder = linkOrder;
    }

    @JsonIgnore
    public List<ESLFieldPresentation> getAllFieldPresentationsImmutable() {
        return new ImmutableList.Builder<ESLFieldPresentation>().
                addAll(presentations).
                build();
    }

    /**
     * The type is checked before inserting, so a rejected presentation leaves the list unchanged;
     * later presentations move one scroll index later, and an index outside 0..size makes List.add
     * throw.
     */
    public void addPresentation(int index, ESLFieldPresentation pres) {
        verifyPresentationType(pres);

        presentations.add(index, pres);
    }

    public void addPresentation(ESLFieldPresentation pres) {
        verifyPresentationType(pres);

        presentations.add(pres);
    }

    /**
     * Every presentation is cast to the segment class and given the same state.
     */
    public void setFlashing(boolean isFlashing) {
        if (type != FieldPresentationType.Segment) {
            log.debug("L65114 : Internal error. Trying to flash a GFX field.");
            throw new IllegalStateException("Internal error. Trying to flash a GFX field.");
        }
        for (ESLFieldPresentation pres : presentations) {
            ((ESLSegmentFieldPresentation) pres).setFlashing(isFlashing);
        }
    }

    @JsonIgnore
    public boolean isFlashing() {
        if (type != FieldPresentationType.Segment) {
            log.debug("L65116 : Internal error. Trying to get flash state a GFX field.");
            return false;
        }
        if (presentations.isEmpty()) {
            return false;
        }
        for (ESLFieldPresentation fieldPresentation : presentations) {
            if (((ESLSegmentFieldPresentation) fieldPresentation).isFlashing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each type accepts one presentation class: Gfx needs ESLGfxFieldPresentation, Segment needs
     * ESLSegmentFieldPresentation, LED needs EslLedFieldPresentation, and any other type throws.
     */
    private void verifyPresentationType(ESLFieldPresentation pres) {
        switch (type) {
            case Gfx:
                if (!(pres instanceof ESLGfxFieldPresentation)) {
                    log.error("L65110 : Internal error: Trying to a non GFX presentation to a gfx field:" + pres.getClass().toString());
                    throw new IllegalStateException("Internal error: Trying to a non GFX presentation to a segment field:" + pres.getClass().toString());
                }
                break;
            case Segment:
                if (!(pres instanceof ESLSegmentFieldPresentation)) {
                    log.error("L65111 : Internal error: Trying to a non segment presentation to a segment field:" + pres.getClass().toString());
                    throw new IllegalStateException("Internal error: Trying to a non segment presentation to a segment field:" + pres.getClass().toString());
                }
                break;

            case LED:
                if (!(pres instanceof EslLedFieldPresentation)) {
                    log.error("L52723 : Internal error: Trying to a non segment presentation to a segment field:" + pres.getClass().toString());
                    throw new IllegalStateException("Internal error: Trying to a non segment presentation to a segment field:" + pres.getClass().toString());
                }
                break;
            default:
                log.error("L65109 : Internal error: Unhandled Presentation type:" + type);
                throw new IllegalStateException("Internal error: Unhandled Presentation type:" + type);
        }
    }

    public void removePresentation(int row) {
        presentations.remove(row);
    }

    public ESLFieldPresentation getPresentation(int row) {
        return presentations.get(row);
    }

    @JsonIgnore
    public boolean isPresentationsEmpty() {
        return presentations.isEmpty();
    }

    @JsonIgnore
    public ESLFieldPresentation getPresentationWithScrollAdjustment(int scrollIndex) {
        if (presentations.isEmpty()) {
            return null;
        }
        if (scrollIndex >= presentations.size()) {
            return presentations.get(presentations.size() - 1);
        }
        return presentations.get(scrollIndex);
    }

    @JsonIgnore
    public List<ECEslFieldPresBase> getAllRemoteFieldPresentations(int fieldOrdinalWithinView) {
        List<ECEslFieldPresBase> result = new ArrayList<>();
        for (int i = 0; i < presentations.size(); i++) {
            try {
                result.add(presentations.get(i).getRemotePresentation(getId(), i, fieldOrdinalWithinView, serverSideZorder));
            }
            catch (ApiConstraintViolationException e) {
                log.error("L65301 : Internal error, unable to create remote gfx presentation. Recoverable but presentation ignore.");
            }
        }
        return result;
    }

    @JsonIgnore
    public boolean getSegmentScroll() {
        return presentations.size() > 1;
    }

    /**
     * Stops at the first presentation whose check throws, leaving the rest unchecked.
     */
    public void verifyRulesAndConversions(RulesFactory rulesFactory, ConversionFactory convsFactory) throws RuleConversionSetupViolation {
        for (ESLFieldPresentation pres : presentations) {
            pres.verifyRulesAndConversions(rulesFactory, convsFactory);
        }
    }

    @JsonIgnore
    public SegmentFieldName getDriverFieldName() {
        // LED fields return LED before any checks, even with no presentations; segment fields take
        // the name from the first presentation, and other types or an empty chain throw
        // IllegalStateException.
        if(type == FieldPresentationType.LED) return SegmentFieldName.LED;
        if (type != FieldPresentationType.Segment) {
            log.debug("L65104 : Trying to get Driver Field Name when the Field is not of Segment type");
            throw new IllegalStateException("Trying to get Driver Field Name when the Field is not of Segment type");
        }
        if (presentations.isEmpty()) {
            log.debug("L65105 : Trying to get Driver Field Name when no field presentations exist");
            throw new IllegalStateException("Trying to get Driver Field Name when no field presentations exist");
        }

        ESLFieldPresentation pres = presentations.get(0);
        if (pres instanceof ESLSegmentFieldPresentation) {
            return ((ESLSegmentFieldPresentation) pres).getDriverFieldName();
        }
        log.debug("L65106 : Trying to get Driver fieldName when only GFX Field presentations exist");
        throw new IllegalStateException("Trying to get Driver fieldName when only GFX Field presentations exist");

    }

    @JsonIgnore
    public int getScrollChainSize() {
        return presentations.size();
    }

    /**
     * A new comparator per call that orders by ascending presentation count, so fields with 3, 1
     * and 2 presentations sort as 1, 2, 3.
     */
    public static Comparator<ESLField> getScrollChainSizeComparator() {
        return new CompareFieldsForScroll();
    }

    private static class CompareFieldsForScroll implements Comparator<ESLField> {

        @Override
        public int compare(ESLField o1, ESLField o2) {
            Integer first = o1.presentations.size();
            Integer second = o2.presentations.size();

            return first.compareTo(second);
        }
    }
}
