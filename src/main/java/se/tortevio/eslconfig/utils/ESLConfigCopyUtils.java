/*
 * Deep-copies configuration objects by writing them to JSON with CustomObjectMapper and reading
 * the text back into a new instance. The model variant first requires a product with connected ESL
 * types. When given an id counter, it also renumbers the copy, its views and their fields, clears
 * the default flag and adds the copy to the original's product. Write or read failures are logged
 * and rethrown as PricerRuntimeException.
 */
package se.tortevio.eslconfig.utils;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.tortevio.basesupport.pojo.error.PricerRuntimeException;
import se.tortevio.eslconfig.configpojo.ESLField;
import se.tortevio.eslconfig.configpojo.ESLFieldPresentation;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.eslconfig.configpojo.ESLProduct;
import se.tortevio.eslconfig.configpojo.ESLView;
import se.tortevio.serialization.CustomObjectMapper;
import se.tortevio.serverapi.ec.ConfigId;

public class ESLConfigCopyUtils {
    private static final Logger log = LoggerFactory.getLogger(ESLConfigCopyUtils.class);

    /**
     * With a null firstFreeId the copy keeps the original's ids and default flag and is not added
     * to any product.
     */
    public static ESLModel createDeepCopy(ESLModel copyMe, AtomicInteger firstFreeId) {
        ESLProduct prod = copyMe.getProduct();

        // The product check comes before any copying, so it fails even when no counter is given.
        if(prod == null || prod.getConnectedEslTypesImmutable().isEmpty()) {
            log.error("E65277 : Unable to copy model, produt not set up correctly");
            throw new PricerRuntimeException("UUnable to copy model, produt not set up correctly");
        }

        CustomObjectMapper mapper = new CustomObjectMapper();
        String deepCopyString = "";

        try {
            deepCopyString = mapper.writeValueAsString(copyMe);
        } catch (JsonProcessingException e){
            log.error("L45692 : Could not create deep copy of model with name " + copyMe.getName());
            throw new PricerRuntimeException("Failed to create deep copy of ESLModel " + e.getMessage());
        }

        ESLModel deepCopy;

        try {
            deepCopy = mapper.readValue(deepCopyString, ESLModel.class);
        } catch (IOException e) {
            log.error("L45693 : Could not create deep copy of model with name " + copyMe.getName());
            throw new PricerRuntimeException("Failed to create deep copy of ESLModel " + e.getMessage());
        }

        // Ids count downward from firstFreeId. Starting at -5, the model gets -5, the first view
        // -6 and its fields -7, -8; the counter is left at the next free id, -9.
        if(firstFreeId != null) {
            // Numbering follows getAllViews order, and each view's fields take ids right after
            // that view and before the next view.
            deepCopy.setId(new ConfigId(firstFreeId.getAndDecrement()));
            for(ESLView view : deepCopy.getAllViews()) {
                view.setId(new ConfigId(firstFreeId.getAndDecrement()));
                for(ESLField field : view.getAllFieldsImmutable()) {
                    field.setId(new ConfigId(firstFreeId.getAndDecrement()));
                }
            }
            // A copy added to the product is always marked non-default, whatever the original's
            // flag.
            deepCopy.setDefault(false);
            // The product was read from the original model before the round trip, so the copy
            // joins the original's product.
            prod.addEslModel(deepCopy);
        }
        return deepCopy;

    }

    /**
     * Same JSON round trip for a field presentation, with no checks or id changes; one catch
     * covers both steps because JsonProcessingException is an IOException.
     */
    public static ESLFieldPresentation createDeepCopy(ESLFieldPresentation copyMe) {
        CustomObjectMapper mapper = new CustomObjectMapper();
        String stringDeepCopy = "";
        ESLFieldPresentation deepCopy = null;

        try {
            stringDeepCopy = mapper.writeValueAsString(copyMe);
            deepCopy = mapper.readValue(stringDeepCopy, ESLFieldPresentation.class);
        } catch (IOException e) {
            log.error("L45694 : Failed to create deep copy of ESLFieldPresentation");
            throw new PricerRuntimeException("Failed to create deep copy of ESLFieldPresentation " + e.getMessage());
        }

        return deepCopy;
    }
}
