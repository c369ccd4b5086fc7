package radio.mobile.shared;

public final class R {
  private R() {}
}
