/*
 * Turns a label view plus item, link and ESL property data into per-register field content for an
 * electronic shelf label. For each scroll page it merges the properties per link order, then for
 * each field runs rules on the item data, a chain of conversions, and rules on the converted text,
 * storing either the text with any overridden properties or empty text. LED fields do not produce
 * content; instead they set a flash flag that is gated by a license, and for PRICE views the flash
 * state is registered with or removed from a keep-alive service. A FailedLabelException from a
 * rule or conversion does not stop generation; the last one is rethrown at the end, wrapping the
 * finished field data.
 */
package se.tortevio.eslconfig;

import java.awt.Color;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.basesupport.pojo.iteminfo.Item;
import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyValue;
import se.tortevio.basesupport.pojo.labelinfo.LinkProperties;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.basesupport.pojo.prc.ItemPropertyId;
import se.tortevio.basesupport.pojo.prc.SystemDefinedItemProperty;
import se.tortevio.basesupport.pojo.transmission.TransmissionPriority;
import se.tortevio.eslalert.EslAlertService;
import se.tortevio.eslconfig.configpojo.DataSourceAccess;
import se.tortevio.eslconfig.configpojo.ESLConversion;
import se.tortevio.eslconfig.configpojo.ESLConversionArgument;
import se.tortevio.eslconfig.configpojo.ESLField;
import se.tortevio.eslconfig.configpojo.ESLFieldData;
import se.tortevio.eslconfig.configpojo.ESLFieldData.EslFieldPresentationInfo;
import se.tortevio.eslconfig.configpojo.ESLFieldPresentation;
import se.tortevio.eslconfig.configpojo.ESLFieldUtils;
import se.tortevio.eslconfig.configpojo.ESLGfxFieldPresentation;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.eslconfig.configpojo.ESLRule;
import se.tortevio.eslconfig.configpojo.ESLSegmentFieldEmptyPresentation;
import se.tortevio.eslconfig.configpojo.ESLView;
import se.tortevio.eslconfig.configpojo.MultiItemPropertyHardCodedPresentationData;
import se.tortevio.eslconfig.factories.ConversionFactory;
import se.tortevio.eslconfig.factories.GlobalParameterFactory;
import se.tortevio.eslconfig.factories.RulesFactory;
import se.tortevio.eslconfig.rnc.Conversion;
import se.tortevio.eslconfig.rnc.ConversionResult;
import se.tortevio.eslconfig.rnc.Rule;
import se.tortevio.eslconfig.rnc.excpetion.FailedLabelException;
import se.tortevio.eslconfig.rnc.jsutil.JSBooleanConversionResult;
import se.tortevio.eslconfig.rnc.jsutil.JSNumberConversionResult;
import se.tortevio.eslconfig.rnc.jsutil.JSUtil;
import se.tortevio.esllicense.EslLicenseService;
import se.tortevio.jpa.entity.alert.ServerAlert;
import se.tortevio.license.LicenseFeature;
import se.tortevio.pricerlabel.service.FlashLedKeepAliveService;
import se.tortevio.pricerlabel.service.PLRequestWaiterer;
import se.tortevio.serverapi.enums.AlertName;
import se.tortevio.serverapi.enums.AlertSeverity;
import se.tortevio.serverapi.enums.FieldPresentationType;
import se.tortevio.serverapi.enums.RuleAggregation;
import se.tortevio.serverapi.enums.ViewType;

/**
 * Its fields only hold the injected collaborators; all per-call state lives in locals of
 * generateESLData.
 */
public final class ESLFieldGenerator {
	private static final Logger log = LogManager.getLogger(ESLFieldGenerator.class);
	private final RulesFactory rulesFactory;
	private final ConversionFactory convsFactory;
	private final GlobalParameterFactory globalParameterFactory;
	private final FlashLedKeepAliveService flashLedKeepAliveService;
	private final EslLicenseService licenseService;
	private final EslAlertService alertService;

	public ESLFieldGenerator(RulesFactory rulesFactory, ConversionFactory convsFactory,
			GlobalParameterFactory globalParameterFactory, FlashLedKeepAliveService flashLedKeepAliveService,
			EslLicenseService licenseService, EslAlertService alertService) {
		this.rulesFactory = rulesFactory;
		this.convsFactory = convsFactory;
		this.globalParameterFactory = globalParameterFactory;
		this.flashLedKeepAliveService = flashLedKeepAliveService;
		this.licenseService = licenseService;
		this.alertService = alertService;
	}

	// properties, relevant during generation
	private class LinkOrderPropertyHelper {
		/**
		 * Maps a link order to its merged properties; link order keys must be created by
		 * add(Integer, Item) before add(Integer, LinkProperties) can extend them. safeProps holds
		 * only the ESL properties and is the fallback for fields whose link order has no entry.
		 */
		private final Map<Integer, Map<ItemPropertyName, String>> info = new HashMap<>();
		private final Map<ItemPropertyName, String> safeProps = new HashMap<>();
		private final ESLProperties eslProperties;

		/**
		 * A null eslProperties leaves safeProps empty, so fallback lookups then find nothing.
		 */
		public LinkOrderPropertyHelper(ESLProperties eslProperties) {
			this.eslProperties = eslProperties;
			if (eslProperties != null) {
				for (Entry<ItemPropertyId, String> e : eslProperties.getAllESLProperties().entrySet()) {
					safeProps.put(e.getKey(), e.getValue());
				}
			}
		}

		/**
		 * Link property values overwrite item and ESL values of the same name, so they take
		 * precedence. Each value is cast to String, so a value of any other type fails with
		 * ClassCastException. Example: default link properties at order 0 combined with an empty
		 * item map throw IllegalArgumentException here.
		 */
		public void add(Integer linkOrder, LinkProperties linkProperties) {
			Map<ItemPropertyName, String> propertyMap = info.get(linkOrder);
			if (propertyMap == null) {
				log.warn("L44359 : Internal state error: Missing link order, linkorder: " + linkOrder);
				throw new IllegalArgumentException("Internal state error: Missing link order, linkorder: " + linkOrder);
			}
			linkProperties.getAllLinkProperties().entrySet().forEach(e -> {
				propertyMap.put(e.getKey(), (String) e.getValue());
			});
		}

		/**
		 * Registers a link order even for a null item; that order then holds only the ESL
		 * properties. Precedence within one order is item properties first, then SIC_NUMBER, then
		 * ESL properties, each overwriting earlier entries with the same name.
		 */
		public void add(Integer linkOrder, Item item) {
			if (info.get(linkOrder) != null) {
				log.warn("L65487   : Internal state error: Same link order added twice, linkorder: " + linkOrder);
				throw new IllegalArgumentException(
						"Internal state error: Same link order added twice, linkorder: " + linkOrder);
			}
			Map<ItemPropertyName, String> properties = new HashMap<>();
			if (item != null) {
				for (ItemPropertyValue ip : item.getItemProperties().values()) {
					properties.put(ip.getName(), ip.getValue());
				}

				// Only the first SIC of the list is exposed, as SIC_NUMBER.
				if (item.getSicList() != null && !item.getSicList().isEmpty()) {
					properties.put(SystemDefinedItemProperty.SIC_NUMBER.getDefaultItemPropertyId(),
							item.getSicList().get(0));
				}
			}

			if (eslProperties != null) {
				for (Entry<ItemPropertyId, String> e : eslProperties.getAllESLProperties().entrySet()) {
					properties.put(e.getKey(), e.getValue());
				}
			}
			info.put(linkOrder, properties);
		}

		/**
		 * Returns the helper's own maps rather than copies, so a rule or conversion that modifies
		 * them affects later fields on the same page.
		 */
		public Map<ItemPropertyName, String> getSafeProperties(ESLField field) {
			if (field == null) {
				return safeProps;
			}
			Map<ItemPropertyName, String> props = info.get(field.getLinkOrder());
			return props != null ? props : safeProps;
		}

		/**
		 * True when the field's link order was registered, even if it was registered with a null
		 * item.
		 */
		public boolean isItemForLinkOrderPresent(ESLField field) {
			return field != null && info.get(field.getLinkOrder()) != null;
		}

	}

	/**
	 * build(item) puts a non-null item at order 0 and otherwise returns an empty map. With an
	 * empty map, views other than OFF skip every field whose link order is zero or higher.
	 */
	public static class LinkOrderMapBuilder {
		public static Map<Integer, Item> build(Item item) {
			Map<Integer, Item> linkOrderMap = new HashMap<>();
			if (item != null) {
				linkOrderMap.put(0, item);
			}
			return linkOrderMap;
		}

		public static Map<Integer, Item> empty() {
			return build(null);
		}

		public static Map<Integer, Item> build(Integer linkOrder, Item item) {
			Map<Integer, Item> linkOrderMap = new HashMap<>();
			if (item == null) {
				log.warn("L65351 : Null item provided for linkorder: " + linkOrder);
				throw new IllegalArgumentException("Null item provided for linkorder: " + linkOrder);
			}
			linkOrderMap.put(linkOrder, item);

			return linkOrderMap;
		}
	}

	/**
	 * toEpochDay counts days from the epoch, so the value is 24837 days times 86,400,000 ms, which
	 * is 2,145,916,800,000 ms. It is used as the end time when registering a flash keep-alive.
	 */
	private static final long END_OF_TIME = TimeUnit.DAYS.toMillis(LocalDate.of(2038, 1, 1).toEpochDay());

	/**
	 * Generates the field data of a view by running its rules and conversions
	 * against the item, link and ESL properties.
	 *
	 * @param barcode           label or link id
	 * @param model
	 * @param view
	 * @param linkOrderMap
	 * @param linkProperties
	 * @param eslProperties
	 * @param priority
	 * @param isPreloadRelated
	 * @param plRequestWaiterer
	 * @param isLinkRelated
	 * @return generated eslFieldData
	 */
	public ESLFieldData generateESLData(ValidESLBarcode barcode, ESLModel model, ESLView view,
			Map<Integer, Item> linkOrderMap, Map<Integer, LinkProperties> linkProperties, ESLProperties eslProperties,
			TransmissionPriority priority, boolean isPreloadRelated, PLRequestWaiterer plRequestWaiterer,
			boolean isLinkRelated) {
		// Only view is required; a null model skips the timing and orientation settings, and a
		// null barcode skips the keep-alive handling.
		if (view == null) {
			log.error("L65094 : Internal error, Null arguments to Field generator.");
			throw new IllegalArgumentException("Internal error, Null arguments to Field generator.");
		}

		// Only the most recent FailedLabelException is kept; an earlier one is overwritten.
		FailedLabelException fle = null;
		ESLFieldData fieldData = new ESLFieldData();
		if (model != null) {
			fieldData.setScrollTimeInMs(model.getScrollTime());
			fieldData.setFlashOnTimeInMs(model.getFlashOnTime());
			fieldData.setFlashOffTimeInMs(model.getFlashOffTime());
			fieldData.setEslOrientation(model.getOrientation());
		}
		fieldData.setInverted(view.isInverted());
		// Page 0 writes to register 0, except in INFO views, which take it from the view's config
		// register source.
		int currentRegister = 0;
		if (view.getType() == ViewType.INFO) {
			currentRegister = view.getESLRegister(ESLView.CONFIG_REGISTRY_SOURCE);
		}

		// This set lives across all pages, so a later conversion that reports FLASH as false
		// removes a field that an earlier page added.
		Set<ESLField> scriptFlashing = new HashSet<>();
		for (int i = 0; i < view.getNumOfScrollPages(); i++) {
			if (i != 0) {
				// Pages after the first use the register of that page.
				currentRegister = view.getActualPages().get(i);
			}
			// A fresh helper per page means changes that rules or conversions make to the returned
			// property maps do not carry into the next page.
			LinkOrderPropertyHelper helper = new LinkOrderPropertyHelper(eslProperties);
			if (linkOrderMap != null) {
				// Items must be added before link properties, because adding link properties for
				// an order that has no entry throws.
				for (Entry<Integer, Item> entry : linkOrderMap.entrySet()) {
					helper.add(entry.getKey(), entry.getValue());
				}
			}
			if (linkProperties != null) {
				for (Entry<Integer, LinkProperties> entry : linkProperties.entrySet()) {
					helper.add(entry.getKey(), entry.getValue());
				}
			}

			// LinkedHashMap keeps the view's field order. The map is attached to fieldData before
			// it is filled, so entries added below appear in the result.
			Map<ESLField, EslFieldPresentationInfo> fieldDataReg = new LinkedHashMap<>();
			fieldData.addFieldData(currentRegister, fieldDataReg);

			for (ESLField field : view.getAllFieldsImmutable()) {
				String input = null;
				// Get presentation info depending on current scroll point
				ESLFieldPresentation fieldPres = field.getPresentationWithScrollAdjustment(i);

				DataSourceAccess dataSourceAccess = ESLFieldUtils.getOverlayFieldDataSource(field);
				// Fields skipped here or by the checks below get no entry at all, unlike fields
				// rejected by rules, which get empty text.
				if (isPfiUpdateTime(dataSourceAccess) || (fieldPres instanceof ESLSegmentFieldEmptyPresentation)) {
					// PFI update time fields and empty segment presentations are skipped
					continue;
				}
				if (fieldPres == null) {
					continue;
				}
				// If the link order item is not currently available and view is not OFF
				// ignore field.
				if (view.getType() != ViewType.OFF) {
					// Example: with only order 0 registered, a field at link order 1 is skipped,
					// while a field at order -1 continues and reads the ESL-only safeProps. OFF
					// views process every field.
					if (!helper.isItemForLinkOrderPresent(field)) {
						// fields with negative link order are not skipped
						if (field.getLinkOrder() >= 0) {
							continue;
						}
					}
				}

				if (fieldPres instanceof MultiItemPropertyHardCodedPresentationData) {
					// For hard value multiitemproperty presentation use hard code value as data,
					// otherwise the item property value
					MultiItemPropertyHardCodedPresentationData fieldInput = (MultiItemPropertyHardCodedPresentationData) fieldPres;
					// A hard value wins over the property lookup; a missing property leaves input
					// null.
					if (fieldInput.getHardValue() != null) {
						input = fieldInput.getHardValue();
					} else if (fieldInput.getMultiProp() != null
							&& fieldInput.getMultiProp().getItemPropertyId() != null) {
						input = helper.getSafeProperties(field).get(fieldInput.getMultiProp().getItemPropertyId());
					}
				} else {
					// For non text fields, assume true as field value since text is not relevant
					// for these presentation
					input = "true";
				}

				// EXECUTE RULES
				boolean showField = fieldPres.getAllRulesItemDataImmutable().isEmpty();
				// With no rules, showField starts true. Under All, showField follows each result
				// and stops at the first false; otherwise it stops at the first true. A rule that
				// throws counts as false. Example: results true, false, true give false under All
				// and true otherwise.
				for (ESLRule eslRule : fieldPres.getAllRulesItemDataImmutable()) {
					Rule rule = rulesFactory.getRule(eslRule.getClazz());
					boolean ruleResult = false;
					try {
						ruleResult = rule.validateInputData(helper.getSafeProperties(field),
								globalParameterFactory.getGlobalParameterMap(), eslRule.getMultiProp(),
								eslRule.getArgument());
					} catch (FailedLabelException t) {
						fle = t;
					} catch (Exception t) {
						handleExceptionLogging(true, t, rule, model, view, linkOrderMap, field);
					}

					if (fieldPres.getRuleAggregationItemData() == RuleAggregation.All) {
						showField = ruleResult;
						if (!showField) {
							break;
						}
					} else {
						showField = showField || ruleResult;
						if (showField) {
							break;
						}
					}
				}

				// Each conversion receives the text left by the previous one, starting from the
				// input.
				ConversionResult convResult = new ConversionResult(input);
				if (showField) {
					// EXECUTE CONVERSIONS
					for (ESLConversion eslConv : fieldPres.getAllConversionsImmutable()) {
						Conversion conv = convsFactory.getConversion(eslConv.getClazz());
						List<Object> convArgs = new ArrayList<>();
						for (ESLConversionArgument arg : eslConv.getAllArguments()) {
							Object actualArg = arg.getArgument();
							// An argument without a literal value passes the item property id
							// instead.
							if (actualArg == null) {
								actualArg = arg.getItempropertyId();
							}
							convArgs.add(actualArg);
						}
						try {
							Object converted = conv.execute(convResult.getText(), helper.getSafeProperties(field),
									globalParameterFactory.getGlobalParameterMap(), convArgs);
							if (converted == null) {
								log.debug(
										"L45043 : The conversion rule {} for model {}, {}, field ZOrder {} Items {} "
												+ "returned null",
										conv.getClass()::toString, () -> model != null ? model.getName() : null,
										() -> view, field::getServerSideZorder, () -> itemIds(linkOrderMap));
								// A null result clears the text, and later conversions in the
								// chain receive null.
								convResult.setText(null);
							} else if (converted instanceof String) {
								convResult.setText((String) converted);
							} else if (converted instanceof ConversionResult) {
								// Overrides returned by a script are applied only to Gfx and
								// Segment fields that have presentations; for other fields only
								// the text is kept.
								ConversionResult scriptResult = (ConversionResult) converted;
								convResult.setText(scriptResult.getText());
								if (scriptResult.getOverriddenFieldProperties() != null
										&& !scriptResult.getOverriddenFieldProperties().isEmpty()) {
									if (!field.isPresentationsEmpty()) {
										if (field.getType() == FieldPresentationType.Gfx) {
											// Reads the color fields from presentation 0, not from
											// the scroll-adjusted presentation.
											ESLGfxFieldPresentation gfxPres = (ESLGfxFieldPresentation) field
													.getPresentation(0);
											for (String colorField : gfxPres.getColorFields()) {
												Object colorRef = scriptResult.getOverriddenFieldProperties().get(colorField);
												JSNumberConversionResult jsInt = JSUtil.jsToInt(colorRef);
												if (jsInt.isFoundConversion() && model != null
														&& model.getProduct() != null
														&& model.getProduct()
																.getConnectedEslTypesImmutable().size() > 0) {
													List<Color> colorPalette = model.getProduct()
															.getConnectedEslTypesImmutable().get(0).getDriver()
															.getColorPalette();
													// Palette indexes are 1-based: 2 becomes palette
													// entry 1. Numbers out of range leave the entry
													// unchanged. Values that are not numbers, or a model
													// without a connected ESL type, remove the entry.
													if (jsInt.getValue() > 0
															&& jsInt.getValue() <= colorPalette.size()) {
														// human readable value starts from 1, values below 1 are
														// ignored
														scriptResult.getOverriddenFieldProperties().put(colorField,
																colorPalette.get(jsInt.getValue() - 1));
													}

												} else {
													scriptResult.getOverriddenFieldProperties().remove(colorField);
												}
											}

											// Every override in the script result is copied, not
											// only the color fields.
											convResult.getOverriddenFieldProperties()
													.putAll(scriptResult.getOverriddenFieldProperties());
										} else if (field.getType() == FieldPresentationType.Segment) {
											// Only the FLASH key is used. A value that cannot be
											// converted to a boolean leaves the field's flashing
											// state as it was.
											Object flashRef = scriptResult.getOverriddenFieldProperties().get("FLASH");
											JSBooleanConversionResult jsBoolean = JSUtil.jsToBoolean(flashRef);

											if (jsBoolean.isFoundConversion()) {
												if (jsBoolean.isValue()) {
													scriptFlashing.add(field);
												} else {
													scriptFlashing.remove(field);
												}
											}
										}
									}
								}
							} else {
								// The text left by the previous conversion is kept.
								log.warn("L67241 : Unknown result type from conversion, type: " + converted.getClass());
							}
						} catch (FailedLabelException t) {
							// The remaining conversions still run after this exception.
							fle = t;
						} catch (Exception t) {
							handleExceptionLogging(false, t, conv, model, view, linkOrderMap, field);
						}
					}

					// These rules start afresh and check the converted text, using the same
					// aggregation logic as the item-data rules. They run only for fields that
					// passed the first rules.
					showField = fieldPres.getAllRulesConvResultImmutable().isEmpty();
					// EXECUTE RULES on conversionresult
					for (ESLRule eslRule : fieldPres.getAllRulesConvResultImmutable()) {
						Rule rule = rulesFactory.getRule(eslRule.getClazz());
						boolean ruleResult = false;
						try {
							ruleResult = rule.validateConversionResult(convResult.getText(),
									helper.getSafeProperties(field), globalParameterFactory.getGlobalParameterMap(),
									eslRule.getArgument());
						} catch (FailedLabelException t) {
							fle = t;
						} catch (Exception t) {
							handleExceptionLogging(true, t, rule, model, view, linkOrderMap, field);
						}

						if (fieldPres.getRuleAggregationConvResult() == RuleAggregation.All) {
							showField = ruleResult;
							if (!showField) {
								break;
							}
						} else {
							showField = showField || ruleResult;
							if (showField) {
								break;
							}
						}
					}
				}

				// LED fields never get an entry in fieldDataReg. Once any LED field sets the flash
				// flag, later LED fields on any page are not evaluated.
				if (field.getType() == FieldPresentationType.LED) {
					// for FieldPresentationType.LED data fields does not contain information
					if (!fieldData.isFlashLed()) {
						// if flash already set was already set to true, no need to continue
						boolean flashLed = (showField && convResult.getText() != null
								&& !convResult.getText().trim().isEmpty());

						// Without the license, an alert is raised for each qualifying LED field
						// and the flash is suppressed.
						if (flashLed && !licenseService.hasFeature(LicenseFeature.FEATURE_ATTENTION_GRABBER)) {
							alertService.addOnlyAlert(new ServerAlert(AlertSeverity.WARNING, AlertName.License, true,
									"alert.message.license.missing.FEATURE_ATTENTION_GRABBER",
									new Object[] {}));
							log.debug(
									"L44488 : {} Requested back office controlled flash led, but no license support, "
											+ "ignoring request.",
									barcode);
							flashLed = false;
						}
						if (flashLed) {
							fieldData.setFlashLed(flashLed);
						}
					}
				} else {
					if (!showField) {
						// Rejected fields are still listed, with empty text and no overrides.
						fieldDataReg.put(field, new EslFieldPresentationInfo("", null));
						log.trace("L65083 : Field {} will not be shown, rejected by rules", field);
					} else {
						// A field without a data source can still be stored with null text in the
						// branch below.
						if (fieldPres.hasDataSource() && convResult.getText() == null) {
							log.trace(
									"L65279 : Field {} will not be shown, it has a datasource but that source is null",
									field);
							fieldDataReg.put(field, new EslFieldPresentationInfo("", null));
						} else {
							fieldDataReg.put(field, new EslFieldPresentationInfo(convResult.getText(),
									convResult.getOverriddenFieldProperties()));
						}
					}
				}
			}
		}

		// Only PRICE views touch the keep-alive service and the flash fields; with a null barcode,
		// flash fields are still collected.
		if (view.getType() == ViewType.PRICE) {
			if (barcode != null) {
				if (view.hasLedFlashField()) {
					if (fieldData.isFlashLed()) {
						flashLedKeepAliveService.register(barcode, END_OF_TIME, priority, plRequestWaiterer,
								!isLinkRelated);
					} else if (flashLedKeepAliveService.unregister(barcode, true, priority, plRequestWaiterer)) {
						fieldData.setForceLedOffTransmission(true);
					}
				} else if (!isPreloadRelated) {
					// Not preloading and no LED flash field: unregister an existing flash task
					if (flashLedKeepAliveService.contains(barcode)) {
						if (flashLedKeepAliveService.unregister(barcode, true, priority, plRequestWaiterer)) {
							fieldData.setForceLedOffTransmission(true);
						}
					}
				}
			}
			// Flash fields are the segments flagged by scripts plus segments that are configured
			// as flashing.
			fieldData.addFlashFields(scriptFlashing);
			for (ESLField field : view.getAllFieldsImmutable()) {
				if (field.getType() == FieldPresentationType.Segment && field.isFlashing()) {
					fieldData.addFlashField(field);
				}
			}
		}

		// Thrown only after the keep-alive side effects, so the caller receives the complete field
		// data inside the exception.
		if (fle != null) {
			throw new FailedLabelException(fle, fieldData);
		}

		return fieldData;
	}

	/**
	 * True when the overlay data source reads the PFI update time property; a null source or a
	 * null multi property gives false.
	 */
	private boolean isPfiUpdateTime(DataSourceAccess dsa) {
		return dsa != null && dsa.getMultiProp() != null && dsa.getMultiProp().getItemPropertyId()
				.equals(SystemDefinedItemProperty.PFI_UPDATE_TIME.getDefaultItemPropertyId());
	}

	/**
	 * The isRule flag only selects the wording of the message. The suppliers defer building the
	 * model name and item ids until the warn level is enabled, and only the exception's message is
	 * logged.
	 */
	private void handleExceptionLogging(boolean isRule, Exception t, Object ruleOrConversion, ESLModel model, ESLView view,
			Map<Integer, Item> linkOrderMap, ESLField field) {
		if (isRule) {
			log.warn(
					"L65261 : The rule {} for model {}, {}, field ZOrder {} Items {} threw an exception of type: {}",
					ruleOrConversion.getClass()::toString, () -> model != null ? model.getName() : null, () -> view,
					field::getServerSideZorder, () -> itemIds(linkOrderMap), t::getMessage);
		} else {
			log.warn(
					"L65142 : The conversion {} for model {}, {}, field ZOrder {} Items {} threw an exception of "
							+ "type: {}",
					ruleOrConversion.getClass()::toString, () -> model != null ? model.getName() : null, () -> view,
					field::getServerSideZorder, () -> itemIds(linkOrderMap), t::getMessage);
		}

	}

	private String itemIds(Map<Integer, Item> linkOrderMap) {
		// A null map, which generation allows, gives no ids. Otherwise items and item ids must be
		// non null; it only runs when the log level evaluates its supplier.
		if (linkOrderMap == null) {
			return "[]";
		}
		// Example: items with ids A and B give "[A,B]", ordered by the map's key iteration.
		return linkOrderMap.keySet().stream().map(position -> linkOrderMap.get(position).getItemId().getItemId())
				.collect(Collectors.joining(",", "[", "]"));
	}
}
