/*
 * Supplies the database name as a factory: each get call takes a Context from its provider and
 * resolves the name through DatabaseNames.forContext. The name passes through
 * Preconditions.checkNotNull before it is returned. The static method resolves a name without
 * needing a provider.
 */
package eventstore;

import android.content.Context;

import di.Factory;
import di.Preconditions;
import inject.Provider;

public final class DatabaseNameProvider implements Factory<String> {
  private final Provider<Context> contextProvider;

  public DatabaseNameProvider(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static DatabaseNameProvider create(Provider<Context> contextProvider) {
    return new DatabaseNameProvider(contextProvider);
  }

  @Override
  public String get() {
    return resolveDatabaseName(contextProvider.get());
  }

  public static String resolveDatabaseName(Context context) {
    return (String) Preconditions.checkNotNull(DatabaseNames.forContext(context));
  }
}
