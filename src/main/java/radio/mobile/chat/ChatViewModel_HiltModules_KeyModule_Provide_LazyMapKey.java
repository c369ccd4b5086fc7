/*
 * Holds the class-name string that serves as the lazy map key for the KeyModule entry, with a
 * static field typed as ChatViewModel.
 */
package radio.mobile.chat;

public final class ChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ChatViewModel keepFieldType;

  public static String lazyClassKeyName = "radio.mobile.chat.ChatViewModel";
}
