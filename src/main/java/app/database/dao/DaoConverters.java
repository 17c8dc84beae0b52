/*
 * Reports no type converters: requiredConverters returns an empty, immutable list.
 */
package app.database.dao;

import java.util.Collections;
import java.util.List;

public final class DaoConverters implements ConvertersProvider {
  public static List<Class<?>> requiredConverters() {
    return Collections.emptyList();
  }
}
