/*
 * Builds an in-memory ESL configuration graph from the flat entry lists the configuration API
 * returns, and writes an edited product back through one configuration update. Loading indexes
 * every entry by its integer id, then links IPFs, supported types, products, models, views,
 * fields, presentations, rules, conversions and conversion arguments in that order, logging and
 * skipping any entry whose reference does not resolve. It then verifies each field and works out
 * the page numbers for every model. Saving opens a token, reloads the current configuration as a
 * baseline, and creates, updates or removes only what differs. It commits at the end; on failure
 * it rolls back and restores the ids it had changed on the client objects. Deep copies turn live
 * objects back into entry lists and rebuild them through the same loading path.
 */
package se.tortevio.eslconfig.factories;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.beans.ConstructorProperties;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Data;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.basesupport.pojo.error.ConfigurationLoadException;
import se.tortevio.basesupport.pojo.error.PricerRuntimeException;
import se.tortevio.esl.type.DeviceCapabilities;
import se.tortevio.esl.type.DeviceCapabilityReaderInternal;
import se.tortevio.eslconfig.configpojo.ESLConversion;
import se.tortevio.eslconfig.configpojo.ESLConversionArgument;
import se.tortevio.eslconfig.configpojo.ESLField;
import se.tortevio.eslconfig.configpojo.ESLFieldPresentation;
import se.tortevio.eslconfig.configpojo.ESLGfxFieldPresentation;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.eslconfig.configpojo.ESLProduct;
import se.tortevio.eslconfig.configpojo.ESLRule;
import se.tortevio.eslconfig.configpojo.ESLSegmentFieldEmptyPresentation;
import se.tortevio.eslconfig.configpojo.ESLSegmentFieldPresentation;
import se.tortevio.eslconfig.configpojo.ESLType;
import se.tortevio.eslconfig.configpojo.ESLView;
import se.tortevio.eslconfig.configpojo.EslLedFieldPresentation;
import se.tortevio.eslconfig.configpojo.MultiItemPropertyHardCodedPresentationData;
import se.tortevio.eslconfig.exceptions.ServerConnectionException;
import se.tortevio.pricerlabel.driver.SegmentFieldNameImpl;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.ec.ECConfigurationToken;
import se.tortevio.serverapi.ec.ECEslConversionArgumentEntry;
import se.tortevio.serverapi.ec.ECEslConversionEntry;
import se.tortevio.serverapi.ec.ECEslFieldEntry;
import se.tortevio.serverapi.ec.ECEslFieldPresBase;
import se.tortevio.serverapi.ec.ECEslFieldPresGfxEntry;
import se.tortevio.serverapi.ec.ECEslFieldPresLedEntry;
import se.tortevio.serverapi.ec.ECEslFieldPresSegmentEntry;
import se.tortevio.serverapi.ec.ECEslModelEntry;
import se.tortevio.serverapi.ec.ECEslModelEslViewEntry;
import se.tortevio.serverapi.ec.ECEslProductEntry;
import se.tortevio.serverapi.ec.ECEslRuleEntry;
import se.tortevio.serverapi.ec.ECEslTypeEntry;
import se.tortevio.serverapi.ec.ECEslViewEntry;
import se.tortevio.serverapi.ec.FixedIdable;
import se.tortevio.serverapi.ec.HasOrder;
import se.tortevio.serverapi.ec.IPFEntry;
import se.tortevio.serverapi.ec.Idable;
import se.tortevio.serverapi.enums.FieldPresentationType;
import se.tortevio.serverapi.enums.ViewType;
import se.tortevio.serverapi.enums.ViolationType;
import se.tortevio.serverapi.exception.ApiConstraintViolationException;
import se.tortevio.serverapi.exception.DatabaseIssueException;
import se.tortevio.serverapi.exception.RuleConversionSetupViolation;
import se.tortevio.serverapi.exception.TimeoutException;
import se.tortevio.serverapi.exception.UpdateInProgress;
import se.tortevio.serverapi.interfaces.PricerConfigurationAPI;

import static se.tortevio.serverapi.enums.FieldPresentationType.Gfx;
import static se.tortevio.serverapi.enums.FieldPresentationType.LED;
import static se.tortevio.serverapi.enums.FieldPresentationType.Segment;
import static se.tortevio.serverapi.enums.ViewType.INFO;
import static se.tortevio.serverapi.enums.ViewType.OVERLAY;
import static se.tortevio.serverapi.enums.ViewType.PRICE;

/**
 * Converts between technical configuration and business configuration. Also verifies config.
 */
public class ESLConfigurationFactory {

    private static final Logger log = LogManager.getLogger(ESLConfigurationFactory.class);

    /**
     * Sorts ascending by getOrdinal, and equal ordinals compare as 0, so Collections.sort, which
     * is stable, keeps their input order. For example, ordinals 2, 0, 1 come out as 0, 1, 2.
     * Segment presentations, rules, conversions and conversion arguments are all ordered with it.
     */
    private static final Comparator<HasOrder> PRES_ORDER = (e1, e2) -> {
        if (e1.getOrdinal() == e2.getOrdinal()) {
            return 0;
        } else if (e1.getOrdinal() > e2.getOrdinal()) {
            return 1;
        } else {
            return -1;
        }
    };

    /**
     * Caller handle timeout and general exceptions
     */
    public static ESLConfig generateConfig(DeviceCapabilityReaderInternal devCapReader, PricerConfigurationAPI api)
        throws RemoteException, RuleConversionSetupViolation {
        // Every list is fetched from the server before any linking starts. Each call is remote and
        // may throw RemoteException, which propagates unchanged to the caller.
        List<ECEslTypeEntry> allEslTypes = api.getAllEslTypes();

        List<ECEslProductEntry> allEslProducts = api.getAllEslProducts();
        List<ECEslModelEntry> allEslModels = api.getAllEslModelsIncludingDisabled();
        List<ECEslViewEntry> allEslViews = api.getAllEslViews();
        List<ECEslFieldEntry> allEslFields = api.getAllEslFields();

        List<? extends ECEslFieldPresBase> allEslFieldsPres = api.getAllEslFieldsPres();
        List<ECEslRuleEntry> allEslRules = api.getAllEslRules();
        List<ECEslConversionEntry> allEslConversions = api.getAllEslConversions();
        List<ECEslConversionArgumentEntry> allEslConversionArguments = api.getAllEslConversionArguments();

        // Keys are the plain int inside each ConfigId. If two entries share an id, the one put
        // last replaces the earlier one.
        Map<Integer, ECEslTypeEntry> allTypes = new HashMap<>();
        for (ECEslTypeEntry tmp : allEslTypes) {
            allTypes.put(tmp.getId().getId(), tmp);
        }

        Map<Integer, ECEslProductEntry> allProducts = new HashMap<>();
        for (ECEslProductEntry tmp : allEslProducts) {
            allProducts.put(tmp.getId().getId(), tmp);
        }

        Map<Integer, ECEslModelEntry> allModels = new HashMap<>();
        for (ECEslModelEntry tmp : allEslModels) {
            allModels.put(tmp.getId().getId(), tmp);
        }

        Map<Integer, ECEslViewEntry> allViews = new HashMap<>();
        for (ECEslViewEntry tmp : allEslViews) {
            allViews.put(tmp.getId().getId(), tmp);
        }

        List<ECEslModelEslViewEntry> allEslModelsEslViewConnection = api.getAllEslModelsEslViewConnections();
        List<IPFEntry> allEslIPFs = api.getAllEslIPFs();

        // Duplicate IPF entries collapse according to IPFEntry equality. Iteration order of the
        // set is not defined.
        Set<IPFEntry> allIPFs = new HashSet<>(allEslIPFs);

        Map<Integer, ECEslFieldEntry> allFields = new HashMap<>();
        for (ECEslFieldEntry tmp : allEslFields) {
            allFields.put(tmp.getId().getId(), tmp);
        }

        // Hands off to the overload that takes prebuilt maps, which createDeepCopy also calls with
        // maps holding a single model.
        return generateConfig(devCapReader, allTypes, allProducts, allModels, allViews, allEslModelsEslViewConnection,
                allIPFs, allFields, allEslFieldsPres, allEslRules, allEslConversions, allEslConversionArguments);
    }

    public static ESLConfig generateConfig(DeviceCapabilityReaderInternal devCapReader, Map<Integer, ECEslTypeEntry> allTypes,
                                           Map<Integer, ECEslProductEntry> allProducts, Map<Integer, ECEslModelEntry> allModels,
                                           Map<Integer, ECEslViewEntry> allViews, List<ECEslModelEslViewEntry> allModelViews,
                                           Set<IPFEntry> allIPFs, Map<Integer, ECEslFieldEntry> allFields,
                                           List<? extends ECEslFieldPresBase> allFieldPres,
                                           List<ECEslRuleEntry> allRules, List<ECEslConversionEntry> allConversions,
                                           List<ECEslConversionArgumentEntry> allConversionArguments) throws
        RuleConversionSetupViolation {
        // Builds the graph in dependency order, because each stage looks up objects registered by
        // the stages before it. Unresolved references are logged and skipped rather than failing
        // the load.
        ESLConfig config = new ESLConfig();

        // At least one IPF must be flagged default, so an empty IPF set also fails.
        // ConfigurationLoadException is not declared here, so it is unchecked and reaches the
        // callers' RuntimeException handling.
        boolean found = false;
        for (IPFEntry ipf : allIPFs) {
            if (ipf.isDefault()) {
                found = true;
                break;
            }
        }
        if (!found) {
            log.error("E65056 : No IPF is default, unable to load configuration.");
            throw new ConfigurationLoadException("No IPF is default, unable to load configuration.");
        }
        config.getIpfs().addAll(allIPFs);

        //Only add supported types.
        for (ECEslTypeEntry type : allTypes.values()) {
            // A type is kept only when the capability reader knows its eslTypeId. It is registered
            // under both its config id and its eslTypeId. If two types share an eslTypeId, the one
            // iterated last owns the second map entry.
            DeviceCapabilities dc = devCapReader.getDeviceCapabilities(type.getEslTypeId());
            if (dc != null) {
                ESLType eslType = new ESLType(type.getId(), type.getEslTypeId(), type.getSupportsPreloading(),
                                              dc.getDriverType());
                config.getCiToESLType().put(eslType.getId(), eslType);
                config.getEslTypeIdToESLType().put(eslType.getEslTypeId(), eslType);
            }
        }

        // Products are registered unconditionally, so a product can exist here with no types or
        // models.
        for (ECEslProductEntry product : allProducts.values()) {
            ESLProduct eslProduct = new ESLProduct(product.getId(), product.getName());
            config.getCiToESLProduct().put(eslProduct.getId(), eslProduct);
        }

        // A second pass links types to products, because every product must be registered before a
        // type can find its own. The capability check repeats the first pass's filter, and the map
        // lookup finds only types that passed it.
        for (ECEslTypeEntry type : allTypes.values()) {
            if (type.getProductID() != null) {
                //Skip not supported types
                DeviceCapabilities dc = devCapReader.getDeviceCapabilities(type.getEslTypeId());
                if (dc != null) {

                    ESLType eslType = config.getCiToESLType().get(type.getId());
                    if (eslType != null) {
                        ESLProduct eslProduct = config.getCiToESLProduct().get(type.getProductID());
                        if (eslProduct == null) {
                            log.error("E65005 : Error when reading configuration. ESLType: " + type.getEslTypeId() + " " +
                                "references" +
                                " a product: " + type.getProductID() + " that does not exist. The connection is not " +
                                "made, continuing " +
                                "to load rest of configuration.");
                        } else {
                            eslProduct.addEslType(eslType);
                        }
                    }
                }
            }
        }

        // A model is built only when its product exists and has at least one connected supported
        // type; otherwise it is dropped without a log line. If several models of one product are
        // flagged default, the one iterated last becomes the default.
        for (ECEslModelEntry model : allModels.values()) {
            ESLProduct product = config.getCiToESLProduct().get(model.getProductID());
            if (product == null) {
                log.error("E60020 : Error when reading configuration. ESLModel " + model.getId() + " references " +
                                  "product: " + model.getProductID() + " which does not exist. The connection is " +
                                  "not made, continuing to load rest of configuration.");
            } else if (product.getConnectedEslTypes().isEmpty()) {
                //Model not supported.
            } else {
                ESLModel eslModel = new ESLModel(model.getId(), model.getName(), model.getFlashOnTime(),
                                                 model.getFlashOffTime(), model.getScrollTime(), model.getOrientation(),
                                                 model.getVerticalSplits(), model.getHorizontalSplits(),
                                                 model.getSplitLineWidth(), model.isDisabled());
                config.getCiToESLModel().put(eslModel.getId(), eslModel);
                product.addEslModel(eslModel);

                if (model.isDefault()) {
                    product.setDefaultModel(eslModel);
                }
            }
        }

        // Every view is registered regardless of models. The config register is copied because
        // page calculation uses it as the first page of info views.
        for (ECEslViewEntry view : allViews.values()) {
            ESLView eslView = new ESLView(view.getId(), view.getName(), view.getType(), view.isInverted());
            eslView.setConfigRegister(view.getConfigRegister());
            config.getCiToESLView().put(eslView.getId(), eslView);
        }

        // Each connection row attaches one view to one model under an IPF name. Rows naming a
        // dropped or unknown model or view are skipped.
        for (ECEslModelEslViewEntry modelView : allModelViews) {
            ESLModel eslModel = config.getCiToESLModel().get(modelView.getModelId());
            ESLView eslView = config.getCiToESLView().get(modelView.getViewId());

            if (eslModel == null) {
                log.error("E60023 : Internal error, model in connection table does not exist: " +
                                  modelView.getModelId() + " .The connection is not made, continuing to load rest of " +
                                  "configuration.");
                continue;
            }
            if (eslView == null) {
                log.error("E60024 : Internal error, view in connection table does not exist: " + modelView.getViewId
                        () + " .The connection is not made, continuing to load rest of configuration.");
                continue;
            }

            // A null IPF name is allowed and is passed as null to addView. A non-null name must
            // match a known IPF, ignoring case.
            if (modelView.getIpfName() != null && !ipfExist(config.getIpfs(), modelView.getIpfName())) {
                log.error("E60025 : Internal error, ipfname in connection table does not exist: " +
                                  modelView.getIpfName() + " .The connection is not made, continuing to load rest of " +
                                  "configuration.");
                continue;
            }

            eslModel.addView(modelView.getIpfName(), eslView);
        }

        // Fields are generated only after views are registered, because each field is attached to
        // its view by id.
        generateFields(config, allFields, allFieldPres, allRules, allConversions, allConversionArguments);

        // Verify rules and conversions.
        RulesFactory rulesFactory = new RulesFactoryImpl();
        // Verification runs after presentations, rules and conversions are attached, so each field
        // is checked complete.
        ConversionFactory convsFactory = new ConversionFactoryImpl();
        for (ESLField field : config.getCiToESLField().values()) {
            field.verifyRulesAndConversions(rulesFactory, convsFactory);
        }

        // Runs last, over every model reachable through a product.
        precalculateActualPages(config);

        return config;
    }

    /**
     * This will calculate and register in the model the actual pages for all price views and
     * info views based on the fixed registers and actual versions of the model.
     */
    public static void precalculateActualPages(ESLModel model) {

        // modelUnusedPages is a sorted, fixed lookup list for chaining price scroll pages.
        // unusedPages is a working copy that shrinks as pages are taken.
        List<ESLView> allPriceViews = model.getPriceViews();

        List<Byte> modelUnusedPages = new ArrayList<>(model.getUnusedPages());
        Collections.sort(modelUnusedPages);

        LinkedList<Byte> unusedPages = new LinkedList<>(modelUnusedPages);
        Collections.sort(unusedPages);

        //Calculate fixed scroll pages for price views. They start with page 0 and move upwards.

        for (ESLView view : allPriceViews) {
            // Every price view starts at page 0 and chains upward, each step taking the smallest
            // unused page above the previous one. For example, with unused pages 3, 5, 7 and three
            // scroll pages, the view gets 0, 3, 5, and 3 and 5 leave unusedPages through
            // remove(Object). Because the lookup list never shrinks, each scrolling price view
            // chains over the same pages.
            List<Byte> pages = new ArrayList<>();
            pages.add((byte) 0);
            if (view.hasScroll()) {
                for (int i = 1; i < view.getNumOfScrollPages(); i++) {
                    byte nextPage = getNextScrollPage(pages.get(pages.size() - 1), modelUnusedPages);
                    pages.add(nextPage);
                    //Mark page as used
                    unusedPages.remove(new Byte(nextPage));
                }
            }
            view.setActualPages(pages);
        }

        //Calculate scroll pages for info views, they start with the pages used as irKey, and go downwards.

        List<ESLView> allInfoViews = new ArrayList<>(model.getInfoViews());
        // With no info views, only the price pages are set.
        if (allInfoViews.isEmpty()) {
            return;
        }

        // Info views are handled in ESLView's natural order. The remaining free pages are reversed
        // to descending, so info views take the highest free pages first and never share them with
        // each other or with price views.
        Collections.sort(allInfoViews);
        Collections.sort(unusedPages, Collections.reverseOrder());

        for (ESLView view : allInfoViews) {
            List<Byte> pages = new ArrayList<>();
            // The first page is the view's IR key register. Saving rejects info views whose
            // register is null or 0. For example, register 2 with two scroll pages and free pages
            // 7, 6 gives 2, 7, leaving 6.
            pages.add(view.getConfigRegister().byteValue());

            if (view.hasScroll()) {
                for (int i = 1; i < view.getNumOfScrollPages(); i++) {

                    // Running out of free pages for an info view is fatal and aborts the whole
                    // load.
                    if (unusedPages.isEmpty()) {
                        log.error("L67220 : Internal Error, no more pages for scroll. This should never happen, model: "
                                + model.getId());
                        throw new ConfigurationLoadException("Internal Error, no more pages for scroll. This should " +
                                                                     "never happen, model: " + model.getId());
                    }

                    Byte page = unusedPages.removeFirst();

                    pages.add(page);
                }
            }
            view.setActualPages(pages);
        }

    }

    /**
     * Only models attached to a product get pages, which covers every model generateConfig builds.
     */
    private static void precalculateActualPages(ESLConfig config) {
        for (ESLProduct product : config.getCiToESLProduct().values()) {
            for (ESLModel model : product.getAllModels()) {
                precalculateActualPages(model);
            }
        }
    }

    /**
     * Expects the list sorted ascending and returns the first entry strictly greater than current.
     * For example, current 5 with 3, 5, 7 gives 7, while current 7 throws. An empty list yields 0
     * with a warning instead of throwing.
     */
    private static byte getNextScrollPage(Byte current, List<Byte> modelUnusedPages) {
        if (modelUnusedPages.isEmpty()) {
            log.warn("L65220 : Trying to get next scroll page and no unused pages are available. Recoverable, " +
                    "returning 0, roceview scroll chain will not be working properly, but no link should be possible to this model.");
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
     * Links field, presentation, rule, conversion and argument entries onto views already present
     * in config. It runs as five stages, each depending on objects registered by the earlier ones.
     * createDeepCopy for presentations also calls it against a nearly empty config.
     */
    public static void generateFields(ESLConfig config, Map<Integer, ECEslFieldEntry> allFields,
                                      List<? extends ECEslFieldPresBase> allFieldPres, List<ECEslRuleEntry> allRules,
                                      List<ECEslConversionEntry> allConversions,
                                      List<ECEslConversionArgumentEntry> allConversionArguments) {
        for (ECEslFieldEntry field : allFields.values()) {
            ESLView eslView = config.getCiToESLView().get(field.getView());

            if (eslView == null) {
                log.error("E65026 : Internal error, found field whose view does not exist: " + field.getId() +
                                  " The field is ignored. The connection is not made, continuing to load rest of " +
                                  "configuration.");
            } else {
                // A field is kept only if some presentation refers to it. The search is linear
                // over all presentations for every field.
                boolean foundPres = false;
                for (ECEslFieldPresBase pres : allFieldPres) {
                    if (pres.getFieldId().equals(field.getId())) {
                        foundPres = true;
                        break;
                    }
                }

                if (foundPres) {
                    // The field takes its presentation type from the field entry itself. A later
                    // stage drops presentations of the wrong class for that type.
                    ESLField eslField = new ESLField(field.getId(), field.getPresentationType(), field.getLinkOrder());
                    eslView.addField(eslField);
                    config.getCiToESLField().put(eslField.getId(), eslField);
                } else {
                    //LED fields without a presentation get a field of LED type
                    if (eslView.isLedView()) {
                        ESLField eslField = new ESLField(field.getId(), LED, field.getLinkOrder());
                        eslView.addField(eslField);
                        config.getCiToESLField().put(eslField.getId(), eslField);
                    } else {
                        log.error("E65202 : Internal error, found field which does not have an associated " +
                                          "presentation: " + field.getId() + " The field is ignored. The connection is" +
                                          " not made, continuing to load rest of configuration.");
                    }
                }
            }
        }

        // Groups presentations by field id and keeps only those whose class matches the field
        // type. Fields of any other type keep no presentations at all.
        ListMultimap<ConfigId, ECEslFieldPresBase> presMultimap = ArrayListMultimap.create();
        for (ECEslFieldPresBase pres : allFieldPres) {

            ESLField eslField = config.getCiToESLField().get(pres.getFieldId());

            if (eslField == null) {
                log.error("E65027 : Internal error, found field presentation whose field does not exist: " + pres
                        .getFieldId() + " The presentation is ignored. The connection is not made, continuing to load " +
                                  "rest " +
                                  "of configuration.");
                continue;
            } else {
                if (eslField.getType() == Segment) {
                    if (!(pres instanceof ECEslFieldPresSegmentEntry)) {
                        log.error("E65122 : Internal error, Found GFX presentation for segment field. continuing to " +
                                          "load rest of configuration.");
                        continue;
                    }
                } else if (eslField.getType() == Gfx) {
                    if (!(pres instanceof ECEslFieldPresGfxEntry)) {
                        log.error("E65127 : Internal error, Found Segment presentation for GFX field. continuing to " +
                                          "load rest of configuration.");
                        continue;
                    }
                } else if (eslField.getType() == LED) {
                    if (!(pres instanceof ECEslFieldPresLedEntry)) {
                        log.error("E52727 : Internal error, Found Segment presentation for GFX field. continuing to " +
                                          "load rest of configuration.");
                        continue;
                    }
                } else {
                    log.error("E65121 : Internal error, Unhandled field type: {}. continuing to load rest of " +
                                      "configuration.", eslField.getType().toString());
                    continue;
                }

                presMultimap.put(eslField.getId(), pres);
            }
        }

        // Builds the presentation objects per field. Gfx fields also record a zorder that is later
        // used to reorder the fields in their view.
        Map<ConfigId, Integer> zorderForGfxFields = new HashMap<>();
        for (ConfigId fieldId : presMultimap.keySet()) {

            ESLField eslField = config.getCiToESLField().get(fieldId);
            List<ECEslFieldPresBase> bases = presMultimap.get(fieldId);

            if (bases.isEmpty()) {
                log.error("L65132 : Internal error. No presentation for field: " + eslField.getId());
                continue;
            }

            // Segment presentations are sorted by ordinal, and their position in the field becomes
            // their index. Gaps or duplicates are only logged. For example, ordinals 0 and 2 log
            // at the second one, which becomes presentation index 1.
            if (eslField.getType() == Segment) {

                List<ECEslFieldPresSegmentEntry> segmPres = new ArrayList<>();
                for (ECEslFieldPresBase base : bases) {
                    segmPres.add((ECEslFieldPresSegmentEntry) base);
                }
                Collections.sort(segmPres, PRES_ORDER);

                for (int i = 0; i < segmPres.size(); i++) {
                    ECEslFieldPresSegmentEntry pres = segmPres.get(i);
                    if (pres.getOrdinal() != i) {
                        log.error("E65029 : Internal error, segment presentation scroll sequence out of order. " +
                                          "Resorting for field:" + eslField.getId());
                    }


                    // With neither a hardcoded argument nor an item property, the presentation
                    // keeps only the driver field name.
                    if (pres.getHardcodedArgument() == null && pres.getItempropertyId() == null) {
                        eslField.addPresentation(new ESLSegmentFieldEmptyPresentation(new SegmentFieldNameImpl(pres.getDriverFieldName
                                ())));
                    } else {
                        eslField.addPresentation(new ESLSegmentFieldPresentation(pres.getHardcodedArgument(),
                                                                                 pres.getItempropertyId(),
                                                                                 new SegmentFieldNameImpl(pres
                                                                                                                  .getDriverFieldName()),
                                                                                 pres.isFlashing(),
                                                                                 pres.getRuleAggregationItemData(),
                                                                                 pres.getRuleAggregationConvResult()));
                    }

                    // itemPropertiesInUse gathers every item property referenced by segment or Gfx
                    // presentations, rules and conversion arguments.
                    if (pres.getItempropertyId() != null) {
                        config.getItemPropertiesInUse().add(pres.getItempropertyId().getItemPropertyId());
                    }

                }
            } else if (eslField.getType() == Gfx) {

                // Gfx presentations are not sorted; they keep the order in which they appeared in
                // allFieldPres.
                List<ECEslFieldPresGfxEntry> gfxPres = new ArrayList<>();
                for (ECEslFieldPresBase base : bases) {
                    gfxPres.add((ECEslFieldPresGfxEntry) base);
                }

                for (ECEslFieldPresGfxEntry pres : gfxPres) {
                    ESLGfxFieldPresentation eslgfx = ShapeFactory.create(pres, pres.getRuleAggregationItemData(), pres
                            .getRuleAggregationConvResult());
                    if (eslgfx instanceof MultiItemPropertyHardCodedPresentationData) {
                        MultiItemPropertyHardCodedPresentationData tmp = (MultiItemPropertyHardCodedPresentationData)
                                eslgfx;
                        if (tmp.getMultiProp() != null) {
                            config.getItemPropertiesInUse().add(tmp.getMultiProp().getItemPropertyId());
                        }
                    }

                    eslField.addPresentation(eslgfx);
                }

                //Store zorder, taken from the first gfx presentation.
                ECEslFieldPresGfxEntry gfx = gfxPres.get(0);
                // A positive server-side zorder wins, otherwise the client zorder is used. For
                // example, server-side 0 and zorder 4 give 4, while server-side 7 gives 7.
                int zorder = gfx.getServerSideZorder() > 0 ? gfx.getServerSideZorder() : gfx.getZorder();
                zorderForGfxFields.put(eslField.getId(), zorder);

            } else if (eslField.getType() == LED) {

                // LED presentations, like Gfx ones, keep input order.
                List<ECEslFieldPresLedEntry> ledPres = new ArrayList<>();
                for (ECEslFieldPresBase base : bases) {
                    ledPres.add((ECEslFieldPresLedEntry) base);
                }

                for (ECEslFieldPresLedEntry pres : ledPres) {
                    EslLedFieldPresentation eslgfx = new EslLedFieldPresentation(pres.getHardcodedArgument(), pres
                            .getItempropertyId(), pres.getRuleAggregationItemData(), pres.getRuleAggregationConvResult
                            ());
                    eslField.addPresentation(eslgfx);
                }
            }
        }


        //Get the zorder for all gfx fields and set the order in the
        //compound fields.
        for (ESLView view : config.getCiToESLView().values()) {

            // Only views whose first field is Gfx are reordered; other views keep their field
            // order.
            List<ESLField> fields = view.getAllFields();

            ListMultimap<Integer, ESLField> zorderMap = ArrayListMultimap.create();

            if (fields.size() > 0) {
                if (fields.get(0).getType() == Gfx) {
                    //This is a Gfx view, so all fields are Gfx.

                    for (ESLField field : fields) {
                        // Every field is taken out of the view and bucketed by its recorded
                        // zorder, then put back in ascending zorder.
                        view.removeField(field);
                        // A Gfx field with no stored zorder, such as one without presentations,
                        // has a null key here. Collections.min then throws NullPointerException.
                        // Fields with equal zorder are all kept, in view order.
                        zorderMap.put(zorderForGfxFields.get(field.getId()), field);
                    }

                    while (zorderMap.size() > 0) {
                        // Each round removes the smallest zorder bucket and re-adds its fields
                        // with that server-side zorder. For example, A=3, B=1, C=3 gives B, A, C.
                        Integer min = Collections.min(zorderMap.keySet());
                        for (ESLField field : zorderMap.removeAll(min)) {
                            field.setServerSideZorder(min);
                            view.addField(field);
                        }
                    }

                }
            }
        }

        // Rules are grouped by field. A rule whose field is missing is dropped before its item
        // property is recorded.
        ListMultimap<ConfigId, ECEslRuleEntry> rulesMultimap = ArrayListMultimap.create();
        for (ECEslRuleEntry rule : allRules) {
            ESLField eslField = config.getCiToESLField().get(rule.getFieldId());
            if (eslField == null) {
                log.error("E65030 : Internal error, found rule whose field does not exist: " + rule.getFieldId() +
                                  " The rule is ignored. The connection is not made, continuing to load rest of " +
                                  "configuration.");
                continue;
            }

            if (rule.getItempropertyId() != null) {
                config.getItemPropertiesInUse().add(rule.getItempropertyId().getItemPropertyId());
            }

            rulesMultimap.put(eslField.getId(), rule);
        }

        for (ConfigId fieldId : rulesMultimap.keySet()) {
            ESLField eslField = config.getCiToESLField().get(fieldId);
            // For presentation index i, only rules with presScrollSequence equal to i attach,
            // sorted by ordinal. Rules whose sequence is at or beyond the presentation count
            // attach nowhere.
            for (int i = 0; i < eslField.getFieldPresentationsSize(); i++) {
                ESLFieldPresentation pres = eslField.getPresentation(i);

                List<ECEslRuleEntry> rules = new ArrayList<>();
                for (ECEslRuleEntry rulePerField : rulesMultimap.get(fieldId)) {
                    if (rulePerField.getPresScrollSequence() == i) {
                        rules.add(rulePerField);
                    }
                }

                rules.sort(PRES_ORDER);

                for (int j = 0; j < rules.size(); j++) {
                    ECEslRuleEntry rule = rules.get(j);
                    if (rule.getOrdinal() != j) {
                        log.error("E65035 : Internal error, rule out of order. Resorting for field:" + eslField.getId());
                    }

                    pres.addRuleAutoPlace(new ESLRule(rule.getClazz(), rule.getItempropertyId(), rule.getArgument()));
                }
            }

        }

        // Conversions are grouped by field the same way as rules.
        ListMultimap<ConfigId, ECEslConversionEntry> convsMultimap = ArrayListMultimap.create();
        for (ECEslConversionEntry conv : allConversions) {
            ESLField eslField = config.getCiToESLField().get(conv.getField());
            if (eslField == null) {
                log.error("E65031 : Internal error, found conversion whose field does not exist: " + conv +
                                  " The conversion is ignored. The connection is not made, continuing to load rest of" +
                                  " configuration.");
                continue;
            }

            convsMultimap.put(eslField.getId(), conv);
        }

        for (ConfigId fieldId : convsMultimap.keySet()) {
            ESLField eslField = config.getCiToESLField().get(fieldId);
            for (int i = 0; i < eslField.getFieldPresentationsSize(); i++) {
                ESLFieldPresentation pres = eslField.getPresentation(i);

                List<ECEslConversionEntry> convs = new ArrayList<>();
                for (ECEslConversionEntry convPerField : convsMultimap.get(fieldId)) {
                    if (convPerField.getPresScrollSequence() == i) {
                        convs.add(convPerField);
                    }
                }

                Collections.sort(convs, PRES_ORDER);

                for (int j = 0; j < convs.size(); j++) {
                    ECEslConversionEntry conv = convs.get(j);
                    if (conv.getOrdinal() != j) {
                        log.error("E65032 : Internal error, conversion out of order. Resorting for field:" + eslField
                                .getId());
                    }
                    // Besides attaching to the presentation, each conversion is indexed by field,
                    // scroll sequence and its stored ordinal, not the sorted index j. Arguments
                    // look it up by that key, and equal keys leave the later conversion in the
                    // index.
                    ESLConversion eslConversion = new ESLConversion(conv.getClazz());
                    pres.addConversion(eslConversion);
                    config.getConvIdToESLConversion().put(
                            new ESLConfig.ConvId(fieldId, conv.getPresScrollSequence(), conv.getOrdinal()),
                            eslConversion);
                }
            }
        }

        // An argument finds its conversion through a key built from its field, scroll sequence and
        // conversion ordinal. That key must equal the one stored above.
        ListMultimap<ESLConfig.ConvId, ECEslConversionArgumentEntry> convArgsMultimap = ArrayListMultimap.create();
        for (ECEslConversionArgumentEntry arg : allConversionArguments) {
            ESLConfig.ConvId convId = new ESLConfig.ConvId(arg.getField(), arg.getPresScrollSequence(), arg
                    .getConversionOrdinal());

            ESLConversion eslConv = config.getConvIdToESLConversion().get(convId);
            if (eslConv == null) {
                log.error("E65033 : Internal error, found conversion asrgument whose conversion does not exist: " +
                                  convId + " The argument is ignored. The connection is not made, continuing to load " +
                                  "rest of configuration.");
                continue;
            }

            if (arg.getItempropertyId() != null) {
                config.getItemPropertiesInUse().add(arg.getItempropertyId().getItemPropertyId());
            }

            convArgsMultimap.put(convId, arg);
        }

        for (ESLConfig.ConvId convId : convArgsMultimap.keySet()) {
            ESLConversion eslConversion = config.getConvIdToESLConversion().get(convId);

            List<ECEslConversionArgumentEntry> args = convArgsMultimap.get(convId);
            // ArrayListMultimap.get returns a live list, so this sort reorders the grouped
            // arguments in place before they are appended by ordinal.
            Collections.sort(args, PRES_ORDER);
            for (int i = 0; i < args.size(); i++) {
                ECEslConversionArgumentEntry arg = args.get(i);
                if (arg.getOrdinal() != i) {
                    log.error("E65034 : Internal error, conversion argument out of order. Resorting for conversion:" +
                                      convId);
                }

                ESLConversionArgument eslConversionArgument = new ESLConversionArgument(arg.getArgument(), arg
                        .getItempropertyId());
                eslConversion.addArgument(eslConversionArgument);
            }

        }
    }

    /**
     * Names are compared ignoring case. Callers pass only non-null names here.
     */
    private static boolean ipfExist(Set<IPFEntry> ipfs, String name) {
        for (IPFEntry ipf : ipfs) {
            if (ipf.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    @Data
    private static class IdUpdaterHelper {
        private final ConfigId id;
        private final Idable idable;

        @ConstructorProperties({"id", "idable",})
        public IdUpdaterHelper(ConfigId id, Idable idable) {
            this.id = id;
            this.idable = idable;
        }
    }

    /**
     * Persists the product with its types, models and views. Rolls back the configuration update on errors.
     */
    public static void saveProduct(DeviceCapabilityReaderInternal devCapReader, PricerConfigurationAPI api,
                                   ESLProduct product) throws RemoteException, ServerConnectionException,
        TimeoutException, RuleConversionSetupViolation, DatabaseIssueException,
        ApiConstraintViolationException, UpdateInProgress {

        // These factories check each field before it is written to the server.
        RulesFactory rulesFactory = new RulesFactoryImpl();
        ConversionFactory convsFactory = new ConversionFactoryImpl();

        // Runs before any token is opened, so a failure here needs no rollback.
        verifyProduct(product);

        // An entry is added before each setId call, so the catch blocks can reset ids assigned
        // during a failed update.
        List<IdUpdaterHelper> origIds = new ArrayList<>();

        // Tracks views created or updated in this update, so a view reached again through another
        // IPF or model is compared with itself and not written twice.
        Set<ESLView> viewsCreatedOrSaved = new HashSet<>();

        ECConfigurationToken token = null;

        try {
            // The token comes first, then the current server state is loaded as the baseline for
            // every comparison below.
            token = api.startConfigurationUpdate();
            ESLConfig config = generateConfig(devCapReader, api);

            //Persist product.
            ESLProduct persistedProduct = config.getCiToESLProduct().get(product.getId());
            // A product counts as existing only when its id is positive and the baseline holds it.
            // Otherwise it is created and takes the server-assigned id.
            if (isPersisted(product) && persistedProduct != null) {
                //Update

                ECEslProductEntry productEntry = product.getRemoteObject();
                if (!productEntry.equals(persistedProduct.getRemoteObject())) {
                    api.updateEslProduct(token, productEntry);
                }
            } else {
                //Create
                origIds.add(new IdUpdaterHelper(product.getId(), product));
                ConfigId id = api.createEslProduct(token, product.getRemoteObject());
                product.setId(id);
            }

            //Persist types.
            for (ESLType updateMeType : product.getConnectedEslTypes()) {

                // Each type must point back to this exact product instance; equality is by
                // reference.
                if (updateMeType.getProduct() == null || updateMeType.getProduct() != product) {
                    log.error("L65053 : Illegal product, references a type which does not reference the product");
                    throw new ApiConstraintViolationException("Illegal product, references a type which does not " +
                                                                      "reference the product", ViolationType
                                                                      .ERROR_DISCONNECTED_TYPE);
                }

                ESLType persistedType = config.getCiToESLType().get(updateMeType.getId());

                //If a type with the same esl type ID is already saved, its ID is reused.
                ESLType sameEslTypeId = config.getEslTypeIdToESLType().get(updateMeType.getEslTypeId());

                // The current id is recorded before it may be replaced by an existing id or a new
                // one.
                origIds.add(new IdUpdaterHelper(updateMeType.getId(), updateMeType));

                // For example, a new type carrying eslTypeId 12, when 12 is already saved, takes
                // that saved type's id and is updated only if its entry differs.
                if (sameEslTypeId != null) {
                    updateMeType.setId(sameEslTypeId.getId());
                    ECEslTypeEntry typeEntry = updateMeType.getRemoteObject();
                    if (!typeEntry.equals(sameEslTypeId.getRemoteObject())) {
                        api.updateEslType(token, updateMeType.getRemoteObject());
                    }
                    continue;
                }

                if (isPersisted(updateMeType) && persistedType != null) {
                    //Update
                    ECEslTypeEntry typeEntry = updateMeType.getRemoteObject();
                    if (!typeEntry.equals(persistedType.getRemoteObject())) {
                        api.updateEslType(token, updateMeType.getRemoteObject());
                    }
                } else {
                    //Create
                    ConfigId id = api.createEslType(token, updateMeType.getRemoteObject());
                    updateMeType.setId(id);
                }
            }

            // Types of the stored product whose eslTypeId no longer appears among the edited
            // product's types are removed.
            if (persistedProduct != null) {
                //Remove types
                for (ESLType persistedProductType : persistedProduct.getConnectedEslTypes()) {
                    boolean found = false;

                    //Remove types if not present in the updated product
                    for (ESLType updateMeType : product.getConnectedEslTypes()) {
                        if (persistedProductType.getEslTypeId() == updateMeType.getEslTypeId()) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        api.removeEslType(token, persistedProductType.getId());
                    }
                }

            }

            //Create or update models and views.

            List<ESLModel> modelsCreated = new ArrayList<>();
            // Disabled models are included. Each model is updated when it differs from the
            // baseline or created otherwise, and created models are remembered for the removal
            // step below.
            for (ESLModel updateMeModel : product.getAllModelsIncludingDisabled()) {

                ESLModel persistedModel = config.getCiToESLModel().get(updateMeModel.getId());

                if (isPersisted(updateMeModel) && persistedModel != null) {
                    ECEslModelEntry modelEntry = updateMeModel.getRemoteObject();
                    if (!modelEntry.equals(persistedModel.getRemoteObject())) {
                        api.updateEslModel(token, modelEntry);
                    }
                } else {
                    origIds.add(new IdUpdaterHelper(updateMeModel.getId(), updateMeModel));
                    ConfigId id = api.createEslModel(token, updateMeModel.getRemoteObject());
                    updateMeModel.setId(id);
                    modelsCreated.add(updateMeModel);
                }

                //Start handle views for model.

                ESLModel.ModelViewInfo viewsInfo = updateMeModel.getViewsInfo();

                // Price and LED views are passed one at a time with their IPF key. The IPF is
                // checked against the baseline's IPFs first.
                for (Map.Entry<String, ESLView> entry : viewsInfo.getPriceViewsPerIpf().entrySet()) {

                    verifyIPF(config.getIpfs(), entry.getKey(), entry.getValue().getType());

                    List<ESLView> tmp = new ArrayList<>();
                    tmp.add(entry.getValue());

                    handleChangedViewsForModel(api, rulesFactory, convsFactory, origIds, viewsCreatedOrSaved, token,
                                               config, updateMeModel, persistedModel,
                                               entry.getKey(), tmp);
                }

                for (Map.Entry<String, ESLView> entry : viewsInfo.getLedViewsPerIpf().entrySet()) {

                    verifyIPF(config.getIpfs(), entry.getKey(), entry.getValue().getType());

                    List<ESLView> tmp = new ArrayList<>();
                    tmp.add(entry.getValue());

                    handleChangedViewsForModel(api, rulesFactory, convsFactory, origIds, viewsCreatedOrSaved, token,
                                               config, updateMeModel, persistedModel,
                                               entry.getKey(), tmp);
                }

                // Views without an IPF are handled together under a null IPF.
                handleChangedViewsForModel(api, rulesFactory, convsFactory, origIds, viewsCreatedOrSaved, token, config,
                                           updateMeModel, persistedModel,
                                           null, viewsInfo.getNonIpfBasedViews());
            }

            // A second pass disconnects views the stored model had for an IPF but the edited model
            // lacks. The lookup uses each model's current id, which the pass above may have
            // replaced.
            for (ESLModel updateMeModel : product.getAllModelsIncludingDisabled()) {
                //Remove disconnected views
                ESLModel persistedModel = config.getCiToESLModel().get(updateMeModel.getId());
                if (persistedModel != null) {

                    ESLModel.ModelViewInfo persistedViewsInfo = persistedModel.getViewsInfo();

                    for (Map.Entry<String, ESLView> entry : persistedViewsInfo.getPriceViewsPerIpf().entrySet()) {
                        String ipf = entry.getKey();
                        ESLView persistedView = entry.getValue();
                        if (!updateMeModel.containsViewForIPF(persistedView, ipf)) {
                            api.disconnectEslViewFromEslModel(token, persistedModel.getId(), ipf, persistedView.getId(), true);
                        }
                    }
                    for (Map.Entry<String, ESLView> entry : persistedViewsInfo.getLedViewsPerIpf().entrySet()) {
                        String ipf = entry.getKey();
                        ESLView persistedView = entry.getValue();
                        if (!updateMeModel.containsViewForIPF(persistedView, ipf)) {
                            api.disconnectEslViewFromEslModel(token, persistedModel.getId(), ipf, persistedView.getId(), true);
                        }
                    }

                    for (ESLView persistedView : persistedViewsInfo.getNonIpfBasedViews()) {
                        if (!updateMeModel.containsViewForIPF(persistedView, null)) {
                            api.disconnectEslViewFromEslModel(token, persistedModel.getId(), null, persistedView.getId(), true);
                        }
                    }
                }
            }

            // A stored model missing from the edited product is removed. A newly created model
            // with the same name, the last one found, has its id passed along with the removal.
            if (persistedProduct != null) {
                //Remove models that does not exist any longer
                List<ESLModel> allPersistedModels = persistedProduct.getAllModelsIncludingDisabled();
                for (ESLModel persistedModel : allPersistedModels) {
                    if (!containsIdable(product.getAllModelsIncludingDisabled(), persistedModel)) {

                        ESLModel matchingCreated = null;
                        for (ESLModel createdModel : modelsCreated) {
                            if (createdModel.getName().equals(persistedModel.getName())) {
                                matchingCreated = createdModel;
                            }
                        }

                        api.removeEslModel(token, persistedModel.getId(), true,
                                           matchingCreated != null ? matchingCreated.getId() : null);
                    }
                }
            }

            // Nothing is committed before this call. Any exception before it rolls the whole
            // update back.
            api.persistConfigurationUpdate(token);
        } catch (TimeoutException | RuleConversionSetupViolation | DatabaseIssueException |
            ApiConstraintViolationException | UpdateInProgress e) {

            // Checked configuration errors roll back, restore the recorded ids in list order and
            // rethrow unchanged.
            log.error("E65007 : ConfigurationChangeException received when performing ESL Config update, type: "

                              + e.getErrorCause() + " message: " + e.getMessage(), e);
            api.rollbackConfigurationUpdate(token);

            //Revert to original IDs.
            for (IdUpdaterHelper update : origIds) {
                update.getIdable().setId(update.getId());
            }
            throw e;
        } catch (RemoteException e) {
            //General exception.
            log.error("E65008 : General exception received when performing ESL Config update: " + e.getMessage(), e);
            api.rollbackConfigurationUpdate(token);

            //Revert to original IDs.
            for (IdUpdaterHelper update : origIds) {
                update.getIdable().setId(update.getId());
            }

            // Remote failures are rolled back, ids are restored, and the error is rewrapped as
            // ServerConnectionException.
            throw new ServerConnectionException("General exception received when performing ESL Config update: " +
                                                        e.getMessage(), e);
        } catch (RuntimeException e) {
            // Unchecked errors, such as ConfigurationLoadException from loading the baseline, also
            // roll back and restore ids, without logging.
            api.rollbackConfigurationUpdate(token);

            //Revert to original IDs.
            for (IdUpdaterHelper update : origIds) {
                update.getIdable().setId(update.getId());
            }
            throw e;
        }

    }

    private static void handleChangedViewsForModel(PricerConfigurationAPI api, RulesFactory rulesFactory,
                                                   ConversionFactory convsFactory, List<IdUpdaterHelper> origIds,
                                                   Set<ESLView> viewsCreatedOrSaved, ECConfigurationToken token,
                                                   ESLConfig config,
                                                   ESLModel updateMeModel, ESLModel persistedModel, String ipf,
                                                   List<ESLView> updateMeViews) throws
        ApiConstraintViolationException, RemoteException, DatabaseIssueException, TimeoutException,
        RuleConversionSetupViolation {
        for (ESLView updateMeView : updateMeViews) {

            ESLView persistedView = null;

            // An info view needs a non-zero register, because page calculation uses it as the
            // view's first page.
            if (updateMeView.getType() == INFO && (updateMeView.getConfigRegister() == null || updateMeView
                    .getConfigRegister() == 0)) {
                log.error("L65061 : IRKey button must be set for info views: " + updateMeView.getName());
                throw new ApiConstraintViolationException("IRKey button must be set for info views: " +
                                                                  updateMeView.getName(),
                                                          ViolationType.ERROR_INFO_VIEW_WITHOUT_IRKEY);
            }

            // A view already written in this update is compared against itself, so it is neither
            // rewritten nor recreated.
            if (containsIdable(viewsCreatedOrSaved, updateMeView)) {
                persistedView = updateMeView;
            }

            if (persistedView == null) {
                persistedView = config.getCiToESLView().get(updateMeView.getId());
            }

            // When the view exists, it is updated if it differs and connected if the model lacks
            // it for this IPF. A newly created model always gets the connection.
            if (isPersisted(updateMeView) && persistedView != null) {

                ECEslViewEntry viewEntry = updateMeView.getRemoteObject();
                if (!viewEntry.equals(persistedView.getRemoteObject())) {
                    api.updateEslView(token, viewEntry);
                    viewsCreatedOrSaved.add(updateMeView);
                }

                if (persistedModel != null) {
                    if (!persistedModel.containsViewForIPF(updateMeView, ipf)) {
                        api.connectEslViewToEslModel(token, updateMeModel.getId(), ipf, updateMeView.getId());
                    }
                } else {
                    api.connectEslViewToEslModel(token, updateMeModel.getId(), ipf, updateMeView.getId());
                }

                List<ESLView.CompoundFieldData> updateMeFields = updateMeView.getAllRemoteCompoundFields();
                List<ESLView.CompoundFieldData> persistedFields = persistedView.getAllRemoteCompoundFields();

                // A stored field whose id no longer appears in the edited view is removed. When
                // the view was compared with itself, both lists are the same, so nothing is
                // removed.
                for (ESLView.CompoundFieldData persistedField : persistedFields) {
                    boolean found = false;
                    for (ESLView.CompoundFieldData updateMeField : updateMeFields) {
                        if (updateMeField.getField().getId().equals(persistedField.getField()
                                                                            .getId())) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        //This field have been removed
                        api.removeEslField(token, persistedField.getField().getId());
                    }
                }


                //Handle the fields
                for (ESLView.CompoundFieldData updateMeField : updateMeFields) {

                    // The last stored field with a matching id is used.
                    ESLView.CompoundFieldData persistedField = null;
                    for (ESLView.CompoundFieldData pf : persistedFields) {
                        if (pf.getField().getId().equals(updateMeField.getField().getId())) {
                            persistedField = pf;
                        }
                    }

                    // A field is written when it is new, absent from the stored view, has a
                    // different entry, or has a different Gfx zorder. The server returns the id it
                    // then takes.
                    if (!isPersisted(updateMeField.getField()) || persistedField == null || !updateMeField.getEntry()
                            .equals(persistedField.getEntry()
                                    ) || zorderDiffers(updateMeField, persistedField)) {

                        updateMeField.getField().verifyRulesAndConversions(rulesFactory, convsFactory);

                        origIds.add(new IdUpdaterHelper(updateMeField.getField().getId(), updateMeField.getField()));

                        //Also updates presentations
                        ConfigId fid = api.createOrOverwriteField(token, updateMeField.getEntry().getFieldEntry(),
                                                                  updateMeField.getEntry().getPres(),
                                                                  updateMeField.getEntry().getRules(),
                                                                  updateMeField.getEntry().getConvs(),
                                                                  updateMeField.getEntry().getConvArgs());
                        updateMeField.getField().setId(fid);
                    }
                }
            } else {
                // A view not yet stored is created under this model and IPF, and every one of its
                // fields is written as new.
                origIds.add(new IdUpdaterHelper(updateMeView.getId(), updateMeView));
                ConfigId id = api.createEslView(token, updateMeModel.getId(), ipf, updateMeView.getRemoteObject());
                updateMeView.setId(id);
                viewsCreatedOrSaved.add(updateMeView);

                //Create all fields for the view.
                for (ESLView.CompoundFieldData compField : updateMeView.getAllRemoteCompoundFields()) {

                    compField.getField().verifyRulesAndConversions(rulesFactory, convsFactory);

                    origIds.add(new IdUpdaterHelper(compField.getField().getId(), compField.getField()));
                    ConfigId fid = api.createOrOverwriteField(token, compField.getEntry().getFieldEntry(),
                                                              compField.getEntry().getPres(),
                                                              compField.getEntry().getRules(),
                                                              compField.getEntry().getConvs(),
                                                              compField.getEntry().getConvArgs());
                    compField.getField().setId(fid);
                }
            }
        }
    }

    /**
     * Compares the first Gfx presentation's client zorder with the stored field's server-side
     * zorder, which was set while the baseline's views were reordered. For example, 3 against 5
     * returns true, so the field is rewritten.
     */
    private static boolean zorderDiffers(ESLView.CompoundFieldData updateMeField, ESLView.CompoundFieldData
        persistedEntry) {
        //For GFX fields with presentations, compare the client side zorder
        //with the persisted server side zorder.

        //First handle formats we cannot evaluate.
        if (updateMeField.getField().getType() != Gfx) {
            // Non-Gfx fields never count as changed by zorder.
            return false;
        }

        //No presentations, nothing to compare.
        if (updateMeField.getEntry().getPres().isEmpty()) {
            return false;
        }

        //Only persisted fields can get a zorder.
        if (persistedEntry == null) {
            // A missing stored field counts as changed.
            return true;
        }

        if (persistedEntry.getField().getType() != Gfx) {
            return false;
        }
        int persistedZorder = persistedEntry.getField().getServerSideZorder();
        ECEslFieldPresGfxEntry updateMeGFXEntry = (ECEslFieldPresGfxEntry) updateMeField.getEntry().getPres().get(0);

        int updateMeZorder = updateMeGFXEntry.getZorder();
        return updateMeZorder != persistedZorder;
    }

    /**
     * Matches by ConfigId equality with a linear scan.
     */
    public static boolean containsIdable(Collection<? extends Idable> views, Idable checkMe) {
        for (Idable view : views) {
            if (view.getId().equals(checkMe.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the product in a configuration update, rolling back on errors.
     */
    public static void removeProduct(PricerConfigurationAPI api, ESLProduct product) throws RemoteException,
        ServerConnectionException, UpdateInProgress, DatabaseIssueException, TimeoutException,
        RuleConversionSetupViolation, ApiConstraintViolationException {

        // The removal is committed only if every call succeeds. Remote and listed checked errors
        // roll back, with remote ones rewrapped as ServerConnectionException.
        ECConfigurationToken token = null;

        try {
            token = api.startConfigurationUpdate();
            api.removeEslProduct(token, product.getId(), true);
            api.persistConfigurationUpdate(token);
        } catch (RemoteException e) {
            //General exception.
            log.error("E65010 : General exception received when performing ESL Config update: " + e.getMessage(), e);
            api.rollbackConfigurationUpdate(token);
            throw new ServerConnectionException("General exception received when performing ESL Config update: " +
                                                        e.getMessage(), e);
        } catch (ApiConstraintViolationException | UpdateInProgress | DatabaseIssueException | TimeoutException |
            RuleConversionSetupViolation e) {
            log.error("E65009 : ConfigurationChangeException received when performing ESL Config update, type: "
                              + e.getErrorCause() + " message: " + e.getMessage(), e);
            api.rollbackConfigurationUpdate(token);
            throw e;
        }


    }

    public static boolean isPersisted(FixedIdable idable) {
        // Only positive ids count as stored. For example, ConfigId(-10) from createDeepCopy's
        // counter or 0 both mean not yet created.
        return idable.getId().getId() > 0;
    }

    private static void verifyProduct(ESLProduct prod) throws ApiConstraintViolationException {
        // Missing models, default model or types only log a warning.
        if (prod.getAllModelsIncludingDisabled().isEmpty()) {
            log.warn("W65011 : The product :" + prod.getName() + " that is being persisted does not have any " +
                             "connected models.");
        }
        if (prod.getDefaultModel() == null) {
            log.warn("W65012 : The product :" + prod.getName() + " that is being persisted does not have a default " +
                             "model.");
        }
        if (prod.getConnectedEslTypes().isEmpty()) {
            log.warn("W65013 : The product :" + prod.getName() + " that is being persisted does not have any " +
                             "connected types.");
        }

        // Only Gfx presentations are validated, and validate may stop the save before a token is
        // opened.
        for (ESLModel model : prod.getAllModelsIncludingDisabled()) {

            for (ESLView view : model.getAllViews()) {
                for (ESLField field : view.getAllFields()) {
                    if (field.getType() != Gfx) {
                        continue;
                    }

                    for (ESLFieldPresentation tmp : field.getAllFieldPresentations()) {
                        if (tmp instanceof ESLGfxFieldPresentation) {
                            ESLGfxFieldPresentation pres = (ESLGfxFieldPresentation) tmp;
                            pres.validate();
                        }
                    }

                }

            }
        }
    }

    public static void verifyIPF(Set<IPFEntry> ipfs, String ipf, ViewType type) throws ApiConstraintViolationException {
        // A named IPF must exist, ignoring case. For example, "Main" matches "main".
        if (ipf != null) {
            boolean found = false;
            for (IPFEntry ipfEntry : ipfs) {
                if (ipfEntry.getName().equalsIgnoreCase(ipf)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                log.error("L65054 : Trying to use unknown ipf: " + ipf);
                throw new ApiConstraintViolationException("Trying to use unknown ipf: " + ipf, ViolationType
                        .ERROR_IPF_DOES_NOT_EXIST);
            }
        } else {
            // With no IPF, a null type passes and a PRICE view is rejected. Other view types pass.
            if (type == null) {
                return;
            }
            if (type == ViewType.PRICE) {
                log.error("L65314 : Trying to use unknown (null) ipf for view of type: " + type);
                throw new ApiConstraintViolationException("Trying to use unknown (null) ipf for view of type: " + type,
                        ViolationType
                        .ERROR_IPF_NOT_SUPPLIED);
            }
        }
    }

    /**
     * Creates a copy of the supplied model.
     */
    public static ESLModel createDeepCopy(ESLModel copyMe, AtomicInteger firstFreeId,
                                          DeviceCapabilityReaderInternal devCap) {
        // generateConfig drops models whose product has no supported type, so the product's first
        // connected type must be known to devCap or no copy is built.
        ESLProduct prod = copyMe.getProduct();
        if (prod == null || prod.getConnectedEslTypes().isEmpty()) {
            log.error("E65277 : Unable to copy model, produt not set up correctly");
            throw new PricerRuntimeException("UUnable to copy model, produt not set up correctly");
        }

        ESLType type = prod.getConnectedEslTypes().get(0);

        // Single-entry maps made from the model's own entries let generateConfig rebuild a fresh
        // object graph.
        Map<Integer, ECEslModelEntry> models = new HashMap<>();
        models.put(copyMe.getId().getId(), copyMe.getRemoteObject());

        Map<Integer, ECEslTypeEntry> types = new HashMap<>();
        types.put(type.getId().getId(), type.getRemoteObject());

        Map<Integer, ECEslProductEntry> products = new HashMap<>();
        products.put(prod.getId().getId(), prod.getRemoteObject());

        Map<Integer, ECEslViewEntry> views = new HashMap<>();
        for (ESLView view : copyMe.getAllViews()) {
            views.put(view.getId().getId(), view.getRemoteObject());
        }

        List<ECEslModelEslViewEntry> modelViews = new ArrayList<>(getEslModelEslViewConnectionForModel(copyMe));

        Set<IPFEntry> ipfs = new HashSet<>();
        IPFEntry tmp = null;
        boolean first = true;
        // The first IPF in use is flagged default, because generateConfig refuses IPF sets with no
        // default.
        for (String ipf : copyMe.getAllIPFsInUse()) {
            tmp = new IPFEntry(ipf, first);
            first = false;
            ipfs.add(tmp);
        }

        //No IPF in use, add an empty default one
        if (tmp == null) {
            ipfs.add(new IPFEntry("", true));
        }

        Map<Integer, ECEslFieldEntry> fields = new HashMap<>();

        List<ECEslFieldPresBase> fieldPres = new ArrayList<>();
        List<ECEslRuleEntry> rules = new ArrayList<>();
        List<ECEslConversionEntry> conversions = new ArrayList<>();
        List<ECEslConversionArgumentEntry> conversionArguments = new ArrayList<>();

        // Field, presentation, rule and conversion entries are turned back into entry lists from
        // every view of the source model.
        for (ESLView view : copyMe.getAllViews()) {
            for (ESLView.CompoundFieldData cpd : view.getAllRemoteCompoundFields()) {
                fields.put(cpd.getEntry().getFieldEntry().getId().getId(), cpd.getEntry().getFieldEntry());
                fieldPres.addAll(cpd.getEntry().getPres());
                rules.addAll(cpd.getEntry().getRules());
                conversions.addAll(cpd.getEntry().getConvs());
                conversionArguments.addAll(cpd.getEntry().getConvArgs());
            }
        }

        try {
            ESLConfig config = generateConfig(devCap, types, products, models, views, modelViews, ipfs, fields,
                                              fieldPres, rules, conversions, conversionArguments);

            // The rebuilt model is looked up by the source model's id.
            ESLModel result = config.getCiToESLModel().get(copyMe.getId());

            // With a counter, the copy gets fresh ids counting down. The model takes the current
            // value, and each view and field takes the next lower one. Example: a counter at -10
            // gives the model -10, the first view -11 and its first field -12, and the counter is
            // left at the next free id. The copy is also attached to the product as a non-default
            // model. Without a counter, the copy keeps the source ids and stays detached.
            if (firstFreeId != null) {
                result.setId(new ConfigId(firstFreeId.get()));
                firstFreeId.decrementAndGet();

                for (ESLView view : result.getAllViews()) {
                    view.setId(new ConfigId(firstFreeId.getAndDecrement()));

                    for (ESLField f : view.getAllFields()) {
                        f.setId(new ConfigId(firstFreeId.getAndDecrement()));
                    }
                }
                result.setDefault(false);
                prod.addEslModel(result);
            }

            return result;

        } catch (RuleConversionSetupViolation e) {
            // A rule or conversion error during the rebuild is rethrown unchecked.
            log.error("E65278 : Unable to copy model, RC error. Should never happen, message: " + e.getMessage(), e);
            throw new PricerRuntimeException("Unable to copy model, RC error. Should never happen.");
        }
    }

    public static ESLFieldPresentation createDeepCopy(ESLFieldPresentation copyMe) {

        // The presentation is wrapped in a view with id -2 and a field with id -3, turned into
        // entry lists, and rebuilt by generateFields. The field type follows the presentation
        // class and defaults to Gfx.
        ESLView view = new ESLView(new ConfigId(-2), "", PRICE, false);
        FieldPresentationType type = Gfx;

        if (copyMe instanceof ESLSegmentFieldPresentation) {
            type = FieldPresentationType.Segment;
        } else if (copyMe instanceof EslLedFieldPresentation) {
            type = FieldPresentationType.LED;
        }

        ESLField field = new ESLField(new ConfigId(-3), type, 0);
        view.addField(field);

        field.addPresentation(copyMe);

        ESLView.CompoundFieldData cpdField = view.getAllRemoteCompoundFields().get(0);

        ESLConfig config = new ESLConfig();
        // The config gets its own empty view registered under the same id -2, so generateFields
        // has a view to attach the rebuilt field to and leaves the wrapper view untouched.
        config.getCiToESLView().put(new ConfigId(-2), new ESLView(new ConfigId(-2), "", PRICE, false));

        Map<Integer, ECEslFieldEntry> mapFieldEntry = new HashMap<>();
        mapFieldEntry.put(cpdField.getField().getId().getId(), cpdField.getEntry().getFieldEntry());

        generateFields(config, mapFieldEntry, cpdField.getEntry().getPres(), cpdField.getEntry().getRules(),
                       cpdField.getEntry().getConvs(), cpdField.getEntry().getConvArgs());

        ESLField eslField = config.getCiToESLField().get(new ConfigId(-3));

        // The rebuilt field has the one presentation at index 0.
        return eslField.getPresentation(0);
    }

    public static Set<ECEslModelEslViewEntry> getEslModelEslViewConnectionForModel(ESLModel model) {
        Set<ECEslModelEslViewEntry> tmp = new HashSet<>();
        Map<String, List<ESLView>> allViewsPerIpf = model.getAllViewsPerIpf();

        for (String ipf : allViewsPerIpf.keySet()) {
            for (ESLView view : allViewsPerIpf.get(ipf)) {
                // Connection entries for info and overlay views carry a null IPF whatever key they
                // were stored under; other views keep their IPF key. Equal entries collapse in the
                // set.
                tmp.add(new ECEslModelEslViewEntry(model.getId(), view.getId(),
                                                   (view.getType() != INFO && view.getType() != OVERLAY) ? ipf : null));
            }
        }

        return tmp;
    }
}
