/*
 * Groups the ESL models and connected ESL types that belong to one product, and sets each added
 * model or type to point back at this product. The immutable views are snapshots: one view of
 * models drops disabled ones, while the other keeps them all. The default model is a flag stored
 * on the models themselves, and setDefaultModel keeps that flag on one model at a time. The
 * display type is read from the first connected type's driver. The remote form carries only the id
 * and name.
 */
package se.tortevio.eslconfig.configpojo;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.commons.enums.EslDisplayType;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.ec.ECEslProductEntry;
import se.tortevio.serverapi.ec.Idable;

/**
 * Models and types refer back to their product, so Jackson writes repeated references to one
 * product as a generated id rather than nesting it again.
 */
@JsonIdentityInfo(generator=ObjectIdGenerators.UUIDGenerator.class, scope=ESLProduct.class)
public class ESLProduct implements Idable, Remotable<ECEslProductEntry>, Serializable {
	private static final Logger log = LogManager.getLogger(ESLProduct.class);
	private static final long serialVersionUID = 1L;

	private ConfigId id;
	private String name;
	private List<ESLModel> allModels = new ArrayList<>();
	private List<ESLType> connectedEslTypes = new ArrayList<>();

	public ESLProduct() {

	}

	public ESLProduct(String name) {
		// The name-only constructor builds its id from ConfigId(0).
		this(new ConfigId(0), name);
	}

	public ESLProduct(ConfigId id, String name) {
		this.id = id;
		this.name = name;
	}

	@JsonIgnore
	public List<ESLType> getConnectedEslTypesImmutable() {
		// The builder copies the list, so later adds or removes do not show in the returned list.
		// Guava's builder throws if the list holds a null.
		return new ImmutableList.Builder<ESLType>().addAll(connectedEslTypes).build();
	}


	@JsonIgnore
	public List<ESLModel> getAllModelsImmutable() {
		ImmutableList.Builder<ESLModel> builder = new ImmutableList.Builder<>();

		for (ESLModel model : allModels) {
			// Disabled models are filtered out here. Use getAllModelsIncludingDisabled to see
			// every model.
			if (!model.isDisabled()) builder.add(model);
		}

		return builder.build();
	}

	@JsonIgnore
	public List<ESLModel> getAllModelsIncludingDisabled() {
		ImmutableList.Builder<ESLModel> builder = new ImmutableList.Builder<>();
		builder.addAll(allModels);

		return builder.build();
	}

	public void addEslType(ESLType eslType) {
		// The back-reference is set before the type is added. Adding the same type twice lists it
		// twice.
		eslType.setProduct(this);
		connectedEslTypes.add(eslType);

	}

	public boolean removeEslType(ESLType eslType) {
		// The product reference is cleared even when the type was not in the list. The return
		// value tells whether anything was removed.
		eslType.setProduct(null);
		return connectedEslTypes.remove(eslType);
	}

	public void addEslModel(ESLModel eslModel) {
		eslModel.setProduct(this);
		allModels.add(eslModel);
	}

	public boolean removeEslModel(ESLModel eslModel) {
		return allModels.remove(eslModel);
	}

	/**
	 * Matches on id only and also counts disabled models.
	 */
	public boolean isModelSupported(ConfigId id) {
		for (ESLModel model : allModels) {
			if (model.getId().equals(id)) return true;
		}

		return false;
	}

	@JsonIgnore
	public ESLModel getDefaultModel() {
		// Returns the first flagged model in list order, or null when no model is flagged.
		for (ESLModel model : allModels) {
			if(model.isDefault()) return model; 
		}
		return null;
	}

	public void setDefaultModel(ESLModel def) {

		boolean found = false;

		// Membership is decided by id, so def may be a different instance from the listed model
		// that has the same id.
		for (ESLModel model : allModels) {
			if (model.getId().equals(def.getId())) {
				found = true;
				break;
			}
		}

		if (!found) {
			log.error("E65016 : Unable to set model "+def.getId()+" as default as it is not part of the product: " + id);
			throw new IllegalArgumentException(
					"Unable to set model "+def.getId()+" as default as it is not part of the product: " + id);
		}

		// Clearing every listed model first means that, for example, moving the default from model
		// A to model B leaves only B flagged. The flag is then set on the def instance that was
		// passed in.
		for (ESLModel model : allModels) {
			model.setDefault(false);
		}

		def.setDefault(true);
	}

	public boolean hasConnectedTypes() {
		return !connectedEslTypes.isEmpty();
	}

	@JsonIgnore
	public EslDisplayType getDisplayType() {
		// A product with no connected types has no display type, and this throws an Error rather
		// than an exception.
		if (!hasConnectedTypes()) throw new InternalError("No connected types therefore no display type.");

		// Only the first connected type is consulted; any other types are not compared.
		ESLType type = connectedEslTypes.get(0);
		return type.getDriver().getDisplayType();
	}

	@Override
	@JsonIgnore
	public ECEslProductEntry getRemoteObject() {
		return new ECEslProductEntry(id, name);
	}

	@Override
	public String toString() {
		return "ESLProduct(id=" + this.getId() + ", name=" + this.getName() + ", allModels=" + this.getAllModels() + ", connectedEslTypes=" + this.getConnectedEslTypes() + ")";
	}

	@Override
	public ConfigId getId() {
		return this.id;
	}

	public void setId(ConfigId id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAllModels(List<ESLModel> allModels) {
		// The list is stored as given. Its models' back-references are not updated.
		this.allModels = allModels;
	}

	public List<ESLModel> getAllModels() {
		// Returns the live list, so changes made through it skip the back-reference handling in
		// addEslModel.
		return allModels;
	}

	public List<ESLType> getConnectedEslTypes() {
		return connectedEslTypes;
	}

	public void setConnectedEslTypes(List<ESLType> connectedEslTypes) {
		this.connectedEslTypes = connectedEslTypes;
	}
}
