package se.tortevio.eslconfig.configpojo;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.esl.image.shapes.DrawShape;
import se.tortevio.serverapi.ec.EslMultiItemProperty;
import se.tortevio.serverapi.enums.FieldPresentationType;

public final class ESLFieldUtils {
    private static final Logger log = LogManager.getLogger(ESLFieldUtils.class);

    /**
     * Get all segment field presentations for a segment field.
     * 
     * @param field (must be segment of type)
     * @return List of all {@link ESLSegmentFieldPresentation}
     */
    public static List<ESLSegmentFieldPresentation> getAllSegmentFieldPresentations(ESLField field) {
        // Every presentation must be an ESLSegmentFieldPresentation, or the cast throws
        // ClassCastException.
        List<ESLSegmentFieldPresentation> segments = new ArrayList<>();
        for (final ESLFieldPresentation s : field.getAllFieldPresentationsImmutable()) {
            segments.add((ESLSegmentFieldPresentation) s);
        }
        return segments;
    }

    /**
     * Helper method to return the datasource for the overlay field
     * 
     * @param field The field that houses the overlay field
     * @return DataSourceAccess The dataSource
     */
    public static DataSourceAccess getOverlayFieldDataSource(ESLField field) {
        // Returns null when the field is null, has no presentations, or its first presentation has
        // no data source.
        if (field == null) {
            return null;
        }

        final List<ESLFieldPresentation> presentations = field.getAllFieldPresentationsImmutable();
        if (presentations == null || presentations.isEmpty()) {
            return null;
        }

        final ESLFieldPresentation pres = field.getPresentation(0);
        if (pres.hasDataSource()) {
            return (DataSourceAccess) pres;
        }
        return null;
    }

    /**
     * Return the multi property for a segment field. (applies to value segment
     * field type)
     * 
     * @param field The field
     * @return multi prop
     */
    public static EslMultiItemProperty getSegmentMultiProp(ESLField field) {
        // Throws IllegalStateException when the field has no presentations.
        final DataSourceAccess pres = getFirstFieldSegmentPresentation(field, 0);
        return pres.getMultiProp();
    }

    /**
     * Return the multi property for a segment field in a scrolling update context.
     * For LED updates scroll page is not relevant.
     */
    public static EslMultiItemProperty getSegmentMultiProp(ESLField field, int scrollPage) {
        final DataSourceAccess pres = getFirstFieldSegmentPresentation(field, scrollPage);
        return pres.getMultiProp();
    }

    /**
     * Return the hard coded value for a segment field. (applies to value segment
     * field type)
     * 
     * @param field The field
     * @return hard coded value
     */
    public static String getSegmentHardValue(ESLField field) {
        final DataSourceAccess pres = getFirstFieldSegmentPresentation(field, 0);
        return pres.getHardValue();
    }

    /**
     * Return the hard coded value for a segment field in a scrolling update
     * context. Scroll page is ignored for LED fields.
     */
    public static String getSegmentHardValue(ESLField field, int scrollPage) {
        final DataSourceAccess pres = getFirstFieldSegmentPresentation(field, scrollPage);
        return pres.getHardValue();
    }


    /**
     * For LED fields presentation 0 is always used. For other fields scrollPage must be a valid
     * index. Only an empty list is checked here, so a scroll page out of range fails inside
     * getPresentation.
     */
    private static DataSourceAccess getFirstFieldSegmentPresentation(ESLField field, int scrollPage) {
        final List<ESLFieldPresentation> presentations = field.getAllFieldPresentationsImmutable();
        if (presentations.isEmpty()) {
            final String errMsg = "Unable to get segment presentation. Presentation collection is empty.";
            log.debug("L65108 : {}", errMsg);
            throw new IllegalStateException(errMsg);
        }
        if (field.getType() == FieldPresentationType.LED) {
            return (DataSourceAccess) field.getPresentation(0);
        } else {
            return (DataSourceAccess) field.getPresentation(scrollPage);
        }
    }

    /**
     * Get the single content shape (ESLGfxFieldPresentation or EslLedFieldPresentation) of the field. 
     * 
     * @param field
     * @return shape
     */
    public static DrawShape getSingleGfxPresentation(ESLField field) {
        List<ESLFieldPresentation> presentations = field.getAllFieldPresentationsImmutable();
        // Exactly one presentation is required; zero or several throw, and the log records how
        // many were found.
        if (presentations.size() == 0 || presentations.size() > 1) {
            final String errMsg = "Internal error. The single GFX presentation requested.";
            log.error("L65123 : {} {} found. ", errMsg, presentations.size());
            throw new IllegalStateException(errMsg);
        } else {
            ESLFieldPresentation presentation = field.getPresentation(0);
            if (presentation instanceof ESLGfxFieldPresentation) {
                return (ESLGfxFieldPresentation) presentation;
            } else if (presentation instanceof EslLedFieldPresentation) {
                return (EslLedFieldPresentation) presentation;
            } else {
                final String errMsg = "Internal error. Unexpected presentation type found.";
                log.error("L65124 : Internal error. Unexpected presentation type found: {} ", presentation.getClass());
                throw new IllegalStateException(errMsg);
            }
        }
    }
}
