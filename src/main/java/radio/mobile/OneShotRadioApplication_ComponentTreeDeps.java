/*
 * Empty class with no members or behavior.
 */
package radio.mobile;

public final class OneShotRadioApplication_ComponentTreeDeps {}
