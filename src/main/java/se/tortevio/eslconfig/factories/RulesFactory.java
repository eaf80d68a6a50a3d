package se.tortevio.eslconfig.factories;

import java.util.List;

import se.tortevio.eslconfig.rnc.RuleImpl;

/**
 *
 * This is a simple factory introduced to Rules functionality.
 *
 *
 */
public interface RulesFactory {

	/**
	 * Returns rule registered in the factory.
	 *
	 * @param clazz
	 *            Class name
	 * @return
	 */
	public RuleImpl getRule(String clazz);

	/**
	 *
	 * @param clazz
	 *            Class name
	 * @return Returns human readable name for the rule.
	 */
	public String getRuleName(String clazz);

	/**
	 * Returns a list containing all rule implementation that this factory is
	 * aware of.
	 * 
	 * @return
	 */
	public List<RuleImpl> getAllRules();

	/**
	 * Verifies that the Rule class is registered.
	 *
	 * @param clazz
	 *            Class name
	 * @return
	 */
	public boolean ruleExists(String clazz);

}
