/*
 * Factory that builds a new DbHelper on every get call from the current values of three providers:
 * context, name and version. create only wraps the constructor, and createHelper builds a helper
 * directly from plain values.
 */
package eventstore;

import android.content.Context;

import di.Factory;
import inject.Provider;

public final class DbHelperProvider implements Factory<DbHelper> {
  private final Provider<Context> contextProvider;
  private final Provider<String> nameProvider;
  private final Provider<Integer> versionProvider;

  public DbHelperProvider(
      Provider<Context> contextProvider, Provider<String> nameProvider, Provider<Integer> versionProvider) {
    this.contextProvider = contextProvider;
    this.nameProvider = nameProvider;
    this.versionProvider = versionProvider;
  }

  public static DbHelperProvider create(
      Provider<Context> contextProvider, Provider<String> nameProvider, Provider<Integer> versionProvider) {
    return new DbHelperProvider(contextProvider, nameProvider, versionProvider);
  }

  @Override
  public DbHelper get() {
    // The Integer from versionProvider is unboxed to int, so a null version throws a
    // NullPointerException here.
    return createHelper(contextProvider.get(), nameProvider.get(), versionProvider.get());
  }

  public static DbHelper createHelper(Context context, String name, int version) {
    return new DbHelper(context, name, version);
  }
}
