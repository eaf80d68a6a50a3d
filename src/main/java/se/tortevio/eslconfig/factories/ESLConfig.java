/*
 * Holds a loaded ESL configuration: products keyed by ConfigId, IPF entries, IR key button entries
 * and a version number. Models, views, fields and ESL types are not stored; each getter rebuilds
 * its map by streaming through the products, so every call walks the whole product tree and
 * reflects the current product map. getItemPropertiesInUse uses these maps to gather the item
 * properties the configuration refers to, and getProduct maps a numeric ESL type id to its product
 * through the ESL type map.
 */
package se.tortevio.eslconfig.factories;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.basesupport.pojo.prc.ItemPropertyId;
import se.tortevio.commons.enums.EslDisplayType;
import se.tortevio.eslconfig.configpojo.ESLConversion;
import se.tortevio.eslconfig.configpojo.ESLConversionArgument;
import se.tortevio.eslconfig.configpojo.ESLField;
import se.tortevio.eslconfig.configpojo.ESLFieldPresentation;
import se.tortevio.eslconfig.configpojo.ESLGfxFieldPresentation;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.eslconfig.configpojo.ESLProduct;
import se.tortevio.eslconfig.configpojo.ESLType;
import se.tortevio.eslconfig.configpojo.ESLView;
import se.tortevio.eslconfig.configpojo.MultiItemPropertyHardCodedPresentationData;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.ec.ECEslFieldPresBase;
import se.tortevio.serverapi.ec.ECEslFieldPresGfxEntry;
import se.tortevio.serverapi.ec.ECEslFieldPresSegmentEntry;
import se.tortevio.serverapi.ec.ECEslRuleEntry;
import se.tortevio.serverapi.ec.IPFEntry;
import se.tortevio.serverapi.ec.IRKeyButtonEntry;
import se.tortevio.serverapi.enums.FieldPresentationType;

public class ESLConfig {

    private static final Logger log = LogManager.getLogger(ESLConfig.class);

    public ESLConfig() {}

    /**
     * The only stored source of the derived maps; getCiToESLProduct returns it directly, so
     * callers' changes show up in later derived maps.
     */
    private final Map<ConfigId, ESLProduct> ciToESLProduct = new HashMap<>();

    private final Set<IPFEntry> ipfs = new HashSet<>();
    private final List<IRKeyButtonEntry> irKeyConfig = new ArrayList<>();

    private int configVersion;

    //Calculated properties

    /**
     * Set of item properties referenced by conversion arguments, presentations and rules of the configured ESL views
     */
    @JsonIgnore
    public Set<ItemPropertyId> getItemPropertiesInUse(){

        // A set, so a property referenced from several places is kept once.
        Set<ItemPropertyId> itemPropertyIds = new HashSet<>();

        for (ESLView eslView : getCiToESLView().values()){
            // This field pass walks the fields of the whole configuration, not only those of the
            // current view, so it repeats for each view and the set absorbs the repeats.
            List<ESLField> eslFields = new ArrayList<>(this.getCiToESLField().values());
            for (ESLField eslField : eslFields){
                List<ESLFieldPresentation> eslFieldPresentations = eslField.getPresentations();
                for (ESLFieldPresentation eslFieldPresentation : eslFieldPresentations){
                    List<ESLConversion> eslConversions = eslFieldPresentation.getAllConversionsImmutable();
                    for (ESLConversion eslConversion : eslConversions){

                        List<ESLConversionArgument> eslConversionArguments = eslConversion.getArguments();
                        for (ESLConversionArgument eslConversionArgument : eslConversionArguments){
                            // Null arguments and arguments without an item property are skipped.
                            if (eslConversionArgument != null && eslConversionArgument.getItempropertyId() != null){
                                itemPropertyIds.add(eslConversionArgument.getItempropertyId().getItemPropertyId());
                            }
                        }
                    }
                }

            }
            List<ESLView.CompoundFieldData> eslCompoundFields = eslView.getAllRemoteCompoundFields();

            for (ESLView.CompoundFieldData compoundField : eslCompoundFields){
                List<ECEslFieldPresBase> fieldPresBases = compoundField.getEntry().getPres();

                for (ECEslFieldPresBase pres : fieldPresBases){
                    // The type of the field found by this presentation's field id decides how the
                    // compound's whole presentation list is read.
                    ESLField eslField = getCiToESLField().get(pres.getFieldId());
                    if (eslField.getType() == FieldPresentationType.Segment){

                        List<ECEslFieldPresSegmentEntry> presSegment = new ArrayList<>();

                        // The whole list, not just pres, is cast to segment entries, so a list
                        // holding another presentation type throws ClassCastException here.
                        for (ECEslFieldPresBase presBase : fieldPresBases){
                            ECEslFieldPresSegmentEntry segment = (ECEslFieldPresSegmentEntry) presBase;
                            presSegment.add(segment);
                        }

                        // Sorts ascending by ordinal; for example ordinals 2, 0, 1 become 0, 1, 2.
                        presSegment.sort((e1, e2) -> e1.getOrdinal() == e2.getOrdinal() ? 0 : e1.getOrdinal() > e2.getOrdinal() ? 1 : -1);

                        for (int i = 0 ; i < presSegment.size() ;++i){
                            ECEslFieldPresSegmentEntry segmentPres = presSegment.get(i);
                            // After sorting, ordinal i is expected at index i; with ordinals 0 and
                            // 2 the entry at index 1 logs an error, but its item property is still
                            // collected.
                            if (segmentPres.getOrdinal() != i){
                                log.error("L46661 : Internal error, segment presentation scroll sequence out of order. Resorting for field:"+eslField.getId());
                            }

                            if (segmentPres.getItempropertyId() != null){
                                itemPropertyIds.add(segmentPres.getItempropertyId().getItemPropertyId());
                            }
                        }
                    } else if (eslField.getType() == FieldPresentationType.Gfx){


                        List<ECEslFieldPresGfxEntry> gfx = new ArrayList<>();

                        for (ECEslFieldPresBase presBase : fieldPresBases){
                            ECEslFieldPresGfxEntry gfxPres = (ECEslFieldPresGfxEntry) presBase;
                            gfx.add(gfxPres);
                        }

                        for (ECEslFieldPresGfxEntry gfxEntry : gfx){
                            // ShapeFactory rebuilds a local gfx presentation from the entry and
                            // its two rule aggregations so that a multi property, if any, can be
                            // read from it.
                            ESLGfxFieldPresentation eslgfx = ShapeFactory.create(gfxEntry,gfxEntry.getRuleAggregationItemData(),
                                    gfxEntry.getRuleAggregationConvResult());
                            // Only if this is multi properties, is a new ItemProperty needed
                            if (eslgfx instanceof MultiItemPropertyHardCodedPresentationData){
                                MultiItemPropertyHardCodedPresentationData multiPropData = ((MultiItemPropertyHardCodedPresentationData)eslgfx);
                                if (multiPropData.getMultiProp() != null){
                                    itemPropertyIds.add(multiPropData.getMultiProp().getItemPropertyId());
                                }
                            }
                        }

                    }
                }

                // Each rule of the compound adds its item property when one is set.
                List<ECEslRuleEntry> rules = compoundField.getEntry().getRules();

                for (ECEslRuleEntry rule : rules){
                    if (rule.getItempropertyId() != null){
                        itemPropertyIds.add(rule.getItempropertyId().getItemPropertyId());
                    }
                }
            }
        }

        return itemPropertyIds;
    }


    //Calculated map's

    @JsonIgnore
    public Map<ConfigId, ESLModel> getCiToESLModel() {
        // Collectors.toMap throws IllegalStateException on a duplicate key, so a model id
        // appearing twice across products makes this call fail.
        return ciToESLProduct.values().stream().
                map(ESLProduct::getAllModels).
                flatMap(Collection::stream).
                collect(Collectors.toMap(ESLModel::getId, e -> e));
    }

    @JsonIgnore
    public Map<ConfigId, ESLView> getCiToESLView() {
        return ciToESLProduct.values().stream().
                map(ESLProduct::getAllModels).
                flatMap(Collection::stream).
                map(ESLModel::getAllViews).
                flatMap(Collection::stream).
                collect(Collectors.toMap(ESLView::getId, e -> e));
    }

    @JsonIgnore
    public Map<ConfigId, ESLField> getCiToESLField() {
        // A field id met twice while walking views, even for the same field object, makes toMap
        // throw IllegalStateException.
        return ciToESLProduct.values().stream().
                map(ESLProduct::getAllModels).
                flatMap(Collection::stream).
                map(ESLModel::getAllViews).
                flatMap(Collection::stream).
                map(ESLView::getFields).
                flatMap(Collection::stream).
                collect(Collectors.toMap(ESLField::getId, e -> e));
    }

    @JsonIgnore
    public Map<ConfigId, ESLType> getCiToESLType() {
        // An ESL type connected to more than one product has its id collected twice, which makes
        // toMap throw IllegalStateException.
        return ciToESLProduct.values().stream().
                map(ESLProduct::getConnectedEslTypes).
                flatMap(Collection::stream).
                collect(Collectors.toMap(ESLType::getId, e -> e));

    }

    @JsonIgnore
    public Map<Integer, ESLType> getEslTypeIdToESLType() {
        // Uses put rather than toMap, so of two types with the same eslTypeId, whichever the
        // iteration reaches last is kept.
        Map<Integer, ESLType> eslTypeMap = new HashMap<>();
        getCiToESLType().values().forEach(e -> {
            eslTypeMap.put(e.getEslTypeId(), e);
        });
        return eslTypeMap;
    }

    @Override
    public String toString() {
        // Each count rebuilds its derived map, so this does several full walks of the products.
        return "ESLConfig [ciToESLTypes=" + getCiToESLType().size() + ", ciToESLProducts="
                + ciToESLProduct.size() + ", ciToESLModels=" + getCiToESLModel().size()
                + ", ciToESLViews=" + getCiToESLView().size() + ", eslTypeIdToESLTypes="
                + getEslTypeIdToESLType().size() + ", ipfs=" + ipfs.size() + "]";
    }

    public ESLProduct getProduct(int eslTypeId) {

        // Ids 10000 to 19999 are shifted down, e.g. 10042 becomes 42 with a warning; 0 to 9999
        // pass unchanged and anything below 0 or above 19999 throws.
        if (eslTypeId >= 10000 && eslTypeId <= 19999) {
            log.warn("L52210 : ESL type ids are in the range of 0 to 9999, your provided: {}, decreasing by 10000.", eslTypeId);
            eslTypeId -= 10000;
        } else if (eslTypeId < 0 || eslTypeId > 19999) {
            log.error("E60036 : ESL type ids are in the range of 0 to 9999, your provided: {}", eslTypeId);
            throw new IllegalArgumentException("Illeagal ESL Type id: " + eslTypeId);
        }
        ESLType type = getEslTypeIdToESLType().get(eslTypeId);
        // Null when no ESL type has this id.
        return type == null ? null : type.getProduct();
    }

    public void removePosterConfigs() {
        // Drops whole products with POSTER display type; their models, views, fields and types
        // vanish from the derived maps on the next call.
        ciToESLProduct.entrySet().removeIf(entry -> entry.getValue().getDisplayType() == EslDisplayType.POSTER);
    }

    public Map<ConfigId, ESLProduct> getCiToESLProduct() {
        return ciToESLProduct;
    }

    /**
     * The live set is returned, so callers add and remove IPF entries through it.
     */
    public Set<IPFEntry> getIpfs() {
        return ipfs;
    }

    public List<IRKeyButtonEntry> getIrKeyConfig() {
        return irKeyConfig;
    }

    public int getConfigVersion() {
        return configVersion;
    }

    public void setConfigVersion(int configVersion) {
        this.configVersion = configVersion;
    }
}
