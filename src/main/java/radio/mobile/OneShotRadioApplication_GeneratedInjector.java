/*
 * Declares the injection hook for OneShotRadioApplication, implemented by SingletonC.
 */
package radio.mobile;

public interface OneShotRadioApplication_GeneratedInjector {
    void injectOneShotRadioApplication(OneShotRadioApplication application);
}
