/*
 * Holds one configured rule: the rule class path, the item property it reads and a free-form
 * argument. verify checks the rule against a RulesFactory in a fixed order: that the class exists,
 * that an item property is present unless the caller allows none, and that an argument is present.
 * Each failure throws a RuleConversionSetupViolation carrying a ViolationType, so callers learn
 * only the first problem found.
 */
package se.tortevio.eslconfig.configpojo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.eslconfig.factories.RulesFactory;
import se.tortevio.serverapi.ec.EslMultiItemProperty;
import se.tortevio.serverapi.enums.ViolationType;
import se.tortevio.serverapi.exception.RuleConversionSetupViolation;

@Getter
@Setter
@ToString
public class ESLRule implements Serializable {
	private static final Logger log = LogManager.getLogger(ESLRule.class);

	private static final long serialVersionUID = 1L;
	/* Full path to class representing rule */
	private String clazz;
	/* Identifies the item prop to use */
	private EslMultiItemProperty multiProp;
	/* Argument. How it's used is implementation specific */
	private String argument;

	/**
	 * Jackson builds rules through this constructor. No values are checked here, so a rule is only
	 * known to be valid after verify succeeds.
	 */
	@JsonCreator
	public ESLRule(@JsonProperty("clazz") String clazz, @JsonProperty("multiProp") EslMultiItemProperty multiProp, @JsonProperty("argument") String argument) {
		this.clazz = clazz;
		this.multiProp = multiProp;
		this.argument = argument;
	}

	/**
	 * The existence check runs first, so a rule with an unknown class is reported with
	 * ERROR_RULE_DOES_NOT_EXIST even if it also lacks an argument.
	 */
	public void verify(RulesFactory rulesFactory, boolean multiPropNullAllowed) throws RuleConversionSetupViolation {


		if (!rulesFactory.ruleExists(getClazz())) {
			log.warn("L65045 : Trying to validate rule. Error when trying to find specified rule: " + getClazz());
			throw new RuleConversionSetupViolation("Trying to validate field. Error when trying to find specified rule: " + getClazz(), ViolationType.ERROR_RULE_DOES_NOT_EXIST);
		}

		// A null multiProp passes only when the caller allows it. An argument is required in every
		// case.
		if (!multiPropNullAllowed && getMultiProp() == null) {
			log.warn("L65046 : Trying to validate rule: " + getClazz() + " No item property specified");
			throw new RuleConversionSetupViolation("Trying to validate rule: " + getClazz() + " No item property specified", ViolationType.ERROR_RULE_ARGUMENT);
		}

		// Only null is rejected; an empty argument string passes.
		if (getArgument() == null) {
			log.warn("L65047 : Trying to validate rule: " + getClazz() + " No argument specified");
			throw new RuleConversionSetupViolation("Trying to validate rule: " + getClazz() + " No argument specified", ViolationType.ERROR_RULE_ARGUMENT);
		}
	}
}
