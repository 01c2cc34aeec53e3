/*
 * Exposes one eagerly created instance of an empty final class through a public static constant.
 */
package finos.sdk.obfuscated.core;

import org.jetbrains.annotations.NotNull;

public final class SharedCoreSingleton {

  /**
   * Created once, when the class is first initialized.
   */
  @NotNull
  public static final SharedCoreSingleton INSTANCE = new SharedCoreSingleton();
}
