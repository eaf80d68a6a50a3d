/*
 * Registers a fixed set of rule instances at construction and serves them by fully qualified class
 * name. Each name maps to one shared instance, so every lookup for that name returns the same
 * object. getRule is the strict lookup that throws on an unknown name, getRuleName goes through
 * it, ruleExists is the non-throwing check, and getAllRules returns a snapshot of all registered
 * instances.
 */
package se.tortevio.eslconfig.factories;

import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import se.tortevio.eslconfig.rnc.RuleImpl;
import se.tortevio.eslconfig.rnc.rc.RuleDataLength;
import se.tortevio.eslconfig.rnc.rc.RuleDataLengthFail;
import se.tortevio.eslconfig.rnc.rc.RuleEqualsNull;
import se.tortevio.eslconfig.rnc.rc.RuleEqualsNullFail;
import se.tortevio.eslconfig.rnc.rc.RuleLargerThan;
import se.tortevio.eslconfig.rnc.rc.RuleNotEqualsNull;
import se.tortevio.eslconfig.rnc.rc.RuleRegexp;
import se.tortevio.eslconfig.rnc.rc.RuleScriptlet;
import se.tortevio.eslconfig.rnc.rc.RuleSimpleRegexp;
import se.tortevio.eslconfig.rnc.rc.RuleSmallerThan;
import se.tortevio.eslconfig.rnc.rc.RuleStringEquals;
import se.tortevio.eslconfig.rnc.rc.RuleStringEqualsCaseInsensitive;
import se.tortevio.eslconfig.rnc.rc.RuleStringNotEquals;
import se.tortevio.eslconfig.rnc.rc.RuleStringNotEqualsCaseInsensitive;

public class RulesFactoryImpl implements RulesFactory {

	private static final Logger log = LogManager.getLogger(RulesFactoryImpl.class);

	/**
	 * Keyed by Class.getName(), for example "se.tortevio.eslconfig.rnc.rc.RuleLargerThan"; it is
	 * filled only in the constructor, so the set of rules is fixed once the factory exists.
	 */
	private Map<String, RuleImpl> rules = new HashMap<>();

	public RulesFactoryImpl() {

		// All available rules are registered here; new rules need to be
		// added here.
		rules.put(RuleLargerThan.class.getName(), new RuleLargerThan());
		rules.put(RuleSmallerThan.class.getName(), new RuleSmallerThan());
		rules.put(RuleRegexp.class.getName(), new RuleRegexp());
		rules.put(RuleSimpleRegexp.class.getName(), new RuleSimpleRegexp());
		rules.put(RuleStringEquals.class.getName(), new RuleStringEquals());
		rules.put(RuleStringEqualsCaseInsensitive.class.getName(), new RuleStringEqualsCaseInsensitive());
		rules.put(RuleStringNotEquals.class.getName(), new RuleStringNotEquals());
		rules.put(RuleStringNotEqualsCaseInsensitive.class.getName(), new RuleStringNotEqualsCaseInsensitive());
		rules.put(RuleDataLength.class.getName(), new RuleDataLength());
		rules.put(RuleEqualsNull.class.getName(), new RuleEqualsNull());
		rules.put(RuleNotEqualsNull.class.getName(), new RuleNotEqualsNull());

		// Fail rules
		rules.put(RuleDataLengthFail.class.getName(), new RuleDataLengthFail());
		rules.put(RuleEqualsNullFail.class.getName(), new RuleEqualsNullFail());

		// Scriptlet
		rules.put(RuleScriptlet.class.getName(), new RuleScriptlet());
	}

	@Override
	public RuleImpl getRule(String clazz) {
		RuleImpl rule = rules.get(clazz);

		// A name with no entry, including null, leads to an IllegalArgumentException instead of a
		// null return, so call ruleExists first when a name may be unregistered.
		if (rule == null) {
			log.debug("L65043 : Requesting rule which is not available: " + clazz);
			throw new IllegalArgumentException("Requesting rule which is not available: " + clazz);
		}

		return rule;
	}

	@Override
	public String getRuleName(String clazz) {
		// Inherits getRule's exception for unregistered names.
		return getRule(clazz).getName();
	}

	@Override
	public List<RuleImpl> getAllRules() {
		// Order follows HashMap iteration, not the registration order above, and the returned list
		// cannot be modified.
		return new ImmutableList.Builder<RuleImpl>().addAll(rules.values()).build();
	}

	@Override
	public boolean ruleExists(String clazz) {
		// No null values are stored, so false means only that the name is not registered.
		return rules.get(clazz) != null;
	}

}
