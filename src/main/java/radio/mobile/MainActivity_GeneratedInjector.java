/*
 * Declares the hook that sets a MainActivity's fields; ActivityC implements it.
 */
package radio.mobile;

public interface MainActivity_GeneratedInjector {
    void injectMainActivity(MainActivity activity);
}
